package cydarex.ejipt.ejbeans;

import cydarex.ejipt.ResourceManager;
import cydarex.ejipt.Store;
import cydarex.ejipt.StoreManager;
import cydarex.ejipt._jms._Connection;
import cydarex.ejipt._jms._Destination;
import cydarex.ejipt._jms._Filter;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Topic;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Base of the destination beans (MessageQueueBean, TopicDispatcherBean): each destination keeps
 * its messages in a _State, which hands them to the receivers waiting in receive and, through
 * the destination's Multicaster, to its listeners. The state outlives the bean instances that
 * serve the destination; a queue's PERSISTENT messages are also kept in the home's store.
 */
public abstract class _DestinationBean implements EntityBean 
{
    /**
     * How long a topic keeps a message for subscribers that are between two receives.
     */
    private static final long _RETENTION = 60000L;
    
    /**
     * The state of each destination, by its key.
     */
    private static final Map _states = new HashMap();
    
    /**
     * The number of multicasters allocated: the n-th sends to ejipt.multicastPort + n.
     */
    private static int _multicasters;
    
    static TransactionManager _manager;
    
    public String name;
    protected EntityContext context;
    transient _State _state;
    
    public void setEntityContext(EntityContext ctx)
        throws RemoteException
    {
        context = ctx;
        // The manager is static: the first instance looks it up and later ones reuse it. A failed
        // lookup becomes an EJBException.
        if(_manager==null)
        {
            try
            {
                _manager = (TransactionManager)new InitialContext().lookup("TransactionManager");
            }
            catch(Exception ufo)
            {
                throw new EJBException(ufo);
            }
        }
    }
    
    public void unsetEntityContext()
        throws RemoteException
    {
        context = null;
    }
    
    public void ejbPostCreate(String name)
        throws RemoteException
    {
        _attach();
    }
    
    public void ejbActivate()
        throws RemoteException
    {
        _attach();
    }
    
    public void ejbPassivate()
        throws RemoteException
    {
        // Only this instance lets go: the state stays in _states for the next instance that
        // attaches.
        _state = null;
    }
    
    public void ejbLoad()
        throws RemoteException
    {
    }
    
    public void ejbStore()
        throws RemoteException
    {
    }
    
    public void ejbRemove()
        throws RemoveException,RemoteException
    {
        // Drops the shared state, so a destination created again under the same key starts empty.
        synchronized(_states)
        {
            _states.remove(context.getPrimaryKey());
        }
        try
        {
            if(StoreManager.isStored(context.getPrimaryKey())) StoreManager.remove();
        }
        catch(IOException iox)
        {
            throw new EJBException(iox);
        }
    }
    
    /**
     * Joins this instance to the state of its destination, which is read from the store when
     * the server has not served the destination since it started.
     */
    private void _attach()
    {
        Object key = context.getPrimaryKey();
        name = ((_Destination)key).name;
        synchronized(_states)
        {
            // There is one _State per key, shared by every instance serving that destination. The
            // lock keeps two instances from each creating one.
            _state = (_State)_states.get(key);
            if(_state==null)
            {
                _state = new _State(key, StoreManager.getStore());
                try
                {
                    if(_state._store!=null && _state._store.isStored(key))
                    {
                        _state._store.loadInstance(key, _state);
                        // Reloaded entries come back untaken, since _isTaken is transient. The
                        // store holds only a queue's PERSISTENT messages.
                        _state._messages.addAll(_state._persistent);
                    }
                }
                catch(Exception ufo)
                {
                    throw new EJBException(ufo);
                }
                _states.put(key, _state);
            }
        }
    }
    
