/*
 * Vector used as a set of boxed token numbers: add skips duplicates by equals, and locate boxes an
 * int to test membership; syncErr builds and queries it.
 */
package cydarex.jrun.db.jdbc.vprt;

import java.util.Vector;

public class SSYaccSet extends Vector
{
    public SSYaccSet()
    {
    }

    public boolean add(Object q_object)
    {
        if (!contains(q_object))
        {
            addElement(q_object);
            return(true);
        }
        return(false);
    }

    public boolean locate(int q_locate)
    {
        Integer z_locate = new Integer(q_locate);
        return(contains(z_locate));
    }
}
