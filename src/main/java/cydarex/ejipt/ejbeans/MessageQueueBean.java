package cydarex.ejipt.ejbeans;

import cydarex.ejipt._jms._Filter;

import java.rmi.RemoteException;

import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.jms.JMSException;
import javax.jms.Message;

public class MessageQueueBean 
    extends _DestinationBean
    implements EntityBean 
{
    /**
     * The name is kept in the inherited field and also becomes the primary key.
     */
    public QueueKey ejbCreate(String name)
        throws RemoteException
    {
        super.name = name;
        return new QueueKey(name);
    }
    
    /**
     * Returns the key unchanged without checking that such a queue exists.
     */
    public QueueKey ejbFindByPrimaryKey(QueueKey primaryKey)
        throws FinderException,RemoteException
    {
        return primaryKey;
    }

    /**
     * When a guaranteed message is added to the underlying persistent queue
     * using the JMS-wrapper <code>_add</code> method, this method will be 
     * called.
     * Place here any code that should be executed when the message
     * is added to the destination.
     * <p>
     * Overriding this method is optional.
     *
     * @param m the JMS message being added to the destination.
     * @exception JMSException that which will be thrown from MessageQueue._add
     * @see #_add
     */
    public void onAdding(Message m)
        throws javax.jms.JMSException
    {
    }

    /**
     * When a guaranteed message is removed from this destination, this
     * method will be called.
     * Place here any code that you would like executed.
     * <p>
     * Overriding this method is optional.
     * 
     * @param jmsMessage the message that was removed.
     */
    public void onRemoved(Message jmsMessage)
    {
    }


    //------------------------------------------------------------------------
    //   The following methods comprise the JMS-wrapper methods
    //------------------------------------------------------------------------
    public final void _add(Message jmsMessage)
        throws JMSException,RemoteException
    {
        int priority = _getPriority(jmsMessage);
        long expiration = _getExpiration(jmsMessage);
        // onAdding runs only for PERSISTENT messages and before the transaction enlistment. An
        // exception from it stops the add before the queue state changes.
        if(_getDelivery(jmsMessage)==javax.jms.DeliveryMode.PERSISTENT)
        {
            onAdding(jmsMessage);
        }
        try
        {
            javax.transaction.Transaction currentXA = _manager.getTransaction();
            currentXA.enlistResource(_state);
            // The vote stays TMFAIL unless _state._add returns normally, so the delist in finally
            // reports failure when the add throws.
            int vote = javax.transaction.xa.XAResource.TMFAIL;
            try
            {
                // An expiration of 0 means the message never expires, so it is stored as
                // Long.MAX_VALUE.
                _state._add
                (
                    jmsMessage,
                    priority,
                    expiration==0L?Long.MAX_VALUE:expiration
                );
                vote = javax.transaction.xa.XAResource.TMSUCCESS;
            }
            finally
            {
                currentXA.delistResource(_state,vote);
            }
        }
        catch(javax.transaction.RollbackException rbx)
        {
            // RollbackException becomes a JMS TransactionRolledBackException and SystemException
            // becomes an EJBException, so callers only see JMS or EJB exceptions.
            throw new javax.jms.TransactionRolledBackException(rbx.getMessage());
        }
        catch(javax.transaction.SystemException syx)
        {
            throw new javax.ejb.EJBException(syx);
        }
    }
    
    public final void _add(Message jmsMessage, int[] ids)
        throws JMSException,RemoteException
    {
        // The given ids are removed before the new message is added. This overload adds to _state
        // directly, without enlisting it in the transaction.
        _remove(ids); //remove ids first!!
        
        int priority = _getPriority(jmsMessage);
        long expiration = _getExpiration(jmsMessage);
        if(_getDelivery(jmsMessage)==javax.jms.DeliveryMode.PERSISTENT)
        {
            onAdding(jmsMessage);
        }
        _state._add
        (
            jmsMessage,
            priority,
            expiration==0L?Long.MAX_VALUE:expiration
        );
    }
    
    public final Message _remove(_Filter filterCriteria, int[] ids)
        throws JMSException,RemoteException
    {
        try
        {
            javax.transaction.Transaction currentXA = _manager.getTransaction();
            currentXA.enlistResource(_state);
            int vote = javax.transaction.xa.XAResource.TMFAIL;
            try
            {
                Message m = _state._remove(filterCriteria,ids);
                vote = javax.transaction.xa.XAResource.TMSUCCESS;
                // onRemoved runs only for a non-null PERSISTENT message, after the success vote.
                // Its exceptions are swallowed so a callback failure cannot undo or abort the
                // removal.
                try{ if(!(m==null) && _getDelivery(m)==javax.jms.DeliveryMode.PERSISTENT) onRemoved(m);} catch(Exception ufo){}
                return m;
            }
            finally
            {
                currentXA.delistResource(_state,vote);
            }
        }
        catch(javax.transaction.RollbackException rbx)
        {
            throw new javax.jms.TransactionRolledBackException(rbx.getMessage());
        }
        catch(javax.transaction.SystemException syx)
        {
            throw new javax.ejb.EJBException(syx);
        }
    }

    /**
     * Get a message.
     * 
     * @param filterCriteria criteria for getting.
     * @param removeIds ids of messages to remove first.
     */
    public final Message _get(_Filter filterCriteria, int[] ids, int[] removeIds)
        throws java.rmi.RemoteException
    {
        _remove(removeIds);
        // _expiration holds a timeout. A negative value is kept as is, 0 means wait forever, and a
        // positive value becomes an absolute deadline. For example, 5000 at time T becomes T+5000.
        // The filter passed in is changed in place.
        long timeoutMillis = filterCriteria._expiration;
        if(timeoutMillis>=0l)
        {
            filterCriteria._expiration = timeoutMillis==0l?Long.MAX_VALUE:timeoutMillis + System.currentTimeMillis();
        }
        return _state._get(filterCriteria,ids,true);
    }

    public final void _remove(int[] ids)
        throws RemoteException
    {
        // A null array is ignored. Null entries in the returned array are skipped.
        if(!(ids==null))
        {
            Message[] messages = _state._remove(ids);
            for(int i=0;i<messages.length;i++)
            {
                Message m = messages[i];
                try{ if(!(m==null) && _getDelivery(m)==javax.jms.DeliveryMode.PERSISTENT) onRemoved(m);} catch(Exception ufo){}
            }
        }
    }
}
