/*
 * Maps each numeric message ID in the driver's base range to its default English text. Every ID is
 * a fixed offset from BaseRangeBegin, and getContents pairs the decimal string of each ID with a
 * MessageFormat pattern. BaseMessages checks the driver's own LocalMessages class first and falls
 * back to these rows. It then puts the bracketed driver prefix in front of the text and fills the
 * {n} placeholders when parameters are supplied.
 */
package cydarex.jrun.db.jdbc.base;

import cydarex.jrun.db.util.UtilLocalMessages;

/**
 * This class contains localized message definitions for the driver.
 *
 * $Revision:   1.38  $
 */
public class BaseLocalMessages extends UtilLocalMessages {
  private static String footprint = "$Revision:   1.38  $";
  
  /**
   * Each constant below is this base plus an offset, so ERR_LOADING_MESSAGES is 6001 and
   * ERR_DRIVER_LOCKED, at offset 50, is 6051.
   */
  protected static final int BaseRangeBegin    = 6001;
  /**
   * No constant here uses this bound; the offsets in this class run up to 50, giving 6051, well
   * inside the range that ends at 11001.
   */
  protected static final int BaseRangeEnd      = 11001;

  // Message Catalog Management
  public static final int ERR_LOADING_MESSAGES      = BaseRangeBegin + 0;
  /**
   * The pattern is only "{0}", so the whole message body is the single parameter the caller
   * passes, placed after the bracketed prefix.
   */
  public static final int EMPTY_1_ARG_MESSAGE       = BaseRangeBegin + 1;

  // Statement Methods
  public static final int ERR_METHOD_PARAMS_NOT_SUPPORTED = BaseRangeBegin + 2;
  /**
   * The {0} placeholder takes the name of the unsupported method.
   */
  public static final int METHOD_NOT_SUPPORTED            = BaseRangeBegin + 3;
  public static final int ERR_BAD_CUR_POS                 = BaseRangeBegin + 4;
  public static final int ERR_BAD_COL_NAME                = BaseRangeBegin + 5;
  /**
   * The parameter is the out-of-range index, e.g. "7" yields "Column index 7 is out of range."
   */
  public static final int ERR_BAD_COL_ORDINAL             = BaseRangeBegin + 6;
  public static final int ERR_BAD_COL_ORDINAL_REREAD      = BaseRangeBegin + 7;
  public static final int ERR_UNSUPPORTED_CONVERSION      = BaseRangeBegin + 8;
    /**
     * Rows in getContents do not follow constant order (this one appears later in the array); each
     * row carries its own key, so placement in the array has no effect on lookup.
     */
    public static final int ERR_OBJECT_CLOSED           = BaseRangeBegin + 9;

  // Preparedstatement
  public static final int ERR_BAD_PARAM                   = BaseRangeBegin + 10;
  /**
   * The {0} placeholder takes the name of the Statement method that was called.
   */
  public static final int ERR_INVALID_STATEMENT_METHOD    = BaseRangeBegin + 11;

  // ResultSet Object Errors
  public static final int ERR_NO_RESULT_SET               = BaseRangeBegin + 12;
  public static final int ERR_NO_ROWSAFFECTED             = BaseRangeBegin + 13;
  public static final int ERR_NOT_EXECUTED                = BaseRangeBegin + 14;
  public static final int ERR_NO_MORE_RESULTS             = BaseRangeBegin + 15;

  /**
   * Informational rather than an error; {0} carries the driver version string.
   */
  public static final int MSG_VERSION                     = BaseRangeBegin + 16;

  // Miscellaneous Errors
  public static final int ERR_UNEXPECTED_INTERNAL_ERROR   = BaseRangeBegin + 17;

  // Transaction/Manual Transaction mode
  public static final int ERR_NULL_SQL                    = BaseRangeBegin + 18;
  /**
   * The {0} placeholder takes the method name; the same holds for ERR_FORWARD_ONLY_RESULTSET
   * below.
   */
  public static final int ERR_READ_ONLY_RESULTSET         = BaseRangeBegin + 19;
  public static final int ERR_FORWARD_ONLY_RESULTSET      = BaseRangeBegin + 20;
  /**
   * Both this message and ERR_MAX_CONNECTION_CLONES concern the cloned connections that the driver
   * opens to carry out an operation.
   */
  public static final int ERR_CANT_CLONE_CONNECTION_IN_TXN = BaseRangeBegin + 21;
  public static final int ERR_UNSUPPORTED_SQL_TYPE        = BaseRangeBegin + 22;
  public static final int ERR_MAX_CONNECTION_CLONES       = BaseRangeBegin + 23;

  // Data Conversion
  public static final int ERR_CANT_CONVERT                = BaseRangeBegin + 24;

  //Transaction management
  public static final int ERR_CANT_START_MANUAL_TXN_MODE_CLONES = BaseRangeBegin + 26;
  /**
   * Used when an operation needs manual transaction mode but the connection is not in it.
   */
  public static final int ERR_NOT_IN_MANUAL_TXN = BaseRangeBegin + 27;


