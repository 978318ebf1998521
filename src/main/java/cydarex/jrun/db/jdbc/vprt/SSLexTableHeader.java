/*
 * The 36-byte lexer file header; SSLexTable reads reserved[0] and reserved[1] as table counts.
 */
package cydarex.jrun.db.jdbc.vprt;

//
// SSLexTable Headers
//

public class SSLexTableHeader
{
    public int size;
    public int type;
    public int reserved[] = new int[7];
}
