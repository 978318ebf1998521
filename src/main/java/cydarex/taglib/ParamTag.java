/*
 * Gives a page variable, named by id, a default value in the tag's scope, but only when nothing is
 * already stored under that name. The default can be set from an object or from any primitive,
 * which is boxed. The tag must be top level, doEndTag does the check and store, and release clears
 * the type and the default.
 */
package cydarex.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class ParamTag extends GenericTag {

    //Bean properties.
    private String               type;
    private Object               def;

    //Bean methods.
    public void setType(Object type) {
        // The type matters at translation time, when ParamTei reads the type attribute to declare
        // the variable's Java type.
        this.type = type.toString();
    }

    // Typed Object, so the container sets a literal default through setDefault(Object).
    public Object getDefault() { return def; }

    public void setDefault(Object def) {
        this.def=def;
    }

    public void setDefault(byte def) {
        this.def=new Byte(def);
    }

    public void setDefault(short def) {
        this.def=new Short(def);
    }

    public void setDefault(int def) {
        this.def=new Integer(def);
    }

    public void setDefault(long def) {
        this.def=new Long(def);
    }

    public void setDefault(float def) {
        this.def=new Float(def);
    }

    public void setDefault(double def) {
        this.def=new Double(def);
    }

    public void setDefault(boolean def) {
        this.def=new Boolean(def);
    }

    //Methods.
    public void release() {
        type      = null;
        def       = null;
        super.release();
    }

    public int doStartTag() throws JspException {
        // Any enclosing tag makes the start fail.
        if (getParent()!=null) {throw new JspException("Param tag must be a top-level tag.");}
        return Tag.EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        //If we don't already have the value in scope, then use the default.
        if (pageContext.getAttribute(getId(),getScope())==null) {
            // A non-null attribute that already exists is kept, so a value put in scope earlier
            // wins over the default.
            pageContext.setAttribute(getId(),def,getScope());
        }

        return Tag.EVAL_PAGE;
    }

}
