/*
 * A tree node holding a name, a value, a type string (default "CDATA"), ordered child nodes and a
 * link to its parent. Children join through addElement, which sets their parent before appending
 * them, and name lookups scan the children in the order they were added.
 */
package cydarex.ejipt._ejb;

import java.util.Vector;

public class _DocumentElement { 

    String name;
    String type;
    String value;
    Vector elements = new Vector();
    _DocumentElement parent;

    public _DocumentElement( String name, String value ) {
	this( name, value, "CDATA" );
    }

    public _DocumentElement( String name, String value, String type ) {
	this.name = name;
	this.value = value;
	this.type = type;
    }

    public String getName() {
	return name;
    }

    public void setValue( String value ) {
	this.value = value;
    }


    public String getValue() {
	return value;
    }

    public String getType() {
	return type;
    }

    public void addElement( _DocumentElement el ) {
	el.setParent( this );
	elements.addElement( el );
    }

    /**
     * Returns the node's own Vector rather than a copy, so changes made through it alter this
     * node's children.
     */
    public Vector getElements() {
	return elements;
    }

    /**
     * Builds a new Vector of every child whose name matches exactly, kept in insertion order; it
     * is empty when nothing matches.
     */
    public Vector getElements( String name ) {
	Vector ret = new Vector();
	if (elements != null) {
	    for (int i=0; i<elements.size(); i++) {
		_DocumentElement e = (_DocumentElement) elements.elementAt(i);
		if (e.getName().equals(name))
		    ret.addElement(e);
	    }
	    return ret;
	} else {
	    return ret;
	}
    }

    /**
     * Returns only the first matching child in insertion order, or null when none matches.
     */
    public _DocumentElement getElement(String name) {
	if (elements != null) {
	    for (int i=0; i<elements.size(); i++) {
		_DocumentElement e = (_DocumentElement) elements.elementAt(i);
		if (e.getName().equals(name)) {
		    return e;
		}
	    }
	    return null;
	} else {
	    return null;
	}
    }

    public void setParent( _DocumentElement elem ) {
	parent = elem;
    }

    public _DocumentElement getParent() {
	return parent;
    }

    public String toString() {
	return name + " value=" + value + " type=" + type + " " + elements.size() + " sub-element(s)";
    }
}
