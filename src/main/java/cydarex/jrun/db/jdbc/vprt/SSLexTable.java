/*
 * Loads a lexer table from a binary file and answers lookups on it while scanning. The constructor
 * reads, in file order, a 36-byte header, one DFA subtable per the header's size field, then as
 * many keyword tables and character class tables as the first two reserved header ints give,
 * decoding each int with convertInt. Subtables sit on m_stack, whose top serves lookup and
 * lookupFinal; pushSubtable, gotoSubtable and popSubtable switch it, and loading leaves subtable 0
 * on top. findKeyword searches the first keyword table, and translateClass tries each class table.
 */
package cydarex.jrun.db.jdbc.vprt;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Stack;

public class SSLexTable
{
    /**
     * Holds SSLexSubtable objects; lookup and lookupFinal read the top one, so the stack must be
     * non-empty when they run.
     */
    public Stack m_stack;


    // header sizes of various components in file
    public int SSLexTableHeaderSize = 36;
    /**
     * Offsets stored inside a DFA or keyword table count from the start of that table, header
     * included, so the constructor subtracts 40 before indexing the body buffer.
     */
    public int SSLexDfaTableHeaderSize = 40;
    public int SSLexDfaKeywordTableHeaderSize = 40;
    public int SSLexDfaClassTableHeaderSize = 12;
    public int SSLexDfaClassTableEntryHeaderSize = 8;

    // number of character classes
    public int m_classes;

    /** minimum and maximum class char; optimizes
     *  searches for character classes.
     */
    public int m_classMin;
    public int m_classMax;

    public SSLexFinalState[] m_final;

    public SSLexSubtable[] m_subTables;
    public SSLexKeyTable[] m_keyTables;
    public SSLexCharacterClass[] m_charClassTables;

    public final int SSLexStateInvalid = -1;

    public SSLexTable()
    {
        m_stack = new Stack();
    }

