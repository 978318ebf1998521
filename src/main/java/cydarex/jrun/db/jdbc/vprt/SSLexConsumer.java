/*
 * Holds the scanning state for a lexer input. next() takes a pending m_bof character first, then
 * replays m_buffer, and only past the buffer's end asks the subclass's getNext() for new text,
 * which it appends so it can be read again. m_start to m_index marks the current lexeme.
 * m_scanLine and m_scanOffset count lines and columns seen since the last flush, and flushLexeme
 * folds them into m_line and m_offset. mark() snapshots the scan position, so a caller can later
 * cut the lexeme there with lexemeBuffer(mark) and flushLexeme(mark).
 */
package cydarex.jrun.db.jdbc.vprt;

public abstract class SSLexConsumer
{
    // Data Members

    public  int         m_line = 0;     
    public  int         m_start = 0;    
    public  int         m_index = 0;    

    public  int         m_offset = 0;         
    public  char        m_current;
    public  char        m_bof = 0;
    public  int         m_length = 0;
    public  int         m_consumed = 0;
    public  int         m_scanLine = 0;
    public  int         m_scanOffset = 0;
    public  boolean     m_endOfData = false;

    public  StringBuffer m_buffer = new StringBuffer(4096);



    public int absoluteOffset() {return m_start;}



    /**
     * Moves the mark back by one character and one line, so a lexeme cut at it leaves out its
     * final character.
     */
    public void flushEndOfLine(SSLexMark q_mark)
    {
        q_mark.m_line--;
        q_mark.m_index--;
    }



    public void flushLexeme()
    {
        m_start = m_index;
        m_line += m_scanLine;
        m_offset = m_scanOffset;

        m_scanLine = 0;
    }



    public void flushLexeme(SSLexMark q_mark)
    {
        // Rewinds the scan position to the mark and adds the lines counted up to the mark to
        // m_line.
        m_start = m_index = q_mark.m_index;
        m_line += q_mark.m_line;
        m_offset = q_mark.m_offset;

        m_scanLine = 0;
        m_scanOffset = q_mark.m_offset;
    }



    /**
     * Skips one character at the lexeme start and moves one counted line from the mark into
     * m_line, with the column restarting at 1.
     */
    public void flushStartOfLine(SSLexMark q_mark)
    {
        m_line++;

        m_start++;

        q_mark.m_line--;
        m_offset = 1;

    }



    public char getCurrent()
    {
        return m_current;
    }



    /**
     * A subclass stores the next character in m_current and returns true, or returns false when
     * the input is exhausted.
     */
    public abstract boolean getNext();



    public char[] lexemeBuffer()
    {
        char[] z_buff = new char[lexemeLength()];
        // At end of data m_index sits one past the buffer, and the slot for that extra position
        // stays '\0'.
        for (int i = m_start; i < m_index && i < m_buffer.length(); i++) {
            z_buff[i - m_start] = m_buffer.charAt(i);
        }

        return z_buff;
    }   


    public char[] lexemeBuffer(SSLexMark q_mark)
    {
        int z_length = lexemeLength(q_mark);
        char[] z_buff = new char[z_length];
        for (int i = 0; i < z_length; i++) {
            z_buff[i] = m_buffer.charAt(m_start + i);
        }

        return z_buff;
    }   




    public int lexemeLength()
    {
        return (m_index - m_start);
    }       


    public int lexemeLength(SSLexMark q_mark)
    {
        return (q_mark.index() - m_start);
    }       



    public int line()
    {
        return m_line;
    }



    public SSLexMark mark()
    {
        // The line and offset recorded here are counts since the last flush, not absolute
        // positions.
        return (new SSLexMark(m_scanLine, m_scanOffset, m_index));
    }


    public boolean next()
    {
        if (m_endOfData)
            return false;

        // A nonzero m_bof is handed out exactly once and cleared, without touching the buffer or
        // m_index.
        if ((m_current = m_bof) != 0) {
            m_bof = 0;
            return true;
        }

        if (m_index >= m_buffer.length()) {
            if (getNext() == false) {
                // m_index still advances at end of data, so lexemeLength counts one position past
                // the last character.
                m_index++;
                m_endOfData = true;
                return false;
            }

            m_index++;
            m_buffer.append(m_current);

        } else {
            m_current = m_buffer.charAt(m_index++);
        }

        // After scanning "ab\nc" from a flush, m_scanLine is 1 and m_scanOffset is 2.
        if (m_current == '\n') {
            m_scanLine++;
            m_scanOffset = 1;
        }
        else
            m_scanOffset++;

        return true;
    }


    public int offset()
    {
        return m_offset;
    }
}
