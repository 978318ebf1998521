/*
 * Abstract base for statement implementations. It holds the connection, the warning list, the SQL,
 * the parameter sets, size and row limits, and the metadata filter and sort descriptors, while
 * subclasses prepare, execute and step through result sets and update counts. setup must run
 * first, because addWarning dereferences warnings and setup also starts fetchSize at 1.
 */
package cydarex.jrun.db.jdbc.base;

import java.sql.SQLException;
import java.util.Vector;

/*
 * This class provides the interface to the implementation of Statement.
 */

public abstract class BaseImplStatement
{
	static private String footprint =
		"$Revision:   1.18  $";

	/**
	 * Named kinds of result: unknown, no more results, a result set, or a count of affected rows.
	 */
	public	static final int RESULT_TYPE_UNKNOWN = 0;
	public  static final int RESULT_NO_MORE_RESULTS = 1;
	public  static final int RESULT_RESULTSET = 2;
	public  static final int RESULT_ROWS_AFFECTED = 3;

    public  BaseImplConnection implConnection;
	protected BaseEscapeTranslator escapeTranslator;

	protected BaseWarnings warnings;
	protected BaseSQL sql;
	/**
	 * Raw Vector of parameter sets, kept by reference as passed to setParameters.
	 */
	protected Vector parameterSets;
	protected int fetchSize;
	protected int maxFieldSize;
	protected int maxRows;

	/**
	 * Type recorded by setupDatabaseMetaDataResultSet together with the filter and sort
	 * descriptors; it stays 0 until that call.
	 */
	public int	databaseMetaDataResultSet;
	protected BaseResultSetFilterDescriptor filterDescriptor;
	protected BaseResultSetSortDescriptor	sortDescriptor;

	/* --------------------------------------------------------------------
	 * public methods
	 * -------------------------------------------------------------------*/

	public void addWarning(int errorCode, String errorText, int errorSource)
	{
		warnings.add(errorCode, errorText, errorSource);
	}

	public abstract void close()
		throws SQLException;

	public abstract BaseColumns describeColumns(BaseColumns columns)
		throws SQLException;

	public abstract void execute()
		throws SQLException;

	public abstract int getNextResultType()
		throws SQLException;

	public abstract int getNextRowsAffectedCount()
		throws SQLException;

	public abstract BaseImplResultSet getNextResultSet()
		throws SQLException;

	public abstract void prepare()
		throws SQLException;

	/* --------------------------------------------------------------------
	 * protected methods
	 * -------------------------------------------------------------------*/

	protected final void setEscapeTranslator(
		BaseEscapeTranslator escapeTranslator)
	{
		this.escapeTranslator = escapeTranslator;
	}

	/**
	 * Public, unlike the other limit setters, and stores the value without a range check.
	 */
	public void setFetchSize(int fetchSize)
	{
		this.fetchSize = fetchSize;
	}

	protected void setMaxFieldSize(int maxFieldSize)
		throws SQLException
	{
		this.maxFieldSize = maxFieldSize;
	}

	/**
	 * Stores the limit as given; nothing here enforces it.
	 */
	protected void setMaxRows(int maxRows)
		throws SQLException
	{
		this.maxRows = maxRows;
	}

	protected final void setParameters(Vector parameters)
	{
		parameterSets = parameters;
	}

	protected final void setSQL(BaseSQL sql)
	{
		this.sql = sql;
	}

	protected final void setup(BaseImplConnection implConnection,
		BaseWarnings warnings)
	{
		this.implConnection = implConnection;
		this.warnings = warnings;
		fetchSize = 1;
	}

	protected final void setupDatabaseMetaDataResultSet(int databaseMetaDataResultSetType, 
					BaseResultSetFilterDescriptor fd,
					BaseResultSetSortDescriptor sd)
	{
		databaseMetaDataResultSet = databaseMetaDataResultSetType;

		filterDescriptor = fd;
		sortDescriptor = sd;
	}

}
