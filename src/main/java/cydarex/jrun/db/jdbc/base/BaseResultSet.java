/*
 * Adapts a driver-internal row source (BaseImplResultSet) to the JDBC ResultSet interface: this
 * class keeps the cursor numbers, and the inner object fetches rows and converts column values
 * into BaseData holders. At construction the row source may be wrapped in filter, static and sort
 * layers, depending on the parent statement's descriptors and the requested result set type, and
 * those layers report the discovered row count back through endOfResultSetReached. Most public
 * methods lock on the connection, so calls that nest (last calling afterLast calling next) reenter
 * the same monitor. Each cursor move first closes streams handed out earlier and resets column
 * tracking. Each getter checks the open state, the row position and the column before asking the
 * inner source for a value. Update, LOB, reference and calendar-based methods throw instead of
 * acting.
 */
package cydarex.jrun.db.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;

/**
 * Cursor numbering: cursorPosition 0 is before the first row, 1..n are rows, and
 * maxCursorPosition+1 is after the last. maxCursorPosition is -1 while the row count is unknown
 * and 0 when the set is known to be empty. Otherwise it holds the last row number, or the
 * statement's maxRows cap until the real end is found. The class is also the notification sink
 * that inner layers call when they hit the end of their rows.
 */
public class BaseResultSet implements ResultSet, BaseImplResultSetNotificationSink
{
	private static String footprint = "$Revision:   1.41  $";

	/**
	 * Set only by close; validateClosedState checks it at the start of most public methods.
	 */
	private boolean closed;
	/**
	 * Created per result set and passed to every inner layer, so their warnings surface through
	 * getWarnings; cleared on each cursor move.
	 */
	BaseWarnings warnings;
	/**
	 * Shared with the parent statement; builds the SQLExceptions thrown here from numeric codes,
	 * optional message fields and SQLStates.
	 */
	BaseExceptions exceptions;
	BaseStatement statement;
	BaseConnection connection;
	/**
	 * Copied from the statement. Only TYPE_SCROLL_INSENSITIVE passes validateScrollable and adds a
	 * static layer in chainInServiceResultSets.
	 */
	int resultSetType;
	/**
	 * Fixed at CONCUR_READ_ONLY in the constructor and never changed.
	 */
	int resultSetConcurrency;
	/**
	 * Written by each typed getter from the fetched BaseData before conversion; read by wasNull
	 * and not reset by cursor moves.
	 */
	private boolean lastGetWasNull;
	BaseColumns columns;
	/**
	 * Starts as the statement's fetch size; setFetchSize replaces it and forwards the new value to
	 * the inner source.
	 */
	int rowsFetchSize;
	int fetchDirection = ResultSet.FETCH_UNKNOWN;
	/**
	 * Outermost layer of the row-source chain after construction; set to null by close.
	 */
	BaseImplResultSet implResultSet;
	/**
	 * Current row number in the numbering described on the class; changed only by the movement
	 * methods.
	 */
	int cursorPosition;
	/**
	 * Either seeded from maxRows or -1, then lowered to the real count by next or by
	 * endOfResultSetReached.
	 */
	int maxCursorPosition;
	/**
	 * Column most recently passed to validateColumnIndex on the current row; 0 after each move so
	 * the first read of a new row always passes.
	 */
	int lastColumnAccessed;
	/**
	 * Streams and readers handed to the caller since the last move; closeStreams closes and
	 * forgets them.
	 */
	Vector streamsReturned;
	/**
	 * Length limit passed to BaseData.truncate by the string, byte, stream and object getters;
	 * Integer.MAX_VALUE leaves values uncut.
	 */
	private int maxFieldSize = Integer.MAX_VALUE;
	
	/**
	 * Copies settings from the parent statement, then builds the inner chain. Order matters:
	 * statement, columns, implResultSet, warnings and resultSetType must all be assigned before
	 * chainInServiceResultSets reads them.
	 */
	public BaseResultSet(BaseStatement parentStatement, BaseColumns columns, BaseImplResultSet implResultSet)
		throws SQLException
	{
		closed = false;
		exceptions = parentStatement.exceptions;
		statement = parentStatement;
		this.columns = columns;
		this.implResultSet = implResultSet;
		warnings = new BaseWarnings(parentStatement.connection.driverName);
		cursorPosition = 0;
		// A positive maxRows becomes a provisional last row. With maxRows 100 the cursor treats
		// row 100 as last until an earlier end is found; with maxRows 0 the count starts unknown
		// at -1.
		if( parentStatement.maxRows > 0 )
			maxCursorPosition = parentStatement.maxRows;
		else
			maxCursorPosition = -1;
		rowsFetchSize = parentStatement.getFetchSize();
		resultSetType = parentStatement.getResultSetType();
		// The raw source gets the shared warnings before it is wrapped, so it reports into the
		// same list as the wrapper layers.
		implResultSet.setWarnings(warnings);
		// May replace implResultSet with a wrapper, so anything given the raw source must be done
		// before this call.
		chainInServiceResultSets();
		resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
		lastColumnAccessed = 0;
		fetchDirection = parentStatement.getFetchDirection();
		streamsReturned = new Vector();

		// The synchronized methods lock on this reference, so it has to be assigned before the
		// object is used by callers.
		connection = parentStatement.connection;
	}

	/**
	 * Moves to a 1-based row counted from the front, or from the back when negative, and returns
	 * whether a row is there. A failed move can leave the cursor before the first row, after the
	 * last row or unchanged, as traced below.
	 */
	public boolean absolute(int row) throws SQLException
	{
 		synchronized(connection)
 		{
	  		boolean canCompleteRequest = true;
	
			// Do initialization that's common for the several
			// fetch operations, and check that this result
			// set is definitely scrollable.
			commonFetchInitialize();
			// Forward-only sets fail here, after the closed check in commonFetchInitialize.
			validateScrollable("ResultSet.absolute");
	
 			// Row 0 is rejected with SQLState HY107 instead of acting like beforeFirst.
 			if( row == 0 )
				throw exceptions.getException(6042, "HY107");
	
			// For a set known to be empty nothing is attempted and the cursor stays where it was.
			if( maxCursorPosition == 0 )
				canCompleteRequest = false;
			else if( row > 0 )
			{
				// Note: row must be > 0 at this point.
				if( (maxCursorPosition != -1) && (row > maxCursorPosition) )
				{
					cursorPosition = maxCursorPosition+1;
					canCompleteRequest = false;
				}
				if( canCompleteRequest )
				{
					// The inner chain decides whether the row exists and may call
					// endOfResultSetReached while searching for it.
					canCompleteRequest = implResultSet.positionCursor(row);
					// If the search reported the end, maxCursorPosition now holds the real count
					// and the cursor is parked just past it. If the count is still -1, the test
					// holds for any positive row and the cursor becomes 0.
					if( (canCompleteRequest == false)
						&& (row > maxCursorPosition) )
						cursorPosition = maxCursorPosition+1;
				}
			}
			else
			{
				// Negative row numbers count back from the end, so
				// move to the last row first to learn the max row
				// number, then compute the actual row from it.
				canCompleteRequest = last();
				if( canCompleteRequest )
				{
					// Converts the negative offset once last() has fixed the count. With 10 rows,
					// -1 gives 10 and -3 gives 8; -11 gives 0, which fails and leaves the cursor
					// before the first row.
					row = maxCursorPosition + row + 1;
					if( row < 1 )
					{
						canCompleteRequest = false;
						cursorPosition = 0;
					}
					else
						canCompleteRequest =
							implResultSet.positionCursor(row);
				}
			}
	
			// Only a successful move sets the cursor to the requested row; the failure paths above
			// have already placed it.
			if( canCompleteRequest )
				cursorPosition = row;
			return canCompleteRequest;
 		}
	}

