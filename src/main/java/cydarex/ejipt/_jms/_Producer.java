/*
 * Implements both the JMS queue-sender and topic-publisher producer roles in one class. A producer
 * is either bound to a fixed destination at construction or left unbound and given a destination
 * on each call. Setters validate and store the default delivery mode, priority and time-to-live,
 * each starting at -1, plus flags that suppress message IDs and timestamps. Every send and publish
 * overload ends in _produce, which checks the arguments again, stamps the JMS header fields and
 * hands the message to the owning session. Closing or serializing clears the session reference,
 * after which the setters and _produce reject calls with IllegalStateException.
 */
package cydarex.ejipt._jms;

import cydarex.ejipt._util.RB;
import cydarex.ejipt._util._Id;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

final class _Producer implements QueueSender, TopicPublisher, Serializable
{
  private static final String _ILLEGAL$PRIORITY = 
    RB.getString(_Producer.class, "_Producer.illegalPriority");
  private static final String _ILLEGAL$DELIVERY = 
    RB.getString(_Producer.class, "_Producer.illegalDelivery");
  private static final String _ILLEGAL$TTL = 
    RB.getString(_Producer.class, "_Producer.illegalTTL");
  private static final String _NO$DESTINATION =
    RB.getString(_Producer.class, "_Producer.noDestination");
  private static final String _INVALID$PRODUCER =
    RB.getString(_Producer.class, "_Producer.invalidProducer");
  private static final String _DESTINATION$ALREADY$SET =
    RB.getString(_Producer.class, "_Producer.destinationAlreadySet");
  /**
   * Set to null by close and writeObject; a null session marks the producer as no longer usable.
   */
  private _Session _session;
  /**
   * Null for an unbound producer. The send/publish overloads without a destination require it to
   * be non-null, and the overloads that take a destination require it to be null.
   */
  private final _Destination _destination;
  /**
   * The setters and _produce accept -1 alongside the valid range, so the initial -1 passes through
   * unchanged until a setter replaces it.
   */
  private int _priority = -1;
  private int _delivery = -1;
  private long _ttl = -1;
  private boolean _disableId;
  private boolean _disableTimestamp;
  _Producer(_Session session, _Destination destination)
  {
    _session = session;
    _destination = destination;
  }

  public Destination getDestination() throws JMSException
  {
    return _destination;
  }

  public Queue getQueue() throws JMSException
  {
    return (Queue)_destination;
  }

  public Topic getTopic() throws JMSException
  {
    return (Topic)_destination;
  }

  public int getPriority() throws JMSException
  {
    return _priority;
  }

  public void setPriority(int priority) throws JMSException
  {
    // Both -1 and 0 through 9 are allowed, so 10 or -2 throw while -1 succeeds.
    if (priority != -1 && (priority < 0 || priority > 9))
    {
      throw new java.lang.IllegalArgumentException(_ILLEGAL$PRIORITY);
    }
    // The argument is checked before the state, so a bad value on a closed producer reports
    // IllegalArgumentException rather than IllegalStateException.
    if (_session == null)
    {
      throw new javax.jms.IllegalStateException(_INVALID$PRODUCER);
    }
    _priority = priority;
  }

  public int getDeliveryMode() throws JMSException
  {
    return _delivery;
  }

  public void setDeliveryMode(int delivery) throws JMSException
  {
    if (delivery != -1 && delivery != DeliveryMode.PERSISTENT && delivery != DeliveryMode.NON_PERSISTENT)
    {
      throw new java.lang.IllegalArgumentException(_ILLEGAL$DELIVERY);
    }
    if (_session == null)
    {
      throw new javax.jms.IllegalStateException(_INVALID$PRODUCER);
    }
    _delivery = delivery;
  }

  public long getTimeToLive() throws JMSException
  {
    return _ttl;
  }

  public void setTimeToLive(long ttl) throws JMSException
  {
    // -1 is the only negative value allowed; -2 throws.
    if (ttl != -1 && ttl < 0)
    {
      throw new java.lang.IllegalArgumentException(_ILLEGAL$TTL);
    }
    if (_session == null)
    {
      throw new javax.jms.IllegalStateException(_INVALID$PRODUCER);
    }
    _ttl = ttl;
  }

  public boolean getDisableMessageID() throws JMSException
  {
    return _disableId;
  }
  
  public void setDisableMessageID(boolean disable) throws JMSException
  {
    if (_session == null)
    {
      throw new javax.jms.IllegalStateException(_INVALID$PRODUCER);
    }
    _disableId = disable;
  }

  public boolean getDisableMessageTimestamp() throws JMSException
  {
    return _disableTimestamp;
  }

  public void setDisableMessageTimestamp(boolean disable) throws JMSException
  {
    if (_session == null)
    {
      throw new javax.jms.IllegalStateException(_INVALID$PRODUCER);
    }
    _disableTimestamp = disable;
  }

  public void send(Message message) throws JMSException
  {
    if (_destination == null)
    {
      throw new java.lang.UnsupportedOperationException(_NO$DESTINATION);
    }
    _produce(message, _destination, _delivery, _priority, _ttl);
  }

  public void send(Message message, int delivery,
    int priority, long ttl) throws JMSException
  {
    if (_destination == null)
    {
      throw new java.lang.UnsupportedOperationException(_NO$DESTINATION);
    }
    _produce(message, _destination, delivery, priority, ttl);
  }