    public SSLexTable(String q_file) throws FileNotFoundException, IOException
    {
        m_classMin = Integer.MAX_VALUE;
        m_classMax = -134217726;
        m_stack = new Stack();

        int z_len;
        byte[] z_b = new byte[512];
        FileInputStream z_dfa = new FileInputStream(q_file);

        z_len = z_dfa.read(z_b, 0, SSLexTableHeaderSize);
        SSLexTableHeader z_lexHeader = new SSLexTableHeader();
        // Header layout: size at byte 0, used as the subtable count, type at 4, and seven reserved
        // ints from 8, so 4 + 4 + 28 = 36 bytes.
        z_lexHeader.size = convertInt(z_b, 0);
        z_lexHeader.type = convertInt(z_b, 4);
        for (int i = 0; i < z_lexHeader.reserved.length; i++) {
            z_lexHeader.reserved[i] = convertInt(z_b, i*4+8);
        }

        m_subTables = new SSLexSubtable[z_lexHeader.size];
        for (int i = 0; i < z_lexHeader.size; i++)
        {
            SSLexDfaTableHeader z_dfaHeader = new SSLexDfaTableHeader();
            z_len = z_dfa.read(z_b, 0, SSLexDfaTableHeaderSize);
            z_dfaHeader.type = convertInt(z_b, 0);
            z_dfaHeader.size = convertInt(z_b, 4);
            for (int j = 0; j < z_dfaHeader.reserved.length; j++) {
                z_dfaHeader.reserved[j] = convertInt(z_b, j*4+8);
            }
            // Sized to the whole table but filled only with the body after the 40-byte header; a
            // size of 200 reads 160 bytes into indexes 0 to 159.
            byte[] z_dfaBuff = new byte[z_dfaHeader.size];
            z_dfa.read(z_dfaBuff, 0, z_dfaHeader.size -
                       SSLexDfaTableHeaderSize);
            // The body begins with the row count; the ints at 8 and 12 are the offsets of the row
            // pointer array and of the final state array.
            int z_numRows = convertInt(z_dfaBuff, 0);
            convertInt(z_dfaBuff, 4);

            int z_rowIndex = convertInt(z_dfaBuff, 8);
            int z_finalIndex = convertInt(z_dfaBuff, 12);

            // Rebasing by the header size: a stored offset of 56 becomes index 16.
            z_rowIndex -= SSLexDfaTableHeaderSize;
            z_finalIndex -= SSLexDfaTableHeaderSize;
            int[] z_finalStates = new int[z_numRows*3];

            // find length of row table
            int z_rowSize = 0;
            int z_rowOffset = z_rowIndex;

            // This first pass only sizes the flat array: a row with n transitions takes its count
            // plus n triples, so rows of 2 and 1 transitions need 7 + 4 = 11 ints.
            for (int k = 0; k < z_numRows; k++) {
                int z_rowStart = convertInt(z_dfaBuff, z_rowOffset);
                z_rowStart -= SSLexDfaTableHeaderSize;
                z_rowSize += (convertInt(z_dfaBuff, z_rowStart)) * 3  + 1;
                z_rowOffset += 4;
            }

            // The second pass writes each row as its count, then start, end and state for each
            // transition, the layout that SSLexTableRow's constructor reads from a given index.
            int[] z_rows = new int[z_rowSize];
            z_rowOffset = z_rowIndex;
            int z_rowStart;
            int z_currRow = 0;

            for (int k = 0; k < z_numRows; k++) {
                z_rowStart = convertInt(z_dfaBuff, z_rowOffset);
                z_rowStart -= SSLexDfaTableHeaderSize;
                z_rowSize = convertInt(z_dfaBuff, z_rowStart);
                z_rowStart += 4;

                z_rows[z_currRow++] = z_rowSize;
                for (int l = 0; l < z_rowSize; l++) {
                    z_rows[z_currRow++] = convertInt(z_dfaBuff, z_rowStart);
                    z_rowStart += 4;
                    z_rows[z_currRow++] = convertInt(z_dfaBuff, z_rowStart);
                    z_rowStart += 4;
                    z_rows[z_currRow++] = convertInt(z_dfaBuff, z_rowStart);
                    z_rowStart += 4;
                }
                z_rowOffset += 4;
            }

            // each final state entry is 7 ints = 28 bytes;
            // only the first three ints are read
            int z_finalOffset;
            int z_finalStart;
            z_finalOffset = z_finalIndex;
            int z_currFinal = 0;
            for (int k = 0; k < z_numRows; k++) {
                z_finalStart = z_finalOffset;
                z_finalStates[z_currFinal++] = convertInt(z_dfaBuff,
                                                          z_finalStart);
                z_finalStart += 4;
                z_finalStates[z_currFinal++] = convertInt(z_dfaBuff,
                                                          z_finalStart);
                z_finalStart += 4;
                z_finalStates[z_currFinal++] = convertInt(z_dfaBuff,
                                                          z_finalStart);
                z_finalOffset += 28;
            }
            m_subTables[i] = new SSLexSubtable(z_numRows, z_rows,
                                         z_finalStates);
        }


        // Read in Keyword Tables
        int z_numKey = z_lexHeader.reserved[0];
        if (z_numKey != 0)
        {
            m_keyTables = new SSLexKeyTable[z_numKey];
        }
        for (int i = 0; i < z_numKey; i++)
        {
            z_len = z_dfa.read(z_b, 0, SSLexDfaKeywordTableHeaderSize);
            int z_size = convertInt(z_b, 0);
            int z_indexSize = convertInt(z_b, 4);

            byte[] z_keyBuff = new byte[z_size];
            z_len = z_dfa.read(z_keyBuff, 0, z_size -
                       SSLexDfaKeywordTableHeaderSize);
            int z_offset = 0;
            int[] z_keyIndex = new int[z_indexSize*3];
            String[] z_keyTable = new String[z_indexSize];

            // Entries are 41 bytes: a token int at 0, a case flag byte at 4, a string offset int
            // at 5 and a further int at 13, so entry j starts at byte 41j.
            for (int j = 0; j < z_indexSize; j++)
            {
                int z_index = 3*j;
                z_keyIndex[z_index] = convertInt(z_keyBuff, z_offset);

                // if this is a case-insensitive keyword, set the entry to 1
                if (z_keyBuff[z_offset + 4] == 0)
                {
                    z_keyIndex[z_index+1] = 0;
                }
                else
                {
                    z_keyIndex[z_index+1] = 1;
                }
                z_keyIndex[z_index + 2] = convertInt(z_keyBuff, z_offset + 13);
                // String offsets are table-relative like the DFA ones; the terminating zero byte
                // is not part of the key, and the bytes decode with the platform default charset.
                int z_stringOffset = convertInt(z_keyBuff, z_offset + 5)
                                  - SSLexDfaKeywordTableHeaderSize;
                z_len = 0;
                int z_eos = z_stringOffset;
                //Walk the array until we hit the end of the string(0x00)
                while(z_keyBuff[z_eos++] != 0x00) {
                  z_len++;
                }
                String z_key = new String(z_keyBuff, z_stringOffset, z_len);

                z_keyTable[j] = z_key;
                z_offset += 41;
            }
            m_keyTables[i] = new SSLexKeyTable(z_keyIndex, z_keyTable);
        }


        // read in the character class tables
        m_classes = z_lexHeader.reserved[1];
        // With no class tables the array stays null; translateClass still works, since m_classMin
        // is then Integer.MAX_VALUE and every char is rejected before the loop.
        if (m_classes != 0)
        {
           m_charClassTables = new SSLexCharacterClass[m_classes];
        }
        for (int i = 0; i < m_classes; i++)
        {
            // A class table is a 12-byte header of min, max and entry count, then count entries of
            // two ints each; 3 entries are 24 bytes and 6 ints.
            z_len = z_dfa.read(z_b, 0, SSLexDfaClassTableHeaderSize);
            int z_min = convertInt(z_b, 0);
            int z_max = convertInt(z_b, 4);
            int z_size = convertInt(z_b, 8);
            int z_bytes = z_size * SSLexDfaClassTableEntryHeaderSize;
            int z_realSize = z_size*2;
            byte[] z_classBuff = new byte[z_bytes];
            z_len = z_dfa.read(z_classBuff, 0, z_bytes);
            int[] z_array = new int[z_realSize];

            for (int j = 0; j < z_realSize; j++) {
                z_array[j] = convertInt(z_classBuff, j*4);
            }

            m_charClassTables[i] = new SSLexCharacterClass(z_size, z_min,
                                                           z_max, z_array);

            // Compare and set the min/max class table values
            if(z_min < m_classMin) {
               m_classMin = z_min;
            }
            if(z_min > m_classMax) {
               m_classMax = z_min;
            }
            if(z_max < m_classMin) {
               m_classMax = z_max;
            }
            if(z_max > m_classMax) {
               m_classMax = z_max;
            }
        }
        // Subtable 0 is pushed last, so a freshly loaded table scans with the first DFA.
        z_dfa.close();

        // Push initial subtable
        pushSubtable(0);
    }

