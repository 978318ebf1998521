/*
 * Renders a ResultSet or Table as XML: a root element, one element per row and, inside it, one
 * element per column named by the column label. With no id the markup is written to the page
 * output. With an id, type DOM builds a DOM Document and type TEXT builds the markup into a
 * BufferedReader, and either one is stored under the id in the tag's scope; any other type
 * produces nothing. A query given as a string is first looked up as an attribute. Each failure
 * path calls release before it throws.
 */
package cydarex.taglib;

import java.io.BufferedReader;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * <p>Turn a table or result set into an XML document.</p>
 */

public class Query2XmlTag extends GenericTag {


  //Properties.
  private static final String sep = System.getProperty("line.separator");

  /**
   * The builder is made once per tag instance, and it stays null if the parser factory fails.
   */
  private DocumentBuilder builder;
  public Query2XmlTag () {
    try {
      DocumentBuilderFactory factThis = DocumentBuilderFactory.newInstance();
      builder = factThis.newDocumentBuilder();
    } catch (Exception e) {
      builder = null;
    }
  }
  
  private Object query;
  private String type;
  private String tabletag = "table";
  private String rowtag = "row";

  /**
   * Result sets and Tables are kept as objects, and anything else is turned into a string that
   * doStartTag looks up as an attribute name.
   */
  public void setQuery(Object query) {
    if (query instanceof ResultSet || query instanceof Table) {
      this.query = query;
    } else {
      this.query = query.toString();
    }
  }
  public void setType(Object type) {
    this.type = type.toString();
  }
  public void setRootname(Object root) {
    this.tabletag = root.toString();
  }
  public void setRowname(Object row) {
    this.rowtag = row.toString();
  }

  /**
   * The root and row names go back to their defaults, not to null, because the output code puts
   * them straight into tags.
   */
  public void release() {
    query = null;
    type = null;
    tabletag = "table";
    rowtag = "row";
    super.release();
  }

  /**
   * Both column labels and cell values pass through the option-text encoder, and String.valueOf
   * makes a null cell come out as the word null.
   */
  private static String escapeXml(Object value) {
    return SelectTag.encodeOptionText(String.valueOf(value));
  }

