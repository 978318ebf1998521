/*
 * Writes an HTML input element for a tag nested in the form tag, and at the tag's end builds
 * JavaScript validation snippets for that field and hands them to the enclosing Form. Attribute
 * setters collect HTML attributes into a table, while type, required, onvalidate and onerror steer
 * the generated script. doStartTag finds the Form, checks that a name was given and prints the
 * element; doEndTag uses the same Form reference to enable helper functions and register the
 * snippets. Every exit path, including failures, calls release, so a reused tag object starts from
 * defaults.
 */
package cydarex.taglib;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

/**
 * Renders an HTML input element within a form tag and registers the
 * javascript validation code for it with the enclosing form.
 */
public class InputTag extends GenericTag {
    /**
     * Maps upper-case HTML attribute names, or mixed-case event handler names, to the values given
     * in the tag. doStartTag prints them in Hashtable enumeration order, not in the order they
     * were set, and doEndTag reads NAME from here.
     */
    private Hashtable attr_list   = new Hashtable();
    private boolean   required    = false;
    /**
     * setType stores this in lower case, so type="Date" still matches the validation names
     * compared in both tag methods. It is never null: it starts as text and release restores it.
     */
    private String    type        = "text";
    /**
     * When non-null, even if empty, this page function replaces the built-in type check in
     * doEndTag.
     */
    private String    onvalidate  = null;
    /**
     * Null or empty falls back to _allr_onError in the generated script.
     */
    private String    onerror     = null;
    /**
     * Set by doStartTag, which throws if no Form is found, so doEndTag can rely on it.
     */
    private Form      parent      = null;
    public  void      setType(Object s)         { type = s.toString().toLowerCase(); }
    public  void      setRequired(boolean s)    { required = s; }
    // Typed Object, so the container sets a literal such as "yes" through setRequired(Object).
    public  Object    getRequired()             { return new Boolean(required); }
    /**
     * A Boolean is taken as is; anything else goes through parseBoolean with the current value
     * passed as the fallback.
     */
    public  void      setRequired(Object s)     {
        if(s instanceof Boolean)
            required= ((Boolean)s).booleanValue();
        else
            required= parseBoolean(s.toString(),required);
        } 
    public  void      setOnValidate(Object s)   { onvalidate = s.toString(); }
    public  void      setOnError(Object s)      { onerror = s.toString(); }
    /**
     * Each attribute setter stores the raw object under its attribute name, and it is turned into
     * text with toString only when printed. A repeated call replaces the earlier value.
     */
    public  void      setAccept(Object s)       { attr_list.put("ACCEPT", s); }
    public  void      setAccesskey(Object s)    { attr_list.put("ACCESSKEY", s); }
    public  void      setAlign(Object s)        { attr_list.put("ALIGN", s); }
    public  void      setAlt(Object s)          { attr_list.put("ALT", s); }
    public  void      setBorder(Object s)       { attr_list.put("BORDER", s); }
    public  void      setChecked(Object s)      { attr_list.put("CHECKED", s); }
    public  void      setClass(Object s)        { attr_list.put("CLASS", s); }
    public  void      setDatafld(Object s)      { attr_list.put("DATAFLD", s); }
    public  void      setDatasrc(Object s)      { attr_list.put("DATASRC", s); }
    public  void      setDir(Object s)          { attr_list.put("DIR", s); }
    public  void      setDisabled(Object s)     { attr_list.put("DISABLED", s); }
    public  void      setLang(Object s)         { attr_list.put("LANG", s); }
    public  void      setLanguage(Object s)     { attr_list.put("LANGUAGE", s); }
    public  void      setMaxlength(Object s)    { attr_list.put("MAXLENGTH", s); }
    public  void      setName(Object s)         { attr_list.put("NAME", s); }
    public  void      setReadonly(Object s)     { attr_list.put("READONLY", s); }
    public  void      setSize(Object s)         { attr_list.put("SIZE", s); }
    public  void      setSrc(Object s)          { attr_list.put("SRC", s); }
    public  void      setStyle(Object s)        { attr_list.put("STYLE", s); }
    public  void      setTabindex(Object s)     { attr_list.put("TABINDEX", s); }
    public  void      setTitle(Object s)        { attr_list.put("TITLE", s); }
    public  void      setUsemap(Object s)       { attr_list.put("USEMAP", s); }
    public  void      setValue(Object s)        { attr_list.put("VALUE", s); }
    public  void      setOnAfterUpdate(Object s) {  attr_list.put("onAfterUpdate", s); }
    public  void      setOnBeforeUpdate(Object s){  attr_list.put("onBeforeUpdate", s); }
    public  void      setOnBlur(Object s)       { attr_list.put("onBlur", s); }
    public  void      setOnChange(Object s)     { attr_list.put("onChange", s); }
    public  void      setOnClick(Object s)      { attr_list.put("onClick", s); }
    public  void      setOnDblClick(Object s)   { attr_list.put("onDblClick", s); }
    public  void      setOnDragStart(Object s)  {  attr_list.put("onDragStart", s); }
    public  void      setOnFocus(Object s)      { attr_list.put("onFocus", s); }
    public  void      setOnHelp(Object s)       { attr_list.put("onHelp", s); }
    public  void      setOnKeyDown(Object s)    { attr_list.put("onKeyDown", s); }
    public  void      setOnKeyPress(Object s)   { attr_list.put("onKeyPress", s); }
    public  void      setOnKeyUp(Object s)      { attr_list.put("onKeyUp", s); }
    public  void      setOnMouseDown(Object s)  {  attr_list.put("onMouseDown", s); }
    public  void      setOnMouseMove(Object s)  {  attr_list.put("onMouseMove", s); }
    public  void      setOnMouseOut(Object s)   {  attr_list.put("onMouseOut", s); }
    public  void      setOnMouseOver(Object s)  {  attr_list.put("onMouseOver", s); }
    public  void      setOnMouseUp(Object s)    {  attr_list.put("onMouseUp", s); }
    public  void      setOnSelect(Object s)     { attr_list.put("onSelect", s); }
    public  void      setOnSelectStart(Object s){  attr_list.put("onSelectStart", s); }

