package cydarex.jrun.db.jdbc.db2;

import cydarex.jrun.db.util.UtilDataConsumer;
import cydarex.jrun.db.util.UtilException;

/**
 * Collects bytes in a growable array until send forwards them all to the consumer given to the
 * constructor and resets. numBytesPlacedInBuffer is a high-water mark, while the insert position
 * can be moved back with setPosition to overwrite earlier bytes.
 */
public 
class DB2BufferedDataConsumer implements UtilDataConsumer
{
    private static String footprint = "$Revision:   1.3  $";

    private byte[] buffer = null;
    private int currentBufferInsertPosition = 0;
    private int numBytesPlacedInBuffer = 0;
    private int bufferSizeIncrement = 4096;
    private boolean printDebugInfo = false;
    private java.io.PrintWriter debugOutputStream;

    private UtilDataConsumer dataConsumerObject;
    public static final int END_OF_BUFFER = Integer.MAX_VALUE;

    /**
     * A buffer without a consumer, only read back with getBuffer; send needs the one below.
     */
    public DB2BufferedDataConsumer()
    {
    }

    public DB2BufferedDataConsumer(UtilDataConsumer obj)
    {
	dataConsumerObject = obj;
    }

    /**
     * Grows by whole increments of bufferSizeIncrement added to the current length. For example,
     * with length 4096, position 4000, a request of 200 and increment 4096, the new length is 4096
     * + 0 + 4096 = 8192. Only bytes up to the high-water mark are copied.
     */
    private void assureBufferSpace(int numBytesRequested) 
    {

	// Total size requested is our current position pointer
	// plus the number of bytes needed
	int currentBufferLength = buffer == null ? 0 : buffer.length;
	   
	// If we have space available, just return
	if ((currentBufferInsertPosition + numBytesRequested) <= currentBufferLength) 
	{
	    return;
	}

	// At this point we'll essentially pad the buffer requested with
	// the default buffer size. First we construct a buffer that's the
	// right size.

	int newBufferLength = (currentBufferLength + 
			       // Number of chunks prescribed
			       (numBytesRequested / bufferSizeIncrement) * bufferSizeIncrement
			       +
			       // Add a chunk if we have a half-chunk left
			       ((numBytesRequested % bufferSizeIncrement) == 0 ? 0 : bufferSizeIncrement));

	// Allocate the new buffer

	byte[] newBuffer = new byte[newBufferLength];

	// Copy the current buffer if it exists and if data has been placed in it.
	if ((buffer != null) && numBytesPlacedInBuffer != 0)
	{
	    System.arraycopy(buffer, 0, newBuffer, 0, numBytesPlacedInBuffer);
	}
	// Assign the newly created buffer to replace the 
	// existing buffer. 
	buffer = newBuffer;

    }

    /**
     *  Converts a byte to a string containing its hex value to twe digits.
     *  For example,  a byte with binar value of 11110001 will
     *  be returned as "f1"
     *
     * @param x input byte
     * @return Hex equivalent to byte in output string.
     */
    private static String byteToHex(byte x)
    {
	// Byte is going to be converted from binary to hex one digit at a time.

	char hex_digit[] = new char[2];

	// This array translated the binary values 0000 to 1111 to 
	// the corrosponding hex string.

	char val_to_hex[] = 
	{
	    '0',
	    '1',
	    '2',
	    '3',
	    '4',
	    '5',
	    '6',
	    '7',
	    '8',
	    '9',
	    'a',
	    'b',
	    'c',
	    'd',
	    'e',
	    'f'
	};

	// Grab high order four bits of the byte.
	hex_digit[0] = val_to_hex[(x >> 4) & 0x0f];
	// Add in low order four bits into the string.
	hex_digit[1] = val_to_hex[x & 0x0f];

	// The 0x0f masks keep negative bytes in range: (byte)0xf1 >> 4 is -1 before the mask and 15
	// after it.
	return new String(hex_digit);  
    }  


    /**
     * Keeps the allocated array for reuse; old bytes are not zeroed.
     */
    public void clearBuffer()
    {
        currentBufferInsertPosition = 0;
        numBytesPlacedInBuffer = 0;
    }

    public void disableDebugInfo() 
    {
	printDebugInfo = false;
    }

