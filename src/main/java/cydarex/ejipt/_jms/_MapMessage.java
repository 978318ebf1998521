/*
 * Holds a map-message body as name/value pairs in a Properties table, with typed getters and
 * setters. Setters refuse writes once the inherited `_delivered` flag is set. Getters parse a
 * stored String or missing entry through the target wrapper's valueOf. A stored number is accepted
 * only when it widens to the requested type without loss; any other stored type raises
 * MessageFormatException. `clone` copies the table so the clone's entries can change
 * independently, though the values themselves are shared.
 */
package cydarex.ejipt._jms;

import java.util.Enumeration;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

//
// _MapMessage implementation
//

final class _MapMessage extends _Message implements MapMessage {

    /*
     * Fields
     */
    private Properties _map = new Properties();

    /*
     * Object
     */
    public Object clone() {
        // The superclass clone copies header fields and properties, but the body table reference
        // would still be shared without the next step.
        _MapMessage object = (_MapMessage)super.clone();

        // Clone the map
        object._map = (Properties)_map.clone();

        // Return the clone
        return object;
    }

    /*
     * MapMessage
     */
    public Enumeration getMapNames() throws JMSException {
        // Return names
        return _map.propertyNames();
    }

    /**
     * Checks the body map only, not the message properties kept by the superclass.
     */
    public boolean itemExists(String name) throws JMSException {
        return _map.containsKey(name);
    }

    public boolean getBoolean(String name) throws JMSException {
        Object object = _map.get(name);
        // A missing name passes null to Boolean.valueOf, which yields false, so an absent entry
        // reads as false rather than failing.
        if (object == null || object instanceof String) {
           object = Boolean.valueOf((String)object);
        }
        if (object instanceof Boolean) {
            return ((Boolean)object).booleanValue();
        }
        throw new MessageFormatException("");
    }

    public void setBoolean(String name, boolean value) throws JMSException {
        if (super._delivered) {
            throw new MessageNotWriteableException("");
        }
        _map.put(name, new Boolean(value));
    }

    public byte getByte(String name) throws JMSException {
        Object object = _map.get(name);
        if (object == null || object instanceof String) {
           // A missing name or a non-numeric String makes Byte.valueOf throw
           // NumberFormatException, not MessageFormatException.
           object = Byte.valueOf((String)object);
        }
        if (object instanceof Byte) {
            return ((Byte)object).byteValue();
        }
        throw new MessageFormatException("");
    }

    public void setByte(String name, byte value) throws JMSException {
        if (super._delivered) {
            throw new MessageNotWriteableException("");
        }
        _map.put(name, new Byte(value));
    }

    public short getShort(String name) throws JMSException {
        Object object = _map.get(name);
        if (object == null || object instanceof String) {
           object = Short.valueOf((String)object);
        }
        // A stored Byte widens to short; for example, Byte 5 returns 5, while a stored Integer
        // throws MessageFormatException.
        if (object instanceof Byte) {
            return ((Byte)object).shortValue();
        }
        if (object instanceof Short) {
            return ((Short)object).shortValue();
        }
        throw new MessageFormatException("");
    }

    public void setShort(String name, short value) throws JMSException {
        if (super._delivered) {
            throw new MessageNotWriteableException("");
        }
        _map.put(name, new Short(value));
    }

    public char getChar(String name) throws JMSException {
        Object object = _map.get(name);
        // Returns the null character for an absent entry and the first character of a stored
        // String; for example, "xy" gives 'x'.
        if (object == null) {
            return '\0';
        }
        if (object instanceof String) {
            return ((String)object).charAt(0);
        }
        if (object instanceof Character) {
            return ((Character)object).charValue();
        }
        throw new MessageFormatException("");
    }

    public void setChar(String name, char value) throws JMSException {
        if (super._delivered) {
            throw new MessageNotWriteableException("");
        }
        _map.put(name, new Character(value));
    }