    /**
     * Restores every field to its default, including an empty attribute table, so a reused
     * instance carries no attributes or validation settings into the next tag.
     */
    public void release() {
        attr_list.clear();
        required    = false;
        type        = "text";
        onvalidate  = null;
        onerror     = null;
        parent      = null;
        super.release();
    }

    /**
     * Fails before printing anything if there is no enclosing Form or no name, releasing first.
     * The name is needed because doEndTag builds every script reference from it.
     */
    public int doStartTag() throws JspTagException {
    Tag form = GenericTag.findAncestorWithClass(this, "cydarex.taglib.Form");
        if(form == null) {
            release();
            throw new JspTagException("input tag must be within form tag.");
        }
        parent = (Form) form;

        if(attr_list.containsKey("NAME") == false ) {
            release();
            throw new JspTagException("Attribute 'name' is required.");
        }

        try {
        String value = "";
        JspWriter out = pageContext.getOut();
            out.print("<input");

            // HTML has no input types for the nine validation types, so they are printed as text.
            // For example, zipcode gives <input type="text" NAME="..."...>, while radio or
            // password pass through unchanged.
            if( type.equals("creditcard") ||
                type.equals("date") ||
                type.equals("eurodate") ||
                type.equals("float") ||
                type.equals("integer") ||
                type.equals("ssc") ||
                type.equals("phone") ||
                type.equals("time") ||
                type.equals("zipcode") ) {

                // set to type text if one of the validation types was given
                value = "text";
            }
            else {

                value = type;
            }

            out.print(" type=\"");
            out.print(value);
            out.print("\"");

            // Each stored attribute is written with a leading space as name="value", using the
            // value's toString.
            Enumeration keys = attr_list.keys();
            while(keys.hasMoreElements()) {
            String attr  = keys.nextElement().toString();
            String value_ = attr_list.get(attr).toString();

                out.print(" ");
                out.print(attr);
                out.print("=\"");
                out.print(value_);
                out.print("\"");
            }
        // EVAL_BODY_INCLUDE lets any body content follow the closed element in the page.
        out.print(">");
        } catch(Exception e) {
            // Any failure while writing is rethrown as a JspTagException carrying only the
            // original message.
            release();
            throw new JspTagException(e.getMessage());
        }
    return EVAL_BODY_INCLUDE;
    }

