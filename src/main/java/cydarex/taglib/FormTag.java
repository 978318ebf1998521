package cydarex.taglib;

import java.util.Vector;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * Renders an HTML form. The nested input and select tags hand it the
 * javascript checks of their fields; at its end it writes them out as
 * the function <code>_allr_validate_</code><i>name</i>, called when the
 * form is submitted, followed by the helper functions the checks use.
 */
public class FormTag extends GenericTag implements Form {
    private String       name     = null;
    private String       action   = null;
    private String       method   = null;
    private String       target   = null;
    private String       enctype  = null;
    private StringBuffer checks   = new StringBuffer();
    private Vector       radios   = new Vector();
    private Vector       helpers  = new Vector();

    public  void      setName(Object s)         { name = s.toString(); }
    public  void      setAction(Object s)       { action = s.toString(); }
    public  void      setMethod(Object s)       { method = s.toString(); }
    public  void      setTarget(Object s)       { target = s.toString(); }
    public  void      setEnctype(Object s)      { enctype = s.toString(); }

    /**
     * Checks are appended in the order the nested tags run, which is page order.
     */
    public  void      setJavascriptFunction(String c) { checks.append(c); }
    public  void      registerRadioButton(String radio) { radios.addElement(radio); }
    public  boolean   radioButtonExists(String radio)   { return radios.contains(radio); }

    /**
     * Each helper is written once, in the order of first use, however many fields need it.
     */
    private void use(String helper) {
        if (!helpers.contains(helper)) {
            helpers.addElement(helper);
        }
    }

    public  void      useOnError()              { use(ON_ERROR); }
    public  void      useHasValue()             { use(HAS_VALUE); }
    public  void      useCheckNumber()          { use(CHECK_NUMBER); }
    public  void      useCheckRange()           { use(CHECK_RANGE); }
    /**
     * The date check calls _allr_checkday, so that function is registered as well.
     */
    public  void      useCheckDate()            { useCheckDay(); use(CHECK_DATE); }
    public  void      useCheckDay()             { use(CHECK_DAY); }
    public  void      useCheckInteger()         { use(CHECK_INTEGER); }
    /**
     * The time check calls _allr_checkrange, so that function is registered as well.
     */
    public  void      useCheckTime()            { useCheckRange(); use(CHECK_TIME); }
    public  void      useCheckEuroDate()        { useCheckDay(); use(CHECK_EURODATE); }
    public  void      useCheckPhone()           { use(CHECK_PHONE); }
    public  void      useCheckZip()             { use(CHECK_ZIP); }
    public  void      useCheckCreditCard()      { use(CHECK_CREDITCARD); }
    public  void      useCheckSSC()             { use(CHECK_SSC); }

    public void release() {
        name     = null;
        action   = null;
        method   = null;
        target   = null;
        enctype  = null;
        // The buffers are emptied rather than replaced, so a reused instance starts empty.
        checks.setLength(0);
        radios.removeAllElements();
        helpers.removeAllElements();
        super.release();
    }

    private void attribute(JspWriter out, String attr, String value) throws java.io.IOException {
        if (value != null) {
            out.print(" " + attr + "=\"" + value + "\"");
        }
    }

