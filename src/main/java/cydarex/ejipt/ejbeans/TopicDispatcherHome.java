/*
 * Home interface for topic dispatchers: creates one per name, finds it by key or by a durable
 * subscription's name, and lists a topic's super topics.
 */
package cydarex.ejipt.ejbeans;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface TopicDispatcherHome
    extends
        EJBHome
{
    public TopicDispatcher create(String identity)
        throws RemoteException;
    
    public TopicDispatcher findByPrimaryKey(TopicKey key)
        throws FinderException, RemoteException;
    
    public TopicDispatcher findBySubscription(String identity)
        throws FinderException, RemoteException;
    
    public Collection findSuperTopics(TopicKey key)
        throws RemoteException;
}