    /**
     * The topic whose durable subscriptions have the name, or null: a topic the server serves, or
     * else one in the store.
     */
    static Object _findTopic(String identity)
    {
        synchronized(_states)
        {
            for(Iterator i = _states.values().iterator(); i.hasNext(); )
            {
                _State state = (_State)i.next();
                if(state._queues.contains(identity)) return state._key;
            }
        }
        try
        {
            Store store = StoreManager.getStore();
            // Without a store, only the topics the server serves are searched.
            for(Iterator i = store==null ? new ArrayList().iterator() : store.keys(); i.hasNext(); )
            {
                // A scratch state for this lookup. Only a Topic key is loaded, so other keys keep
                // an empty _queues and never match.
                _State state = new _State(i.next(), store);
                if(state._key instanceof Topic) store.loadInstance(state._key, state);
                if(state._queues.contains(identity)) return state._key;
            }
            return null;
        }
        catch(Exception ufo)
        {
            throw new EJBException(ufo);
        }
    }
    
    // The producer leaves priority, delivery mode and expiration at -1 unless set: these give
    // the JMS defaults for them (expiration 0 never expires).
    
    static int _getPriority(Message m)
        throws JMSException
    {
        int priority = m.getJMSPriority();
        // An unset priority (-1) gives 4; a priority that was set is kept as is.
        return priority==-1 ? Message.DEFAULT_PRIORITY : priority;
    }
    
    static long _getExpiration(Message m)
        throws JMSException
    {
        long expiration = m.getJMSExpiration();
        return expiration==-1L ? Message.DEFAULT_TIME_TO_LIVE : expiration;
    }
    
    static int _getDelivery(Message m)
        throws JMSException
    {
        int delivery = m.getJMSDeliveryMode();
        return delivery==-1 ? Message.DEFAULT_DELIVERY_MODE : delivery;
    }
    
    /**
     * The multicaster of this destination's listeners. The first call with allocateNew creates
     * it on the next port from ejipt.multicastPort, with ejipt.multicastGroup and
     * ejipt.multicastSize and a time-to-live of 0 (this host only); until then it is null.
     */
    public Multicaster _getMulticaster(boolean allocateNew)
        throws RemoteException
    {
        // Locks the shared state, so that concurrent callers on one destination create a single
        // multicaster.
        synchronized(_state)
        {
            if(_state._multicaster==null && allocateNew)
            {
                Properties environment = context.getEnvironment();
                int port;
                // The counter is static across all destinations, so it is bumped under the lock of
                // the state map. With ejipt.multicastPort 5000, the third multicaster gets 5002.
                synchronized(_states)
                {
                    // An absent ejipt.multicastPort makes parseInt throw NumberFormatException.
                    port = Integer.parseInt(environment.getProperty("ejipt.multicastPort")) + _multicasters++;
                }
                try
                {
                    _state._multicaster = ((MulticasterHome)ResourceManager.getLocalEJBHome("default.MulticasterHome")).create
                    (
                        environment.getProperty("ejipt.multicastGroup"),
                        port,
                        Integer.parseInt(environment.getProperty("ejipt.multicastSize")),
                        0
                    );
                }
                catch(CreateException cx)
                {
                    throw new EJBException(cx);
                }
            }
            return _state._multicaster;
        }
    }
    
    /**
     * Copies of the messages waiting that the filter selects, without taking them.
     */
    public Message[] _browse(_Filter filter)
        throws RemoteException
    {
        return _state._browse(filter);
    }
    
    /**
     * One message kept by a destination. Its id is its sequence number shifted left by four
     * bits, or'd with its priority, so that clients keep a cursor per priority.
     */
    static final class _Entry implements Serializable
    {
        final int _id;
        final long _expiration;
        /**
         * The arrival time, used only for a topic's retention window.
         */
        final long _time = System.currentTimeMillis();
        final boolean _isPersistent;
        final Message _message;
        /**
         * True while a receiver of a queue holds the message: others do not get it, and the
         * receiver's acknowledgement removes it.
         */
        transient boolean _isTaken;
        
        _Entry(int id, long expiration, boolean isPersistent, Message message)
        {
            _id = id;
            _expiration = expiration;
            _isPersistent = isPersistent;
            _message = message;
        }
    }
    
