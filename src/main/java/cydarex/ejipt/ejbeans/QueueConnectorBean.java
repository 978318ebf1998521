package cydarex.ejipt.ejbeans;

import cydarex.ejipt.InstanceManager;
import cydarex.ejipt.ResourceManager;
import cydarex.ejipt._jms._Filter;

import java.rmi.RemoteException;

import javax.ejb.SessionContext;
import javax.jms.Message;

/**
 * This class gives access to queue destinations.
 */
public final class QueueConnectorBean 
    extends _ConnectorBean
{
    /**
     * Shared by all instances but fetched only when InstanceManager.isFirst() is true, so later
     * instances depend on the first having set it.
     */
    private static MessageQueueHome _home;
    
    public void setSessionContext(SessionContext ctx)
        throws RemoteException
    {
        super.setSessionContext(ctx);
        if(InstanceManager.isFirst())
        {
            _home = (MessageQueueHome)ResourceManager.getLocalEJBHome("default.MessageQueueHome");
        }
    }
    
    public javax.jms.Queue _createQueue(String name)
        throws javax.jms.JMSException,RemoteException
    {
        // The queue's primary key is the QueueKey, returned here as the JMS Queue.
        return (javax.jms.Queue)_home.create(name).getPrimaryKey();
    }
    
    public String _register(_Filter filterCriteria)
        throws javax.jms.JMSException,RemoteException
    {
        try
        {
            QueueKey queueKey = (QueueKey)filterCriteria._destination;
            // Registration asks for a multicaster to be allocated if needed. _unregister asks with
            // false and does nothing when none exists.
            Multicaster multicaster = _home.findByPrimaryKey(queueKey)._getMulticaster(true);
            // Without a local connection the registration goes in as a remote connector. Otherwise
            // it goes in under the local connection.
            if(_connection==null)
            {
                return multicaster._addConnector(_getConnector(), filterCriteria);
            }
            else
            {
                return multicaster._addConnection(_connection, filterCriteria);
            }
            
        }
        catch(ClassCastException ccx)
        {
            // The ClassCastException comes from a destination that is not a QueueKey. It and an
            // unknown queue both become InvalidDestinationException with empty text.
            throw new javax.jms.InvalidDestinationException("");
        }
        catch(javax.ejb.FinderException fx)
        {
            throw new javax.jms.InvalidDestinationException("");
        }
    }
    
    public void _unregister(_Filter filterCriteria)
        throws javax.jms.JMSException,RemoteException
    {
        try
        {
            QueueKey queueKey = (QueueKey)filterCriteria._destination;
            Multicaster multicaster = _home.findByPrimaryKey(queueKey)._getMulticaster(false);
            if(!(multicaster==null))
            {
                if(_connection==null)
                {
                    multicaster._removeConnector(_getConnector(), filterCriteria);
                }
                else
                {
                    multicaster._removeConnection(_connection, filterCriteria);
                }
            }
        }
        catch(ClassCastException ccx)
        {
            throw new javax.jms.InvalidDestinationException("");
        }
        catch(javax.ejb.FinderException fx)
        {
        }
    }
    
    public void _produce(Message jmsMessage)
        throws javax.jms.JMSException,java.rmi.RemoteException
    {
        try
        {
            QueueKey queueKey = (QueueKey)jmsMessage.getJMSDestination();
            // _receiveMessage runs before the queue lookup, so it runs even when the queue is then
            // not found.
            _receiveMessage(jmsMessage);
            _home.findByPrimaryKey(queueKey)._add(jmsMessage);
        }
        catch(ClassCastException ccx) //thrown by the QueueKey cast
        {
            throw new javax.jms.InvalidDestinationException("");
        }
        catch(javax.ejb.FinderException fx) //thrown by _home...
        {
            throw new javax.jms.InvalidDestinationException("");
        }
        catch(javax.jms.JMSException jx)
        {
            throw jx;
        }
    }
  
    public void _produce(Message jmsMessage, int[] ids)
        throws javax.jms.JMSException,java.rmi.RemoteException
    {
        try
        {
            QueueKey queueKey = (QueueKey)jmsMessage.getJMSDestination();
            _receiveMessage(jmsMessage);
            // The queue removes the ids before adding the message, outside the transaction
            // enlistment.
            _home.findByPrimaryKey(queueKey)._add(jmsMessage, ids);
        }
        catch(ClassCastException ccx) //thrown by the QueueKey cast
        {
            throw new javax.jms.InvalidDestinationException("");
        }
        catch(javax.ejb.FinderException fx)  //thrown by _home...
        {
            throw new javax.jms.InvalidDestinationException("");
        }
        catch(javax.jms.JMSException jx)
        {
            throw jx;
        }
    }

    public Message _consume(_Filter filterCriteria, int[] ids)
        throws javax.jms.JMSException,java.rmi.RemoteException
    {
        try
        {
            QueueKey queueKey = (QueueKey)filterCriteria._destination;
            // This form removes one matching message under the current transaction. The
            // three-argument form below waits using the filter's timeout.
            return _home.findByPrimaryKey(queueKey)._remove(filterCriteria, ids);
        }
        catch(ClassCastException ccx)
        {
            throw new javax.jms.InvalidDestinationException("");
        }
        catch(javax.ejb.FinderException fx)
        {
            throw new javax.jms.InvalidDestinationException("");
        }
        catch(javax.jms.JMSException jx)
        {
            throw jx;
        }
    }

    public Message _consume(_Filter filterCriteria, int[] ids, int[] removeIds)
        throws javax.jms.JMSException,java.rmi.RemoteException
    {
        try
        {
            QueueKey queueKey = (QueueKey)filterCriteria._destination;
            return _home.findByPrimaryKey(queueKey)._get(filterCriteria, ids, removeIds);
        }
        catch(ClassCastException ccx)
        {
            throw new javax.jms.InvalidDestinationException("");
        }
        catch(javax.ejb.FinderException fx)
        {
            throw new javax.jms.InvalidDestinationException("");
        }
    }
    
    public Message[] _browse(_Filter filterCriteria)
        throws javax.jms.JMSException,java.rmi.RemoteException
    {
        try
        {
            return _home.findByPrimaryKey((QueueKey)filterCriteria._destination)._browse(filterCriteria);
        }
        catch(ClassCastException ccx)
        {
            throw new javax.jms.InvalidDestinationException("");
        }
        catch(javax.ejb.FinderException fx)
        {
            throw new javax.jms.InvalidDestinationException("");
        }
    }
    
    public void _acknowledge(javax.jms.Destination destination, int[] deliveryIds)
        throws java.rmi.RemoteException
    {
        try
        {
            // A destination that is not a QueueKey, or a queue that no longer exists, is silently
            // ignored.
            _home.findByPrimaryKey((QueueKey)destination)._remove(deliveryIds);
        }
        catch(ClassCastException ccx)
        {
        }
        catch(javax.ejb.FinderException fx)
        {
        }
    }
}
