/*
 * An entity bean for one topic, keyed by a TopicKey built from its name, keeps its messages and
 * the set of durable subscription names in the inherited _state. Publishing stores the message in
 * _state, inside the current transaction when persistent. It then gives each subscription queue
 * its own clone and republishes clones to every topic returned by findSuperTopics. Changes to the
 * subscription set are made under a lock on _state and saved only when the set actually changes.
 * Fetching serves non-durable subscribers from _state and durable ones from their queue.
 */
package cydarex.ejipt.ejbeans;

import cydarex.ejipt.ResourceManager;
import cydarex.ejipt._jms._Connection;
import cydarex.ejipt._jms._Filter;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TransactionRolledBackException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

public class TopicDispatcherBean
    extends
        _DestinationBean
    implements
        EntityBean
{
    public TopicKey ejbCreate(String identity)
        throws RemoteException
    {
        // The topic name goes into the inherited field; the primary key is built from the same
        // identity.
        super.name = identity;
       
        return new TopicKey(identity);
    }
    
    public TopicKey ejbFindByPrimaryKey(TopicKey key)
        throws FinderException, RemoteException
    {
        // The key is returned unchecked, so this finder never throws FinderException.
        return key;
    }
    
    /**
     * The topic that has the durable subscription of the name.
     */
    public TopicKey ejbFindBySubscription(String identity)
        throws FinderException, RemoteException
    {
        // The inherited _findTopic returns null when no topic holds a subscription of that name,
        // which becomes ObjectNotFoundException.
        TopicKey key = (TopicKey) _findTopic(identity);
        if (key == null) {
            throw new ObjectNotFoundException(identity);
        }
        return key;
    }
    
    public Collection ejbFindSuperTopics(TopicKey key)
        throws RemoteException
    {
        // Always empty here, so _publish forwards to no super topics unless a subclass returns
        // some.
        return new ArrayList();
    }
    
    /**
     * Hook that _publish calls when _getDelivery returns 2, before the message is stored; it does
     * nothing here.
     */
    public void onDispatching(Message message)
        throws JMSException
    {
        // this method should be implemented in descendant class
    }
    
    // A durable subscription is the queue of its name, which gets a copy of each message.
    
    public MessageQueue _addQueue(String identity)
        throws RemoteException
    {
        synchronized (super._state) {
            // The save runs only when add reports a change, so subscribing again under an existing
            // name does not rewrite the state.
            if (super._state._queues.add(identity)) {
                super._state._save();
            }
        }
        return _queueHome().create(identity);
    }
    
    public MessageQueue _findQueue(String identity)
        throws FinderException, RemoteException
    {
        // The name set is checked first, so an unknown identity fails without asking the queue
        // home.
        if (!super._state._queues.contains(identity)) {
            throw new FinderException(identity);
        }
        return _queueHome().findByPrimaryKey(new QueueKey(identity));
    }
    
    public void _removeQueue(String identity)
        throws RemoteException
    {
        synchronized (super._state) {
            // As in _addQueue, state is saved only when the name was actually present.
            if (super._state._queues.remove(identity)) {
                super._state._save();
            }
        }
        try {
            // The queue is removed after the name has already been dropped and saved; any failure
            // here is wrapped in EJBException.
            _queueHome().findByPrimaryKey(new QueueKey(identity)).remove();
        }
        catch (Exception ex) {
            throw new EJBException(ex);
        }
    }
    
    private static MessageQueueHome _queueHome()
    {
        return (MessageQueueHome) ResourceManager.getLocalEJBHome("default.MessageQueueHome");
    }
    
    public void _publish(Message message, boolean persistent)
        throws JMSException, RemoteException
    {
        int priority = _getPriority(message);
        long expiration = _getExpiration(message);

        if (_getDelivery(message) == 2) {
            onDispatching(message); // before persistent storage
        }

        if (persistent) {
            try {
                // Enlisting _state as an XA resource makes the add part of the caller's
                // transaction; flag stays TMFAIL unless _add returns, so a failing add is delisted
                // as failed.
                Transaction transaction = _DestinationBean._manager.getTransaction();
                transaction.enlistResource(super._state);
                int flag = XAResource.TMFAIL;
                try {
                    // An expiration of 0 is stored as Long.MAX_VALUE, so such a message never
                    // passes its deadline; a value of 12345 is kept as is.
                    super._state._add(message, priority, (expiration == 0L) ? Long.MAX_VALUE : expiration);
                    flag = XAResource.TMSUCCESS;
                }
                finally {
                    transaction.delistResource(super._state, flag);
                }
            }
            catch (RollbackException ex) {
                // A transaction rollback is surfaced to JMS callers as
                // TransactionRolledBackException.
                throw new TransactionRolledBackException(ex.getMessage());
            }
            catch (SystemException ex) {
                throw new EJBException(ex);
            }
        }
        else {
            super._state._add(message, priority, (expiration == 0L) ? Long.MAX_VALUE : expiration);
        }
        
        Object[] identities;
        // Identities are copied under the lock so that concurrent subscribe or unsubscribe calls
        // cannot change the set while each queue is being called.
        synchronized (super._state) {
            identities = super._state._queues.toArray();
        }
        for (int i = 0; i < identities.length; i++) {
            try {
                MessageQueue queue = _queueHome().findByPrimaryKey(new QueueKey((String) identities[i]));
                // Each subscription queue gets its own clone, so queues never share one message
                // object.
                Message copy = _Connection._clone(message);
                if (persistent) {
                    queue._add(copy);
                }
                else {
                    queue._add(copy, null);
                }
            }
            catch (JMSException ex) {
                throw ex;
            }
            catch (RemoteException ex) {
                throw ex;
            }
            catch (Exception ex) {
                // Any other failure, such as a missing queue, is wrapped; a failure stops delivery
                // to the queues that remain.
                throw new EJBException(ex);
            }
        }
        
        // Each super topic receives a clone with its destination changed to that topic and the
        // header fields copied; every failure is swallowed, so forwarding never fails the publish.
        try {
            TopicKey key = (TopicKey) super.context.getPrimaryKey();
            TopicDispatcherHome home = (TopicDispatcherHome)
                ((EJBContext) super.context).getEJBHome();
            Iterator iterator = home.findSuperTopics(key).iterator();
            while (iterator.hasNext()) {
                Message msg = _Connection._clone(message);
                try {
                    TopicDispatcher td = (TopicDispatcher)
                        iterator.next();
                    msg.setJMSDestination((Topic) ((EJBObject) td).getPrimaryKey());
                    msg.setJMSDeliveryMode(message.getJMSDeliveryMode());
                    msg.setJMSPriority(message.getJMSPriority());
                    msg.setJMSExpiration(message.getJMSExpiration());
                    msg.setJMSTimestamp(message.getJMSTimestamp());
                    msg.setJMSMessageID(message.getJMSMessageID());
                    td._publish(msg, persistent);
                }
                catch (Exception ex) { }
            }
        }
        catch (Exception ex) { }
    }
    
    public Message _get(_Filter filter, int[] delivery)
        throws JMSException, RemoteException
    {
        // The filter is changed in place: a negative value is left alone, 0 becomes
        // Long.MAX_VALUE, and a relative timeout such as 5000 becomes the absolute deadline
        // now+5000.
        long expiration = filter._expiration;
        if (expiration >= 0) {
            filter._expiration = 
                (expiration == 0) ? Long.MAX_VALUE : expiration + System.currentTimeMillis();
        }
        
        // A durable subscriber takes its messages from its subscription, made when it subscribed.
        if (filter._identity != null) {
            // A durable subscriber reads from its subscription's queue, which _addQueue creates if
            // it is missing.
            return _addQueue(filter._identity)._remove(filter, delivery);
        }
        return super._state._get(filter, delivery, false);
    }
}
