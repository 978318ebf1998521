/*
 * Base JMS message holding the header fields and an optional properties table. Its `_delivered`
 * flag and `_properties` table are used directly by `_MapMessage`. Header setters write fields
 * with no write protection. Property setters throw MessageNotWriteableException once `_delivered`
 * is set, and create the table on first write. Property getters apply the same parse-and-widen
 * conversions as the map body and treat a missing table like a missing name. When the destination
 * is a `_Destination`, acknowledge delegates to it, and equality and hashing fall back to the
 * message id it reports when no JMS message id is set.
 */
package cydarex.ejipt._jms;

import cydarex.ejipt._util.RB;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

//
// _Message implementation
//

class _Message implements Message, Cloneable, Serializable {

    /*
     * Fields
     */
    Destination _destination;
    /**
     * Null until the first property write or after clearProperties. Every reader treats null as an
     * empty table.
     */
    Properties _properties;
    Destination _replyTo;
    String _messageId;
    String _correlationId;
    String _type;
    /**
     * When true, property setters here and body setters in `_MapMessage` refuse writes. clearBody
     * resets it to false.
     */
    boolean _delivered;
    boolean _redelivered;
    long _expiration;
    long _timestamp;
    int _priority;
    int _delivery;

    /*
     * Message
     */
    public Object clone() {
        // Object.clone is shallow, so `_Destination` headers and the properties table are copied
        // explicitly to let the clone change independently. Destinations of other types stay
        // shared.
        try {
            _Message object = (_Message)super.clone();

            // Clone the destinations and the properties
            if (_destination instanceof _Destination) {
                object._destination = (Destination)(((_Destination)_destination).clone());
            }
            if (_properties != null) {
                object._properties = (Properties)_properties.clone();
            }
            if (_replyTo instanceof _Destination) {
                object._replyTo = (Destination)((_Destination)_replyTo).clone();
            }

            // Return the clone
            return object;

        } catch (CloneNotSupportedException exception) {
            // The class implements Cloneable, so super.clone cannot throw here; InternalError
            // marks that impossible case.
            throw new InternalError();
        }
    }

    public String getJMSMessageID() throws JMSException {
        return _messageId;
    }

    public void setJMSMessageID(String messageId) throws JMSException {
        _messageId = messageId;
    }

    public long getJMSTimestamp() throws JMSException {
        return _timestamp;
    }

    public void setJMSTimestamp(long timestamp) throws JMSException {
        _timestamp = timestamp;
    }

    public Destination getJMSDestination() throws JMSException {
        return _destination;
    }

    public void setJMSDestination(Destination destination) throws JMSException {
        _destination = destination;
    }

    public int getJMSDeliveryMode() throws JMSException {
        return _delivery;
    }

    public void setJMSDeliveryMode(int delivery) throws JMSException {
        _delivery = delivery;
    }

    public String getJMSCorrelationID() throws JMSException {
        return _correlationId;
    }

    public void setJMSCorrelationID(String correlationId) throws JMSException {
        _correlationId = correlationId;
    }

