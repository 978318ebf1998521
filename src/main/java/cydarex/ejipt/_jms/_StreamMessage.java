/*
 * Holds a JMS stream message body as a Java serialization stream of boxed values, one object per
 * element. Writes go through _out into the in-memory _baos, and reset() closes that writer, keeps
 * its bytes in _bytes and opens _in over them from the start, accepting only the listed element
 * classes. Typed reads take the next element and convert it by each method's widening and String
 * rules. A byte[] element may be read in chunks through _bytesElement and its offset, and other
 * reads are blocked until it ends. The serialization hooks close the writer before saving and
 * rebuild the reader after loading.
 */
package cydarex.ejipt._jms;

import cydarex.ejipt._util.RB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;
import javax.jms.StreamMessage;

final class _StreamMessage extends _Message implements StreamMessage
{
  /**
   * Null after clearBody until closeOut stores the finished stream here.
   */
  byte[] _bytes;           // array of received bytes for parsing stream
  /**
   * Non-null only between readBytes calls that have not yet used up the current element.
   */
  byte[] _bytesElement;    // byte array of an existing `byte[]` element
  int _bytesElementOffset; // offset of reading into the `byte[]` element
  transient ObjectInputStream _in;                // application reading stream
  transient ObjectOutputStream _out;
  transient ByteArrayOutputStream _baos;          // underlying output
  
  /**
   * Starts in write mode with an empty body; clearBody's checked exception is swallowed because
   * this constructor declares none.
   */
  _StreamMessage()
  {
    try
    {
      clearBody();
    }
    catch (Exception e) {}
  }
  
  /**
   * The copy holds the body written so far and reads it from the start, as a copy sent and
   * received does.
   */
  public Object clone()
  {
    _StreamMessage copy = (_StreamMessage)super.clone();
    try
    {
      // Only while the original is still writing: the flush pushes buffered data into _baos, so
      // the copy's snapshot holds every element written so far, and the original keeps writing.
      if (_out != null)
      {
        _out.flush();
        copy._bytes = _baos.toByteArray();
      }
      // The copy must not share the original's writer, and with _out null its reset() keeps _bytes
      // instead of replacing it.
      copy._out = null;
      copy._baos = null;
      copy.reset();
    }
    catch (Exception e)
    {
      // clone declares no checked exceptions, so a failure surfaces as an error.
      throw new InternalError(e.toString());
    }
    return copy;
  }

  public boolean readBoolean() throws JMSException
  {
    Object object = readObject();
    // A null element converts as Boolean.valueOf(null) does, giving false.
    if (object == null) return Boolean.valueOf(null).booleanValue();
    if (object instanceof Boolean) return ((Boolean)object).booleanValue();
    if (object instanceof String)
      return Boolean.valueOf((String)object).booleanValue();
    // The target class is looked up once, cached in a static field and used only for its name in
    // the message.
    throw _unsupportedConversion(object.getClass().getName(),
                                 ((booleanClass==null)?(booleanClass = classForName("java.lang.Boolean")):booleanClass).getName());
  }
  
  public void writeBoolean(boolean value) throws JMSException
  {
    // Each write appends one boxed element, so the type written decides which read methods accept
    // it.
    writeObject(new Boolean(value));
  }
  
  public byte readByte() throws JMSException
  {
    Object object = readObject();
    // Byte.valueOf(null) throws NumberFormatException, so a null element fails rather than giving
    // a default.
    if (object == null) return Byte.valueOf(null).byteValue();
    if (object instanceof Byte) return ((Byte)object).byteValue();
    if (object instanceof String)
      return Byte.valueOf((String)object).byteValue();
    throw _unsupportedConversion(object.getClass().getName(),
                                 ((byteClass==null)?(byteClass = classForName("java.lang.Byte")):byteClass).getName());
  }
  
  public void writeByte(byte value) throws JMSException
  {
    writeObject(new Byte(value));
  }
  
