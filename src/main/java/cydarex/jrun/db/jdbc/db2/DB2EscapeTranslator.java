/*
 * Turns JDBC escape clauses into DB2 SQL text. getTranslationNeeded reports a level of 0, 1 or 2
 * for each numeric escape type. translateFunctionEscape rewrites a few function types into DB2
 * forms and returns the rest unchanged. Join escapes give null, and date, time and timestamp
 * escapes are rebuilt by filling quoted '?' templates with the escape's fields.
 */
package cydarex.jrun.db.jdbc.db2;

import cydarex.jrun.db.jdbc.base.BaseEscapeTranslator;
import cydarex.jrun.db.jdbc.base.BaseFunctionEscape;
import cydarex.jrun.db.jdbc.base.BaseJoinEscape;
import cydarex.jrun.db.jdbc.base.BaseTimestampEscape;
import cydarex.jrun.db.util.UtilDebug;
import cydarex.jrun.db.util.UtilStringFunctions;

/**
 * This class is responsible for translating JDBC escape sequences into SQL that is valid to the DBMS.
 *
 * <br>$Revision:   1.5  $<br>
 *
 **/

public class DB2EscapeTranslator extends BaseEscapeTranslator
{
	private static String footprint = "$Revision:   1.5  $";


	/**
	 * Types 1 to 3 map to 2, types 4, 6, 7 and 8 map to 1, and type 5 maps to 0. For any other
	 * type, UtilDebug.assert_ is called with false, and if that call returns, the method returns
	 * 0.
	 */
	public int getTranslationNeeded (int escapeType)
	{		
		int typeNeeded = 0;
		
		switch ( escapeType )
		{

			case 1: 
			{
			    typeNeeded = 2;
			    break;
			}
			case 2: 
			{	
			    typeNeeded = 2;
			    break;
			}
			case 3: 
			{	
			    typeNeeded = 2;
			    break;
			}
			case 4:
			{
			    typeNeeded = 1;
			    break;
			}
			case 5:
			{
			    typeNeeded = 0;
			    break;
			}
			case 6:
			{
			    typeNeeded = 1;
			    break;
			}
			case 7:
			{
			    typeNeeded = 1;
			    break;
			}
			case 8:
			{
			    typeNeeded = 1;
			    break;
			}
			default: 
			{
				UtilDebug.assert_("Unknown escape type.", false);
			}
		}
		return typeNeeded;
	}
	
	public String translateFunctionEscape(BaseFunctionEscape functionEscape)
	{
	    // The result starts as the escape's own function text, so any function type without a case
	    // below comes back as given.
	    String retString = functionEscape.getFunctionText();
	    switch (functionEscape.getFunctionType())
	    {
			case 15:
			    {
					// The parameters go between POSSTR( and ) exactly as getAllParameters returns
					// them, with no reordering here.
					retString = new StringBuffer("POSSTR(")
				    	.append(functionEscape.getAllParameters())
				    	.append(")").toString();
					break;
				}
			
			case 50:
			case 62:
			    retString = "TIMESTAMP(CURRENT TIMESTAMP)";
			    break;
			case 49:	
			case 52:
			    retString = "TIME(CURRENT TIME)";
			    break;
			case 48:	
			case 51:
			    retString = "DATE(CURRENT DATE)";
			    break;
			case 57:
			    // Parameter 1 becomes the function name and parameter 2 its argument, so YEAR and
			    // c give YEAR(c).
			    String extractItem = functionEscape.getParameter(1).toString();
			    String fromItem = functionEscape.getParameter(2).toString();
			    retString = extractItem + "(" + fromItem + ")";
			    break;
			default:
			    break; // Nothing to do
	    }
	    return retString;
	}

	public String translateJoinEscapeFromClause(BaseJoinEscape joinEscape)
	{
		// Join escapes are not translated
	    return null;
	}


	public String translateTimestampEscape(BaseTimestampEscape timestampEscape)
	{
        // The single quotes in each template make the filled result a quoted SQL literal.
        String 			DT_FORMAT 				= "'?-?-?'";
        String 			TM_FORMAT 				= "'?.?.?'";
        String 			TS_FORMAT 				= "'?-?-?-?.?.?.?'";

        String[] params = null;
        String[] tsParams = new String[8];
		StringBuffer tsBuff = new StringBuffer();

		// delimiter replaced in the format strings
		tsParams[0] = "?";

		tsParams[1] = timestampEscape.getYear();

		tsParams[2] = timestampEscape.getMonth();

		tsParams[3] = timestampEscape.getDay();

		tsParams[4] = timestampEscape.getHour();

		tsParams[5] = timestampEscape.getMinutes();
			
		tsParams[6] = timestampEscape.getSeconds();

		tsParams[7] = timestampEscape.getSecondsFraction();

		switch (timestampEscape.getEscapeType())
		{
			case 2:
			{
			    // Element 0 of each params array is the "?" marker. The fields that follow are the
			    // ones the template needs: year, month and day here, and hour, minutes and seconds
			    // for type 1.
			    params = new String[] {tsParams[0], tsParams[1], tsParams[2], tsParams[3]}; 
		        UtilStringFunctions.replaceStringDelimiters(DT_FORMAT, params, tsBuff, false);
			    break;
			}
			case 1:
			{
			    params = new String[] {tsParams[0], tsParams[4], tsParams[5], tsParams[6]};
			    UtilStringFunctions.replaceStringDelimiters(TM_FORMAT, params, tsBuff, false);
				break;
			}
			case 3:
			{
			    // A missing fraction is set to "0" so that all seven ? marks in TS_FORMAT get a
			    // value.
			    if (tsParams[7] == null) tsParams[7] = "0";
			    UtilStringFunctions.replaceStringDelimiters(TS_FORMAT, tsParams, tsBuff, false);
			    break;
			}
			// For any other escape type tsBuff stays empty, so an empty string is returned.
			default:
			    break; // Nothing to do
		}

		return tsBuff.toString();
	
	}
}
