/*
 * Keeps BaseTypeInfo entries in insertion order in a Vector, so BaseTypeInfoImplResultSet can read
 * them by zero-based index, one per row.
 */
package cydarex.jrun.db.jdbc.base;

import java.util.Vector;

public class BaseTypeInfos {
	private static String footprint =
		"$Revision:   1.2  $";
	Vector typeInfos;

    public BaseTypeInfos() {
        typeInfos = new Vector();
    }

    public void add(BaseTypeInfo value) {
        typeInfos.addElement(value);
    }

    public int count() {
        return typeInfos.size();
    }

    public BaseTypeInfo get(int i) {
        return (BaseTypeInfo) typeInfos.elementAt(i);
    }
}
