/*
 * Holds one token returned by BaseSQLScanner.getNextToken: its text and a TOKEN_ type.
 */
package cydarex.jrun.db.jdbc.base;

public class BaseSQLToken {
    private static java.lang.String footprint = "$Revision:   1.0  $";

    public String value;
    public int type;
}
