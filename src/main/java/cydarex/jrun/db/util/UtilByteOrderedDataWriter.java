package cydarex.jrun.db.util;

// This class is intended to simplify writing out headers or otherwise
// formatted data to a stream that requires specific byte ordering on
// the data for a field.

public class UtilByteOrderedDataWriter
	{
	// Version information
	// This gives the version of the file.

	private static String footprint = "$Revision:   1.7  $";

	// Instance Attributes

	private UtilDataConsumer dataConsumerObject;
	/**
	 * Starts true in the constructor and stays until one of the setters is called; every
	 * multi-byte write reads it at the moment of the call.
	 */
	private boolean encodeInBigEndian;

	// Constructors

	public UtilByteOrderedDataWriter(UtilDataConsumer obj)
		{
		dataConsumerObject = obj;
		encodeInBigEndian = true;
		}

	// Public Methods

	public boolean isInBigEndian()
		{
		return encodeInBigEndian;
		}

	// This method completes the write for a given logical set of
	// data.  Depending on the type of destination object that
	// was provided this might be a flush for a buffered output
	// stream.

	public void send() throws UtilException
		{
		dataConsumerObject.send();
		}

	public void setToBigEndian()
		{
		encodeInBigEndian = true;
		}

	public void setToLittleEndian()
		{
		encodeInBigEndian = false;
		}

	public void writeASCIIChar(char value) throws UtilException
		{
		dataConsumerObject.putByte((byte) (value & 0xFF));
		}

	public void writeASCIIString(String value) throws UtilException
		{
		if (value == null)
			{
			return;
			}

		int length = value.length();

		for (int i = 0; i < length; i++)
			{
			writeASCIIChar(value.charAt(i));
			}
		}

	// This generates the left justified equivalent of value.  Value should
	// not be previously padded, and the entire length of the field will
	// always be written out.
	public void writeASCIIStringPadded(String value, int length) throws UtilException
		{
		if (value == null)
			{
			return;
			}

		writeASCIIString(value);
		// The filler count is length minus the string length; when the string is already as long
		// as the field or longer, nothing is added and the whole string is still written, so the
		// field is not truncated.
		writeFillerBytes((byte)0x00, length - value.length());
		}

	// This method writes an ASCII string of length 'n' with a 2 byte length
	// placed in front of the string.
	public void writeASCIIStringWithLength(String value) throws UtilException
		{
		if (value == null)
			{
			return;
			}

		// The prefix is the char count, which equals the byte count here because each char becomes
		// one byte; lengths above 0xFFFF keep only their low 16 bits.
		writeInt16(value.length());
		writeASCIIString(value);
		}

	// This method writes all the bytes in the array 'b' to the output stream
	public void writeBytes(byte b[]) throws UtilException
		{
		if (b == null)
			{
			return;
			}

		dataConsumerObject.putArrayOfBytes(b, 0, b.length);
		}

	// This writes the bytes in the buffer starting with the byte at
	// 'offset' and placing 'len' bytes into the output stream.
	public void writeBytes(byte b[], int offset, int len) throws UtilException
		{
		// Zero or negative lengths write nothing, so the consumer is never called with an empty
		// range.
		if ( (b == null) || (len <= 0) )
			{
			return;
			}

		dataConsumerObject.putArrayOfBytes(b, offset, len);
		}

	// This method writes the same byte to the data stream numBytesToAdd
	// times.  It is used for padding and filler usually.
	public void writeFillerBytes(byte b, int numBytesToAdd) throws UtilException
		{
		// A zero or negative count writes no bytes.
		for (int i = 1; i <= numBytesToAdd; i++)
			{
			dataConsumerObject.putByte(b);
			}
		}

	// This method writes out 4 bytes following the IEEE F.P. 32 bit float specification
	public void writeIEEE32BitFloat(float value) throws UtilException
		{
		writeInt32(Float.floatToIntBits(value));
		}

	// This method writes out 8 bytes following the IEEE F.P. 64 bit double specification
	public void writeIEEE64BitDouble(double value) throws UtilException
		{
		writeInt64(Double.doubleToLongBits(value));
		}

	public void writeInt16(int value) throws UtilException
		{
		// In big endian the most significant byte goes first, e.g. 0x1234 is written as 0x12 0x34,
		// and in little endian as 0x34 0x12. Only the low 16 bits are written.
		if (encodeInBigEndian == true)
			{
			dataConsumerObject.putByte((byte) ((value >>> 8) & 0xFF));
			dataConsumerObject.putByte((byte) (value & 0xFF));
			}
		else
			{
			dataConsumerObject.putByte((byte) (value & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 8) & 0xFF));
			}
		}

	public void writeInt32(int value) throws UtilException
		{
		if (encodeInBigEndian == true)
			{
			// 0x01020304 goes out as 01 02 03 04 in big endian and as 04 03 02 01 in little
			// endian.
			dataConsumerObject.putByte((byte) ((value >>> 24) & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 16) & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 8) & 0xFF));
			dataConsumerObject.putByte((byte) (value & 0xFF));
			}
		else
			{
			dataConsumerObject.putByte((byte) (value & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 8) & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 16) & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 24) & 0xFF));
			}
		}

	public void writeInt64(long value) throws UtilException
		{
		if (encodeInBigEndian == true)
			{
			dataConsumerObject.putByte((byte) ((value >>> 56) & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 48) & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 40) & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 32) & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 24) & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 16) & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 8) & 0xFF));
			dataConsumerObject.putByte((byte) (value & 0xFF));
			}
		else
			{
			dataConsumerObject.putByte((byte) (value & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 8) & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 16) & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 24) & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 32) & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 40) & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 48) & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 56) & 0xFF));
			}
		}

	public void writeInt8(int value) throws UtilException
		{
		// The cast keeps only the low 8 bits, so 0x1FF is written as 0xFF.
		dataConsumerObject.putByte((byte) value);
		}

	public void writeUCS2Char(char value) throws UtilException
		{
		if (encodeInBigEndian == true)
			{
			dataConsumerObject.putByte((byte) ((value >>> 8) & 0xFF));
			dataConsumerObject.putByte((byte) (value & 0xFF));
			}
		else
			{
			dataConsumerObject.putByte((byte) (value & 0xFF));
			dataConsumerObject.putByte((byte) ((value >>> 8) & 0xFF));
			}
		}

	public void writeUCS2String(String value) throws UtilException
		{
		if (value == null)
			{
			return;
			}

		int length = value.length();

		for (int i = 0; i < length; i++)
			{
			writeUCS2Char(value.charAt(i));
			}
		}

	// This method writes a UCS2 string with a 2 byte length placed in
	// front of the string.
	public void writeUCS2StringWithLength(String value) throws UtilException
		{
		if (value == null)
			{
			return;
			}

		// The prefix counts chars, not bytes; the body that follows is twice that many bytes.
		writeInt16(value.length());
		writeUCS2String(value);
		}
	}
