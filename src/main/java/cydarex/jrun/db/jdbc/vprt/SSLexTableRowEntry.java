/*
 * One lexer DFA transition: codes from m_start through m_end inclusive lead to m_state, and
 * SSLexTableRow.lookup tests these in order of start.
 */
package cydarex.jrun.db.jdbc.vprt;

class SSLexTableRowEntry
{
    public SSLexTableRowEntry(int q_start, int q_end, int q_state)
    {
        m_end = q_end;
        m_start = q_start;
        m_state = q_state;
    }

    public int end()
    {
        return m_end;
    }

    public int start()
    {
        return m_start;
    }

    public int state()
    {
        return m_state;
    }

    public int m_end;
    public int m_start;
    public int m_state;
}
