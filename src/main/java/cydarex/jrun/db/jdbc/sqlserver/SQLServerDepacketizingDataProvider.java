package cydarex.jrun.db.jdbc.sqlserver;

import cydarex.jrun.db.util.UtilByteOrderedDataReader;
import cydarex.jrun.db.util.UtilDataProvider;
import cydarex.jrun.db.util.UtilDepacketizingDataProvider;
import cydarex.jrun.db.util.UtilException;
import cydarex.jrun.db.util.UtilLocalMessages;

/**
 * Operates similarly to UtilDepacketizingDataProvider except
 * that this class differentiates between a empty message buffer
 * and a full one.  A TDS message composed of multiple packets can
 * have padded bytes at the end of the last packet where the empty
 * message buffer condition occurs.  We therefore want to keep track
 * of the state of the input stream so that we do not encounter an
 * error when we attempt to empty out the remaining message buffer.
 * 
 */
public class SQLServerDepacketizingDataProvider extends UtilDepacketizingDataProvider {

	private static String footprint = "$Revision:   1.4  $";

	private int messageType;
	private int statusField;
	private boolean noMoreDataToRead;
	private UtilByteOrderedDataReader byteOrderedDataReader;

	public SQLServerDepacketizingDataProvider(UtilDataProvider dataProvider) {
		super(dataProvider);
		// A starting size only: signalStartOfPacket replaces it with the length from each packet
		// header.
		setPacketSize(4096);
		// Nothing can be read until receive() starts a message; a read before that throws error
		// 1001.
		noMoreDataToRead = true;
	}

	/**
	 * Empties out the remaining message buffer up to the
	 * length specified in the header
	 */
	public void empty() throws UtilException {
		// Loops because only a read in the final packet sets noMoreDataToRead, so this discards
		// the padded tail of the message. Each pass stays within the current packet; at a packet
		// boundary one byte is read first, so that the next header tells whether it is the last.
		while (!noMoreDataToRead) {
			if (numBytesReadFromCurrentPacket == 0) {
				getByte();
			} else {
				getArrayOfBytes(new byte[packetSize], 0, packetSize - numBytesReadFromCurrentPacket);
			}
		}
	}

	/**
	 * Gets at most the number of bytes requested.  This method
	 * will never exceed reading more than the current message
	 * buffer.
	 *
	 * @param transferBuffer The client buffer to receive the data.
	 * @param transferBufferOffset The offset in the client buffer to begin.
	 * @param numBytesToRead The number of bytes to copy in.
	 * @return The number of bytes actually read.
	 * @exception UtilException There is an error reading the data.
	 */
	public int getArrayOfBytes(byte[] transferBuffer, int transferBufferOffset, int numBytesToRead) throws UtilException {
		if (noMoreDataToRead) {
			throw new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ);
		}
		// status bit 1 marks the last packet of the message
		if ((statusField & 1) != 0) {
			// In the last packet the read is clamped to what remains, so padding past the declared
			// length is never requested. For example, with a packet size of 100, 90 bytes read and
			// 20 asked, only 10 are read.
			if (numBytesReadFromCurrentPacket + numBytesToRead >= packetSize) {
				noMoreDataToRead = true;
				numBytesToRead = packetSize - numBytesReadFromCurrentPacket;
			}
		}
		return super.getArrayOfBytes(transferBuffer, transferBufferOffset, numBytesToRead);
	}

	/**
	 * Gets the next byte.  This method will always check
	 * to make sure the next byte read will not go beyond
	 * the current message buffer read.
	 *
	 * @return The next byte.
	 */
	public byte getByte() throws UtilException {
		if (noMoreDataToRead) {
			throw new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ);
		}
		if ((statusField & 1) != 0) {
			if (numBytesReadFromCurrentPacket + 1 == packetSize) {
				// we are on the last byte declared by the packet
				// so consider the input stream to be empty
				noMoreDataToRead = true;
			}
		}
		return super.getByte();
	}

	/**
	 * Marks the message as read when the last packet ends, also where the
	 * read began at its header (getByte checks before the header is read).
	 */
	protected void signalEndOfPacket() throws UtilException {
		if ((statusField & 1) != 0) {
			noMoreDataToRead = true;
		}
		super.signalEndOfPacket();
	}

	/**
	 * Allows the receiving of more packets from the start of
	 * a new message buffer once the end of one has been reached.
	 */
	public void receive() throws UtilException {
		super.receive();
		// Re-arms reads for the new message after the base class has received it.
		noMoreDataToRead = false;
	}

	/**
	 * Sets the data reader to be used to read from the message
	 * buffer as a header.
	 */
	public void setByteOrderedDataReader(UtilByteOrderedDataReader byteOrderedDataReaderArg) {
		byteOrderedDataReader = byteOrderedDataReaderArg;
	}

	/**
	 * Sets the message type.
	 */
	public void setMessageType(int messageTypeArg) {
		messageType = messageTypeArg;
	}

	/**
	 * It initializes information it read from the beginning
	 * of a new message.   It also updates the number of bytes that we 
	 * have already read from this packet.
	 */
	protected void signalStartOfPacket() throws UtilException {
		// The length field must be read big-endian, so the caller's byte order is saved here and
		// restored at the end.
		boolean isInBigEndian = byteOrderedDataReader.isInBigEndian();
		messageType = byteOrderedDataReader.readInt8();
		statusField = byteOrderedDataReader.readInt8();
		byteOrderedDataReader.setToBigEndian();
		// The length covers the whole packet including its 8-byte header, which is why it becomes
		// the packet size.
		int messageLength = byteOrderedDataReader.readUnsignedInt16();
		setPacketSize(messageLength);
		byteOrderedDataReader.setToLittleEndian();
		// The remaining header fields are read only to step past them.
		byteOrderedDataReader.readUnsignedInt16();
		byteOrderedDataReader.readInt8();
		byteOrderedDataReader.readAndDiscardBytes(1);
		// the packet header is 8 bytes long
		numBytesReadFromCurrentPacket += 8;
		if (isInBigEndian) {
			byteOrderedDataReader.setToBigEndian();
		} else {
			byteOrderedDataReader.setToLittleEndian();
		}
	}

}
