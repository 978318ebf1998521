package cydarex.jrun.db.util;

// This is an abstract class which handles the pattern of showing packets
// of data being passed using the UtilDataConsumer interface.  The assumption
// for the sake of the current implementation of this class is that all
// packets, unless some additional information is provided separately, can
// be assumed to be a specific size.  If current needs require we can
// later add support for having packets self-describe or having packet
// sizes specifically passed to this object for a specific data write.

public abstract class UtilPacketizingDataConsumer implements UtilDataConsumer
	{
	// Version information
	// This gives the version of the file.

	private static String footprint = "$Revision:   1.3  $";

	// Instance Attributes

	protected UtilDataConsumer dataConsumerObject;
	/**
	 * Bytes placed in the open packet, always kept between 0 and packetSize. When it reaches
	 * packetSize the packet closes and the count goes back to 0.
	 */
	protected int numBytesInCurrentPacket;
	/**
	 * Counts the full packets held back while sendPacketWhenFull is false. It is reset by every
	 * send.
	 */
	protected int numPacketsCreatedSinceSend;
	protected boolean sendPacketWhenFull;
	protected int packetSize;
	protected boolean atPacketBoundary;

	// Constructors

	public UtilPacketizingDataConsumer(UtilDataConsumer obj, int packetSizeArg)
		{
		dataConsumerObject = obj;
		// A packet size that is not positive is ignored, which leaves packetSize at 0. With a size
		// of 0, putByte never sees the count equal the size.
		setPacketSize(packetSizeArg);
		numBytesInCurrentPacket = 0;
		numPacketsCreatedSinceSend = 0;
		sendPacketWhenFull = true;
		atPacketBoundary = false;
		}

	// Private Methods

	private void checkForEndOfPacket() throws UtilException
		{
		if (numBytesInCurrentPacket == packetSize)
			{
			atPacketBoundary = true;

			// This is the end of the packet.  Inform the caller and send out
			// a packet if the caller wants us to.

			signalEndOfPacket(false);
			atPacketBoundary = false;

			// When this is true, each full packet is flushed to the inner consumer as soon as it
			// fills. Otherwise full packets accumulate until send is called.
			if (sendPacketWhenFull == true)
				{
				dataConsumerObject.send();
				numPacketsCreatedSinceSend = 0;
				}
			else
				{
				numPacketsCreatedSinceSend++;
				}

			numBytesInCurrentPacket = 0;
			}
		}

	// Public Methods

	public void putArrayOfBytes(byte b[], int offset, int len) throws UtilException
		{
		if (len <= 0)
			{
			return;
			}

		// Writes made from inside a hook go straight to the inner consumer. They are not counted
		// toward the packet.
		if (atPacketBoundary == true)
			{
			// If the caller specifically requested boundary information then
			// deliver the requested number of bytes up to that point and
			// let them do things from here.

			dataConsumerObject.putArrayOfBytes(b, offset, len);
			return;
			}

		int numBytesLeftToSend = len;

		while (numBytesLeftToSend != 0)
			{
			if (numBytesInCurrentPacket == 0)
				{
				// At the start of a packet -- inform caller.

				atPacketBoundary = true;
				signalStartOfPacket();
				atPacketBoundary = false;
				}

			int numBytesToPlaceInCurrentPacket;

			if (packetSize <= 0 || numBytesLeftToSend <= (packetSize - numBytesInCurrentPacket))
				{
				// We have less to place than the rest of the packet.  Luckily for
				// us we're not on a packet boundary.

				numBytesToPlaceInCurrentPacket = numBytesLeftToSend;
				}
			else
				{
				// We can only write what's left in the current packet.

				numBytesToPlaceInCurrentPacket = packetSize - numBytesInCurrentPacket;
				}

			dataConsumerObject.putArrayOfBytes(b, offset + (len - numBytesLeftToSend),
				numBytesToPlaceInCurrentPacket);

			// The whole chunk is always accepted, so the remaining count drops by exactly the
			// planned amount.
			numBytesLeftToSend -= numBytesToPlaceInCurrentPacket;
			numBytesInCurrentPacket += numBytesToPlaceInCurrentPacket;
			checkForEndOfPacket();
			}
		}

	public void putByte(byte b) throws UtilException
		{
		if (atPacketBoundary == true)
			{
			// If the caller specifically requested boundary information then
			// deliver the requested number of bytes up to that point and
			// let them do things from here.

			dataConsumerObject.putByte(b);
			return;
			}

		if (numBytesInCurrentPacket == 0)
			{
			// At the start of a packet -- inform caller.

			atPacketBoundary = true;
			signalStartOfPacket();
			atPacketBoundary = false;
			}

		dataConsumerObject.putByte(b);
		numBytesInCurrentPacket++;
		checkForEndOfPacket();
		}

	public void send() throws UtilException
		{
		// An empty open packet gets no end signal. The inner consumer is still flushed.
		if (numBytesInCurrentPacket > 0)
			{
			atPacketBoundary = true;

			// This is the end of the packet.  Inform the caller that we
			// have used the specific entry point of a packet being
			// "sent" to signal the boundary.

			signalEndOfPacket(true);
			atPacketBoundary = false;
			}

		dataConsumerObject.send();

		numPacketsCreatedSinceSend = 0;
		numBytesInCurrentPacket = 0;
		}

	public void setPacketSize(int packetSizeArg)
		{
		if (packetSizeArg > 0)
			{
			packetSize = packetSizeArg;
			}
		}

	public void setSendPacketWhenFull(boolean sendPacketWhenFullArg)
		{
		sendPacketWhenFull = sendPacketWhenFullArg;
		}

	// This is for the benefit of derived classes.  It is called when a packet
	// ends, either because it is full or because send was called; in the
	// latter case signalIsDueToSend is true.

	protected void signalEndOfPacket(boolean signalIsDueToSend) throws UtilException
		{
		}

	// This is for the benefit of derived classes.  It is called before the
	// first byte of a new packet is placed.

	protected void signalStartOfPacket() throws UtilException
		{
		}
	}
