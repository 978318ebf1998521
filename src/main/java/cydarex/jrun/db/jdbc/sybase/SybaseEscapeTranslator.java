package cydarex.jrun.db.jdbc.sybase;

import cydarex.jrun.db.jdbc.base.BaseCallEscape;
import cydarex.jrun.db.jdbc.base.BaseEscapeParseInfoTreeNode;
import cydarex.jrun.db.jdbc.base.BaseEscapeTranslator;
import cydarex.jrun.db.jdbc.base.BaseFunctionEscape;
import cydarex.jrun.db.jdbc.base.BaseSQLScanner;
import cydarex.jrun.db.jdbc.base.BaseSQLToken;
import cydarex.jrun.db.jdbc.base.BaseTimestampEscape;

/**
 * Translates JDBC escape syntax into Sybase SQL. The server version is fixed at construction, so
 * the outer join choice follows the server this translator was built for.
 */
public class SybaseEscapeTranslator extends BaseEscapeTranslator
{
    private static String footprint = "$Revision:   1.6  $";

    int serverVersionNumber;


    public SybaseEscapeTranslator(int serverVersionNumberA)
    {
        serverVersionNumber = serverVersionNumberA;
    }

    /**
     * Returns the type of translation (1 or 2) that is needed for the escape type specified.
     * Outer joins need type 1 only on servers of version 1200 or later.
     *
     * @param escapeType the escape type for which the translation type is to be
     * determined.
     *
     * @return the translation type needed for the escape type specified.
     */
    public int getTranslationNeeded(int escapeType)
    {
        int typeNeeded;
        switch (escapeType)
        {
        // Escape types not listed here get translation type 2. An escape clause (8) only loses
        // its braces.
        case 1:
            typeNeeded = 1;
            break;
        case 2:
            typeNeeded = 1;
            break;
        case 3:
            typeNeeded = 2;
            break;
        case 4:
            typeNeeded = 2;
            break;
        case 5:
            typeNeeded = serverVersionNumber >= 1200 ? 1 : 2;
            break;
        case 6:
            typeNeeded = 2;
            break;
        case 7:
            typeNeeded = 2;
            break;
        case 8:
            typeNeeded = 1;
            break;
        default:
            typeNeeded = 2;
            break;
        }
        return typeNeeded;
    }

    /**
     * Inserts the Sybase outer join marker '*' beside each '=' of the join condition:
     * before it for a left outer join, after it otherwise. A full outer join
     * leaves the condition unchanged.
     *
     * @param joinCondition the original outer join join condition extracted from the outer join escape.
     * @param outerJoinType one of the constants LEFT_OUTER_JOIN_OP, RIGHT_OUTER_JOIN_OP, or FULL_OUTER_JOIN_OP.
     */
    public void insertOuterJoinOperator(StringBuffer joinCondition, int outerJoinType)
    {
        if (outerJoinType == BaseEscapeParseInfoTreeNode.FULL_OUTER_JOIN_OP)
        {
            return;
        }

        BaseSQLScanner scanner = new BaseSQLScanner(joinCondition.toString(), '\'', '\"');
        BaseSQLToken token;
        int insertPoint = 0;

        while (true)
        {
            token = scanner.getNextToken();

            // token type 8 marks the end of the condition
            if (token.type == 8)
            {
                break;
            }
            // insertPoint is the offset just past the current token in joinCondition.
            insertPoint += token.value.length();

            if (token.value.charAt(0) == '=')
            {
                if (outerJoinType == BaseEscapeParseInfoTreeNode.LEFT_OUTER_JOIN_OP)
                {
                    // For a left join the '*' goes before the last character of the '=' token,
                    // giving "*="; otherwise it goes after it, giving "=*".
                    joinCondition.insert(insertPoint - 1, '*');
                }
                else
                {
                    joinCondition.insert(insertPoint, '*');
                }
                // The scanner reads the copy of the text taken before any insert, so each inserted
                // '*' shifts later buffer offsets by one.
                ++insertPoint;
            }
        }

    }

