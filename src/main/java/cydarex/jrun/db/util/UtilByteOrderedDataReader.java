package cydarex.jrun.db.util;

/**
 * UtilByteOrderedDataReader
 * <p> A UtilByteOrderedDataReader is attached to a UtilDataProvider.  It keeps the attached
 * UtilDataProvider from knowing about byte ordering concerns.
 */

public class UtilByteOrderedDataReader {
	private static String footprint =
		"$Revision:   1.10  $";

	/**	UtilDataProvider object from which data will be imported. */
	private UtilDataProvider dataProviderObject;

	/**	Value switch denoting whether datums are to be interpreted as being in bigEndian or littleEndian format. */
	private boolean interpretAsBigEndian;


	/**
	 * This constructor creates a UtilByteOrderedDataReader
	 * object and intializes variables and data that all constructors require.
	 * @param obj <code>UtilDataProvider</code> object from which all data will be read
	 */
	public UtilByteOrderedDataReader(UtilDataProvider obj) {
		dataProviderObject = obj;
		// Big-endian is the default. The mode applies to every multi-byte read after a setTo call,
		// including length prefixes.
		interpretAsBigEndian = true;
	}


	/** Set
	 * end of data stream reading to true, indicating there is no more data to be read.
	 * Calls the empty method on the underlying UtilDataProvider.
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public void empty() throws UtilException {
		dataProviderObject.empty();
	}


	/**
	 * Get datum interpretation mode.
	 * @return <code>boolean</code> indicating whether datums are to be interperated in bigEndian format (<code>true</code>) or littleEndian format (<code>false</code>)
	 */
	public boolean isInBigEndian() {
		return interpretAsBigEndian;
	}


	/**
	 * Read the next ASCII character from the byte stream.
	 * @return a <code>char</code> that is the ASCII value of the next byte sent by the client
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public char readASCIIChar()
		throws UtilException {

		int retVal =  dataProviderObject.getByte();
		return (char) retVal;
	}


	/**
	 * Read the next sequence of ASCII characters sent in the stream using the
	 * default character format.  Note the sequence of characters must be prefixed with two bytes
	 * which indicates the number of bytes on the sequence.
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 * @return a <coe>String</code> object containing the ASCII characters sent by the client
	 */
	public String readASCIIString()
		throws UtilException {

		// The two-byte length prefix is read with readInt16, in the current byte order, as a
		// signed value.
		return readASCIIString(readInt16());
	}


	/**
	 * Read a sequence of ASCII characters of the given length using the default character format.
	 * <p> <b>Pre-Conditions to execution:</b>
	 * <ul>
	 * <li>StringLength contains a positive long that is the length of the character sequence to be read
	 * </ul>
	 * <p> <b>Post-Conditions after execution:</b>
	 * <ul>
	 * <li>Returned containing the next stringLength characters from the sequence that are available
	 * </ul>
	 * @param stringLength the number of ASCII characters to be read
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 * @return a <code>String</code> object containing the ASCII characters sent by the client
	 */
	public String readASCIIString(long stringLength)
		throws UtilException {

		// The array is sized to the requested length, but only the bytes actually returned are
		// converted, so a short stream gives a shorter string.
		byte[] theData = new byte[(int)stringLength];
		int numBytesRead = dataProviderObject.getArrayOfBytes(theData, 0, (int)stringLength);

		return UtilDataConversions.ASCIIBytesToString(theData, numBytesRead);
	}


