package cydarex.jrun.db.util;

/**
 * Provide data stored in a byte array.
 */

public class UtilByteArrayDataProvider implements UtilDataProvider {
	static String footprint = "$Revision:   1.0  $";

	/**	Array containing data that will be read. */
	byte[] byteArray;

	/**	Position in array of the next byte to read. */
	int readPosition;

	/**	Length of data in array. */
	int length;

	/**	Intermediate data provider from which byte array will be filled. */
	UtilDataProvider provider;

	/**
	 * This constructor initializes variables and data.
	 * @param provider <code>UtilDataProvider</code> containing data which will fill object's byte array
	 */
	public UtilByteArrayDataProvider(UtilDataProvider provider) {
		// Starts with no array and a length of 0; receive fills the array from provider.
		this(null, 0);
		this.provider = provider;
	}

	/**
	 * This constructor initializes variables and data.
	 * The amount of data in the byte array is determined to be the number of bytes in
	 * the array for the purposes of reading the data.
	 * @param byteArray <code>byte[]</code> containing data that will be read
	 */
	public UtilByteArrayDataProvider(byte[] byteArray) {
		// A null array throws NullPointerException here, since its length is read.
		this(byteArray, byteArray.length);
	}

	/**
	 * This constructor initializes variables and data.
	 * The amount of data in the byte array is determined by the param length parameter.
	 * @param byteArray <code>byte[]</code> containing data that will be read
	 * @param length <code>int</code> denoting length of data within byteArray
	 */
	public UtilByteArrayDataProvider(byte[] byteArray, int length) {
		this.byteArray = byteArray;
		readPosition = 0;
		// length may be less than byteArray.length, and reads stop at length, not at the end of
		// the array.
		this.length = length;

		provider = null;
	}

	/**
	 * Set end of data stream reading to true, indicating there is no more data to be read.  Note this does not modify
	 * the byte array and creates a fictitious end-of-file condition.
	 * <p> <b>Pre-Conditions to execution:</b> None
	 * <p> <b>Post-Conditions after execution:</b>
	 * <ul>
	 * <li>Subsequent reads will receive no data
	 * </ul>
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public void empty() throws UtilException {
		// Moves the read position to the end, so the next get throws reason 1001.
		readPosition = length;
	}

	/**
	 * Retrieve an array of bytes from the object's internal byte array.  Attempt to retrieve
	 * all of the requested bytes.  If no bytes available, return an error.
	 * <p> <b>Pre-Conditions to execution:</b> Data is prepared for access (<code>receive</code> called)
	 * <p> <b>Post-Conditions after execution:</b>
	 * <ul>
	 * <li>If all requested, then return the requested number of bytes
	 * <li>If only fewer available, then return all available bytes, then return the number of bytes read
	 * <li>If none available, then throw UtilException - no need for all bytes handler to test for numBytesRequested != numBytesReturned
	 * <li>After peformance, position of the array to be read is shifted past all read bytes
	 * </ul>
	 * @param b <code>byte[]</code> array into which the requested number of bytes should be stored
	 * @param offset <code>int</code> denoting start offset in array into which bytes should be read
	 * @param len <code>int</code> containing number of bytes to attempt to read from buffer and into the array
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 * @return <code>int</code> containing the number of bytes read into array
	 */
	public int getArrayOfBytes(byte[] b, int offset, int len)
		throws UtilException {

		int numBytesToRead;

		// 1001: end of data
		if (readPosition == length)
			throw new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ);

		// A short read returns fewer bytes than asked; only a read at the very end throws.
		// Example: with length 10, position 7 and len 5, the call returns 3 and the next call
		// throws.
		numBytesToRead = Math.min(len, length - readPosition);

		System.arraycopy(byteArray, readPosition, b, offset, numBytesToRead);
		readPosition += numBytesToRead;

		return numBytesToRead;
		}

	/**
	 * Retrieve the next byte in the object's knternal byte array.
	 * <p> <b>Pre-Conditions to execution:</b> Data is prepared for access (<code>receive</code> called)
	 * <p> <b>Post-Conditions after execution:</b>
	 * <ul>
	 * <li>If available, next byte read
	 * <li>If not available, throw UtilException
	 * <li>After peformance, position of the array to be read is shifted past the byte
	 * </ul>
	 * @return a <code>byte</code> containing the next byte from the array to be read
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public byte getByte()
		throws UtilException {

		byte b;

		// 1001: end of data
		if (readPosition == length)
			throw new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ);

		b = byteArray[readPosition];
		readPosition++;
		return b;
	}

	/**
	 * Prepare for data access by retrieving data from the intermediate UtilDataProvider object
	 * until no more bytes are available.
	 * <p> <b>Pre-Conditions to execution:</b> None
	 * <p> <b>Post-Conditions after execution:</b>
	 * <ul>
	 * <li>If there is no intermediate UtilDataProvider, nothing is done
	 * <li>A new byte array is allocated if there is none or the current one is very large
	 * <li>Whenever the byte array lacks room for another chunk, it is enlarged by one chunk
	 * <li>Read position is now at beginning of read
	 * </ul>
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public void receive()
		throws UtilException {

		int chunkSize = 512;
		int numThisRead = 0;

		if (provider == null)
			return;

		// Any previously received data is discarded before refilling.
		readPosition = 0;
		length = 0;

		// A null array, or one grown past 1 MiB by an earlier receive, is replaced by a fresh
		// 512-byte array; smaller arrays are reused.
		if ((byteArray == null) || (byteArray.length > 1024*1024))
			byteArray = new byte[chunkSize];

		provider.receive();

		while (true) {
			try {
				// Each call asks for at most one chunk, written right after the bytes already
				// held.
				numThisRead = provider.getArrayOfBytes(byteArray, length, chunkSize);
			} catch (UtilException ue) {
				// 1001: end of data
				if (ue.getReason() == UtilLocalMessages.NO_MORE_DATA_TO_READ)
					return;
				throw ue;
			}

			length += numThisRead;

			// A chunk shorter than chunkSize is taken as the last one.
			if (numThisRead < chunkSize)
				return;

			// The array grows by one chunk once less than a chunk of room is left, so the next
			// read always fits. Example: after the first full chunk, 512 bytes are held with no
			// room left, so the array grows to 1024.
			if ((byteArray.length - length) < chunkSize)
				byteArray = UtilByteArray.duplicate(byteArray, length + chunkSize);
		}
	}
}
