package cydarex.taglib;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspTagException;

/**
 * Invoke a servlet by name. 
 * Define servlet parameters by using the servletparam tag as 
 * a body action of the servlet tag.
 *
 * <dl><dt>Tag name
 * <dd>servlet
 * <dt>Description
 * <dd>Implements an action that includes the output of a generated 
 *     servlet.  The servlet's name is implicitly given by its code
 *     based on logical name scoping.  Attribute values must be 
 *     non-empty strings.<br>
 *
 *     The servlet tag uses the servletparam tag for passing 
 *     name-value string pairs to the servlet.  Any body content 
 *     other than that action is ignored. 
 *
 * <dt>Attributes
 * <dd>code
 *     <dt>code
 *     <dd>The servlet class name code
 *     <dl><dd>Type: String
 *     <dd>Default: no default value
 *     <dd>Required
 *     <dd>Run-time: yes
 *     <dd>Two-step
 *     </dl>
 * </dl>
 *
 * @see ServletParamTag
 */
public class ServletTag extends GenericBodyTag implements Servlet
{
	private String code = null;
	/**
	 * Collected from child servletparam tags. A repeated name replaces the earlier value.
	 */
	private Hashtable nvh = new Hashtable();

	/**
	 * Sets code.
	 *
	 * @param	value - the servlet name.
	 */

	public void setCode(String value)
	{
		this.code = value.toString();
	}

	/**
	 * Releases state
	 */

	public void release()
	{
		code = null;
		nvh.clear();
		super.release();
	}

	/**
	 * Overrides Tag.doStartTag
	 *
	 * @return Constant: BodyTag.EVAL_BODY_BUFFERED
	 * @exception 	JspTagException is thrown if code was not set.
	 */

	public int doStartTag() throws JspTagException
	{
		// release also clears any collected params before the error.
		if (code == null) {
			release();
			throw new JspTagException("code is null.");
		}
	
		// The buffered body is never written out, so only the servletparam calls inside it take
		// effect.
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * Implements servlet include.
	 *
	 * @return Constant: EVAL_PAGE.
	 * @exception 	JspTagException	if servlet throws error.
	 */

	public int doEndTag()
		throws JspTagException
	{
		ServletContext sc;
		RequestDispatcher rd;
		ServletRequest req;
		ServletResponse res;
		Enumeration keys;
		Object key = null;
		Object attr = null;
		
		sc = pageContext.getServletContext();
		// Looks up the servlet by name, not by path. A null dispatcher fails inside the try below
		// and surfaces as a JspTagException.
		rd = sc.getNamedDispatcher(code);
		req = pageContext.getRequest();
		res = pageContext.getResponse();
		
		//Add params in nvh.
		keys = nvh.keys();
		// Params become request attributes, not request parameters, and stay on the request after
		// the include.
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			attr = nvh.get(key);
			req.setAttribute((String)key, attr);
		}

		try {
			// The page's text so far goes out first, so the servlet's output lands where the tag stands.
			pageContext.getOut().flush();
			rd.include(req, res);
		} catch (Exception se) {
			release();
			throw new JspTagException(se.getMessage());
		}

		// Clears code and the collected params so a reused instance starts empty.
		release();
		return EVAL_PAGE;
	}

	/**
	 * Sets servlet param.
	 *
	 * @param	name
	 * @param	value
	 */
	public void setServletParam(String name, Object value)
	{
		//Add to list.
		if (name != null && value != null)
			nvh.put(name, value);
	}

	/**
	 * Gets servlet code.
	 *
	 * @return	servlet code
	 */
	public String getCode()
	{
		return code;
	}
}
