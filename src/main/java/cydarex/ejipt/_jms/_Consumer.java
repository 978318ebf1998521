/*
 * Implements a queue receiver and topic subscriber over one _Filter, which carries the
 * destination, selector, noLocal flag and wait time. Receives and listener changes are forwarded
 * to the owning _Session along with this consumer's id. After close or serialization the session
 * reference is null, and those calls throw IllegalStateException.
 */
package cydarex.ejipt._jms;

import cydarex.ejipt._util.RB;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.jms.IllegalStateException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

final
class _Consumer
  implements QueueReceiver,
             TopicSubscriber,
             Serializable
{
    /**
     * Text for calls on a closed consumer, looked up through RB. The class is found by name once
     * and cached in _consumerClass.
     */
    private static final String _INVALID$CONSUMER =
        RB.getString(_Consumer._consumerClass != null
                   ? _Consumer._consumerClass
                   : (_Consumer._consumerClass = classForName("cydarex.ejipt._jms._Consumer")),
                     "_Consumer.invalidConsumer");

    private _Session _session;

    private final Integer _consumerId;

    private final _Filter _filter;

    _Consumer(_Session           session,
              Integer            consumerId,
              _Filter            filter) {

        _session   = session;
        _consumerId = consumerId;
        _filter    = filter;

    }

    public Queue
    getQueue()
      throws JMSException {

        return (Queue)_filter._destination;

    }

    public Topic
    getTopic()
      throws JMSException {

        return (Topic)_filter._destination;

    }

    public String
    getMessageSelector()
      throws JMSException {

        return _filter._selector;

    }

    public boolean
    getNoLocal()
      throws JMSException {

        return _filter._noLocal;

    }

    public MessageListener
    getMessageListener()
      throws JMSException {

        if (_session == null) {

            throw new IllegalStateException(_INVALID$CONSUMER);

        }

        return _session._getListener(_consumerId);

    }

    public void
    setMessageListener(MessageListener listener)
      throws JMSException {

        if (_session == null) {

            throw new IllegalStateException(_INVALID$CONSUMER);

        }

        // A null listener removes the current one instead of being stored.
        if (listener == null) {

            _session._removeListener(_consumerId, _filter);

        } else {

            _session._addListener(_consumerId, _filter, listener);

        }

    }

    public Message
    receive()
      throws JMSException {

        return receive(0);

    }

    public Message
    receive(long timeout)
      throws JMSException {

        // receive() passes 0, and negative values are rejected, because -1 is reserved for
        // receiveNoWait's no-wait meaning.
        if (timeout < 0) {

            throw new IllegalArgumentException();

        }

        if (_session == null) {

            throw new IllegalStateException(_INVALID$CONSUMER);

        }

        // The wait reaches the connection through the filter's _expiration field.
        _filter._expiration = timeout;

        return _session._consume(_filter);

    }

    public Message
    receiveNoWait()
      throws JMSException {

        if (_session == null) {

            throw new IllegalStateException(_INVALID$CONSUMER);

        }

        // _Dispatcher._register refuses a negative expiration, so no dispatch slot is set up to
        // wait on.
        _filter._expiration = -1;

        return _session._consume(_filter);

    }

    public void
    close()
      throws JMSException {

        // A second close finds the session null and does nothing.
        if (_session != null) {

            _session._removeListener(_consumerId, _filter);
            _session = null;

        }

    }

    protected void
    finalize()
      throws Throwable {

        //
        // Releases the consumer if the client never closed it.
        //

        close();

    }

    private void
    writeObject(ObjectOutputStream stream)
      throws IOException {

        stream.defaultWriteObject();

        // The session reference is cleared only after the fields are written, so the local
        // object's receive and listener calls throw IllegalStateException from then on.
        _session = null;

    }
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so the static field initializer can
     * call it without a checked exception.
     */
    static Class
    classForName(String className) {

        try {

            return Class.forName(className);

        } catch (ClassNotFoundException exception) {

            throw new NoClassDefFoundError(exception.getMessage());

        }

    }

    static Class
            _consumerClass;

}
