/*
 * Routes JMS messages from a connector to listeners registered under Integer ids, each with a
 * filter on a destination. Each destination gets one entry holding the sorted ids that listen to
 * it, and the connector is told to register the filter when a destination is first used or its
 * selector changes. Messages arrive either by draining the connector or as serialized datagrams on
 * a multicast group. Both paths are queued on one shared distributor, which hands each message to
 * _process for delivery group by group. Subclasses supply delivery, validation and the connector.
 */
package cydarex.ejipt._jms;

import cydarex.ejipt._util.RB;
import cydarex.ejipt._util._Map;
import cydarex.ejipt._util._Service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.MulticastSocket;
import java.rmi.NoSuchObjectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.transaction.UserTransaction;

abstract class _Receiver implements Serializable
{
  /**
   * Message for every call made after the connector is gone; it is loaded from the resource bundle
   * once per class.
   */
  static final String _CLOSED$CONNECTION =
    RB.getString(_Receiver.class, "_Receiver.closedConnection");
  /**
   * One distributor serves all receivers in the JVM, so receivers that register the same multicast
   * address share one port.
   */
  static final _Distributor _distributor = new _Distributor();
  final UserTransaction _transaction;
  _Connector _connector;
  _ConnectorHome _home;
  /**
   * Read by the distributor and by _drain to decide whether messages are handled at all.
   */
  boolean _isRunning;
  /**
   * Holds three kinds of entry side by side: per-listener _Target objects keyed by id, default
   * MessageListener objects keyed by a group id (group << 16), and destination _Target objects
   * listing the ids on that destination. Single calls rely on the synchronized wrapper, while
   * read-modify-write sequences lock the map itself.
   */
  private final Map _targets = Collections.synchronizedMap(new HashMap());
  _Receiver(UserTransaction transaction)
  {
    super();
    _transaction = transaction;
  }

  final public  void start() throws JMSException
  {
    bValidate();
    if (_connector == null)
    {
      throw new javax.jms.IllegalStateException(_CLOSED$CONNECTION);
    }
    // Set before draining, because _drain consumes nothing unless the receiver is running.
    _isRunning = true;
    // Works on a snapshot of the values. Only per-listener entries carry a filter; destination
    // entries and default listeners are skipped.
    Object[] targets = _targets.values().toArray();
    for (int i = 0; i < targets.length; i++)
    {
      if (targets[i] instanceof _Target && ((_Target)targets[i])._filter != null)
      {
        _drain(((_Target)targets[i])._filter);
      }
    }
  }

  final public  void stop() throws JMSException
  {
    bValidate();
    if (_connector == null)
    {
      throw new javax.jms.IllegalStateException(_CLOSED$CONNECTION);
    }
    // Only the flag changes. The distributor then skips this receiver for multicast messages and
    // _drain consumes nothing, while registrations stay in place.
    _isRunning = false;
  }

  public void close() throws JMSException
  {
    // Drops every listener entry, then detaches from all multicast ports; a port left without
    // receivers is stopped.
    _targets.clear();
    _distributor._unregister(this);
  }

  final public void _dispatch(Message message)
  {
    // The message is queued as a pair with this receiver, and _isDelistable calls _process for it,
    // so delivery runs from the distributor rather than the caller.
    _distributor._enlist(new java.lang.Object[]{this, message});
  }

  final MessageListener _getDefaultListener(Integer id) throws JMSException
  {
    bValidate();
    if (_connector == null)
    {
      throw new javax.jms.IllegalStateException(_CLOSED$CONNECTION);
    }
    return (MessageListener)_targets.get(id);
  }

  final void _setDefaultListener(Integer id, MessageListener listener) throws JMSException
  {
    bValidate();
    if (_connector == null)
    {
      throw new javax.jms.IllegalStateException(_CLOSED$CONNECTION);
    }
    // A null listener clears the entry instead of storing null.
    if (listener == null)
    {
      _targets.remove(id);
    }
    else
    {
      _targets.put(id, listener);
    }
  }

  final MessageListener _getListener(Integer id) throws JMSException
  {
    bValidate();
    if (_connector == null)
    {
      throw new javax.jms.IllegalStateException(_CLOSED$CONNECTION);
    }
    // Only per-listener entries are _Target objects with a listener; a default-listener id here
    // would fail the cast.
    _Target target = (_Target)_targets.get(id);
    return target == null?null:target._listener;
  }

