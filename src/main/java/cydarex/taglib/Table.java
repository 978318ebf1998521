package cydarex.taglib;

import java.util.Vector;

/**
 * The <code>Table</code> class holds rows of named columns and walks
 * them with a cursor, like a ResultSet: <code>next()</code> moves to
 * the next row and <code>getObject</code> reads a column of it.
 * Subclasses fill it with addColumn, addRows and setField.
 */
public class Table {

    private Vector columns = new Vector();
    private Vector rows;
    /**
     * The cursor starts at -1, before the first row, so getObject fails until next() has returned
     * true.
     */
    private int cursor = -1;

    public Table() {
        this(10);
    }

    /**
     * @param capacity Initial number of rows.
     */
    public Table(int capacity) {
        rows = new Vector(capacity);
    }

    /**
     * @param capacity Initial number of rows.
     * @param names names of columns in table.
     */
    public Table(int capacity, String names[]) {
        this(capacity);
        for (int i = 0; i < names.length; i++) {
            addColumn(names[i]);
        }
    }

    public void addColumn(String name) {
        columns.addElement(name);
    }

    /**
     * Appends empty rows, each as wide as the columns added so far.
     */
    public void addRows(int count) {
        for (int i = 0; i < count; i++) {
            // Each row is as wide as the columns at the time it is added. A column added later is
            // missing from earlier rows, so setField or getObject on it throws
            // ArrayIndexOutOfBoundsException.
            rows.addElement(new Object[columns.size()]);
        }
    }

    /**
     * Sets a field; row and column are 0-based.
     */
    public void setField(int row, int col, Object value) {
        ((Object[])rows.elementAt(row))[col] = value;
    }

    /**
     * Advances to the next row. Past the last row the cursor goes back
     * before the first, so the table can be walked again.
     */
    public boolean next() {
        // An empty table returns false at once and keeps the cursor at -1.
        if (cursor + 1 < rows.size()) {
            cursor++;
            return true;
        }
        cursor = -1;
        return false;
    }

    /**
     * A field of the current row; the column is 1-based.
     */
    public Object getObject(int col) {
        // Columns are 1-based, as in a ResultSet: getObject(1) reads index 0 of the row.
        return ((Object[])rows.elementAt(cursor))[col - 1];
    }

    /**
     * A field of the current row, by column name (case is ignored).
     */
    public Object getObject(String name) {
        for (int i = 0; i < columns.size(); i++) {
            // The first matching column wins, so a later column with the same name is never read
            // by name.
            if (name.equalsIgnoreCase((String)columns.elementAt(i))) {
                return getObject(i + 1);
            }
        }
        throw new IllegalArgumentException("No column " + name);
    }

    public int getColumnCount() {
        return columns.size();
    }

    /**
     * The name of a column; the column is 1-based.
     */
    public String getColumnLabel(int col) {
        return (String)columns.elementAt(col - 1);
    }

    public String[] getColumnNames() {
        String names[] = new String[columns.size()];
        columns.copyInto(names);
        return names;
    }
}
