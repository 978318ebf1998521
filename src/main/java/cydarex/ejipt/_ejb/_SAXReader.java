/*
 * Turns SAX 1 callbacks into a tree of `_DocumentElement` nodes and exposes it through
 * `getElements`. `elements` works as a stack indexed by nesting depth: `startElement` places the
 * new node at index `level-1` and attaches it to the node at `level-2`, while `characters` and
 * `endElement` work on the node at `level-1`. When systemId-to-file properties are supplied,
 * `resolveEntity` can substitute a local DTD for the one the document names.
 */
package cydarex.ejipt._ejb;

import cydarex.ejipt._Runtime;
import cydarex.ejipt._util.RB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Simple SAX parser that builds a tree of <code>_DocumentElement</code>s.
 */
public class _SAXReader
  extends HandlerBase {

    //Vector which holds local cache of all tags.
    Vector elements;
    //initial properties passed to _SAXReader.
    Properties initProps;
    //current parse level in xml doc.
    int level;

    public _SAXReader() {
        elements = new Vector();
        level = 0;
    }

    public _SAXReader(final Properties p) {
        this();
        this.initProps = p;
    }

    /**
     * Called at the start of each element. Attributes are added
     * as child elements.
     */
    public void startElement(final String elementName, final AttributeList attributes) {
        // Each new element is inserted rather than set at index `level-1`, so earlier entries
        // shift upward. Index `level-1` always holds the open element, and after parsing, index 0
        // holds the root.
        level++;
        final _DocumentElement e = new _DocumentElement(elementName, null);
        elements.insertElementAt(e, level-1);
        if (level > 1) {
            ((_DocumentElement) elements.elementAt(level-2)).addElement(e);
        }
        // Each attribute becomes a child node carrying its name, value and type, added before any
        // nested elements.
        for (int i = 0; i < attributes.getLength(); i++) {
            e.addElement(new _DocumentElement
                (attributes.getName(i), attributes.getValue(i), attributes.getType(i)));
        }
    }

    /** Characters. */
    public void characters(final char[] ch, final int start, final int length) {
        // SAX may deliver one element's text in several chunks, so each chunk is appended to the
        // current value rather than replacing it.
        final String tmp = new String(ch, start, length);
        if (tmp.length() > 0) {
            final _DocumentElement element = (_DocumentElement) elements.elementAt(level-1);
            final String value = element.getValue();
            if (value == null) {
                element.setValue(tmp);
            } else {
                element.setValue(value + tmp);
            }
        }
    }

    /**
     * Called at the end of each element.
     */
    public void endElement(final String name) {
        // Surrounding whitespace is trimmed only once the element closes, after all of its text
        // chunks have been joined.
        final _DocumentElement element = (_DocumentElement) elements.elementAt(level-1);
        final String value = element.getValue();
        if (value != null) {
            element.setValue(value.trim());
        }
        level--;
    }

    /**
     * Warning.
     */
    public void warning(final SAXParseException e) {
        _Runtime._logWarning(e.getMessage());
    }

    /**
     * Error.
     */
    public void error(final SAXParseException e) {
        _Runtime._logException(e);
    }

    /**
     * Fatal error.
     */
    public void fatalError(final SAXParseException e)
    throws SAXException {
        // Fatal errors are printed and rethrown so that parsing stops. Ordinary errors and
        // warnings are only logged.
        e.printStackTrace(System.err);
        throw e;
    }


    /**
     * EntityResolver implementation. Only process when
     * initProperties were passed to constructor.
     */
    public InputSource resolveEntity(final String publicId, final String systemId)
    throws SAXException {
        // With properties present, the last path segment of a parsable systemId URL, such as
        // `app.dtd`, is looked up as a key whose value is a local file path to use instead. A
        // systemId that is not a URL, or an unmapped name, falls through to the default.
        InputSource is = null;
        if (initProps != null) {
            if (systemId != null) {
                URL url = null;
                try {
                    url = new URL(systemId);
                } catch (MalformedURLException mfue) {
                    // do nothing. url will be 'null' at this point.
                }

                if (url != null) {
                    final String file = url.getFile();
                    final String dtdBaseName = new File(file).getName();
                    final String altDTDname = (String) initProps.get(dtdBaseName);
                    if (altDTDname != null) {
                        // Use alternate DTD.
                        try {
                            is = new InputSource(new FileInputStream(altDTDname));
                        } catch (FileNotFoundException fnfe) {
                            // A mapped DTD file that cannot be opened fails the parse rather than
                            // falling back to the URL.
                            throw new SAXException(RB.getString
                                (this, "_SAXReader.MappedDTDFileNotFound", altDTDname));
                        }
                    }
                }
            }
        }
        if (is != null) {
            return is;
        }
        // Without a substitute, `HandlerBase` returns null, which lets the parser resolve the
        // systemId itself.
        return super.resolveEntity(publicId, systemId);
    }



    /**
     * Returns the live vector, so index 0 holds the root element once parsing has finished.
     */
    public Vector getElements() {
        return elements;
    }

}
