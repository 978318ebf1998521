/*
 * A JMS session that serves the queue, topic and XA session interfaces in one class, passing
 * nearly all work to its connection by its own session id. Queue and topic creation methods clone
 * the given destination with this session's connection id. The clone goes into a _Filter for
 * receivers, subscribers and browsers, or straight into a _Producer. A transacted session begins
 * the connection's transaction on its first produce or consume and records that in _started, which
 * commit and rollback clear. Closing or serializing the session nulls _connection, after which
 * most methods throw IllegalStateException; deserializing looks the connection up again by id.
 */
package cydarex.ejipt._jms;

import cydarex.ejipt._util.RB;
import cydarex.ejipt._util._Id;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.jms.TransactionInProgressException;
import javax.jms.TransactionRolledBackException;
import javax.jms.XAQueueSession;
import javax.jms.XATopicSession;
import javax.transaction.NotSupportedException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.xa.XAResource;

final class _Session implements QueueSession, TopicSession, XAQueueSession, XATopicSession, Serializable {
	
    /**
     * Message for the IllegalStateException thrown when _connection is null, that is after close
     * or after this instance was written out.
     */
    private static final String _INVALID$SESSION = RB.getString(_Session.class, "_Session.invalidSession");

	private static final String _SESSION$NOT$TRANSACTED = RB.getString(_Session.class, "_Session.sessionNotTransacted");
	
    /**
     * Serialized with the session so readObject can find the connection again; it is also stamped
     * onto every destination this session clones.
     */
    final Integer _connectionId;
    private final Integer _sessionId;

    private final boolean _transacted;
    private final int _acknowledge;
    
    /**
     * Null marks the session as closed; every guarded method tests it first.
     */
    private transient _Connection _connection;
    /**
     * True while a transaction that _produce or _consume began is open; commit and rollback reset
     * it in a finally block even when they fail.
     */
    private transient boolean _started;

    _Session(_Connection connection, Integer sessionId, boolean transacted, int acknowledge) {
        _connectionId = connection._connectionId;
        _sessionId = sessionId;
        _transacted = transacted;
        _acknowledge = acknowledge;
        _connection = connection;
    }
    
    // Queue Session Methods
    
    public Queue createQueue(String queueName) throws JMSException {
        return _connection._createQueue(queueName);
    }
    
    public QueueBrowser createBrowser(Queue queue) throws JMSException {
        return createBrowser(queue, null);
    }
    
    public QueueBrowser createBrowser(Queue queue, String messageSelector) throws JMSException {
    	if (queue == null) throw new IllegalArgumentException();
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
        // The cast means only this provider's destinations are accepted; any other Queue
        // implementation fails with ClassCastException.
        return new _Browser(this, new _Filter(((_Destination)queue)._clone(_connectionId), messageSelector));
    }
    
    public QueueReceiver createReceiver(Queue queue) throws JMSException {
        return createReceiver(queue, null);
    }
    
    public QueueReceiver createReceiver(Queue queue, String messageSelector) throws JMSException {
    	if (queue == null) throw new IllegalArgumentException();
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
        final _Destination destination = ((_Destination)queue)._clone(_connectionId);
        // The consumer id is issued by the connection under this session's id, and the consumer
        // keeps its filter for listener and receive calls.
        return new _Consumer(this, _connection._createConsumerId(_sessionId), new _Filter(destination, messageSelector));
    }
    
    public QueueSender createSender(Queue queue) throws JMSException {
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
        // A sender without a queue (null) names one in each send.
        return new _Producer(this, queue == null ? null : ((_Destination)queue)._clone(_connectionId));
    }
    
    /**
     * A queue of a unique name, made by the provider like any other.
     */
    public TemporaryQueue createTemporaryQueue() throws JMSException {
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
        return (TemporaryQueue)_connection._createQueue("ID:" + new _Id());
    }

    // Topic Session Methods

    public Topic createTopic(String topicName) throws JMSException {
        return _connection._createTopic(topicName);
    }
    