	/**
	 * Parks the cursor after the last row. This may require reading every row to learn the count.
	 */
	public void afterLast() throws SQLException
	{
 		synchronized(connection)
 		{
			// Do initialization that's common for the several
			// fetch operations, and check that this result
			// set is definitely scrollable.
			commonFetchInitialize();
			validateScrollable("ResultSet.afterLast");
	
			// With the count unknown, next is called until it fails, and next records the last row
			// found in maxCursorPosition.
			if( maxCursorPosition == -1 )
			{
				// Row count is unknown. Must read to the end
				// for this method to work.
	
				while( next() );
			}
			// With 10 rows this leaves cursorPosition 11. With an empty set it leaves 1, which
			// last() reads as "no rows".
			cursorPosition = maxCursorPosition+1;
 		}
	}

	/**
	 * Only resets the counter; the inner source is not repositioned until the next move asks for a
	 * row.
	 */
	public void beforeFirst() throws SQLException
	{
 		synchronized(connection)
 		{
			// Do initialization that's common for the several
			// fetch operations, and check that this result
			// set is definitely scrollable.
			commonFetchInitialize();
			validateScrollable("ResultSet.beforeFirst");
			
			cursorPosition = 0;
 		}
 	}

	public void cancelRowUpdates() throws SQLException
	{
		synchronized (connection)
		{
			// The closed check comes first, so a closed set reports that error rather than the
			// unsupported-operation one.
			validateClosedState();

			String [] fields = { "ResultSet.cancelRowUpdates" };
			// Updates are never supported because concurrency is always read-only.
			throw connection.exceptions.getException(6004, fields);
		}
	}
	
	/**
	 * Wraps the raw source in up to three layers, each reading from the one below through
	 * setSubResultSet. A filter layer is added when the statement's filter restrictions are not
	 * already met. A static and sort pair is added when the sort order is not already met. A lone
	 * static layer is added for scroll-insensitive sets that do not already have one.
	 */
	private void chainInServiceResultSets() throws SQLException
	{
		BaseImplFilterCursorResultSet filterCursorResultSet = null;
		BaseImplStaticCursorResultSet staticCursorResultSet = null;
		BaseImplSortCursorResultSet sortCursorResultSet = null;

		// An empty raw source is never wrapped, even for a scroll-insensitive type.
		if( implResultSet instanceof BaseImplEmptyResultSet )
			return;

		if( (statement.filterDescriptor != null)
			&& (statement.filterDescriptor.allRestrictionsSatified() == false) )
		{
			filterCursorResultSet = new BaseImplFilterCursorResultSet();
			filterCursorResultSet.setImplStatement(statement.getImplStatement());
			filterCursorResultSet.setWarnings(warnings);
			filterCursorResultSet.setSubResultSet(implResultSet);
			filterCursorResultSet.setColumns(columns);
			// The filter layer reports the end of its rows straight to this object.
			filterCursorResultSet.setNotificationSink(this);
			implResultSet = filterCursorResultSet;
		}

		if( (statement.sortDescriptor != null)
			&& (statement.sortDescriptor.getSatisfied() == false) )
		{
			staticCursorResultSet = new BaseImplStaticCursorResultSet();
			staticCursorResultSet.setImplStatement(statement.getImplStatement());
			staticCursorResultSet.setWarnings(warnings);
			// The static layer reads from the filter layer when one was added, otherwise from the
			// raw source.
			staticCursorResultSet.setSubResultSet(implResultSet);
			staticCursorResultSet.setColumns(columns);
			implResultSet = staticCursorResultSet;

			sortCursorResultSet = new BaseImplSortCursorResultSet();
			sortCursorResultSet.setImplStatement(statement.getImplStatement());
			sortCursorResultSet.setWarnings(warnings);
			sortCursorResultSet.setSubResultSet(implResultSet);
			sortCursorResultSet.setColumns(columns);
			sortCursorResultSet.setNotificationSink(this);

			// In the sort path the static layer reports to the sort layer, and only the sort layer
			// reports to this object, so maxCursorPosition comes from the sorted output.
			staticCursorResultSet.setNotificationSink(sortCursorResultSet);
			sortCursorResultSet.setSortCriteria(statement.sortDescriptor);

			implResultSet = sortCursorResultSet;
		}

		// The sort path already supplies a static layer, so a scroll-insensitive set does not get
		// a second one.
		if( resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE && staticCursorResultSet == null )
		{
			staticCursorResultSet = new BaseImplStaticCursorResultSet();
			staticCursorResultSet.setImplStatement(statement.getImplStatement());
			staticCursorResultSet.setWarnings(warnings);
			staticCursorResultSet.setSubResultSet(implResultSet);
			staticCursorResultSet.setColumns(columns);
			staticCursorResultSet.setNotificationSink(this);
			implResultSet = staticCursorResultSet;
		}

		// postSetupInitialize runs only after the whole chain is linked, innermost layer first:
		// filter, then static, then sort.
		if( filterCursorResultSet != null )
			filterCursorResultSet.postSetupInitialize();
		if( staticCursorResultSet != null )
			staticCursorResultSet.postSetupInitialize();
		if( sortCursorResultSet != null )
			sortCursorResultSet.postSetupInitialize();
	}

