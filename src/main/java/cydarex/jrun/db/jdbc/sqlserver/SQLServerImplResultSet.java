package cydarex.jrun.db.jdbc.sqlserver;

import cydarex.jrun.db.jdbc.base.BaseData;
import cydarex.jrun.db.jdbc.base.BaseImplResultSet;
import cydarex.jrun.db.jdbc.sqlserver.tds.TDSRequest;

import java.sql.SQLException;

/**
 *
 * Reads the row data of a TDS reply one row at a time.
 *
 */
public class SQLServerImplResultSet extends BaseImplResultSet {
	
	private static String footprint = "$Revision:   1.15  $";
	
	
	TDSRequest tdsRequest;
	/**
	 * True if end of result set was reached.  Once it is reached,
	 * the cursor is not positioned again, since we cannot
	 * "un-read" data from the socket.
	 */
	boolean isExhausted;


	public SQLServerImplResultSet(TDSRequest TDSRequestArg) {
		tdsRequest = TDSRequestArg;
		isExhausted = false;
	}
	
	/**
	 * Does nothing when the rows are already exhausted, so a second close is harmless.
	 */
	public void close() throws SQLException {
		if (!isExhausted) {
			
			// read all the remaining information
			// from the socket
			while( tdsRequest.getRow( warnings ) ) {
				// do nothing
			}
			isExhausted = true;
		
		}
	}
	
	/**
	 * Access mode 1 when the reply has any long column, otherwise 2.
	 */
	public int getColumnAccess() {
		if (tdsRequest.hasLongColumns()) {
			return 1;
		}
		return 2;
	}
	
	public BaseData getData(int column, int requestedJavaType) throws SQLException {
		
		tdsRequest.getColumnDataForRow(column);
		
		// Metadata result sets whose values need adjusting
		switch (implStatement.databaseMetaDataResultSet) {
			// Procedure names come back with a ;number suffix, which is cut off, e.g. myProc;1
			// gives myProc. Every name must contain ';'.
			case 5:
			case 6:
		
				// if getting column 3, we must tweak the data to be only the function name
				if (column == 3) { 
					String procName = (String)tdsRequest.getColumn( column ).getData();
					int semicolonPos = procName.indexOf(";");
					return new BaseData(procName.substring(0, semicolonPos));
				}
				break;
			// A null non-unique flag reads as false, and a null ordinal position reads as 0.
			case 13:
				if (column == 4) {
					Object nonUnique = tdsRequest.getColumn( column ).getData();
					if (nonUnique == null) {
						return new BaseData(new Boolean(false));
					}
				} else if (column == 8) {
					Object ordinalPos = tdsRequest.getColumn( column ).getData();
					if (ordinalPos == null) {
						return new BaseData(new Integer(0));
					}
				}
				break;
		}
		
		int baseDataType;
		SQLServerColumn col = tdsRequest.getColumn( column );
		Object obj = col.getData();

		
		// Null data is typed 1019 before the TDS type is checked. Text, ntext and image values get
		// their own types.
		if ( obj == null ) {
			baseDataType = BaseData.NULL;
		} else if ( col.getTDSType() == 35 ) {
			baseDataType = BaseData.ASCIIINPUTSTREAM;
		} else if (col.getTDSType() == 99) {
			baseDataType = BaseData.UCS2INPUTSTREAM;
		} else if (col.getTDSType() == 34) {
			baseDataType = BaseData.BINARYINPUTSTREAM;
		} else {
			baseDataType = BaseData.getJavaObjectType(obj);
		}
		
		return new BaseData(baseDataType, obj);
	}
	
	/**
	 * The ordinal is ignored; the cursor only moves forward one row at a time.
	 */
	public boolean positionCursor(int ordinal) throws SQLException {
		
		if (isExhausted) {
			return false;
		}
		
		if (tdsRequest.getRow(warnings)) {
			return true;
		}
		
		isExhausted = true;
		return false;
	}
	
}
