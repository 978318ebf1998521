/*
 * Wraps an InputStream, counts the bytes handed out, checks them against an expected total and can
 * cap how many are returned. Every call locks on a synchronizer object, which is the wrapper
 * itself unless setSynchronizer replaces it so that several objects share one lock. Calls that
 * touch the stream after close throw an IOException, and close itself may be repeated.
 */
package cydarex.jrun.db.jdbc.base;

import java.io.IOException;
import java.io.InputStream;

class BaseInputStreamWrapper extends InputStream implements BaseLongData
{
	static private String footprint =
		"$Revision:   1.5  $";

	Object			synchronizer;

	InputStream		is;
	boolean			closed;
	/**
	 * Expected byte count; -1 turns off the check and leaves only the counting.
	 */
	int			numTotalBytesInStream;
	int			numBytesReturned;
	/**
	 * Cap on bytes returned; the default of Integer.MAX_VALUE sets no practical limit.
	 */
	int			maxBytesToReturn = Integer.MAX_VALUE;
	BaseExceptions	exceptions;

	BaseInputStreamWrapper(InputStream is, int s, BaseExceptions exceptions)
	{

		this.is = is;
		this.exceptions = exceptions;
		numTotalBytesInStream = s;
		numBytesReturned = 0;
		closed = false;

		synchronizer = this;

	}

	public int available()
		throws IOException
	{
		synchronized(synchronizer)
		{
			this.validateClosedState();

			return(is.available());
		}
	}

	public void close()
		throws IOException
	{
		synchronized(synchronizer)
		{
			if(!closed)
			{
				is.close();
				closed = true;
			}
		}
	}

	public synchronized void mark(int readlimit)
	{
		synchronized(synchronizer)
		{
			if(!closed)
				is.mark(readlimit);
		}
	}

	public boolean markSupported()
	{
		synchronized(synchronizer)
		{
			boolean marksupported = false;

			if(!closed)
			{
				marksupported = is.markSupported();
			}

			return(marksupported);
		}
	}


	public int read()
		throws IOException
	{
		synchronized(synchronizer)
		{
			validateClosedState();

			if(numBytesReturned == maxBytesToReturn)	    return(-1);

			int		c = is.read();

			/*
			 * Verify the data matches what it should be.  If not, return -2.
			 * A total of -1 means the stream is read to its end.
			 */

			if(numTotalBytesInStream != -1)
			{
				// With an expected total of 10, an 11th byte or an end after only 8 bytes both
				// give -2, while an end after exactly 10 bytes gives -1.
				boolean	eof = false;

				if(c != -1)
				{
					numBytesReturned++;

					if(numBytesReturned > numTotalBytesInStream)
						eof = true;
				}
				else
				{
					if(numBytesReturned != numTotalBytesInStream)
						eof = true;
				}

				if(eof)
				{
					return(-2);
				}
			}
			else
			{
				if(c > -1)
					numBytesReturned++;
			}

			return(c);
		}
	}

	public int read(byte[] b)
		throws IOException
	{
		int c;

		synchronized(synchronizer)
		{
			c = read(b, 0, b.length);
		}

		return(c);
	}

	public int read(byte[] b, int off, int len)
		throws IOException
	{
		synchronized(synchronizer)
		{
			validateClosedState();

			if(numBytesReturned > maxBytesToReturn)
				return(-1);

			// Clamps the request to what remains under the cap; for example, with cap 100, 95
			// bytes returned and len 10, at most 5 bytes are read.
			if(numBytesReturned + len > maxBytesToReturn)
				len = maxBytesToReturn - numBytesReturned;

			int	c = is.read(b, off, len);

			/*
			 * Verify the data matches what it should be.  If not, return -2.
			 * A total of -1 means the stream is read to its end.
			 */

			if(numTotalBytesInStream != -1)
			{
				boolean	eof = false;

				if(c != -1)
				{
					numBytesReturned += c;

					if(numBytesReturned > numTotalBytesInStream)
						eof = true;
				}
				else
				{
					if(numBytesReturned != numTotalBytesInStream)
						eof = true;
				}

				if(eof)
				{
					return(-2);
				}
			}
			else
			{
				if(c > -1)
					numBytesReturned += c;
			}

			return(c);
		}
	}

	public synchronized void reset()
		throws IOException
	{
		synchronized(synchronizer)
		{
			validateClosedState();

			is.reset();
		}
	}

	/**
	 * Replacing the lock object while another thread holds the old one lets calls on both locks
	 * run at the same time.
	 */
	void setSynchronizer(Object synchronizer)
	{
		this.synchronizer = synchronizer;
	}

	public long skip(long n)
		throws IOException
	{
		synchronized(synchronizer)
		{
			validateClosedState();

			return(is.skip(n));
		}
	}

	void validateClosedState()
		throws IOException
	{
		// The message is taken from the exception table entry for code 6010.
		if(closed)
			throw new IOException(
				exceptions.getException(6010).getMessage());
	}
}
