/*
 * Builds a lexer state table from packed int arrays. Each state gets a row parsed from q_rows and
 * a three-int final-state record from q_final. lookup maps a state and an input to the next state
 * through that row.
 */
package cydarex.jrun.db.jdbc.vprt;

public class SSLexSubtable
{

    public  int                 m_size;

    public  SSLexTableRow[]     m_rows;

    public  SSLexFinalState[]   m_final;

    public final int SSLexStateInvalid = -1; 


    public SSLexSubtable(int q_numRows, int[] q_rows, int[] q_final)
    {
        m_size = q_numRows;
        int z_rowIndex = 0;
        int z_finalIndex = 0;

        m_rows = new SSLexTableRow[m_size];
        m_final = new SSLexFinalState[m_size];

        for (int i = 0; i < m_size; i++) {
            m_rows[i] = new SSLexTableRow(q_rows, z_rowIndex);
            m_final[i] = new SSLexFinalState(q_final, z_finalIndex);
            z_finalIndex += 3;
            // Rows vary in length: the first int of a row times 3, plus 1, is the step to the next
            // row, so a leading 2 advances by 7.
            z_rowIndex += (q_rows[z_rowIndex] * 3 + 1);
        }
    }



    public int lookup(int q_state, int q_next)
    {
        return m_rows[q_state].lookup(q_next);
    }


    public SSLexFinalState lookupFinal(int q_state)
    {
        return m_final[q_state];
    }


}
