/*
 * Maps the SQL Server driver's numeric message codes to English message text. getContents returns
 * a table whose keys are the decimal strings of the code constants, and getString(int) turns a
 * code into that same string form before passing it to the inherited string-keyed lookup, so both
 * sides must keep using Integer.toString.
 */
package cydarex.jrun.db.jdbc.sqlserver;

import cydarex.jrun.db.jdbc.base.BaseLocalMessages;

import java.util.MissingResourceException;

/**
 * Local messages class specific for the SQL Server driver.  See base driver local messages class
 * for more details about the message ranges reserved for each database.
 *
 */

public class SQLServerLocalMessages extends BaseLocalMessages {
  
  private static String footprint = "$Revision:   1.7  $";

  /**
   * Equals the first code, CANNOT_ESTABLISH_SOCKET, and every code below runs consecutively from
   * it up to 11010.
   */
  protected static final int SQLServerRangeBegin = 11002;

// SQLServer messages
  public static final int CANNOT_ESTABLISH_SOCKET =           11002 ;
  public static final int ERROR_ON_DISCONNECT =               11003;
  public static final int ERROR_DURING_LOGON_ATTEMPT =        11004;
  public static final int UNHANDLED_TOKEN_TYPE =              11005;
  public static final int UNEXPECTED_TOKEN_TYPE =             11006;
  public static final int UNHANDLED_DATA_TYPE =               11007;
  public static final int UDT_NOT_SUPPORTED =                 11008;
  public static final int UNSPECIFIED_DBMS_ERROR =            11009;
  public static final int FRACTIONAL_SECOND_TRUNCATION =      11010;

  public Object[][] getContents() {
	// A new array is built on each call, so callers cannot change the table held by another
	// caller.
	Object[][] contents = {
 	 {Integer.toString(CANNOT_ESTABLISH_SOCKET), "Error establishing socket."},
 	 {Integer.toString(ERROR_ON_DISCONNECT), "Error disconnecting socket."},
 	 {Integer.toString(ERROR_DURING_LOGON_ATTEMPT), "An error occured while attempting to log onto the database."},
 	 {Integer.toString(UNHANDLED_TOKEN_TYPE), "Unhandled token type: {0}"},
 	 {Integer.toString(UNEXPECTED_TOKEN_TYPE), "Unexpected token type: {0}"},
 	 {Integer.toString(UNHANDLED_DATA_TYPE), "Unhandled data type: {0}"},
 	 {Integer.toString(UDT_NOT_SUPPORTED), "User-defined data types are not supported."},
 	 {Integer.toString(UNSPECIFIED_DBMS_ERROR), "The DBMS returned an unspecified error."},
 	 {Integer.toString(FRACTIONAL_SECOND_TRUNCATION), "The fractional seconds portion of the specified time was " +
		"truncated to three digits."}
	};
	return contents;
  }

  public String getString(int messageKey) throws MissingResourceException {
    // For example, UNHANDLED_TOKEN_TYPE (11005) becomes the key "11005", which matches its row in
    // getContents.
    return getString(Integer.toString(messageKey));
  }

} // end SQLServerLocalMessages
