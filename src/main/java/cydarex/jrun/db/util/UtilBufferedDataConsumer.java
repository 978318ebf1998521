package cydarex.jrun.db.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * UtilBufferedDataConsumer
 * A UtilBufferedDataConsumer is a UtilDataConsumer that is attached to another
 * "real" UtilDataConsumer.  It stores all output data it is given in a byte buffer
 * until its "send" method is called, which passes all buffered data to the "real"
 * module and then calls the "real" module's send method.
 */

public class UtilBufferedDataConsumer implements UtilDataConsumer {
	private static String footprint =
		"$Revision:   1.3  $";


	/** Buffer of output data. */
	private byte[] buffer;

	/** Position within buffer into which characters will be inserted. */
	private int currentBufferInsertPosition;

	/** Number of bytes currently contained in buffer. */
	private int numBytesPlacedInBuffer;

	/** Number of bytes by which buffer will increased whenever it's needed. */
	private int bufferSizeIncrement;

	/**  Fleg denoting whether debug info is to be written out. */
	private boolean printDebugInfo;

	/**  PrintWriter to print out debug info in enabled. */
	private PrintWriter debugOutputStream;

	/**  DataConsumer object to which data will eventually be sent. */
	private UtilDataConsumer dataConsumerObject;


	/**
	 * End of buffer.
	 */
	public static final int END_OF_BUFFER = Integer.MAX_VALUE;


	/**
	 * Assure enough buffer capacity from the given position to a given length.  If not enough
	 * capacity, increase current buffer size by n where n is a multiple of the bufferSizeIncrement
	 * equal to or just above the number of bytes necessary to expand the buffer just enough.
	 * Create temporary buffer that will receive all contents of original buffer, then place
	 * created buffer object in buffer.
	 * @param numBytes number of bytes needed at given position within buffer
	 */
	private void assureBufferSpace(int numBytes) {
		// The buffer grows by numBytes rounded up to a multiple of bufferSizeIncrement, added to
		// the current length. Example: length 4096, increment 4096, position 4000, 5000 bytes
		// needed: 5000 rounds up to 8192, giving 12288.
		int currentBufferLength;
		int newBufferLength;
		byte[] newBuffer;

		currentBufferLength = (buffer == null ? 0 : buffer.length);

		// Space is measured from the insert position, not from the end of data, because
		// setPosition may move the position back to overwrite.
		if ((currentBufferInsertPosition + numBytes) <= currentBufferLength)
			return;

		newBufferLength = currentBufferLength +
											(numBytes / bufferSizeIncrement)
											* bufferSizeIncrement
											+ ((numBytes % bufferSizeIncrement) == 0 ? 0 : bufferSizeIncrement);

		newBuffer = new byte[newBufferLength];

		// Only the first numBytesPlacedInBuffer bytes are copied; nothing past them in the old
		// array is kept.
		if ((buffer != null) && (numBytesPlacedInBuffer != 0))
			System.arraycopy(buffer, 0, newBuffer, 0, numBytesPlacedInBuffer);

		buffer = newBuffer;
	}


	/**
	 * This constructor creates a UtilBufferedDataConsumer
	 * object and intializes variables and data that all constructors require.
	 * @param obj <code>UtilDataConsumer</code> object into which all "sent" data will eventually be placed
	 */
	public UtilBufferedDataConsumer(UtilDataConsumer obj) {
		// The buffer starts null and is allocated on the first put. The default increment is 4096
		// bytes.
		dataConsumerObject = obj;
		currentBufferInsertPosition = 0;
		numBytesPlacedInBuffer = 0;
		bufferSizeIncrement = 4096;
		printDebugInfo = false;
	}


	/**
	 * Clear buffer by effectively emptying it of any data.
	 * <p> <b>Pre-Conditions to execution:</b> None
	 * <p> <b>Post-Conditions after execution:</b>
	 * <ul>
	 * <li>No bytes within buffer; set position to beginning
	 * </ul>
	 */
	public void clearBuffer() {
		// The array keeps its current size for reuse; only the counters reset.
		currentBufferInsertPosition = 0;
		numBytesPlacedInBuffer = 0;
	}


	/**  Disable debug output for data written to buffer. */
	public void disableDebugInfo() {
		printDebugInfo = false;
	}


	/**  Enable debug output for data written to buffer. */
	public void enableDebugInfo()
		throws IOException {

		// The debug file is opened once and reused by later enable calls. disableDebugInfo only
		// clears the flag and leaves the file open.
		if (debugOutputStream == null) {
			File outFile = new File("c:\\UtilBufferedDataConsumer.out");
			FileOutputStream fos = new FileOutputStream(outFile);
			debugOutputStream = new PrintWriter(fos);
		}

		printDebugInfo = true;
	};


	/**
	 * Get current position within buffer where the next byte will be placed.
	 * @return <code>int</code> containing current position within buffer for placing a byte
	 */
	public int getPosition() {
		return currentBufferInsertPosition;
	}


