/*
 * Holds a JMS bytes message body as a stream of primitive values in DataOutputStream format. A
 * message starts out writable: clearBody opens a fresh output buffer, and each write appends to
 * it. reset closes the output, copies the buffer into _bytes and opens a reader over it, after
 * which only reads work. _checkRead and _checkWrite enforce the mode by testing which stream is
 * present. Only _bytes is serialized, so writeObject captures the body first and readObject
 * reopens it for reading, and I/O failures become JMS exceptions through _wrappedException.
 */
package cydarex.ejipt._jms;

import cydarex.ejipt._util.RB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;

/*
    _BytesMessage
*/
final class _BytesMessage
    extends _Message
    implements BytesMessage
{

//////////////////////////////////////////////////////////////////////////////
//
//  Member
//
//////////////////////////////////////////////////////////////////////////////

    /*
        Bytes Message Constructor
    */
    _BytesMessage()
    {
        // Starts in write mode with an empty body; exceptions from clearBody are ignored here.
        try {
            clearBody();
        }
        catch (Exception e) {}        
    }
    
    /*
        clone: the copy holds the body written so far and reads it from the start, as a copy
        sent and received does
    */
    public Object clone()
    {
        _BytesMessage copy = (_BytesMessage)super.clone();
        // If the original is still writing, the bytes written so far are copied out of its buffer;
        // otherwise the copy refers to the same _bytes array, which this class never modifies in
        // place.
        copy._bytes = (_out == null) ? _bytes : _baos.toByteArray();
        // Clearing the write fields keeps the copy from appending to the original's buffer.
        copy._out = null;
        copy._baos = null;
        copy._in = new DataInputStream(new ByteArrayInputStream(copy._bytes));
        return copy;
    }

    /*
        clearBody
    */    
    public void clearBody()
    throws JMSException
    {
        super.clearBody();
	// Dropping _bytes and _in leaves only the writer, so reads fail until reset.
	_bytes = null;
        _in = null;
        _baos = new ByteArrayOutputStream();
        _out = new DataOutputStream(_baos);    
    }

    /*
        readBoolean
    */

    public boolean readBoolean()
    throws JMSException
    {
        _checkRead();
	boolean inBoolean = false;
	try {
            // Reads one byte and returns true for any nonzero value; at the end of the body the
            // EOFException becomes a MessageEOFException.
            inBoolean = _in.readBoolean();
        }
        catch (IOException e) {
           throw _wrappedException(e);
        }
	return inBoolean;
    }

    /*
        writeBoolean
    */
    public void writeBoolean(boolean value)
    throws JMSException
    {
        _checkWrite();
	try {
	    _out.writeBoolean(value);
	}
        catch (IOException e) {
	    throw _wrappedException(e);
	}
    }

    /*
        readByte
    */
    public byte readByte()
    throws JMSException
    {
        _checkRead();
	byte byteValue = 0;
	try {
	    byteValue = _in.readByte();
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
	return byteValue;
    }

    /*
        readUnsignedByte
    */
    public int readUnsignedByte()
    throws JMSException
    {
        _checkRead();
	int unsignedByte = 0;
        try {
	    // The byte 0xFF reads as -1 through readByte but as 255 here.
	    unsignedByte = _in.readUnsignedByte();
        }
	catch (IOException e) {
	    throw _wrappedException(e);
	}
	return unsignedByte;
    }

    /*
        writeByte
    */
    public void writeByte(byte value)
    throws JMSException
    {
        _checkWrite();
	try {
	    _out.writeByte(value);
        }
	catch (IOException e) {
	    throw _wrappedException(e);
	}
    }
    
    /*
        readShort
    */
    public short readShort()
    throws JMSException
    {
        _checkRead();
        short s = 0;
        try {
	    s = _in.readShort();
        }
        catch (IOException e) {
	    throw _wrappedException(e);
        }
        return s;
    }

    /*
        readUnsignedShort
    */
    public int readUnsignedShort()
    throws JMSException
    {
        _checkRead();
        int us = 0;
        try {
            // Widens to int without a sign, so the bytes 0xFF 0xFE give 65534 here, while
            // readShort gives -2.
            us = _in.readUnsignedShort();
        }
        catch (IOException e) {
            throw _wrappedException(e);
        }
        return us;
    }

    /*
        writeShort
    */
    public void writeShort(short value)
    throws JMSException
    {
        _checkWrite();
	try {
	    _out.writeShort(value);
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
    }

    /*
        readChar
    */
    public char readChar()
    throws JMSException
    {
        _checkRead();
	char c = 0;
	try {
	    // A char takes two bytes, high byte first, as writeChar stores it.
	    c = _in.readChar();
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
	return c;
    }

    /*
        writeChar
    */
    public void writeChar(char value)
    throws JMSException
    {
        _checkWrite();
	try {
	    _out.writeChar(value);
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
    }

    /*
        readInt
    */
    public int readInt()
    throws JMSException
    {
        _checkRead();
        int x = 0;
	try {
	    // Reads four bytes big-endian; with fewer than four left it throws MessageEOFException.
	    x = _in.readInt();
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
	return x;
    }

    /*
        writeInt
    */
    public void writeInt(int value)
    throws JMSException
    {
        _checkWrite();
	try {
	    _out.writeInt(value);
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
    }

    /*
        readLong
    */
    public long readLong()
    throws JMSException
    {
        _checkRead();
	long l = 0;
	try {
	    l = _in.readLong();
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
	return l;
    }

    /*
        writeLong
    */
    public void writeLong(long value)
    throws JMSException
    {
        _checkWrite();
	try {
	    // A long takes eight bytes, so writeInt followed by writeLong gives a body length of 12.
	    _out.writeLong(value);
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
    }

    /*
        readFloat
    */
    public float readFloat()
    throws JMSException
    {
        _checkRead();
	float f = 0;
	try {
	    f = _in.readFloat();
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
	return f;
    }

    /*
        writeFloat
    */
    public void writeFloat(float value)
    throws JMSException
    {
        _checkWrite();
	try {
	    // Stored as the four bytes of Float.floatToIntBits.
	    _out.writeFloat(value);
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
    }

    /*
        readDouble
    */
    public double readDouble()
    throws JMSException
    {
        _checkRead();
	double d = 0;
	try {
	    d = _in.readDouble();
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
	return d;
    }

    /*
        writeDouble
    */
    public void writeDouble(double value)
    throws JMSException
    {
        _checkWrite();
	try {
	    _out.writeDouble(value);
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
    }

    /*
        readUTF
    */
    public String readUTF()
    throws JMSException
    {
        _checkRead();
        String s = null;
        try {
	    // Expects the two-byte length prefix that writeUTF writes.
	    s = _in.readUTF();
        }
	catch (IOException e) {
	    throw _wrappedException(e);
	}
	return s;
    }

    /*
        writeUTF
    */
    public void writeUTF(String value)
    throws JMSException
    {
        _checkWrite();
	try {
	    // Writes a two-byte length followed by modified UTF-8, so "ab" takes 4 bytes; text that
	    // encodes to more than 65535 bytes raises UTFDataFormatException, which is reported as a
	    // JMSException.
	    _out.writeUTF(value);
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
    }

    /*
        readBytes
    */
    public int readBytes(byte[] buf)
    throws JMSException
    {
        _checkRead();
	int bytesRead = 0;
	try {
	    // Fills up to buf.length bytes and returns how many were read, possibly fewer, or -1 once
	    // the body is used up; no EOF exception is thrown here.
	    bytesRead = _in.read(buf);
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
	return bytesRead;
    }

    /*
        writeBytes
    */
    public void writeBytes(byte[] b)
    throws JMSException
    {
        _checkWrite();
	try {
	    // Raw bytes carry no length, so the reader must know how many to read back.
	    _out.write(b);
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
    }

    /*
        readBytes
    */
    public int readBytes(byte[] b, int arrayLen)
    throws JMSException
    {
        _checkRead();
	int bytesRead = 0;
	try {
	    // Reads at most arrayLen bytes into the start of b; an arrayLen larger than b.length makes
	    // the stream throw IndexOutOfBoundsException.
	    bytesRead = _in.read(b, 0, arrayLen);
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
	return bytesRead;
    }

    /*
        writeBytes
    */
    public void writeBytes(byte[] b, int off, int len)
    throws JMSException
    {
        _checkWrite();
	try {
	    _out.write(b, off, len);
	}
	catch (IOException e) {
	    throw _wrappedException(e);
	}
    }

    /*
        writeObject
    */
    public void writeObject(Object value)
    throws JMSException
    {
        _checkWrite();
        
        // No type marker is written, so the reader must call the matching read methods in the same
        // order; null is refused with NullPointerException and unlisted types with
        // MessageFormatException.
        if (value == null)
            throw new NullPointerException();
	else if (value instanceof String)
	    writeUTF((String)value);
	else if (value instanceof byte[])
	    writeBytes((byte[])value);
	else if (value instanceof Integer)
	    writeInt(((Integer)value).intValue());
	else if (value instanceof Long)
	    writeLong(((Long)value).longValue());
	else if (value instanceof Short)
	    writeShort(((Short)value).shortValue());
	else if (value instanceof Boolean)
	    writeBoolean(((Boolean)value).booleanValue());
	else if (value instanceof Byte)
	    writeByte(((Byte)value).byteValue());
	else if (value instanceof Character)
	    writeChar(((Character)value).charValue());
	else if (value instanceof Double)
	    writeDouble(((Double)value).doubleValue());
	else if (value instanceof Float)
	    writeFloat(((Float)value).floatValue());
	else
	    throw new MessageFormatException(RB.getString(
                this, "_BytesMessage.invalidObjectType"));
    }

    /*
        getBodyLength
    */
    public long getBodyLength()
    throws JMSException
    {
        _checkRead();
        // Needs read mode, where _bytes holds the whole body captured by reset.
        return _bytes.length;
    }

    /*
        reset
    */
    public void reset()
    throws JMSException
    {    
    	// Ends write mode if it is still active; calling reset again in read mode just rewinds to
    	// the first byte.
    	closeOut();
        // Throws when there is neither a captured body nor an open writer to capture one from.
        if (_bytes == null)
	    throw new JMSException(RB.getString(this,
		"_BytesMessage.invalidState"));
        try {
	    _in = new DataInputStream(
                new ByteArrayInputStream(_bytes));
        } 
        catch (Exception e) {
	    throw _wrappedException(e);
        }
    }


//////////////////////////////////////////////////////////////////////////////
//
//  Member
//
//////////////////////////////////////////////////////////////////////////////


    protected void _checkWrite()
    throws JMSException
    {
        // Write mode holds exactly when _out is set: clearBody sets it and closeOut clears it.
        if (_out == null)
            throw new MessageNotWriteableException((streamMessageClass == null
		? (streamMessageClass = classForName("javax.jms.StreamMessage"))
		: streamMessageClass).getName());
    }

    protected void _checkRead()
    throws JMSException
    {
        // Read mode holds exactly when _in is set, which happens only in reset and clone, and
        // through reset during deserialization.
        if (_in == null)
            throw new MessageNotReadableException((streamMessageClass == null
		? (streamMessageClass = classForName("javax.jms.StreamMessage"))
		: streamMessageClass).getName());
    }

    protected void closeOut()
    {
        if (_out != null) {
            try {
	        _out.close();
	    }
	    catch (IOException e) {}
	    _out = null;
	    // Taking the bytes after closing means everything written is included in the captured
	    // body.
	    _bytes = _baos.toByteArray();
	}
    }

    protected JMSException _wrappedException(Exception e)
    {
        // End of data is reported as MessageEOFException so callers can tell it apart from other
        // failures; the original exception is linked in both cases.
        JMSException ex = (e instanceof EOFException)
            ? new MessageEOFException(e.getMessage())
            : new JMSException(e.getMessage());
	ex.setLinkedException(e);
	return ex;
    }

    private void writeObject(ObjectOutputStream out)
    throws IOException
    {
        // Captures the body into _bytes before default serialization, because the streams are
        // transient; this instance accepts no further writes afterwards.
        closeOut();
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        // After defaultReadObject restores _bytes, reset opens it for reading, so a received copy
        // starts in read mode.
        in.defaultReadObject();
        try {
	    reset();
        }
	catch (JMSException e) {
            throw new IOException(e.getMessage());
        }
    }
    
      
    /**
     * The serialized body; it stays null during writing until closeOut captures it.
     */
    byte[] _bytes;
    
//////////////////////////////////////////////////////////////////////////////
//
//  Private Member
//
//////////////////////////////////////////////////////////////////////////////

    transient DataInputStream _in;
    transient DataOutputStream _out;
    transient ByteArrayOutputStream _baos;
    /**
     * Loaded lazily; its name is the message text of the not-readable and not-writeable
     * exceptions.
     */
    static Class streamMessageClass;
    
    
    /**
     * Converts ClassNotFoundException into an unchecked NoClassDefFoundError for the inline lazy
     * loads of streamMessageClass.
     */
    static Class classForName(String cls) {
        try {
            return Class.forName(cls);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
