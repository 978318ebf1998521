package cydarex.jrun.db.jdbc.vprt;

/**
 * Table-driven lexer: finds the longest match on the subtable at the top of the table's stack,
 * then pushes, pops or switches subtables as the final state says. Lexemes with the ignore flag
 * are skipped.
 */
public class SSLex
{
    // Data Members
    public  SSLexTable      m_table;
    public  SSLexConsumer   m_consumer;

    /**
     * Token of the one-character lexeme handed out where no pattern matches; no parse table has
     * an action for it, so the parser reports it as unexpected input.
     */
    public static final int m_noMatchToken = -2;

    public SSLex(SSLexTable q_table, SSLexConsumer q_consumer)
    {
        m_table = q_table;
        m_consumer = q_consumer;
    }

    /**
     * Returns the next lexeme, or null at the end of the input.
     */
    public SSLexLexeme next()
    {
        while (true)
        {
            // Each lexeme starts again from state 0 of the current top subtable.
            int z_state = 0;
            boolean z_read = false;
            SSLexFinalState z_final = null;
            SSLexMark z_mark = null;
            // A one-element array lets translateClass replace the character in place.
            char[] z_char = new char[1];

            while (m_consumer.next())
            {
                z_read = true;
                z_char[0] = m_consumer.getCurrent();
                if (m_table.m_classes != 0)
                    m_table.translateClass(z_char);
                z_state = m_table.lookup(z_state, z_char[0]);
                // Scanning stops at the first dead state. The last final state seen is the longest
                // match.
                if (z_state == m_table.SSLexStateInvalid)
                    break;
                SSLexFinalState z_candidate = m_table.lookupFinal(z_state);
                if (z_candidate.isFinal())
                {
                    z_final = z_candidate;
                    // The consumer is marked at every final state so the rewind below returns to
                    // the longest match, not to the last character read.
                    z_mark = m_consumer.mark();
                }
            }

            // Nothing was read, so the input is exhausted. This also ends the loop after trailing
            // ignored lexemes.
            if (!z_read)
                return null;    // end of input

            SSLexLexeme z_lexeme;
            if (z_final == null)
            {
                // No pattern matches here: hand out the first character alone.
                z_mark = new SSLexMark(0, m_consumer.m_offset + 1, m_consumer.m_start + 1);
                z_lexeme = new SSLexLexeme(new String(m_consumer.lexemeBuffer(z_mark)),
                                           m_noMatchToken);
                z_lexeme.setLine(m_consumer.line());
                z_lexeme.setOffset(m_consumer.offset());
            }
            else
                z_lexeme = new SSLexLexeme(m_consumer, z_final, z_mark);

            // Rewind to the end of the lexeme; the characters read past it are read again.
            m_consumer.flushLexeme(z_mark);
            // Characters remain after the rewind, so end-of-data is cleared and the next call
            // reads them.
            if (m_consumer.m_index < m_consumer.m_buffer.length())
                m_consumer.m_endOfData = false;

            if (z_final == null)
                return z_lexeme;

            // Push and pop together replace the top subtable rather than nesting a new one.
            if (z_final.isPush() && z_final.isPop())
                m_table.gotoSubtable(z_final.pushIndex());
            else if (z_final.isPush())
                m_table.pushSubtable(z_final.pushIndex());
            else if (z_final.isPop())
                m_table.popSubtable();

            // Ignored lexemes loop back for the next match instead of being returned.
            if (!z_final.isIgnore())
                return z_lexeme;
        }
    }
}
