package cydarex.jrun.db.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reader that decodes UCS-2 as pairs of bytes, one char per pair.
 */
public class UtilUCS2InputStreamToCharacterReader extends Reader
{
  private static String footprint = "$Revision:   1.0  $";

  InputStream ucs2InputStream;

  /**
   * UCS2InputStreamReader
   *
   * This method is used to construct a character Reader
   * over an InputStream whose bytes are encoded in UCS-2
   *
   * **/
  public UtilUCS2InputStreamToCharacterReader(InputStream ucs2InputStream)
  {
    this.ucs2InputStream = ucs2InputStream;
  }

  /**
   * close
   *
   * This method simply closes the underlying InputStream.
   *
   * **/
  @Override
  public void close() throws IOException
  {
    ucs2InputStream.close();
  }

  /**
   * read
   *
   * This method gets 2 bytes of the underlying stream to construct a UCS-2
   * character, it returns this integer representation for a UCS-2 character.
   * If the InputStream has no more bytes to read or gets only one more byte,
   * -1 is returned.
   *
   * **/

  @Override
  public int read() throws IOException
  {
    int byteVal1 = ucs2InputStream.read();
    if (byteVal1==-1) return -1;
    int byteVal2 = ucs2InputStream.read();
    if (byteVal2==-1) return -1;
    // Big-endian decoding: bytes 0x00 and 0x41 give 0x0041, which is 'A'. An odd trailing byte is
    // discarded.
    return (byteVal1<<8)|(byteVal2);
  }

  /**
   * read
   *
   * This method fills up the char array with UCS-2 characters, up to len items.
   * It stops early when the underlying stream runs out of characters and
   * returns the number of characters read, or -1 if none could be read.
   *
   * **/
  @Override
  public int read( char[] carray, int offset, int len) throws IOException
  {
    // Check boundires as defined in Reader object

    if (len<=0)
    {
      return 0;
    }
    int numCharsRead = 0;
    boolean done = false;
    int ch;
    while(!done)
    {
        // Reads one char at a time until len chars are filled or the stream ends. offset and len
        // are not checked against carray, so an array that is too short throws
        // ArrayIndexOutOfBoundsException.
        ch = this.read();
        if( ch!= -1 )
        {
            carray[offset+numCharsRead] = (char) ch;
            numCharsRead++;
            if( numCharsRead==len )
            {
                done=true;
            }
        }
        else
        {
            done=true;
        }
    }

    // -1 means the stream ended before any char arrived. A partial fill returns its count.
    if( numCharsRead==0 )
    {
        return -1;
    }
    else
    {
        return numCharsRead;
    }

  }
}