    /**
     * The messages of a destination, ordered by priority (highest first) and then by arrival.
     * Within a transaction that enlists it, adds and takes are kept until the commit; the rest
     * acts at once. An add hands the message to a waiting receiver, else to the multicaster; a
     * queue gives it to one of them, a topic to all and keeps it for a while.
     */
    static final class _State implements XAResource, Serializable
    {
        /**
         * What the store holds: the PERSISTENT messages of a queue at the last save.
         */
        ArrayList _persistent = new ArrayList();
        /**
         * Serialized with the state, so after a reload ids continue from the last save.
         */
        int _sequence;
        /**
         * The names of a topic's durable subscriptions, each a queue of that name.
         */
        HashSet _queues = new HashSet();
        /**
         * Transient fields are rebuilt for each _State; only _persistent, _sequence and _queues
         * reach the store.
         */
        transient final Object _key;
        transient final boolean _isQueue;
        transient final Store _store;
        transient final ArrayList _messages = new ArrayList();
        transient final ArrayList _filters = new ArrayList();
        /**
         * Entries recorded per transaction branch, kept until commit or rollback.
         */
        transient final Map _pending = new HashMap();
        transient Xid _xid;
        transient Multicaster _multicaster;
        
        _State(Object key, Store store)
        {
            _key = key;
            _isQueue = key instanceof Queue;
            _store = store;
        }
        
        synchronized void _add(Message m, int priority, long expiration)
            throws JMSException
        {
            // The priority must fit in four bits (JMS uses 0 to 9). The third add at priority 4
            // gets id (3<<4)|4 = 52.
            int id = (++_sequence << 4) | priority;
            ((_Destination)m.getJMSDestination())._setMessageId(id);
            // Only a queue keeps messages across a restart, and only PERSISTENT ones.
            _Entry entry = new _Entry(id, expiration, _isQueue && _getDelivery(m)==DeliveryMode.PERSISTENT, m);
            if(_xid==null)
            {
                // Outside a transaction the add acts at once, and it saves only when the entry is
                // PERSISTENT.
                if(_apply(entry)) _save();
            }
            else
            {
                // Kept out of _messages until commit, so receivers cannot see it yet.
                _record(entry);
            }
        }
        
        /**
         * Takes a message that the filter selects; within a transaction it goes at the commit.
         */
        synchronized Message _remove(_Filter filter, int[] cursor)
        {
            _Entry entry = _find(filter, null);
            // With no match, the filter waits for a later add if it has a dispatcher, and the
            // caller gets null.
            if(entry==null) return _wait(filter);
            // Marked first, so that within a transaction other receivers skip it until commit
            // removes it or rollback frees it.
            entry._isTaken = true;
            if(_xid!=null) _record(entry);
            else if(_messages.remove(entry) && entry._isPersistent) _save();
            return _copy(entry._message);
        }
        
        /**
         * A queue gives the first message that the filter selects and holds it for the
         * receiver's acknowledgement; a topic gives the first one beyond the receiver's cursor.
         * With none, a receiver that waits is kept until its expiration.
         */
        synchronized Message _get(_Filter filter, int[] cursor, boolean queue)
        {
            _Entry entry = _find(filter, queue ? null : cursor);
            if(entry==null) return _wait(filter);
            // A topic's entry is never marked: every subscriber gets it, each past its own cursor.
            entry._isTaken = queue;
            return _copy(entry._message);
        }
        
        /**
         * Removes the acknowledged messages; an id that is not kept gives null.
         */
        synchronized Message[] _remove(int[] ids)
        {
            // An id that is not found leaves its slot null.
            Message[] messages = new Message[ids.length];
            boolean save = false;
            for(Iterator i = _messages.iterator(); i.hasNext(); )
            {
                _Entry entry = (_Entry)i.next();
                for(int j = 0; j<ids.length; j++)
                {
                    if(ids[j]==entry._id)
                    {
                        messages[j] = entry._message;
                        save |= entry._isPersistent;
                        i.remove();
                    }
                }
            }
            if(save) _save();
            return messages;
        }
        
