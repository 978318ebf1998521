package cydarex.taglib;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

/**
 * A case of a switch tag: its body is evaluated if its test holds and
 * no earlier case of the same switch was taken.  A case without a
 * test is the default case.
 *
 * @see Switch
 */
public class CaseTag extends GenericTag {

  /**
   * A case with no test is the default, taken whenever no earlier case of the switch was.
   */
  private boolean test = true;

  /** The condition: a Boolean, or text such as "true" or "false". */
  public void setTest(Object test) {
    if (test instanceof Boolean)
      this.test = ((Boolean) test).booleanValue();
    else
      this.test = parseBoolean(test.toString(), false);
  }

  public void release() {
    test = true;
    super.release();
  }

  public int doStartTag() throws JspTagException {
    Tag t = findAncestorWithClass(this, "cydarex.taglib.Switch");
    if (t == null) {
      // State is reset before throwing, since doEndTag, which otherwise resets it, does not run
      // after doStartTag throws.
      release();
      throw new JspTagException("case tag must be within switch tag.");
    }
    return ((Switch) t).eval(test) ? EVAL_BODY_INCLUDE : SKIP_BODY;
  }

  public int doEndTag() throws JspTagException {
    release();
    return EVAL_PAGE;
  }
}