	/**
	 * This method instructs UtilByteOrderedDataReader to read and discard the given amount of data from
	 * its input stream.
	 * <p> <b>Pre-Conditions to execution:</b>
	 * <ul>
	 * <li>numBytesToSkip > 0
	 * </ul>
	 * <p> <b>Post-Conditions after execution:</b>
	 * <ul>
	 * <li>Return with data stream positioned after the given number of bytes
	 * <li>If not enough bytes in stream, then throw exception
	 * </ul>
	 * @param numBytesToSkip <code>int</code> indicating number of bytes to skip
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public void readAndDiscardBytes(int numBytesToSkip)
		throws UtilException {

		// Bytes are pulled one by one through getByte, so running out throws at the first missing
		// byte. A count of 0 or less skips nothing.
		for (int i=1; i<=numBytesToSkip; i++)
			dataProviderObject.getByte();
	}


	/**
	 * Place up to the specified number of bytes from the underlying UtilDataProvider into a byte array.
	 * <p> <b>Pre-Conditions to execution:</b>
	 * <ul>
	 * <li>byteArray.length >= offset + len
	 * </ul>
	 * @param byteArray <code>byte[]</code> array into which bytes will be placed from internal storage
	 * @param offset <code>int</code> denoting start offset in array into which bytes should be read
	 * @param len <code>int</code> containing number of bytes to attempt to place in array
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 * @return <code>int</code> containing number of bytes actually read and placed into the array
	 */
	public int readBytes(byte[] byteArray, int offset, int len)
		throws UtilException {

		// Bytes are copied in stream order; the byte-order mode does not apply to raw arrays.
		return dataProviderObject.getArrayOfBytes(byteArray, offset, len);
	}


