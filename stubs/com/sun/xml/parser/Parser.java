/*
 * Stand-in for the non-validating XML parser of Sun's Project X (com.sun.xml.parser.Parser), which
 * no package registry serves and which cydarex.ejipt._ejb._Converter names: a SAX 1 parser that
 * hands the work to the JDK's SAX parser.
 */
package com.sun.xml.parser;

import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Parser implements org.xml.sax.Parser {

    private final org.xml.sax.Parser parser;

    public Parser() {
        try {
            parser = SAXParserFactory.newInstance().newSAXParser().getParser();
        } catch (Exception e) {
            throw new IllegalStateException(e.toString(), e);
        }
    }

    public void setLocale(Locale locale) throws SAXException {
        parser.setLocale(locale);
    }

    public void setEntityResolver(EntityResolver resolver) {
        parser.setEntityResolver(resolver);
    }

    public void setDTDHandler(DTDHandler handler) {
        parser.setDTDHandler(handler);
    }

    public void setDocumentHandler(DocumentHandler handler) {
        parser.setDocumentHandler(handler);
    }

    public void setErrorHandler(ErrorHandler handler) {
        parser.setErrorHandler(handler);
    }

    public void parse(InputSource source) throws SAXException, IOException {
        parser.parse(source);
    }

    public void parse(String systemId) throws SAXException, IOException {
        parser.parse(systemId);
    }
}
