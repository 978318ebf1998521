/*
 * Handles a tag nested in the sendmail tag that either attaches a resource to the message or adds
 * a mail header. doStartTag locates the enclosing SendMail and keeps it. doEndTag picks an
 * attachment if any URL was set, otherwise a header if both name and value were set, and passes
 * the result to SendMail. Each path ends in release.
 */
package cydarex.taglib;

import java.net.URL;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

public class MailParamTag extends GenericTag {
    public  void      setName(Object s) { name = s.toString(); }
    public  void      setValue(Object s) { value = s.toString(); }
    /**
     * A URL object is used directly; anything else is kept as a path string. Setting one clears
     * the other, so only the latest value counts.
     */
    public  void      setAttachurl(Object s) {
        if (s instanceof URL) {
          url_obj = (URL)s;
          url = null;
        } else {
          url = s.toString();
          url_obj = null;
        }
    }

    private String  name = null;
    private String  value = null;
    private String  url = null;
    private URL     url_obj = null;
    private SendMail t = null;

    public void release() {
        name    = null;
        value   = null;
        url     = null;
        url_obj = null;
        t       = null;
    }

    public int doStartTag() throws JspTagException {
    Tag mailparam = GenericTag.findAncestorWithClass(this, "cydarex.taglib.SendMail");

        if(mailparam == null) {
            release();
            throw new JspTagException("mailparam must be within sendmail.");
        }
        t = (SendMail) mailparam;
    return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspTagException {
        // The attachment is tested first, so a tag with both a URL and a header name becomes an
        // attachment.
        if( doAttachment()) {
            try {
            URL realfile;
                if (url_obj != null) {
                    realfile = url_obj;
                } else {

                    // A relative path is resolved against the current servlet's directory. Servlet
                    // path /docs/send.jsp with url files/a.pdf gives /docs/files/a.pdf, which is
                    // then looked up in the web application.
                    if (!url.startsWith("/")) {
                        ServletRequest request = pageContext.getRequest();
                        String servletPath = ((HttpServletRequest)request).getServletPath(); 
                        int ix= servletPath.lastIndexOf("/");
                        url  = servletPath.substring(0,ix)  + "/" + url;
                    }
                    realfile = pageContext.getServletContext().getResource(url); 
                    if (realfile == null)
                        throw new Exception("Could not find resource: " + url);
                }
                t.setAttachment(realfile);
            } catch(Exception e) {
                release();
                throw new JspTagException(e.getMessage());
            }
        } else if( doMailHeader() ) {
            t.setHeader(name, value);
        } else {
            release();
            throw new JspTagException("unsupported mailparam function.");
        }
    release();
    return EVAL_PAGE;
    }

    // perform if name is not empty and value is set
    private boolean doMailHeader() {
        if(name != null && name.length() != 0) {
            // A name without a value is not a header, so the tag falls through to the unsupported
            // error.
            if(value == null) return false;
        return true;
        }
    return false;
    }

    // perform if url exists
    private boolean doAttachment() {
        if( (url == null || url.length() == 0) && url_obj == null) return false;
    return true;
    }
}
