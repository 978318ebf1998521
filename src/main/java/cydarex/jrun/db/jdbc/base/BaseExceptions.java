package cydarex.jrun.db.jdbc.base;

import java.sql.SQLException;

/**
 * <code>BaseExceptions</code> is a factory for creating <code>SQLException</code>
 * objects.  This class allows developers to use locale-specific messages
 * when informing the user of SQL exceptions.<p>
 *
 * @see			SQLException
 * @see			BaseWarnings
 */
//  --------------------------------------------------------------------------
public final class BaseExceptions 
{
	/**
	 * Holds no state besides the message source. Each call builds a new exception and never throws
	 * it, so callers must throw the result themselves.
	 */
	private static final String		footprint = "$Revision:   1.4  $";

    /**
     * Every message comes from this one locale-specific source, loaded once in the constructor.
     */
    private BaseMessages             baseMessages;

	/**
	 * The standard general-error SQLState, used by every overload that is not given a state.
	 */
	private static final String		generalErrorSqlState = "HY000";

//  --------------------------------------------------------------------------
/**
 * Locale-specific creation method
 *
 * @param 	locale		select appropriate xml file of messages
 */
//  --------------------------------------------------------------------------
public BaseExceptions (String locale) throws SQLException
	{
	// A failure to load the messages propagates as SQLException, so no instance exists without a
	// message source.
	baseMessages = new BaseMessages (locale);
	}

//  --------------------------------------------------------------------------
/**
 * <code>getException</code> obtain SQLException based on a message
 * without format arguments.
 * <p>
 * The constructed SQLException has:
 *			String SQLState  = "HY000"
 *			int vendorCode   = 0
 *
 * @param 	errorKey	used to get a message from the message handler
 */
//  --------------------------------------------------------------------------
public SQLException getException (int errorKey)
	{
	String		errorMessage;

	// The last argument is true only in the overloads that also take a vendor code; all others
	// pass false.
	errorMessage = baseMessages.getMessage (errorKey, null, false);

	// This SQLException constructor leaves the vendor code at 0.
	return new SQLException (errorMessage, generalErrorSqlState);
	}

//  --------------------------------------------------------------------------
/**
 * <code>getException</code> obtain SQLException based on a message
 * without format arguments.
 * <p>
 * The constructed SQLException has:
 *			String SQLState  = sqlError
 *			int vendorCode   = 0
 *
 * @param 	errorKey	used to get a message from the message handler
 * @param 	sqlError	SQLState of the exception
 */
//  --------------------------------------------------------------------------
public SQLException getException (int errorKey, String sqlError)
	{
	String		errorMessage;

	errorMessage = baseMessages.getMessage (errorKey, null, false);

	// The given state is stored unchanged; a null here gives an exception whose getSQLState
	// returns null.
	return new SQLException (errorMessage, sqlError);
	}

//  --------------------------------------------------------------------------
/**
 * <code>getException</code> obtain SQLException from using message formatter.
 * <p>
 * Example of use:<br>
 *		getException (errorKey, formatArgs)
 *		would construct this SQLExeption:
 *			String message   = "Incorrect syntax near 'xxx'."
 *			String SQLState  = "HY000"
 *			int vendorCode   = 0
 *
 * @param 	errorKey	used to get a format message from the message handler
 * @param 	formatArgs	parameters for the formatting
 */
//  --------------------------------------------------------------------------
public SQLException getException (int errorKey, String[] formatArgs)
	{
	String		errorMessage;

	errorMessage = baseMessages.getMessage (errorKey, formatArgs, false);

	return new SQLException (errorMessage, generalErrorSqlState);
	}

//  --------------------------------------------------------------------------
/**
 * <code>getException</code> obtain SQLException from using message formatter.
 * <p>
 * Example of use:<br>
 *		getException (errorKey, formatArgs, sqlState)
 *		would construct this SQLExeption:
 *			String message   = "Incorrect syntax near 'xxx'."
 *			String SQLState  = sqlState
 *			int vendorCode   = 0
 *
 * @param 	errorKey	used to get a format message from the message handler
 * @param 	formatArgs	parameters for the formatting
 * @param 	sqlState	SQLState of the exception
 */
//  --------------------------------------------------------------------------
public SQLException getException (int errorKey, String[] formatArgs, String sqlState)
	{
	String		errorMessage;

	errorMessage = baseMessages.getMessage (errorKey, formatArgs, false);

	return new SQLException (errorMessage, sqlState);
	}

//  --------------------------------------------------------------------------
/**
 * <code>getException</code> obtain SQLException from using message formatter.
 * <p>
 * Example of use:<br>
 *		getException (errorKey, formatArgs, sqlState, vendorCode)
 *		would construct this SQLExeption:
 *			String message   = "Incorrect syntax near 'xxx'.\nError number 'yyy'."
 *			String SQLState  = sqlState
 *			int vendorCode   = vendorCode
 *
 * @param 	errorKey	used to get a format message from the message handler
 * @param 	formatArgs	parameters for the formatting
 * @param 	sqlState	SQLState of the exception
 * @param 	vendorCode	vendor code of the exception
 */
//  --------------------------------------------------------------------------
public SQLException getException (int errorKey, String[] formatArgs, String sqlState, int vendorCode)
	{
	String		errorMessage;

	errorMessage = baseMessages.getMessage (errorKey, formatArgs, true);

	// SQLState and vendor code are stored exactly as given; neither is checked.
	return new SQLException (errorMessage, sqlState, vendorCode);
	}

//  --------------------------------------------------------------------------
/**
 * Takes an <code>Exception</code> object and returns an <code>SQLException</code>.
 * <p>
 * The text is pulled from the exception and the general error SQLState is used.
 * 
 * @param 	e			<code>Exception</code> from another library
 * @return				<code>SQLException</code> created from given <code>Exception</code>
 * 						
 */
//  --------------------------------------------------------------------------
public SQLException getException (Exception e)
	{
	// Wrapped exceptions keep their own text, which goes through formatMessage with no arguments
	// instead of being looked up by key. The original exception is not attached to the result.
	String		message      = baseMessages.formatMessage (e.getMessage (), null, false);
	
	return new SQLException(message, generalErrorSqlState);
	}

//  --------------------------------------------------------------------------
/**
 * Takes an <code>Exception</code> object and returns an <code>SQLException</code>.
 * <p>
 * The text is pulled from the exception and the given SQLState is used
 * <p>
 * 
 * @param 	e			<code>Exception</code> from another library
 * @param 	sqlState	SQLState that might have been coded
 * @return				<code>SQLException</code> created from given <code>Exception</code>
 * 						
 */
//  --------------------------------------------------------------------------
public SQLException getException (Exception e, String sqlState)
	{
	String		message      = baseMessages.formatMessage (e.getMessage (), null, false);
	
	return new SQLException(message, sqlState);
	}

//  --------------------------------------------------------------------------
/**
 * Takes an <code>Exception</code> object and returns an <code>SQLException</code>.
 * <p>
 * The text is pulled from the exception and the given SQLState and vendor
 * code are used
 * <p>
 * 
 * @param 	e			<code>Exception</code> from another library
 * @param 	sqlState	SQLState that might have been coded
 * @param 	vendorCode	vendor code of the exception
 * @return				<code>SQLException</code> created from given <code>Exception</code>
 * 						
 */
//  --------------------------------------------------------------------------
public SQLException getException (Exception e, String sqlState, int vendorCode)
	{
	String		message      = baseMessages.formatMessage (e.getMessage (), null, false);
	
	return new SQLException(message, sqlState, vendorCode);
	}

//  --------------------------------------------------------------------------
/**
 * <code>getException</code> obtain SQLException from the message handler,
 * chaining the given exception (if any) as the next exception.
 * <p>
 * Example of use:<br>
 *		catch (SQLException e)
 *			{
 *			throw getException (e, errorKey)
 *			}
 *		would construct this SQLException:
 *			String SQLState  = "HY000"
 *			int vendorCode   = 0
 *			next exception   = e
 *
 * @param 	e			exception to chain, may be null
 * @param 	errorKey	used to get a message from the message handler
 */
//  --------------------------------------------------------------------------
public SQLException getException (SQLException e, int errorKey)
	{
	String		errorMessage;
	SQLException result;
	
	errorMessage = baseMessages.getMessage (errorKey, null, false);

	result = new SQLException (errorMessage, generalErrorSqlState);
	// The earlier exception is chained with setNextException, so it is reached through
	// getNextException rather than getCause. A null argument yields an exception with no chain.
	if (e != null)
		result.setNextException (e);
	
	return result;
	}

//  --------------------------------------------------------------------------
/**
 * <code>getException</code> obtain SQLException from the message handler,
 * chaining the given exception (if any) as the next exception.
 * <p>
 * Example of use:<br>
 *		catch (SQLException e)
 *			{
 *			throw getException (e, errorKey, sqlState)
 *			}
 *		would construct this SQLException:
 *			String SQLState  = sqlState
 *			int vendorCode   = 0
 *			next exception   = e
 *
 * @param 	e			exception to chain, may be null
 * @param 	errorKey	used to get a message from the message handler
 * @param 	sqlState	SQLState of the exception
 */
//  --------------------------------------------------------------------------
public SQLException getException (SQLException e, int errorKey, String sqlState)
	{
	String		errorMessage;
	SQLException result;
	
	errorMessage = baseMessages.getMessage (errorKey, null, false);

	result = new SQLException (errorMessage, sqlState);
	if (e != null)
		result.setNextException (e);
	
	return result;
	}

//  --------------------------------------------------------------------------
/**
 * <code>getException</code> obtain SQLException from the message formatter,
 * chaining the given exception (if any) as the next exception.
 * <p>
 * Example of use:<br>
 *		catch (SQLException e)
 *			{
 *			throw getException (e, errorKey, formatArgs)
 *			}
 *		would construct this SQLException:
 *			String SQLState  = "HY000"
 *			int vendorCode   = 0
 *			next exception   = e
 *
 * @param 	e			exception to chain, may be null
 * @param 	errorKey	used to get a format message from the message handler
 * @param 	formatArgs	parameters for the formatting
 */
//  --------------------------------------------------------------------------
public SQLException getException (SQLException e, int errorKey, String[] formatArgs)
	{
	String		errorMessage;
	SQLException result;
	
	errorMessage = baseMessages.getMessage (errorKey, formatArgs, false);

	result = new SQLException (errorMessage, generalErrorSqlState);
	if (e != null)
		result.setNextException (e);
	
	return result;
	}

//  --------------------------------------------------------------------------
/**
 * <code>getException</code> obtain SQLException from the message formatter,
 * chaining the given exception (if any) as the next exception.
 * <p>
 * Example of use:<br>
 *		catch (SQLException e)
 *			{
 *			throw getException (e, errorKey, formatArgs, sqlState)
 *			}
 *		would construct this SQLException:
 *			String SQLState  = sqlState
 *			int vendorCode   = 0
 *			next exception   = e
 *
 * @param 	e			exception to chain, may be null
 * @param 	errorKey	used to get a format message from the message handler
 * @param 	formatArgs	parameters for the formatting
 * @param 	sqlState	SQLState of the exception
 */
//  --------------------------------------------------------------------------
public SQLException getException (SQLException e, int errorKey, String[] formatArgs, String sqlState)
	{
	String		errorMessage;
	SQLException result;
	
	errorMessage = baseMessages.getMessage (errorKey, formatArgs, false);

	result = new SQLException (errorMessage, sqlState);
	if (e != null)
		result.setNextException (e);
	
	return result;
	}

//  --------------------------------------------------------------------------
/**
 * <code>getException</code> obtain SQLException from the message formatter,
 * chaining the given exception (if any) as the next exception.
 * <p>
 * Example of use:<br>
 *		catch (SQLException e)
 *			{
 *			throw getException (e, errorKey, formatArgs, sqlState, vendorCode)
 *			}
 *		would construct this SQLException:
 *			String SQLState  = sqlState
 *			int vendorCode   = vendorCode
 *			next exception   = e
 *
 * @param 	e			exception to chain, may be null
 * @param 	errorKey	used to get a format message from the message handler
 * @param 	formatArgs	parameters for the formatting
 * @param 	sqlState	SQLState of the exception
 * @param 	vendorCode	vendor code of the exception
 */
//  --------------------------------------------------------------------------
public SQLException getException (SQLException e, int errorKey, String[] formatArgs,
								  String sqlState, int vendorCode)
	{
	String		errorMessage;
	SQLException result;
	
	errorMessage = baseMessages.getMessage (errorKey, formatArgs, true);

	result = new SQLException (errorMessage, sqlState, vendorCode);
	if (e != null)
		result.setNextException (e);
	
	return result;
	}
}
