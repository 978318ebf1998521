package cydarex.jrun.db.jdbc.sqlserver;

import cydarex.jrun.db.util.UtilByteOrderedDataReader;
import cydarex.jrun.db.util.UtilException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Used to read long data values from the underlying reader.
 *
 */

public class SQLServerLongDataStream extends InputStream {
  
  private static String footprint = "$Revision:   1.4  $";

  private UtilByteOrderedDataReader reader;
  /**
   * Byte count still belonging to this value in the reader; close reads off whatever remains
   * unread.
   */
  private long totalDataSize;
  private long numBytesReturned;
  boolean isUCS2Stream;
  /**
   * Holds the first byte of a UCS-2 pair until the byte after it has been returned.
   */
  int savedByteValue;
  
  public SQLServerLongDataStream(UtilByteOrderedDataReader readerArg,
                                 boolean isUCS2StreamArg,
                                 long dataSize) {
    totalDataSize = dataSize;
    reader = readerArg;
    numBytesReturned = 0;
    isUCS2Stream = isUCS2StreamArg;
    savedByteValue = -1;		// -1 means no saved byte value
  }

  public void close() {
    try {
      // Skips the rest of the value so the reader sits at the next field; read errors are ignored
      // and the stream still counts as done.
      if (numBytesReturned < totalDataSize) {
        reader.readAndDiscardBytes((int) (totalDataSize - numBytesReturned));
      }
      numBytesReturned = totalDataSize;
    } catch (UtilException e) {
    }
  }

/**
 * Return the next byte in the stream.  If the stream is for ucs2 data, then
 * the two bytes of each pair are returned in swapped order.
 */
  public int read() throws IOException {
    if (numBytesReturned >= totalDataSize) {
      return -1;
    } else {
      try {
        int returnValue;
        if (isUCS2Stream) {
          // For a pair b0 b1, b1 is returned first and b0 on the next call.
          if (savedByteValue == -1) {
            savedByteValue = reader.readUnsignedInt8();
            returnValue = reader.readUnsignedInt8();
          } else {
            returnValue = savedByteValue;
            savedByteValue= -1;
          }
        } else {
          returnValue = reader.readUnsignedInt8();
        }
        numBytesReturned++;
        return returnValue;
      } catch (UtilException e) {
        throw new IOException(e.getMessage());
      }
    }
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if (numBytesReturned >= totalDataSize) {
      return -1;
    } else {
      try {
        if (len > (totalDataSize-numBytesReturned)) {
          // Clamped so the stream never reads past the end of its value.
          len = (int) totalDataSize - (int) numBytesReturned;
        }
        if (isUCS2Stream) {
          // read() already counts each byte it returns
          for(int i=0; i<len; i++) {
	    // A -1 from read ends the loop and only the bytes already stored are returned as the count.
	    int tmpValue = read();
	    if(tmpValue != -1) {
	      b[off+i] = (byte)tmpValue;
	    } else {
	      return (i > 0) ? i : -1;
	    }
          }
        } else {
          reader.readBytes(b,off,len);
          // Bytes are counted here because readBytes does not go through read().
          numBytesReturned += len;
        }
        return len;
      } catch (UtilException e) {
        throw new IOException(e.getMessage());
      }
    }
  }
}
