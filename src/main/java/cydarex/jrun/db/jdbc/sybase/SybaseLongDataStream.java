package cydarex.jrun.db.jdbc.sybase;

import cydarex.jrun.db.util.UtilByteOrderedDataReader;
import cydarex.jrun.db.util.UtilException;

import java.io.IOException;
import java.io.InputStream;

/**
 This implementation of <code>InputStream</code> pulls up to
 N bytes of long data from the server.
 
 This allows the system to deliver arbitrarily large data
 without having to allocate mass quantities of memory.
*/

public class SybaseLongDataStream extends InputStream
{

    /**
     * Identifier kept as a class constant; it is not read elsewhere in this class.
     */
    private static String footprint = "$Revision:   1.2  $";

    /**
     (Non-API)
     The DataReader
     @serial
    */
    private UtilByteOrderedDataReader reader;

    /**
     (Non-API)
     Up to N bytes to be returned.
     @serial
    */
    private long totalDataSize;

    /**
     (Non-API)
     Number of bytes already returned
     @serial
    */
    private long numBytesReturned;

    /**
     (Non-API)
     Construct a stream of <code>dataSize</code> bytes that 
     obtains the data from a <code>UtilByteOrderedDataReader</code>
     @param readerArg the object that reads the data
     @param dataSize the number of bytes to read
    */
    public SybaseLongDataStream(UtilByteOrderedDataReader readerArg, long dataSize)
    {
        reader = readerArg;
        totalDataSize = dataSize;
        numBytesReturned = 0;
    }

    /**
     Closes this InputStream and discards any bytes of the data
     which have not been read yet.
     <br>
    */
    public void close()
    {
        // Necessary if the InputStream has not been read entirely.
        // This is identical to the driver sorting through any rows not
        // fetched by the application.
        int numRemainingBytes = (int) (totalDataSize - numBytesReturned);
        if(numRemainingBytes > 0)
        {
            try
            {
                // Unread bytes must be consumed so the shared reader stays positioned at the next
                // reply token.
                reader.readAndDiscardBytes(numRemainingBytes);
            }
            catch(Exception e)
            {
                // Errors while discarding are ignored.
            }

            // Marking everything as returned makes a second close, or a later read, do nothing.
            numBytesReturned = totalDataSize;
        }
    }

    /**
     Reads one byte from this InputStream. Since it only reads one
     byte, it is inefficient and not recommended.
     <br>
     @return Value that was read or -1 if EOS.
    */
    public int read() throws IOException
    {
        if(numBytesReturned >= totalDataSize)
        {
            return -1;
        }

        try
        {
            // Each call consumes one byte from the shared reader.
            int returnValue = reader.readUnsignedInt8();
            numBytesReturned++;
            return returnValue;
        }
        catch(UtilException e)
        {
            // Read errors are passed on to the caller.
            throw new IOException(e.getMessage());
        }
    }

    /**
     Reads up to len bytes from this InputStream to the array b,
     starting at element b[off]. This method performs better than
     the read() method.
     <br>
    */
    public int read(byte[] b, int off, int len) throws IOException
    {
        if(numBytesReturned >= totalDataSize)
        {
            return -1;
        }

        try
        {
            // Reads are clipped to the remaining bytes, e.g. 100 left and len 4096 gives 100, so
            // the stream never reads past its own data.
            if(len > totalDataSize - numBytesReturned)
            {
                len = (int)totalDataSize - (int)numBytesReturned;
            }

            // The whole clipped length is read at once, so the count returned always equals the
            // clipped len.
            reader.readBytes(b, off, len);
            numBytesReturned += len;
            return len;
        }
        catch(UtilException e)
        {
            // Read errors are passed on to the caller.
            throw new IOException(e.getMessage());
        }
    }
}
