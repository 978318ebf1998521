package cydarex.jrun.db.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

// This is an implementation of the UtilDataProvider interface for use
// with a general socket.

public class UtilSocketDataProvider implements UtilDataProvider
	{
	// Version information
	// This gives the version of the file.

	private static String footprint = "$Revision:   1.5  $";

	// Instance Attributes

	private Socket sourceSocket;
	/**
	 * A value of 0 means reads block until data or end of stream. A positive value makes a read
	 * time out, which is reported as NO_MORE_DATA_TO_READ.
	 */
	private int timeoutPeriodForReads;

	// Constructors

	public UtilSocketDataProvider(Socket obj)
		{
		sourceSocket = obj;
		timeoutPeriodForReads = 0;
		}

	// Public Methods

	// This explicitly discards all buffered data from the socket and
	// then returns without throwing a NO_MORE_DATA_TO_READ exception.

	public void empty() throws UtilException
		{
		// Reads in 1024-byte chunks until a read times out. With a timeout of 0 the read blocks,
		// and this loop only ends on end of stream or an error.
		byte b[] = new byte[1024];
		boolean moreData = true;

		while (moreData == true)
			{
			try
				{
				// We don't care what we get - empty means you will never hear from it again.
				getArrayOfBytes(b, 0, b.length);
				}
			catch (UtilException ex)
				{
				if (ex.getReason() == UtilLocalMessages.NO_MORE_DATA_TO_READ)
					{
					moreData = false;
					}
				else
					{
					throw ex;
					}
				}
			}
		}

	// This reads bytes from the socket.  If no read timeout has been set the
	// socket read will block until enough data arrives.

	public int getArrayOfBytes(byte b[], int offset, int len) throws UtilException
		{
		if (len <= 0)
			{
			return 0;
			}

		try
			{
			int savedTimeoutValue = sourceSocket.getSoTimeout();

			if (savedTimeoutValue != timeoutPeriodForReads)
				{
				// The socket's own timeout is swapped in only for this read.
				sourceSocket.setSoTimeout(timeoutPeriodForReads);
				}

			int numBytesLeftToRead = len;

			// The read call may or may not provide the number of bytes that we've supplied.
			// We'll continue the read loop if there is still some left to read.

			while (numBytesLeftToRead > 0)
				{
				int numBytesReturnedBySingleRead = sourceSocket.getInputStream().read(
					b, offset + len - numBytesLeftToRead, numBytesLeftToRead);

				// End of stream in the middle of a read is thrown. The bytes already copied into b
				// are discarded from the caller's view.
				if (numBytesReturnedBySingleRead == -1)
					{
					throw new UtilException(UtilLocalMessages.END_OF_STREAM);
					}

				numBytesLeftToRead -= numBytesReturnedBySingleRead;
				}

			// This restore is skipped when the read throws, so after a timeout or error the socket
			// keeps timeoutPeriodForReads.
			if (savedTimeoutValue != timeoutPeriodForReads)
				{
				sourceSocket.setSoTimeout(savedTimeoutValue);
				}

			// The method either fills all len bytes or throws; it never returns a partial count.
			return len;
			}
		catch (InterruptedIOException e)
			{
			throw new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ);
			}
		catch (IOException e)
			{
			throw new UtilException(UtilLocalMessages.GENERIC_SYSTEM_ERROR, e.getMessage());
			}
		}

	// This reads a single byte from the socket.

	public byte getByte() throws UtilException
		{
		try
			{
			int savedTimeoutValue = sourceSocket.getSoTimeout();

			if (savedTimeoutValue != timeoutPeriodForReads)
				{
				sourceSocket.setSoTimeout(timeoutPeriodForReads);
				}

			int b = sourceSocket.getInputStream().read();

			if (savedTimeoutValue != timeoutPeriodForReads)
				{
				sourceSocket.setSoTimeout(savedTimeoutValue);
				}

			if (b == -1)
				{
				throw new UtilException(UtilLocalMessages.END_OF_STREAM);
				}

			// The int from 0 to 255 is narrowed to a signed byte, so 200 comes back as -56.
			return (byte) b;
			}
		catch (InterruptedIOException e)
			{
			throw new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ);
			}
		catch (IOException e)
			{
			throw new UtilException(UtilLocalMessages.GENERIC_SYSTEM_ERROR, e.getMessage());
			}
		}

	// This is a signalling method so that we know what sorts of operations the
	// caller does.  In this case the caller is signalling that it wants to
	// receive more data.

	public void receive() throws UtilException
		{
		}

	public void setTimeoutValue(int timeoutValue)
		{
		timeoutPeriodForReads = timeoutValue;
		}
	}
