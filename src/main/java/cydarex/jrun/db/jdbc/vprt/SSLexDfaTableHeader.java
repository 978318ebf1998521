/*
 * Plain holder for a table header's type, size and eight reserved ints.
 */
package cydarex.jrun.db.jdbc.vprt;

public class SSLexDfaTableHeader
{

    public  int  type;
    public  int  size;
    public  int[] reserved = new int[8];

}