  final void _addListener(Integer id, _Filter filter, MessageListener listener)
    throws JMSException
  {
    bValidate();
    // Read once into a local, so the null check and the later register call use the same
    // connector.
    _Connector connector = _connector;
    if (connector == null)
    {
      throw new javax.jms.IllegalStateException(_CLOSED$CONNECTION);
    }
    _Destination destination = filter._destination;
    String selector = filter._selector;
    synchronized (_targets)
    {
      _targets.put(id, new _Target(listener, filter));
      boolean must = false;
      // A new destination always needs registering. An existing one needs it only when the
      // selector differs from the one last stored, e.g. null after a non-null selector.
      _Target target = (_Target)_targets.get(destination);
      if (target == null)
      {
        must = true;
        _targets.put(destination, new _Target(id, selector));
      }
      else
      {
        must = target._add(id, selector);
      }
      if (must)
      {
        try
        {
          // A non-null address means messages for this filter come over multicast, so this
          // receiver joins the distributor's port for it.
          String address = connector._register(filter);
          if (address != null)
          {
            _distributor._register(address, this);
          }
        }
        catch (NoSuchObjectException nsoe)
        {
          // The connector's remote object is gone, so all local entries are dropped before
          // reporting a closed connection.
          _targets.clear();
          throw new javax.jms.IllegalStateException(_CLOSED$CONNECTION);
        }
        catch (Exception e)
        {
          throw new JMSException(e.toString());
        }
      }
    }
    // Runs outside the lock, so messages already waiting are queued for the new listener without
    // holding _targets.
    _drain(filter);
  }

  // A listener's group gets only what comes after it joined: the messages that waited in a queue
  // (or a durable subscription) are taken here once the connection runs and go the same way.
  final void _drain(_Filter filter) throws JMSException
  {
    if (_isRunning && (filter._destination instanceof javax.jms.Queue || filter._identity != null))
    {
      try
      {
        filter._expiration = -1;
        // Consumes until the connector returns null, queuing each message through _dispatch
        // instead of processing it inline.
        for (Message message; (message = _connector._consume(filter, null, null)) != null; )
        {
          _dispatch(message);
        }
      }
      catch (java.rmi.RemoteException e)
      {
        throw new JMSException(e.toString());
      }
    }
  }

