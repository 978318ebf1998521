/*
 * Implements java.sql.Statement on top of a BaseImplStatement that is created lazily from the
 * connection's BaseImplConnection, and most public calls lock the BaseConnection object. Each
 * execute call goes through commonExecute. It clears warnings, closes the previous results, wraps
 * the SQL in a BaseSQL with the escape translator, runs the impl statement and records the first
 * result type. executeQuery, getResultSet, getUpdateCount and getMoreResults then read results
 * according to that type. After setupForDatabaseMetaData the same object runs metadata queries:
 * two modes serve rows from local lists, and a failing or null query yields an empty result set.
 * Batches, cursor names, timeouts and the newer JDBC methods other than unwrap and isWrapperFor
 * throw the exception built for code 6004.
 */
package cydarex.jrun.db.jdbc.base;

import cydarex.jrun.db.util.UtilDebug;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class BaseStatement implements Statement {
	private static final String footprint =
		"$Revision:   1.52  $";
	/**
	 * Owning connection; its monitor guards the state below, and it supplies the exceptions,
	 * escape translators and impl connection.
	 */
	protected BaseConnection connection;		

	/**
	 * Fetched lazily by getImplConnection; close releases it with removeReference and clears it.
	 */
	protected BaseImplConnection implConnection;
	/**
	 * Null until the first execute or getImplStatement call, and null again after close.
	 */
	protected BaseImplStatement implStatement;
	/**
	 * Created once by getEscapeTranslator, then shared with implStatement and reporting into
	 * warnings.
	 */
	protected BaseEscapeTranslator escapeTranslator;

	/**
	 * When true, commonExecute runs with null SQL instead of rejecting it;
	 * setupForDatabaseMetaData sets it only for the emulated metadata modes.
	 */
	boolean nullIsValidSQL;

	protected boolean closed;
	/**
	 * Set by a completed commonExecute. getMoreResults, getResultSet and getUpdateCount require
	 * it, and the next execute uses it to close the old results first.
	 */
	boolean executed;

	/**
	 * Kept so getImplStatement can pass them when it creates the impl statement.
	 */
	int resultSetScrollType;
	int resultSetConcurrency;
	int resultSetFetchSize;
	/**
	 * Checked and stored by setFetchDirection but never passed to the impl statement.
	 */
	int fetchDirection = ResultSet.FETCH_UNKNOWN;
	int maxRows = 0;

	// result types: 1 = update count, 2 = result set, 3 = rows affected count
	int currentResultType;
	/**
	 * Set back to -1 whenever results are closed or a type 1 result is reached.
	 */
	int currentRowsAffectedCount;
	/**
	 * Last wrapper handed out. It is closed by closeCurrentResults and close, and cleared by
	 * resultSetClosed when the caller closes it.
	 */
	BaseResultSet currentResultSet;
	/**
	 * Cached column description; in metadata mode setupForDatabaseMetaData preloads it with the
	 * metadata columns.
	 */
	BaseColumns currentColumns;

	// 0 = not a metadata result set; 3 and 4 are emulated locally
	private int    databaseMetaDataResultSet;
	/**
	 * When set, getNextResultSet returns an empty result instead of asking the impl statement;
	 * setupForDatabaseMetaData clears it.
	 */
	private boolean generateEmptyDatabaseMetaDataResultSet;
	/**
	 * Holds the BaseTypeInfos for mode 3 or the BaseTableTypes for mode 4.
	 */
	private Object databaseMetaDataResultSetInfo;

	/**
	 * Applied both to the impl statement and to each BaseResultSet built here.
	 */
	private int    maxFieldSize = 0;

    /**
     * Handed to setupDatabaseMetaDataResultSet only at the moment the impl statement is created in
     * metadata mode.
     */
    protected BaseResultSetFilterDescriptor filterDescriptor;
    protected BaseResultSetSortDescriptor   sortDescriptor;

	/**
	 * This statement's own warning chain, named after the driver and shared with the impl
	 * statement and the escape translator.
	 */
	protected BaseWarnings warnings;
	protected BaseExceptions exceptions;

	/**
	 * No impl statement is created here; the first execute builds it with the scroll type and
	 * concurrency kept here.
	 */
	public BaseStatement(BaseConnection connection,
						 int resultSetScrollType,
						 int resultSetConcurrency) throws SQLException {
		this.connection = connection;

		this.implStatement = null;

		this.resultSetScrollType = resultSetScrollType;
		this.resultSetConcurrency = resultSetConcurrency;
		this.exceptions = connection.exceptions;

		warnings = new BaseWarnings(connection.driverName);
		closed = false;
		executed = false;
		resultSetFetchSize = 1;
		currentResultType = 1;
		currentRowsAffectedCount = -1;
		currentResultSet = null;
		currentColumns = null;
		nullIsValidSQL = false;
		databaseMetaDataResultSet = 0;
        filterDescriptor = null;
        sortDescriptor = null;
        databaseMetaDataResultSetInfo = null;
	}

	/**
	 * The closed check comes first, so a closed statement reports code 6010 instead of the
	 * unsupported error.
	 */
	public void addBatch(String sql) throws SQLException {
		synchronized (connection) {
			validateClosedState();
			String [] params = new String[] { "Statement.addBatch" };
			throw connection.exceptions.getException(6004, params);
		}
	}

	/**
	 * Only checks the closed state; nothing is cancelled.
	 */
	public void cancel() throws SQLException {
		synchronized (connection) {
			validateClosedState();
		}
	}

	public void clearBatch() throws SQLException {
		synchronized (connection) {
			validateClosedState();
			String [] params = new String[] { "Statement.clearBatch" };
			throw connection.exceptions.getException(6004, params);
		}
	}

	public void clearWarnings() throws SQLException {
		synchronized (connection) {
			warnings.clear();
		}
	}

	/**
	 * Releases in order: current result set, impl statement, then impl connection. The closed flag
	 * ensures the connection hears statementClosed only once, so repeated calls are harmless.
	 */
	public void close() throws SQLException {
		synchronized (connection) {
			if (currentResultSet != null) {
				currentResultSet.close();
				currentResultSet = null;
			}

			if (implStatement != null) {
				implStatement.close();
				implStatement = null;
			}

			if (!closed) {
				connection.statementClosed(this);
			}
			if (implConnection != null) {
				implConnection.removeReference();
				implConnection = null;
			}
			closed = true;
		}
	}

	/**
	 * The caller must hold the connection lock. currentResultType is left unchanged.
	 */
	protected void closeCurrentResults() throws SQLException {
		if (currentResultSet != null) {
			currentResultSet.close();
			currentResultSet = null;
		}

		currentColumns = null;
		currentRowsAffectedCount = -1;
	}

	/**
	 * Callers hold the connection lock and have already checked the closed state. If it throws,
	 * executed stays false.
	 */
	void commonExecute(String sql) throws SQLException {
		warnings.clear();

		if (executed) {
			closeCurrentResults();
			executed = false;
		}

		// The impl statement must exist before getEscapeTranslator and setSQL, because both use
		// it.
		if (implStatement == null) {
			getImplStatement();
		}
		if (sql != null) {
		
			// Empty SQL is rejected with code 6037 and SQLState 42000 before any parsing; null
			// takes the branch below.
			if (sql.equals("")) {
				String [] params = new String[3];
				params[0]= "0";
				params[1]= "0";
				params[2]= "0";
				throw exceptions.getException(6037, params, "42000");
			}

			getEscapeTranslator();
			implStatement.setSQL(new BaseSQL(sql, getImplConnection().quotingChar, escapeTranslator, exceptions));
		}
		else if (!nullIsValidSQL) {
			if (databaseMetaDataResultSet == 0) {
				throw exceptions.getException(6019);
			}
			generateEmptyDatabaseMetaDataResultSet = true;
			currentResultType = 2;
			executed = true;
			return;
		}

		// Emulated modes skip the impl execute; their rows are built from the local list when the
		// result set is requested.
		if (emulatedDatabaseMetaDataResultSet()) {
			currentResultType = 2;
		}
		else {
			try {
				preImplExecute();

				implStatement.execute();

				postImplExecute();

				currentResultType = implStatement.getNextResultType();
			}
			catch (SQLException e) {
				if (databaseMetaDataResultSet == 0) {
					throw e;
				}
				generateEmptyDatabaseMetaDataResultSet = true;
				currentResultType = 2;
			}
		}

		executed = true;
	}

	/**
	 * Returns null unless the current result type is 2, so getResultSet returns null for update
	 * results.
	 */
	private BaseResultSet commonGetNextResultSet() throws SQLException {
		BaseResultSet resultSet = null;

		synchronized (connection) {
			if (currentResultType == 2) {
				resultSet = getNextResultSet();
			}
		}

		return resultSet;
	}

	/**
	 * Types 1 and 2 give -1. Type 3 pulls the next count from the impl statement, so each call
	 * consumes one count.
	 */
	private int commonGetUpdateCount() throws SQLException {
		int updateCount = -1;

		switch (currentResultType) {
		case 1:
			updateCount = -1;
			break;

		case 2:
			break;

		case 3:
			updateCount = implStatement.getNextRowsAffectedCount();
			break;
		}

		return updateCount;
	}

	/**
	 * The first call asks the impl statement with null and caches the answer. In metadata mode the
	 * preloaded columns are passed back on every call so the impl statement can adjust them.
	 */
	protected BaseColumns describeColumns() throws SQLException {
		if (currentColumns == null) {
			currentColumns = implStatement.describeColumns(null);
		}
		else if (databaseMetaDataResultSet != 0) {
			currentColumns = implStatement.describeColumns(currentColumns);
		}
		return currentColumns;
	}

	private boolean emulatedDatabaseMetaDataResultSet() {
		switch (databaseMetaDataResultSet) {
		case 3:
		case 4:
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when the first result of the execution is type 2.
	 */
	public boolean execute(String sql) throws SQLException {
		boolean hasResultSet;
		synchronized (connection) {
			validateClosedState();
			commonExecute(sql);
			hasResultSet = (currentResultType == 2);
		}

		return hasResultSet;
	}

	public int [] executeBatch() throws SQLException {
		synchronized (connection) {
			validateClosedState();
			String [] params = new String[] { "Statement.executeBatch" };
			throw connection.exceptions.getException(6004, params);
		}
	}

	/**
	 * Results of type 1 or 3 raise code 6013 after execution; a type 2 result is kept as
	 * currentResultSet.
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		synchronized (connection) {
			validateClosedState();
			commonExecute(sql);

			switch (currentResultType) {
			case 1:
			case 3:
				throw exceptions.getException(6013);

			case 2:
				currentResultSet = commonGetNextResultSet();
				break;
			}

			return currentResultSet;
		}
	}

	/**
	 * A type 2 result raises code 6014. A count of -1, as for type 1, is reported as 0.
	 */
	public int executeUpdate(String sql) throws SQLException {
		int updateCount = -1;

		synchronized (connection) {
			validateClosedState();
			commonExecute(sql);

			if (currentResultType == 2) {
				throw exceptions.getException(6014);
			}

			updateCount = commonGetUpdateCount();
			if (updateCount == -1) {
				updateCount = 0;
			}
    	}

		return (updateCount);
	}

	/**
	 * Close errors during finalization are ignored.
	 */
	protected void finalize() {
		try {
			close();
		}
		catch (SQLException e) {
			// Ignore
		}
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * Chooses the local row source by mode and casts the stored info object to match, then
	 * attaches the impl statement, creating it if needed.
	 */
	BaseImplResultSet getEmulatatedDatabaseMetaDataImplResultSet() throws SQLException {
		BaseImplResultSet implResultSet = null;
		switch (databaseMetaDataResultSet) {
		case 3:
			implResultSet = new BaseTypeInfoImplResultSet((BaseTypeInfos) databaseMetaDataResultSetInfo);
			break;
		case 4:
			implResultSet = new BaseTableTypesImplResultSet((BaseTableTypes) databaseMetaDataResultSetInfo);
			break;
		}

		implResultSet.setImplStatement(getImplStatement());

		return implResultSet;
	}

	/**
	 * Runs once per statement; implStatement must already exist.
	 */
	private final void getEscapeTranslator() throws SQLException {
		if (escapeTranslator == null) {
			escapeTranslator = connection.createEscapeTranslator();
			escapeTranslator.setWarnings(warnings);
			implStatement.setEscapeTranslator(escapeTranslator);
		}
	}

	public int getFetchDirection() throws SQLException {
		synchronized(connection) {
			validateClosedState();
			return fetchDirection;
		}
	}

	public int getFetchSize() throws SQLException {
		synchronized(connection) {
			validateClosedState();
			return resultSetFetchSize;
		}
	}

	/**
	 * Passes false in emulated metadata modes and true otherwise; the result is cached, so the
	 * mode must be set before the first call.
	 */
	protected BaseImplConnection getImplConnection() throws SQLException {
		if (implConnection == null) {
			implConnection = connection.getImplConnection(!emulatedDatabaseMetaDataResultSet());
		}
		return implConnection;
	}

	/**
	 * If the impl connection offers no match for the scroll type and concurrency, the statement
	 * closes itself and throws code 6018. Settings cached before creation are then pushed down, so
	 * setters called earlier still take effect.
	 */
	BaseImplStatement getImplStatement() throws SQLException {
		if (implStatement == null) {
			BaseImplConnection implConnection = getImplConnection();
			implStatement = implConnection.createImplStatement(resultSetScrollType,
															   resultSetConcurrency);
			if (implStatement == null) { // There was no implementation found that matches
				close();
				throw exceptions.getException(6018);
			}

			implStatement.setup(implConnection, warnings);

			implStatement.setFetchSize(resultSetFetchSize);
			implStatement.setMaxFieldSize(maxFieldSize);
			implStatement.setMaxRows(maxRows);

			if (databaseMetaDataResultSet != 0) {
				implStatement.setupDatabaseMetaDataResultSet(databaseMetaDataResultSet, filterDescriptor, sortDescriptor);
			}
		}
		return implStatement;
	}

	public int getMaxFieldSize() throws SQLException {
		synchronized (connection) {
			validateClosedState();
			return maxFieldSize;
		}
	}

	public int getMaxRows() throws SQLException {
		synchronized (connection) {
			validateClosedState();
			return maxRows;
		}
	}

	/**
	 * Closes the current results before advancing; returns true only for a type 2 result.
	 */
	public boolean getMoreResults() throws SQLException {
		synchronized (connection) {
			validateClosedState();
			validateInExecutedState();
			closeCurrentResults();
			return getNextResultType();
		}
	}

	/**
	 * Returns null when no impl statement exists yet. Otherwise the set comes from the local list
	 * in emulated modes or from the impl statement.
	 */
	public BaseImplResultSet getNextImplResultSet() throws SQLException {
		BaseImplResultSet implResultSet = null;

		if (implStatement != null) {
			if (emulatedDatabaseMetaDataResultSet()) {
				implResultSet = getEmulatatedDatabaseMetaDataImplResultSet();
			}
			else {
				implResultSet = implStatement.getNextResultSet();
			}
			if (implResultSet != null) {
				implResultSet.setImplStatement(implStatement);
			}
		}

		return implResultSet;
	}

	/**
	 * The BaseResultSet wrapper is built even when no impl result set was returned; columns are
	 * described only when one exists.
	 */
	protected BaseResultSet getNextResultSet() throws SQLException {
		BaseImplResultSet implResultSet = null;

		if (generateEmptyDatabaseMetaDataResultSet) {
			implResultSet = new BaseImplEmptyResultSet();
		}
		else {
			implResultSet = getNextImplResultSet();
			if (implResultSet != null) {
				describeColumns();
			}
		}

		currentResultSet = new BaseResultSet(this, currentColumns, implResultSet);
		currentResultSet.setMaxFieldSize(maxFieldSize);
		return currentResultSet;
	}

	/**
	 * Only type 2 yields true; type 1 also resets the affected-row count.
	 */
	boolean getNextResultType() throws SQLException {
		boolean moreResults = false;

		currentResultType = implStatement.getNextResultType();
		switch (currentResultType) {
		case 2:
			moreResults = true;
			break;
		case 3:
			moreResults = false;
			break;
		case 1:
			moreResults = false;
			currentRowsAffectedCount = -1;
			break;
		}

		return moreResults;
	}

	/**
	 * No timeout is stored, so this is always 0.
	 */
	public int getQueryTimeout() throws SQLException {
		synchronized (connection) {
			validateClosedState();
			return 0;
		}
	}

	/**
	 * Each call closes the previous wrapper and builds a new one from the next impl result set.
	 */
	public ResultSet getResultSet() throws SQLException {
		synchronized (connection) {
			validateClosedState();
			validateInExecutedState();
			closeCurrentResults();
			currentResultSet = commonGetNextResultSet();
			return currentResultSet;
		}
	}

	public int getResultSetConcurrency() throws SQLException {
		synchronized (connection) {
			validateClosedState();
			return resultSetConcurrency;
		}
	}

	public int getResultSetType() throws SQLException {
		synchronized (connection) {
			validateClosedState();
			return resultSetScrollType;
		}
	}

	/**
	 * Returns -1 unless the current result is type 3, which reads the next count from the impl
	 * statement.
	 */
	public int getUpdateCount() throws SQLException {
		int updateCount = -1;

		synchronized (connection) {
			validateClosedState();
			validateInExecutedState();
			closeCurrentResults();

			switch (currentResultType) {
			case 1:
			case 2:
				updateCount = -1;
				break;

			case 3:
				updateCount = commonGetUpdateCount();
				break;
			}
		}

		return updateCount;
	}

	public SQLWarning getWarnings() throws SQLException {
		synchronized (connection) {
			return warnings.get();
		}
	}

	/**
	 * Empty hook run right after implStatement.execute; preImplExecute below runs right before it.
	 */
	void postImplExecute() throws SQLException {
	}

	void preImplExecute() throws SQLException {
	}

	/**
	 * Called back when a result set is closed. Closing any result set of a metadata statement also
	 * closes the statement.
	 */
	protected void resultSetClosed(BaseResultSet resultSet) {
		if (resultSet == currentResultSet) {
			currentResultSet = null;
		}
        else {
            // A set other than the current one must already report itself closed, and
            // UtilDebug.assert_ checks that.
            UtilDebug.assert_("Bug in BaseStatement.resultSetClosed", resultSet.isClosed());
        }

		if (databaseMetaDataResultSet != 0) {
			try {
				close();
			}
			catch (SQLException e) {
				// Ignore
			}
		}
		return;
	}

	public void setCursorName(String name) throws SQLException {
		synchronized (connection) {
			validateClosedState();
			String [] params = new String[] { "Statement.setCursorName" };
			throw connection.exceptions.getException(6004, params);
		}
	}

	/**
	 * Accepted and ignored; escape translation in commonExecute always runs.
	 */
	public void setEscapeProcessing(boolean enable) throws SQLException {
		synchronized (connection) {
			validateClosedState();
		}
	}

	/**
	 * Only the three ResultSet fetch constants are accepted; any other value raises code 6003 with
	 * the method name.
	 */
	public void setFetchDirection(int fetchDirection) throws SQLException {
		synchronized (connection) {
			validateClosedState();
			switch (fetchDirection) {
			case ResultSet.FETCH_FORWARD:
			case ResultSet.FETCH_REVERSE:
			case ResultSet.FETCH_UNKNOWN:
				this.fetchDirection = fetchDirection;
				break;
			
			default:
				{
					String [] params = new String[1];
					params[0] = "setFetchDirection";
					throw exceptions.getException(6003, params);
				}
			}
		}
	}

	/**
	 * Forwarded at once if the impl statement exists, and cached for one created later; no range
	 * check is made here.
	 */
	public void setFetchSize(int rows) throws SQLException {
		synchronized (connection) {
			validateClosedState();
			if (implStatement != null) {
				implStatement.setFetchSize(rows);
			}
			this.resultSetFetchSize = rows;
		}
	}

	public void setMaxFieldSize(int max) throws SQLException {
		synchronized (connection) {
			validateClosedState();
			if (implStatement != null) {
				implStatement.setMaxFieldSize(max);
			}
			this.maxFieldSize = max;
		}
	}

	public void setMaxRows(int max) throws SQLException {
		synchronized (connection) {
			validateClosedState();
			if (implStatement != null) {
				implStatement.setMaxRows(max);
			}
			this.maxRows = max;
		}
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		synchronized (connection) {
			validateClosedState();
			String [] params = new String[] { "Statement.setQueryTimeout" };
			throw connection.exceptions.getException(6004, params);
		}
	}

	/**
	 * Must run before the first execute: getImplConnection caches its choice, and the descriptors
	 * reach the impl statement only when it is created.
	 */
	protected void setupForDatabaseMetaData(BaseColumns metaDataCols,
											int databaseMetaDataResultSet,
											BaseResultSetFilterDescriptor filterDescriptor,
											BaseResultSetSortDescriptor sortDescriptor,
											Object    databaseMetaDataResultSetInfo) {
		this.currentColumns = metaDataCols;
		this.databaseMetaDataResultSet = databaseMetaDataResultSet;
		this.filterDescriptor = filterDescriptor;
		this.sortDescriptor   = sortDescriptor;
		this.databaseMetaDataResultSetInfo = databaseMetaDataResultSetInfo;

		if (emulatedDatabaseMetaDataResultSet()) {
			nullIsValidSQL = true;
		}
		else {
			nullIsValidSQL = false;
		}
		generateEmptyDatabaseMetaDataResultSet = false;
	}

	/**
	 * Throws code 6010 once close has run.
	 */
	void validateClosedState() throws SQLException {
		if (closed) {
			throw exceptions.getException(6010);
		}
	}

	/**
	 * Throws code 6015 until an execute has completed.
	 */
	void validateInExecutedState() throws SQLException {
		if (!executed) {
			throw exceptions.getException(6015);
		}
	}

  //--------------------------------------------------------------------------
  // JDBC 3.0/4.x methods. Apart from unwrap/isWrapperFor, this driver
  // supports none of them.

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Returns this statement when it is an instance of iface; otherwise throws code 6004.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw unsupported("Statement.unwrap");
  }
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
  public boolean getMoreResults(int current) throws SQLException { throw unsupported("Statement.getMoreResults"); }
  public ResultSet getGeneratedKeys() throws SQLException { throw unsupported("Statement.getGeneratedKeys"); }
  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
    throw unsupported("Statement.executeUpdate");
  }
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
    throw unsupported("Statement.executeUpdate");
  }
  public int executeUpdate(String sql, String[] columnNames) throws SQLException {
    throw unsupported("Statement.executeUpdate");
  }
  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
    throw unsupported("Statement.execute");
  }
  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    throw unsupported("Statement.execute");
  }
  public boolean execute(String sql, String[] columnNames) throws SQLException {
    throw unsupported("Statement.execute");
  }
  public int getResultSetHoldability() throws SQLException { throw unsupported("Statement.getResultSetHoldability"); }
  public boolean isClosed() throws SQLException { throw unsupported("Statement.isClosed"); }
  public void setPoolable(boolean poolable) throws SQLException { throw unsupported("Statement.setPoolable"); }
  public boolean isPoolable() throws SQLException { throw unsupported("Statement.isPoolable"); }
  public void closeOnCompletion() throws SQLException { throw unsupported("Statement.closeOnCompletion"); }
  public boolean isCloseOnCompletion() throws SQLException { throw unsupported("Statement.isCloseOnCompletion"); }

  /**
   * Builds, but does not throw, the code 6004 exception naming the method.
   */
  SQLException unsupported(String methodName) {
    return connection.exceptions.getException(6004, new String[] { methodName });
  }
}