  //Connection Pooling
  public static final int ERR_CANT_LOAD_DATASOURCE = BaseRangeBegin + 28;
  /**
   * The {0} placeholder takes the name of the missing DataSource property.
   */
  public static final int ERR_DS_MANDATORY_PROP = BaseRangeBegin + 29;
  public static final int ERR_BAD_URL = BaseRangeBegin + 30;

  //Extended datatypes
  public static final int ERR_DATA_NOT_AVAILABLE = BaseRangeBegin + 25;
  /**
   * ERR_DATA_NOT_AVAILABLE, declared just above, takes offset 25, which falls between the
   * transaction IDs. Because offsets are not declared in order, check the whole list before
   * choosing a new one.
   */
  public static final int ERR_INCORRECT_STREAM_LEN = BaseRangeBegin + 31;
  public static final int ERR_INVALID_HEX_STRING = BaseRangeBegin + 32;
  public static final int ERR_UNKNOWN_DATA_TYPE = BaseRangeBegin + 33;


  //SQL
	public static final int ERR_PARSER_ERROR              = BaseRangeBegin + 35;

  public static final int ERR_SYNTAX_ERROR              = BaseRangeBegin + 36;
  /**
   * Takes two parameters, the line and the offset where the escape ended.
   */
  public static final int ERR_UNEXPECTED_END_OF_ESCAPE  = BaseRangeBegin + 37;

  //Error codes for cursors
  public static final int ERR_SC_TEMPFILE_SETUP         = BaseRangeBegin + 38;
  /**
   * This message and the two after it cover setting up, writing to and reading from the static
   * cursor's cache.
   */
  public static final int ERR_SC_WRITE                  = BaseRangeBegin + 39;
  public static final int ERR_SC_READ                   = BaseRangeBegin + 40;
  /**
   * Row numbering for absolute positioning has no row 0, so a zero argument maps to this message.
   */
  public static final int ERR_ABSOLUTE_ZERO             = BaseRangeBegin + 41;
  public static final int ERR_RELATIVE_NO_CURRENT       = BaseRangeBegin + 42;
  public static final int ERR_SORT_CURSOR_IO            = BaseRangeBegin + 43;
  /**
   * BaseLicenseUtility.checkDriverLicense throws this ID whenever its check ends with a false
   * result. That covers both a license class that fails verifyDriver and a failed evaluation-date
   * check.
   */
  public static final int ERR_EVAL_EXPIRED              = BaseRangeBegin + 44;
  public static final int ERR_NO_TABLE                  = BaseRangeBegin + 45;
  /**
   * This warning and the next report a downgraded requested cursor type or concurrency instead of
   * failing.
   */
  public static final int WRN_CURSOR_DOWNGRADE          = BaseRangeBegin + 46;
  public static final int WRN_CONCURRENCY_DOWNGRADE     = BaseRangeBegin + 47;
  
  public static final int ERR_CONNECTION_RECLAIM        = BaseRangeBegin + 48;
  public static final int ERR_LOGIN_TIMEOUT             = BaseRangeBegin + 49;

  /**
   * This has the highest offset in use; a new ID must take an offset not used above, such as 51,
   * so that no two messages share a key.
   */
  public static final int ERR_DRIVER_LOCKED             = BaseRangeBegin + 50;