  /**
   * Only an unbound producer may choose the queue per call. _produce receives the result of _clone
   * with the session's connection id, not the queue argument itself.
   */
  public void send(Queue queue, Message message) throws JMSException
  {
    if (_destination != null)
    {
      throw new java.lang.UnsupportedOperationException(_DESTINATION$ALREADY$SET);
    }
    _produce(message, ((_Destination)queue)._clone(_session._connectionId), _delivery, _priority, _ttl);
  }

  public void send(Queue queue, Message message, int delivery,
    int priority, long ttl) throws JMSException
  {
    if (_destination != null)
    {
      throw new java.lang.UnsupportedOperationException(_DESTINATION$ALREADY$SET);
    }
    _produce(message, ((_Destination)queue)._clone(_session._connectionId), delivery, priority, ttl);
  }

  /**
   * Falls back to the producer's stored delivery mode, priority and TTL.
   */
  public void send(Destination destination, Message message) throws JMSException
  {
    send(destination, message, _delivery, _priority, _ttl);
  }

  public void send(Destination destination, Message message, int delivery,
    int priority, long ttl) throws JMSException
  {
    // Topics are routed to publish, and anything else is cast to Queue, so a destination of
    // neither kind fails with ClassCastException.
    if (destination instanceof Topic)
    {
      publish((Topic)destination, message, delivery, priority, ttl);
    }
    else
    {
      send((Queue)destination, message, delivery, priority, ttl);
    }
  }

  /**
   * Follows the same path as send(Message); the queue and topic forms differ only in which
   * interface they satisfy.
   */
  public void publish(Message message) throws JMSException
  {
    if (_destination == null)
    {
      throw new java.lang.UnsupportedOperationException(_NO$DESTINATION);
    }
    _produce(message, _destination, _delivery, _priority, _ttl);
  }

  public void publish(Message message, int delivery,
    int priority, long ttl) throws JMSException
  {
    if (_destination == null)
    {
      throw new java.lang.UnsupportedOperationException(_NO$DESTINATION);
    }
    _produce(message, _destination, delivery, priority, ttl);
  }

  public void publish(Topic topic, Message message) throws JMSException
  {
    if (_destination != null)
    {
      throw new java.lang.UnsupportedOperationException(_DESTINATION$ALREADY$SET);
    }
    _produce(message, ((_Destination)topic)._clone(_session._connectionId), _delivery, _priority, _ttl);
  }

  public void publish(Topic topic, Message message, int delivery,
    int priority, long ttl) throws JMSException
  {
    if (_destination != null)
    {
      throw new java.lang.UnsupportedOperationException(_DESTINATION$ALREADY$SET);
    }
    _produce(message, ((_Destination)topic)._clone(_session._connectionId), delivery, priority, ttl);
  }

  /**
   * Only drops the session reference; the destination and settings stay readable through the
   * getters.
   */
  public void close() throws JMSException
  {
    _session = null;
  }

  private void _produce(Message message, _Destination destination,
    int delivery, int priority, long ttl) throws JMSException
  {
    // Repeats the setter checks because the overloads with explicit arguments pass values straight
    // here without going through the setters.
    if (message == null || destination == null)
    {
      throw new IllegalArgumentException(RB.getString(this, "_Producer.nullMessage"));
    }
    if (delivery != -1 && delivery != DeliveryMode.PERSISTENT && delivery != DeliveryMode.NON_PERSISTENT)
    {
      throw new IllegalArgumentException(_ILLEGAL$DELIVERY);
    }
    if (priority != -1 && (priority < 0 || priority > 9))
    {
      throw new IllegalArgumentException(_ILLEGAL$PRIORITY);
    }
    if (ttl != -1 && ttl < 0)
    {
      throw new java.lang.IllegalArgumentException(_ILLEGAL$TTL);
    }
    if (_session == null)
    {
      throw new javax.jms.IllegalStateException(_INVALID$PRODUCER);
    }
    message.setJMSDestination(destination);
    message.setJMSDeliveryMode(delivery);
    message.setJMSPriority(priority);
    // A single clock reading feeds both the expiration and the timestamp, so the two agree.
    long timestamp = System.currentTimeMillis();
    // A ttl of 0 never expires (Long.MAX_VALUE), -1 is copied as -1, and any other ttl is added to
    // the send time. For example, ttl 5000 at time 1000 gives an expiration of 6000.
    message.setJMSExpiration(ttl == 0?Long.MAX_VALUE:(ttl == -1?ttl: timestamp + ttl));
    if (!_disableTimestamp)
    {
      message.setJMSTimestamp(timestamp);
    }
    if (!_disableId)
    {
      // Each message gets a fresh "ID:"-prefixed string built from a new _Id instance.
      message.setJMSMessageID(new StringBuffer().append("ID:").append(new _Id().toString()).toString());
    }
    // All header fields are set before this hand-off, so the session receives the finished
    // message.
    _session._produce(message);
  }
  
  /**
   * Writes the fields with default serialization, then nulls the session of this instance. After
   * being written, this producer rejects setters and sends as if it had been closed.
   */
  private void writeObject(ObjectOutputStream output) throws IOException
  {
    output.defaultWriteObject();
    _session = null;
  }
}
