package cydarex.jrun.db.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * UtilASCIIInputStreamToCharacterReader
 * allows a server to get an input buffer from a client that is a "stream" of
 * ASCII bytes sent to it.  These bytes can be read as characters outputted as a
 * character stream.
 */

public class UtilASCIIInputStreamToCharacterReader extends Reader {
	private static String footprint =
	"$Revision:   1.0  $";


	/**	Stream of ASCII input to be read as character output. */
	InputStream asciiInputStream;


	/**
	 * This constructor creates a UtilASCIIInputStreamToCharacterReader
	 * object and intializes variables and data that all constructors require.
	 * @param asciiInputStream input stream that feeds ASCII characters from which it reads
	 */
	public UtilASCIIInputStreamToCharacterReader(InputStream asciiInputStream) {
		this.asciiInputStream = asciiInputStream;
	}


	/**
	 * Close the stream that feeds characters to this object.
	 * <p> <b>Pre-Conditions to execution:</b> None
	 * @exception IOException is thrown if there is a problem in performing the operation
	 */
	public void close() throws IOException {
		asciiInputStream.close();
	}


	/**
	 * Read the next character from the stream and return it as an integer.
	 * Return -1 if at end.
	 * <p> <b>Pre-Conditions to execution:</b> None
	 * <p> <b>Post-Conditions after execution:</b>
	 * <ul>
	 * <li>Returns -1 or a non-negative value that represents a UCS-2 character
	 * </ul>
	 * @return <code>int</code> value read from the stream, or -1 if none
	 * @exception IOException is thrown if there is a problem in performing the operation
	 */
	public int read() throws IOException {
		// Each byte becomes one char with the same value, 0 to 255, and no decoding is done; -1
		// from the stream passes through as end.
		return asciiInputStream.read();
	}


	/**
	 * Read the requested amount of characters from the stream and place into the given array.
	 * Return number of characters actually read, return -1 at end.
	 * <p> <b>Pre-Conditions to execution:</b> None
	 * @param carray <code>char[]</code> into which the number of characters requested will placed
	 * @param offset <code>int</code> denoting start offset in array in which to place characters
	 * @param len <code>int</code> containing number of characters to read from the stream
	 * @return <code>int</code> number of characters actually read from the stream
	 * @exception IOException is thrown if there is a problem in performing the operation
	 */
	public int read(char[] carray, int offset, int len) throws IOException {
		int ch, numCharsRead;
		boolean done;

		// A zero or negative length reads nothing and returns 0, not -1, even at end of stream.
		if (len <= 0)
			return 0;

		numCharsRead = 0;
		done = false;

		// Reads one byte at a time until len chars are stored or the stream ends, so it blocks
		// until one of the two happens.
		while (!done) {
			ch = this.read();

			if (ch == -1)
				done = true;
			else {
				carray[offset + numCharsRead] = (char)ch;

				if (++numCharsRead == len)
					done = true;
			}
		}

		// Returns -1 only when the end came before any char was stored. A partial fill returns its
		// count, and the next call reports -1.
		if (numCharsRead == 0)
			return -1;
		else
			return numCharsRead;
	}
}
