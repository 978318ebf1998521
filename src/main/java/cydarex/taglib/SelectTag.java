/*
 * Renders an HTML select element inside an enclosing Form tag and fills its options from a
 * Dictionary or Map (keys as option values, entries as text) or from a JDBC ResultSet or a Table
 * (named value and display columns). The setters fill a Hashtable of HTML attributes and the
 * data-source fields. doStartTag checks them, resolves a named source through getAttribute and
 * writes the opening tag. doEndTag copies the buffered body, writes one option per entry or row,
 * closes the element and, when required is set, hands a JavaScript check to the parent Form.
 * release runs on each error in doStartTag and in a finally block of doEndTag, so a reused
 * instance starts empty.
 */
package cydarex.taglib;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.Tag;

/**
 * The <code>SelectTag</code> class implements a DHTML select
 * tag.
 */
public class SelectTag extends GenericBodyTag {

    /**
     * False when java.util.Map cannot be loaded; doEndTag then skips its Map branch, so only
     * Dictionary, ResultSet and Table sources produce options.
     */
    private static boolean jdk12 = true;
    static {
        try {
            Class.forName("java.util.Map");
        } catch (Exception e) {
            jdk12 = false;
        }
    }
    /**
     * HTML attributes keyed by the exact name written into the select tag: upper case for standard
     * attributes and mixed case for event handlers. doStartTag writes each entry as key="value"
     * and refuses to run without NAME.
     */
    private Hashtable attr_list = new Hashtable();
    private boolean required = false;
    private String onerror = null;
    /**
     * Option source: a ResultSet, Table, Dictionary or Map, or a String naming an object that
     * doStartTag replaces with the result of getAttribute.
     */
    private Object srs = null;
    /**
     * The option value that gets the selected flag. It is compared by exact string equality, so
     * "3" matches an option value of "3" but not "03".
     */
    private String selected = null;
    /**
     * Column read for each option's value attribute; doStartTag requires it for ResultSet and
     * Table sources.
     */
    private String value = null;
    /**
     * Column read for the option text; doEndTag falls back to value when this is unset, so
     * value="id" alone shows the id as both value and text.
     */
    private String display = null;
    /**
     * Enclosing Form found in doStartTag; doEndTag gives it the required-field script.
     */
    private Form parent = null;

    public void setRequired(boolean required) {
        this.required = required;
    }

    // Typed Object, so the container sets a literal such as "yes" through setRequired(Object).
    public Object getRequired() {
        return new Boolean(required);
    }

    public void setRequired(Object required) {
        if (required instanceof Boolean) {
            this.required = ((Boolean) required).booleanValue();
        } else {
            this.required = parseBoolean(required.toString(), this.required);
        }
    }

    public void setOnError(Object onerror) {
        this.onerror = onerror.toString();
    }

    public void setQuery(Object ResultSet) {
        // ResultSet and Table sources are kept as objects. Anything else is stored as its string
        // and resolved as a name in doStartTag.
        if (ResultSet instanceof ResultSet ||
            ResultSet instanceof Table) {
            srs = ResultSet;
        } else {
            srs = ResultSet.toString();
        }
    }

    public void setSelected(Object selected) {
        this.selected = selected.toString();
    }

    public void setValue(Object value) {
       this.value = value.toString();
    }

    public void setDisplay(Object display) {
       this.display = display.toString();
    }

    public void setHashtable(Object hashtable) {
      // Stored without a type check. doEndTag writes options here only for a Dictionary or Map,
      // and doStartTag treats a String as a name to resolve.
      this.srs = hashtable;
    }

    public void setAccesskey(Object accesskey) {
        attr_list.put("ACCESSKEY", accesskey);
    }

    public void setAlign(Object align) {
        attr_list.put("ALIGN", align);
    }

    public void setClass(Object Class) {
        attr_list.put("CLASS", Class);
    }

    public void setDatafld(Object datafld) {
        attr_list.put("DATAFLD", datafld);
    }

    public void setDatasrc(Object datasrc) {
        attr_list.put("DATASRC", datasrc);
    }

    public void setDisabled(Object disabled) {
        attr_list.put("DISABLED", disabled);
    }

    public void setLang(Object lang) {
        attr_list.put("LANG", lang);
    }

    public void setLanguage(Object language) {
        attr_list.put("LANGUAGE", language);
    }

    public void setName(Object name) {
        attr_list.put("NAME", name);
    }

    public void setSize(Object size) {
        attr_list.put("SIZE", size);
    }

    public void setStyle(Object style) {
        attr_list.put("STYLE", style);
    }

    public void setTabindex(Object tab) {
        attr_list.put("TABINDEX", tab);
    }

    public void setOnAfterUpdate(Object onAfterUpdate) {
        attr_list.put("onAfterUpdate", onAfterUpdate);
    }

