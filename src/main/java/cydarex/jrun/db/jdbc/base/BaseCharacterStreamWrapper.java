package cydarex.jrun.db.jdbc.base;

import java.io.IOException;
import java.io.Reader;

/**
 * Wrapper for a java.io.Reader over long character data.
 *
 * When the expected length of the stream is known, the reads return -2 if the
 * number of characters read exceeds that length or the stream ends before it
 * is reached.
 */

class BaseCharacterStreamWrapper extends Reader {

    private static String footprint = "$Revision:   1.1  $";

    /**
	 * Reader to be returned by application.
	 */
    Reader rdr;
    
    /**
     * True once the stream has been closed.
     */
	boolean closed;
	
    /**
     * Length of stream as defined by JDBC code accessing the data.
     */
	int numTotalCharsInReader;
	
	/**
	 * The number of characters which have been previously read from this stream.
	 */
    int numCharsReturned;

    BaseExceptions exceptions;


    BaseCharacterStreamWrapper(Reader rdr,int numTotalCharsInReader,BaseExceptions exceptions) {
        this.rdr = rdr;
        this.exceptions = exceptions;
        this.numTotalCharsInReader = numTotalCharsInReader;
        this.numCharsReturned = 0;
        this.closed = false;
    }

    /**
     * Closing more than once is harmless, because the underlying reader is closed only the first
     * time.
     */
    public void close() throws IOException {
        if(!closed) {
            rdr.close();
            closed = true;
        }
    }

    public synchronized void mark(int readAheadLimit) throws IOException {
        if(!closed) {
            rdr.mark(readAheadLimit);
        }
    }

    public boolean markSupported() {
        if(!closed) {
            return(rdr.markSupported());
        } else {
            return(false);
        }
    }

    /**
     * Returns -2 instead of a character when a known expected length is broken: more characters
     * have been read than expected, or the stream ended early. Example: expected 3, the fourth
     * character read gives -2. End of stream after only 2 gives -2 instead of -1. An expected
     * length of -1 turns the check off.
     */
    public int read() throws IOException {
        this.validateClosedState();
        int result = rdr.read();

        // If the length of the stream is unknown...just return the data.
        if(numTotalCharsInReader != -1) {
            boolean streamLengthBogus = false;

            // The stream has not been exhausted.
            if(result != -1) {
                // One more character has been returned.
                this.numCharsReturned ++;
                // Has the user read more characters than expected?
                if(numCharsReturned > numTotalCharsInReader) {
                    streamLengthBogus = true;
                }
            } else {
                // The stream has been exhausted...did it contain the predicted number of characters?
                if(numCharsReturned != numTotalCharsInReader) {
                    streamLengthBogus = true;
                }
            }

            if(streamLengthBogus) {
                result = -2;
            }
        }
        return(result);
    }

    public int read(char[] cbuf)  throws IOException {
        return(read(cbuf,0,cbuf.length));
    }

    /**
     * Same length check as read(), applied to block reads. Example: expected 10, reads of 8 and
     * then 4 bring the total to 12, so the second read returns -2.
     */
    public int read(char[] cbuf,int off,int len)  throws IOException {
        this.validateClosedState();
        int result = rdr.read(cbuf,off,len);
        // If the length of the stream is unknown...just return the data.
        if(numTotalCharsInReader != -1) {
            boolean streamLengthBogus = false;

            // The stream has not been exhausted.
            if(result != -1) {
                // More characters have been returned.
                this.numCharsReturned += result;
                // Has the user read more characters than expected?
                if(numCharsReturned > numTotalCharsInReader) {
                    streamLengthBogus = true;
                }
            } else {
                // The stream has been exhausted...did it contain the predicted number of characters?
                if(numCharsReturned != numTotalCharsInReader) {
                    streamLengthBogus = true;
                }
            }

            if(streamLengthBogus) {
                result = -2;
            }
        }
        return(result);
    }

    /**
     * Resetting the underlying reader does not roll back numCharsReturned, so characters read
     * again after a reset count a second time against the expected length.
     */
    public synchronized void reset() throws IOException {
        this.validateClosedState();
        rdr.reset();
    }

    /**
     * Skipped characters are not added to numCharsReturned, so skipping throws the length check
     * off.
     */
    public long skip(long n) throws IOException {
        this.validateClosedState();
        return(rdr.skip(n));
    }

    void validateClosedState() throws IOException {
        if(closed) {
            throw new IOException(exceptions.getException(6010).getMessage());
        }
    }
}
