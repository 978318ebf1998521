/*
 * Accepts exactly one of two attribute sets at translation time, attachurl alone or name with
 * value, and declares no scripting variables.
 */
package cydarex.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Tag extra info.
 */
public class MailParamTei extends TagExtraInfo {


    public VariableInfo[] getVariableInfo(TagData data) {
    return new VariableInfo[0];
    }

    public boolean isValid(TagData data) {
    return isValid(data, 1)|| isValid(data, 2);
    }


    /**
     * Any other mix, such as attachurl with name, or name without value, fails both combinations.
     */
    protected boolean isValid(TagData data, int combination) {
    switch(combination) {
        case 1:
            if(data.getAttribute("attachurl") != null && data.getAttribute("name") == null &&
               data.getAttribute("value") == null)
            {
                return true;
            }
            return false;
        case 2:
            if(data.getAttribute("attachurl") == null && data.getAttribute("name") != null &&
               data.getAttribute("value") != null)
            {
                return true;
            }
    }
    return false;
    }
}