  /**
   *    Our bundle of messages & associated msgIDs
   */
  public Object[][] getContents()
  {
    // A new array is built on each call. Each row is {key, pattern}, where the key is the ID as a
    // decimal string, e.g. ERR_BAD_COL_ORDINAL gives "6007". The {n} markers are filled only when
    // BaseMessages receives a non-null parameter array; otherwise the pattern text is returned
    // after the prefix without formatting.
    return new Object[][] {
    // Message Catalog Management
    { Integer.toString(ERR_LOADING_MESSAGES),
          "Error loading error messages."
    },
    { Integer.toString(EMPTY_1_ARG_MESSAGE),
          "{0}"
    },
    // Statement Methods
    { Integer.toString(ERR_METHOD_PARAMS_NOT_SUPPORTED),
          "Specified parameter values not supported for method: {0}"
    },
    { Integer.toString(METHOD_NOT_SUPPORTED),
          "Unsupported method: {0}"
    },
    { Integer.toString(ERR_BAD_CUR_POS),
          "Invalid operation for the current cursor position."
    },
    { Integer.toString(ERR_BAD_COL_NAME),
          "Invalid column name: {0}"
    },
    { Integer.toString(ERR_BAD_COL_ORDINAL),
          "Column index {0} is out of range."
    },
    { Integer.toString(ERR_BAD_COL_ORDINAL_REREAD),
          "This ResultSet can not re-read row data for column {0}."
    },
    { Integer.toString(ERR_UNSUPPORTED_CONVERSION),
          "Unsupported data conversion."
    },
    // PreparedStatement
    { Integer.toString(ERR_BAD_PARAM),
          "Invalid parameter binding(s)."
    },
    { Integer.toString(ERR_INVALID_STATEMENT_METHOD),
          "Invalid call Statement method: {0}"
    },
    // ResultSet objects
    { Integer.toString(ERR_NO_RESULT_SET),
          "No ResultSet set was produced."
    },
    { Integer.toString(ERR_NO_ROWSAFFECTED),
          "No rows affected."
    },
    { Integer.toString(MSG_VERSION),
          "Driver Version: {0}"
    },
    { Integer.toString(ERR_NOT_EXECUTED),
          "Invalid operation.  Statement not in an executed state."
    },
    { Integer.toString(ERR_NO_MORE_RESULTS),
          "No more results."
    },
    { Integer.toString(ERR_UNEXPECTED_INTERNAL_ERROR),
          "Unexpected internal error."
    },
    { Integer.toString(ERR_NULL_SQL),
          "Invalid SQL specified."
    },
		{ Integer.toString(ERR_READ_ONLY_RESULTSET),
      "Method not valid for read-only ResultSet : {0}"
    },
    { Integer.toString(ERR_FORWARD_ONLY_RESULTSET),
      "Method not valid for TYPE_FORWARD_ONLY ResultSet : {0}"
    },
    { Integer.toString(ERR_CANT_CLONE_CONNECTION_IN_TXN),
      "Can't start a cloned connection while in manual transaction mode."
    },
    { Integer.toString(ERR_MAX_CONNECTION_CLONES),
      "Cannot obtain a connnection to perform the operation; exceeded max cloned connections."
    },
		{ Integer.toString(ERR_UNSUPPORTED_SQL_TYPE),
      "The specified SQL type is not supported by this driver."
    },
    { Integer.toString(ERR_CANT_CONVERT),
      "Value can not be converted to requested type."
    },
    { Integer.toString(ERR_OBJECT_CLOSED),
      "Object has been closed."
    },
    { Integer.toString(ERR_CANT_START_MANUAL_TXN_MODE_CLONES),
      "Can't start manual transaction mode because there are cloned connections."
    },
    { Integer.toString(ERR_NOT_IN_MANUAL_TXN),
      "Not in manual transaction mode."
    },
    { Integer.toString(ERR_CANT_LOAD_DATASOURCE),
      "Unable to load DataSource."
    },
		{ Integer.toString(ERR_DS_MANDATORY_PROP),
			"Unable to connect.  DataSource property {0} must be specified."
		},
    { Integer.toString(ERR_BAD_URL),
      "Unable to connect.  Invalid URL."
    },
		{ Integer.toString(ERR_DATA_NOT_AVAILABLE),
			"The requested data is not available."
		},
		{ Integer.toString(ERR_INCORRECT_STREAM_LEN),
			"The input stream contained a different number of bytes than specified."
		},
		{ Integer.toString(ERR_INVALID_HEX_STRING),
			"The hexadecimal string is invalid."
		},
		{ Integer.toString(ERR_UNKNOWN_DATA_TYPE),
			"Unable to determine the type of the specified object."
		},
    // SQL
    { Integer.toString(ERR_PARSER_ERROR),
      "Parser system error."
    },
    { Integer.toString(ERR_SYNTAX_ERROR),
      "Syntax error at token {0}, line {1} offset {2}."
    },
    { Integer.toString(ERR_SC_TEMPFILE_SETUP),
      "Error setting up static cursor cache."
    },
    { Integer.toString(ERR_SC_WRITE),
      "Error writing data to static cursor cache."
    },
    { Integer.toString(ERR_SC_READ),
      "Error reading data from static cursor cache."
    },
    { Integer.toString(ERR_ABSOLUTE_ZERO),
      "0 is not a valid row parameter value for the ResultSet.Absolute method."
    },
    { Integer.toString(ERR_RELATIVE_NO_CURRENT),
      "Invalid call to ResultSet.Relative because there is no current row."
    },
    { Integer.toString(ERR_SORT_CURSOR_IO),
      "An I/O error while manipulating the sort index."
    },
    // SQL
    { Integer.toString(ERR_UNEXPECTED_END_OF_ESCAPE),
      "Unexpected end of escape, line {0} offset {1}."
    },
    { Integer.toString(ERR_NO_TABLE),
      "A table name must be supplied."
    },
    { Integer.toString(WRN_CURSOR_DOWNGRADE),
      "Sensitive scrolling not supported, downgraded to insensative scrolling."
    },
    { Integer.toString(WRN_CONCURRENCY_DOWNGRADE),
      "Updateable concurrency not supported, downgraded to readonly concurrency."
    },
    { Integer.toString(ERR_CONNECTION_RECLAIM),
      "Pooled connection reclaimation not supported."
    },
    { Integer.toString(ERR_LOGIN_TIMEOUT),
      "Login has timed out."
    },
    { Integer.toString(ERR_EVAL_EXPIRED),
      "The evaluation period for this driver has expired. Contact Example Support to purchase a valid license."
		},
    { Integer.toString(ERR_DRIVER_LOCKED),
      "This driver is locked for use with embedded applications."
    }

	};
  }
}
