package cydarex.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * The <code>SelectTei</code> class is a TagExtraInfo class for the
 * Select custom tag.
 */
public class SelectTei extends TagExtraInfo {
   
    /**
     * Makes sure the tag has some mandatory attributes.
     *
     * @param data Tag attributes and values.
     * @return true Attributes are valid.
     */
    public boolean isValid(TagData data) {
        // Accepts exactly one of the two forms: a name with a hashtable, or a name with a query
        // and value.
        return isValid(data, 1) || isValid(data, 2);
    }
    
    /**
     * Makes sure the required attributes are included.
     *
     * @param data Tag attributes and values.
     * @param what 1 checks the hashtable form, 2 the query form.
     * @return true Attributes are valid.
     */
    protected boolean isValid(TagData data, int what) {
        switch (what) {
        case 1:
            // The hashtable form forbids query, value and display, since a hashtable supplies both
            // option value and text.
            return (data.getAttribute("name") != null &&
                    data.getAttribute("hashtable") != null &&
                    data.getAttribute("query") == null &&
                    data.getAttribute("value") == null &&
                    data.getAttribute("display") == null);
        // The query form needs value; display is optional and falls back to value at runtime.
        case 2:
            return (data.getAttribute("name") != null &&
                    data.getAttribute("hashtable") == null &&
                    data.getAttribute("query") != null &&
                    data.getAttribute("value") != null);
        default:
            return false;
        }
    }
   
    /**
     * Return the variable information.
     *
     * @param data Tag attributes and values.
     * @return VariableInfo[] Variables created/updated by this tag.
     */
    public VariableInfo[] getVariableInfo(TagData data) {
        // This tag declares no scripting variables.
        return new VariableInfo[0];
    }
   
}
