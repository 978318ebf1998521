package cydarex.ejipt.ejbeans;

import cydarex.ejipt.ResourceManager;
import cydarex.ejipt.StoreManager;
import cydarex.ejipt._jms._Connection;
import cydarex.ejipt._jms._Destination;
import cydarex.ejipt._jms._Filter;
import cydarex.ejipt._util.RB;

import javax.jms.Message;

/**
 * Delivers each message to the local connections in this process and sends it once as a UDP
 * multicast datagram for remote connectors.
 */
public final class MulticasterBean implements javax.ejb.EntityBean
{
    /**
     * Reused for every serialization and reset in finally, so one message's bytes never append to
     * the previous message's bytes.
     */
    private final java.io.ByteArrayOutputStream _stream = new java.io.ByteArrayOutputStream();
    private javax.ejb.EntityContext _context;
    private java.net.InetAddress _address;
    private java.util.Map _localMap;
    private java.util.Map _remoteMap;
    private int _port;
    private int _size;
    private int _ttl;
    /**
     * Opened lazily on the first remote send and closed on passivation and removal. Being
     * transient, it never survives passivation.
     */
    private transient java.net.MulticastSocket _socket;
    
    public void setEntityContext(javax.ejb.EntityContext context)
        throws java.rmi.RemoteException
    {
        _context = context;
    }
 
    public void unsetEntityContext()
        throws java.rmi.RemoteException
    {
        _context = null;
    }
    
    public java.lang.String ejbCreate(String groupName, int port, int size, int timeToLive)
        throws javax.ejb.CreateException, java.rmi.RemoteException
    {
        // The port must be 0 to 65535 and the TTL must be 0 to 255, the range of the IP
        // time-to-live field. size is the largest serialized message that will be sent and must
        // not be negative.
        if(!(port>=0 && port<=65535))
        {
            throw new javax.ejb.CreateException(RB.getString(this, "MulticasterBean.invalidPort"));
        }
        else if(!(timeToLive>=0 && timeToLive<=255))
        {
            throw new javax.ejb.CreateException(RB.getString(this, "MulticasterBean.invalidTTL"));
        }
        else if(size<0)
        {
            throw new javax.ejb.CreateException(RB.getString(this, "MulticasterBean.invalidSize"));
        }
        try
        {
            // Any failure to resolve the group name becomes a CreateException carrying that
            // exception's text.
            _address = java.net.InetAddress.getByName(groupName);
        } 
        catch(Exception ufo)
        {
            throw new javax.ejb.CreateException(ufo.toString());
        }
        // The key is "group:port:size". For example, group g, port 5000 and size 8192 give
        // "g:5000:8192". The TTL is not part of the key.
        StringBuffer localPK = new StringBuffer();
        localPK.append(groupName);
        localPK.append(':');
        localPK.append(port);
        localPK.append(':');
        localPK.append(size);
        return localPK.toString();
    }

    public void ejbPostCreate(String groupName, int port, int size, int timeToLive)
        throws javax.ejb.CreateException, java.rmi.RemoteException
    {
        _port = port;
        _size = size;
        _ttl = timeToLive;
    }
    
    public java.lang.String ejbFindByPrimaryKey(String primaryKey)
        throws javax.ejb.FinderException, java.rmi.RemoteException
    {
        return primaryKey;
    }
    
    public void ejbRemove()
        throws javax.ejb.RemoveException, java.rmi.RemoteException
    {
        // The socket is closed first. Any failure in the store removal is wrapped as EJBException,
        // as the comment below explains.
        if(_socket!=null)
        {
            _socket.close();
            _socket = null;
        }
        try
        {
            if(StoreManager.isStored(_context.getPrimaryKey()))
            {
                StoreManager.remove();
            }
        }
        catch(Exception ufo)
        {
            /* per callback conventions, any exception other
               than a RemoveException must be EJBException
             */
            throw new javax.ejb.EJBException(ufo);
        }
    }
    
    public void ejbActivate()
        throws java.rmi.RemoteException
    {
        try
        {
            StoreManager.loadInstance();
        } 
        catch(Exception ufo)
        {
            throw new javax.ejb.EJBException(ufo);
        }
    }
    
