package cydarex.jrun.db.jdbc.sybase;

import cydarex.jrun.db.util.UtilDataProvider;
import cydarex.jrun.db.util.UtilDepacketizingDataProvider;
import cydarex.jrun.db.util.UtilException;
import cydarex.jrun.db.util.UtilLocalMessages;

/**
 * Removes the 8-byte TDS packet headers so callers see one continuous message body.
 */
public class SybaseDepacketizingDataProvider extends UtilDepacketizingDataProvider
{
   private static String footprint = "$Revision:   1.4  $";

   private int messageType;         // type of current TDS message being processed
   private int statusField;         // StatusField from most recent packet header

   private boolean noMoreDataToRead; // signifies that we have finished reading the entire data stream

   public SybaseDepacketizingDataProvider( UtilDataProvider obj )
   {
      super( obj );

      // 512 is only the starting size; each packet header sets the real size.
      this.setPacketSize( 512 );
      this.noMoreDataToRead = true;
   }

   private void checkForEndOfPacket() throws UtilException   // check if packet has been completely read, and clean up if so
   {
      // The packet size includes its header, so a packet ends when the byte count reaches the
      // declared length.
      if ( this.numBytesReadFromCurrentPacket < this.packetSize ) return;
      
      this.numBytesReadFromCurrentPacket = 0;

      // Status bit 1 marks the last packet of a message, after which reads fail until the next
      // receive.
      if ( ( this.statusField & 1 ) != 0 ) {   // if end of message
         this.noMoreDataToRead = true;
      }
   }

   private void checkForStartOfPacket() throws UtilException    // check if we're at start of packet, and if so, process packet header
   {
      // A count of zero means the next bytes are a header; the reads below go straight to the
      // underlying provider so they are not counted as data.
      if ( this.numBytesReadFromCurrentPacket > 0 ) return;  // already past the packet header

      this.messageType = readInt8();
      this.statusField = readInt8();
      int messageLength = readInt16();
      // The length field covers the whole packet, header included, which fits the count of 8 set
      // below.
      this.setPacketSize( messageLength );
      // skip the remaining header fields
      readInt16();
      readInt8();
      readInt8();

      this.numBytesReadFromCurrentPacket = 8;   // header is 8 bytes
   }

   public void empty() throws UtilException
   {
      // Reads and discards the rest of the current message so the stream lines up with the next
      // one.
      if ( this.noMoreDataToRead ) return;

      int size = 512;
      byte[] b = new byte[size];
      
      while ( !this.noMoreDataToRead ) {      
         this.getArrayOfBytes(b, 0, size);
      }
   }

   public int getArrayOfBytes( byte[] b, int offset, int len ) throws UtilException
   {
      // Reads may cross packet boundaries; headers are skipped along the way and reading stops at
      // the end of the message.
      if ( len <= 0 ) return 0;
      
      if ( noMoreDataToRead ) {    // if there is no more data to read
         throw new UtilException( UtilLocalMessages.NO_MORE_DATA_TO_READ );
      }

      int numBytesLeftToRead = len;   // total number of bytes left to read
      int numTotalBytesRead = 0;    // total number of bytes read so far

      while ( numBytesLeftToRead != 0  // haven't yet read in all bytes AND
              && !noMoreDataToRead ) { // there is more data

         this.checkForStartOfPacket();

         int numBytesToReadFromCurrentPacket;
         if ( numBytesLeftToRead <= this.packetSize - this.numBytesReadFromCurrentPacket ) { // the rest fits in the current packet
            numBytesToReadFromCurrentPacket = numBytesLeftToRead;    // then read as many as are left
         } else {                                                    // else read as many as we can from current packet
            numBytesToReadFromCurrentPacket = this.packetSize - this.numBytesReadFromCurrentPacket;
         }

         int numBytesRead = this.dataProvider.getArrayOfBytes(b, offset + numTotalBytesRead, numBytesToReadFromCurrentPacket);
         numBytesLeftToRead -= numBytesRead;
         this.numBytesReadFromCurrentPacket += numBytesRead;
         numTotalBytesRead += numBytesRead;

         // A short read from the underlying provider ends the loop early, and the partial count is
         // returned.
         if (numBytesRead < numBytesToReadFromCurrentPacket) {
            // underlying provider returned fewer bytes than requested
            break;
         }

         this.checkForEndOfPacket();
      }

      return numTotalBytesRead;
   }

   public byte getByte() throws UtilException
   {
      if ( noMoreDataToRead ) {    // if there is no more data to read
         throw new UtilException( UtilLocalMessages.NO_MORE_DATA_TO_READ );
      }

      this.checkForStartOfPacket();

      // This is false only if a header declared a size of 8 or less, which leaves no data bytes.
      if (this.numBytesReadFromCurrentPacket < this.packetSize) {
         byte b = this.dataProvider.getByte();
         this.numBytesReadFromCurrentPacket += 1;

         this.checkForEndOfPacket();
         
         return b;
      } else {
         throw new UtilException( UtilLocalMessages.NO_MORE_DATA_TO_READ );
      }
   }

   private int readInt16() throws UtilException   // read an unsigned big-endian int from 2 bytes
   {
      byte b1 = dataProvider.getByte();
      byte b2 = dataProvider.getByte();
      return ( ( b1 & 0xFF ) << 8 ) + ( b2 & 0xFF );
   }

   private int readInt8() throws UtilException    // read an unsigned int from 1 byte
   {
      byte b = dataProvider.getByte();
      return b & 0xFF;
   }

   public void receive() throws UtilException
   {
      super.receive();
      // Set after the base receive, so reading can start again on the new message.
      noMoreDataToRead = false;
   }

   public void setMessageType( int messageTypeArg )
   {
      messageType = messageTypeArg;
   }
}
