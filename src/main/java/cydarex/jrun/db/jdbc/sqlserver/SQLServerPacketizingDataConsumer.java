package cydarex.jrun.db.jdbc.sqlserver;

import cydarex.jrun.db.jdbc.sqlserver.tds.TDSConstants;
import cydarex.jrun.db.util.UtilBufferedDataConsumer;
import cydarex.jrun.db.util.UtilByteOrderedDataWriter;
import cydarex.jrun.db.util.UtilException;
import cydarex.jrun.db.util.UtilPacketizingDataConsumer;

/**
 *
 * class SQLServerPacketizingDataConsumer
 * Packetizing consumer that writes SQL Server packet headers around the data
 * passed to the lower data consumer.
 */

public class SQLServerPacketizingDataConsumer extends UtilPacketizingDataConsumer {
  
  private static String footprint = "$Revision:   1.8  $";

  /**
   * Also written as the length in every header; signalEndOfPacket later overwrites it with the
   * actual byte count.
   */
  private static int DEFAULT_PACKET_SIZE = 4096;
  private int messageType;

  int			savedStatusFieldPos;
  private UtilByteOrderedDataWriter byteOrderedDataWriter;

  public SQLServerPacketizingDataConsumer(UtilBufferedDataConsumer obj) {
    super(obj, DEFAULT_PACKET_SIZE);
    // Packets are not flushed as they fill, so all packets of a message stay in the buffer until
    // send.
    super.setSendPacketWhenFull(false);
  }

  public void send() throws UtilException {
    // Messages of type 13 get a packet header written just before sending.
    if(messageType == TDSConstants.TDS_MESSAGE_TYPE_LOGOUT) {
      // atPacketBoundary is set only around this header write and cleared right after.
      atPacketBoundary = true;
      signalStartOfPacket();
      atPacketBoundary = false;
    }
    super.send();
  }

  public void setByteOrderedDataWriter(UtilByteOrderedDataWriter byteOrderedDataWriterArg) {
    byteOrderedDataWriter = byteOrderedDataWriterArg;
  }

  public void setMessageType(int messageTypeArg) {
    messageType = messageTypeArg;
  }

  public void signalEndOfPacket(boolean signalIsDueToSend) throws UtilException {
    // write the length of the packet into the packet header (after the saved status position) as
    // a 16 bit integer value, using big-endian format.
    boolean isInBigEndian = byteOrderedDataWriter.isInBigEndian();
    ((UtilBufferedDataConsumer)dataConsumerObject).setPosition(savedStatusFieldPos+1);
    byteOrderedDataWriter.setToBigEndian();

    byteOrderedDataWriter.writeInt16(numBytesInCurrentPacket);

    ((UtilBufferedDataConsumer)dataConsumerObject).setPosition(Integer.MAX_VALUE);

	// Need to reset the byte ordering to the way it was coming into this method.
	if (isInBigEndian) {
		byteOrderedDataWriter.setToBigEndian();
	}
	else {
		byteOrderedDataWriter.setToLittleEndian();
	}

  }
     
  protected void signalStartOfPacket() throws UtilException {
    // write 8 bytes of header data (packetType byte, status byte, 2-byte length field, 2-byte
    //  SPID, packet number byte, window byte)
    // The position of the status field is saved, since the status is not always known before the
    //   message is constructed; it depends on whether the data fit in a single packet.
    // Remember the current endian-ness that we should reset later.
    boolean isInBigEndian = byteOrderedDataWriter.isInBigEndian();
    byteOrderedDataWriter.writeInt8(messageType);

    // If there was a previous packet for this request, then reset the status field
    //  of that packet to 4 (not end of message).
    if (numPacketsCreatedSinceSend > 0) {
      ((UtilBufferedDataConsumer)dataConsumerObject).setPosition(savedStatusFieldPos);

      byteOrderedDataWriter.writeInt8(4);

      ((UtilBufferedDataConsumer)dataConsumerObject).setPosition(Integer.MAX_VALUE);
    }

    // Note that this position is the location of the packet's status field.
    savedStatusFieldPos = ((UtilBufferedDataConsumer)dataConsumerObject).getPosition();

    byteOrderedDataWriter.writeInt8(1); // end of message
    byteOrderedDataWriter.setToBigEndian();
    byteOrderedDataWriter.writeInt16(DEFAULT_PACKET_SIZE);
    byteOrderedDataWriter.writeInt16(0); // SPID
    // Packet numbers restart at 1 after each send.
    byteOrderedDataWriter.writeInt8(numPacketsCreatedSinceSend + 1);
    byteOrderedDataWriter.writeInt8(0); // Window (not used)

    // The header counts toward the packet length: 8 = 1+1+2+2+1+1 bytes.
    numBytesInCurrentPacket += 8;

	// Need to reset the byte ordering to the way it was coming into this method.
	if (isInBigEndian) {
		byteOrderedDataWriter.setToBigEndian();
	}
	else {
		byteOrderedDataWriter.setToLittleEndian();
	}
  }
}