    public void ejbPassivate()
        throws java.rmi.RemoteException
    {
        if(_socket!=null)
        {
            _socket.close();
            _socket = null;
        }
        try
        {
            StoreManager.storeInstance();
        } 
        catch(Exception ufo)
        {
            throw new javax.ejb.EJBException(ufo);
        }
    }
    
    public void ejbLoad()
        throws java.rmi.RemoteException
    {
    }
    
    public void ejbStore()
        throws java.rmi.RemoteException
    {
    }
    
    public String _addConnection(_Connection connection, _Filter filter)
        throws java.rmi.RemoteException
    {
        // The map is created on the first registration and set back to null when its last
        // destination goes, so null means there are no local registrations.
        if(_localMap==null) _localMap = new java.util.HashMap();
        _Destination destination = filter._destination;
        _LocalTarget target = (_LocalTarget)_localMap.get(destination);
        if(target==null) _localMap.put(destination, new _LocalTarget(connection, filter));
        else target._add(connection, filter);
        return (String)_context.getPrimaryKey();
    }
    
    public void _removeConnection(_Connection connection, _Filter filter)
        throws java.rmi.RemoteException
    {
        if(_localMap!=null)
        {
            _Destination destination = filter._destination;
            _LocalTarget target = (_LocalTarget)_localMap.get(destination);
            // The target's _remove returns true only when no filters remain, and only then is the
            // destination dropped.
            if(target!=null && target._remove(connection, filter))
            {
                _localMap.remove(destination);
                if(_localMap.size()==0) _localMap = null;
            }
        }
    }

    public String _addConnector(Connector connector, _Filter filter)
        throws java.rmi.RemoteException
    {
        if(_remoteMap==null) _remoteMap = new java.util.HashMap();
        _Destination destination = filter._destination;
        _RemoteTarget target = (_RemoteTarget)_remoteMap.get(destination);
        // The remote target keeps only the selector part of the filter, not the whole filter.
        if(target==null) _remoteMap.put(destination, new _RemoteTarget(connector, filter._selectorImpl));
        else target._add(connector, filter._selectorImpl);
        return (String)_context.getPrimaryKey();
    }
    
    public void _removeConnector(Connector connector, _Filter filter)
        throws java.rmi.RemoteException
    {
        if(_remoteMap!=null)
        {
            _Destination destination = filter._destination;
            _RemoteTarget target = (_RemoteTarget)_remoteMap.get(destination);
            if(target!=null && target._remove(connector))
            {
                _remoteMap.remove(destination);
                if(_remoteMap.size()==0) _remoteMap = null;
            }
        }
    }
    
    public boolean _multicast(Message message)
        throws _NoListenersException, javax.jms.JMSException, java.rmi.RemoteException
    {
        boolean result = false;
        _Destination destination = (_Destination)message.getJMSDestination();
        _LocalTarget localTarget = _localMap==null?null:(_LocalTarget)_localMap.get(destination);
        if(!(localTarget==null))
        {
            // this is essentially a reverse lookup (much like an index) as you are taking
            // in a queued message and determining all of the target subscribers
            // that would qualify it in some way for dispatching...
            Object connectionId;
            _Connection connection;
            java.util.Iterator entries = localTarget._sets.entrySet().iterator();
            java.util.Iterator iterator;
            java.util.Map.Entry entry;
            while(entries.hasNext())
            {
                entry = (java.util.Map.Entry)entries.next();
                if(((_Filter)entry.getKey())._isMatching(message))
                {
                    iterator = ((java.util.Set)entry.getValue()).iterator();
                    while(iterator.hasNext())
                    {
                        connectionId = iterator.next();
                        // Connection ids are resolved through the static _Connection._connections
                        // map. An id with no live connection is skipped and stays registered.
                        connection = (_Connection)_Connection._connections.get(connectionId);
                        if(!(connection==null))
                        {
                            connection._dispatch(message);
                            result = true;
                        }
                    }
                }
            }
            // each distinct filter is evaluated once, however many connections share it
        }
        _RemoteTarget remoteTarget = _remoteMap==null?null:(_RemoteTarget)_remoteMap.get(destination);
        // A null selector accepts every message. Otherwise the shared selector must accept this
        // message before anything is sent.
        if(!(remoteTarget==null) && (remoteTarget._selector==null || remoteTarget._selector._evaluate(message)))
        {
            try
            {
                (new java.io.ObjectOutputStream(_stream)).writeObject(message);
                // If the serialized message is longer than _size, only a warning is logged. The
                // message is not sent and result is unchanged.
                byte[] buffer = _stream.toByteArray();
                if(buffer.length>_size)
                {
                    ResourceManager.getLogger().logWarning(RB.getString(this, "MulticasterBean.messageTooLarge"));
                }
                else
                {
                    // The socket is bound to _port with its send buffer sized to _size and its TTL
                    // set to _ttl; it sends on the loopback interface, where the listeners join.
                    if(_socket==null)
                    {
                        _socket = new java.net.MulticastSocket(_port);
                        _socket.setSendBufferSize(_size);
                        _socket.setTimeToLive(_ttl);
                        _socket.setNetworkInterface(java.net.NetworkInterface.getByInetAddress(java.net.InetAddress.getLoopbackAddress()));
                    }
                    _socket.send
                    (
                        new java.net.DatagramPacket(buffer, buffer.length, _address, _port)
                    );
                    result = true;
                }
            }
            catch(Exception ufo)
            {
                // Send and serialization failures are logged, not thrown, so result keeps whatever
                // local delivery set.
                ResourceManager.getLogger().logException(ufo);
            }
            finally
            {
                _stream.reset();
            }
        }
        // The exception means no target exists at all. A target whose filters match nothing
        // returns false instead.
        if(localTarget==null && remoteTarget==null) throw new _NoListenersException();
        else return result;
    }

