/*
 * FIFO buffer of lexemes read ahead during conflict resolution: getLexemeCache appends to it and
 * indexes it, and remove takes from the front, giving null when it is empty.
 */
package cydarex.jrun.db.jdbc.vprt;

import java.util.Vector;

public class SSYaccCache extends Vector
{
    public SSYaccCache()
    {
    }

    public boolean hasElements()
    {
        return (0 != elementCount);
    }

    public SSLexLexeme remove()
    {
        SSLexLexeme z_ele = null;
        if (0 != elementCount)
        {
            z_ele = (SSLexLexeme)firstElement();
            removeElementAt(0);
        }
        return z_ele;
    }
}
