/*
 * Base for destinations whose identity is the name together with the concrete class. A connection
 * id, session id and message id travel on copies so that a message's destination can acknowledge
 * it. _Connection clones a destination with its connection id and sets the session id.
 * _acknowledge later finds that connection in _Connection._connections and passes the stored ids
 * to it.
 */
package cydarex.ejipt._jms;

import java.io.Serializable;

import javax.jms.Destination;
import javax.jms.JMSException;

abstract 
public class _Destination
  implements Destination,
             Cloneable,
             Serializable
{
    //
    // Name of the destination.
    //
    public String name;

    //
    // Connection under which destination was created.
    //
    private Integer _connectionId;

    //
    // Session under which destination should be retrieved.
    //
    private Integer _sessionId;

    //
    // Next message under destination to be acknowledged.
    //
    private int _messageId;

    protected _Destination(String name) {

        this.name = name;

    }

    public Object
    clone() {

        try {

            return super.clone();

        } catch (CloneNotSupportedException exception) {

            throw new InternalError();

        }

    }

    final
    public boolean
    equals(Object object) {

        if (this == object) {

            return true;

        }

        // Two different subclasses with the same name are not equal.
        if (!(object instanceof _Destination)
          || !this.getClass().equals(object.getClass())) {

            return false;

        }

        return name.equals(((_Destination)object).name);

    }

    final
    public int
    hashCode() {

        // Equal destinations share a name and therefore a hash; the class check only narrows
        // equality further.
        return name.hashCode();

    }

    public final int
    _getMessageId() {

        return _messageId;

    }

    public final void
    _setMessageId(int id) {

        _messageId = id;

    }

    /**
     * This is a shallow copy that keeps the name, session id and message id and replaces only the
     * connection id.
     */
    final
    _Destination
    _clone(Integer connectionId) {

        try {

            _Destination destination = (_Destination)super.clone();

            destination._connectionId = connectionId;

            return destination;

        } catch (CloneNotSupportedException exception) {

            throw new InternalError();

        }

    }

    final
    void
    _acknowledge() throws JMSException {

        _Connection connection =
            (_Connection)_Connection._connections.get(_connectionId);

        // When the connection has closed and left the registry, the acknowledgement is dropped
        // silently.
        if (connection != null) {

            connection._acknowledge(this, _sessionId, _messageId);

        }

    }

    final
    Integer
    _getConnectionId() {

        return _connectionId;

    }

    final
    Integer
    _getSessionId() {

        return _sessionId;

    }

    final
    void
    _setSessionId(Integer id) {

        _sessionId = id;

    }

}