    // serializable helpers kept in the maps above...
    
    private static final class _LocalTarget implements java.io.Serializable
    {
        /**
         * Maps each distinct filter to the set of connection ids registered with it. A repeated
         * registration of the same pair is kept once.
         */
        final java.util.Map _sets;
        
        _LocalTarget(_Connection connection, _Filter filter)
        {
            _sets = new java.util.HashMap(11);
            java.util.Set set = new java.util.HashSet(11);
            _sets.put(filter, set);
            set.add(connection._connectionId);
        }
        
        void _add(_Connection connection, _Filter filter)
        {
            java.util.Set set = (java.util.Set)_sets.get(filter);
            if(set==null)
            {
                set = new java.util.HashSet(11);
                _sets.put(filter, set);
            }
            set.add(connection._connectionId);
        }
        
        boolean _remove(_Connection connection, _Filter filter)
        {
            java.util.Set set = (java.util.Set)_sets.get(filter);
            // An unregistered filter counts as removed. A registered filter whose set lacks this
            // id returns false and changes nothing. Otherwise it returns true once no filters
            // remain.
            if(set==null || set.remove(connection._connectionId))
            {
                if(set==null || set.isEmpty()) _sets.remove(filter);
            }
            else
            {
                return false;
            }
            return _sets.size()==0;
        }
    }

    private static final class _RemoteTarget implements java.io.Serializable
    {
        /**
         * Counts the registrations per connector, and each _remove takes off one. For example,
         * three adds followed by one remove leave 2.
         */
        final java.util.Map _connectors;
        cydarex.ejipt._jms._Selector _selector;

        _RemoteTarget(Connector connector, cydarex.ejipt._jms._Selector selector)
        {
            _connectors = new java.util.HashMap(11);
            _connectors.put(connector, new Integer(1));
            _selector = selector;
        }

        void _add(Connector connector, cydarex.ejipt._jms._Selector selector)
        {
            Integer i = (Integer)_connectors.get(connector);
            _connectors.put(connector, new Integer(1 + (i==null?0:i.intValue())));
            // All remote registrations on a destination share one selector. Selectors A then A
            // keep A, A then B give null, and once null it stays null, so every message is sent.
            if(selector==null || !selector.equals(_selector)) _selector = null;
        }

        boolean _remove(Connector connector)
        {
            Integer i = (Integer)_connectors.get(connector);
            // An unknown connector counts as 1. It is then treated as its last registration and
            // removed, and the result reports whether the map is now empty.
            int index = (i==null?1:i.intValue()) - 1;
            if(index==0)
            {
                _connectors.remove(connector);
                return _connectors.size()==0;
            }
            else
            {
                _connectors.put(connector, new Integer(index));
                return false;
            }
        }
    }
}
