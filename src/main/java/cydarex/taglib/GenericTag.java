package cydarex.taglib;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base of the library's tags: the id and scope attributes under which a tag stores its result,
 * and the helpers the tags share.
 */
public abstract class GenericTag extends TagSupport
{
	private int
		scope = PageContext.PAGE_SCOPE;

/**
 * Sets the scope of the result: page (the default), request, session or application.
 */
public void setScope (String s)
{
	// Any other value, null included, falls back to page scope.
	if ("request".equalsIgnoreCase (s))
		scope = PageContext.REQUEST_SCOPE;
	else if ("session".equalsIgnoreCase (s))
		scope = PageContext.SESSION_SCOPE;
	else if ("application".equalsIgnoreCase (s))
		scope = PageContext.APPLICATION_SCOPE;
	else
		scope = PageContext.PAGE_SCOPE;
}

// Not public: a public getter of another type would hide the scope setter from the container.
protected int getScope ()
{
	return scope;
}

public void release ()
{
	// Back to the default, so a reused tag does not keep an earlier scope.
	scope = PageContext.PAGE_SCOPE;
	super.release ();
}

/**
 * Finds a named attribute in page, request, session or application scope, in that order.
 */
protected Object getAttribute (String name)
{
	return pageContext.findAttribute (name);
}

protected int parseInt (String s, int def)
{
	try
	{
		// Surrounding spaces are allowed: " 12 " gives 12, while "12a" or null gives def.
		return Integer.parseInt (s.trim ());
	} catch (Exception e)
	{
		return def;
	}
}

protected boolean parseBoolean (String s, boolean def)
{
	// s must not be null. Case is ignored for words, so "TRUE" and "Yes" both read as true.
	s = s.trim ();
	
	if (s.equalsIgnoreCase ("true") || s.equalsIgnoreCase ("yes") || s.equals ("1"))
		return true;
	else if (s.equalsIgnoreCase ("false") || s.equalsIgnoreCase ("no") || s.equals ("0"))
		return false;
	else
		return def;
}

/**
 * The nearest enclosing tag that is an instance of the named class or interface, or null.
 */
public static Tag findAncestorWithClass (Tag from, String className)
{
	try
	{
		// The class is loaded through the tag's own class loader. A name that cannot be loaded
		// gives null, the same as no matching ancestor.
		return TagSupport.findAncestorWithClass (from, Class.forName (className, true, from.getClass ().getClassLoader ()));
	} catch (ClassNotFoundException e)
	{
		return null;
	}
}
}
