package cydarex.jrun.db.jdbc.base;

import java.sql.SQLException;

public abstract class BaseImplResultSet
{
	static private String footprint = "$Revision:   1.7  $";

	/**
	 * These references stay null until their setters run. Subclasses must not assume they are set
	 * before postSetupInitialize().
	 */
	protected BaseImplStatement	implStatement;
	protected BaseWarnings				warnings;
	protected BaseImplResultSetNotificationSink	notificationSink;

	/**
	 * COLUMN_ACCESS_IN_ORDER means columns must be read in index order. COLUMN_ACCESS_UNLIMITED
	 * allows reads in any order.
	 */
	protected static final int COLUMN_ACCESS_IN_ORDER				= 1;	// default
	protected static final int COLUMN_ACCESS_UNLIMITED				= 2;	// in any order

	/**
	 *
	 * Allows an impl result set class to do anything required in order to
	 * close/dispose/etc itself.
	 *
	 */
	
	public abstract void close() throws SQLException;

	/**
	 *
	 * Specifies whether or not column access must be in order.
	 *
	 */
	
	public int getColumnAccess()
	{
		// The default is the stricter in-order access. Override to return COLUMN_ACCESS_UNLIMITED
		// when columns can be read in any order.
		return COLUMN_ACCESS_IN_ORDER;
	}

	/**
	 *
	 * Child classes must implement this method which will merely return
	 * a single BaseData data item.
	 *
	 */
	
	public abstract BaseData getData(int columnIndex, int columnType) throws SQLException;

	/**
	 * Return false when there is no row at the requested position, and true when the cursor now
	 * sits on a row.
	 */
	public abstract boolean positionCursor(int rowIndex) throws SQLException;

	/**
	 * The base ignores the fetch size; subclasses may use it.
	 */
	public void setFetchSize(int fetchRows)
	{
	}

	public void setImplStatement(BaseImplStatement implStatement)
	{
		this.implStatement = implStatement;
	}

	public void setNotificationSink(BaseImplResultSetNotificationSink notificationSink)
	{
		this.notificationSink = notificationSink;
	}

	/**
	 *
	 * This method is called as the last step in preparing an impl result set
	 * for use.
	 *
	 */
	
	public void postSetupInitialize() throws SQLException
	{
	}

	/**
	 *
	 * Passes in the statement warnings object.  An impl result set can store
	 * this object locally and add new warnings to this collection whenever
	 * necessary.
	 *
	 */

	public void setWarnings(BaseWarnings warnings)
	{
		// The warnings object is shared, not copied, so anything added here shows up in the
		// statement's collection.
		this.warnings = warnings;
	}
}
