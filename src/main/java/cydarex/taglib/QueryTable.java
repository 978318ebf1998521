package cydarex.taglib;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The <code>QueryTable</code> class extends a Table by acting like
 * a ResultSet.
 */
public class QueryTable extends Table {

    public String Names[];
    public Object Values[];

    /**
     * Create the QueryTable with an initial capacity.
     *
     * @param capacity Capacity of table.
     */
    public QueryTable(int capacity) {
        super(capacity);
    }

    /**
     * Create the QueryTable with column information.
     *
     * @param capacity Capacity of table.
     * @param names names of columns in table.
     */
    public QueryTable(int capacity, String names[]) {
        super(capacity, names);
    }

    /**
     * Create the QueryTable.
     */
    public QueryTable() {
        super();
    }

    /**
     * Populate the table from a ResultSet.
     * 
     * @param Rs ResultSet to populate table from.
     */
    public void populate(ResultSet Rs) throws SQLException {
        // Column labels are added in ResultSet order, so table column c holds JDBC column c+1;
        // JDBC columns are 1-based, hence the +1 offsets below.
        int row;

        ResultSetMetaData Rsmd = Rs.getMetaData();
        int nColumns = Rsmd.getColumnCount();

        try {
           for (int c = 0; c < nColumns; c++) {
               this.addColumn(Rsmd.getColumnLabel(c+1));
           }
           row = 0;
           while (Rs.next()) {
                // One row is appended before each fill, so row always equals the index of the row
                // just added.
                this.addRows(1);
                for(int col = 0; col < nColumns; col++) {
                    this.setField(row, col, Rs.getObject(col+1));
                }
                row++;
            }
            // Names is set only after a full read; next() sizes Values from it, so calling next()
            // before populate fails.
            Names = super.getColumnNames();
        } catch (Exception e) {
            // Any failure, including one inside the Table calls, reaches the caller as an
            // SQLException carrying only the message.
            throw new SQLException(e.getMessage());
        } 
    }

    /**
     * Advances the current position to next record in ResultSet.
     *
     * return True if next row is valid.
     */    
    public boolean next() {
        // Values mirrors the current row as a 0-based array; a column that cannot be read becomes
        // null rather than ending the walk.
        boolean rc = super.next();
        if (rc) {
            Values = new Object[Names.length];
            for (int i=0; i < Values.length; i++) {
                try {
                    Values[i]=getObject(i+1);
                } catch(Exception e) {
                    Values[i]=null;
                }
            }
        } else {
            // Past the last row Values is null, so callers must check the return value before
            // reading it.
            Values = null;
        }
        return rc;
    }
}