  public short readShort() throws JMSException
  {
    Object object = readObject();
    if (object == null) return Short.valueOf(null).shortValue();
    if (object instanceof Short) return ((Short)object).shortValue();
    // A Byte element widens to short; wider types and Character are refused.
    if (object instanceof Byte) return ((Byte)object).byteValue();
    if (object instanceof String)
      return Short.valueOf((String)object).shortValue();
    throw _unsupportedConversion(object.getClass().getName(),
                                 ((shortClass==null)?(shortClass = classForName("java.lang.Short")):shortClass).getName());
  }
  
  public void writeShort(short value) throws JMSException
  {
    writeObject(new Short(value));
  }
  
  public char readChar() throws JMSException
  {
    Object object = readObject();
    // A char has no default or String conversion, so a null element fails outright.
    if (object == null) throw new NullPointerException();
    if (object instanceof Character) return ((Character)object).charValue();
    throw _unsupportedConversion(object.getClass().getName(),
                                 ((characterClass==null)?(characterClass = classForName("java.lang.Character")):characterClass).getName());
  }
  
  public void writeChar(char value) throws JMSException
  {
    writeObject(new Character(value));
  }

  public int readInt() throws JMSException
  {
    Object object = readObject();
    if (object == null) return Integer.valueOf(null).intValue();
    if (object instanceof Integer) return ((Integer)object).intValue();
    // Byte and Short widen to int, so a written Short 300 reads back as 300, but a Long is refused
    // even when it fits.
    if (object instanceof Byte) return ((Byte)object).byteValue();
    if (object instanceof Short) return ((Short)object).shortValue();
    if (object instanceof String)
      return Integer.valueOf((String)object).intValue();
    throw _unsupportedConversion(object.getClass().getName(),
                                 ((integerClass==null)?(integerClass = classForName("java.lang.Integer")):integerClass).getName());
  }
  
  public void writeInt(int value) throws JMSException
  {
    writeObject(new Integer(value));
  }
  
  public long readLong() throws JMSException
  {
    Object object = readObject();
    if (object == null) return Long.valueOf(null).longValue();
    if (object instanceof Long) return ((Long)object).longValue();
    if (object instanceof Byte) return ((Byte)object).byteValue();
    if (object instanceof Short) return ((Short)object).shortValue();
    if (object instanceof Integer) return ((Integer)object).intValue();
    if (object instanceof String)
      return Long.valueOf((String)object).longValue();
    throw _unsupportedConversion(object.getClass().getName(),
                                 ((longClass==null)?(longClass = classForName("java.lang.Long")):longClass).getName());
  }
  
  public void writeLong(long value) throws JMSException
  {
    writeObject(new Long(value));
  }
  
  public float readFloat() throws JMSException
  {
    Object object = readObject();
    // The null element is passed on to Float.valueOf, which throws rather than giving a default.
    if (object == null) return Float.valueOf(null).floatValue();
    if (object instanceof Float) return ((Float)object).floatValue();
    if (object instanceof String)
      return Float.valueOf((String)object).floatValue();
    throw _unsupportedConversion(object.getClass().getName(),
                                 ((floatClass==null)?(floatClass = classForName("java.lang.Float")):floatClass).getName());
  }
  
  public void writeFloat(float value) throws JMSException
  {
    writeObject(new Float(value));
  }
  
  public double readDouble() throws JMSException
  {
    Object object = readObject();
    if (object == null) return Double.valueOf(null).doubleValue();
    if (object instanceof Double) return ((Double)object).doubleValue();
    // A Float widens to double; integral elements are refused.
    if (object instanceof Float) return ((Float)object).floatValue();
    if (object instanceof String)
      return Double.valueOf((String)object).doubleValue();
    throw _unsupportedConversion(object.getClass().getName(),
                                 ((doubleClass==null)?(doubleClass = classForName("java.lang.Double")):doubleClass).getName());
  }
  
  public void writeDouble(double value) throws JMSException
  {
    writeObject(new Double(value));
  }
  
  public String readString() throws JMSException
  {
    String value = null;
    Object object = readObject();
    // Any non-String element reads as its toString(), so a Double 1.5 becomes "1.5"; a null
    // element stays null.
    if (object != null)
      value = (object instanceof String)?(String)object:object.toString();
    return value;
  }
  
  public void writeString(String value) throws JMSException
  {
    writeObject(value);
  }