    /**
     * Reads a little-endian int from b[offset] to b[offset+3]; the masks drop the sign extension
     * of each byte, so bytes 0x24, 0, 0, 0 give 36 and 0xFF, 0, 0, 0 give 255, not -1.
     */
    public int convertInt(byte[] b, int offset) {
       return ((b[offset+3] << 24) & 0xFF000000)
            | ((b[offset+2] << 16) & 0x00FF0000)
            | ((b[offset+1] << 8) & 0x0000FF00)
            | ((b[offset+0]) & 0x000000FF);
    }

    /**
     * Binary search over m_keyTables[0], whose keys must be sorted for String.compareTo; a match
     * sets the lexeme's token to the keyword's, and no match leaves it untouched.
     */
    public void findKeyword(SSLexLexeme z_lexeme)
    {

        int top = 0;
        int bot = 0;

        top = m_keyTables[0].m_keys.length;

        while (top > bot) {
            int i = (top-bot)/2 + bot;
            String keyWord = m_keyTables[0].m_keys[i];

            // if the keyword is defined as case-insensitive (1) then
            // we lower-case the lexeme so our compare will be done
            // correctly.

            String lexeme = new String(z_lexeme.lexeme());
            int ret;
            // Only the lexeme is lowered, so a case-insensitive keyword matches only if it is
            // stored in lower case.
            if (m_keyTables[0].m_index[i*3 + 1] == 1) {
                 ret = (lexeme.toLowerCase()).compareTo(keyWord);
            } else {
                 ret = lexeme.compareTo(keyWord);
            }

            // bot moves to i rather than i + 1, so these breaks end the search once the range
            // cannot shrink: looking for a word above all of 3 keys probes 1, sets bot to 1,
            // probes 2, and stops because top is 3.
            if (ret < 0) {
                if (bot != i) {
                    top = i;
                    continue;
                }
                else
                    break;
            }
            else if (ret == 0) {
                z_lexeme.setToken(m_keyTables[0].m_index[i*3]);
                return;
            }
            else {
                if (top != i+1) {
                    bot = i;
                    continue;
                }
                else
                    break;
            }
        }
    }

    // moves to specified subtable on top of the stack
    public void gotoSubtable(int q_index)
    {
        // The stack must hold a subtable, or java.util.Stack.pop throws EmptyStackException.
        m_stack.pop();
        m_stack.push(m_subTables[q_index]);
    }

    /**
     *  find the state q_next in q_state's table
     */
    public int lookup(int q_state, int q_next)
    {
        // Reads whichever subtable is on top at call time, so a push, pop or goto in between
        // changes the DFA that answers.
        SSLexSubtable z_subtable = (SSLexSubtable)m_stack.peek();
        return (z_subtable.lookup(q_state, q_next));
    }

    public SSLexFinalState lookupFinal(int q_state)
    {
        SSLexSubtable z_subtable = (SSLexSubtable)m_stack.peek();
        return (z_subtable.lookupFinal(q_state));
    }

    // pops current subtable off stack
    public void popSubtable()
    {
        m_stack.pop();
    }

    // pushes new subtable onto stack
    public void pushSubtable(int q_index)
    {
        m_stack.push(m_subTables[q_index]);

    }

    /**
     * Returns true for the first class table, in file order, that translates q_char[0].
     */
    boolean translateClass(char[] q_char)
    {
        // skip the class tables when the char lies outside their range

        char z_char = q_char[0];

        // With classes spanning 32 to 126, a char of 10 returns false here before any table is
        // tried.
        if (z_char < m_classMin || z_char > m_classMax) {
            return false;
        }

        for (int i = 0; i < m_classes; i++)
        {
            if (m_charClassTables[i].translate(q_char))
                return (true);
        }
        return (false);
    }

}
