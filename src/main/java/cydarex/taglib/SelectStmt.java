package cydarex.taglib;

/**
 * The SelectStmt class encapsulates the information required
 * to do a select statement.   Columns and where object.
 */
public class SelectStmt {

    /**
     * Array of columns to retrieve.
     */
    public String   columns[];

    /**
     * Where clause.
     */
    public Object   where;

    /**
     * Name of table to do select.
     */
    public String   table;
    
    /**
     * toString method that dumps the select statement.
     *
     * @return String representation of the SelectStmt.
     */
    public String toString() {
        // Builds a readable dump such as "[ id name]\nTable = t\n"; a null column list prints as
        // all columns, and a null where clause adds no line.
        String str = "";
        int i;
        if (columns != null) {
            str = "[";
            for(i = 0; i < columns.length; i++) {
                 str += " " + columns[i];
            }
            str += "]\n";
        } else {
            str = "[All Columns]\n";
        }
        str += "Table = " + table + "\n";
        if (where != null)
            str += "Where = " + where.toString() + "\n";
        return str;
    }
}
