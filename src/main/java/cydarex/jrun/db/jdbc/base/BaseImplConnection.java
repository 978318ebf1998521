package cydarex.jrun.db.jdbc.base;

import cydarex.jrun.db.util.UtilDebug;

import java.sql.SQLException;

/**
 * An abstract class that actual implementation classes derive from.
 */
//  --------------------------------------------------------------------------
public abstract class BaseImplConnection
{
	/**
	 * Subclasses supply the driver-specific open, close and transaction steps. setup must run
	 * before addWarning or the error path of mapSQLTypeToJavaType, because both use fields that
	 * only setup assigns.
	 */
	private static String	    footprint = "$Revision:   1.17  $";

	/**
	 * Starts at 0 and changes by one per call, without synchronization, so callers must serialize
	 * addReference and removeReference.
	 */
	private int						references;
	
	public BaseConnectionProperties			connectProps;

	protected boolean				readOnlyMode;

	public BaseWarnings					warnings;
	public BaseExceptions				exceptions;

	public UtilDebug			debug;

//	Character for quoting around identifiers
	public char				quotingChar;

//  --------------------------------------------------------------------------
/**
 * Null constructor used by subclasses.
 *
 */
//  --------------------------------------------------------------------------
public BaseImplConnection ()
	{     
	this.references = 0;
	// The double quote is the standard SQL delimiter for identifiers; subclasses may assign
	// another character.
	this.quotingChar = '\"';
	}

//  --------------------------------------------------------------------------
/**
 * Adds a reference to this connection.
 */
//  --------------------------------------------------------------------------
public void addReference ()
	{
	this.references++;
	}

//  --------------------------------------------------------------------------
/**
 * adds an warning to out warning stack.  Users of our driver can use the 
 * SQLWarnings class to access these messages.
 *
 * @param warningNumber the message number for this warning.
 * @param sqlState		passed on to the warning stack.
 * @param vendorCode	passed on to the warning stack.
 */
//  --------------------------------------------------------------------------
public void addWarning (int warningNumber, String sqlState, int vendorCode)
	{
	// warnings is set only by setup; called before that, this line throws NullPointerException.
	this.warnings.add (warningNumber, sqlState, vendorCode);
	}

//  --------------------------------------------------------------------------
/**
 * Closes this object
 *
 */
//  --------------------------------------------------------------------------
public abstract void close () throws SQLException;

//  --------------------------------------------------------------------------
/**
 * Attempts to commit a transaction in a driver-specific manner.
 * 
 */
//  --------------------------------------------------------------------------
protected abstract void commitTransaction () throws SQLException;

//  --------------------------------------------------------------------------
/**
 * Implementation specific creation method
 *
 * @param	resultSetType	scroll characteristic of result set
 * @param	concurrency		specifics on cursor value for editing
 */
//  --------------------------------------------------------------------------
protected abstract BaseImplStatement createImplStatement (int resultSetType, int concurrency)
															throws SQLException;

//  --------------------------------------------------------------------------
/**
 * Returns the current catalog name in use by this drier.  Comes in handy for some
 * drivers that do not support catalogs and others that do.
 *
 */
//  --------------------------------------------------------------------------
protected String getCatalog () throws SQLException
	{
	// Default for drivers without catalogs.
	return null;
	}

//  --------------------------------------------------------------------------
/**
 * Accesses the current reference count 
 *
 */
//  --------------------------------------------------------------------------
public int getReferenceCount ()
	{
	return this.references;
	}

//  --------------------------------------------------------------------------
/**
 * Returns the current transaction isolation.
 * @return			an integer representing the current transaction isolation.
 */
//  --------------------------------------------------------------------------
protected int getTransactionIsolation () throws SQLException
	{
	// Default for drivers without transaction support; subclasses that support transactions
	// override it.
	return java.sql.Connection.TRANSACTION_NONE;
	}

//  --------------------------------------------------------------------------
/**
 * Maps a Java type code to a <code>java.sql.Types</code> value.
 * Unknown type codes map to 0.
 * 
 */
//  --------------------------------------------------------------------------
public int mapJavaTypeToSQLType (int typeCode)
	{
	// Codes outside 1001 to 1013 map to 0, which is the value of java.sql.Types.NULL.
	int		result = 0;

	switch (typeCode)
		{
		case BaseData.BYTE:	result = java.sql.Types.TINYINT; break;
		case BaseData.BYTE_ARRAY:	result = java.sql.Types.BINARY; break;
		case BaseData.SHORT:	result = java.sql.Types.SMALLINT; break;
		case BaseData.INTEGER:	result = java.sql.Types.INTEGER; break;
		case BaseData.LONG:	result = java.sql.Types.BIGINT; break;
		case BaseData.FLOAT:	result = java.sql.Types.REAL; break;
		case BaseData.DOUBLE:	result = java.sql.Types.DOUBLE; break;
		case BaseData.BIGDECIMAL:	result = java.sql.Types.NUMERIC; break;
		case BaseData.BOOLEAN:	result = java.sql.Types.BIT; break;
		case BaseData.STRING:	result = java.sql.Types.CHAR; break;
		case BaseData.DATE:	result = java.sql.Types.DATE; break;
		case BaseData.TIME:	result = java.sql.Types.TIME; break;
		case BaseData.TIMESTAMP:	result = java.sql.Types.TIMESTAMP; break;
		}
	
	return result;
	}

//  --------------------------------------------------------------------------
/**
 * This is a utility method.  It maps a <code>java.sql.Types</code> value
 * to a Java type code, throwing an SQLException for unsupported types.
 * 
 */
//  --------------------------------------------------------------------------
public int mapSQLTypeToJavaType (int sqlType) throws SQLException
	{
	int		result;

	// Several SQL types share one code, so the mapping does not round-trip. VARCHAR gives 1010,
	// which maps back to CHAR. Likewise FLOAT comes back as DOUBLE, DECIMAL as NUMERIC, and
	// VARBINARY as BINARY.
	switch (sqlType)
		{
		case java.sql.Types.BIT:			result = BaseData.BOOLEAN; break;
		case java.sql.Types.TINYINT:		result = BaseData.BYTE; break;
		case java.sql.Types.BIGINT:			result = BaseData.LONG; break;
		case java.sql.Types.LONGVARBINARY:
		case java.sql.Types.VARBINARY:
		case java.sql.Types.BINARY:			result = BaseData.BYTE_ARRAY; break;
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:		result = BaseData.STRING; break;
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:		result = BaseData.BIGDECIMAL; break;
		case java.sql.Types.INTEGER:		result = BaseData.INTEGER; break;
		case java.sql.Types.SMALLINT:		result = BaseData.SHORT; break;
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:			result = BaseData.DOUBLE; break;
		case java.sql.Types.REAL:			result = BaseData.FLOAT; break;
		case java.sql.Types.DATE:			result = BaseData.DATE; break;
		case java.sql.Types.TIME:			result = BaseData.TIME; break;
		case java.sql.Types.TIMESTAMP:		result = BaseData.TIMESTAMP; break;
		default:
			{     // the type doesn't match ANY of the above types
			// HY004 is the standard SQLState for an invalid SQL data type. This path needs the
			// exceptions field set by setup.
			throw exceptions.getException (6023, "HY004");
			}
		}

	return result;
	}

//  --------------------------------------------------------------------------
/**
 * Attempts to establish a connection in a driver-specific manner.
 *
 */
//  --------------------------------------------------------------------------
public abstract void open () throws SQLException;
  
//  --------------------------------------------------------------------------
/**
 * Removes a reference that was previously added.
 * 
 */
//  --------------------------------------------------------------------------
public void removeReference () throws SQLException
	{
	// Only decrements; nothing here closes or resets the connection when the count reaches zero.
	this.references--;
	}

//  --------------------------------------------------------------------------
/**
 * Attempts to reset a connection (if possible) and continue.
 * 
 */
//  --------------------------------------------------------------------------
public void reset () throws SQLException
	{
	}

//  --------------------------------------------------------------------------
/**
 * Attempts to rollback a transaction in a driver-specific manner.
 * 
 */
//  --------------------------------------------------------------------------
protected abstract void rollbackTransaction () throws SQLException;
  
//  --------------------------------------------------------------------------
/**
 * Attempts to set the current catalog name of a connection in a driver-specific manner.
 *
 * @param	name	catalog name in use by the driver
 */
//  --------------------------------------------------------------------------
protected void setCatalog (String name) throws SQLException
	{
	}

//  --------------------------------------------------------------------------
/**
 * Attempts to set the current connection into read-only mode.
 * This method may not work on all drivers.  It can be overloaded by implementation
 * specific classes.
 *
 * @param	mode		true is read-only, false is in changable mode
 */
//  --------------------------------------------------------------------------
public void setReadOnly (boolean mode)
	{
	// Only records the flag; subclasses that can enforce read-only access must do so themselves.
	this.readOnlyMode = mode;
	}

//  --------------------------------------------------------------------------
/**
 * Attempts to set the current transaction isolation level in a driver-specific manner.
 *
 * @param	level		an integer representing the current transaction isolation level
 */
//  --------------------------------------------------------------------------
protected void setTransactionIsolation (int level) throws SQLException
	{
	}

//  --------------------------------------------------------------------------
/**
 * Connects a support class to our implementation class
 *
 */
//  --------------------------------------------------------------------------
protected final void setup (BaseConnectionProperties connectProps,
							BaseWarnings warnings, 
							BaseExceptions exceptions, 
							UtilDebug debug)
	{
	this.connectProps = connectProps;
	this.warnings = warnings; 
	this.exceptions = exceptions;
	this.debug    = debug;			  
	// setup clears read-only mode, so a setReadOnly(true) made before setup is lost.
	this.readOnlyMode = false;
	}

//  --------------------------------------------------------------------------
/**
 * Start manual transaction mode.
 * <p>
 * Some systems can handle the manual transaction mode differently so this method
 * is put here to simulate that.  The main objective was to prevent the use of
 * setAutocommit(false) always being fraught with some sort of special BEGIN TRAN
 * statement at all times.
 * </p>
 */
//  --------------------------------------------------------------------------
protected abstract void startManualTransactionMode () throws SQLException;

//  --------------------------------------------------------------------------
/**
 * Stops manual transaction mode.
 * <p>
 * Some systems can handle the manual transaction mode differently so this method
 * is put here to simulate that.  The main objective was to prevent the use of
 * setAutocommit(true) always being fraught with some sort of special commit
 * statement at all times.
 * </p>
 */
//  --------------------------------------------------------------------------
protected abstract void stopManualTransactionMode () throws SQLException;
}
