package cydarex.jrun.db.jdbc.vprt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.PushbackInputStream;

/**
 * The file is opened in the constructor, so a missing file fails there.
 */
public class SSLexFileConsumer extends SSLexConsumer
{
    // Data Members

    public File                 z_file;
    public FileInputStream      z_fileStream;
    public PushbackInputStream  z_pushbackStream;
	
    public boolean              m_first;
    public boolean              m_unicode;
    public int                  m_index = 0;
	public boolean				m_reversedUnicode;

	


    public SSLexFileConsumer(String q_name, boolean q_unicode)
        throws FileNotFoundException
    {
		m_first = true;
		m_unicode = q_unicode;
		// Without a byte order mark the bytes are read low byte first.
		m_reversedUnicode = true;
        z_file = new File(q_name);
        z_fileStream = new FileInputStream(z_file);
        z_pushbackStream = new PushbackInputStream(z_fileStream);
    }


	
    // Retrieve next character from file, reading it as a single byte
    // or as Unicode.

    public boolean getNext()
    {
		// The byte order mark is looked for only on the first read, and only in Unicode mode.
		if (m_first && m_unicode) {
			m_first = false;

			if (readByte() == false)
				return false;

			// Just Check for common NT Unicode Byte Order Markers.

			if (m_current != 255 && m_current != 254) {
				char z_lowByte = m_current;
				if (readByte() == false)
					return false;
				m_current = (char)((m_current << 8) | z_lowByte ) ;
				return true;
			}

			char z_firstByte = m_current;
			if (readByte() == false)
				return false;

			// Bytes 255 254 mean low byte first, and bytes 254 255 mean high byte first.
			if (z_firstByte == 255 && m_current == 254 ) {
				m_reversedUnicode = true;
				return (readUnicodeByte());
			} else if (z_firstByte == 254 && m_current == 255 ) {
				m_reversedUnicode = false;
				return (readUnicodeByte());
			}

			// We didn't find a byte order marker.  Treat first read as
			// data.

			m_current = (char)((m_current << 8) | z_firstByte ) ;
			return true;			

		} else if (m_unicode) {

			return (readUnicodeByte());

		} else {

			return (readByte());
		}
    }



    // Read a single byte out from the input buffer.

    public boolean readByte()
    {
        // End of file and any read error both end the input.
        try {
	        int z_read = z_pushbackStream.read();
            if (z_read == -1)
                return false;
            m_current = (char)z_read;
        } catch (Exception e) {
            return false;
        }
        return true;
    }



    // We are treating the stream as Unicode.  Therefore we need to
    // read two bytes, one high and one low.

    public boolean readUnicodeByte()
    {
		// A lone trailing byte is dropped and ends the input.
		if (readByte() == false)
			return false;

		char z_firstByte = m_current;

		if (readByte() == false)
			return false;

		// With bytes 0x41 0x00 the low-byte-first order gives 'A'.
		if (m_reversedUnicode)
			m_current = (char)((m_current << 8) | z_firstByte ) ;
		else
			m_current = (char)((z_firstByte << 8) | m_current) ;

		return true;
    }
}
