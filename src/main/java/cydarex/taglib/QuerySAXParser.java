/*
 * Acts as a SAX1 parser whose input is a query rather than text. Given a QueryInputSource, it
 * fires document events for a table element, a row element per row, and an element per column
 * named by its label that holds the value as characters. Call setDocumentHandler before parse,
 * since every event goes to the stored handler. Other input sources and parse by URI fire no
 * events, and the DTD, entity, error and locale setters ignore their arguments.
 */
package cydarex.taglib;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Locale;

import org.xml.sax.AttributeList;
import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributeListImpl;

public class QuerySAXParser implements Parser {
    
    public QuerySAXParser() {
    }
    
    //Methods.
    public void parse(InputSource src) throws SAXException, IOException {
        //Check that it's a "our" src.
        if (!(src instanceof QueryInputSource)) {
            // Sources that are not QueryInputSource return quietly and are not rejected, so the
            // handler sees nothing.
            return;
        }
        QueryInputSource mysrc = (QueryInputSource)src;
        
        //Switch based on either a resultset or a Table.
        if (mysrc.getTable()==null) {
            // A null Table means the ResultSet constructor was used, and the branch below handles
            // the Table case.
            ResultSet rs = mysrc.getResultSet();
            
            try {
                //Get column settings.
                ResultSetMetaData md = rs.getMetaData();
                int columns = md.getColumnCount();
                
                //Start root and loop.
                docHandler.startDocument();
                // Every element gets the same static empty attribute list, and nothing here ever
                // adds to it.
                docHandler.startElement("table",empty);

                while (rs.next()) {
                    //Write out a row.
                    docHandler.startElement("row",empty);

                    //Write out fields.
                    for (int i=0;i<columns;i++) {
                        String label = md.getColumnLabel(i+1);
                        char[] chars = null;
                        // A null cell makes toString throw NullPointerException, which is caught
                        // so the column becomes an empty element, unlike Query2XmlTag, which
                        // writes the word null.
                        try {
                            chars = rs.getObject(i+1).toString().toCharArray();
                        } catch (NullPointerException e) {
                            chars = new char[0];
                        }

                        docHandler.startElement(label,empty);
                        // The whole array is passed from offset 0, so an empty value sends a
                        // zero-length range.
                        docHandler.characters(chars,0,chars.length);
                        docHandler.endElement(label);
                    }

                    //Close row.
                    docHandler.endElement("row");
                }
                
                //Close root.
                docHandler.endElement("table");
                docHandler.endDocument();
            } catch (Exception e) {
                // Any failure, including one thrown by the handler, is rewrapped with only its
                // message, and the handler may be left with open elements and no endDocument call.
                throw new SAXException(e.getMessage());
            }
        } else if (mysrc.getResultSet()==null) {
            Table rs = mysrc.getTable();
            
            try {
                //Start root and loop.
                docHandler.startDocument();
                docHandler.startElement("table",empty);

                while (rs.next()) {
                    //Write out a row.
                    docHandler.startElement("row",empty);

                    //Write out fields.
                    for (int i=0;i<rs.getColumnCount();i++) {
                        String label = rs.getColumnLabel(i+1);
                        char[] chars = null;
                        try {
                            // Table cells use the same null handling as the ResultSet branch,
                            // giving empty elements.
                            chars = rs.getObject(i+1).toString().toCharArray();
                        } catch (NullPointerException e) {
                            chars = new char[0];
                        }

                        docHandler.startElement(label,empty);
                        docHandler.characters(chars,0,chars.length);
                        docHandler.endElement(label);
                    }

                    //Close row.
                    docHandler.endElement("row");
                }
                
                //Close root.
                docHandler.endElement("table");
                docHandler.endDocument();
            } catch (Exception e) {
                throw new SAXException(e.getMessage());
            }
        }
    }
    
    /**
     * Parsing by URI returns at once and fires no events.
     */
    public void parse(String uri) throws SAXException, IOException {
    }
    
    public void setDocumentHandler(DocumentHandler docHandler) {
        this.docHandler = docHandler;
    }
    
    public void setDTDHandler(DTDHandler handler) {}
    public void setEntityResolver(EntityResolver resolver) {}
    public void setErrorHandler(ErrorHandler handler) {}
    public void setLocale(Locale locale) throws SAXException {}
    
    //Data members.
    protected DocumentHandler docHandler;
    
    //Static members.
    private static final AttributeList empty = new AttributeListImpl();
}
