package cydarex.jrun.db.jdbc.base;

import java.util.Vector;

/**
  * Stores BaseColumn objects.
  *
  * In order to handle duplicate column names it is necessary to get and set
  * columns by column index number.
  *
  */

public class BaseColumns {

    private static String footprint =
 	    "$Revision:   1.4  $";

    /**
     * Columns are kept in order and looked up by position, so duplicate names stay distinct.
     */
    private Vector columns = new Vector();

    
    public void add(BaseColumn column) {
		columns.addElement(column);
    }

    public int count() {
        return(columns.size());
    }

    /**
     * The index is 1-based. Anything outside 1 to count() makes elementAt throw.
     */
    public BaseColumn get(int index1Based) {
		return (BaseColumn)columns.elementAt(index1Based-1);
    }

    /**
     * Returns the 1-based position of the first column whose name matches, ignoring case, or 0 if
     * there is none. Columns with a null name never match.
     */
    public int getOrdinal(String columnName) {
		int count = count();
		BaseColumn column;
		
		for(int i = 1; i <= count; i++) {
			column = get(i);
			if(columnName.equalsIgnoreCase(column.name)) {
				return(i);
			}
		}
		return(0);
    }

    public boolean isValidColumnOrdinal(int columnIndex1Based) {
    	if ((columnIndex1Based > 0) && (columnIndex1Based <= count())) {
    		return(true);
    	} else {
    		return(false);
    	}
    } // isValidColumnOrdinal

	/**
	 * Remove all of the columns...set the size to zero while keeping the storage.
	 */

	public void resetCount() {
        // The null check never fails, because columns is set when the object is created.
        if (columns != null) {
    		columns.setSize(0);
        }
	} // resetCount
}