        synchronized Message[] _browse(_Filter filter)
        {
            ArrayList messages = new ArrayList();
            long now = System.currentTimeMillis();
            for(Iterator i = _messages.iterator(); i.hasNext(); )
            {
                _Entry entry = (_Entry)i.next();
                // Browsing neither marks nor removes entries; it skips expired entries without
                // dropping them.
                if(entry._expiration>=now && filter._isMatching(entry._message)) messages.add(_copy(entry._message));
            }
            return (Message[])messages.toArray(new Message[messages.size()]);
        }
        
        /**
         * Drops expired messages (and a topic's older than the retention) on the way, as an add
         * does.
         */
        private _Entry _find(_Filter filter, int[] cursor)
        {
            // With a cursor, only entries whose id is above the cursor's slot for their priority
            // (the id's low four bits) match.
            long now = System.currentTimeMillis();
            for(Iterator i = _messages.iterator(); i.hasNext(); )
            {
                _Entry entry = (_Entry)i.next();
                if(_isStale(entry, now))
                {
                    i.remove();
                }
                else if(!entry._isTaken && (cursor==null || entry._id>cursor[entry._id&0xF]) && filter._isMatching(entry._message))
                {
                    return entry;
                }
            }
            return null;
        }
        
        private boolean _isStale(_Entry entry, long now)
        {
            // Expiration is an absolute time in milliseconds. A topic's entry also goes stale 60 s
            // after arrival.
            return entry._expiration<now || !_isQueue && entry._time+_RETENTION<now;
        }
        
        private Message _wait(_Filter filter)
        {
            // A filter without a dispatcher cannot be called back, so it is not kept.
            if(filter._dispatcher!=null) _filters.add(filter);
            return null;
        }
        
        /**
         * Keeps the message and hands it on. Returns whether the store must be saved.
         */
        private boolean _apply(_Entry entry)
        {
            long now = System.currentTimeMillis();
            // Stale entries are dropped first, so they do not affect where the new entry goes.
            for(Iterator i = _messages.iterator(); i.hasNext(); ) if(_isStale((_Entry)i.next(), now)) i.remove();
            // The walk back passes lower priorities only, so the entry lands after every entry of
            // equal or higher priority. With priorities [9,4,4], a new 4 goes to index 3 and a new
            // 7 to index 1.
            int index = _messages.size();
            while(index>0 && (((_Entry)_messages.get(index-1))._id&0xF)<(entry._id&0xF)) index--;
            _messages.add(index, entry);
            if(_deliver(entry) && _isQueue)
            {
                // A queue's message is held for its receiver's acknowledgement; a topic's copy
                // in a durable subscription needs none.
                if(_destination(entry) instanceof Queue) entry._isTaken = true;
                else _messages.remove(entry);
            }
            // Reports PERSISTENT even when the entry was removed, so the save records the removal.
            return entry._isPersistent;
        }
        
        private static Object _destination(_Entry entry)
        {
            try
            {
                return entry._message.getJMSDestination();
            }
            catch(JMSException jx)
            {
                return null;
            }
        }
        
        /**
         * Hands the message to the receivers waiting for it (a queue to the first that takes it)
         * and then, unless a queue's receiver took it, to the listeners.
         */
        private boolean _deliver(_Entry entry)
        {
            long now = System.currentTimeMillis();
            // An already expired message reaches nobody, but it stays in _messages until the next
            // sweep.
            if(entry._expiration<now) return false;
            boolean delivered = false;
            for(Iterator i = _filters.iterator(); i.hasNext(); )
            {
                _Filter filter = (_Filter)i.next();
                if(filter._expiration<now)
                {
                    i.remove();
                }
                else if(filter._isMatching(entry._message))
                {
                    // A matched filter is removed even when its send fails, so each waiting
                    // receive is served at most once.
                    i.remove();
                    if(filter._send(_copy(entry._message)))
                    {
                        // A queue stops at the first receiver that accepts, and then skips the
                        // listeners.
                        if(_isQueue) return true;
                        delivered = true;
                    }
                }
            }
            if(_multicaster!=null)
            {
                try
                {
                    // A _NoListenersException leaves delivered unchanged. Other failures are
                    // logged, and the add still succeeds.
                    delivered |= _multicaster._multicast(_copy(entry._message));
                }
                catch(_NoListenersException nlx)
                {
                }
                catch(Exception ufo)
                {
                    ResourceManager.getLogger().logException(ufo);
                }
            }
            return delivered;
        }
        
