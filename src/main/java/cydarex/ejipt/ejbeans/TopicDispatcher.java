/*
 * Remote interface of the entity bean for one topic: access to its listener multicaster, to
 * durable subscription queues by identity, and to publishing, fetching and browsing its messages.
 */
package cydarex.ejipt.ejbeans;

import cydarex.ejipt._jms._Filter;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.jms.JMSException;
import javax.jms.Message;

public interface TopicDispatcher
    extends
        EJBObject
{
    public Multicaster _getMulticaster(boolean create)
        throws RemoteException;

    public MessageQueue _addQueue(String identity)
        throws RemoteException;
    
    public MessageQueue _findQueue(String identity)
        throws FinderException, RemoteException;

    public void _removeQueue(String identity)
        throws RemoteException;

    public void _publish(Message message, boolean persistent)
        throws JMSException, RemoteException;
    
    public Message _get(_Filter filter, int[] control)
        throws JMSException, RemoteException;
    
    public Message[] _browse(_Filter filter)
        throws RemoteException;
}
