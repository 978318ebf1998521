/*
 * Feeds a lexer from an in-memory string, handing out its characters one at a time until none are
 * left.
 */
package cydarex.jrun.db.jdbc.vprt;

public class SSLexStringConsumer extends SSLexConsumer
{

    // Data Members

    public  StringBuffer    m_string;
    /**
     * Separate from the inherited m_index: this one counts characters taken from m_string, while
     * the base field tracks the shared buffer.
     */
    public  int             m_index;

    

    public SSLexStringConsumer(String q_string)
    {
        m_string = new StringBuffer(q_string);
		m_length = m_string.length();
    }




    // Retrieve next character from m_string.
    

    public boolean getNext()
    {
        boolean z_ret = false;

        if (m_index < m_string.length())
        {
            z_ret = true;
            m_current = m_string.charAt(m_index++);
        }

        return z_ret;
    }

}
