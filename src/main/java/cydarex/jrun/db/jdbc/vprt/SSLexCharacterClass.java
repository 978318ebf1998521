/*
 * Describes a character class as a set of inclusive ranges, bounded overall by m_min and m_max.
 * translate overwrites a character that falls in any of those ranges with m_min.
 */
package cydarex.jrun.db.jdbc.vprt;

public class SSLexCharacterClass
{

    public  int    m_size;
    public  int    m_min;
    public  int    m_max;
    public  int[]  m_array;

 
    public SSLexCharacterClass(int q_size, int q_min, int q_max, int[] q_array)
    {
        m_size  = q_size;
        m_min   = q_min;
        m_max   = q_max;
        m_array = q_array;
    }


    /**
     * Packed layout is min, max, range count, then a low and high bound for each range; {48, 57,
     * 1, 48, 57} gives one range, 48 to 57.
     */
    public SSLexCharacterClass(int[] q_array)
    {
        m_min  = q_array[0];
        m_max  = q_array[1];
        m_size = q_array[2];

        m_array = new int[m_size * 2];
        for (int i = 0; i < (m_size * 2); i++)
            m_array[i] = q_array[i + 3];
    }


    public boolean translate(char[] q_char)
    {
        char z_char = q_char[0];
        
        // A character outside the overall bounds is rejected without scanning the ranges.
        if (z_char < m_min || z_char > m_max)
            return false;

        for (int i = 0; i < m_size; i++)
            if (z_char >= m_array[i * 2] && z_char <= m_array[i * 2 + 1]) 
            {
                // The match is written back into the caller's array in place.
                q_char[0] = (char)m_min;
                return true;
            }

        return false;
    }

}