  public int doStartTag() throws JspTagException{
    //If this is a string, then look up the resultset.
    if (query instanceof String) {
      // The value found replaces the string, so it must itself be a ResultSet or Table, or the
      // final branch rejects it as not supported.
      query = getAttribute((String)query);

      if (query==null) {
        release();
        throw new JspTagException("query object not found");
      }
    }

    //Handle a result set.
    if (query instanceof ResultSet) {
        //Cast query.
        ResultSet tmpQuery = (ResultSet)query;

        //Check for id.
        if (getId()==null) {
            //Build a string and print it out directly.
            try {
                // Writes straight to the page. For example, columns ID and NAME with the single
                // row (1, null) print the table line, a row line, <ID>1</ID>, <NAME>null</NAME>,
                // the row close and the table close.
                ResultSetMetaData md = tmpQuery.getMetaData();
                int columns = md.getColumnCount();
                JspWriter out = pageContext.getOut();

                //Write out header.
                out.println("<"+ tabletag + ">");

                //Loop over the resultset and add elements.
                while (tmpQuery.next()) {
                    out.println("<"+ rowtag + ">");

                    // JDBC columns are 1-based, so loop index i maps to column i+1.
                    for (int i=0;i<columns;i++) {
                        String label = escapeXml(md.getColumnLabel(i+1));
                        out.print("<"+label+">");
                        out.print(escapeXml(tmpQuery.getObject(i+1)));
                        out.println("</"+label+">");
                    }
                    out.println("</"+ rowtag + ">");
                }

                //Write out footer.
                out.println("</"+ tabletag + ">");
                // The XML is printed during the start tag, so any tag body is output after it.
                return Tag.EVAL_BODY_INCLUDE;
            } catch (Exception e) {
                release();
                throw new JspTagException(e.getMessage());
            }
        } else if ("DOM".equalsIgnoreCase(type)) {
            try {
                ResultSetMetaData md = tmpQuery.getMetaData();
                int columns = md.getColumnCount();
                // The DOM branch passes raw labels and values, since createElement and
                // createTextNode take unescaped text. A label that is not a legal XML name makes
                // createElement throw a DOMException, which the catch below turns into a
                // JspTagException.
                Document doc = builder.newDocument();

                //Write out header.
                Node root = doc.createElement(tabletag);
                doc.appendChild(root);

                //Loop over the resultset and add elements.
                while (tmpQuery.next()) {
                    Node row = doc.createElement(rowtag);
                    root.appendChild(row);

                    for (int i=0;i<columns;i++) {
                        String label = md.getColumnLabel(i+1);
                        Node cell = doc.createElement(label);
                        row.appendChild(cell);

                        Object tmp = tmpQuery.getObject(i+1);
                        // A null cell becomes the text null, matching the output of the
                        // escaped-text branches.
                        if (tmp==null) {tmp="null";}
                        cell.appendChild(doc.createTextNode(tmp.toString()));
                    }
                }

                //Store the document under the id.
                pageContext.setAttribute(getId(),doc,getScope());
                return Tag.EVAL_BODY_INCLUDE;
            } catch (Exception e) {
                release();
                throw new JspTagException(e.getMessage());
            }
        } else if ("TEXT".equalsIgnoreCase(type)) {

            try {
                ResultSetMetaData md = tmpQuery.getMetaData();
                int columns = md.getColumnCount();
                // Builds the same markup as the direct-output branch, ending lines with the
                // platform line separator, and stores it as a reader positioned at the start of
                // the text.
                StringBuffer buf = new StringBuffer();

                //Write out header.
                buf.append("<"+ tabletag + ">" + sep);

                //Loop over the resultset and add elements.
                while (tmpQuery.next()) {
                    buf.append("<"+ rowtag + ">" + sep);

                    for (int i=0;i<columns;i++) {
                        String label = escapeXml(md.getColumnLabel(i+1));
                        buf.append("<"+label+">");
                        // A null cell is written as "null", matching the DOM branch.
                        buf.append(escapeXml(tmpQuery.getObject(i+1)));
                        buf.append("</"+label+">" + sep);
                    }
                    buf.append("</"+ rowtag + ">" + sep);
                }

                //Write out footer.
                buf.append("</"+ tabletag + ">" + sep);

                //Create reader and store it under the id.
                BufferedReader br = new BufferedReader(new StringReader(buf.toString()));
                pageContext.setAttribute(getId(),br,getScope());
                return Tag.EVAL_BODY_INCLUDE;
            } catch (Exception e) {
                release();
                throw new JspTagException(e.getMessage());
            }

        } else {
            //We don't know how to support this.
            return Tag.EVAL_BODY_INCLUDE;
        }
    }
    else if (query instanceof Table) {
        //Cast query.
        Table tmpQuery = (Table)query;

        //Check for id.
        if (getId()==null) {
            //Build a string and print it out directly.
            try {
                // Mirrors the ResultSet branch but takes the column count and labels from the
                // Table itself, and calls next until it returns false.
                int columns = tmpQuery.getColumnCount();
                JspWriter out = pageContext.getOut();

                //Write out header.
                out.println("<"+ tabletag + ">");

                //Loop over the table and add elements.
                while (tmpQuery.next()) {
                    out.println("<"+ rowtag + ">");

                    for (int i=0;i<columns;i++) {
                        String label = escapeXml(tmpQuery.getColumnLabel(i+1));
                        out.print("<"+label+">");
                        out.print(escapeXml(tmpQuery.getObject(i+1)));
                        out.println("</"+label+">");
                    }
                    out.println("</"+ rowtag + ">");
                }

                //Write out footer.
                out.println("</"+ tabletag + ">");
                return Tag.EVAL_BODY_INCLUDE;
            } catch (Exception e) {
                release();
                throw new JspTagException(e.getMessage());
            }
        } else if ("DOM".equalsIgnoreCase(type)) {
            // Fails early with a plain message when the constructor could not make a builder.
            if (builder==null) {
                release();
                throw new JspTagException("No DOM builder");
            }

            try {
                int columns = tmpQuery.getColumnCount();
                Document doc = builder.newDocument();

                //Write out header.
                Node root = doc.createElement(tabletag);
                doc.appendChild(root);

                //Loop over the table and add elements.
                while (tmpQuery.next()) {
                    Node row = doc.createElement(rowtag);
                    root.appendChild(row);

                    for (int i=0;i<columns;i++) {
                        String label = tmpQuery.getColumnLabel(i+1);
                        Node cell = doc.createElement(label);
                        row.appendChild(cell);

                        Object tmp = tmpQuery.getObject(i+1);
                        if (tmp==null) {tmp="null";}
                        cell.appendChild(doc.createTextNode(tmp.toString()));
                    }
                }

                //Store the document under the id.
                pageContext.setAttribute(getId(),doc,getScope());
                return Tag.EVAL_BODY_INCLUDE;
            } catch (Exception e) {
                release();
                throw new JspTagException(e.getMessage());
            }
        } else if ("TEXT".equalsIgnoreCase(type)) {
            try {
                int columns = tmpQuery.getColumnCount();
                StringBuffer buf = new StringBuffer();

                //Write out header.
                buf.append("<"+ tabletag + ">" + sep);

                //Loop over the table and add elements.
                while (tmpQuery.next()) {
                    buf.append("<"+ rowtag + ">" + sep);

                    for (int i=0;i<columns;i++) {
                        String label = escapeXml(tmpQuery.getColumnLabel(i+1));
                        buf.append("<"+label+">");
                        buf.append(escapeXml(tmpQuery.getObject(i+1)));
                        buf.append("</"+label+">" + sep);
                    }
                    buf.append("</"+ rowtag + ">" + sep);
                }

                //Write out footer.
                buf.append("</"+ tabletag + ">" + sep);

                //Create reader and store it under the id.
                BufferedReader br = new BufferedReader(new StringReader(buf.toString()));
                pageContext.setAttribute(getId(),br,getScope());
                return Tag.EVAL_BODY_INCLUDE;
            } catch (Exception e) {
                release();
                throw new JspTagException(e.getMessage());
            }

        } else {
            //We don't know how to support this.
            return Tag.EVAL_BODY_INCLUDE;
        }
    } else {
        // Reached when the query is neither a ResultSet nor a Table, including when a looked-up
        // attribute has some other type.
        release();
        throw new JspTagException("not supported");
    }
  }

  /**
   * Resets query, type and the element names after every use, then lets the rest of the page run.
   */
  public int doEndTag () throws JspException{
    //Release.
    release();

    //Return.
    return Tag.EVAL_PAGE;
  }
}
