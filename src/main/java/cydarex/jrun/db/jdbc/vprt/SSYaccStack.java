/*
 * Vector-backed stack that keeps its depth in m_size, apart from the Vector's own size; push pads
 * the Vector to m_maxSize, set 10 past the depth when full, so the first push makes it 10 long.
 * Callers use getSize, not size.
 */
package cydarex.jrun.db.jdbc.vprt;

import java.util.Vector;

public class SSYaccStack extends Vector
{
    public SSYaccStack(int q_size, int q_inc)
    {
        super(q_size, q_inc);
    }

    public int getSize()
    {
        return m_size;
    }

    public Object peek()
    {
        return (elementAt(m_size - 1));
    }

    public void pop()
    {
        m_size--;
        removeElementAt(m_size);
    }

    public void push(Object q_ele)
    {
        if (m_size+1 > m_maxSize)
        {
            m_maxSize = m_size + 10;
        }
        setSize(m_maxSize);
        setElementAt(q_ele, m_size);
        m_size++;
    }

    public int m_size = 0;
    public int m_maxSize = 0;
}
