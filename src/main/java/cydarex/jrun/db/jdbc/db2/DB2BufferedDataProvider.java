/*
 * Serves bytes from one array handed to the constructor, reading through a DataInputStream layered
 * over a BufferedInputStream over a ByteArrayInputStream. empty and receive do nothing, because
 * every byte is already in that array. Any IOException from a read is rethrown as a UtilException
 * with NO_MORE_DATA_TO_READ.
 */
package cydarex.jrun.db.jdbc.db2;

import cydarex.jrun.db.util.UtilDataProvider;
import cydarex.jrun.db.util.UtilException;
import cydarex.jrun.db.util.UtilLocalMessages;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public 
class DB2BufferedDataProvider implements UtilDataProvider
{
    static String footprint = "$Revision:   1.3  $";
    ByteArrayInputStream bais;
    BufferedInputStream bis;
    DataInputStream dis;

    public DB2BufferedDataProvider( byte[] data )
    {
	bais = new ByteArrayInputStream(data);
	bis = new BufferedInputStream(bais);
	dis = new DataInputStream(bis);
    }

    public void empty() throws UtilException
    {
    }
    
    public int getArrayOfBytes(byte[] b, int off, int len) throws UtilException
    {
	try {
	    // Returns the count actually read, which can be less than len; at the end of the array it
	    // is -1, not an exception.
	    return dis.read(b, off, len);
	} catch (IOException ioe) {
	    throw new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, ioe.getMessage());
	}
    }

    public byte getByte() throws UtilException
    {
	try {
	    // read gives an int from 0 to 255, or -1 at the end; the cast narrows it, so the end comes
	    // back as the byte -1.
	    return (byte)dis.read();
	} catch (IOException ioe) {
	    throw new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, ioe.getMessage());
	}
    }

    public void receive() throws UtilException
    {
    }

}
