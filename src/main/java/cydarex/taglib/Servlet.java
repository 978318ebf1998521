package cydarex.taglib;

/**
 * Servlet interface.
 *
 * @see ServletTag
 * @see ServletParamTag
 */
public interface Servlet {
	/**
	 * Child servletparam tags report their name-value pairs through this.
	 */
	public void setServletParam(String name, Object value);
	public String	getCode();
}