	/**
	 * Read the next 4 bytes from the byte stream and use them to create a floating point
	 * value represented in 32bit IEEE format consistent with the byte order indicated.
	 * <p> <b>Pre-Conditions to execution:</p>
	 * <ul>
	 * <li>Next 32bits represent an IEEE 32 bit floating-point value
	 * </ul>
	 * <p> <b>Post-Conditions after execution:</p>
	 * <ul>
	 * <li>returns float that represents the next 4 bytes
	 * </ul>
	 * @return a <code>float</code> containing the 32bit IEEE float extracted from the bytestream
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public float readIEEE32BitFloat()
		throws UtilException {

		// The four bytes are assembled by readInt32 in the current order and then reinterpreted as
		// IEEE 754 bits, not converted numerically. Example: big-endian 3F 80 00 00 gives 1.0f.
		return Float.intBitsToFloat(readInt32());
	}


	/**
	 * Read the next 8 bytes from the byte stream and use them to create a floating point
	 * value represented in 64bit IEEE format consistent with the byte order indicated.
	 * <p> <b>Pre-Conditions to execution:</p>
	 * <ul>
	 * <li>Next 64bits represent an IEEE 64 bit double value
	 * </ul>
	 * <p> <b>Post-Conditions after execution:</p>
	 * <ul>
	 * <li>returns a double that represents the next 8 bytes
	 * </ul>
	 * @return a <code>double</code> containing the 64bit IEEE float extracted from the bytestream
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public double readIEEE64BitDouble()
		throws UtilException {

		// Same for eight bytes: big-endian 3F F0 00 00 00 00 00 00 gives 1.0.
		return Double.longBitsToDouble(readInt64());
	}


	/**
	 * Read the next two bytes and use them to create a 16 bit signed integer value consistent with
	 * the byte order indicated.
	 * @return a <code>short</code> that is the 16 bit signed integer contained in the next 2 bytes
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public short readInt16()
		throws UtilException {

		byte byte1, byte2;
		short shortValue;

		byte1 = dataProviderObject.getByte();
		byte2 = dataProviderObject.getByte();

		// Each byte is masked with 0xFF before shifting because Java bytes are signed; without the
		// mask, 0x80 would widen to 0xFFFFFF80 and set the high bits. Example: bytes 12 34 give
		// 0x1234 big-endian and 0x3412 little-endian.
		if (interpretAsBigEndian)
			shortValue = (short)(( (byte1 & 0xFF) << 8) + (byte2 & 0xFF));
		else
			shortValue = (short)((byte1 & 0xFF) + ((byte2 & 0xFF) << 8));

		return shortValue;
	}


	/**
	 * Read the next four bytes from the byte stream and use them to create a 32bit signed integer
	 * value consistent with the byte order indicated.
	 * <p> <b>Pre-Conditions to execution:</p>
	 * <ul>
	 * <li>Next 32 bits are to be interperated as a signed integer per the indicated byte order
	 * </ul>
	 * <p> <b>Post-Conditions after execution:</p>
	 * <ul>
	 * <li>returns int containing the 32 bit signed interger in the next 4 bytes
	 * </ul>
	 * @return an <code>int</code> containing the 32bit signed integer extracted from the next 4 bytes of the bytestream
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public int readInt32()
		throws UtilException {

		int intValue;
		byte byte1, byte2, byte3, byte4;

		byte1 = dataProviderObject.getByte();
		byte2 = dataProviderObject.getByte();
		byte3 = dataProviderObject.getByte();
		byte4 = dataProviderObject.getByte();

		// Int arithmetic wraps, so a top byte of 0x80 or more gives the negative two's complement
		// value. Example: FF FF FF FE gives -2.
		if (interpretAsBigEndian)
			intValue =
				( ((byte1 & 0xFF) << 24) + ((byte2 & 0xFF) << 16) +
								((byte3 & 0xFF) << 8) + (byte4 & 0xFF));
		else
			intValue =
				( (byte1 & 0xFF) + ((byte2 & 0xFF) << 8) +
								((byte3 & 0xFF) << 16) + ((byte4 & 0xFF) << 24));

		return intValue;
	}


	/**
	 * Read the next eight bytes from the byte stream and use them to create a 64bit long integer
	 * value consistent with the byte order indicated.
	 * <p> <b>Pre-Conditions to execution:</p>
	 * <ul>
	 * <li>Next 64 bits are to be interperated as a signed integer per the indicated byte order
	 * </ul>
	 * <p> <b>Post-Conditions after execution:</p>
	 * <ul>
	 * <li>returns long containing the 64 bit signed interger in the next 8 bytes
	 * </ul>
	 * @return a <code>long</code> containing the 64bit signed long integer extracted from the next 8 bytes of the bytestream
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public long readInt64()
		throws UtilException {

		long longValue;
		byte byte1, byte2, byte3, byte4, byte5, byte6, byte7, byte8;

		byte1 = dataProviderObject.getByte();
		byte2 = dataProviderObject.getByte();
		byte3 = dataProviderObject.getByte();
		byte4 = dataProviderObject.getByte();
		byte5 = dataProviderObject.getByte();
		byte6 = dataProviderObject.getByte();
		byte7 = dataProviderObject.getByte();
		byte8 = dataProviderObject.getByte();

		// Each byte is widened to long before shifting. An int shift uses only the low five bits
		// of its count, so an int 1 << 32 would be 1, not 2^32.
		if (interpretAsBigEndian)
			longValue = (((long)(byte1&0xFF)) << 56) + (((long)(byte2&0xFF)) << 48) +
									(((long)(byte3&0xFF)) << 40) + (((long)(byte4&0xFF)) << 32) +
									(((long)(byte5&0xFF)) << 24) + (((long)(byte6&0xFF)) << 16) +
									(((long)(byte7&0xFF)) << 8) + ((long)(byte8&0xFF));
		else
			longValue = ((long)(byte1&0xFF)) + (((long)(byte2&0xFF)) << 8) +
									(((long)(byte3&0xFF)) << 16) + (((long)(byte4&0xFF)) << 24) +
									(((long)(byte5&0xFF)) << 32) + (((long)(byte6&0xFF)) << 40) +
									(((long)(byte7&0xFF)) << 48) + (((long)(byte8&0xFF)) << 56);

		return longValue;
	}


	/**
	 * Read the next byte and use it to create a 8 bit signed integer value contained
	 * in a byte.
	 * @return a <code>byte</code> containing the 8 bit signed integer from the stream
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public byte readInt8()
		throws UtilException {

		byte b = dataProviderObject.getByte();

		return b;
	}


	/**
	 * Read the next two bytes from the byte stream and convert them to a Unicode value,
	 * consistent with the byte order indicated.
	 * <p> <b>Pre-Conditions to execution</b>
	 * <ul>
	 * <li> The next two bytes hold a single UCS-2 (Unicode) character
	 * </ul>
	 * <p> <b>Post-Conditions after execution</b>
	 * <ul>
	 * <li> Return char value equal to the given two-byte UCS-2 value
	 * </ul>
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 * @return a <code>char</code> contaning the next two-byte Unicode character in the stream
	 */
	public char readUCS2Char()
		throws UtilException {

		int value;
		byte byte1, byte2;


		byte1 = dataProviderObject.getByte();
		byte2 = dataProviderObject.getByte();

		// This is the same assembly as readUnsignedInt16, and char keeps all 16 bits, so no sign
		// is involved. Each call returns one 16-bit unit, and surrogate pairs are not combined.
		if (interpretAsBigEndian)
			value = ((byte1&0xFF) << 8) + (byte2&0xFF);
		else
			value = (byte1&0xFF) + ((byte2&0xFF) << 8);

		return (char)value;
	}


