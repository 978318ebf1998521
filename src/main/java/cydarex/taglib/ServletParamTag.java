package cydarex.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * Sets servlet parameter. 
 * 
 * <dl><dt>Tag name
 * <dd>servletparam
 * <dt>Description
 * <dd>Servlet name-value pairs.  Attribute values must be non-empty
 *     strings.<br>
 *    
 *     The servletparam tag must exist inside a servlet tag.
 * 
 * <dt>Attributes
 * <dd>name, value
 *     <dt>name
 *     <dd>The parameter name
 *     <dl><dd>Type: Object
 *     <dd>Default: no default value
 *     <dd>Required
 *     <dd>Run-time: yes
 *     <dd>Two-step
 *     </dl>
 * <dt>value
 * <dd>The parameter value
 *     <dl><dd>Type: Object
 *     <dd>Default: no default value
 *     <dd>Required
 *     <dd>Run-time: yes
 *     <dd>Two-step
 *     </dl>
 * </dl>
 */
public class ServletParamTag extends GenericTag
{
	private Object name = null;
	private Object value = null;
	private Servlet parent = null;

	/**
	 * Sets name.
	 *
	 * @param	name
	 */
	public void setName(Object name)
	{
		this.name = name;
	}

	/**
	 * Sets value.
	 *
	 * @param	value
	 */
	public void setValue(Object value)
	{
		this.value = value;
	}

	/**
	 * Releases state
	 */

	public void release()
	{
		name = null;
		value = null;
		parent = null;
		super.release();
	}

	/**
	 * Overrides Tag.doStartTag.
	 *
	 * @return Constant: EVAL_BODY_INCLUDE.
	 * @exception 	JspException	is thrown if servletparam not
	 *				inside servlet or if name/value are null.
	 */

	public int doStartTag() throws JspException
	{
		// The ancestor is found by the name of the Servlet interface, so any enclosing tag that
		// implements it qualifies.
		Tag t = findAncestorWithClass(this, "cydarex.taglib.Servlet");
		if (t == null)
			throw new JspException("servletparam must be within servlet.");
		// Both attributes are required. This is checked only after the enclosing tag is found.
		if (name == null || value == null)
			throw new JspException("'name' is null or 'value' is null.");

		// Kept so that doEndTag can hand the pair to the enclosing tag after the body runs.
		parent = (Servlet)t;
		return EVAL_BODY_INCLUDE;

	}

	/**
	 * Overrides Tag.doEndTag.
	 *
	 * @return Constant: EVAL_PAGE
	 */

	public int doEndTag()	throws JspException
	{
		// The name is passed as a string and the value as the original object.
		parent.setServletParam(name.toString(), value);
		return EVAL_PAGE;

	}
}
