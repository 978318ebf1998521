package cydarex.jrun.db.jdbc.vprt;

/**
 * A saved scan position used to rewind the consumer.
 */
public class SSLexMark
{
    // Data Members

    public  int         m_line = 0;         // Lines scanned
    public  int         m_index = 0;        // Scan position in the buffer
    public  int         m_offset = 0;       // Column Offset



    // Construction

    public SSLexMark()
    {
    }


    public SSLexMark(int q_line, int q_offset, int q_index)
    {
        m_index = q_index;
        m_line = q_line;
        m_offset = q_offset;
    }



    public int index() {return m_index;}


}
