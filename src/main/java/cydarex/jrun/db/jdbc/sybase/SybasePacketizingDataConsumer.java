package cydarex.jrun.db.jdbc.sybase;

import cydarex.jrun.db.util.UtilBufferedDataConsumer;
import cydarex.jrun.db.util.UtilException;
import cydarex.jrun.db.util.UtilPacketizingDataConsumer;

/**
 (Non-API)
 The Sybase implementation of UtilPacketizingDataConsumer
*/
public class SybasePacketizingDataConsumer extends UtilPacketizingDataConsumer {

    private static String footprint = "$Revision:   1.3  $";

    /**
     The message type
    */
    private int messageType;

    /**
     Position of save status field
     @serial
    */
    int savedStatusFieldPos;

/**
 Constructor.
*/
public SybasePacketizingDataConsumer(UtilBufferedDataConsumer ubdc)
{
    // Packets are 512 bytes, including the 8-byte header written in signalStartOfPacket.
    super(ubdc, 512);
    // Full packets are not sent on their own; everything goes out together in send().
    super.setSendPacketWhenFull(false);
}

/**
 Transmits the set of messages.
 @exception UtilException throws a generic UtilException.
*/
public void send() throws UtilException
{
    // Mark the status byte of the last packet as the last
    // packet in the set.
    ((UtilBufferedDataConsumer)dataConsumerObject).setPosition(savedStatusFieldPos);
    // Status 1 marks the final packet; all other packets keep the 0 written at their start.
    writeInt8(1);
    super.send();
}

/**
 Sets the type of the message packet.
 @param messageTypeArg the type of the messages to send.
*/
public void setMessageType(int messageTypeArg)
{
    messageType = messageTypeArg;
}

/**
 Informs the sending engine that no more data is available.
 @param signalIsDueToSend true if the signal is being sent due to the user
 calling send().  false if its being sent due to internal logic
 @exception UtilException throws a generic UtilException.
*/
public void signalEndOfPacket(boolean signalIsDueToSend) throws UtilException
{
    // If the packet is not full, its length field has to be
    // set to the actual number of bytes.
    if(numBytesInCurrentPacket < packetSize)
    {
        // The packet-size field follows the status byte recorded
        // when signalStartOfPacket was called.
        ((UtilBufferedDataConsumer)dataConsumerObject).setPosition(savedStatusFieldPos + 1);

        // Only a short final packet gets its length rewritten; full packets keep the preset 512.
        writeInt16(numBytesInCurrentPacket);

        // Move back to the end of the message.
        ((UtilBufferedDataConsumer)dataConsumerObject).setPosition(Integer.MAX_VALUE);
    }
}

/**
 Signals the start of the next packet.
 @exception UtilException throws a generic UtilException.
*/
protected void signalStartOfPacket() throws UtilException
{
    // For message type 2, every packet after the first since the last send uses type 15.
    if(messageType == 2 && numPacketsCreatedSinceSend >= 1)
    {
        // Write subsequent message type (0x0f)
        writeInt8(15);
    }
    else
    {
        // Write the message type
        writeInt8(messageType);
    }

    // The position of the status byte is saved so that send() and signalEndOfPacket can patch it
    // and the length after it.
    savedStatusFieldPos = ((UtilBufferedDataConsumer)dataConsumerObject).getPosition();

    // Write the status indicating this is not the last buffer.
    // This might be modified later...
    writeInt8(0);
    
    // Packet size is initialized to the full size; it is
    // corrected for the last buffer.
    writeInt16(packetSize);
    
    // Write the SPID
    writeInt16(0);
    
    // Packet ID
    writeInt8(1);
    
    // Window (unused)
    writeInt8(0);
    
    // For header
    numBytesInCurrentPacket += 8;
}

/**
 Write two bytes.
 @param value Two-byte value.
*/
private void writeInt16(int value) throws UtilException
{
	// Values are written high byte first.
	dataConsumerObject.putByte((byte)((value >> 8) & 0xff));
	dataConsumerObject.putByte((byte)(value & 0xff));
}

/**
 Write one byte.
 @param value One-byte value.
*/
private void writeInt8(int value) throws UtilException
{
	dataConsumerObject.putByte((byte)value);
}

}