	/**
	 * Place the specified number of bytes into data contained by this UDC object.
	 * <p> <b>Pre-Conditions to execution:</b>
	 * <ul>
	 * <li>b.length >= offset + numBytesToPlace
	 * </ul>
	 * <p> <b>Post-Conditions after execution:</b>
	 * <ul>
	 * <li>Returns without modifying b array
	 * <li>A number of bytes equal to number indicated have been written into buffer at the current position
	 * </ul>
	 * @param b <code>byte[]</code> array contaning bytes to be placed int buffer
	 * @param offset <code>int</code> denoting start offset in array from which to read bytes
	 * @param numBytesToPlace <code>int</code> containing number of bytes from array to place into buffer
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public void putArrayOfBytes(byte[] b, int offset, int numBytesToPlace)
		throws UtilException {

		// A zero or negative count returns before any allocation.
		if (numBytesToPlace <= 0)
			return;

		assureBufferSpace(numBytesToPlace);

		System.arraycopy(b, offset, buffer, currentBufferInsertPosition, numBytesToPlace);

		currentBufferInsertPosition += numBytesToPlace;

		// After setPosition moves back, a write only overwrites, and the data length grows only
		// when the write runs past the old end. Example: with 10 bytes held and the position set
		// to 4, writing 3 bytes leaves the length at 10, while writing 8 makes it 12.
		if (currentBufferInsertPosition > numBytesPlacedInBuffer)
			numBytesPlacedInBuffer = currentBufferInsertPosition;
	}


	/**
	 * Place the next byte in data contained by this object.
	 * <p> <b>Pre-Conditions to execution:</b> None
	 * <p> <b>Post-Conditions after execution:</b>
	 * <ul>
	 * <li>A byte has been sucessfully written to buffer at position equal to previous value
	 * </ul>
	 * @param b <code>byte</code> containing byte to be placed in buffer
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */
	public void putByte(byte b)
		throws UtilException {

		assureBufferSpace(1);
		this.buffer[currentBufferInsertPosition++] = b;

		if (currentBufferInsertPosition >= numBytesPlacedInBuffer)
			numBytesPlacedInBuffer = currentBufferInsertPosition;
	}


	/**
	 * Send the complete set of data stored in this instance to its
	 * coupled UtilDataConsumer and clear internal buffer after sending.
	 * <p> <b>Pre-Conditions to execution:</b> None
	 * <p> <b>Post-Conditions after execution:</b>
	 * <ul>
	 * <li>Can be called any number of times
	 * <li>All buffered data placed into the coupled UtilDataConsumer
	 * <li>Sending initiated on the coupled UtilDataConsumer
	 * <li>Buffer emptied of any data and position set to beginning
	 * </ul>
	 * @exception UtilException is thrown if there is a problem in performing the operation
	 */

	public void send()
		throws UtilException {

		// The dump lists every buffered byte in hex, 20 per line, before the data is handed on.
		if (printDebugInfo) {
			debugOutputStream.print("\n\n*************** Writing ");
			debugOutputStream.print(numBytesPlacedInBuffer);
			debugOutputStream.print(" bytes ***************");

			for (int i = 0; i < numBytesPlacedInBuffer; i++){
				if (i % 20 == 0)
					debugOutputStream.print("\n");

				debugOutputStream.print(UtilDataConversions.byteToHex(buffer[i])+" ");
			}

			debugOutputStream.print("\n***********************************************************");
			debugOutputStream.flush();
		}


		// The whole buffer goes out as one putArrayOfBytes call followed by one send on the
		// wrapped consumer.
		dataConsumerObject.putArrayOfBytes(buffer, 0, numBytesPlacedInBuffer);
		dataConsumerObject.send();

		// The counters reset only after both calls return. If either throws, the buffered data
		// stays, and a later send passes it on again.
		currentBufferInsertPosition = 0;
		numBytesPlacedInBuffer = 0;
	}


	/**
	 * Set size by which buffer will be increased.
	 * <p> <b>Pre-Conditions to execution:</b> None
	 * @param buffSizeIncrement <code>int</code> indicating number of bytes by which buffer will be incremented when capacity is needed
	 */
	public void setBufferIncrementSize(int buffSizeIncrement) {
		// No check is made here. assureBufferSpace divides by this value, so it must be positive
		// before the next put.
		bufferSizeIncrement = buffSizeIncrement;
	}


	/**
	 * Set current position within buffer where next byte is to be placed.
	 * <p> <b>Post-Conditions after execution:</b>
	 * <ul>
	 * <li>Next put will place byte at new position
	 * </ul>
	 * @param position <code>int</code> indicating position within buffer at which to place next byte of data
	 */
	public void setPosition(int position) {
		// check for negative position
		if (position < 0)
			currentBufferInsertPosition = 0;
		else
			// if not above the end of the buffer, and not indicative of end, then just use the given value
			if (position <= numBytesPlacedInBuffer && position != END_OF_BUFFER)
				currentBufferInsertPosition = position;
			else
				currentBufferInsertPosition = numBytesPlacedInBuffer;
	}
}
