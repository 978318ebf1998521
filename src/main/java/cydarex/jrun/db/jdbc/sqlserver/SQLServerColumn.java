package cydarex.jrun.db.jdbc.sqlserver;

import cydarex.jrun.db.jdbc.sqlserver.tds.TDSConstants;

/**
 *  This is about a column.  It holds information about a column including a
 *  class or classes representing the data found in the column.  It does not hold
 *  information about the row.
 */
public class SQLServerColumn {

	private static String footprint = "$Revision:   1.2  $";

	/**
	 * Zero until set; isLongColumn is false for it.
	 */
	private byte TDSType;
	/**
	 * The result set reports a null here under its own data type, whatever the TDS type is.
	 */
	private Object data;

	public SQLServerColumn() {
		TDSType = 0;
		data = null;
	}

	public Object getData() {
		return data;
	}

	public byte getTDSType() {
		return TDSType;
	}

	public boolean isLongColumn() {
		// the long TDS types: text, ntext and image
		if (TDSType == TDSConstants.TDS_TEXT
			|| TDSType == TDSConstants.TDS_NTEXT
			|| TDSType == TDSConstants.TDS_IMAGE) {
			return true;
		}
		return false;
	}

	public void setData(Object dataArg) {
		data = dataArg;
	}

	public void setTDSType(byte TDSTypeArg) {
		TDSType = TDSTypeArg;
	}

}
