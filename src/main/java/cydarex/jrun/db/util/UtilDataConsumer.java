package cydarex.jrun.db.util;

// This interface declares the set of methods required for an object to become
// a data consumer.

public interface UtilDataConsumer
	{
	// Version information
	// This gives the version of the file.

	static String footprint = "$Revision:   1.2  $";

	// Interface Methods

	// This puts a single byte into the data consumer.

	public void putByte(byte b) throws UtilException;

	// This places len bytes into the data consumer starting with b[offset]

	public void putArrayOfBytes(byte b[], int offset, int len) throws UtilException;

	// This method causes any buffered data to now be sent to the consumer.

	public void send() throws UtilException;
	}