    public void enableDebugInfo() throws java.io.IOException
    {

	if (debugOutputStream == null) 
	{
	    java.io.File of = new java.io.File ("c:\\UtilBufferedDataConsumer.out");
	    java.io.FileOutputStream fos = new java.io.FileOutputStream (of);
	    debugOutputStream = new java.io.PrintWriter (fos);
	}

	printDebugInfo = true;
    }

    /**
     * Returns a copy sized to the high-water mark, not the insert position. It is an empty array
     * when nothing was written.
     */
    public byte[] getBuffer() throws UtilException
    {
        byte[] newBuffer = new byte[numBytesPlacedInBuffer];

        if ((buffer != null) && (numBytesPlacedInBuffer != 0))
        {
            System.arraycopy( buffer, 0, newBuffer, 0, numBytesPlacedInBuffer );
        }

        return newBuffer;
    }

    /**
     * When offset + length runs past the placed bytes, the result is an all-zero array of the
     * requested length.
     */
    public byte[] getPartialBuffer( int offset, int length ) throws UtilException
    {
        byte[] newBuffer = new byte[length];
        int numberOfBytesLeftInBuffer;

        if ((buffer != null) && (numBytesPlacedInBuffer != 0))
        {
            numberOfBytesLeftInBuffer = numBytesPlacedInBuffer - offset - length;
            
            if ( numberOfBytesLeftInBuffer >= 0 )
                System.arraycopy( buffer, offset, newBuffer, 0, length );
        }

        return newBuffer;
    }

    public int getPosition()
    {
        return this.currentBufferInsertPosition;
    }

    /**
     * Non-positive counts are ignored. The high-water mark only grows, so overwriting after
     * setPosition keeps later bytes.
     */
    public void putArrayOfBytes(byte[] inputBuffer, int positionInBuffer,int numberOfBytes) throws UtilException
    {
	if (numberOfBytes <= 0)
	    return;

	// Make sure we have enough room
	assureBufferSpace(numberOfBytes);
	   
	System.arraycopy(inputBuffer, positionInBuffer, buffer, currentBufferInsertPosition, numberOfBytes);
	currentBufferInsertPosition += numberOfBytes;
	  
	if (currentBufferInsertPosition > numBytesPlacedInBuffer)
	{
	    numBytesPlacedInBuffer = currentBufferInsertPosition;
	}
    }

    public void putByte(byte inputByte) throws UtilException
    {
	assureBufferSpace(1);
	buffer[currentBufferInsertPosition++] = inputByte;

	if (currentBufferInsertPosition >= numBytesPlacedInBuffer)
	{
	    numBytesPlacedInBuffer = currentBufferInsertPosition;
	}
    }

    /**
     * The dump has to run before the counters are reset below. The array itself is kept for the
     * next message.
     */
    public void send() throws UtilException
    {

	if (printDebugInfo) {
	    debugOutputStream.print ("\n\n*************** Writing ");
	    debugOutputStream.print (numBytesPlacedInBuffer);
	    debugOutputStream.print (" bytes ***************");

	    for (int i = 0 ; i < numBytesPlacedInBuffer ; i ++)
	    {	
		if ( i % 20 == 0 )
		    debugOutputStream.print ("\n");
		debugOutputStream.print (byteToHex(buffer[i]) + " ");
	    }

	    debugOutputStream.print ("\n***********************************************************");
	    debugOutputStream.flush ();

	}
	
	dataConsumerObject.putArrayOfBytes(buffer, 0, numBytesPlacedInBuffer);
	dataConsumerObject.send();

	currentBufferInsertPosition = 0;
	numBytesPlacedInBuffer = 0;

    }

    /**
     * Must be positive; assureBufferSpace divides by it.
     */
    public void setBufferIncrementSize(int buffSizeIncrement)
    {
	bufferSizeIncrement = buffSizeIncrement;
    }

    /**
     * Negative positions clamp to 0. Anything past the placed data, including END_OF_BUFFER, moves
     * to the high-water mark.
     */
    public void setPosition( int positionPosition )
    {
        if ( positionPosition < 0 )
            this.currentBufferInsertPosition = 0;
        else if ( (positionPosition > numBytesPlacedInBuffer ) || (positionPosition == Integer.MAX_VALUE ) )
            this.currentBufferInsertPosition = numBytesPlacedInBuffer;
        else
            this.currentBufferInsertPosition =  positionPosition;
    }

}