    /**
     * Returns the call escape converted to a Sybase execute statement, built from the
     * procedure name and list of parameters of the call escape.
     *
     * @param callEscape the parse tree for the call escape.
     */
    public String translateCallEscape(BaseCallEscape callEscape)
    {
        // Escape type 7 gets a "?=" before the procedure name. With name p it becomes "execute ?=p
        // " followed by the parameter text.
        String retString = new String("execute ");
        if (callEscape.getEscapeType() == 7)
        {
            retString += new StringBuffer().append("?=").toString();
        }
        retString += new StringBuffer().append(callEscape.getProcedureName()).append(" ").append(callEscape.getAllParameters()).toString();
        
        return retString;
    }

    /**
     * Returns the function escape converted to the Sybase native format, built from
     * the function type and list of parameters of the function escape.
     *
     * @param esc the function escape to be translated.
     *
     * @return the translated escape text in the native format.
     */
    public String translateFunctionEscape(BaseFunctionEscape esc)
    {
        String retString = new String();

        // Any function type not listed below keeps its original escape text.
        switch (esc.getFunctionType()) {

        case 1:
        case 3:
        case 7:
        case 13:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
            // functions are the same
            retString = new StringBuffer().append(esc.getFunctionTypeText().toLowerCase()).append("(").append(esc.getAllParameters()).append(")").toString();
            break;

        case 4:
        case 5:
            retString = new StringBuffer().append("char_length(").append(esc.getAllParameters()).append(")").toString();
            break;

        // Each operand is wrapped in its own parentheses so an expression argument cannot bind to
        // the '+'.
        case 6:
            // replaced with ((..)+(..))
            retString = new StringBuffer().append("((").append(esc.getParameter(1)).append(")+").append("(").append(esc.getParameter(2)).append("))").toString();
            break;

        case 8:
            retString = new StringBuffer().append("stuff(").append(esc.getAllParameters()).append(")").toString();
            break;

        case 9:
            retString = new StringBuffer().append("lower(").append(esc.getAllParameters()).append(")").toString();
            break;

        case 10:
            // leading characters via substring starting at 1
            retString = new StringBuffer().append("substring(").append(esc.getParameter(1)).append(",1,").append(esc.getParameter(2)).append(")").toString();
            break;

        case 11:
            retString = new StringBuffer().append("char_length(").append(esc.getAllParameters()).append(")").toString();
            break;

        case 12:
            // charindex has no start position, so only a start of 1 can be translated
            if (esc.getParameterCount() == 3) {
                String startParm = esc.getParameter(3).toString();
                if (startParm.equals("1"))
                    retString = new StringBuffer().append("charindex(").append(esc.getParameter(1)).append(",").append(esc.getParameter(2)).append(")").toString();
                else
                    retString = esc.getFunctionText();
            } else
                retString = new StringBuffer().append("charindex(").append(esc.getParameter(1)).append(",").append(esc.getParameter(2)).append(")").toString();
            break;

        case 16:
            retString = new StringBuffer().append("replicate(").append(esc.getAllParameters()).append(")").toString();
            break;

        case 23:
            retString = new StringBuffer().append("upper(").append(esc.getAllParameters()).append(")").toString();
            break;

        case 51:
            retString = "convert(varchar, getdate(), 102)";
            break;
            
        case 52:
            retString = "convert(varchar, getdate(), 108)";
            break;
            
        case 55:
            retString = new StringBuffer().append("datepart(weekday,").append(esc.getAllParameters()).append(")").toString();
            break;

        case 53:
            retString = new StringBuffer().append("datename(weekday,").append(esc.getAllParameters()).append(")").toString();
            break;

        case 54:
            retString = new StringBuffer().append("datepart(day,").append(esc.getAllParameters()).append(")").toString();
            break;

        case 56:
            retString = new StringBuffer().append("datepart(dy,").append(esc.getAllParameters()).append(")").toString();
            break;

        case 58:
        case 59:
        case 60:
        case 63:
        case 64:
        case 67:
        case 68:
            // the function name is used as the datepart
            retString = new StringBuffer().append("datepart(").append(esc.getFunctionTypeText().toLowerCase()).append(",").append(esc.getAllParameters()).append(")").toString();
            break;

        case 61:
            retString = new StringBuffer().append("datename(month,").append(esc.getAllParameters()).append(")").toString();
            break;

        case 62:
            retString = "getdate()";
            break;

        case 65:
        case 66:
            // The comparisons are case-sensitive. Any other interval text, lowercase names
            // included, is passed through unchanged. For example, SQL_TSI_DAY becomes
            // "dateadd(dd,n,d)".
            String interval = esc.getParameter(1).toString();
            if (interval.equals("SQL_TSI_FRAC_SECOND"))
                interval = "ms";
            else if (interval.equals("SQL_TSI_SECOND"))
                interval = "ss";
            else if (interval.equals("SQL_TSI_MINUTE"))
                interval = "mi";
            else if (interval.equals("SQL_TSI_HOUR"))
                interval = "hh";
            else if (interval.equals("SQL_TSI_DAY"))
                interval = "dd";
            else if (interval.equals("SQL_TSI_WEEK"))
                interval = "wk";
            else if (interval.equals("SQL_TSI_MONTH"))
                interval = "mm";
            else if (interval.equals("SQL_TSI_QUARTER"))
                interval = "qq";
            else if (interval.equals("SQL_TSI_YEAR"))
                interval = "yy";
            // Type 65 becomes dateadd and every other type reaching here becomes datediff.
            // Parameters 2 and 3 keep their order after the interval.
            retString = new StringBuffer().append((esc.getFunctionType() == 65) ? "dateadd" : "datediff").append("(").append(interval).append(",")
                .append(esc.getParameter(2)).append(",").append(esc.getParameter(3)).append(")").toString();
            break;

        case 69:
            retString = "db_name()";
            break;

        case 70:
            retString = new StringBuffer().append("isnull(").append(esc.getAllParameters()).append(")").toString();
            break;

        case 71:
            retString = "suser_name()";
            break;

        case 72:
            // DECIMAL always becomes decimal(8,4), which is 8 digits with 4 after the point. Other
            // type names pass through lowercased. The target type comes first, reversing the
            // escape's argument order.
            String convertType = esc.getParameter(2).toString();
            if (convertType.equals("DECIMAL"))
                convertType = "decimal(8,4)";
            else if (convertType.equals("DOUBLE"))
                convertType = "float";
            else if (convertType.equals("LONGVARCHAR"))
                convertType = "text";
            else if (convertType.equals("LONGVARBINARY"))
                convertType = "image";
            retString = new StringBuffer().append("convert(").append(convertType.toLowerCase()).append(",").append(esc.getParameter(1)).append(")").toString();
            break;

        default:
            retString = esc.getFunctionText();
        }

        return retString;
    }

    /**
     * Returns the time, date, or timestamp escape converted to a quoted literal.
     * Fractions of a second beyond milliseconds are cut off with a warning.
     *
     * @param timestampEscape the timestamp escape node to be translated.
     *
     * @return the translated escape text in the native format.
     */
    public String translateTimestampEscape(BaseTimestampEscape timestampEscape)
    {
        switch (timestampEscape.getEscapeType())
        {
        case 1:
            return new StringBuffer().append("'").append(timestampEscape.getTime()).append("'").toString();

        case 2:
            return new StringBuffer().append("'").append(timestampEscape.getDate()).append("'").toString();

        default:
            String ts = timestampEscape.getTimestamp();
            String fraction = timestampEscape.getSecondsFraction();
            // The text "yyyy-mm-dd hh:mm:ss.fff" is 23 characters, so the cut keeps three fraction
            // digits. It warns with 11009 only when more than three were given.
            if ((fraction != null) && (fraction.length() > 3)) {
                ts = ts.substring(0, 23);
                warnings.add(11009);
            }
            return new StringBuffer().append("'").append(ts).append("'").toString();
        }
    }
}
