/*
 * Checks at translation time which attribute sets the tag accepts, and declares no scripting
 * variables.
 */
package cydarex.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Tag extra info.
 */
public class JndiTei extends TagExtraInfo {


    public VariableInfo[] getVariableInfo(TagData data) {
    return new VariableInfo[0];
    }

    public boolean isValid(TagData data) {
    return isValid(data, 1)|| isValid(data, 2);
    }


    /**
     * Both combinations need a literal action, a name and a literal id; combination 1 forbids
     * attributes and combination 2 requires it. When the case 1 condition fails, control falls
     * into case 2, whose identical condition also fails, ending at return false.
     */
    protected boolean isValid(TagData data, int combination) {
    switch(combination) {
        case 1:
            if(data.getAttribute("action") != null && data.getAttribute("action")!= TagData.REQUEST_TIME_VALUE  &&
               data.getAttribute("name") != null && data.getAttribute("id") != null )
            {
                return !(data.getAttribute("id") == TagData.REQUEST_TIME_VALUE ||
                        data.getAttribute("attributes") != null);
            }
        case 2:
            if(data.getAttribute("action") != null && data.getAttribute("action")!= TagData.REQUEST_TIME_VALUE  &&
               data.getAttribute("name") != null && data.getAttribute("id") != null )
            {
                return !(data.getAttribute("id") == TagData.REQUEST_TIME_VALUE ||
                        data.getAttribute("attributes") == null);
            }
    }
    return false;
    }

}
