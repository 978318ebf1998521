/*
 * Stand-in for James Clark's XT XSLT processor (com.jclark.xsl.sax), which no package registry
 * serves: the members that cydarex.taglib.XsltTag calls, handing the work to the JDK's
 * javax.xml.transform.
 */
package com.jclark.xsl.sax;

import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * An XSLT processor: it loads a stylesheet, then each document it parses is transformed into the
 * destination of its output method handler.
 */
public interface XSLProcessor {

    /** The parser that reads stylesheets and documents. */
    void setParser(Parser parser);

    void setOutputMethodHandler(OutputMethodHandlerImpl handler);

    void loadStylesheet(InputSource stylesheet) throws SAXException, IOException;
}
