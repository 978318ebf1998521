package cydarex.ejipt.ejbeans;

import cydarex.ejipt.InstanceManager;
import cydarex.ejipt.ResourceManager;
import cydarex.ejipt._jms._Filter;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.SessionContext;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;

public final class TopicConnectorBean
    extends _ConnectorBean
{
    /**
     * Static and set only by the first instance, so every other instance relies on that lookup
     * having run before its first call.
     */
    private static TopicDispatcherHome
        _home;
    
    public void setSessionContext(SessionContext ctx)
        throws RemoteException
    {
        super.setSessionContext(ctx);
        if (InstanceManager.isFirst()) {
            _home = (TopicDispatcherHome) ResourceManager.getLocalEJBHome("default.TopicDispatcherHome");
        }
    }
    
    public Topic _createTopic(String name)
        throws JMSException, RemoteException
    {
        // The new dispatcher's primary key is a TopicKey, and it is returned to the client as the
        // Topic itself.
        return (Topic) ((EJBObject) _home.create(name)).getPrimaryKey();
    }
    
    public String _register(_Filter filter)
        throws JMSException, RemoteException
    {
        try {
            // A destination that is not a TopicKey fails this cast with ClassCastException, which
            // is reported below as InvalidDestinationException.
            TopicDispatcher td = _home.findByPrimaryKey((TopicKey) filter._destination);
            // A null identity means a non-durable subscriber, which listens on the topic's own
            // multicaster; passing true creates that multicaster if it does not exist yet.
            if (filter._identity == null) {
                // With no connection bound to this session, the connector is registered in its
                // place.
                if (super._connection == null) {
                    return td._getMulticaster(true)._addConnector(_getConnector(), filter);
                }
                else {
                    return td._getMulticaster(true)._addConnection(super._connection, filter);
                }
            }
            else {
                if (super._connection == null) {
                    // For a durable subscriber, _addQueue makes the subscription's queue if it is
                    // new, and the caller listens on that queue's multicaster.
                    return td._addQueue(filter._identity)
                                    ._getMulticaster(true)._addConnector(_getConnector(), filter);
                }
                else {
                    return td._addQueue(filter._identity)
                                    ._getMulticaster(true)._addConnection(super._connection, filter);
                }
            }
        }
        catch (ClassCastException ex) {
            throw new InvalidDestinationException("");
        }
        catch (FinderException ex) {
            throw new InvalidDestinationException("");
        }
    }
    
    public void _unregister(_Filter filter)
        throws JMSException, RemoteException
    {
        try {
            TopicDispatcher td = _home.findByPrimaryKey((TopicKey) filter._destination);
            if (filter._identity == null) {
                // Passing false keeps unregistering from creating a multicaster; a null result
                // means nothing was registered, so there is nothing to remove.
                Multicaster mc = td._getMulticaster(false);
                if (mc != null) {
                    if (super._connection == null) {
                        mc._removeConnector(_getConnector(), filter);
                    }
                    else {
                        mc._removeConnection(super._connection, filter);
                    }
                }
            }
            else {
                // _findQueue throws FinderException for an unknown subscription; like an unknown
                // topic, that is swallowed below, so unregistering either one does nothing.
                Multicaster mc = td._findQueue(filter._identity)._getMulticaster(false);
                if (mc != null) {
                    if (super._connection == null) {
                        mc._removeConnector(_getConnector(), filter);
                    }
                    else {
                        mc._removeConnection(super._connection, filter);
                    }
                }
            }
        }
        catch (ClassCastException ex) {
            // A destination of the wrong type is still reported, unlike a missing topic or
            // subscription.
            throw new InvalidDestinationException("");
        }
        catch (FinderException ex) {
        }
    }
    
    public void _produce(Message message)
        throws JMSException, RemoteException
    {
        try {
            // Both casts must hold; any other destination type raises ClassCastException and
            // becomes InvalidDestinationException.
            TopicKey destination =
                (TopicKey) ((Topic) message.getJMSDestination());
            
            // The message goes through the inherited _receiveMessage first, so if that throws,
            // nothing is published.
            _receiveMessage(message);
            
            // true selects the persistent path, which stores the message inside the current
            // transaction and hands each subscription queue a copy through its one-argument _add.
            _home.findByPrimaryKey(destination)._publish(message, true);
        }
        catch (ClassCastException ex) {
            throw new InvalidDestinationException("");
        }
        catch (FinderException ex) {
            throw new InvalidDestinationException("");
        }
        catch (JMSException ex) {
            throw ex;
        }
    }
    
    public void _produce(Message message, int[] delivery)
        throws JMSException, RemoteException
    {
        try {
            TopicKey destination =
                (TopicKey) ((Topic) message.getJMSDestination());
            
            _receiveMessage(message);
            
            // false stores the message without enlisting in a transaction, and queues receive
            // their copies through _add(copy, null).
            _home.findByPrimaryKey(destination)._publish(message, false);
        }
        catch (ClassCastException ex) {
            throw new InvalidDestinationException("");
        }
        catch (FinderException ex) {
            throw new InvalidDestinationException("");
        }
        catch (JMSException ex) {
            throw ex;
        }
    }
    
    public Message _consume(_Filter filter, int[] control)
        throws JMSException, RemoteException
    {
        try {
            TopicKey destination =
                (TopicKey) ((Topic) filter._destination);
            // The control array is passed to the dispatcher's _get as its delivery argument.
            return _home.findByPrimaryKey(destination)._get(filter, control);
        }
        catch (ClassCastException ex) {
            throw new InvalidDestinationException("");
        }
        catch (FinderException ex) {
            throw new InvalidDestinationException("");
        }
        catch (JMSException ex) {
            throw ex;
        }
    }
    
    public Message _consume(_Filter filter, int[] delivery, int[] control)
        throws JMSException, RemoteException
    {
        try {
            TopicKey destination =
                (TopicKey) ((Topic) filter._destination);
            // This overload passes the delivery array through to the dispatcher's _get.
            return _home.findByPrimaryKey(destination)._get(filter, delivery);
        }
        catch (ClassCastException ex) {
            throw new InvalidDestinationException("");
        }
        catch (FinderException ex) {
            throw new InvalidDestinationException("");
        }
        catch (JMSException ex) {
            throw ex;
        }
    }
    
    /**
     * What the topic keeps, which a new subscriber does not get (_Connection._subscribe); for a
     * durable subscriber its subscription, made here if new.
     */
    public Message[] _browse(_Filter filter)
        throws JMSException, RemoteException
    {
        try {
            TopicDispatcher td = _home.findByPrimaryKey((TopicKey) filter._destination);
            // A durable browse first ensures the subscription's queue exists, so browsing also
            // creates the subscription.
            return filter._identity == null ? td._browse(filter) : td._addQueue(filter._identity)._browse(filter);
        }
        catch (ClassCastException ex) {
            throw new InvalidDestinationException("");
        }
        catch (FinderException ex) {
            throw new InvalidDestinationException("");
        }
    }
    
    /**
     * Deletes the durable subscription of the name.
     */
    public void _unsubscribe(String name)
        throws JMSException, RemoteException
    {
        try {
            // Finds the topic that holds the subscription and removes its queue; a name no topic
            // holds is reported as InvalidDestinationException carrying that name.
            _home.findBySubscription(name)._removeQueue(name);
        }
        catch (FinderException ex) {
            throw new InvalidDestinationException(name);
        }
    }
    
    public void _acknowledge(Destination destination, int[] control)
        throws RemoteException
    {
    }
}