  public int readBytes(byte[] value) throws JMSException
  {
    // A new element is fetched only when none is in progress; otherwise copying resumes at the
    // saved offset.
    if (_bytesElement == null)
    {
      Object object = readObject();
      // A null element reads as -1 and leaves no element in progress.
      if (object == null) return -1;
      if (!(object instanceof byte[]))
        throw _unsupportedConversion(object.getClass().getName(), "byte[]");
      _bytesElement = (byte[])object;
      _bytesElementOffset = 0;
    }
    // copy min(value.length, remaining bytes) from `_bytesElement`
    // to `value` and update `_bytesElementOffset` accordingly
    if (_bytesElementOffset == _bytesElement.length)
    {
      // Reached when the previous call took exactly the rest of the element, or when the element
      // is empty. For example, an 8-byte element read with a 4-byte buffer returns 4, then 4, then
      // -1 here.
      _bytesElement = null;
      return -1;
    }
    int length = value.length;
    int rb_wb = _bytesElement.length - _bytesElementOffset;
    boolean done = false;
    if (rb_wb < length)
    {
      // A short final chunk returns its size and also ends the element. A 10-byte element read 4
      // at a time gives 4, 4, 2, and the next call starts a new element.
      length = rb_wb;
      done = true;
    }
    System.arraycopy(_bytesElement, _bytesElementOffset, value, 0, length);
    _bytesElementOffset += length;
    if (done) _bytesElement = null;
    return length;
  }
  
  public void writeBytes(byte[] value) throws JMSException
  {
    int length = 0;
    // A null array goes on with length 0 and is written as a null element.
    if (value != null) length = value.length;
    writeBytes(value, 0, length);
  }
  
  public void writeBytes(byte[] value, int offset, int length)
    throws JMSException
  {
    if (value != null)
    {
      // Always copy, so each write is a distinct array in the stream and is not written as a
      // back-reference to an earlier element.
      byte[] newValue = new byte[length];
      System.arraycopy(value, offset, newValue, 0, length);
      value = newValue;
    }
    writeObject(value);
  }
  
  public Object readObject() throws JMSException
  {
    // Reading needs reset() first, and no byte[] element may be left half-read by readBytes.
    _checkRead();
    _checkLastReadBytes();
    Object object = null;
    try
    {
      // Past the last element ObjectInputStream throws EOFException, which _wrappedException turns
      // into MessageEOFException.
      return _in.readObject();
    }
    catch (IOException e)
    {
      throw _wrappedException(e);
    }
    catch (ClassNotFoundException e)
    {
      throw _wrappedException(e);
    }
  }
  
  public void writeObject(Object object) throws JMSException
  {
    // Fails once closeOut has run, that is after reset(), until clearBody opens a new writer.
    _checkWrite();
    try
    {
      _out.writeObject(object);
    }
    catch (IOException e)
    {
      throw _wrappedException(e);
    }
  }
  
  public void reset() throws JMSException
  {
    // Turns any written data into the _bytes snapshot; in read mode this does nothing, so reset
    // just restarts reading.
    closeOut();
    // Drops a partly read byte[] element so reading restarts cleanly.
    _bytesElement = null;
    if (_bytes == null)
      throw new JMSException(RB.getString(this, "_StreamMessage.invalidState"));
    try
    {
      // Each reset builds a fresh reader over the whole snapshot, so elements are read again from
      // the first.
      _in = new ObjectInputStream(new ByteArrayInputStream(_bytes))
      {
        protected Class resolveClass(ObjectStreamClass desc)
          throws IOException, ClassNotFoundException
        {
          // Only names in STREAM_ELEMENT_CLASSES resolve; java.lang.Number is listed because
          // deserializing a boxed number also resolves its Serializable superclass.
          if (!isStreamElementClass(desc.getName()))
            throw new InvalidClassException(desc.getName(),
                                            "unsupported stream message element type");
          return super.resolveClass(desc);
        }

        protected Class resolveProxyClass(String[] interfaces)
          throws IOException, ClassNotFoundException
        {
          // Proxy classes are never accepted as elements.
          throw new InvalidClassException("proxy",
                                          "unsupported stream message element type");
        }
      };
    }
    catch (Exception e)
    {
      throw _wrappedException(e);
    }
  }
  