        private void _record(_Entry entry)
        {
            ArrayList entries = (ArrayList)_pending.get(_xid);
            if(entries==null) _pending.put(_xid, entries = new ArrayList());
            entries.add(entry);
        }
        
        private static Message _copy(Message m)
        {
            try
            {
                return _Connection._clone(m);
            }
            catch(Exception ufo)
            {
                throw new EJBException(ufo);
            }
        }
        
        /**
         * Writes the PERSISTENT messages and the durable subscriptions to the store.
         */
        synchronized void _save()
        {
            if(_store!=null)
            {
                // Rebuilt from _messages each time, so entries that were removed drop out of the
                // store.
                _persistent = new ArrayList();
                for(Iterator i = _messages.iterator(); i.hasNext(); )
                {
                    _Entry entry = (_Entry)i.next();
                    if(entry._isPersistent) _persistent.add(entry);
                }
                try
                {
                    _store.storeInstance(_key, this);
                }
                catch(IOException iox)
                {
                    // A failed write is logged, not thrown: memory stays ahead of the store until
                    // the next save.
                    ResourceManager.getLogger().logException(iox);
                }
            }
        }
        
        // XAResource: the transaction manager starts and ends this state around each call that
        // enlists it, and completes it with the transaction.
        
        public synchronized void start(Xid xid, int flags)
        {
            // One branch at a time: a start replaces the current xid rather than nesting.
            _xid = xid;
        }
        
        public synchronized void end(Xid xid, int flags)
        {
            // Clears the xid whatever xid is passed; later calls on this state then act at once.
            _xid = null;
        }
        
        public synchronized int prepare(Xid xid)
        {
            // XA_RDONLY tells the manager that no commit is needed for a branch that recorded
            // nothing.
            return _pending.containsKey(xid) ? XA_OK : XA_RDONLY;
        }
        
        /**
         * Removes the messages taken and keeps (and hands on) the ones added.
         */
        public synchronized void commit(Xid xid, boolean onePhase)
        {
            // Takes are already in _messages and adds are not yet, so membership tells which is
            // which.
            ArrayList entries = (ArrayList)_pending.remove(xid);
            if(entries!=null)
            {
                boolean save = false;
                for(Iterator i = entries.iterator(); i.hasNext(); )
                {
                    _Entry entry = (_Entry)i.next();
                    // A take is removed now. An add is applied now, and only now reaches receivers
                    // and listeners.
                    if(_messages.remove(entry)) save |= entry._isPersistent;
                    else save |= _apply(entry);
                }
                if(save) _save();
            }
        }
        
        /**
         * Gives back the messages taken and drops the ones added.
         */
        public synchronized void rollback(Xid xid)
        {
            ArrayList entries = (ArrayList)_pending.remove(xid);
            if(entries!=null)
            {
                // Takes become visible again. Added entries never entered _messages, so dropping
                // the record drops them.
                for(Iterator i = entries.iterator(); i.hasNext(); ) ((_Entry)i.next())._isTaken = false;
            }
        }
        
        public synchronized void forget(Xid xid)
        {
            _pending.remove(xid);
        }
        
        public Xid[] recover(int flag)
        {
            // Pending branches live only in memory, so none are reported after a restart.
            return new Xid[0];
        }
        
        public boolean isSameRM(XAResource resource)
        {
            // Each destination's state is its own resource manager, so the branches of two
            // destinations never join.
            return resource==this;
        }
        
        public int getTransactionTimeout()
        {
            // Timeouts are not supported: this returns 0, and setTransactionTimeout refuses any
            // change.
            return 0;
        }
        
        public boolean setTransactionTimeout(int seconds)
        {
            return false;
        }
    }
}