	/**
	 * Read the next sequence of UCS-2 characters sent in the stream using 2 bytes.  Note the
	 * sequence of characters must be prefixed with two bytes which indicates the number of
	 * characters in the sequence.
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 * @return a <code>String</code> Java String object containing the UCS-2 characters sent by the client
	 */
	public String readUCS2String()
		throws UtilException {

		// The prefix counts characters, not bytes, so the payload is twice the prefix value in
		// bytes.
		return readUCS2String(readInt16());
	}


	/**
	 * Read a sequence of UCS-2 characters of the given length.
	 * @param stringLength the number of UCS-2 characters (not bytes!) to be read
	 * @return a <code>String</code> object containing the characters read
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public String readUCS2String(long stringLength)
		throws UtilException {

		String retString = "";

		// A length of 0 or less returns the empty string without reading.
		for (long i=0; i<stringLength; i++)
			retString += readUCS2Char();

		return retString;
	}


	/**
	 * Read the next two bytes and use them to create a 16 bit unsigned integer value consistent
	 * with the byte order indicated.
	 * <p> <b>Post-Conditions after execution</b>
	 * <ul>
	 * <li>Returns <code>int</code> containing read unsigned integer
	 * </ul>
	 * @return a <code>int</code> containing the unsigned 16 bit integer in the next 2 bytes
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public int readUnsignedInt16()
		throws UtilException {

		int value;
		byte byte1, byte2;

		byte1 = dataProviderObject.getByte();
		byte2 = dataProviderObject.getByte();

		// The result ranges from 0 to 65535 because it is never narrowed to short. Example: FF FF
		// gives 65535, where readInt16 gives -1.
		if (interpretAsBigEndian)
			value = ((byte1&0xFF) << 8) + (byte2&0xFF);
		else
			value = (byte1&0xFF) + ((byte2&0xFF) << 8);

		return value;
	}


	/**
	 * Read the next four bytes from the byte stream and use them to create a 32bit unsigned
	 * long integer value consistent with the byte order indicated.
	 * <p> <b>Post-Conditions after execution</b>
	 * <ul>
	 * <li>returns long containing the 32 bit unsigned interger in the next 4 bytes
	 * </ul>
	 * @return a <code>long</code> containing the unsigned 32 bit integer in the next 4 bytes
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public long readUnsignedInt32()
		throws UtilException {

		long value;
		byte byte1, byte2, byte3, byte4;

		byte1 = dataProviderObject.getByte();
		byte2 = dataProviderObject.getByte();
		byte3 = dataProviderObject.getByte();
		byte4 = dataProviderObject.getByte();

		// 0xFFL makes each term a long, so the top byte cannot set the sign bit: FF FF FF FF gives
		// 4294967295, not -1.
		if (interpretAsBigEndian)
			value = ((byte1&0xFFL) << 24) + ((byte2&0xFFL) << 16) + ((byte3&0xFFL) << 8) + (byte4&0xFFL);
		else
			value = (byte1&0xFFL) + ((byte2&0xFFL) << 8) + ((byte3&0xFFL) << 16) + ((byte4&0xFFL) << 24);

		return value;
	}


	/**
	 * Read the next byte and use them to create an unsigned 8 bit integer.
	 * @return a <code>short</code> containing the next byte as an unsigned integer
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public short readUnsignedInt8()
		throws UtilException {

		byte b;
		short value;

		b = dataProviderObject.getByte();
		// Masking maps -128..-1 to 128..255, so the result is always 0 to 255.
		value = (short)(b&0xFF);

		return value;
	}


	/**
	 * Provide a hint to the underlying stream that the API is ready to read data and should prepare appropriately.
	 * Calls the receive method on the underlying UtilDataProvider.
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public void receive() throws UtilException {
		// A UtilByteArrayDataProvider built on another provider holds no data until this runs.
		dataProviderObject.receive();
	}


	/**
	 * Set datum interpretation mode to big endian.
	 */
	public void setToBigEndian() {
		interpretAsBigEndian = true;
	}


	/**
	 * Set datum interpretation mode to little endian.
	 */
	public void setToLittleEndian() {
		interpretAsBigEndian = false;
	}
}