  public void clearBody() throws JMSException
  {
    // After clearing, the body is write-only: _in is null, so reads fail until reset().
    super.clearBody();
    _bytes = null;
    _bytesElement = null;
    _in = null;
    _baos = new ByteArrayOutputStream();
    try
    {
      // Creating the stream writes its header into _baos, which is why this can fail with
      // IOException.
      _out = new ObjectOutputStream(_baos);
    }
    catch (IOException e)
    {
      throw _wrappedException(e);
    }
  }
  
  protected void _checkWrite() throws JMSException
  {
    // _out is null after closeOut, so a message in read mode rejects writes.
    if (_out == null)
      throw new MessageNotWriteableException(((streamMessageClass==null)?
                                              (streamMessageClass = classForName("javax.jms.StreamMessage")):streamMessageClass).getName());
  }
  
  protected void _checkRead() throws JMSException
  {
    if (_in == null)
      throw new MessageNotReadableException(((streamMessageClass==null)?
                                              (streamMessageClass = classForName("javax.jms.StreamMessage")):streamMessageClass).getName());
  }
  
  protected void _checkLastReadBytes() throws JMSException
  {
    // Set while readBytes holds an element with bytes left; reading any other element first must
    // fail.
    if (_bytesElement != null)
      throw new MessageFormatException(RB.getString(this, "_StreamMessage.bytesNotFullyRead"));
  }
  
  protected JMSException _wrappedException(Exception e)
  {
    // End of stream maps to MessageEOFException, and the original is kept as the linked exception.
    JMSException me = (e instanceof EOFException)
      ? new MessageEOFException(e.getMessage())
      : new JMSException(e.getMessage());
    me.setLinkedException(e);
    return me;
  }
  
  protected JMSException _unsupportedConversion(String fromObject,
                                                String toClass)
  {
    return new MessageFormatException(RB.getString(this,
                "_StreamMessage.conversionNotSupported", fromObject, toClass));
  }
  
  protected void closeOut()
  {
    if (_out != null)
    {
      // Closing flushes pending data into _baos; a failed close is ignored and the bytes collected
      // so far are kept.
      try {_out.close();} catch (IOException e) {}
      // With _out null, later calls do nothing and the message stays read-only.
      _out = null;
      _bytes = _baos.toByteArray();
    }
  }
  
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    // Ends write mode so _bytes holds the body before the non-transient fields are saved; the
    // streams themselves are not saved.
    closeOut();
    out.defaultWriteObject();
  }
  
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    try
    {
      // Rebuilds the transient reader from the saved bytes, so a received message reads from its
      // first element and any saved half-read element is discarded.
      reset();
    }
    catch (JMSException e)
    {
      // This hook may only throw IOException or ClassNotFoundException, so the JMS error is
      // rethrown as IOException.
      throw new IOException(e.getMessage());
    }
  }
  
  /**
   * Filled lazily through classForName and used only to name the type in conversion and state
   * errors.
   */
  static Class booleanClass;
  static Class byteClass;
  static Class shortClass;
  static Class characterClass;
  static Class integerClass;
  static Class longClass;
  static Class floatClass;
  static Class doubleClass;
  static Class streamMessageClass;

  /**
   * Names as ObjectStreamClass reports them, where "[B" is the JVM name of byte[].
   */
  private static final String[] STREAM_ELEMENT_CLASSES =
  {
    "java.lang.Boolean", "java.lang.Byte", "java.lang.Short",
    "java.lang.Character", "java.lang.Integer", "java.lang.Long",
    "java.lang.Float", "java.lang.Double", "java.lang.Number",
    "java.lang.String", "[B"
  };

  private static boolean isStreamElementClass(String name)
  {
    for (int i = 0; i < STREAM_ELEMENT_CLASSES.length; i++)
      if (STREAM_ELEMENT_CLASSES[i].equals(name)) return true;
    return false;
  }

  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      // The lookup has no checked exception to report through, so a failure is raised as an error.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
}
