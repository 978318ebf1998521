package cydarex.jrun.db.jdbc.vprt;

/** A SSLexTableRow contains one DFA state, and the transitions from that
 * state.
 *
 */
//
// SSLexTable dfa subtable routines.
//
//

class SSLexTableRow
{
    /**
     * number of ranges in this row.
     */
    public int m_size;

    /**
     * array of ranges from this state to other states.
     */
    public SSLexTableRowEntry[] m_entries;

    /**
     * Reads one row from the flat array at q_index: a count followed by count (start, end, state)
     * triples.
     */
    public SSLexTableRow(int[] q_row, int q_index)
    {
        m_size = q_row[q_index];
        // An empty row leaves m_entries null; lookup never reads it, because m_size is 0.
        if(m_size > 0)
            m_entries = new SSLexTableRowEntry[m_size];
        q_index++;

        for (int i = 0; i < m_size; i++) {
            m_entries[i] = (new SSLexTableRowEntry(q_row[q_index],
                                                   q_row[q_index+1],
                                                   q_row[q_index+2]));
            q_index+=3;
        }
    }

    /**
     * linear search for next state over ranges sorted by start
     */
    public int lookup(int q_code)
    {
        // search for matching range
        for (int i = 0; i < m_size; i++)
        {
          SSLexTableRowEntry z_entry = m_entries[i];
          // Ranges are sorted by start, so a code below this start cannot match any later range
          // either.
          if (q_code < z_entry.start())
            return (-1);        // state invalid
          if (q_code <= z_entry.end())
            return (z_entry.state());
        }
        return (-1);
    }
}
