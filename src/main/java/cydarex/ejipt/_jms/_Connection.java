/*
 * Implements a JMS connection for queues and topics, XA variants included, by forwarding the work
 * to a remote _Connector that the _ConnectorHome creates for this connection. _createSession gives
 * each session an id and a _State, kept in _states, that holds its transaction and acknowledge
 * modes, cursors and id arrays. Sessions then call back into _produce, _consume, _deliver,
 * _acknowledge and the other package methods with that id. The JMS operations and these callbacks
 * usually start with bValidate, which can drop a lost connector and create a new one. Each open
 * connection is also listed in the static _connections map, which _Destination uses to route
 * acknowledgements.
 */
package cydarex.ejipt._jms;

import cydarex.ejipt._util.RB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.EJBObject;
import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.IllegalStateException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueSession;
import javax.jms.XASession;
import javax.jms.XATopicConnection;
import javax.jms.XATopicSession;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

final
public class _Connection
extends _Receiver
implements QueueConnection,
           TopicConnection,
           XAQueueConnection,
           XATopicConnection
{
    /**
     * Open connections keyed by _connectionId. The constructor adds an entry and close removes it.
     * _Destination._acknowledge looks a connection up here by the id stored on the destination.
     * The map is a synchronized wrapper because connections are created and closed from many
     * threads.
     */
    public static final    Map _connections =
        Collections.synchronizedMap(new HashMap());

    /**
     * Fallback for _deliver when no per-connection listener was set. When both are null, the
     * failure's stack trace is printed.
     */
    public static ExceptionListener _defaultLogger;

    /**
     * Key in _connections. It is also stamped into destinations cloned for CLIENT_ACKNOWLEDGE
     * delivery.
     */
    public final Integer _connectionId;

    /**
     * Source of connection ids, starting at 1 and advanced once for each constructed connection.
     */
    private static volatile int _nextConnectionId = 1;

    /**
     * Session state keyed by the id that _createSession builds. An entry lives until _release
     * removes it or close clears the map. Callbacks treat a missing entry as a closed connection.
     */
    private final Map _states =
        Collections.synchronizedMap(new HashMap());

    /**
     * Set by setExceptionListener and preferred over _defaultLogger when _deliver reports a
     * listener failure.
     */
    private ExceptionListener _logger;

    private String _clientId;

    /**
     * Counter for this connection's session ids, starting at 1; _createSession encodes it.
     */
    private volatile int _nextSessionId = 1;

    /**
     * Reported by isRemote and set to true by writeObject before the fields are written.
     */
    private boolean remote;

	// default time out
	public long _ConnectionTimeOut = 15 * 60; 

    /**
     * Keeps the home so getConnector can later create a replacement connector, and asks the home
     * for a connector bound to this connection. Only then is the connection registered, so if
     * create throws RemoteException the connection never enters _connections.
     */
    _Connection(_ConnectorHome home, UserTransaction transaction)
      throws RemoteException {

        super(transaction);

        _connectionId = new Integer(_nextConnectionId++);

        _home = home;

        _connector = home.create(this);

        _connections.put(_connectionId, this);

    }

    public ExceptionListener
    getExceptionListener()
      throws JMSException {

        return _logger;

    }

    /**
     * Copies a message before it goes to the connector. Provider _Message objects use their own
     * clone. Any other Message is copied by a Java serialization round trip, so it must be
     * Serializable or the write throws.
     */
    public static Message
    _clone(Message message)
      throws Exception {

        if (message instanceof _Message) {

            return (Message)((_Message)message).clone();

        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        new ObjectOutputStream(output).writeObject(message);

        ByteArrayInputStream input =
            new ByteArrayInputStream(output.toByteArray());

        return (Message)new ObjectInputStream(input).readObject();

    }

    /**
     * Marks a message that the provider has received: its properties and body are read-only from
     * then on, and so are the copies delivered from it.
     */
    public static void
    _received(Message message) {

        // Messages from other implementations are left unchanged.
        if (message instanceof _Message) {

            ((_Message)message)._delivered = true;

        }

    }

    public ConnectionMetaData
    getMetaData()
      throws JMSException {

        return new _MetaData();

    }

    public void
    setExceptionListener(ExceptionListener listener)
      throws JMSException {

        bValidate();

        _logger = listener;

    }

    public String
    getClientID()
      throws JMSException {

        return _clientId;

    }

    public void
    setClientID(String identifier)
      throws JMSException {

        bValidate();

        _clientId = identifier;

    }

    public XAQueueSession
    createXAQueueSession()
      throws JMSException {

        bValidate();

        // XA sessions are created transacted, with acknowledge mode 0. Domain 0 places them in the
        // queue half of the session id encoding.
        return _createSession(true, 0, 0);

    }

    public QueueSession
    createQueueSession(boolean        transacted,
                       int            acknowledge)
      throws JMSException {

        bValidate();

        return _createSession(transacted, acknowledge, 0);

    }

    public Session
    createSession(boolean        transacted,
                  int            acknowledge)
      throws JMSException {

        bValidate();

        // A generic session is encoded in the queue domain, just like createQueueSession.
        return _createSession(transacted, acknowledge, 0);

    }

    public XASession
    createXASession()
      throws JMSException {

        bValidate();

        return _createSession(true, 0, 0);

    }

    public ConnectionConsumer
    createConnectionConsumer(Destination      destination,
                             String           selector,
                             ServerSessionPool sessionPool,
                             int              messages)
      throws JMSException {

        bValidate();

        return null;

    }

    public ConnectionConsumer
    createDurableConnectionConsumer(Topic            topic,
                                    String           name,
                                    String           selector,
                                    ServerSessionPool sessionPool,
                                    int              messages)
      throws JMSException {

        bValidate();

        return null;

    }

    public ConnectionConsumer
    createConnectionConsumer(Queue            queue,
                             String           selector,
                             ServerSessionPool sessionPool,
                             int              messages)
      throws JMSException {

        bValidate();

        return null;

    }

    public XATopicSession
    createXATopicSession()
      throws JMSException {

        bValidate();

        // Domain 1 sets the topic bit in the session id.
        return _createSession(true, 0, 1);

    }

    public TopicSession
    createTopicSession(boolean        transacted,
                       int            acknowledge)
      throws JMSException {

        bValidate();

        return _createSession(transacted, acknowledge, 1);

    }

    public ConnectionConsumer
    createConnectionConsumer(Topic            topic,
                             String           selector,
                             ServerSessionPool sessionPool,
                             int              messages)
      throws JMSException {

        bValidate();

        return null;

    }

    public ConnectionConsumer
    createDurableConnectionConsumer(Topic            topic,
                                    String           selector,
                                    ServerSessionPool sessionPool,
                                    int              messages)
      throws JMSException {

        bValidate();

        return null;

    }

    public final void
    close()
      throws JMSException {

        bValidate();
        
        // A null connector means an earlier close ran or the connector was dropped, so nothing
        // more is done.
        if (_connector == null) {
            return;
        }

        // Only the caller whose remove actually takes the entry out of the synchronized map
        // removes the remote EJB, so concurrent closes remove it at most once. Failures are
        // ignored, so local cleanup still runs.
        if (_connections.remove(_connectionId) != null) {

            try {

                ((EJBObject)_connector).remove();

            } catch (Exception exception) {

                /* ignore */

            }

        }

        _connector = null;

        // With the states gone, later session callbacks find no _State and throw the
        // closed-connection error.
        _states.clear();
        super.close();

    }

    Queue
    _createQueue(String name)
      throws JMSException {

		bValidate();

        // The field is read once into a local, so a concurrent close that nulls _connector cannot
        // slip in between the null check and the call.
        _Connector connector = _connector;
        if (connector == null)
			throw new IllegalStateException(_CLOSED$CONNECTION);

        try {

            return connector._createQueue(name);

        } catch (java.rmi.RemoteException exception) {

            // Only the text of the RemoteException is kept; no cause is linked.
            throw new JMSException(exception.toString());

        }

    }

    Topic
    _createTopic(String name)
      throws JMSException {

		bValidate();

       _Connector connector = _connector;
		
        if (connector == null)
			throw new IllegalStateException(_CLOSED$CONNECTION);

        try {

            return connector._createTopic(name);

        } catch (java.rmi.RemoteException exception) {
            throw new JMSException(exception.toString());
        }

    }

    /**
     * Session ids keep their low 16 bits at zero, so adding the per-session counter stays distinct
     * across sessions while the counter is below 65536. For example, session id 131072 with
     * counter value 3 gives consumer id 131075, and the counter then moves to 4.
     */
    Integer
    _createConsumerId(Integer sessionId)
      throws JMSException {

		bValidate();

        _State state = (_State)_states.get(sessionId);

        if (_connector == null || state == null) {

            throw new IllegalStateException(_CLOSED$CONNECTION);

        }

        //***************************************************************
        //
        // Remember, consumer ids under the same session must be different.
        // However, we don't want to be forced to maintain a list of in-use
        // consumer ids for each individual session.  As a solution we add
        // the next available consumer id and the unique session id and
        // voila we have a globally unique consumer id as well!
        //
        //***************************************************************

        return new Integer(sessionId.intValue() + state._nextConsumerId++);

    }

    /**
     * Sends a copy of the message through the connector. In a transacted session the copy goes
     * without id tracking, and a failure marks the transaction rollback-only instead of being
     * thrown. Otherwise the session's id array for the destination is passed with the copy and
     * then stored back with _updateIds.
     */
    void
    _produce(Integer sessionId, Message message)
      throws JMSException {

		bValidate();

        _Connector connector = _connector;
        _State     state     = (_State)_states.get(sessionId);

        if (connector == null || state == null) {

            throw new IllegalStateException(_CLOSED$CONNECTION);

        }

        try {

            if (state._transacted) {

                try {

                    connector._produce(_clone(message));

                } catch (Exception exception) {

                    // The send failure is not reported to the caller. The transaction's outcome
                    // carries it instead.
                    _transaction.setRollbackOnly();

                }

            } else {

                Destination destination = message.getJMSDestination();

                int[] ids = state._getIds(destination);

                connector._produce(_clone(message), ids);

                state._updateIds(destination, ids);

            }

        } catch (JMSException exception) {

            // JMSException passes through unchanged; any other exception is wrapped with only its
            // text.
            throw exception;

        } catch (Exception exception) {

            throw new JMSException(exception.toString());

        }

    }

	/**
	 * Seconds that one consume cycle may wait: the connector's timeout interval minus a 60-second
	 * margin, or 30 when that interval is 60 or less. If the connector cannot be asked, 15 minutes
	 * is assumed, which gives 840. For example, an interval of 600 gives 540.
	 */
	private int iGetSafeInterval() {
	    int to = 0;
	    int sf = 0;
	    try {
		to = super._connector._getTimeOutInterval();
	    } 	catch (RemoteException re) {
		to = 15*60;
	    }

	    if (to>60)
		sf = to - 60;
	    else
		sf = 30;
	    return sf;
	}

	/**
	 * Returns how many cycles a wait of wt milliseconds is split into, which is at least 1; for
	 * example, with wt of 2000000 and a safe interval of 840 seconds, the result is 2.
	 */
	private int iGetCycleNumber(long wt) {

	    int lcn = 1;
	    long lst = iGetSafeInterval() * 1000L;
	    // A zero or negative wait stays at one cycle. The quotient truncates, so 1500000 ms
	    // against 840000 ms gives 1 cycle.
	    if (wt>0 && wt>lst)
		lcn = new Long(wt/lst).intValue();
	    
	    return lcn;
	}



    //
    // A long wait is split up into several shorter consume cycles.
    //
    Message
    _consume(Integer sessionId, _Filter filter)
      throws JMSException {

		bValidate();

        _State state = (_State)_states.get(sessionId);

        if (state == null) {

            throw new IllegalStateException(_CLOSED$CONNECTION);

        }

		// A stopped connection delivers nothing: null is returned at once, without waiting.
		if (!super._isRunning)
			return null;

		Message message = null;

		// Holds the caller's total wait, because the loop overwrites filter._expiration with each
		// cycle's share.
		long realExpiration = 0;
		int cycleNumber = 1;
		if (filter != null) {
			realExpiration = filter._expiration;
	    	cycleNumber = iGetCycleNumber( filter._expiration );
		}

		for (int tries = 0; tries<cycleNumber; tries++) {
			// Each cycle waits for its share of the total; for example, 2000 split over 2 cycles
			// gives 1000 per cycle, and any remainder is dropped by the integer division. It is
			// set again each time, since the inner call resets it.
			if (filter != null)
				filter._expiration = realExpiration/cycleNumber;
			// A null result means that cycle ended without a message, so the loop tries again.
			// After the last cycle, null is returned.
			message = _consume(sessionId, filter, state);
			if (message!=null)
				break;
		}

        return message;
    }

    /**
     * Makes one consume attempt. It asks the connector for a message at the session's cursor for
     * the filter's destination. If none is ready and the filter was registered, it blocks on the
     * session state until the dispatcher hands over a message or the timeout ends. A message that
     * arrives moves the cursor to its id.
     */
    private Message
    _consume(Integer sessionId, _Filter filter, _State state)
      throws JMSException {

        //***************************************************************
        //
        // If we're going to do something blocking (like receive with a
        // timeout) we want to first register the filter with the
        // dispatcher, so anyone producing onto this filter will
        // get routed into the consumer.
        //
        //**********************************************************************

        boolean outside = _Dispatcher._register(filter, state);

        // The connector may turn the filter's timeout into a deadline when it shares this
        // process, so the wait uses the timeout as given.
        long timeout = filter._expiration;

        try {

            _Connector connector = _connector;

            _Destination destination = filter._destination;

            // Transacted sessions skip the id array that the other path sends and stores back.
            if (state._transacted) {
                try {
                    Message message = 
						connector._consume(filter, state._getCursor(destination));

                    if (message == null) {

                        // outside is true only when _Dispatcher registered the filter, which needs
                        // a non-negative expiration. A receiveNoWait with -1 therefore never
                        // blocks here.
                        if (outside) {
                            message = state._waitForMessage(timeout);
                        }

                    }

                    if (message != null) {
                        // The message id is read from the delivered message's destination and
                        // recorded as the session's cursor for this destination.
                        state._updateCursor(destination,
                            ((_Destination)message.getJMSDestination())._getMessageId());

                    }

                    return message;

                } catch (Exception exception) {

                    //*******************************************************************
                    // Any failure marks the transaction for rollback before
                    // the exception is passed on.
                    //*******************************************************************

                    _transaction.setRollbackOnly();
                    throw exception;

                }

            }

            // The id array goes with the request. It is stored back after the call whether or not
            // a message came, but not when the call throws.
            int[] ids = state._getIds(destination);

            Message message = connector._consume(filter,
                                                 state._getCursor(destination),
                                                 ids);

            if (message == null) {

                if (outside) {
                    message = state._waitForMessage(timeout);
                }

            }

            if (message != null) {
                state._updateCursor(destination,
                    ((_Destination)message.getJMSDestination())._getMessageId());
            }

            state._updateIds(destination, ids);

            return message;

        } catch (JMSException exception) {

            throw exception;

        } catch (Exception exception) {

            throw new JMSException(exception.toString());

        } finally {

            // This runs even when the connector call throws, so a failed receive leaves no entry
            // in the dispatcher's map.
            if (outside) {
                _Dispatcher._unregister(filter);
            }

        }

    }

    /**
     * Runs a listener on one message for a session and returns true only when onMessage returned
     * normally. It returns false with no listener, no connector or no session state. A failure is
     * never thrown: an EJBException is unwrapped to its cause if it has one. The result then goes
     * to this connection's listener, else the default one, else it is printed.
     */
    boolean
    _deliver(Integer sessionId, Message message, MessageListener listener)
      throws JMSException {

		bValidate();

        if (listener != null) {

            _Connector connector = _connector;
            _State     state     = (_State)_states.get(sessionId);

            if (connector != null && state != null) {

                try {

                    _Destination destination =
                        (_Destination)message.getJMSDestination();

                    // Under CLIENT_ACKNOWLEDGE the message's destination records this connection
                    // and its session, so that a later acknowledge finds the session state.
                    if (state._acknowledge == Session.CLIENT_ACKNOWLEDGE) {
                        // The original destination stays as it was, and its message id drives the
                        // cursor and acknowledgement below.
                        _Destination own = destination._clone(_connectionId);
                        own._setSessionId(sessionId);
                        message.setJMSDestination(own);
                    }

                    listener.onMessage(message);

                    state._updateCursor(destination, destination._getMessageId());

                    // Acknowledgement follows the listener, so a listener that throws leaves the
                    // message unacknowledged.
                    if (state._acknowledge == Session.AUTO_ACKNOWLEDGE) {

                        int[] ids = state._getIds(destination, destination._getMessageId());

                        connector._acknowledge(destination, ids);

                        state._updateIds(destination, ids);

                    }

                    return true;

                } catch (Exception exception) {

                    // Unwrapping lets the exception listener see the connector's underlying
                    // failure rather than the EJB wrapper.
                    if (exception instanceof EJBException
                      && ((EJBException)exception).getCausedByException() != null) {
                        exception = 
						   ((EJBException)exception).getCausedByException();
                    }

                    ExceptionListener logger = (_logger == null)
                                             ? _defaultLogger
                                             : _logger;

                    if (logger == null) {

                        exception.printStackTrace();

                    } else {

                        // An exception from the listener itself is swallowed, so reporting cannot
                        // make _deliver throw.
                        try {

                            JMSException wrapper = new JMSException(
                                RB.getString(this, "_Connection.deliveryException")
                            );

                            wrapper.setLinkedException(exception);

                            logger.onException(wrapper);

                        } catch (Throwable throwable) {
                            /* ignore */
                        }

                    }
                }
            }
        }
        return false;
    }

    /**
     * Reached through _Destination._acknowledge with the session and message ids recorded on the
     * destination. It builds the id array for that message, sends it with the acknowledgement, and
     * stores it back. It does nothing without a connector or session state, and it ignores
     * failures inside the try.
     */
    void
    _acknowledge(_Destination destination, Integer sessionId, int messageId)
      throws JMSException {

		bValidate();

        try {

            _Connector connector = _connector;
            _State     state     = (_State)_states.get(sessionId);

            if (connector != null && state != null) {
                int[] ids = state._getIds(destination, messageId);

                connector._acknowledge(destination, ids);

                state._updateIds(destination, ids);
            }

        } catch (Exception exception) {
            /* ignore */
        }

    }

    Message[]
    _browse(_Filter filter)
      throws JMSException {

        bValidate();

        _Connector connector = _connector;

        if (connector == null) {

            throw new IllegalStateException(_CLOSED$CONNECTION);

        }

        try {

            return connector._browse(filter);

        } catch (RemoteException exception) {

            throw new JMSException(exception.toString());

        }

    }

    /**
     * A topic's subscriber starts when it is made: a durable one's subscription is made then, and
     * a plain one's cursor goes past the messages that the topic keeps.
     */
    void
    _subscribe(Integer sessionId, _Filter filter)
      throws JMSException {

        // _browse validates first and throws the closed-connection error when there is no
        // connector.
        Message[] kept = _browse(filter);

        // The loop runs only for subscribers without an _identity. Each kept message moves the
        // cursor, so the cursor ends at the last message in the returned order.
        for (int i = 0; filter._identity == null && i < kept.length; i++) {

            ((_State)_states.get(sessionId))._updateCursor(filter._destination,
                ((_Destination)kept[i].getJMSDestination())._getMessageId());

        }

    }

    void
    _unsubscribe(String name)
      throws JMSException {

        bValidate();

        _Connector connector = _connector;

        if (connector == null) {

            throw new IllegalStateException(_CLOSED$CONNECTION);

        }

        try {

            connector._unsubscribe(name);

        } catch (RemoteException exception) {

            throw new JMSException(exception.toString());

        }

    }

    void
    _recover(Integer sessionId)
      throws JMSException {

        // Recovery only resets the session's local state through _clear; nothing is sent to the
        // connector.
        _State state = (_State)_states.get(sessionId);

        if (_connector == null || state == null) {

            throw new IllegalStateException(_CLOSED$CONNECTION);

        }

        state._clear();

    }

    /**
     * Frees a session's state. If bValidate throws, the connector is dropped and the state stays.
     * Otherwise, with a connector and a state, the inherited _release gets the session's consumer
     * counter and the entry is removed.
     */
    void
    _release(Integer sessionId) {

        _State state = (_State)_states.get(sessionId);

        try {

            bValidate();

        } catch (Exception exception) {
            _connector = null;
        }

        if (_connector != null && state != null) {

            _release(sessionId, state._nextConsumerId);

            _states.remove(sessionId);

        }

    }

    //
    // domain is 0 for queues and 1 for topics
    //
    private _Session
    _createSession(boolean transacted, int acknowledge, int domain) {

        // The counter is shifted left one bit, the domain goes in bit 0, and the result is shifted
        // 16 more bits, which keeps the low 16 bits free for consumer ids. For example, a third
        // session in the topic domain gives ((3<<1)+1)<<16 = 458752.
        Integer sessionId = new Integer(((_nextSessionId++ << 1) + domain) << 16);

        _states.put(sessionId, new _State(transacted, acknowledge));

        return new _Session(this, sessionId, transacted, acknowledge);

    }

    public void
    vResetConnector() {
        // The next getConnector call will create a new connector from the home. Until then,
        // bValidate returns false.
        _connector = null;
    }

    /**
     * Returns true only when a connector is present and its _validate call agrees; a null
     * connector gives false. On NoSuchObjectException or UnmarshalException, the connector is
     * dropped. Inside an active transaction this throws; otherwise getConnector creates a
     * replacement, and the call still returns false. Other RemoteExceptions just give false. Any
     * other exception drops the connector and throws the closed-connection error.
     */
    boolean bValidate()
      throws JMSException {

        boolean bValid = false;
        
        try {
	    if (_connector != null && _connector._validate())
		bValid = true;
        } catch (RemoteException e) {

	    if (	(e instanceof NoSuchObjectException) 
	    		|| (e instanceof UnmarshalException) ) {
		_connector = null;

		if (_transaction != null) {
		    try {
			if ( _transaction.getStatus() != Status.STATUS_NO_TRANSACTION )
			    throw new IllegalStateException(_CLOSED$CONNECTION);
		    } catch (SystemException se) {
			// null action
		    }
		} 
		getConnector();	// redeploy the connector
	    }

	} catch (Exception e2) {

        	_connector = null;
            throw new IllegalStateException(_CLOSED$CONNECTION);
	}

		return bValid;
    }

    /**
     * Creates a connector from the home when none is present. A failed create is printed and then
     * ends in the closed-connection error, as does a missing home.
     */
    _Connector getConnector() throws JMSException {
        if (_connector == null) {
            try {
        	if (_home != null) {
                _connector = _home.create(this);
				}
            } catch (RemoteException e) {
	        System.out.println("Unable to reconnect - " + e.toString());
	    }
        }

        if (_connector == null) {
            throw new IllegalStateException(_CLOSED$CONNECTION);
        }

	return _connector;
    }

    public boolean isRemote() {
        return remote;
    }
    private void writeObject(ObjectOutputStream out)
        throws IOException {
        remote = true;
        out.defaultWriteObject();
    }
    private Object writeReplace() throws ObjectStreamException {
        
        return null;
        
    }
}