	public void clearWarnings() throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			warnings.clear();
 		}
	}

	/**
	 * Does not check the closed flag, so a second call skips the inner close but calls
	 * statement.resultSetClosed again.
	 */
	public void close() throws SQLException
	{
 		synchronized(connection)
 		{
			closed = true;
			if( implResultSet != null )
			{
				// The chain is closed from its outermost layer.
				implResultSet.close();
				// Cleared before closeStreams, which is called with false, the only argument under
				// which it never touches implResultSet.
				implResultSet = null;
			}
			closeStreams(false);
			// Tells the parent statement that this result set is finished.
			statement.resultSetClosed(this);
 		}
	}

	/**
	 * Closes every stream and reader handed out since the last move. With usingGetData true (the
	 * getter path) it acts only under forward-only column access (mode 1), so in other modes
	 * earlier streams stay open while more columns of the same row are read. With false (moves and
	 * close) it always closes them.
	 */
	private void closeStreams(boolean usingGetData)
	{
		// Column access mode 1 is forward-only column access.
		if( usingGetData && (implResultSet.getColumnAccess() != 1) )
			return;

		int numOpenStreams = streamsReturned.size();
		for( int i = 0; i < numOpenStreams; i++ )
		{
			Object streamOrReader = streamsReturned.elementAt(i);
			// IOExceptions are swallowed so that a failing close does not leave the remaining
			// streams open.
			try
			{
				if( streamOrReader instanceof InputStream )
					((InputStream)streamOrReader).close();
				else
					((Reader)streamOrReader).close();
			}
			catch(IOException ioEx)
			{
			}
		}
		// A fresh vector replaces the old one only when something was closed; an empty vector is
		// kept as is.
		if( numOpenStreams > 0 )
			streamsReturned = new Vector();
	}

	/**
	 * Shared prelude for the movement methods. The closed check comes first, then warnings are
	 * cleared, old streams are closed, and column tracking is reset so the new row can be read
	 * from column 1.
	 */
	private void commonFetchInitialize() throws SQLException
	{
		validateClosedState();
		clearWarnings();
		closeStreams(false);
		lastColumnAccessed = 0;
	}

	public void deleteRow() throws SQLException
	{
		synchronized (connection)
		{
			validateClosedState();
			String [] fields = { "ResultSet.deleteRow" };
			throw connection.exceptions.getException(6004, fields);
		}
	}

	/**
	 * Called by the inner chain when it reaches the end of its rows. The reported position
	 * replaces both the maxRows cap and the unknown -1.
	 */
	public void endOfResultSetReached(int maxPosition)
	{
		maxCursorPosition = maxPosition;
	}

	/**
	 * Resolves a name through the column list, where ordinal 0 means no match. Unlike
	 * getColumnOrdinal, the exception thrown here carries no column name.
	 */
	public int findColumn(String columnName) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			int columnOrd = columns.getOrdinal(columnName);
			if( columnOrd == 0 )
				throw exceptions.getException(6006, "42S22");
	
			return columnOrd;
 		}
	}

	/**
	 * Tries row 1 directly. On failure it returns false and leaves the cursor where it was.
	 */
	public boolean first() throws SQLException
	{
 		synchronized(connection)
 		{
			boolean returnValue = false;

			// Do initialization that's common for the several
			// fetch operations, and check that this result
			// set is definitely scrollable.
			commonFetchInitialize();
			validateScrollable("ResultSet.first");
	
			if( implResultSet.positionCursor(1) )
			{
				cursorPosition = 1;
				returnValue = true;
			}
	
			return returnValue;
 		}
	}

	/**
	 * Throws without checking the closed state.
	 */
	public java.sql.Array getArray(int i) throws SQLException
	{
		synchronized (connection)
		{
			String [] fields = { "ResultSet.getArray" };
			throw connection.exceptions.getException(6004, fields);
		}
	}

	public java.sql.Array getArray(String str) throws SQLException
	{
		synchronized (connection)
		{
			String [] fields = { "ResultSet.getArray" };
			throw connection.exceptions.getException(6004, fields);
		}
	}

	/**
	 * Typed getters share one sequence: closed check, on-row check, closing of older streams under
	 * forward-only access, column check and tracking, a fetch of BaseData for the requested kind,
	 * NULL recorded for wasNull, then conversion.
	 */
	public InputStream getAsciiStream(int columnNum) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			BaseData dataObj = implResultSet.getData(columnNum,BaseData.ASCIIINPUTSTREAM);
			lastGetWasNull = (dataObj.type == BaseData.NULL);
			// Truncation is applied before the stream is built, so maxFieldSize caps what the
			// caller can read.
			BaseData.truncate(dataObj, maxFieldSize, exceptions);
			InputStream returnedStream =
				(InputStream)dataObj.getLongData(BaseData.ASCIIINPUTSTREAM,
													connection,exceptions);
			// Recorded so that the next move or close closes the stream for the caller.
			if( returnedStream != null )
				streamsReturned.addElement(returnedStream);
			return returnedStream;
 		}
	}

	/**
	 * The name is resolved outside the lock, and an unknown name throws from getColumnOrdinal
	 * before the delegate runs.
	 */
	public InputStream getAsciiStream(String columnName) throws SQLException
	{
		return getAsciiStream(getColumnOrdinal(columnName));
	}

	public BigDecimal getBigDecimal(int columnNum) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			BaseData dataObj = implResultSet.getData(columnNum,BaseData.BIGDECIMAL);
			lastGetWasNull = (dataObj.type == BaseData.NULL);
			// The BigDecimal comes from BaseData.getData for the BIGDECIMAL kind, including when
			// the column is NULL.
			return (BigDecimal)dataObj.getData(BaseData.BIGDECIMAL,exceptions);
 		}
	}

	/**
	 * The caller's scale is not used to pick the column but is passed through to the conversion in
	 * getData.
	 */
	public BigDecimal getBigDecimal(int columnNum, int unusedScale)
		throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			BaseData dataObj = implResultSet.getData(columnNum,BaseData.BIGDECIMAL);
			lastGetWasNull = (dataObj.type == BaseData.NULL);
			return (BigDecimal)dataObj.getData(BaseData.BIGDECIMAL,
												unusedScale,exceptions);
 		}
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException
	{
		return getBigDecimal(getColumnOrdinal(columnName));
	}

	public BigDecimal getBigDecimal(String columnName, int unusedScale)
		throws SQLException
	{
		return getBigDecimal(getColumnOrdinal(columnName),unusedScale);
	}

	/**
	 * Same sequence as getAsciiStream, but requests and returns the binary stream form.
	 */
	public InputStream getBinaryStream(int columnNum) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			BaseData dataObj = implResultSet.getData(columnNum,BaseData.BINARYINPUTSTREAM);
			lastGetWasNull = (dataObj.type == BaseData.NULL);
			BaseData.truncate(dataObj, maxFieldSize, exceptions);
			InputStream returnedStream =
				(InputStream)dataObj.getLongData(BaseData.BINARYINPUTSTREAM,
													connection,exceptions);
			if( returnedStream != null )
				streamsReturned.addElement(returnedStream);
			return returnedStream;
 		}
	}

	public InputStream getBinaryStream(String columnName) throws SQLException
	{
		return getBinaryStream(getColumnOrdinal(columnName));
	}

	/**
	 * Unsupported; no state is checked before throwing.
	 */
	public java.sql.Blob getBlob(int i) throws SQLException {
  		synchronized(connection)
 		{
			String [] fields = { "ResultSet.getBlob" };
			throw connection.exceptions.getException(6004, fields);
 		}
   	}

	public java.sql.Blob getBlob(String str) throws SQLException
	{
		synchronized (connection)
		{
			String [] fields = { "ResultSet.getBlob" };
			throw connection.exceptions.getException(6004, fields);
		}
	}

	/**
	 * The converted object is unboxed to the primitive that getBoolean returns.
	 */
	public boolean getBoolean(int columnNum) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			BaseData dataObj = implResultSet.getData(columnNum,BaseData.BOOLEAN);
			lastGetWasNull = (dataObj.type == BaseData.NULL);
			return ((Boolean)dataObj.getData(BaseData.BOOLEAN,
												exceptions)).booleanValue();
 		}
	}

	public boolean getBoolean(String columnName) throws SQLException
	{
		return getBoolean(getColumnOrdinal(columnName));
	}

	public byte getByte(int columnNum) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			// Fetched as BaseData.BYTE and unboxed from the Byte that getData returns.
			BaseData dataObj = implResultSet.getData(columnNum,BaseData.BYTE);
			lastGetWasNull = (dataObj.type == BaseData.NULL);
			return ((Byte)dataObj.getData(BaseData.BYTE,
											exceptions)).byteValue();
 		}
	}

	public byte getByte(String columnName) throws SQLException
	{
		return getByte(getColumnOrdinal(columnName));
	}

	/**
	 * The byte array is cut to maxFieldSize before it is returned.
	 */
	public byte[] getBytes(int columnNum) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			BaseData dataObj = implResultSet.getData(columnNum,BaseData.BYTE_ARRAY);
			lastGetWasNull = (dataObj.type == BaseData.NULL);
			BaseData.truncate(dataObj, maxFieldSize, exceptions);
			return (byte[])dataObj.getData(BaseData.BYTE_ARRAY,exceptions);
 		}
	}

	public byte[] getBytes(String columnName) throws SQLException
	{
		return getBytes(getColumnOrdinal(columnName));
	}

	/**
	 * The reader is held in a local declared outside the lock and returned after the monitor is
	 * released. Unlike the byte streams, no maxFieldSize truncation is applied.
	 */
	public Reader getCharacterStream(int columnNum) throws SQLException
	{
		Reader returnValue = null;
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			BaseData dataObj =
				implResultSet.getData(columnNum,BaseData.CHARACTERSTREAMREADER);
			lastGetWasNull = (dataObj.type == BaseData.NULL);
			returnValue = (Reader)dataObj.getData(BaseData.CHARACTERSTREAMREADER,exceptions);
			if( returnValue != null )
				streamsReturned.addElement(returnValue);
 		}
		return returnValue;
	}

	/**
	 * Wraps the delegate in the connection lock, which the delegate then reenters.
	 */
	public Reader getCharacterStream(String columnName) throws SQLException
	{
		synchronized(connection)
		{
			return getCharacterStream(getColumnOrdinal(columnName));
		}
	}

	public java.sql.Clob getClob(int i) throws SQLException {
		synchronized (connection)
		{
			 String [] fields = { "ResultSet.getClob" };
			throw connection.exceptions.getException(6004, fields);
		}
	}

	public java.sql.Clob getClob(String str) throws SQLException
	{
		synchronized (connection)
		{
			String [] fields = { "ResultSet.getClob" };
			throw connection.exceptions.getException(6004, fields);
		}
	}

	/**
	 * Package-level helper with no lock and no closed check; the name-based methods call it.
	 * Ordinal 0 from the column list means the name was not found, and the exception names the
	 * missing column.
	 */
	int getColumnOrdinal(String columnName) throws SQLException
	{
		int columnOrd = columns.getOrdinal(columnName);

		if( columnOrd == 0 )
		{
			String [] fields = { columnName };
			throw exceptions.getException(6006,
											fields,"42S22");
		}
		
		return columnOrd;
	}

	/**
	 * Always CONCUR_READ_ONLY, but it still fails on a closed set.
	 */
	public int getConcurrency() throws SQLException {
		synchronized (connection)
		{
			validateClosedState();
			return resultSetConcurrency;
		}
	}

	/**
	 * Named cursors are not supported; the closed state is checked first.
	 */
	public String getCursorName() throws SQLException
	{
		synchronized(connection)
		{
			validateClosedState();
			String [] fields = { "ResultSet.getCursorName" };
			throw connection.exceptions.getException(6004, fields);
		}
	}

	public java.sql.Date getDate(int columnNum) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
    	    // Fetched as BaseData.DATE and cast to java.sql.Date after the NULL flag is recorded.
    	    BaseData dataObj = implResultSet.getData(columnNum,BaseData.DATE);
        	lastGetWasNull = (dataObj.type == BaseData.NULL);
            return (java.sql.Date)dataObj.getData(BaseData.DATE,exceptions);
 		}
	}

	/**
	 * Runs the full getter validation and then always throws. Streams are closed and
	 * lastColumnAccessed is advanced anyway, so under forward-only access this column can no
	 * longer be read on this row.
	 */
	public java.sql.Date getDate(int columnNum, Calendar cal) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			String [] fields = { "ResultSet.getDate" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public java.sql.Date getDate(String columnName) throws SQLException
	{
		return getDate(getColumnOrdinal(columnName));
	}

	/**
	 * The name is resolved under the lock and the delegate throws the same unsupported error after
	 * validation.
	 */
	public Date getDate(String columnName, Calendar cal) throws SQLException
	{
		java.sql.Date dateObj;
		synchronized(connection)
		{
			dateObj = getDate(getColumnOrdinal(columnName),cal);
		}
		return dateObj;
	}

	public double getDouble(int columnNum) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			BaseData dataObj = implResultSet.getData(columnNum,BaseData.DOUBLE);
			lastGetWasNull = (dataObj.type == BaseData.NULL);
			// The converted Double is unboxed into the primitive result.
			Double obj = (Double)dataObj.getData(BaseData.DOUBLE,exceptions);
			double retVal = obj.doubleValue();
			return retVal;
 		}
	}

	public double getDouble(String columnName) throws SQLException
	{
		return getDouble(getColumnOrdinal(columnName));
	}

	/**
	 * Reports the stored direction; setFetchDirection changes it only for scrollable sets.
	 */
	public int getFetchDirection() throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			return fetchDirection;
 		}
	}

	public int getFetchSize() throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			return rowsFetchSize;
 		}
	}

	public float getFloat(int columnNum) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			BaseData dataObj = implResultSet.getData(columnNum,BaseData.FLOAT);
			lastGetWasNull = (dataObj.type == BaseData.NULL);
			// The converted Float is unboxed into the primitive result.
			return ((Float)dataObj.getData(BaseData.FLOAT,
											exceptions)).floatValue();
 		}
	}

	public float getFloat(String columnName) throws SQLException
	{
		return getFloat(getColumnOrdinal(columnName));
	}

	public int getInt(int columnNum) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			BaseData dataObj = implResultSet.getData(columnNum,BaseData.INTEGER);
			lastGetWasNull = (dataObj.type == BaseData.NULL);
			// The converted Integer is unboxed into the primitive result.
			return ((Integer)dataObj.getData(BaseData.INTEGER,
												exceptions)).intValue();
 		}
	}

	public int getInt(String columnName) throws SQLException
	{
		return getInt(getColumnOrdinal(columnName));
	}

	public long getLong(int columnNum) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			BaseData dataObj = implResultSet.getData(columnNum,BaseData.LONG);
			lastGetWasNull = (dataObj.type == BaseData.NULL);
			// The converted Long is unboxed into the primitive result.
			return ((Long)dataObj.getData(BaseData.LONG,
											exceptions)).longValue();
 		}
	}

	public long getLong(String columnName) throws SQLException
	{
		return getLong(getColumnOrdinal(columnName));
	}

	/**
	 * Builds a new metadata object over this result set on each call.
	 */
	public ResultSetMetaData getMetaData() throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			return new BaseResultSetMetaData(this,exceptions);
 		}
	}

	/**
	 * Picks the Java object type from the column's JDBC type. A NULL value returns null at once
	 * and skips truncation and conversion.
	 */
	public Object getObject(int columnNum) throws SQLException
	{
 		synchronized(connection)
 		{
			int typeNum;
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			// The column's JDBC type is mapped to the BaseData kind requested from the inner
			// source.
			typeNum = BaseData.mapJDBCTypeToJavaObjectType(columns.get(columnNum).type);
			BaseData dataObj = implResultSet.getData(columnNum,typeNum);
			lastGetWasNull = (dataObj.type == BaseData.NULL);
			if( lastGetWasNull )
				return null;
			else
			{
				BaseData.truncate(dataObj, maxFieldSize, exceptions);
				return dataObj.getData(typeNum,exceptions);
			}
 		}
	}

	/**
	 * The type map is ignored; the column's own JDBC type decides the result.
	 */
	public Object getObject(int columnNum, Map unusedMap) throws SQLException
	{
		Object obj;
 		synchronized(connection)
 		{
			obj = getObject(columnNum);
 		}
		return obj;
	}

	public Object getObject(String columnName) throws SQLException
	{
		Object obj;
		synchronized(connection)
		{
			obj = getObject(getColumnOrdinal(columnName));
		}
		return obj;
	}

	public Object getObject(String columnName, Map unusedMap) throws SQLException
	{
		Object obj;
		synchronized(connection)
		{
			obj = getObject(columnName);
		}
		return obj;
	}

	/**
	 * Reference values are not supported; no state is checked before throwing.
	 */
	public Ref getRef(int columnIndex) throws SQLException {
		synchronized (connection)
		{
			String [] fields = { "ResultSet.getRef" };
			throw connection.exceptions.getException(6004, fields);
		}
	}

  	public Ref getRef(String str) throws SQLException
  	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.getRef" };
			throw connection.exceptions.getException(6004, fields);
 		}
  	}

	/**
	 * Returns 0 before the first row and, once the count is known, after the last. With 10 rows
	 * and the cursor at 11 it gives 0. While the count is unknown, the cursor number is returned
	 * as is.
	 */
	public int getRow() throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			return (cursorPosition==0
				|| (maxCursorPosition > -1 && cursorPosition > maxCursorPosition)
					? 0 : cursorPosition);
 		}
	}

	public short getShort(int columnNum) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			BaseData dataObj = implResultSet.getData(columnNum,BaseData.SHORT);
			lastGetWasNull = (dataObj.type == BaseData.NULL);
			// The converted Short is unboxed into the primitive result.
			return ((Short)dataObj.getData(BaseData.SHORT,
											exceptions)).shortValue();
 		}

	}

	public short getShort(String columnName) throws SQLException
	{
		return getShort(getColumnOrdinal(columnName));
	}

	/**
	 * Returns the parent statement, which owns this result set's lifetime through resultSetClosed.
	 */
	public Statement getStatement() throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			return this.statement;
 		}
	}

	/**
	 * The string is truncated to maxFieldSize before conversion.
	 */
	public String getString(int columnNum) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			BaseData dataObj = implResultSet.getData(columnNum,BaseData.STRING);
			lastGetWasNull = (dataObj.type == BaseData.NULL);
			BaseData.truncate(dataObj, maxFieldSize, exceptions);
			return (String)dataObj.getData(BaseData.STRING,exceptions);
 		}
	}

	public String getString(String columnName) throws SQLException
	{
		return getString(getColumnOrdinal(columnName));
	}

	public Time getTime(int columnNum) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
   		    // Fetched as BaseData.TIME and cast to java.sql.Time after the NULL flag is recorded.
   		    BaseData dataObj = implResultSet.getData(columnNum,BaseData.TIME);
       	    lastGetWasNull = (dataObj.type == BaseData.NULL);
            return (Time)dataObj.getData(BaseData.TIME,exceptions);
 		}
	}

	/**
	 * Like the calendar form of getDate, it validates and advances column tracking, then throws.
	 */
	public Time getTime(int columnNum, Calendar cal) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateCursorPosition();
			closeStreams(true);
			validateColumnIndex(columnNum);
			String [] fields = { "ResultSet.getTime" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public Time getTime(String columnName) throws SQLException
	{
		return getTime(getColumnOrdinal(columnName));
	}

	public Time getTime(String columnName, Calendar cal) throws SQLException
	{
		Time timeObj;
		synchronized(connection)
		{
			timeObj = getTime(getColumnOrdinal(columnName),cal);
		}
		return timeObj;
	}

	/**
	 * Fetched as BaseData.TIMESTAMP and cast after the NULL flag is recorded.
	 */
	public Timestamp getTimestamp(int columnNum) throws SQLException
	{
 	    synchronized(connection)
        {
    			validateClosedState();
   		    validateCursorPosition();
         	closeStreams(true);
        	validateColumnIndex(columnNum);
    	    BaseData dataObj = implResultSet.getData(columnNum,BaseData.TIMESTAMP);
       	    lastGetWasNull = (dataObj.type == BaseData.NULL);
            return (Timestamp)dataObj.getData(BaseData.TIMESTAMP,exceptions);
        }
	}

	/**
	 * Validates and advances column tracking, then throws; calendar conversion is not offered.
	 */
	public Timestamp getTimestamp(int columnNum, Calendar cal) throws SQLException
	{
		 synchronized(connection)
 		{
			validateClosedState();
    		validateCursorPosition();
    		closeStreams(true);
    		validateColumnIndex(columnNum);
			String [] fields = { "ResultSet.getTimestamp" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public Timestamp getTimestamp(String columnName) throws SQLException
	{
		return getTimestamp(getColumnOrdinal(columnName));
	}

	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException
	{
		Timestamp timestampObj;
		synchronized(connection)
		{
			timestampObj =	getTimestamp(getColumnOrdinal(columnName), cal);
		}
		return timestampObj;
	}

	/**
	 * Answers without a closed check, unlike most accessors.
	 */
	public int getType() throws SQLException
	{
 		synchronized(connection)
 		{
			return resultSetType;
 		}
	}

	/**
	 * Throws without any validation; it goes through the shared exceptions object rather than the
	 * connection's.
	 */
	public java.io.InputStream getUnicodeStream(int columnNum) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.getUnicodeStream" };
			throw exceptions.getException(6004, fields);
 		}
	}

    /**
     * getColumnOrdinal runs first, so an unknown name throws the column error instead of the
     * unsupported one.
     */
    public java.io.InputStream getUnicodeStream(String columnName) throws SQLException
    {
		return getUnicodeStream(getColumnOrdinal(columnName));
   	}

	/**
	 * Returns the chain shared with the inner layers; moves clear it through
	 * commonFetchInitialize.
	 */
	public SQLWarning getWarnings() throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			return warnings.get();
 		}
	}

	public void insertRow() throws SQLException
	{
		synchronized (connection)
		{
			validateClosedState();
			String [] fields = { "ResultSet.insertRow" };
			throw connection.exceptions.getException(6004, fields);
		}
	}

	/**
	 * Requires a known, non-empty count, so it answers false for an empty set and while the count
	 * is unknown.
	 */
	public boolean isAfterLast() throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateScrollable("ResultSet.isAfterLast");
			return (maxCursorPosition > 0 && cursorPosition > maxCursorPosition);
 		}
	}

	/**
	 * True at cursor 0 unless the set is known to be empty; a set with unknown count counts as
	 * non-empty here.
	 */
	public boolean isBeforeFirst() throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateScrollable("ResultSet.isBeforeFirst");
			return (maxCursorPosition != 0 && cursorPosition == 0);
 		}
	}

	public boolean isClosed()
	{
 		synchronized(connection)
 		{
			return closed;
 		}
	}

	/**
	 * True on row 1 unless the set is known to be empty.
	 */
	public boolean isFirst() throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateScrollable("ResultSet.isFirst");
			return (maxCursorPosition != 0 && cursorPosition == 1);
 		}
	}

	/**
	 * True only when the count is known. While it is still unknown this answers false even on what
	 * is in fact the final row.
	 */
	public boolean isLast() throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			validateScrollable("ResultSet.isLast");

			if (maxCursorPosition > 0 && cursorPosition == maxCursorPosition)
				return true;
			else
				return false;
 		}
	}

	/**
	 * Moves to the last row by first running afterLast, which fixes the count and may read every
	 * row.
	 */
	public boolean last() throws SQLException
	{
 		synchronized(connection)
 		{
			boolean	flag = false;
	
			// Do initialization that's common for the several
			// fetch operations, and check that this result
			// set is definitely scrollable.
			commonFetchInitialize();
			validateScrollable("ResultSet.last");
	
			// call afterLast() to make sure the max position is set
			afterLast();

			// A position after the last row of 1 or less means there are no rows
			if( cursorPosition > 1)
			{
				// Example: with 10 rows afterLast leaves the cursor at 11, then row 10 is
				// requested. On failure the cursor stays after the last row.
				flag = implResultSet.positionCursor(maxCursorPosition);

				if( flag )
					cursorPosition = maxCursorPosition;
			}

			return flag;
 		}
   	}

	/**
	 * Throws with a different code from the unsupported update methods, and without a closed
	 * check.
	 */
	public void moveToCurrentRow() throws SQLException
	{
		synchronized (connection)
		{
			String [] fields = { "ResultSet.moveToCurrentRow" };
			// Error 6020 is raised here instead of the 6004 used by the other unsupported methods.
			throw connection.exceptions.getException(6020, fields);
		}
	}

	public void moveToInsertRow() throws SQLException
	{
		synchronized (connection)
		{
			validateClosedState();
			String [] fields = { "ResultSet.moveToInsertRow" };
			throw connection.exceptions.getException(6004, fields);
		}
	}

	/**
	 * The only movement method that works on forward-only sets, since it never calls
	 * validateScrollable. It returns whether a row is now current.
	 */
	public boolean next() throws SQLException
	{
 		synchronized(connection)
 		{
            boolean canCompleteRequest = true;
    
            commonFetchInitialize();

            // A set known to be empty never moves.
            if( maxCursorPosition == 0 )
                canCompleteRequest = false;
            else if( maxCursorPosition > -1 )
            {
                if( maxCursorPosition == cursorPosition )
                {
                    cursorPosition++;
                    canCompleteRequest = false;
                }
                else if( maxCursorPosition < cursorPosition )
                    canCompleteRequest = false;
            }
    
            if( canCompleteRequest )
            {
                // Advances first, then asks the inner chain for that row.
                cursorPosition++;
                boolean bFound = implResultSet.positionCursor(cursorPosition);
                if( bFound )
                    canCompleteRequest = true;
                else
                {
                    canCompleteRequest = false;
                    // Not finding the row fixes the count. Example: with maxRows 100 but only 3
                    // rows, the failure at cursor 4 sets maxCursorPosition to 3, leaving the
                    // cursor after the last row.
                    maxCursorPosition = cursorPosition-1;
                }
            }
    
            return canCompleteRequest;
 		}
	}

	/**
	 * Steps back one row. From after the last row (max+1) it lands on the last row; from cursor 0
	 * it stays at 0 and fails.
	 */
	public boolean previous() throws SQLException
	{
 		synchronized(connection)
 		{
			boolean	flag = true;
	
			// Do initialization that's common for the several
			// fetch operations, and check that this result
			// set is definitely scrollable.
			commonFetchInitialize();
			validateScrollable("ResultSet.previous");
	
			// A known-empty set fails without moving.
			if( maxCursorPosition == 0 )
				flag = false;
			else
			{
				if( cursorPosition > 0 )
					cursorPosition--;
				// Reaching 0 means before the first row, which is not a row, so no positioning is
				// requested.
				if( cursorPosition == 0 )
					flag = false;
				else
					flag = implResultSet.positionCursor(cursorPosition);
			}
			return flag;
 		}
	}

	public void refreshRow() throws SQLException
	{
		synchronized (connection)
		{
			String [] fields = { "ResultSet.refreshRow" };
			throw connection.exceptions.getException(6020, fields);
		}
	}

	/**
	 * Moves by a signed offset from the current row. It throws SQLState HY109 when the set is
	 * empty or the cursor is not on a row.
	 */
	public boolean relative(int row) throws SQLException
	{
 		synchronized(connection)
 		{
			boolean	flag = true;

			commonFetchInitialize();
			validateScrollable("ResultSet.relative");
	
			if( maxCursorPosition == 0 )
			{
				// There are no rows at all.
				throw exceptions.getException(6043, "HY109");
			}

			// Before the first row, or after the last once the count is known, there is no current
			// row to offset from.
			if( cursorPosition == 0 || (maxCursorPosition > -1 && cursorPosition > maxCursorPosition) )
				throw exceptions.getException(6043, "HY109");
	
			if( row == 0 )
				// A trivial but safe no-op case.
				flag = true;
			else
			{
				// Example: cursor 5 and row -3 give absolute(2). Cursor 2 and row -5 give -3,
				// which lands before the first row. Cursor 5 and row 10 with 12 rows give
				// absolute(15), which ends after the last row.
				int newPosition = cursorPosition+row;
	
				if( newPosition <= 0 )
				{
					// An absolute move to row zero would not happen,
					// so position cursor at zero here directly.
					cursorPosition = 0;
					flag = false;
				}
				else
					flag = absolute(newPosition);
			}
			return flag;
 		}
   	}

	public boolean rowDeleted() throws SQLException
	{
		synchronized (connection)
		{
			String [] fields = { "ResultSet.rowDeleted" };
			throw connection.exceptions.getException(6020, fields);
		}
	}

	public boolean rowInserted() throws SQLException
	{
		synchronized (connection)
		{
			String [] fields = { "ResultSet.rowInserted" };
			throw connection.exceptions.getException(6020, fields);
		}
	}

	public boolean rowUpdated() throws SQLException
	{
		synchronized (connection)
		{
			String [] fields = { "ResultSet.rowUpdated" };
			throw connection.exceptions.getException(6020, fields);
		}
	}

	/**
	 * Allowed only on scrollable sets. The value is stored without a range check and is not passed
	 * to the inner source.
	 */
	public void setFetchDirection(int fetchDirection) throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();

			validateScrollable("ResultSet.setFetchDirection");
	
			this.fetchDirection = fetchDirection;
 		}
	}

    /**
     * Accepts 0 up to maxRows when maxRows is set. Example: with maxRows 50, 60 throws and 50 is
     * accepted.
     */
    public void setFetchSize(int fetchSize) throws SQLException
    {
 		synchronized(connection)
 		{
            validateClosedState();

            if( (fetchSize < 0)
                || (statement.maxRows > 0 && fetchSize > statement.maxRows) )
            {
				String [] fields = { "setFetchSize" };
                throw exceptions.getException(6003,fields);
            }

            this.rowsFetchSize = fetchSize;
            // Forwarded so the inner chain can use the new size on later fetches.
            implResultSet.setFetchSize(fetchSize);
 		}
    }

	/**
	 * No closed check or range check; the limit affects only values read after the call.
	 */
	public void setMaxFieldSize(int maxFieldSize) throws SQLException
	{
 		synchronized(connection)
 		{
			this.maxFieldSize = maxFieldSize;
 		}
	}

	/**
	 * Every update method throws, because concurrency is always read-only; the message names the
	 * method.
	 */
	public void updateAsciiStream(int columnIndex, java.io.InputStream inputStream, int param) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateAsciiStream" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateAsciiStream(String columnName, java.io.InputStream inputStream, int param) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateAsciiStream" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateBigDecimal(int columnIndex, BigDecimal bigDecimal) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateBigDecimal" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateBigDecimal(String columnName, BigDecimal bigDecimal) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateBigDecimal" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream inputStream, int param) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateBinaryStream" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateBinaryStream(String columnName, java.io.InputStream inputStream, int param) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateBinaryStream" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateBoolean(int columnIndex, boolean bool) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateBoolean" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateBoolean(String columnName, boolean bool) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateBoolean" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateByte(int columnIndex, byte byteValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateByte" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateByte(String columnName, byte byteValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateByte" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	/**
	 * Throws without checking the closed state; nothing is written.
	 */
	public void updateBytes(int columnIndex, byte[] value) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateBytes" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateBytes(String columnName, byte[] value) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateBytes" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader reader, int param) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateCharacterStream" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateCharacterStream(String columnName, java.io.Reader reader, int param) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateCharacterStream" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateDate(int columnIndex, java.sql.Date date) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateDate" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateDate(String columnName, java.sql.Date date) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateDate" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	/**
	 * Unsupported like the other updates; the locks serialize only the throw.
	 */
	public void updateDouble(int columnIndex, double doubleValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateDouble" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateDouble(String columnName, double doubleValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateDouble" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateFloat(int columnIndex, float floatValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateFloat" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateFloat(String columnName, float floatValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateFloat" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateInt(int columnIndex, int intValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateInt" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateInt(String columnName, int intValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateInt" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateLong(int columnIndex, long longValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateLong" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateLong(String columnName, long longValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateLong" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	/**
	 * Throws without checking the closed state; nothing is written.
	 */
	public void updateNull(int columnIndex) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateNull" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateNull(String columnName) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateNull" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateObject(int columnIndex, Object object) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateObject" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateObject(int columnIndex, Object object, int param) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateObject" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateObject(String columnName, Object object) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateObject" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateObject(String columnName, Object object, int param) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateObject" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	/**
	 * Throws without a closed check, unlike deleteRow and insertRow.
	 */
	public void updateRow() throws SQLException
	{
		synchronized (connection)
		{
			String [] fields = { "ResultSet.updateRow" };
			throw connection.exceptions.getException(6004, fields);
		}
	}

	public void updateShort(int columnIndex, short shortValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateShort" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateShort(String columnName, short shortValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateShort" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	/**
	 * Unsupported like the other updates; the value is ignored.
	 */
	public void updateString(int columnIndex, String stringValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateString" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateString(String columnName, String stringValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateString" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateTime(int columnIndex, java.sql.Time timeValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateTime" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateTime(String columnName, java.sql.Time timeValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateTime" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}	

	public void updateTimestamp(int columnIndex, java.sql.Timestamp timestampValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateTimestamp" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	public void updateTimestamp(String columnName, java.sql.Timestamp timestampValue) throws SQLException
	{
 		synchronized(connection)
 		{
			String [] fields = { "ResultSet.updateTimestamp" };
			throw connection.exceptions.getException(6004, fields);
 		}
	}

	/**
	 * Error 6010 is raised on any use after close by the methods that call this check.
	 */
	void validateClosedState() throws SQLException
	{
		if( closed == true )
		{
			throw exceptions.getException(6010);
		}
	}

	/**
	 * Checks the ordinal against the column list, then enforces forward-only column access.
	 * Example: in mode 1, reading column 3 and then column 2, or column 3 twice, throws SQLState
	 * HY010 until the next move resets tracking.
	 */
	void validateColumnIndex(int columnIndex) throws SQLException
	{
		if( !columns.isValidColumnOrdinal(columnIndex) )
		{
			String [] fields = { (new Integer(columnIndex)).toString() };
			throw exceptions.getException(6007,
								fields,"42S22");
		}

		/*
		The rule for forward-only column access is that once reading position
		advances past a column, that column may not be read a second time.
		*/
		if( columnIndex <= lastColumnAccessed
			&& implResultSet.getColumnAccess() == 1 )
		{
			String [] fields = { (new Integer(columnIndex)).toString() };
			throw exceptions.getException(6008,
								fields,"HY010");
		}

		// Recorded in every access mode, but enforced only in mode 1.
		lastColumnAccessed = columnIndex;
	}

	/**
	 * When the count is unknown only the lower bound is checked, so a cursor past the end can pass
	 * until the count is found.
	 */
	void validateCursorPosition() throws SQLException
	{
		// If the JDBC application appears not to be positioned
	    // on a valid row, explicitly throw an exception to indicate
	    // the problem.
		if ( cursorPosition < 1 || ((maxCursorPosition > -1) && (cursorPosition > maxCursorPosition)) )
		{
			throw exceptions.getException(6005,
										"24000");
		}
	}

	/**
	 * Only TYPE_SCROLL_INSENSITIVE counts as scrollable, so a scroll-sensitive set is rejected
	 * too. The error names the calling method.
	 */
	void validateScrollable(String methodName) throws SQLException
	{
		if( resultSetType != ResultSet.TYPE_SCROLL_INSENSITIVE )
		{
			String [] fields = { methodName };
			throw connection.exceptions.getException(6004, fields);
		}
	}

	/**
	 * Reflects the most recent typed getter. Because moves do not reset it, it can describe a
	 * value read on an earlier row.
	 */
	public boolean wasNull() throws SQLException
	{
 		synchronized(connection)
 		{
			validateClosedState();
			return lastGetWasNull;
 		}
	}

  //--------------------------------------------------------------------------
  // JDBC 3.0/4.x methods. Apart from unwrap/isWrapperFor, this driver
  // supports none of them.

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Returns this object cast to the interface when it implements it; any other interface throws
    // the unsupported error.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw unsupported("ResultSet.unwrap");
  }
  /**
   * No lock or closed check; answers from the class alone.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
  /**
   * These JDBC 4 methods throw without a lock or a closed check.
   */
  public URL getURL(int columnIndex) throws SQLException { throw unsupported("ResultSet.getURL"); }
  public URL getURL(String columnLabel) throws SQLException { throw unsupported("ResultSet.getURL"); }
  public void updateRef(int columnIndex, Ref x) throws SQLException { throw unsupported("ResultSet.updateRef"); }
  public void updateRef(String columnLabel, Ref x) throws SQLException { throw unsupported("ResultSet.updateRef"); }
  public void updateBlob(int columnIndex, Blob x) throws SQLException { throw unsupported("ResultSet.updateBlob"); }
  public void updateBlob(String columnLabel, Blob x) throws SQLException { throw unsupported("ResultSet.updateBlob"); }
  public void updateClob(int columnIndex, Clob x) throws SQLException { throw unsupported("ResultSet.updateClob"); }
  public void updateClob(String columnLabel, Clob x) throws SQLException { throw unsupported("ResultSet.updateClob"); }
  public void updateArray(int columnIndex, Array x) throws SQLException { throw unsupported("ResultSet.updateArray"); }
  public void updateArray(String columnLabel, Array x) throws SQLException {
    throw unsupported("ResultSet.updateArray");
  }
  public RowId getRowId(int columnIndex) throws SQLException { throw unsupported("ResultSet.getRowId"); }
  public RowId getRowId(String columnLabel) throws SQLException { throw unsupported("ResultSet.getRowId"); }
  public void updateRowId(int columnIndex, RowId x) throws SQLException { throw unsupported("ResultSet.updateRowId"); }
  public void updateRowId(String columnLabel, RowId x) throws SQLException {
    throw unsupported("ResultSet.updateRowId");
  }
  /**
   * Holdability is not reported; the call throws.
   */
  public int getHoldability() throws SQLException { throw unsupported("ResultSet.getHoldability"); }
  public void updateNString(int columnIndex, String x) throws SQLException {
    throw unsupported("ResultSet.updateNString");
  }
  public void updateNString(String columnLabel, String x) throws SQLException {
    throw unsupported("ResultSet.updateNString");
  }
  public void updateNClob(int columnIndex, NClob x) throws SQLException { throw unsupported("ResultSet.updateNClob"); }
  public void updateNClob(String columnLabel, NClob x) throws SQLException {
    throw unsupported("ResultSet.updateNClob");
  }
  public NClob getNClob(int columnIndex) throws SQLException { throw unsupported("ResultSet.getNClob"); }
  public NClob getNClob(String columnLabel) throws SQLException { throw unsupported("ResultSet.getNClob"); }
  public SQLXML getSQLXML(int columnIndex) throws SQLException { throw unsupported("ResultSet.getSQLXML"); }
  public SQLXML getSQLXML(String columnLabel) throws SQLException { throw unsupported("ResultSet.getSQLXML"); }
  public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
    throw unsupported("ResultSet.updateSQLXML");
  }
  public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
    throw unsupported("ResultSet.updateSQLXML");
  }
  public String getNString(int columnIndex) throws SQLException { throw unsupported("ResultSet.getNString"); }
  public String getNString(String columnLabel) throws SQLException { throw unsupported("ResultSet.getNString"); }
  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    throw unsupported("ResultSet.getNCharacterStream");
  }
  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    throw unsupported("ResultSet.getNCharacterStream");
  }
  public void updateNCharacterStream(int columnIndex, Reader reader, long length)
      throws SQLException {
    throw unsupported("ResultSet.updateNCharacterStream");
  }
  public void updateNCharacterStream(String columnLabel, Reader reader, long length)
      throws SQLException {
    throw unsupported("ResultSet.updateNCharacterStream");
  }
  public void updateAsciiStream(int columnIndex, InputStream inputStream, long length)
      throws SQLException {
    throw unsupported("ResultSet.updateAsciiStream");
  }
  public void updateBinaryStream(int columnIndex, InputStream inputStream, long length)
      throws SQLException {
    throw unsupported("ResultSet.updateBinaryStream");
  }
  public void updateCharacterStream(int columnIndex, Reader reader, long length)
      throws SQLException {
    throw unsupported("ResultSet.updateCharacterStream");
  }
  public void updateAsciiStream(String columnLabel, InputStream inputStream, long length)
      throws SQLException {
    throw unsupported("ResultSet.updateAsciiStream");
  }
  public void updateBinaryStream(String columnLabel, InputStream inputStream, long length)
      throws SQLException {
    throw unsupported("ResultSet.updateBinaryStream");
  }
  public void updateCharacterStream(String columnLabel, Reader reader, long length)
      throws SQLException {
    throw unsupported("ResultSet.updateCharacterStream");
  }
  public void updateBlob(int columnIndex, InputStream inputStream, long length)
      throws SQLException {
    throw unsupported("ResultSet.updateBlob");
  }
  public void updateBlob(String columnLabel, InputStream inputStream, long length)
      throws SQLException {
    throw unsupported("ResultSet.updateBlob");
  }
  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
    throw unsupported("ResultSet.updateClob");
  }
  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
    throw unsupported("ResultSet.updateClob");
  }
  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
    throw unsupported("ResultSet.updateNClob");
  }
  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
    throw unsupported("ResultSet.updateNClob");
  }
  public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
    throw unsupported("ResultSet.updateNCharacterStream");
  }
  public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
    throw unsupported("ResultSet.updateNCharacterStream");
  }
  public void updateAsciiStream(int columnIndex, InputStream inputStream) throws SQLException {
    throw unsupported("ResultSet.updateAsciiStream");
  }
  public void updateBinaryStream(int columnIndex, InputStream inputStream) throws SQLException {
    throw unsupported("ResultSet.updateBinaryStream");
  }
  public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
    throw unsupported("ResultSet.updateCharacterStream");
  }
  public void updateAsciiStream(String columnLabel, InputStream inputStream) throws SQLException {
    throw unsupported("ResultSet.updateAsciiStream");
  }
  public void updateBinaryStream(String columnLabel, InputStream inputStream) throws SQLException {
    throw unsupported("ResultSet.updateBinaryStream");
  }
  public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
    throw unsupported("ResultSet.updateCharacterStream");
  }
  public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
    throw unsupported("ResultSet.updateBlob");
  }
  public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
    throw unsupported("ResultSet.updateBlob");
  }
  public void updateClob(int columnIndex, Reader reader) throws SQLException {
    throw unsupported("ResultSet.updateClob");
  }
  public void updateClob(String columnLabel, Reader reader) throws SQLException {
    throw unsupported("ResultSet.updateClob");
  }
  public void updateNClob(int columnIndex, Reader reader) throws SQLException {
    throw unsupported("ResultSet.updateNClob");
  }
  public void updateNClob(String columnLabel, Reader reader) throws SQLException {
    throw unsupported("ResultSet.updateNClob");
  }
  /**
   * Typed getObject throws, unlike the map-based forms, which delegate.
   */
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    throw unsupported("ResultSet.getObject");
  }
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    throw unsupported("ResultSet.getObject");
  }

  /**
   * Builds the exception without throwing it, so callers write throw unsupported(...). It uses the
   * same code and field layout as the older unsupported methods.
   */
  SQLException unsupported(String methodName) {
    return connection.exceptions.getException(6004, new String[] { methodName });
  }
}
