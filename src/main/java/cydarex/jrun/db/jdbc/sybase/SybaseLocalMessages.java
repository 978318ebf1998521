package cydarex.jrun.db.jdbc.sybase;

import cydarex.jrun.db.jdbc.base.BaseLocalMessages;

import java.util.MissingResourceException;

/**
 Sybase-specific messages.
@see BaseLocalMessages
*/
public class SybaseLocalMessages extends BaseLocalMessages 
{

/**
 * Identifier kept as a class constant; it is not read elsewhere in this class.
 */
private static String footprint = "$Revision:   1.3  $";

/**
 Beginning range of messages. This is split into each driver's range.
*/
protected static final int SybaseRangeBegin   = 11002;

// The rest of the exceptions start with "SybaseRangeBegin + x".

/**
 Cannot establish the socket connection.
*/
public static final int CANNOT_ESTABLISH_SOCKET = SybaseRangeBegin;

/**
 Error on disconnect.
*/
public static final int ERROR_ON_DISCONNECT = SybaseRangeBegin + 1;

/**
 Unexpected token type.
*/
public static final int UNEXPECTED_TOKEN_TYPE = SybaseRangeBegin + 2;

/**
 Error during logon attempt.
*/
public static final int ERROR_DURING_LOGON_ATTEMPT = SybaseRangeBegin + 3;

/**
 * The last four constants have entries in getContents; {0} in their text is filled with the
 * parameter number.
 */
public static final int PARAMETER_TOO_LONG = SybaseRangeBegin + 4;

public static final int PARAMETER_NUMERIC_OVERFLOW = SybaseRangeBegin + 5;

public static final int NULL_BIT_COLUMN = SybaseRangeBegin + 6;

public static final int FRACTIONAL_SECOND_TRUNCATION = SybaseRangeBegin + 7;

/**
 getContents supplies the local error messages.
*/
public Object[][] getContents()
{

    // Keys are the numbers as strings, matching the conversion in getString(int).
    Object[][] contents = {
    { Integer.toString(CANNOT_ESTABLISH_SOCKET),
                          "Error establishing socket."},

    { Integer.toString(ERROR_ON_DISCONNECT),
                          "Error disconnecting socket."},

    { Integer.toString(UNEXPECTED_TOKEN_TYPE),
                          "Unexpected token type: {0}"},

    { Integer.toString(ERROR_DURING_LOGON_ATTEMPT),
                          "An error occured while attempting to log onto the database."},

    { Integer.toString(PARAMETER_TOO_LONG), "Parameter {0} is longer than 255 bytes."},

    { Integer.toString(PARAMETER_NUMERIC_OVERFLOW), "Parameter {0} is numeric overflow."},

    { Integer.toString(NULL_BIT_COLUMN), "Parameter {0}: NULL is not allowed for bit columns."},

    { Integer.toString(FRACTIONAL_SECOND_TRUNCATION), "Fraction of second was truncated to 3 digits"},
    };

    return contents;
}


/**
 * Lets callers look messages up by the numeric constants.
 */
public String getString(int messageKey) throws MissingResourceException
{
    // Convert the message number to a string key.
    return getString(Integer.toString(messageKey));
}

}
