/*
 * Checks the mail tag's attributes at translation time; no scripting variables are declared. Two
 * sets are accepted. One gives explicit connection details with a literal id and no session. The
 * other names a session with username, password, protocol and a literal id, but no host, port or
 * timeout.
 */
package cydarex.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class GetMailTei extends TagExtraInfo
{
public GetMailTei ()
{
}

public VariableInfo[] getVariableInfo (TagData td)
{
	VariableInfo[] 
		vi = null;

	// The result table is stored as a page attribute at run time, not declared as a scripting
	// variable.
	vi = new VariableInfo[] {};
		
	return vi;		
}

public boolean isValid (TagData td)
{
	return isValid (td, MODE_SELECT) || isValid (td, MODE_EMPTY);
}

protected final static int MODE_SELECT = 1;
protected final static int MODE_EMPTY = 2;

protected boolean isValid (TagData td, int mode)
{
	boolean
		bRet = false;
	
	switch (mode)
	{
		case MODE_SELECT:
			// Port and timeout are optional here; id must not be a runtime expression.
			bRet = (td.getAttribute ("host") != null 
				&& td.getAttribute ("username") != null 
				&& td.getAttribute ("password") != null			
				&& td.getAttribute ("protocol") != null
				&& td.getAttribute ("id") != null 
				&& td.getAttribute ("id") != TagData.REQUEST_TIME_VALUE
				&& td.getAttribute ("session") == null);
		break;
		case MODE_EMPTY:
			// TODO: test for unknown elements
			bRet = (td.getAttribute ("host") == null 
				&& td.getAttribute ("port") == null 
				&& td.getAttribute ("timeout") == null 
				&& td.getAttribute ("username") != null
				&& td.getAttribute ("password") != null
				&& td.getAttribute ("protocol") != null
				&& td.getAttribute ("id") != null 
				&& td.getAttribute ("id") != TagData.REQUEST_TIME_VALUE
				&& td.getAttribute ("session") != null);
		break;
	}
		
	return bRet;
}
}
