package cydarex.jrun.db.util;

// This interface declares the set of methods required for an object to become
// a data provider.

public interface UtilDataProvider
	{
	// Version information
	// This gives the version of the file.

	static String footprint = "$Revision:   1.1  $";

	// Interface Methods

	// This explicitly discards any data available from the data provider.  If
	// the provider is buffered, any available data should be discarded and the
	// next read request should cause the data source to supply the next packet
	// or equivalent logical chunk of information.

	public void empty() throws UtilException;

	// This method should try to read len bytes from the data provider starting with
	// b[offset].

	public int getArrayOfBytes(byte b[], int offset, int len) throws UtilException;

	// This method is essentially a request for the next byte from the data stream.

	public byte getByte() throws UtilException;

	// This method is essentially a declaration by the caller that it is now ready to
	// receive another message of bytes (if the data provider is buffered and a flush
	// was not previously called, we don't know what the caller should do with any
	// previously read bytes).

	public void receive() throws UtilException;
	}
