/*
 * Decodes one accepting-state record of a lexer table. The constructor reads three consecutive
 * ints at q_index as token, push index and flag bits, and each is* method tests one bit of m_flags
 * against a static mask. The masks are distinct powers of two, so a state can carry several flags
 * at once; for example, flags 48 (32 + 16) makes both isPush and isFinal true.
 */
package cydarex.jrun.db.jdbc.vprt;

public class SSLexFinalState
{

    public static int   m_flagContextStart = 1;
    public static int   m_flagStartOfLine = 2;
    public static int   m_flagPop = 8;                
    public static int   m_flagFinal = 16;                
    public static int   m_flagPush = 32;                
    public static int   m_flagIgnore = 64;                
    public static int   m_flagContextEnd = 128;                
    public static int   m_flagReduce = 256;
    public static int   m_flagKeyword = 512;   
    public static int   m_flagParseToken = 1024;          


    /**
     * Bitwise OR of the m_flag masks; 0 makes every is* test false.
     */
    public  int     m_flags;
    public  int     m_token;
    public  int     m_pushIndex;


    /**
     * q_index + 2 must lie inside q_final; SSLexSubtable steps q_index by 3 for each state.
     */
    public SSLexFinalState(int[] q_final, int q_index)
    {
        m_token     = q_final[q_index];
        m_pushIndex = q_final[q_index + 1];
        m_flags     = q_final[q_index + 2];
    }


    public boolean isContextEnd()
    {
        // Each test is true when the masked bit is nonzero, regardless of any other bits that are
        // set.
        int z_ret = m_flags & m_flagContextEnd;
        if (z_ret != 0)
            return true;

        return false;
    }


    public boolean isContextStart()
    {
        int z_ret = m_flags & m_flagContextStart;
        if (z_ret != 0)
            return true;

        return false;
    }


    public boolean isFinal()
    {
        int z_ret = m_flags & m_flagFinal;
        if (z_ret != 0)
            return true;

        return false;
    }


    public boolean isIgnore()
    {
        int z_ret = m_flags & m_flagIgnore;
        if (z_ret != 0)
            return true;

        return false;
    }

    public boolean isKeyword()
    {
        int z_ret = m_flags & m_flagKeyword;
        if (z_ret != 0)
            return true;

        return false;
    }


    public boolean isParseToken()
    {
        int z_ret = m_flags & m_flagParseToken;
        if (z_ret != 0)
            return true;

        return false;
    }



    public boolean isPop()
    {
        int z_ret = m_flags & m_flagPop;
        if (z_ret != 0)
            return true;

        return false;
    }


    public boolean isPush()
    {
        int z_ret = m_flags & m_flagPush;
        if (z_ret != 0)
            return true;

        return false;
    }

    public boolean isReduce()
    {
        int z_ret = m_flags & m_flagReduce;
        if (z_ret != 0)
            return true;

        return false;
    }


    public boolean isStartOfLine()
    {
        int z_ret = m_flags & m_flagStartOfLine;
        if (z_ret != 0)
            return true;
            
        return false;
    }


    public int pushIndex()
    {
        return m_pushIndex;
    }


    public int token()
    {
        return m_token;
    }

}
