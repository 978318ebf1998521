package cydarex.ejipt.ejbeans;

import cydarex.ejipt._jms._Filter;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Remote view of one queue. The int arrays are message ids that the bean removes before or during
 * the call.
 */
public interface MessageQueue extends EJBObject 
{
    public Multicaster _getMulticaster(boolean allocateNew)
        throws JMSException,RemoteException;
    
    public void _add(Message m)
        throws JMSException,RemoteException;
    
    public void _add(Message m, int[] ids)
        throws JMSException,RemoteException;

    public Message _remove(_Filter p, int[] ids)
        throws JMSException,RemoteException;

    /**
     * The messages in removeIds are removed before the get is attempted.
     */
    public Message _get(_Filter p, int[] ids, int[] removeIds)
        throws RemoteException;
    
    public Message[] _browse(_Filter p)
        throws RemoteException;

    /**
     * A null array removes nothing.
     */
    public void _remove(int[] ids)
        throws RemoteException;
}
