package cydarex.jrun.db.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * <code>BaseFileChunkInputStream</code> is connects an <code>InputStream</code>
 * to the read-only portion of a RandomAccessFile.
 */
//  --------------------------------------------------------------------------
class BaseFileChunkInputStream extends InputStream implements BaseLongData
{
	/**
	 * The chunk begins wherever the file pointer is at construction. This stream never seeks, so
	 * nothing else may move the pointer while the stream is read. position counts bytes consumed,
	 * from 0 up to length.
	 */
	private static String	    footprint = "$Revision:   1.1  $";

	RandomAccessFile 			file;
	long						length;
	long						position;
	
//  --------------------------------------------------------------------------
/**
 * Instantiate Stream object specifing a defined chunk of a file.
 * <p>
 *
 */
//  --------------------------------------------------------------------------
protected BaseFileChunkInputStream (RandomAccessFile file, long length)
	{
	this.file     = file;
	this.length   = length;
	this.position = 0;
	}

//  --------------------------------------------------------------------------
/**
 * Query the stream for "how much can I read without blocking?"
 * With respect to the length of the defined chunk, this method will give the
 * answer.
 *
 */
//  --------------------------------------------------------------------------
public int available () throws IOException
	{
	return (int)(length - position);
	}

//  --------------------------------------------------------------------------
/**
 * Signal we are done.
 * However, in this case we made the decision NOT to close the underlying file
 * because other code takes care of that. This method is here to meet the
 * interface requirements.
 *
 */
//  --------------------------------------------------------------------------
public void close () throws IOException
	{
	}

//  --------------------------------------------------------------------------
/**
 * This method is an empty stub.
 * Mark/reset is not supported, so do nothing.
 *
 */
//  --------------------------------------------------------------------------
public synchronized void mark (int readLimit)
	{
	}

//  --------------------------------------------------------------------------
/**
 * Be honest with the user.
 * We cannot do mark/reset, so we say "no".
 *
 */
//  --------------------------------------------------------------------------
public boolean markSupported ()
	{
	return false;
	}

//  --------------------------------------------------------------------------
/**
 * Read an single byte from the stream.
 * <p>
 * If <code>read</code> has reached the end of the chunk, then return (-1) to tell reader.
 * Otherwise, we return the next byte found.
 * 
 * @return The next sequential byte from the file or (-1) to end of file
 */
//  --------------------------------------------------------------------------
public int read () throws IOException
	{
	int	returnValue;
	
	if (this.position == this.length)
		returnValue = -1;
	else
		{
		// The mask turns the signed byte into 0 to 255, so -1 can only mean end of chunk. readByte
		// throws EOFException if the file ends before the chunk does.
		returnValue = this.file.readByte () & 0xFF;
		this.position++;
		}
	
	return returnValue;
	}

//  --------------------------------------------------------------------------
/**
 * Read bytes from the stream.
 * <p>
 * Read one byte at a time until (-1) or the given buffer is full,
 * then return (-1) to tell reader, or return the number of bytes read
 * into the given buffer.
 * 
 * @return The number of bytes read or a (-1) to end of file
 */
//  --------------------------------------------------------------------------
public int read (byte[] bytes) throws IOException
	{
	int	count = 0;
	int	temp  = 0;
	
	// Stops at the end of the buffer or at the first -1, whichever comes first.
	for (int i = 0; i < bytes.length && temp > -1; i++)
		{
		temp = read ();
		if (temp != -1)
			{
			bytes[i] = (byte)temp;
			count++;
			}
		}
	
	// A call that gets no bytes reports -1, the end-of-stream signal.
	return (count == 0 ? -1 : count);
	}

//  --------------------------------------------------------------------------
/**
 * Read bytes from the stream.
 * <p>
 * Read one byte at a time until (-1) or the given buffer is full,
 * then return (-1) to tell reader, or return the number of bytes read
 * into the given buffer.  The indicated offset and length is used for
 * adding to the given buffer.
 * 
 * @return The number of bytes read or a (-1) to end of file
 */
//  --------------------------------------------------------------------------
public int read (byte[] bytes, int offset, int length) throws IOException
	{
	int	count = 0;
	int	temp  = 0;
	
	for (int i = 0; i < length && temp > -1; i++)
		{
		temp = read ();
		if (temp != -1)
			{
			bytes[offset+i] = (byte)temp;
			count++;
			}
		}
	
	return (count == 0 ? -1 : count);
	}

//  --------------------------------------------------------------------------
/**
 * Reset to previous position within the stream.
 * <p>
 * Mark/reset is not supported, so this does nothing.
 */
//  --------------------------------------------------------------------------
public synchronized void reset () throws IOException
	{
	}

//  --------------------------------------------------------------------------
/**
 * Skip the specified number of bytes from the stream's current point,
 * limited to the end of the chunk.
 * 
 * @param skip number of bytes to skip from the current point
 * @return the number of bytes requested to skip, limited to the end of the chunk
 */
//  --------------------------------------------------------------------------
public long skip (long skip) throws IOException
	{
	// Example: with length 100, position 90 and a request of 25, the request is cut to 10.
	long	relativeSpot = this.length - this.position;
	
	if (skip > relativeSpot)
		skip = relativeSpot;

	// position advances by the bytes skipBytes actually skipped, which can be fewer than requested
	// near the end of the file. The clamped request is what is returned.
	this.position += this.file.skipBytes ((int)skip);
	
	return skip;
	}
}
