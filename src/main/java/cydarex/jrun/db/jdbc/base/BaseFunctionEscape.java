package cydarex.jrun.db.jdbc.base;

/**
 * Class defining an escape for function calls.<p>
 *
 * The ODBC value corresponding to each function type is commented in
 * the declaration of function type values. The detailed
 * information is provided in ODBC 3.0 Programmer's Manual.<p>
 */
//  --------------------------------------------------------------------------
public class BaseFunctionEscape extends BaseEscapeParameterList
{
	private static String	    footprint = "$Revision:   1.5  $";

    /**
     * Stays NONE until a type is set; resetEscapeData restores it.
     */
    private int                       functionType = NONE;
    /**
     * The function name in text form, as set through setFunctionTypeText; getFunctionText uses it
     * unchanged.
     */
    private String                    functionTypeText;

    /**
     * Type codes run in one sequence by category: string 1 to 23, numeric 24 to 47, time and date
     * 48 to 68, system 69 to 71, and CONVERT 72. The ODBC names in the trailing comments identify
     * the matching function; the numbers here are this class's own, and renumbering changes what a
     * stored functionType means.
     */
    public static final int           NONE = 0;
    
// String function
    public static final int           ASCII = 1;          // SQL_FN_STR_ASCII
    public static final int           BIT_LENGTH = 2;     // SQL_FN_STR_BIT_LENGTH
    public static final int           CHAR = 3;           // SQL_FN_STR_CHAR
    public static final int           CHAR_LENGTH = 4;    // SQL_FN_STR_CHAR_LENGTH
    public static final int           CHARACTER_LENGTH = 5;   //SQL_FN_STR_CHARACTER_LENGTH
    public static final int           CONCAT = 6;             // SQL_FN_STR_CONCAT
    public static final int           DIFFERENCE = 7;         // SQL_FN_STR_DIFFERENCE
    public static final int           INSERT = 8;             // SQL_FN_STR_INSERT
    public static final int           LCASE = 9;              // SQL_FN_STR_LCASE
    public static final int           LEFT = 10;               // SQL_FN_STR_LEFT
    public static final int           LENGTH = 11;            // SQL_FN_STR_LENGTH
    public static final int           LOCATE = 12;            // SQL_FN_STR_LOCATE_2
    public static final int           LTRIM = 13;             // SQL_FN_STR_LTRIM
    public static final int           OCTET_LENGTH = 14;      // SQL_FN_STR_OCTET_LENGTH
    public static final int           POSITION = 15;          // SQL_FN_STR_POSITION
    public static final int           REPEAT = 16;            // SQL_FN_STR_REPEAT
    public static final int           REPLACE = 17;           // SQL_FN_STR_REPLACE
    public static final int           RIGHT = 18;             // SQL_FN_STR_RIGHT
    public static final int           RTRIM = 19;             // SQL_FN_STR_RTRIM
    public static final int           SOUNDEX = 20;           // SQL_FN_STR_SOUNDEX
    public static final int           SPACE = 21;             // SQL_FN_STR_SPACE
    public static final int           SUBSTRING = 22;         // SQL_FN_STR_SUBSTRING
    public static final int           UCASE = 23;             // SQL_FN_STR_UCASE

// Mathematical function
    public static final int           ABS = 24;               // SQL_FN_NUM_ABS
    public static final int           ACOS = 25;              // SQL_FN_NUM_ACOS
    public static final int           ASIN = 26;              // SQL_FN_NUM_ASIN
    public static final int           ATAN = 27;              // SQL_FN_NUM_ATAN
    public static final int           ATAN2 = 28;             // SQL_FN_NUM_ATAN2
    public static final int           CEILING = 29;           // SQL_FN_NUM_CEILING
    public static final int           COS = 30;               // SQL_FN_NUM_COS
    public static final int           COT = 31;               // SQL_FN_NUM_COT
    public static final int           DEGREES = 32;           // SQL_FN_NUM_DEGREES
    public static final int           EXP = 33;               // SQL_FN_NUM_EXP
    public static final int           FLOOR = 34;             // SQL_FN_NUM_FLOOR
    public static final int           LOG = 35;               // SQL_FN_NUM_LOG
    public static final int           LOG10 = 36;             // SQL_FN_NUM_LOG10
    public static final int           MOD = 37;               // SQL_FN_NUM_MOD
    public static final int           PI = 38;                // SQL_FN_NUM_PI
    public static final int           POWER = 39;             // SQL_FN_NUM_POWER
    public static final int           RADIANS = 40;           // SQL_FN_NUM_RADIANS
    public static final int           RAND = 41;              // SQL_FN_NUM_RAND
    public static final int           ROUND = 42;             // SQL_FN_NUM_ROUND
    public static final int           SIGN = 43;              // SQL_FN_NUM_SIGN
    public static final int           SIN = 44;               // SQL_FN_NUM_SIN
    public static final int           SQRT = 45;              // SQL_FN_NUM_SQRT
    public static final int           TAN = 46;               // SQL_FN_NUM_TAN
    public static final int           TRUNCATE = 47;          // SQL_FN_NUM_TRUNCATE

// Time and Date function
    public static final int           CURRENT_DATE = 48;      // SQL_FN_TD_CURRENT_DATE
    public static final int           CURRENT_TIME = 49;      // SQL_FN_TD_CURRENT_TIME
    public static final int           CURRENT_TIMESTAMP = 50; 
                                                        // SQL_FN_TD_CURRENT_TIMESTAMP
    public static final int           CURDATE = 51;           // SQL_FN_TD_CURDATE
    public static final int           CURTIME = 52;           // SQL_FN_TD_CURTIME
    public static final int           DAYNAME = 53;           // SQL_FN_TD_DAYNAME
    public static final int           DAYOFMONTH = 54; //SQL_FN_TD_DAYOFMONTH
    public static final int           DAYOFWEEK = 55;  //SQL_FN_TD_DAYOFWEEK
    public static final int           DAYOFYEAR = 56;  //SQL_FN_TD_DAYOFYEAR
    public static final int           EXTRACT = 57;    //SQL_FN_TD_EXTRACT
    public static final int           HOUR = 58;              // SQL_FN_TD_HOUR
    public static final int           MINUTE = 59;            // SQL_FN_TD_MINUTE
    public static final int           MONTH = 60;             // SQL_FN_TD_MONTH
    public static final int           MONTHNAME = 61;         // SQL_FN_TD_MONTHNAME
    public static final int           NOW = 62;               // SQL_FN_TD_NOW
    public static final int           QUARTER = 63;           // SQL_FN_TD_QUARTER
    public static final int           SECOND = 64;            // SQL_FN_TD_SECOND
    public static final int           TIMESTAMPADD = 65;      // SQL_FN_TD_TIMESTAMPADD
    public static final int           TIMESTAMPDIFF = 66;     // SQL_FN_TD_TIMESTAMPDIFF
    public static final int           WEEK = 67;              // SQL_FN_TD_WEEK
    public static final int           YEAR = 68;              // SQL_FN_TD_YEAR

// System function
    public static final int           DATABASE = 69;       // SQL_FN_SYS_DBNAME
    public static final int           IFNULL = 70;         // SQL_FN_SYS_IFNULL
    public static final int           USER = 71;           // SQL_FN_SYS_USERNAME

// Convert function
	public static final int			  CONVERT = 72;		   // SQL_FN_CVT_CONVERT

//  --------------------------------------------------------------------------
/**
 * Returns a text representation of the function escape using the
 * function type text and parameter list of this object.
 * 
 *
 * @return             the text representation of this function
 */
//  --------------------------------------------------------------------------
public final String getFunctionText()
    {
    // Example: type text "UCASE" and parameter text "name" give "UCASE (name)", with a space
    // before the parenthesis. The parentheses are always emitted.
    return getFunctionTypeText() + " (" + getAllParameters() + ")"; 
    }

//  --------------------------------------------------------------------------
/**
 * Returns the type of this function escape.
 * 
 *
 * @return             an integer corresponding to one of the predefined 
 *                     constant values defined in this class
 *                     (e.g., CONVERT, CURRENT_DATE, etc.).
 */
//  --------------------------------------------------------------------------
public final int getFunctionType()
    {
    return functionType;
    }

//  --------------------------------------------------------------------------
/**
 * Returns the text stored in this function escape object according to
 * the type of the escape variants.
 * 
 *
 * @return             the text type of this function
 */
//  --------------------------------------------------------------------------
public final String getFunctionTypeText()
    {
    return functionTypeText;
    }

//  --------------------------------------------------------------------------
/**
 * Reset the escape object so that it can be reused for
 * parsing or generating another escape.
 *
 */
//  --------------------------------------------------------------------------
public void resetEscapeData()
    {
    // Clears this class's type first, then the state held by the superclass.
    functionType = NONE;
    super.resetEscapeData();
    }

//  --------------------------------------------------------------------------
/**
 * Set the int function type.
 * 
 *
 * @param      functionType       an int containing the functionType of this escape.
 */
//  --------------------------------------------------------------------------
final void setFunctionType(int functionType)
    {
    // Package-private, so only code in this package can assign the type and its text.
    this.functionType = functionType;
    }

//  --------------------------------------------------------------------------
/**
 * Set the function type text.
 * 
 *
 * @param      functionTypeText   a string containing the function type text
 */
//  --------------------------------------------------------------------------
final void setFunctionTypeText(String functionTypeText)
    {
    this.functionTypeText = functionTypeText;
    }
}
