package cydarex.taglib;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

/**
 * Default BodyTag behaviour on top of GenericTag: the body is buffered, evaluated once, and then
 * the page continues. The container-supplied BodyContent is kept for subclasses to read at the end
 * tag.
 */
public abstract class GenericBodyTag extends GenericTag implements BodyTag
{
	protected BodyContent
		bodyContent = null;
	
public int doStartTag () throws JspTagException
{
	return BodyTag.EVAL_BODY_TAG;
}

public int doEndTag () throws JspTagException
{
	return Tag.EVAL_PAGE;
}

public void doInitBody () throws JspTagException
{
}

public int doAfterBody () throws JspTagException
{
	return Tag.SKIP_BODY;
}

public void setBodyContent (BodyContent bc)
{
	bodyContent = bc;
}

public void release ()
{
	// Clears the buffer reference before the superclass reset, so a reused handler does not hold
	// the previous request's body.
	bodyContent = null;
	super.release ();
}

public BodyContent getBodyContent ()
{
	return bodyContent;
}
}
