/*
 * Keeps table type names in insertion order in a Vector, so BaseTableTypesImplResultSet can return
 * them by zero-based index, one per row.
 */
package cydarex.jrun.db.jdbc.base;

import java.util.Vector;

public class BaseTableTypes {
	private static String footprint =
		"$Revision:   1.2  $";
	Vector tableTypes;

    public BaseTableTypes() {
        tableTypes = new Vector();
    }

    public void add(String value) {
        tableTypes.addElement(value);
    }

    public int count() {
        return tableTypes.size();
    }

    public String get(int i) {
        return (String) tableTypes.elementAt(i);
    }
}
