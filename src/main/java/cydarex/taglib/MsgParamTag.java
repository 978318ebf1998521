package cydarex.taglib;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

/**
 * Nested inside a sendmsg tag, this tag adds one name/value pair to the enclosing message when it
 * closes.
 */
public class MsgParamTag extends GenericTag {

  //Bean properties.
  public void setName(Object name) {this.name=name.toString();}
  public void setValue(Object value) {this.value=value;}

  //Tag properties.
  private String                       name      = null; 
  private Object                       value     = null;

  //Working vars.
  private SendMsg t = null;

  //Methods.
  public void release() {
    name  = null;
    value = null;
    t     = null;
  }

  /**
   * The parent is found at start so a misplaced tag fails before its body runs.
   */
  public int doStartTag() throws JspTagException{
    //Get parent tag.
    t = (SendMsg)findAncestorWithClass(this,"cydarex.taglib.SendMsg");
    if (t==null) {
      release();
      throw new JspTagException("msgparam must be within sendmsg.");
    }
    return Tag.EVAL_BODY_INCLUDE;
  }

  public int doEndTag() throws JspTagException{
    //Verify they have both or neither.
    if ((name!=null && value==null) || 
        ((name==null || name.length()==0) && value!=null)) {
      release();
      throw new JspTagException("either name or value is missing.");
    }
    
    //We have a name/value pair.  Add it to the message.
    t.setProperty(name,value);

    //Release.
    release();

    //Return.
    return Tag.EVAL_PAGE;
  }
  

}
