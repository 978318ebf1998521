/*
 * Presents the rows of one TDS request as a forward-only result set. positionCursor advances one
 * row per call with getRow, and getData reads a column of the current row. close either closes a
 * server cursor or reads off unread rows, and it runs once, guarded by isClosed. When the owning
 * statement marks the result as coming from a metadata procedure, getData remaps column indexes or
 * returns constants so the server's layout matches the JDBC metadata columns.
 */
package cydarex.jrun.db.jdbc.sybase;

import cydarex.jrun.db.jdbc.base.BaseData;
import cydarex.jrun.db.jdbc.base.BaseImplResultSet;
import cydarex.jrun.db.jdbc.sybase.tds.SybaseTDSCursorRequest;
import cydarex.jrun.db.jdbc.sybase.tds.SybaseTDSRequest;

import java.io.InputStream;
import java.sql.SQLException;

public class SybaseImplResultSet extends BaseImplResultSet
{
    private static String footprint = "$Revision:   1.15  $";

    SybaseTDSRequest request;
    boolean isClosed;
    boolean noMoreRows;
    int numColumnsProcessed;


    public SybaseImplResultSet(SybaseTDSRequest request)
    {
        this.request = request;
        isClosed = false;
        noMoreRows = false;
    }

    public void close() throws SQLException
    {
        if (!isClosed)
        {
            request.setWarnings(warnings);
            // A cursor request is closed on the server instead of having its rows read.
            if (request instanceof SybaseTDSCursorRequest)
            {
                ((SybaseTDSCursorRequest)request).closeCursor();
            }
            else if (!noMoreRows)
            {
                // read off the remaining rows
                while (request.getRow())
                    ;
            }
            isClosed = true;
        }
    }

    public int getColumnAccess()
    {
        // Returns 2 when the request allows columns in any order, otherwise 1.
        return request.isRandomColumnAccess() ? 2 : 1;
    }

    public BaseData getData(int columnIndex, int requestedJavaType) throws SQLException
    {
        // adjust the results of the metadata procedures to the JDBC column layout
        switch (implStatement.databaseMetaDataResultSet)
        {
        // Columns 13 and up shift by two, and column 5 is read from 14 and then shifted too. For
        // example, 5 becomes 14 and then 16, while 13 becomes 15.
        case 2:
            if (columnIndex == 5)
            {
                columnIndex = 14;
            }
            if (columnIndex >= 13)
            {
                columnIndex += 2;
            }
            break;
        case 5:
            switch (columnIndex)
            {
            case 3:
                // The part before the first semicolon is returned, e.g. "p;1" gives "p". The name
                // must contain a semicolon, or substring throws.
                String procName = (String)request.getColumnData(columnIndex);
                int semicPos = procName.indexOf(";");
                return new BaseData(procName.substring(0, semicPos));
            case 4:
            case 5:
            case 6:
                // Columns 4 to 6 are always null and column 8 is always 2 for this result kind.
                return new BaseData((String)null);
            case 8:
                return new BaseData(new Integer(2));
            }
            break;
        case 6:
            switch (columnIndex)
            {
            case 3:
                String procName = (String)request.getColumnData(columnIndex);
                int semicPos = procName.indexOf(";");
                return new BaseData(procName.substring(0, semicPos));
            default:
                if (columnIndex == 6)
                {
                    // Column 6 is read from server column 17; other columns pass through.
                    columnIndex = 17;
                }
                break;
            }
            break;
        case 7:
            switch (columnIndex)
            {
            case 8:
                return new BaseData(new Integer(1));
            }
            break;
        case 10:
        case 11:
        case 12:
            switch (columnIndex)
            {
            // Columns 12 and 13 are null and column 14 is the constant 5 for these three result
            // kinds.
            case 12:
            case 13:
                return new BaseData((String)null);
            case 14:
                return new BaseData(new Integer(5));
            }
            break;
        case 13:
            switch (columnIndex)
            {
            case 4:
                // Null server values become FALSE for column 4 and short 0 for column 8.
                Object nonUnique = request.getColumnData(4);
                if (nonUnique == null)
                    nonUnique = Boolean.FALSE;
                return new BaseData(nonUnique);
            case 8:
                Object ordinalPosition = request.getColumnData(8);
                if (ordinalPosition == null)
                    ordinalPosition = new Short((short)0);
                return new BaseData(ordinalPosition);
            case 13:
                return new BaseData((String)null);
            }
            break;
        case 14:
            switch (columnIndex)
            {
            case 6:
                return new BaseData((String)null);
            }
            break;
        }

        request.setWarnings(warnings);
        // Loads the column into the current row before getColumn reads its data.
        request.getColumnDataForRow(columnIndex);
        SybaseColumn column = request.getColumn(columnIndex);
        if (column.data instanceof InputStream)
        {
            // Stream columns with native type 35 are marked as ASCII streams; all others are
            // marked as binary.
            return new BaseData(column.nativeType == 35 ? BaseData.ASCIIINPUTSTREAM : BaseData.BINARYINPUTSTREAM, column.data);
        }
        return new BaseData(column.data);
    }

    public boolean positionCursor(int ordinal) throws SQLException
    {
        if (isClosed)
        {
            return false;
        }
        request.setWarnings(warnings);
        // The ordinal is ignored and each call moves exactly one row forward.
        if (request.getRow())
        {
            return true;
        }

        // Set before close so that close skips reading off rows; later calls return false through
        // isClosed.
        noMoreRows = true;
        close();
        return false;
    }

}