    public void setOnBeforeUpdate(Object onBeforeUpdate) {
        attr_list.put("onBeforeUpdate", onBeforeUpdate);
    }

    public void setOnBlur(Object onBlur) {
        attr_list.put("onBlur", onBlur);
    }

    public void setOnChange(Object onChange) {
        attr_list.put("onChange", onChange);
    }

    public void setOnClick(Object onClick) {
        attr_list.put("onClick", onClick);
    }

    public void setOnDblClick(Object onDblClick) {
        attr_list.put("onDblClick", onDblClick);
    }

    public void setOnDragStart(Object onDragStart) {
        attr_list.put("onDragStart", onDragStart);
    }

    public void setOnFocus(Object onFocus) {
        attr_list.put("onFocus", onFocus);
    }

    public void setOnHelp(Object onHelp) {
        attr_list.put("onHelp", onHelp);
    }

    public void setOnKeyDown(Object onKeyDown) {
        attr_list.put("onKeyDown", onKeyDown);
    }

    public void setOnKeyPress(Object onKeyPress) {
        attr_list.put("onKeyPress", onKeyPress);
    }

    public void setOnKeyUp(Object onKeyUp) {
        attr_list.put("onKeyUp", onKeyUp);
    }

    public void setOnMouseDown(Object onMouseDown) {
        attr_list.put("onMouseDown", onMouseDown);
    }

    public void setOnMouseMove(Object onMouseMove) {
        attr_list.put("onMouseMove", onMouseMove);
    }

    public void setOnMouseOut(Object onMouseOut) {
        attr_list.put("onMouseOut", onMouseOut);
    }

    public void setOnMouseOver(Object onMouseOver) {
        attr_list.put("onMouseOver", onMouseOver);
    }

    public void setOnMouseUp(Object onMouseUp) {
        attr_list.put("onMouseUp", onMouseUp);
    }

    public void setOnResize(Object onResize) {
        attr_list.put("onResize", onResize);
    }

    public void setOnRowEnter(Object onRowEnter) {
        attr_list.put("onRowEnter", onRowEnter);
    }

    public void setOnRowExit(Object onRowExit) {
        attr_list.put("onRowExit", onRowExit);
    }

    public void setOnSelectStart(Object onSelectStart) {
        attr_list.put("onSelectStart", onSelectStart);
    }

    /**
     * Release all resources.
     */
    public void release() {
        // The Hashtable is kept across uses, so clearing it stops NAME, SIZE or handlers from one
        // tag use leaking into the next.
        attr_list.clear();
        required = false;
        onerror = null;
        srs = null;
        selected = null;
        value = null;
        display = null;
        parent = null;
        super.release();
    }

