/*
 * Rewrites JDBC escape clauses into forms SQL Server accepts. Call escapes become EXEC statements,
 * one function type becomes a CONVERT escape with an adjusted type name, and time or timestamp
 * escapes have their fraction cut to three digits. getTranslationNeeded gives the base class one
 * of three codes for each escape type.
 */
package cydarex.jrun.db.jdbc.sqlserver;

import cydarex.jrun.db.jdbc.base.BaseCallEscape;
import cydarex.jrun.db.jdbc.base.BaseEscapeTranslator;
import cydarex.jrun.db.jdbc.base.BaseFunctionEscape;
import cydarex.jrun.db.jdbc.base.BaseTimestampEscape;
import cydarex.jrun.db.util.UtilDebug;

/**
 *
 * Example callEscape strings
 *
 * {?=call mySP(1,2, 3, 'word')}
 * {call mySP(1,2, 3, 'word')}
 *
 */
public class SQLServerEscapeTranslator extends BaseEscapeTranslator {

	private static String footprint = "$Revision:   1.8  $";

	public SQLServerEscapeTranslator() {
	}

	/**
	 * Maps each escape type to a code of 0, 1 or 2; a type outside 1 to 8 fails the debug
	 * assertion and falls back to 0.
	 */
	public int getTranslationNeeded(int escapeType) {
		int translationRequired;
		switch (escapeType) {
			case 1 :
			case 3 :
			case 4 :
			case 6 :
			case 7 :
				translationRequired = 2;
				break;
			case 2 :
			case 5 :
				translationRequired = 0;
				break;
			case 8 :
				translationRequired = 1;
				break;
			default :
				UtilDebug.assert_("Unknown escape type.", false);
				translationRequired = 0;
				break;
		}
		return translationRequired;
	}

	public String translateCallEscape(BaseCallEscape callEscape) {
		String retString = new String("EXEC ");
		// call with a return value
		if (callEscape.getEscapeType() == 7) {
			retString = retString + "? = ";
		}

		// The parameter text is appended as returned, so {call mySP(1,2)} becomes EXEC mySP
		// followed by that parameter text.
		retString = retString + callEscape.getProcedureName() + " " + callEscape.getAllParameters();
		return retString;
	}

	public String translateFunctionEscape(BaseFunctionEscape functionEscape) {
		String retString = null;
		switch (functionEscape.getFunctionType()) {
			case 72 :
				retString = new String("{fn CONVERT(");
				retString = retString + functionEscape.getParameter(1) + ", SQL_";

				String jdbcTypeName = functionEscape.getParameter(2).toString();
				// TYPE_ is added when the type name starts with TIME, DATE or TIMESTAMP, ignoring
				// case, so x and date give {fn CONVERT(x, SQL_TYPE_date)}, while VARCHAR stays
				// SQL_VARCHAR.
				if (jdbcTypeName.regionMatches(true, 0, "TIME", 0, 4)
					|| jdbcTypeName.regionMatches(true, 0, "DATE", 0, 4)
					|| jdbcTypeName.regionMatches(true, 0, "TIMESTAMP", 0, 9)) {
					retString = retString + "TYPE_";
				}
				retString = retString + jdbcTypeName + ")}";
				break;
		}

		// Any other function type yields null.
		return retString;
	}

	/**
	 * Ensures that the milliseconds is three digits, as needed for
	 * a DATETIME value.
	 */
	public String translateTimestampEscape(BaseTimestampEscape timestampEscape) {
		String retString = null;

		switch (timestampEscape.getEscapeType()) {
			case 1 :
			case 3 :
				{
					String fractionalSeconds = timestampEscape.getSecondsFraction();
					// Only fractions longer than three digits are rewritten, each time adding
					// warning 11010; otherwise null is returned, as for other escape types. For
					// example, a fraction of 123456 is cut to 123.
					if ((fractionalSeconds != null) && (fractionalSeconds.length() > 3)) {
						retString = new String();
						if (timestampEscape.getEscapeType() == 3) {
							retString = retString
								+ "{ts '"
								+ timestampEscape.getYear()
								+ '-'
								+ timestampEscape.getMonth()
								+ '-'
								+ timestampEscape.getDay()
								+ ' '; // accounts for the date part of timestamp
						} else {
							retString = retString + "{t '";
						}
						retString = retString
							+ timestampEscape.getHour()
							+ ':'
							+ timestampEscape.getMinutes()
							+ ':'
							+ timestampEscape.getSeconds()
							+ '.'
							+ fractionalSeconds.substring(0, 3)
							+ "'}";
						warnings.add(11010);
					}
					break;
				}
		} // end of switch

		return retString;
	}

}
