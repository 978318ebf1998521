package cydarex.jrun.db.util;

// This is an abstract class which handles the packetizing of a given data
// provider source.  The assumption for the sake of the current implementation
// of this class is that all packets, unless some additional information is
// provided separately, can be assumed to be a specific size.  If current needs
// require we can later add support for having packets self-describe or having
// packet sizes specifically passed to this object for a specific data write.

public abstract class UtilDepacketizingDataProvider implements UtilDataProvider
	{
	// Version information
	// This gives the version of the file.

	private static String footprint = "$Revision:   1.0  $";

	// Instance Attributes

	protected UtilDataProvider dataProvider;
	/**
	 * Counts bytes taken from the current packet. It returns to 0 at each boundary, and the start
	 * hook fires whenever it is 0.
	 */
	protected int numBytesReadFromCurrentPacket;
	protected int packetSize;
	/**
	 * Set true only while a start or end hook is running. During that time, reads inside a hook go
	 * straight to the inner provider and are not counted.
	 */
	protected boolean atPacketBoundary;

	// Constructors

	public UtilDepacketizingDataProvider(UtilDataProvider obj)
		{
		dataProvider = obj;
		numBytesReadFromCurrentPacket = 0;
		packetSize = 1024;
		atPacketBoundary = false;
		}

	// Private Methods

	private void checkForEndOfPacket() throws UtilException
		{
		if (numBytesReadFromCurrentPacket == packetSize)
			{
			atPacketBoundary = true;
			signalEndOfPacket();
			// Cleared after the hook returns. An exception thrown from the hook leaves the flag
			// set, so later reads would bypass the counting.
			atPacketBoundary = false;
			}
		}

	// Public Methods

	public void empty() throws UtilException
		{
		dataProvider.empty();

		numBytesReadFromCurrentPacket = 0;
		atPacketBoundary = false;
		}

	public int getArrayOfBytes(byte b[], int offset, int len) throws UtilException
		{
		if (len <= 0)
			{
			return 0;
			}

		// Reads made from inside a hook bypass packet counting, so they never trigger nested
		// boundary signals.
		if (atPacketBoundary == true)
			{
			// If the caller specifically requested boundary information then
			// deliver the requested number of bytes up to that point and
			// let them do things from here.

			return dataProvider.getArrayOfBytes(b, offset, len);
			}

		int numBytesLeftToRead = len;
		int numTotalBytesRead = 0;

		// Each pass reads at most up to the end of the current packet. For example, with
		// packetSize 1024, 1000 bytes already read, and len 50, the reads are 24 bytes and then 26
		// bytes, with end and start hooks fired in between.
		while (numBytesLeftToRead != 0)
			{
			if (numBytesReadFromCurrentPacket == 0)
				{
				// At the start of a packet -- inform caller.

				atPacketBoundary = true;
				signalStartOfPacket();
				atPacketBoundary = false;
				}

			int numBytesToReadFromCurrentPacket;

			if (numBytesLeftToRead <= (packetSize - numBytesReadFromCurrentPacket))
				{
				// We have less to read than the rest of the packet.  Luckily for us
				// we're not on a packet boundary.

				numBytesToReadFromCurrentPacket = numBytesLeftToRead;
				}
			else
				{
				// We can only read what's left in the current packet.

				numBytesToReadFromCurrentPacket = packetSize - numBytesReadFromCurrentPacket;
				}

			// The destination index advances by the bytes already delivered in earlier passes.
			int numBytesRead = dataProvider.getArrayOfBytes(b, offset + (len - numBytesLeftToRead),
				numBytesToReadFromCurrentPacket);

			numBytesLeftToRead -= numBytesRead;
			numBytesReadFromCurrentPacket += numBytesRead;
			numTotalBytesRead += numBytesRead;

			// A short read stops the loop and returns the partial count. The end-of-packet check
			// is skipped, so the packet stays open.
			if (numBytesRead < numBytesToReadFromCurrentPacket)
				{
				// Something happened to terminate the read before we were able to
				// finish it.

				return numTotalBytesRead;
				}

			checkForEndOfPacket();
			}

		return numTotalBytesRead;
		}

	public byte getByte() throws UtilException
		{
		if (atPacketBoundary == true)
			{
			// If the caller specifically requested boundary information then
			// deliver the requested number of bytes up to that point and
			// let them do things from here.

			return dataProvider.getByte();
			}

		if (numBytesReadFromCurrentPacket == 0)
			{
			// At the start of a packet -- inform caller.

			atPacketBoundary = true;
			signalStartOfPacket();
			atPacketBoundary = false;
			}

		byte b = dataProvider.getByte();
		numBytesReadFromCurrentPacket++;
		checkForEndOfPacket();
		return b;
		}

	public void receive() throws UtilException
		{
		dataProvider.receive();

		// Unlike empty, this leaves atPacketBoundary unchanged.
		numBytesReadFromCurrentPacket = 0;
		}

	public void setPacketSize(int packetSizeArg)
		{
		if (packetSizeArg > 0)
			{
			packetSize = packetSizeArg;
			}
		}

	// This is for the benefit of derived classes.  Usually there is not a specific
	// length of data associated with a packet.  Packets usually contain some form
	// of a message which is either going to end when the marked end of message
	// appears or when the last byte is read.  This function should be called only
	// when all packets messages that were internally supported were delivered
	// successfully.

	protected void signalEndOfPacket() throws UtilException
		{
		// Resetting the count here means that a subclass override must call this method, or the
		// packet will never restart.
		numBytesReadFromCurrentPacket = 0;
		}

	// This is for the benefit of derived classes.  Usually there is not a specific
	// length of data associated with a packet.  For instance packets usually
	// contain some form of message header which indicates the presence of a
	// message and usually the type of message and sometimes additional identifying
	// information.  This function should be called only when a valid packet
	// header has been seen.

	protected void signalStartOfPacket() throws UtilException
		{
		}
	}
