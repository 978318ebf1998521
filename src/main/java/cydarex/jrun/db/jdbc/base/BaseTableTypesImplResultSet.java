/*
 * Presents a BaseTableTypes list as a one-column result set held in memory. The cursor is
 * one-based, and getData returns the name at cursor minus one for any column.
 */
package cydarex.jrun.db.jdbc.base;

import java.sql.SQLException;

public class BaseTableTypesImplResultSet extends BaseImplResultSet {
	private static String footprint =
		"$Revision:   1.0  $";
	private BaseTableTypes tableTypes;

    /**
     * 0 means before the first row; rows are read at index currentCursorPos-1.
     */
    private int currentCursorPos;
    private int maxCursorPos;

    public BaseTableTypesImplResultSet(BaseTableTypes val) {
        tableTypes = val;

        currentCursorPos = 0;
        maxCursorPos = tableTypes.count();
    }

    public void close() throws SQLException {
    }

    public int getColumnAccess() {
        return 2;
    }

    public BaseData getData(int colIndex, int dataIndex) throws SQLException {
        return new BaseData(tableTypes.get(currentCursorPos-1));
    }

    /**
     * Accepts any position up to the list size; with three types, position 3 succeeds and 4
     * returns false, leaving the cursor unchanged.
     */
    public boolean positionCursor(int valPosition) throws SQLException {
        boolean canPositionCursor = false;

        if (valPosition <= maxCursorPos) {
            currentCursorPos = valPosition;
            canPositionCursor = true;
        }

        return canPositionCursor;
 	}
}
