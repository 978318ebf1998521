package cydarex.taglib;

import javax.servlet.jsp.JspTagException;

/**
 * Send message interface.
 *
 * @see SendMsgTag
 */
public interface SendMsg {
	/**
	 * Sets a named property on the message the implementing tag sends.
	 */
	public void setProperty(String name, Object value) throws JspTagException;
}