    public int getInt(String name) throws JMSException {
        Object object = _map.get(name);
        // Widening order: Byte, Short and Integer are accepted. For example, a stored Short 7
        // returns 7, while a stored Long 7 throws MessageFormatException.
        if (object == null || object instanceof String) {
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

    public void setInt(String name, int value) throws JMSException {
        if (super._delivered) {
            throw new MessageNotWriteableException("");
        }
        _map.put(name, new Integer(value));
    }

    public long getLong(String name) throws JMSException {
        Object object = _map.get(name);
        if (object == null || object instanceof String) {
           // Accepts every integral wrapper up to Long, so any value stored by setByte, setShort,
           // setInt or setLong reads back here.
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

    public void setLong(String name, long value) throws JMSException {
        if (super._delivered) {
            throw new MessageNotWriteableException("");
        }
        _map.put(name, new Long(value));
    }

    public float getFloat(String name) throws JMSException {
        Object object = _map.get(name);
        if (object == null || object instanceof String) {
           // For a missing name, Float.valueOf receives null and throws a runtime exception. A
           // stored Double is not narrowed and raises MessageFormatException.
           object = Float.valueOf((String)object);
        }
        if (object instanceof Float) {
            return ((Float)object).floatValue();
        }
        throw new MessageFormatException("");
    }

    public void setFloat(String name, float value) throws JMSException {
        if (super._delivered) {
            throw new MessageNotWriteableException("");
        }
        _map.put(name, new Float(value));
    }

    public double getDouble(String name) throws JMSException {
        Object object = _map.get(name);
        if (object == null || object instanceof String) {
           object = Double.valueOf((String)object);
        }
        // A stored Float widens to double, so both setFloat and setDouble values read back here.
        if (object instanceof Float) {
            return ((Float)object).doubleValue();
        }
        if (object instanceof Double) {
            return ((Double)object).doubleValue();
        }
        throw new MessageFormatException("");
    }

    public void setDouble(String name, double value) throws JMSException {
        if (super._delivered) {
            throw new MessageNotWriteableException("");
        }
        // Besides the body entry, this setter also creates the inherited property table when it is
        // absent. The double itself goes only into the body map.
        if (super._properties == null) {
            super._properties = new Properties();
        }
        _map.put(name, new Double(value));
    }

    public String getString(String name) throws JMSException {
        Object object = _map.get(name);
        // Uses toString, so any stored type reads as text; for example, Integer 42 gives "42".
        return object == null ? null : object.toString();
    }

    public void setString(String name, String value) throws JMSException {
        if (super._delivered) {
            throw new MessageNotWriteableException("");
        }
        // A null value removes the entry, so a later getString returns null and itemExists returns
        // false.
        if (value == null) {
            _map.remove(name);
        } else {
            _map.put(name, value);
        }
    }

    public byte[] getBytes(String name) throws JMSException {
        Object object = _map.get(name);
        // Returns the stored array itself, so changes a caller makes to it change the message
        // body.
        if (object != null && !(object instanceof byte[])) {
            throw new MessageFormatException("");
        }
        return (byte[])object;
    }

    public void setBytes(String name, byte[] value) throws JMSException {
        if (super._delivered) {
            throw new MessageNotWriteableException("");
        }
        // The whole-array setter stores the caller's array by reference.
        if (value == null) {
            _map.remove(name);
        } else {
            _map.put(name, value);
        }
    }

    /**
     * Copies the requested range into a new array. For example, offset 2 and length 3 copy
     * value[2] to value[4]. A range outside the array makes System.arraycopy throw before anything
     * is stored.
     */
    public void setBytes(String name, byte[] value, int offset, int length) throws JMSException {
        if (super._delivered) {
            throw new MessageNotWriteableException("");
        }
        byte[] bytes = new byte[length];
        System.arraycopy(value, offset, bytes, 0, length);
        _map.put(name, bytes);
    }

    /**
     * Returns the stored object as is, with no conversion.
     */
    public Object getObject(String name) throws JMSException {
        return _map.get(name);
    }

    public void setObject(String name, Object value) throws JMSException {
        if (super._delivered) {
            throw new MessageNotWriteableException("");
        }
        // Only the primitive wrappers, String, Character and byte[] are allowed. Any other type
        // raises MessageFormatException before the map is touched.
        if (value != null &&
            !(value instanceof Boolean) &&
            !(value instanceof Byte) &&
            !(value instanceof Short) &&
            !(value instanceof Integer) &&
            !(value instanceof Long) &&
            !(value instanceof Float) &&
            !(value instanceof Double) &&
            !(value instanceof String) &&
            !(value instanceof Character) &&
            !(value instanceof byte[])) {
            throw new MessageFormatException("");
        }
        if (value == null) {
            _map.remove(name);
        } else {
            _map.put(name, value);
        }
    }
}
