package cydarex.ejipt._jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;
import javax.jms.ObjectMessage;

//
// _ObjectMessage implementation
//

final class _ObjectMessage extends _Message implements ObjectMessage {

    /*
     * Fields
     */
    /**
     * The object in serialized form, taken when it is set, so later changes to the object do not
     * reach the message; null for a null object.
     */
    private byte[] _bytes;

    /*
     * Constructors
     */
    _ObjectMessage(Serializable object) throws JMSException {
        _bytes = _serialize(object);
    }

    /*
     * ObjectMessage
     */
    public Serializable getObject() throws JMSException {
        if (_bytes == null) {
            return null;
        }
        // Every call reads a fresh copy of the object.
        try {
            return (Serializable)new ObjectInputStream(new ByteArrayInputStream(_bytes)).readObject();
        } catch (Exception exception) {
            // Any failure, including a class not found, becomes MessageFormatException with the
            // cause linked.
            MessageFormatException wrapper = new MessageFormatException(exception.toString());
            wrapper.setLinkedException(exception);
            throw wrapper;
        }
    }

    public void setObject(Serializable object) throws JMSException {
        // The body of a delivered message cannot be replaced.
        if (_delivered) {
            throw new MessageNotWriteableException("");
        }
        _bytes = _serialize(object);
    }

    public void clearBody() throws JMSException {
        super.clearBody();
        // After this, getObject returns null.
        _bytes = null;
    }

    private static byte[] _serialize(Serializable object) throws JMSException {
        // Null is kept as null, so getObject returns null without reading.
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ObjectOutputStream stream = new ObjectOutputStream(output);
            stream.writeObject(object);
            // Closed before toByteArray so buffered block data reaches the array; reading earlier
            // could give a truncated stream.
            stream.close();
            return output.toByteArray();
        } catch (Exception exception) {
            // A non-serializable object fails here, when it is set, not when it is sent.
            MessageFormatException wrapper = new MessageFormatException(exception.toString());
            wrapper.setLinkedException(exception);
            throw wrapper;
        }
    }
}
