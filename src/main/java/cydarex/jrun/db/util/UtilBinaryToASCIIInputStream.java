package cydarex.jrun.db.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * UtilBinaryToASCIIInputStream
 * allows a server to get an input buffer from a client that is a "stream" of
 * BINARY bytes sent to it.  These bytes can be read as ASCII characters outputted as
 * an ASCII input stream.
 */

public class UtilBinaryToASCIIInputStream extends InputStream {
	private static String footprint =
		"$Revision:   1.1  $";

	/**	Stream of binary input to be read as ASCII character output. */
	InputStream binaryInputStream;

	/**	Last byte read from the binary input stream. */
	private int lastByteRead;

	/**	0=high order nibble, 1=lower order nibble. */
	private int nibbleReadPosition;

	/**	Hexadecimal digits.  */
	private final String HEX_DIGITS =
		"0123456789ABCDEF";


	/**
	 * This constructor creates a UtilBinaryToASCIIInputStream
	 * object and intializes variables and data that all constructors require.
	 * @param binaryInputStream <code>InputStream</code> object from which binary bytes are read
	 */
	public UtilBinaryToASCIIInputStream(InputStream binaryInputStream) {
		this.binaryInputStream = binaryInputStream;
		lastByteRead = 0;
		nibbleReadPosition = 0;
	}


	/**
	 * Read next BINARY byte in input stream, present the ASCII representation of the
	 * two nibbles making up the byte, then present the representation of the second
	 * nibble when requested again.  Return -1 if at end.
	 * <p> <b>Pre-Conditions to execution:</b> None
	 * <p> <b>Post-Conditions after execution:</b>
	 * <ul>
	 * <li>Returns an int that is the ASCII representation of the a nibble in the hex
	 * equivalent of the binary BLOB in the stream, or -1 when there are no more bytes to send
	 * </ul>
	 * @return <code>int</code> ASCII representation of a required nibble in the hex equivalent of the binary stream, or -1 if at end
	 * @exception IOException is thrown if there is a problem in performing the operation
	 */
	public int read() throws IOException {
		Integer nextNibble = new Integer(-1);

		// A new byte is fetched only before its high nibble. Once the source returns -1 it is
		// never read again, and every later call returns -1.
		if (nibbleReadPosition == 0 && lastByteRead != -1) {
			lastByteRead = binaryInputStream.read();
		}

		if (lastByteRead != -1) {
			if (nibbleReadPosition == 0) {
				// read() gives 0 to 255, so the shift yields 0 to 15 with no sign bits.
				nextNibble = new Integer(lastByteRead >> 4);       // high order nibble
				nibbleReadPosition = 1;
			} else {
				nextNibble = new Integer(lastByteRead & 0xF);      // low order nibble
				nibbleReadPosition = 0;
			}

			// Example: byte 0x3C yields '3' (51) on one call and 'C' (67) on the next, so the
			// output is twice as long as the input.
			nextNibble = (new Integer(HEX_DIGITS.charAt(nextNibble .intValue())));
		}

		return nextNibble .intValue();
	}
}
