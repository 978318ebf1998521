package cydarex.taglib;

import com.jclark.xsl.sax.OutputMethodHandlerImpl;
import com.jclark.xsl.sax.XSLProcessor;
import com.jclark.xsl.sax.XSLProcessorImpl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.TagSupport;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;

/**
 * A tagext.Tag class for XSL transformations.
 *
 * <p>The XML comes from the <code>xml</code> attribute or, if that is
 * absent, from the tag body; the stylesheet from the <code>xsl</code>
 * attribute.
 */
public class XsltTag extends GenericBodyTag {

    private XSLProcessor processor;

    private OutputMethodHandlerImpl handler;

    private String xml;

    private URL xmlUrl;

    private String xsl;

    private URL xslUrl;

    public XsltTag() {
	try {
	    // A failure here leaves processor and handler null; doStartTag checks for that and reports
	    // it instead of the constructor throwing.
	    processor = new XSLProcessorImpl();
	    processor.setParser(SAXParserFactory.newInstance()
				       .newSAXParser().getParser());
	    handler = new OutputMethodHandlerImpl(processor);
	    processor.setOutputMethodHandler(handler);
	}
	catch (Exception e) {
	    processor = null;
	    handler = null;
	}
    }

    /** Release all resources allocated by this tag */
    public void release() {
	xml = null;
	xmlUrl = null;
	xsl = null;
	xslUrl = null;
	super.release();
    }

    /**
     * A URL is kept as given; any other object becomes a path string, resolved later by setXmlUrl.
     * Setting one form always clears the other.
     */
    public void setXml(Object xml) {
	if (xml instanceof URL) {
	    this.xml = null;
	    this.xmlUrl = (URL) xml;
	}
	else {
	    this.xml = xml.toString();
	    this.xmlUrl = null;
	}
    }

    public void setXsl(Object xsl) {
	if (xsl instanceof URL) {
	    this.xsl = null;
	    this.xslUrl = (URL) xsl;
	}
	else {
	    this.xsl = xsl.toString();
	    this.xslUrl = null;
	}
    }

    /* Evaluate the start of the body.
       Without an xml attribute the body is buffered as the XML input.
    */
    public int doStartTag() throws JspTagException {
	// The XSL processor must have been created
	if ( processor == null || handler == null ) {
	    release();
	    throw new JspTagException( "XSL processor not available" );
	}
	// Buffer the body only when it supplies the XML
	if ((xml == null) && (xmlUrl == null)) {
	    return BodyTag.EVAL_BODY_TAG;
	}
	else {
	    return TagSupport.EVAL_BODY_INCLUDE;
	}
    }

    private void setXmlUrl() throws JspTagException {
	if (xml != null) {
	    try {
		// A relative path is taken against the directory of the current servlet path, so "a.xml"
		// requested from "/dir/page.jsp" becomes "/dir/a.xml".
		if (xml.startsWith("/") == false) {
		    String path = ((HttpServletRequest)pageContext
			.getRequest()).getServletPath();
		    int index = path.lastIndexOf("/");
		    xml = path.substring(0, index) + "/" + xml;
		}
		// getResource returns null for a missing resource, which is turned into an exception
		// carrying the path.
		xmlUrl = pageContext.getServletContext().getResource(xml);
		if (xmlUrl == null) {
		    throw new Exception("Could not find resource: " + xml);
		}
	    }
	    catch (Exception e) {
		release();
		throw new JspTagException(e.getMessage());
	    }
	}
    }

    private void setXslUrl() throws JspTagException {
	if (xsl != null) {
	    try {
		if (xsl.startsWith("/") == false) {
		    String path = ((HttpServletRequest)pageContext
			.getRequest()).getServletPath();
		    int index = path.lastIndexOf("/");
		    xsl = path.substring(0, index) + "/" + xsl;
		}
		xslUrl = pageContext.getServletContext().getResource(xsl);
		if (xslUrl == null) {
		    throw new Exception("Could not find resource: " + xsl);
		}
	    }
	    catch (Exception e) {
		release();
		throw new JspTagException(e.getMessage());
	    }
	}
    }
  
    /**
     * Process the XML and write the result to the writer.
     */
    public int doEndTag() throws JspTagException {
	BodyContent body = getBodyContent();
	// A body takes precedence over an xml attribute; with neither body nor xml, nothing is
	// transformed and the page just continues.
	if (body != null || xml != null || xmlUrl != null) {
	    if (body != null) {
              setXslUrl();
	      try {
	        // The body is buffered text, so it is read as characters, while a URL source is read
	        // as bytes and decoded with the response encoding.
	        processXslt(body.getReader(), xslUrl.openStream());
	      } catch (Exception e) {
	        release();
	        throw new JspTagException(e.getMessage());
	      }
	    }
	    else {
	      setXmlUrl();
	      setXslUrl();
	      try {
	        processXslt(xmlUrl.openStream(), xslUrl.openStream());
	      } catch (Exception e) {
	          e.printStackTrace();
	        release();
	        throw new JspTagException(e.getMessage());
	      }
	    }
	}
	release();
	return TagSupport.EVAL_PAGE;
    }

    /**
     * process the XSLT.
     * <p>Encoding of the XML stream is assumed to be the same as that
     * for the <code>ServletResponse</code> object.
     *
     * @param xml an <code>InputStream</code> for the XML
     * @param stylesheet the <code>InputStream</code> for the stylesheet
     */
  private void processXslt(InputStream xml, InputStream stylesheet)
    throws JspTagException {
    // The XML bytes are decoded with the response character encoding, not any encoding the
    // document declares.
    String encoding = pageContext.getResponse().getCharacterEncoding();
    try {
      processXslt(new InputStreamReader( xml, encoding), stylesheet);
    }
    catch (Exception e) {
        throw new JspTagException(e.getMessage());
    }
  }

  /**
   * process the XSLT directly from a Reader.
   * <p>The encoding of the output comes from the
   * <code>ServletResponse</code> object. The result is written to the
   * page, or stored as a page attribute named by <code>id</code>.
   *
   * @param xml a <code>Reader</code> for the XML
   * @param stylesheet the <code>InputStream</code> for the stylesheet
   */
    private void processXslt(Reader xml, InputStream stylesheet)
	throws JspTagException {
	try {
	    JspWriter out = null;
	    BufferedReader in = null;
	    BufferedWriter writer = null;
	    String encoding = pageContext.getResponse().getCharacterEncoding();
	    // Output is collected in memory first so it can either be copied to the page or kept as an
	    // attribute.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    writer = new BufferedWriter(new OutputStreamWriter(baos, encoding));
	    handler.setDestination(new WriterDestination(writer));
	    // The stylesheet must be loaded before the parse call, since parsing runs the
	    // transformation into the destination set above.
	    processor.loadStylesheet(new InputSource(stylesheet));
	    ((Parser)processor).parse(new InputSource(xml));
	    in = new BufferedReader(
		new InputStreamReader(
		    new ByteArrayInputStream(baos.toByteArray()), encoding
		)
	    );
	    if (getId() == null) {
		out = pageContext.getOut();
		String temp;
		// Copying line by line writes a line separator after each line, including the last one.
		while ( (temp = in.readLine()) != null )
		    out.println(temp);
	    }
	    else {
		// Set page attribute with a reader over the generated text
		pageContext.setAttribute(getId(), in, getScope());
	    }
	}
	catch (Exception e) {
	    release();
	    throw new JspTagException(e.getMessage());
	}
    }

}
