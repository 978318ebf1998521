package cydarex.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * A <code>TagExtraInfo</code> class for <code>XsltTag</code>.
 * <p>
 * It declares no scripting variables.
 *
 * @see XsltTag
 *
 */

public class XsltTei extends TagExtraInfo {
  
   /**
    * No scripting variables are declared.
	*
	* @param data TagData for xslt
	* @return 0-element VariableInfo array
    */
    public VariableInfo[] getVariableInfo(TagData data) {
	// An empty array, never null, so the container declares no scripting variables.
	return new VariableInfo[0];
    }

    /**
     * Validates tag attributes: <code>id</code> cannot be specified as a
     * request-time value, and <code>xsl</code> must be specified.
	 *
	 * @param data TagData for xslt
	 * @return boolean <code>true</code> if TagData passes validation
     */
    public boolean isValid(TagData data) {
	Object id = data.getAttribute("id");
	Object xsl = data.getAttribute("xsl");
	// The id names a page attribute, so it must be known at translation time and may not be a
	// request-time expression.
	if (id != null && id == TagData.REQUEST_TIME_VALUE) {
	    return false;
	}
	else if (xsl == null) {
	    return false;
	}
	return true;
    }

}