    public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
        return null;
    }

    public void setJMSCorrelationIDAsBytes(byte[] correlationId) throws JMSException {
    }

    public Destination getJMSReplyTo() throws JMSException {
        return _replyTo;
    }

    public void setJMSReplyTo(Destination replyTo) throws JMSException {
        _replyTo = replyTo;
    }

    public boolean getJMSRedelivered() throws JMSException {
        return _redelivered;
    }

    public void setJMSRedelivered(boolean redelivered) throws JMSException {
        _redelivered = redelivered;
    }

    public String getJMSType() throws JMSException {
        return _type;
    }

    public void setJMSType(String type) throws JMSException {
        _type = type;
    }

    public long getJMSExpiration() throws JMSException {
        return _expiration;
    }

    public void setJMSExpiration(long expiration) throws JMSException {
        _expiration = expiration;
    }

    public int getJMSPriority() throws JMSException {
        return _priority;
    }

    public void setJMSPriority(int priority) throws JMSException {
        _priority = priority;
    }

    public Enumeration getPropertyNames() throws JMSException {
        // With no table, an empty Properties supplies an empty enumeration, so callers never
        // receive null.
        return (_properties == null ? new Properties() : _properties).propertyNames();
    }

    public boolean propertyExists(String name) throws JMSException {
        return _properties == null ? false : _properties.containsKey(name);
    }

    public boolean getBooleanProperty(String name) throws JMSException {
        // A missing table or name gives null, and Boolean.valueOf(null) returns false.
        Object object = _properties == null ? null : _properties.get(name);
        if (object == null || object instanceof String) {
           object = Boolean.valueOf((String)object);
        }
        if (object instanceof Boolean) {
            return ((Boolean)object).booleanValue();
        }
        throw new MessageFormatException("");
    }

    public void setBooleanProperty(String name, boolean value) throws JMSException {
        if (_delivered) {
            throw new MessageNotWriteableException("");
        }
        // The table is created lazily, so a message that never sets a property carries no table at
        // all.
        if (_properties == null) {
            _properties = new Properties();
        }
        _properties.put(name, new Boolean(value));
    }

    public byte getByteProperty(String name) throws JMSException {
        Object object = _properties == null ? null : _properties.get(name);
        if (object == null || object instanceof String) {
            // A missing property or non-numeric text makes Byte.valueOf throw
            // NumberFormatException rather than MessageFormatException.
            object = Byte.valueOf((String)object);
        }
        if (object instanceof Byte) {
            return ((Byte)object).byteValue();
        }
        throw new MessageFormatException("");
    }

    public void setByteProperty(String name, byte value) throws JMSException {
        if (_delivered) {
            throw new MessageNotWriteableException("");
        }
        if (_properties == null) {
            _properties = new Properties();
        }
        _properties.put(name, new Byte(value));
    }

    public short getShortProperty(String name) throws JMSException {
        Object object = _properties == null ? null : _properties.get(name);
        if (object == null || object instanceof String) {
           object = Short.valueOf((String)object);
        }
        if (object instanceof Byte) {
            return ((Byte)object).shortValue();
        }
        if (object instanceof Short) {
            return ((Short)object).shortValue();
        }
        throw new MessageFormatException("");
    }

    public void setShortProperty(String name, short value) throws JMSException {
        if (_delivered) {
            throw new MessageNotWriteableException("");
        }
        if (_properties == null) {
            _properties = new Properties();
        }
        _properties.put(name, new Short(value));
    }

    public int getIntProperty(String name) throws JMSException {
        Object object = _properties == null ? null : _properties.get(name);
        if (object == null || object instanceof String) {
           // For example, a stored String "12" parses to 12, a stored Short 12 widens to 12, and a
           // stored Long 12 raises MessageFormatException.
           object = Integer.valueOf((String)object);
        }
        if (object instanceof Byte) {
            return ((Byte)object).intValue();
        }
        if (object instanceof Short) {
            return ((Short)object).intValue();
        }
        if (object instanceof Integer) {
            return ((Integer)object).intValue();
        }
        throw new MessageFormatException("");
    }

    public void setIntProperty(String name, int value) throws JMSException {
        if (_delivered) {
            throw new MessageNotWriteableException("");
        }
        if (_properties == null) {
            _properties = new Properties();
        }
        _properties.put(name, new Integer(value));
    }

    public long getLongProperty(String name) throws JMSException {
        Object object = _properties == null ? null : _properties.get(name);
        if (object == null || object instanceof String) {
           // Every integral wrapper up to Long is accepted, so values from any integral setter
           // read back here.
           object = Long.valueOf((String)object);
        }
        if (object instanceof Byte) {
            return ((Byte)object).longValue();
        }
        if (object instanceof Short) {
            return ((Short)object).longValue();
        }
        if (object instanceof Integer) {
            return ((Integer)object).longValue();
        }
        if (object instanceof Long) {
            return ((Long)object).longValue();
        }
        throw new MessageFormatException("");
    }

    public void setLongProperty(String name, long value) throws JMSException {
        if (_delivered) {
            throw new MessageNotWriteableException("");
        }
        if (_properties == null) {
            _properties = new Properties();
        }
        _properties.put(name, new Long(value));
    }

    public float getFloatProperty(String name) throws JMSException {
        Object object = _properties == null ? null : _properties.get(name);
        if (object == null || object instanceof String) {
           // A stored Double is not narrowed to float and raises MessageFormatException.
           object = Float.valueOf((String)object);
        }
        if (object instanceof Float) {
            return ((Float)object).floatValue();
        }
        throw new MessageFormatException("");
    }

    public void setFloatProperty(String name, float value) throws JMSException {
        if (_delivered) {
            throw new MessageNotWriteableException("");
        }
        if (_properties == null) {
            _properties = new Properties();
        }
        _properties.put(name, new Float(value));
    }

    public double getDoubleProperty(String name) throws JMSException {
        Object object = _properties == null ? null : _properties.get(name);
        if (object == null || object instanceof String) {
           object = Double.valueOf((String)object);
        }
        if (object instanceof Float) {
            return ((Float)object).doubleValue();
        }
        if (object instanceof Double) {
            return ((Double)object).doubleValue();
        }
        throw new MessageFormatException("");
    }

    public void setDoubleProperty(String name, double value) throws JMSException {
        if (_delivered) {
            throw new MessageNotWriteableException("");
        }
        if (_properties == null) {
            _properties = new Properties();
        }
        _properties.put(name, new Double(value));
    }

    public String getStringProperty(String name) throws JMSException {
        Object object = _properties == null ? null : _properties.get(name);
        // Any stored type is returned as its toString text; for example, Boolean true gives
        // "true".
        return object == null ? null : object.toString();
    }

    public void setStringProperty(String name, String value) throws JMSException {
        if (_delivered) {
            throw new MessageNotWriteableException("");
        }
        if (_properties == null) {
            _properties = new Properties();
        }
        // A null value removes the property, so propertyExists then returns false. The table
        // itself is still created even when only a removal happens.
        if (value == null) {
            _properties.remove(name);
        } else {
            _properties.put(name, value);
        }
    }

    public Object getObjectProperty(String name) throws JMSException {
        return _properties == null ? null : _properties.get(name);
    }

    public void setObjectProperty(String name, Object value) throws JMSException {
        if (_delivered) {
            throw new MessageNotWriteableException("");
        }
        if (_properties == null) {
            _properties = new Properties();
        }
        // Properties accept fewer types than the map body: Character and byte[] are rejected here.
        if (value != null &&
            !(value instanceof Boolean) &&
            !(value instanceof Byte) &&
            !(value instanceof Short) &&
            !(value instanceof Integer) &&
            !(value instanceof Long) &&
            !(value instanceof Float) &&
            !(value instanceof Double) &&
            !(value instanceof String)) {
            throw new MessageFormatException("");
        }
        if (value == null) {
            _properties.remove(name);
        } else {
            _properties.put(name, value);
        }
    }

    public void clearProperties() throws JMSException {
        // Dropping the table makes getters treat every property as absent until a setter recreates
        // it. This does not check `_delivered`.
        _properties = null;
    }

    public void acknowledge() throws JMSException {
        // Only a `_Destination` can acknowledge. Any other destination, or none, raises
        // IllegalStateException with a text looked up in the resource bundle.
        if (_destination instanceof _Destination) {
            ((_Destination)_destination)._acknowledge();
        } else {
            throw new javax.jms.IllegalStateException(RB.getString(this, "_Message.notSupported"));
        }
    }

    public void clearBody() throws JMSException {
        // Only resets the flag, so setters accept writes again. Values already stored by a
        // subclass are left in place.
        _delivered = false;
    }

    /*
     * Object
     */
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof _Message) {
            _Message other = (_Message)object;
            // When this message has a JMS message id, equality is id equality. Otherwise two
            // messages whose destinations are both `_Destination` are compared by the ids those
            // destinations report.
            if (_messageId != null) {
                return _messageId.equals(other._messageId);
            }
            if (_destination instanceof _Destination && other._destination instanceof _Destination) {
                return ((_Destination)_destination)._getMessageId() == ((_Destination)other._destination)._getMessageId();
            }
        }
        return false;
    }

    public int hashCode() {
        // Mirrors equals: the JMS message id's hash when set, otherwise the destination's reported
        // id, otherwise identity hashing.
        if (_messageId == null) {
            if (_destination instanceof _Destination) {
                return ((_Destination)_destination)._getMessageId();
            }
            return super.hashCode();
        }
        return _messageId.hashCode();
    }
}
