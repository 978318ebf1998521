/*
 * Holds an int index array and a key string array, keeping the references exactly as passed
 * without copying them.
 */
package cydarex.jrun.db.jdbc.vprt;

public class SSLexKeyTable
{

    public  int[]       m_index;

    public  String[]    m_keys;



    public SSLexKeyTable(int[] q_index, String[] q_keys)
    {
        m_index = q_index;
        m_keys = q_keys;
    }

}