    /**
     * Escapes the five HTML-special characters so data cannot break out of an attribute or option
     * text; for example a<b becomes a&lt;b. Null passes through unchanged.
     */
    static String encodeOptionText(String s) {
        if (s == null) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String textOf(Object o) {
        // Maps null, for example a SQL NULL column, to the empty string, so an option never shows
        // the text null.
        return o == null ? "" : o.toString();
    }

    public int doStartTag()
        throws JspTagException {
 
        // Checked first because doEndTag needs the Form to register its script.
        Tag ancestor = GenericTag.findAncestorWithClass(this, "cydarex.taglib.Form");
        if (ancestor == null) {
            release();
            throw new JspTagException("select tag must be within form tag.");
        }
        parent = (Form)ancestor;

        if (!attr_list.containsKey("NAME")) {
            release();
            throw new JspTagException("Attributes name is required.");
        }
        
        // An absent SIZE becomes "1", which browsers render as a one-line drop-down rather than a
        // list box.
        if (!attr_list.containsKey("SIZE")) {
            attr_list.put("SIZE", "1");
        }
        // A string source is resolved here, so the checks below and doEndTag see the actual object
        // or null.
        if (srs!=null && srs instanceof String) {
            srs = getAttribute(((String)srs));
        }
        if (srs == null) {
            release();
            throw new JspTagException("hashtable or query attribute is missing.");
        }
        // Only the query forms need value; Dictionary and Map sources take option values from
        // their keys.
        if ((srs instanceof ResultSet || srs instanceof Table) && value == null) {
            release();
            throw new JspTagException("value attribute is missing.");
        }
        JspWriter out = pageContext.getOut();
        try {
            out.print("<select");
            String key = "";
            // Attributes are written in the Hashtable's iteration order, which is unspecified.
            Enumeration keys = attr_list.keys();
            while (keys.hasMoreElements()) {
                key = key.valueOf(keys.nextElement());
                String value = attr_list.get(key).toString();
                out.print(" ");
                out.print(key);
                out.print("=\"");
                out.print(value);
                out.print("\"");
            }
            out.print(">");
        } catch (Exception e) {
            release();
            throw new JspTagException(e.getMessage());
        }
        // Buffered evaluation holds the body, such as hand-written option elements, until doEndTag
        // writes it.
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag()
        throws JspTagException {
        String line = System.getProperty("line.separator");
        JspWriter out = pageContext.getOut();
        try {
            BodyContent bc = getBodyContent();
            // The body is written first, so any static options come before the generated ones.
            if (bc != null) bc.writeOut(out);
            // Dictionary is tested before Map, so a Hashtable, which is both, takes this branch.
            if (srs instanceof Dictionary) {
                Dictionary a = (Dictionary)srs;
                Enumeration keys=a.keys();
                String key = null;
                while (keys.hasMoreElements()) {
                    out.print("<option value=\"");
                    Object k = keys.nextElement();
                    key = key.valueOf(k);
                    // Each key becomes the escaped value attribute and its entry the escaped text;
                    // the selected check compares the raw key.
                    String str = a.get(k).toString();
                    out.print(encodeOptionText(key));
                    out.print("\"");
                    if (key!=null && key.equals(selected)) {
                        out.print(" selected");
                    }
                    out.print(">");
                    out.print(encodeOptionText(str));
                    out.println("</option>");
                }
            } else if (srs instanceof ResultSet) {
                ResultSet rs = (ResultSet)srs;
                ResultSetMetaData rsmd = rs.getMetaData();
                if (value == null) {
                    value = rsmd.getColumnLabel(1);
                }
                if (display == null) {
                    display = value;
                }
                // Rows are read with next(), so the ResultSet is left after its last row once
                // rendering ends.
                while (rs.next()) {
                    out.print("<option value=\"");
                    String str = textOf(rs.getObject(value));
                    out.print(encodeOptionText(str));
                    out.print("\"");
                    // The comparison uses the unescaped text, so an option value a&b matches
                    // selected="a&b".
                    if(str!=null && str.equals(selected)) {
                        out.print(" selected");
                    }
                    out.print(">");
                    out.print(encodeOptionText(textOf(rs.getObject(display))));
                    out.println("</option>");
                }
            } else if (srs instanceof Table) {
                Table rs = (Table)srs;
                if (value == null) {
                    value = rs.getColumnLabel(1);
                }
                if (display == null) {
                    display = value;
                }
                // Table.next moves the table's own cursor; a QueryTable also refreshes its Values
                // array on each step.
                while (rs.next()) {
                    out.print("<option value=\"");
                    String str = textOf(rs.getObject(value));
                    out.print(encodeOptionText(str));
                    out.print("\"");
                    if(str!=null && str.equals(selected)) {
                        out.print(" selected");
                    }
                    out.print(">");
                    out.print(encodeOptionText(textOf(rs.getObject(display))));
                    out.println("</option>");
                }
            } else if (jdk12 && srs instanceof Map){
                Map a = (Map)srs;
                Iterator keys=a.keySet().iterator();
                String key = null;
                while (keys.hasNext()) {
                    out.print("<option value=\"");
                    Object k = keys.next();
                    key = k.toString();
                    // textOf turns a null entry into empty option text.
                    String str = textOf(a.get(k));
                    out.print(encodeOptionText(key));
                    out.print("\"");
                    if (key!=null && key.equals(selected)) {
                        out.print(" selected");
                    }
                    out.print(">");
                    out.print(encodeOptionText(str));
                    out.println("</option>");
                }
            }
            out.print("</select>");
            // When no onerror was given, the handler name _allr_onError goes into the script.
            if (onerror == null) {
                onerror = "_allr_onError";
            }
            String msg = "Error in ";
            msg += attr_list.get("NAME");
            msg += ".";
            String name = attr_list.get("NAME").toString();
            // With required set, a script fragment is built. For the name color it reads: if
            // (!_allr_hasValue(_allr_this.color, "SELECT" )) { if (!_allr_onError(_allr_this,
            // _allr_this.color, _allr_this.color.value, "Error in color.")) { return false; } }
            if (required) {
                StringBuffer sb= new StringBuffer();
                sb.append("    if (!_allr_hasValue(_allr_this.");
                sb.append(name);
                sb.append(", \"SELECT\" )) {");
                sb.append(line);
                sb.append("        if (!");
                sb.append(onerror);
                sb.append("(_allr_this, _allr_this.");
                sb.append(name);
                sb.append(", _allr_this.");
                sb.append(name);
                sb.append(".value, \"");
                sb.append(msg);
                sb.append("\")) {");
                sb.append(line);
                sb.append("            return false;");
                sb.append(line);
                sb.append("        }");
                sb.append(line);
                sb.append("    }");
                sb.append(line);
                parent.useOnError();
                parent.useHasValue();
                parent.setJavascriptFunction(sb.toString());
            }
        } catch (Exception e) {
            throw new JspTagException(e.getMessage());
        } finally {
            // Runs in finally, so the state is cleared whether rendering succeeded or threw.
            release();
        }
        return SKIP_BODY;
    }
}
