package cydarex.jrun.db.util;

import java.io.IOException;
import java.net.Socket;

// This is an implementation of the UtilDataConsumer interface for use
// with a general socket.

public class UtilSocketDataConsumer implements UtilDataConsumer
	{
	// Version information
	// This gives the version of the file.

	private static String footprint = "$Revision:   1.2  $";

	// Instance Attributes

	private Socket destinationSocket;

	// Constructors

	public UtilSocketDataConsumer(Socket obj)
		{
		destinationSocket = obj;
		}

	// Public Methods

	public void putArrayOfBytes(byte b[], int offset, int len) throws UtilException
		{
		// Zero or negative lengths return before the socket is touched.
		if (len <= 0)
			{
			return;
			}

		try
			{
			// Write out the byte buffer to the destination.

			destinationSocket.getOutputStream().write(b, offset, len);
			}
		catch (IOException e)
			{
			// The IOException is reduced to its message text. The original exception is not
			// attached.
			throw new UtilException(UtilLocalMessages.GENERIC_SYSTEM_ERROR, e.getMessage());
			}
		}

	public void putByte(byte b) throws UtilException
		{
		try
			{
			destinationSocket.getOutputStream().write(b);
			}
		catch (IOException e)
			{
			throw new UtilException(UtilLocalMessages.GENERIC_SYSTEM_ERROR, e.getMessage());
			}
		}

	public void send() throws UtilException
		{
		try
			{
			// This flushes the socket output stream. Nothing here buffers data, so send adds no
			// framing of its own.
			destinationSocket.getOutputStream().flush();
			}
		catch (IOException e)
			{
			throw new UtilException(UtilLocalMessages.GENERIC_SYSTEM_ERROR, e.getMessage());
			}
		}
	}