	public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
        return createDurableSubscriber(topic, name, null, false);
	}

	/**
	 * The subscription name goes into the filter, and the filter is registered with the connection
	 * before the consumer is built, so the subscription exists even if the consumer is never used.
	 */
	public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector, boolean noLocal) throws JMSException {
    	if (topic == null || name == null) throw new IllegalArgumentException();
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
        final _Destination destination = ((_Destination)topic)._clone(_connectionId);
        final _Filter filter = new _Filter(destination, name, messageSelector, noLocal);
        _connection._subscribe(_sessionId, filter);
        return new _Consumer(this, _connection._createConsumerId(_sessionId), filter);
	}

	public TopicPublisher createPublisher(Topic topic) throws JMSException {
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
        return new _Producer(this, topic == null ? null : ((_Destination)topic)._clone(_connectionId));
	}

	public TopicSubscriber createSubscriber(Topic topic) throws JMSException {
        return createSubscriber(topic, null, false);
	}

	public TopicSubscriber createSubscriber(Topic topic, String messageSelector, boolean noLocal) throws JMSException {
    	if (topic == null) throw new IllegalArgumentException();
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
        final _Destination destination = ((_Destination)topic)._clone(_connectionId);
        // A null name makes this subscription non-durable, unlike createDurableSubscriber.
        final _Filter filter = new _Filter(destination, null, messageSelector, noLocal);
        _connection._subscribe(_sessionId, filter);
        return new _Consumer(this, _connection._createConsumerId(_sessionId), filter);
	}

	public TemporaryTopic createTemporaryTopic() throws JMSException {
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
        return (TemporaryTopic)_connection._createTopic("ID:" + new _Id());
	}
	
	// Session Methods
	
	public MessageProducer createProducer(Destination destination) throws JMSException {
		// Anything that is not a Topic, null included, takes the queue path; createProducer(null)
		// ends in createSender(null) and yields a producer with no fixed destination.
		return destination instanceof Topic ? (MessageProducer)createPublisher((Topic)destination) : createSender((Queue)destination);
	}

	public MessageConsumer createConsumer(Destination destination) throws JMSException {
		return createConsumer(destination, null, false);
	}

	public MessageConsumer createConsumer(Destination destination, String messageSelector) throws JMSException {
		return createConsumer(destination, messageSelector, false);
	}

	public MessageConsumer createConsumer(Destination destination, String messageSelector, boolean noLocal) throws JMSException {
		// Non-topic destinations go to createReceiver, so a null destination ends in
		// IllegalArgumentException there.
		return destination instanceof Topic ? (MessageConsumer)createSubscriber((Topic)destination, messageSelector, noLocal) : createReceiver((Queue)destination, messageSelector);
	}

	public boolean getTransacted() throws JMSException {
		return _transacted;
	}
	
	public TextMessage createTextMessage() throws JMSException {
		return new _TextMessage(null);
	}

	public ObjectMessage createObjectMessage() throws JMSException {
		return new _ObjectMessage(null);
	}

	public TextMessage createTextMessage(String text) throws JMSException {
		return new _TextMessage(text);
	}

	public Message createMessage() throws JMSException {
		return new _Message();
	}

	public ObjectMessage createObjectMessage(Serializable object) throws JMSException {
		return new _ObjectMessage(object);
	}

	public BytesMessage createBytesMessage() throws JMSException {
		return new _BytesMessage();
	}

	public MapMessage createMapMessage() throws JMSException {
		return new _MapMessage();
	}

	public StreamMessage createStreamMessage() throws JMSException {
		return new _StreamMessage();
	}

    public void run() {
		// empty method
	}

	/**
	 * Needs an open, transacted session. With nothing produced or consumed since the last commit,
	 * _started is false and, if the connection reports no transaction, the call does nothing. If
	 * the connection reports a transaction that this session did not begin,
	 * TransactionInProgressException is thrown instead.
	 */
	public void commit() throws JMSException {
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
    	if (!_transacted) throw new javax.jms.IllegalStateException(_SESSION$NOT$TRANSACTED);
		try {
			if (_started) {
				try {
					((_Receiver)_connection)._transaction.commit();
				} catch (SystemException e) {
					// The outer catch wraps this, and the RuntimeException below, into a plain
					// JMSException; only failures other than these become
					// TransactionRolledBackException.
					throw e;
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new TransactionRolledBackException(e.toString());
				} finally {
					_started = false;
				}
			} else if (((_Receiver)_connection)._transaction.getStatus() != Status.STATUS_NO_TRANSACTION) {
				throw new TransactionInProgressException("");
			}
		} catch (JMSException e) {
			throw e;
		} catch (Exception e) {
			throw new JMSException(e.toString());
		}
	}

	/**
	 * Follows the same rules as commit: a no-op with no open transaction, and
	 * TransactionInProgressException when the connection has one this session did not start.
	 */
	public void rollback() throws JMSException {
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
    	if (!_transacted) throw new javax.jms.IllegalStateException(_SESSION$NOT$TRANSACTED);
		try {
			if (_started) {
				try {
					((_Receiver)_connection)._transaction.rollback();
				} finally {
					_started = false;
				}
			} else if (((_Receiver)_connection)._transaction.getStatus() != Status.STATUS_NO_TRANSACTION) {
				throw new TransactionInProgressException("");
			}
		} catch (JMSException e) {
			throw e;
		} catch (Exception e) {
			throw new JMSException(e.toString());
		}
	}

	public int getAcknowledgeMode() throws JMSException {
		return _acknowledge;
	}

	public void recover() throws JMSException {
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
		// Recovery is keyed by session id alone, so it covers every consumer of this session.
		_connection._recover(_sessionId);
	}

	public void unsubscribe(String name) throws JMSException {
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
    	_connection._unsubscribe(name);
	}

	/**
	 * Calling this twice is harmless because the second call finds _connection already null.
	 */
	public void close() throws JMSException {
    	if (_connection != null) {
    		_connection._release(_sessionId);
    		_connection = null;
    	}
	}
	
	protected void finalize() throws Throwable {
		// Releases the session id at garbage collection if the caller never closed the session.
		close();
	}

    // XA Session Methods
    
	public XAResource getXAResource() {
		// No XA resource is offered; callers get null.
		return null;
	}    
	public Session getSession() throws JMSException {
		// One object serves all session roles, so each of these views returns the session itself.
		return this;
	}
	public QueueSession getQueueSession() throws JMSException {
		return this;
	}
	public TopicSession getTopicSession() throws JMSException {
		return this;
	}
	
	// Setup/Accessor Methods
	
	public MessageListener getMessageListener() throws JMSException {
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
        // Listener bookkeeping lives on the connection, cast to _Receiver and keyed by session or
        // consumer id.
        return ((_Receiver)_connection)._getDefaultListener(_sessionId);
	}

	public void setMessageListener(MessageListener listener) throws JMSException {
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
        ((_Receiver)_connection)._setDefaultListener(_sessionId, listener);
	}

	MessageListener _getListener(Integer consumerId) throws JMSException {
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
        return ((_Receiver)_connection)._getListener(consumerId);
	}

	void _addListener(Integer consumerId, _Filter filter, MessageListener listener) throws JMSException {
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
        ((_Receiver)_connection)._addListener(consumerId, filter, listener);
	}
	
	void _removeListener(Integer consumerId, _Filter filter) throws JMSException {
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
        ((_Receiver)_connection)._removeListener(consumerId, filter);
	}
	
    void _produce(Message message) throws JMSException {
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
		// Begins the transaction lazily on the first send. A NotSupportedException from begin is
		// ignored and leaves _started false, so the message is still produced and the next send
		// tries begin again.
		if (_transacted && !_started) {
			try {
				((_Receiver)_connection)._transaction.begin();
				_started = true;
			} catch (NotSupportedException e) {
				// do nothing
			} catch (Exception e) {
				throw new JMSException(e.toString());
			}
		}
		_connection._produce(_sessionId, message);
    }
	
    Message[] _browse(_Filter filter) throws JMSException {
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
    	return _connection._browse(filter);
    }
	
    Message _consume(_Filter filter) throws JMSException {
    	if (_connection == null) throw new javax.jms.IllegalStateException(_INVALID$SESSION);
		// Transacted sessions accept only a filter whose _expiration is -1; any other value throws
		// UnsupportedOperationException before a transaction is begun.
		if (_transacted) {
			if (filter._expiration != -1) throw new UnsupportedOperationException(RB.getString(this, "_Session.supportsReceiveNoWaitOnly"));
			if (!_started) {
				try {
					((_Receiver)_connection)._transaction.begin();
					_started = true;
				} catch (NotSupportedException e) {
					// do nothing
				} catch (Exception e) {
					throw new JMSException(e.toString());
				}
			}
		}
		
    	final Message message = _connection._consume(_sessionId, filter);
		// Acknowledgement applies only outside a transaction and only when a message arrived. In
		// DUPS_OK_ACKNOWLEDGE mode neither branch runs and nothing is acknowledged here.
		if (message != null && !_transacted) {
			final _Destination destination = (_Destination)message.getJMSDestination();
	    	if (_acknowledge == Session.AUTO_ACKNOWLEDGE) {
	    		// AUTO_ACKNOWLEDGE acknowledges as soon as the message is handed out, using the
	    		// message id carried by its destination.
	    		_connection._acknowledge(destination, _sessionId, destination._getMessageId());
	    	} else if (_acknowledge == Session.CLIENT_ACKNOWLEDGE) {
	    		// wait for message.acknowledge(), which goes through this session's connection
	    		final _Destination own = destination._clone(_connectionId);
	    		// The message's destination is swapped for a clone tagged with this connection and
	    		// session, so a later acknowledge can find the session it came from.
	    		own._setSessionId(_sessionId);
	    		message.setJMSDestination(own);
	    	}
		}
		return message;
    }
    
	// Serializable
	
	private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException {
		input.defaultReadObject();
		// If the lookup yields null, the restored session behaves as closed.
		_connection = (_Connection)_Connection._connections.get(_connectionId);
	}
	private void writeObject(ObjectOutputStream output) throws IOException {
		output.defaultWriteObject();
		// Runs after the fields are written, so the instance that was written no longer has a
		// connection and throws IllegalStateException from then on.
		_connection = null;
	}
}
