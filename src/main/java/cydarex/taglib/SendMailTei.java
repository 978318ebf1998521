/*
 * Checks a sendmail tag's attributes when the page is translated: sender and recipient must both
 * be present, along with exactly one of host or session. No scripting variables are declared.
 */
package cydarex.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * TagExtraInfo for SendMailTag
 *
 * @see SendMailTag
 */
public class SendMailTei extends TagExtraInfo {

	public VariableInfo[] getVariableInfo(TagData data) {
		return new VariableInfo[0];
	}

	public boolean isValid(TagData data) {
		// A tag with both host and session, or with neither, fails both checks and is rejected.
		return isValid(data, 1) || isValid(data, 2);
	}

	/**
	 * Type 1 means host without session, and type 2 means session without host. Any other type
	 * returns false.
	 */
	protected boolean isValid(TagData data, int type) {
		switch (type) {
		case 1:
			if (data.getAttribute("host") != null &&		//host only
				data.getAttribute("sender") != null &&
				data.getAttribute("recipient") != null &&
				data.getAttribute("session") == null)
				return true;
			return false;

		case 2:
			if (data.getAttribute("host") == null &&		//session only
				data.getAttribute("sender") != null &&
				data.getAttribute("recipient") != null &&
				data.getAttribute("session") != null)
				return true;
			return false;

		default:
			return false;
		}
	}
}
