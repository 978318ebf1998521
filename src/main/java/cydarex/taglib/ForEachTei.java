/*
 * Tells the JSP translator which scripting variable the iterating tag declares and which attribute
 * combinations it accepts. When the loop attributes are valid, the variable is named by "item" and
 * typed by "type"; otherwise no variable is declared.
 */
package cydarex.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class ForEachTei extends TagExtraInfo
{
public ForEachTei ()
{
}

public VariableInfo[] getVariableInfo (TagData td)
{
	VariableInfo[] 
		vi = null;

	// The same check that isValid uses decides whether a variable exists, so a variable is
	// declared only when "item" is a literal name and "group" is set.
	if (isValid (td, MODE_FOREACH))
	{
		String
			id = td.getAttributeString ("item"),
			clazz = td.getAttributeString ("type");

		// A missing or empty type falls back to Object. For example, item="row" with no type
		// declares a new variable row of java.lang.Object that is visible only inside the tag
		// body.
		if (clazz == null || clazz.length () == 0)
			clazz = "java.lang.Object";

		vi = new VariableInfo[] {new VariableInfo (id, clazz, true, VariableInfo.NESTED)};
	}
	else
		vi = new VariableInfo[] {};
		
	return vi;		
}

public boolean isValid (TagData td)
{
	return isValid (td, MODE_FOREACH) || isValid (td, MODE_EMPTY);
}

protected final static int MODE_FOREACH = 1;
protected final static int MODE_EMPTY = 2;

protected boolean isValid (TagData td, int mode)
{
	boolean
		bRet = false;
	
	switch (mode)
	{
		case MODE_FOREACH:
			// "item" must be present and literal because it names the variable; "type" may be
			// absent but not a runtime expression; "group" is required.
			bRet = (td.getAttribute ("item") != null 
						&& td.getAttribute ("item") != td.REQUEST_TIME_VALUE
						&& td.getAttribute ("type") != td.REQUEST_TIME_VALUE
						&& td.getAttribute ("group") != null);
		break;
		// The empty form accepts only "group", with neither item nor type.
		case MODE_EMPTY:
			// TODO: test for unknown elements
			if (td.getAttribute ("group") != null && td.getAttribute ("item") == null
				&& td.getAttribute ("type") == null)
				bRet = true;
		break;
	}
		
	return bRet;
}
}