    /**
     * Builds up to two JavaScript if-blocks for this field, a blank check when required and a
     * format check, and passes each to the Form. For name age, type integer, required and no
     * onerror, the first reads if (!_allr_hasValue(_allr_this.age, "text" )) { if
     * (!_allr_onError(_allr_this, _allr_this.age, _allr_this.age.value, "Error in age. Invalid
     * integer format.")) { return false; } }, spread over lines.
     */
    public int doEndTag() throws JspTagException {
    // fragments of the generated javascript validation code
    String javascript1 = "    if (!_allr_hasValue(_allr_this.";
    String javascript2 = ", \"";
    String javascript3 = "\" )) {";
    String javascript4 = "        if (!";
    String javascript5 = "(_allr_this, _allr_this.";
    String javascript6 = ", _allr_this.";
    String javascript7 = ".value, \"";
    String javascript8 = "\")) {";
    // leaves the generated handler when the error function returns false
    String javascript9 = "            return false;";
    // Script lines end with the server's line separator, not a fixed newline.
    String javascript_nl = System.getProperty("line.separator");
    String javascript_onerror = "_allr_onError";
    String javascript10 = "        }";
    String javascript11 = "    }"+javascript_nl;
    String javascript_final = "";

    // if user defined onerror() function then use it, otherwise use default onerror()
    if(onerror != null && onerror.length()!=0) {
        javascript_onerror = onerror;
    }

    // Starts as "Error in <name>. " and gains a format hint only for the nine validation types;
    // other types keep just the prefix.
    String errormessage = "Error in "+attr_list.get("NAME")+". ";
        if(this.type.equals("date")) {
            errormessage += "The US date entry is in the form mm/dd/yyyy.";
        }
        else if(this.type.equals("eurodate")) {
            errormessage += "The European date entry is in the form dd/mm/yyyy.";
        }
        else if(this.type.equals("time")) {
            errormessage += "The time entry is in the form hh:mm:ss.";
        }
        else if(this.type.equals("float")) {
            errormessage += "Invalid floating point number format.";
        }
        else if(this.type.equals("integer")) {
            errormessage += "Invalid integer format.";
        }
        else if(this.type.equals("phone")) {
            errormessage += "The phone entry is in the form xxx-xxx-xxxx or xxx xxx xxxx.";
        }
        else if(this.type.equals("zipcode")) {
            errormessage += "The zipcode entry is in the form xxxxx-xxxx or xxxxx xxxx.";
        }
        else if(this.type.equals("creditcard")) {
            errormessage += "Invalid credit card number format.";
        }
        else if(this.type.equals("ssc")) {
            errormessage += "The social security number is in the form xxx-xx-xxxx or xxx xx xxxx.";
        }

    String input_name = attr_list.get("NAME").toString();
    String validator = "";
    String validator_type = "";

        // The blank check is given the type that doStartTag actually rendered, so validation types
        // report text.
        if( this.type.equals("creditcard") ||
            this.type.equals("date") ||
            this.type.equals("eurodate") ||
            this.type.equals("float") ||
            this.type.equals("integer") ||
            this.type.equals("ssc") ||
            this.type.equals("phone") ||
            this.type.equals("time") ||
            this.type.equals("zipcode") ) {

            validator_type = "text";
        }
        else validator_type = this.type;

        try {
            // The blank check is skipped only for a radio whose name the Form already knows, so a
            // required radio group gets one check, made by its first required button. Every other
            // required input gets its own check.
            if(required != false) {
                // Create javascript to check if a field is blank
                if((this.type.equals("radio") && parent.radioButtonExists(input_name)) == false) {
                    // This local buffer shadows the required field for the rest of the block.
                    StringBuffer required = new StringBuffer();

                    required.append(javascript1);
                    required.append(input_name);
                    required.append(javascript2);
                    required.append(validator_type);
                    required.append(javascript3);
                    required.append(javascript_nl);
                    required.append(javascript4);
                    required.append(javascript_onerror);
                    required.append(javascript5);
                    required.append(input_name);
                    required.append(javascript6);
                    required.append(input_name);
                    required.append(javascript7);
                    required.append(errormessage);
                    required.append(javascript8);
                    required.append(javascript_nl);
                    required.append(javascript9);
                    required.append(javascript_nl);
                    required.append(javascript10);
                    required.append(javascript_nl);
                    required.append(javascript11);

                    // set various function flags in form tag
                    parent.useOnError();
                    // useHasValue is enabled because the block calls _allr_hasValue.
                    parent.useHasValue();
                    parent.setJavascriptFunction(required.toString());

                    // if radio button, then register it with the parent form
                    if( this.type.equals("radio") ) {
                        // Because registration happens after the block is built, the next required
                        // radio with this name finds radioButtonExists true and adds no second
                        // check.
                        parent.registerRadioButton(input_name);
                    }
                }
            }

            // If any of the validate types are defined then add the type to
            // the compare buffer to check for valid data.
            StringBuffer compare = new StringBuffer();
            // This becomes the suffix of the check function that is called. float maps to number
            // and zipcode to zip, giving _allr_checknumber and _allr_checkzip, while date stays
            // _allr_checkdate.
            String javascript_type = this.type;
            boolean known_validate_type = false;

            // the built-in type checks only apply when no onvalidate
            // function was given
            String onvalidate_set = null;
            if(onvalidate != null){
                onvalidate_set = "true";
            }

            // Since type is never null, the branch depends only on onvalidate. Without it, a known
            // validation type gets a built-in check; with it, the custom function below runs
            // instead, even for a type like date.
            if(javascript_type != null && onvalidate_set == null) {
                known_validate_type = true;

                if(javascript_type.equals("date")) {
                    // Each use call marks the matching check function as needed on the Form. Types
                    // outside this list, such as text, produce no format block.
                    parent.useCheckDate();
                }
                else if(javascript_type.equals("eurodate")) {
                    parent.useCheckEuroDate();
                }
                else if(javascript_type.equals("time")) {
                    parent.useCheckTime();
                }
                else if(javascript_type.equals("float")) {
                    javascript_type = "number";
                    parent.useCheckNumber();
                }
                else if(javascript_type.equals("integer")) {
                    parent.useCheckInteger();
                }
                else if(javascript_type.equals("phone")) {
                    parent.useCheckPhone();
                }
                else if(javascript_type.equals("zipcode")) {
                    javascript_type = "zip";
                    parent.useCheckZip();
                }
                else if(javascript_type.equals("creditcard")) {
                    parent.useCheckCreditCard();
                }
                else if(javascript_type.equals("ssc")) {
                    parent.useCheckSSC();
                }
                else known_validate_type = false;

                // copy javascript to buffer
                if(known_validate_type) {
                    // Same shape as the blank check, with the type test in place of _allr_hasValue
                    // and the same error message and return false path.
                    compare.append("    if (!_allr_check");
                    compare.append(javascript_type);
                    compare.append("(_allr_this.");
                    compare.append(input_name);
                    compare.append(".value)) {");
                    compare.append(javascript_nl);
                    compare.append(javascript4);
                    compare.append(javascript_onerror);
                    compare.append(javascript5);
                    compare.append(input_name);
                    compare.append(javascript6);
                    compare.append(input_name);
                    compare.append(javascript7);
                    compare.append(errormessage);
                    compare.append(javascript8);
                    compare.append(javascript_nl);
                    compare.append(javascript9);
                    compare.append(javascript_nl);
                    compare.append("       }");
                    compare.append(javascript_nl);
                    compare.append(javascript11);
                    // set various function flags in form tag
                    parent.useOnError();
                    parent.setJavascriptFunction(compare.toString());
                }
            }
            else if(onvalidate != null) {

                // The function named by onvalidate receives only the field's value, and the field
                // passes when its result is truthy.
                compare.append("    if (!");
                compare.append(onvalidate);
                compare.append("(_allr_this.");
                compare.append(input_name);
                compare.append(".value)) {");
                compare.append(javascript_nl);
                compare.append(javascript4);
                compare.append(javascript_onerror);
                compare.append(javascript5);
                compare.append(input_name);
                compare.append(javascript6);
                compare.append(input_name);
                compare.append(javascript7);
                compare.append(errormessage);
                compare.append(javascript8);
                compare.append(javascript_nl);
                compare.append(javascript9);
                compare.append(javascript_nl);
                compare.append("       }");
                compare.append(javascript_nl);
                compare.append(javascript11);
                // set various function flags in form tag
                parent.useOnError();
                parent.setJavascriptFunction(compare.toString());
            }

        } catch(Exception e) {
            release();
            throw new JspTagException(e.getMessage());
        }

    // Releasing on success too returns the tag to its defaults before reuse.
    release();
    return EVAL_PAGE;
    }
}