    public int doStartTag() throws JspTagException {
        // The name is required because it also names the validation function.
        if (name == null) {
            release();
            throw new JspTagException("Attribute 'name' is required.");
        }
        try {
            JspWriter out = pageContext.getOut();
            out.print("<form");
            attribute(out, "NAME", name);
            attribute(out, "ACTION", action);
            attribute(out, "METHOD", method);
            attribute(out, "TARGET", target);
            attribute(out, "ENCTYPE", enctype);
            // The handler returns the validator's result, so a false result stops the submit. The
            // name is part of a JavaScript identifier, so it has to be valid in one.
            attribute(out, "onSubmit", "return _allr_validate_" + name + "(this)");
            out.print(">");
        } catch (Exception e) {
            release();
            throw new JspTagException(e.getMessage());
        }
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspTagException {
        String nl = System.getProperty("line.separator");
        try {
            JspWriter out = pageContext.getOut();
            out.print("</form>" + nl);
            // The HTML comment hides the script from browsers that do not run JavaScript.
            out.print("<script language=\"JavaScript\">" + nl + "<!--" + nl);
            out.print("function _allr_validate_" + name + "(_allr_this) {" + nl);
            out.print(checks.toString());
            // This is reached only when no check has returned first.
            out.print("    return true;" + nl + "}" + nl);
            for (int i = 0; i < helpers.size(); i++) {
                // The helpers are written with \n; this gives them the same line separator as the
                // rest of the script.
                out.print(helpers.elementAt(i).toString().replace("\n", nl));
            }
            out.print("//-->" + nl + "</script>" + nl);
        } catch (Exception e) {
            release();
            throw new JspTagException(e.getMessage());
        }
        release();
        return EVAL_PAGE;
    }

    // The helper functions. Each check passes an empty value, which only a required field refuses.

    private static final String ON_ERROR =
        "function _allr_onError(_allr_form, _allr_field, _allr_value, _allr_msg) {\n" +
        "    alert(_allr_msg);\n" +
        "    if (_allr_field.focus) _allr_field.focus();\n" +
        "    return false;\n" +
        "}\n";

    /**
     * A single radio button or checkbox has no length and is tested directly; a group passes if
     * any of its members is checked. A select needs a chosen option with a non-empty value. For
     * text, whitespace counts as empty, so "  " fails.
     */
    private static final String HAS_VALUE =
        "function _allr_hasValue(_allr_field, _allr_type) {\n" +
        "    var t = _allr_type.toLowerCase();\n" +
        "    if (t == \"radio\" || t == \"checkbox\") {\n" +
        "        if (_allr_field.length == null) return _allr_field.checked;\n" +
        "        for (var i = 0; i < _allr_field.length; i++)\n" +
        "            if (_allr_field[i].checked) return true;\n" +
        "        return false;\n" +
        "    }\n" +
        "    if (t == \"select\") {\n" +
        "        var i = _allr_field.selectedIndex;\n" +
        "        return i >= 0 && _allr_field.options[i].value != \"\";\n" +
        "    }\n" +
        "    return _allr_field.value != null && _allr_field.value.replace(/\\s+/g, \"\") != \"\";\n" +
        "}\n";

    /**
     * Bounds are inclusive: with 0 and 23, the value 23 passes and 24 fails.
     */
    private static final String CHECK_RANGE =
        "function _allr_checkrange(_allr_value, _allr_min, _allr_max) {\n" +
        "    if (_allr_value == \"\") return true;\n" +
        "    var n = parseFloat(_allr_value);\n" +
        "    return !isNaN(n) && n >= _allr_min && n <= _allr_max;\n" +
        "}\n";

    /**
     * Date rolls an impossible day over, so month 2, day 30 becomes month 3 and the month
     * comparison fails.
     */
    private static final String CHECK_DAY =
        "function _allr_checkday(_allr_year, _allr_month, _allr_day) {\n" +
        "    var d = new Date(_allr_year, _allr_month - 1, _allr_day);\n" +
        "    return d.getMonth() == _allr_month - 1 && d.getDate() == _allr_day;\n" +
        "}\n";

    /**
     * Month first: m[1] is the month, m[2] the day, m[3] the four-digit year.
     */
    private static final String CHECK_DATE =
        "function _allr_checkdate(_allr_value) {\n" +
        "    if (_allr_value == \"\") return true;\n" +
        "    var m = /^(\\d{1,2})\\/(\\d{1,2})\\/(\\d{4})$/.exec(_allr_value);\n" +
        "    return m != null && _allr_checkday(m[3], m[1], m[2]);\n" +
        "}\n";

    /**
     * Day first: m[1] is the day, m[2] the month, m[3] the four-digit year.
     */
    private static final String CHECK_EURODATE =
        "function _allr_checkeurodate(_allr_value) {\n" +
        "    if (_allr_value == \"\") return true;\n" +
        "    var m = /^(\\d{1,2})\\/(\\d{1,2})\\/(\\d{4})$/.exec(_allr_value);\n" +
        "    return m != null && _allr_checkday(m[3], m[2], m[1]);\n" +
        "}\n";

    /**
     * Hours run 0 to 23 and minutes and the optional seconds 0 to 59: "9:05" and "23:59:59" pass,
     * "24:00" fails.
     */
    private static final String CHECK_TIME =
        "function _allr_checktime(_allr_value) {\n" +
        "    if (_allr_value == \"\") return true;\n" +
        "    var m = /^(\\d{1,2}):(\\d{2})(:(\\d{2}))?$/.exec(_allr_value);\n" +
        "    return m != null && _allr_checkrange(m[1], 0, 23) && _allr_checkrange(m[2], 0, 59)\n" +
        "        && (m[4] == null || m[4] == \"\" || _allr_checkrange(m[4], 0, 59));\n" +
        "}\n";

    /**
     * "5", "5.", ".5" and "-1.5e3" pass; a lone "." fails.
     */
    private static final String CHECK_NUMBER =
        "function _allr_checknumber(_allr_value) {\n" +
        "    return _allr_value == \"\" || /^[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?$/.test(_allr_value);\n" +
        "}\n";

    private static final String CHECK_INTEGER =
        "function _allr_checkinteger(_allr_value) {\n" +
        "    return _allr_value == \"\" || /^[+-]?\\d+$/.test(_allr_value);\n" +
        "}\n";

    /**
     * Three, three and four digits, each group separated by a dash or a space.
     */
    private static final String CHECK_PHONE =
        "function _allr_checkphone(_allr_value) {\n" +
        "    return _allr_value == \"\" || /^\\d{3}[- ]\\d{3}[- ]\\d{4}$/.test(_allr_value);\n" +
        "}\n";

    /**
     * Five digits, optionally followed by a dash or space and four more.
     */
    private static final String CHECK_ZIP =
        "function _allr_checkzip(_allr_value) {\n" +
        "    return _allr_value == \"\" || /^\\d{5}([- ]\\d{4})?$/.test(_allr_value);\n" +
        "}\n";

    /**
     * Three, two and four digits, each group separated by a dash or a space.
     */
    private static final String CHECK_SSC =
        "function _allr_checkssc(_allr_value) {\n" +
        "    return _allr_value == \"\" || /^\\d{3}[- ]\\d{2}[- ]\\d{4}$/.test(_allr_value);\n" +
        "}\n";

    // Card numbers of 13 to 19 digits, spaces and dashes aside, that pass the Luhn check.
    private static final String CHECK_CREDITCARD =
        "function _allr_checkcreditcard(_allr_value) {\n" +
        "    if (_allr_value == \"\") return true;\n" +
        "    var s = _allr_value.replace(/[- ]/g, \"\");\n" +
        "    if (!/^\\d{13,19}$/.test(s)) return false;\n" +
        "    var sum = 0;\n" +
        "    for (var i = 0; i < s.length; i++) {\n" +
        "        var d = parseInt(s.charAt(s.length - 1 - i), 10);\n" +
        "        if (i % 2 == 1) { d *= 2; if (d > 9) d -= 9; }\n" +
        "        sum += d;\n" +
        "    }\n" +
        "    return sum % 10 == 0;\n" +
        "}\n";
}
