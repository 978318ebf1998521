/*
 * Stand-in for James Clark's XT XSLT processor (com.jclark.xsl.sax), which no package registry
 * serves: the members that cydarex.taglib.XsltTag calls, handing the work to the JDK's
 * javax.xml.transform.
 */
package com.jclark.xsl.sax;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.ParserAdapter;

/**
 * The processor, also a SAX parser: parsing a document transforms it with the loaded stylesheet
 * and writes the result to the output method handler's destination.
 */
public class XSLProcessorImpl implements XSLProcessor, Parser {

    private final TransformerFactory factory = TransformerFactory.newInstance();
    private XMLReader reader;
    private OutputMethodHandlerImpl handler;
    private Templates templates;

    public void setParser(Parser parser) {
        reader = new ParserAdapter(parser);
    }

    public void setOutputMethodHandler(OutputMethodHandlerImpl handler) {
        this.handler = handler;
    }

    public void loadStylesheet(InputSource stylesheet) throws SAXException, IOException {
        try {
            templates = factory.newTemplates(new SAXSource(reader, stylesheet));
        } catch (TransformerException e) {
            throw new SAXException(e.getMessage(), e);
        }
    }

    public void parse(InputSource document) throws SAXException, IOException {
        if (templates == null) {
            throw new SAXException("no stylesheet loaded");
        }
        Destination destination = handler.getDestination();
        try {
            Transformer transformer = templates.newTransformer();
            String encoding = destination.getEncoding();
            if (encoding != null) {
                transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            }
            encoding = transformer.getOutputProperty(OutputKeys.ENCODING);
            String type = transformer.getOutputProperty(OutputKeys.MEDIA_TYPE);
            Writer writer = destination.getWriter(type, encoding);
            StreamResult result = writer != null ? new StreamResult(writer)
                : new StreamResult(destination.getOutputStream(type, encoding));
            transformer.transform(new SAXSource(reader, document), result);
            Flushable out = writer != null ? writer : result.getOutputStream();
            out.flush();
            if (!destination.keepOpen()) {
                ((Closeable)out).close();
            }
        } catch (TransformerException e) {
            throw new SAXException(e.getMessage(), e);
        }
    }

    public void parse(String systemId) throws SAXException, IOException {
        parse(new InputSource(systemId));
    }

    // The document's events go to the transformation, not to handlers of the caller's.
    public void setDocumentHandler(DocumentHandler handler) {
    }

    public void setDTDHandler(DTDHandler handler) {
    }

    public void setEntityResolver(EntityResolver resolver) {
    }

    public void setErrorHandler(ErrorHandler handler) {
    }

    public void setLocale(Locale locale) throws SAXException {
    }
}
