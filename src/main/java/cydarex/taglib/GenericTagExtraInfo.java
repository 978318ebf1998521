package cydarex.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;

/**
 * Attribute checks that TagExtraInfo subclasses can use when validating tag attributes at
 * translation time.
 */
public abstract class GenericTagExtraInfo extends TagExtraInfo
{
protected boolean isNonEmptyString (TagData td, String tag)
{
	boolean
		bRet = false;
		
	Object
		o = td.getAttribute (tag);
		
	// Only a non-empty literal String passes; an absent attribute or a runtime expression yields
	// false.
	if (o != null && o instanceof String && ((String) o).length () != 0)
		bRet = true;
	
	return bRet;
}

protected boolean isRequestTimeValue (TagData td, String tag)
{
	boolean
		bRet = false;
		
	Object
		o = td.getAttribute (tag);
		
	// Identity comparison against the marker object that TagData uses for runtime expressions.
	if (o == TagData.REQUEST_TIME_VALUE)
		bRet = true;
	
	return bRet;
}

protected boolean isAvailable (TagData td, String tag)
{
	// Presence only: literals and runtime expressions both count.
	if (td.getAttribute (tag) == null)
		return false;
	else
		return true;
}
}