  final void _removeListener(Integer id, _Filter filter)
    throws JMSException
  {
    bValidate();
    _Connector connector = _connector;
    if (connector == null)
    {
      throw new javax.jms.IllegalStateException(_CLOSED$CONNECTION);
    }
    _Destination destination = filter._destination;
    synchronized (_targets)
    {
      // The connector is told to unregister only when the destination's last id goes, and a
      // failure there is ignored since the local entries are already gone.
      _targets.remove(id);
      _Target target = (_Target)_targets.get(destination);
      if (target != null && target._remove(id))
      {
        _targets.remove(destination);
        try
        {
          connector._unregister(filter);
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  final void _process(Message message)
  {
    try
    {
      _Destination destination = (_Destination)message.getJMSDestination();
      Integer[] ids = null;
      synchronized (_targets)
      {
        _Target target = (_Target)_targets.get(destination);
        if (target != null)
        {
          // The ids are copied under the lock, so delivery runs without it on a snapshot that
          // later adds or removes don't change.
          ids = target._getIds();
        }
      }
      if (ids == null)
      {
        return;
      }
      // ids are grouped by their upper 16 bits; a group's default listener is keyed by (group << 16)
      int group = 0;
      Integer current = null;
      for (int i = 0, counter = ids.length; i < counter; ++i)
      {
        Integer id = ids[i];
        int id_group = id.intValue() >> 16;
        // Ids are sorted, so each group's ids are consecutive. When the group changes, the
        // finished group's default listener is handed the message, possibly as null.
        if (group != id_group)
        {
          if (current != null)
          {
            _deliver(current, message, (MessageListener)_targets.get(current));
          }
          group = id_group;
          current = new Integer(group << 16);
        }
        if (current != null)
        {
          _Target target = (_Target)_targets.get(id);
          // In an even group, the first listener that _deliver accepts ends the group. For
          // example, with 0x20001 and 0x20002 matching, an accepted 0x20001 skips 0x20002 and the
          // default 0x20000. In odd group 1, 0x10001 and 0x10002 are both tried.
          if (target != null &&
              _deliver(current, message, target._getListener(message)) &&
              (group & 1) == 0)
          {
            current = null;
          }
        }
      }
      // _deliver calls the server, so the last group is handed on only to a session listener.
      if (current != null && _targets.get(current) != null)
      {
        _deliver(current, message, (MessageListener)_targets.get(current));
      }
    }
    catch (Throwable throwable)
    {
    }
  }

  final void _release(Integer id, int sequence)
  {
    _Connector connector = _connector;
    if (connector != null)
    {
      // Removes the id itself, then the sequence - 1 ids just above it, e.g. id 0x30000 with
      // sequence 3 releases 0x30002 and 0x30001. Each of these ids that had a listener is also
      // taken off its destination.
      _targets.remove(id);
      for (int i = id.intValue(), j = sequence; j-- > 1;)
      {
        Integer windowid = new Integer(i + j);
        _Target window = (_Target)_targets.remove(windowid);
        if (window != null)
        {
          _Filter filter = window._filter;
          synchronized (_targets)
          {
            _Target destination = (_Target)_targets.get(filter._destination);
            if (destination == null || !destination._remove(windowid))
            {
              // Another id still listens on the destination, so the connector registration stays.
              continue;
            }
            _targets.remove(filter._destination);
            try
            {
              connector._unregister(filter);
            }
            catch (Exception e)
            {
            }
          }
        }
      }
    }
  }

  /**
   * Returns true when the listener took the message; _process relies on this to end delivery in
   * even groups.
   */
  abstract boolean _deliver(Integer id, Message message, MessageListener listener) throws JMSException;
  abstract _Connector getConnector() throws JMSException;
  /**
   * Called first by the public operations; it may throw, and its result is ignored here.
   */
  abstract boolean bValidate() throws JMSException;
  /**
   * Handles the pairs enlisted by _dispatch and by ports: a receiver with a message, or a port
   * with raw datagram bytes.
   */
  private final static class _Distributor extends _Service
  {
    /**
     * Maps each _Port to the list of receivers registered at its address.
     */
    private final _Map _map = new _Map(5);
    public boolean _isDelistable(Object object)
    {
      try
      {
        java.lang.Object[] array = (java.lang.Object[])object;
        if (array[0] instanceof _Port)
        {
          _Port port = (_Port)array[0];
          synchronized (_map)
          {
            // The map is keyed by the port here and looked up by the address string in _register;
            // _Port hashes like its address for that.
            ArrayList receivers = (ArrayList)_map._get(port);
            if (receivers != null)
            {
              byte[] bytes = (byte[])array[1];
              // Any host may send to the group: only the container's messages and the JDK types
              // their headers, properties and bodies hold are read.
              ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(bytes));
              input.setObjectInputFilter(ObjectInputFilter.Config.createFilter("cydarex.ejipt._jms.*;cydarex.ejipt.ejbeans.QueueKey;cydarex.ejipt.ejbeans.TopicKey;java.lang.*;java.util.*;!*"));
              // The buffer has the full packet size; the stream reads one object and ignores any
              // trailing bytes.
              Message message = (Message)input.readObject();
              for (Iterator i = receivers.iterator(); i.hasNext(); )
              {
                _Receiver receiver = (_Receiver)i.next();
                // Receivers whose connector is gone are pruned as messages arrive.
                if (receiver._connector == null)
                {
                  i.remove();
                  continue;
                }
                if (receiver._isRunning)
                {
                  receiver._process(message);
                }
              }
              // The port's thread is told to stop once no receiver remains; it leaves the group
              // after its current receive returns.
              if (receivers.size() == 0)
              {
                port._isRunning = false;
                _map._remove(port);
              }
            }
          }
        }
        else
        {
          ((_Receiver)array[0])._process((Message)array[1]);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // Always reports the pair as handled, even after a failure, which is only printed.
      return true;
    }

    void _register(String address, _Receiver receiver)
      throws java.io.IOException
    {
      synchronized (_map)
      {
        ArrayList receiverArray = (ArrayList)_map._get(address);
        if (receiverArray == null)
        {
          receiverArray = new ArrayList();
          // Creating the _Port joins the group and starts its thread. If that throws, nothing is
          // put in the map and _addListener reports the error as a JMSException.
          _map._put(new _Port(address), receiverArray);
        }
        else
        {
          // A receiver appears at most once per address.
          for (Iterator i = receiverArray.iterator(); i.hasNext(); )
          {
            if (receiver == i.next())
            {
              return;
            }
          }
        }
        receiverArray.add(receiver);
      }
    }

    void _unregister(_Receiver receiver)
    {
      synchronized (_map)
      {
        for (_Map._Iterator i = _map._iterator(); i._iterate(); )
        {
          ArrayList receivers = (ArrayList)i._value();
          for (Iterator j = receivers.iterator(); j.hasNext(); )
          {
            if (receiver == j.next())
            {
              j.remove();
              break;
            }
          }
          if (receivers.size() == 0)
          {
            _Port port = (_Port)i._key();
            // Only the flag is cleared; the thread closes the socket itself when its loop ends.
            port._isRunning = false;
            _map._remove(port);
          }
        }
      }
    }
  }
  private final static class _Port extends Thread
  {
    /**
     * Null when the loopback interface can't be looked up; joinGroup with a null interface lets
     * the socket use its default interface.
     */
    static final NetworkInterface _LOOPBACK = _loopback();
    static NetworkInterface _loopback()
    {
      try
      {
        return NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
      }
      catch (IOException e)
      {
        return null;
      }
    }
    final private String _address;
    final private InetAddress _group;
    final private MulticastSocket _socket;
    final private int _size;
    boolean _isRunning = true;
    _Port(String address) throws IOException
    {
      super();
      _address = address;
      // The address has the form group:port:size, the last part being the datagram buffer size in
      // bytes. A missing part throws NoSuchElementException and a non-numeric one
      // NumberFormatException.
      StringTokenizer tokens = new StringTokenizer(address, ":");
      _group = InetAddress.getByName(tokens.nextToken());
      _socket = new MulticastSocket(Integer.parseInt(tokens.nextToken()));
      _size = Integer.parseInt(tokens.nextToken());
      // The 60 second timeout makes receive return periodically, so run can notice _isRunning
      // going false.
      _socket.setSoTimeout(60000);
      // the multicasters of the container send on the loopback interface
      _socket.joinGroup(new InetSocketAddress(_group, 0), _LOOPBACK);
      // Daemon, so an idle port never keeps the JVM alive; it starts listening as soon as it is
      // built.
      setDaemon(true);
      start();
    }

    public void run()
    {
      while (_isRunning)
      {
        try
        {
          // A fresh buffer per packet, since the bytes are queued and read later while the next
          // receive is already running.
          DatagramPacket packet = new DatagramPacket(new byte[_size], _size);
          _socket.receive(packet);
          _distributor._enlist(new java.lang.Object[]{this, packet.getData()});
        }
        catch (Exception e)
        {
          // Timeouts and other receive errors just loop back to the _isRunning check.
          continue;
        }
      }
      try
      {
        _socket.leaveGroup(new InetSocketAddress(_group, 0), _LOOPBACK);
      }
      catch (Exception e)
      {
      }
      _socket.close();
    }

    public boolean equals(Object object)
    {
      // A _Port matches another _Port only by identity, but it matches a String equal to its
      // address. Together with hashCode, this lets the address string find the port's map entry.
      return this == object?true:_address.equals(object);
    }

    public int hashCode()
    {
      return _address.hashCode();
    }
  }
  /**
   * Either a listener entry (listener and filter, no ids) or a destination entry (sorted ids and
   * last selector, no listener or filter); each method applies to only one kind.
   */
  private final static class _Target
  {
    final MessageListener _listener;
    private final _Filter _filter;
    private String _selector;
    private final ArrayList _ids;
    _Target(MessageListener listener, _Filter filter)
    {
      super();
      _listener = listener;
      _filter = filter;
      _ids = null;
    }

    _Target(Integer id, String selector)
    {
      super();
      _listener = null;
      _filter = null;
      _ids = new ArrayList();
      _ids.add(id);
      _selector = selector;
    }

    MessageListener _getListener(Message message)
    {
      // Null when the message fails this listener's filter.
      return _filter._isMatching(message)?_listener:null;
    }

    Integer[] _getIds()
    {
      return (Integer[])_ids.toArray(new Integer[_ids.size()]);
    }

    boolean _add(Integer id, String selector)
    {
      // Binary search keeps _ids ascending, which _process needs for grouping; an id already
      // present is not added twice.
      int index = Collections.binarySearch(_ids, id);
      if (index < 0)
      {
        index = -index - 1;
        if (index < _ids.size())
        {
          _ids.add(index, id);
        }
        else
        {
          _ids.add(id);
        }
      }
      // True only when the selector changed, null included, so the caller re-registers the filter.
      if (selector != _selector && (selector == null || !selector.equals(_selector)))
      {
        _selector = selector;
        return true;
      }
      return false;
    }

    boolean _remove(Integer id)
    {
      int index = Collections.binarySearch(_ids, id);
      if (index >= 0)
      {
        _ids.remove(index);
      }
      // True when no ids remain, even if the given id wasn't present; callers then drop the
      // destination.
      return _ids.size() == 0;
    }
  }
}
