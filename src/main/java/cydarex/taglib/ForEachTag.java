package cydarex.taglib;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspTagException;

/**
 * Evaluates its body once for each row of a Table, or each element
 * of a collection, an array, an enumeration or an iterator (for a
 * Dictionary or Map: each value).
 * <p>
 * With <code>item</code>, the page variable of that name holds the
 * current element; over a Table it holds the table, whose public
 * fields give the current row.
 *
 * @see ForEachTei
 */
public class ForEachTag extends GenericTag {
    private Object   group = null;
    private String   item  = null;
    private Table    table = null;
    private Iterator elements = null;

    public void setGroup(Object group) {
        this.group = group;
    }

    public void setItem(String item) {
        this.item = item;
    }

    // The class of the variable is declared by ForEachTei; nothing is left to do at run time.
    public void setType(String type) {
    }

    public void release() {
        group = null;
        item = null;
        table = null;
        elements = null;
        super.release();
    }

    public int doStartTag() throws JspTagException {
        // The order of tests matters where a value fits several types: a Hashtable, both a Map and
        // a Dictionary, takes the Map branch.
        if (group instanceof Table) {
            table = (Table)group;
        } else if (group instanceof Collection) {
            elements = ((Collection)group).iterator();
        } else if (group instanceof Map) {
            elements = ((Map)group).values().iterator();
        } else if (group instanceof Object[]) {
            elements = Arrays.asList((Object[])group).iterator();
        } else if (group instanceof Iterator) {
            // The iterator is used as given, so it is consumed and cannot be walked a second time.
            elements = (Iterator)group;
        } else if (group instanceof Enumeration || group instanceof Dictionary) {
            Enumeration e = (group instanceof Dictionary) ? ((Dictionary)group).elements() : (Enumeration)group;
            // The enumeration is copied into a list first, so it is read to its end before the
            // body runs.
            elements = Collections.list(e).iterator();
        } else {
            // State is reset before throwing, since doEndTag will not run.
            release();
            throw new JspTagException("group must be a Table, collection, array, enumeration or iterator.");
        }
        // An empty group skips the body entirely.
        return nextItem() ? EVAL_BODY_INCLUDE : SKIP_BODY;
    }

    private boolean nextItem() {
        Object current;
        if (table != null) {
            if (!table.next()) {
                return false;
            }
            // Over a Table the variable holds the table itself; its public fields change with each
            // next().
            current = table;
        } else {
            if (!elements.hasNext()) {
                return false;
            }
            current = elements.next();
        }
        if (item != null) {
            pageContext.setAttribute(item, current);
        }
        return true;
    }

    public int doAfterBody() throws JspTagException {
        return nextItem() ? EVAL_BODY_AGAIN : SKIP_BODY;
    }

    public int doEndTag() throws JspTagException {
        release();
        return EVAL_PAGE;
    }
}
