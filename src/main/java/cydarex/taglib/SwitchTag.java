package cydarex.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * A tagext.Tag class implementing switch tag bodies.
 * <p>
 * Only the first case whose condition is <code>true</code> is accepted;
 * every later case is rejected.
 *
 * @see Switch
 *
 */

public class SwitchTag extends GenericBodyTag implements Switch {

  /**
   * Stays true until one case accepts; after that every eval call returns false, so at most one
   * case body runs per use of the tag.
   */
  private boolean evaluate = true;

  /** Release all resources allocated by this tag */
  public void release() {
    // Resetting here lets a pooled instance accept a first case again on its next use.
    evaluate = true;
    super.release();
  }

  public int doStartTag() throws JspTagException {
    return BodyTag.EVAL_BODY_TAG;
  }

  /** Write the evaluated body to the page output */
  public int doEndTag() throws JspTagException {
    // Write result of body evaluation to page out stream if available
    try {
      // The body content is null when no body was evaluated, so there is nothing to write.
      if ( getBodyContent() != null )
	getBodyContent().writeOut( pageContext.getOut() );
    }
    catch ( IOException e ) {
      release();
      throw new JspTagException( e.getMessage() );
    }
    release();
    return TagSupport.EVAL_PAGE;
  }

  public boolean eval(boolean condition) {
    if ( condition && evaluate ) {
      evaluate = false;
      return true;
    }
    return false;
  }

}
