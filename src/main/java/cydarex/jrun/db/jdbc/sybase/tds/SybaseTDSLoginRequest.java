/*
 * Logs in by writing a fixed-layout login record followed by a capability token, then submitting
 * both under message type 2. Replies are read token by token in processReplyToken. Capability
 * tokens are skipped. The login acknowledgement fails the login with error 11005 when its status
 * byte is 6, and otherwise its version fields are read and printed to the debug stream. Three
 * other tokens are checked for an error status bit. Any other token is handed to the base class.
 */
package cydarex.jrun.db.jdbc.sybase.tds;

import cydarex.jrun.db.util.UtilException;

import java.sql.SQLException;

public class SybaseTDSLoginRequest extends SybaseTDSRequest  {

  private static String  footprint = "$Revision:   1.7  $";

	private static final int TDS_CAP_ARRAYLEN = 7;
	private String	username;
	private String	password;
	private String	serverName;
	
	public SybaseTDSLoginRequest( SybaseTDSCommunication commObj, String usernameArg, String passwordArg, String serverNameArg )
	{
		// Message type 2 is kept by the base class and set on the connection in submitRequest
		// before anything is written.
		super( commObj, 2 );

		username = usernameArg;
		password = passwordArg;
		serverName = serverNameArg;
	}

public boolean processReplyToken ( byte token ) throws SQLException {
	try {
		switch (token) {
		case -30:
			// The length is read unsigned, so a body of up to 65535 bytes is skipped in full.
			int tokenLen = reader.readUnsignedInt16();
			reader.readAndDiscardBytes(tokenLen);
			break;
		case -83:
			reader.readUnsignedInt16();	// read token len
			byte loginStatus  = reader.readInt8();
			// Only a status of 6 is treated as a failed login; any other value goes on to read the
			// rest of the acknowledgement.
			if ( loginStatus == 6 ) {
				throw comm.exceptions.getException( 11005 );
			}
			comm.debug.out.println( "!!!!YOU ARE CONNECTED!!!!" );

			byte[] tdsVersion = new byte[4];
			// The four version bytes are read only to move past them.
			reader.readBytes(tdsVersion, 0, 4);  // tds version
			// The program name length comes from a signed byte; the name is read and discarded.
			int progLen = reader.readInt8();
			reader.readASCIIString(progLen);

			// Two single bytes and then a 16-bit value form the version text; bytes 5 and 0
			// followed by 2 give "5.0.2".
			String version = new StringBuffer( String.valueOf( reader.readInt8() ) ).append( "." ).append( reader.readInt8() ).append( "." ).toString();
			version = new StringBuffer( String.valueOf( version ) ).append( reader.readInt16() ).toString();

			comm.debug.out.println( new StringBuffer( " TDS version is: " ).append( version ).append( " " ).toString() );
			comm.debug.out.println();
			break;
		case -3:
		case -2:
		case -1:
			int status;

			// Only the status is kept; the next 16-bit and 32-bit values are read and discarded.
			status = reader.readUnsignedInt16();
			reader.readUnsignedInt16();
			reader.readInt32();

			// status bit 0x02 marks an error
			if ( ( status & 0x02 ) != 0 ) {
				throw comm.exceptions.getException( 11005 );
			}

			break;
		default :

			// The base class result is ignored; this method returns true for every token that does
			// not raise an exception.
			super.processReplyToken (token );
			break;
		}
	} catch ( UtilException ue ) {
		throw comm.exceptions.getException( ue );
	}
	return true;
}


	/**
	 * Bits are numbered from the last byte of a 7-byte array: bit 9 gives shift 1 and index 6 - 1
	 * = 5, so bytes[5] gains 0x02. Bit numbers must be from 0 to 55, or the index leaves the
	 * array.
	 */
	protected static final void setBit(byte[] bytes, byte bit)
	{
		byte setterByte = 1;
		byte	shifterBit;

		shifterBit = (byte) (bit % 8);
		setterByte <<= shifterBit;
		bytes[6 - (bit / 8)] |= setterByte;
	}

	private  void setupCapabilitiesToken() throws UtilException
	{
		// The array length 7 must match the count byte written below and the 6 - index used by
		// setBit.
		byte[] cap = new byte[ TDS_CAP_ARRAYLEN ];
	
		writer.writeInt8( -30 );	// capability token
		// Nine bytes follow: the two single bytes written next plus the seven capability bytes.
		writer.writeInt16( 9 );	// token length
		writer.writeInt8( 1 );
		writer.writeInt8( 7 );	// 7 bytes of capability bits
		
		// request capability bits
		setBit(cap, (byte) 9);
		setBit(cap, (byte) 39);
		setBit(cap, (byte) 40);
		setBit(cap, (byte) 37);
		setBit(cap, (byte) 36);
		setBit(cap, (byte) 33);
		setBit(cap, (byte) 34);
		setBit(cap, (byte) 35);
		setBit(cap, (byte) 24);
		setBit(cap, (byte) 27);
		setBit(cap, (byte) 19);
		setBit(cap, (byte) 18);
		setBit(cap, (byte) 13);
		setBit(cap, (byte) 4);
		// Written only after every bit is set, since the whole array goes out in one call.
		writer.writeBytes( cap);
	}

/**
* Set up the header in data at the right location
*/
private void setupLoginRecord() throws UtilException
{

	
	// Each text field is written padded to a fixed width and followed by one byte holding its real
	// length, so the position of every later field does not depend on the values.
	String	hostName;
	String	hostProc;
	String	appName;
	String	remoteServerPasswords;
	String	progName;
	String	language;
	String	charSet;
	String	packetSize;
	byte[]	version = new byte[ 4 ];

	hostName = "";
	hostProc = "0000016a";
	appName = "";
	remoteServerPasswords="";
		
	progName = "JDBC";
	language = "";
	charSet = "";
	packetSize = "512";
	
	writer.writeASCIIStringPadded( hostName, 30 );
	writer.writeInt8( hostName.length() );		// host name
	writer.writeASCIIStringPadded( username, 30 );
	writer.writeInt8( username.length() );		// username
	writer.writeASCIIStringPadded( password, 30 );	// password
	writer.writeInt8( password.length() );	// length applies to password
	writer.writeASCIIStringPadded( hostProc, 30 );	// hostproc
	writer.writeInt8( hostProc.length() );	// hostproc lenth

	// data representation and login options
	writer.writeInt8( 2 );
	writer.writeInt8( 0 );
	writer.writeInt8( 6 );
	writer.writeInt8( 4);
	writer.writeInt8( 8);
	writer.writeInt8( 1 );
	writer.writeInt8( 0 );
	writer.writeInt8( 0 );
	writer.writeInt8( 0 );

	writer.writeFillerBytes((byte)0, 4);	// fill
	writer.writeFillerBytes((byte)0, 3);

	writer.writeASCIIStringPadded( appName, 30 );
	writer.writeInt8( appName.length() );	// app name
	
	writer.writeASCIIStringPadded( serverName, 30 );
	writer.writeInt8( serverName.length() );	// server name 
	
	// This field is 255 bytes wide, unlike the 30-byte fields above it.
	writer.writeASCIIStringPadded( remoteServerPasswords, 255 );
	writer.writeInt8( remoteServerPasswords.length() );	
	
	// TDS version
	version[0] = 5;
	version[1] = 1;
	version[2] = 0;
	version[3] = 0;
	// The same four-byte array is reused below and zeroed for the second version field.
	writer.writeBytes(version);
	
	writer.writeASCIIStringPadded(progName, 10);
	writer.writeInt8( progName.length() );
	
	version[0] = 0;
	version[1] = 0;
	version[2] = 0;
	version[3] = 0;
	writer.writeBytes( version );

	writer.writeInt8( 0 );
	writer.writeInt8( 12 );
	writer.writeInt8( 16 );

	/*	Language Name */
	writer.writeASCIIStringPadded( language, 30 );
	writer.writeInt8( language.length() );
	writer.writeInt8( 1 );

	writer.writeFillerBytes((byte)0,2);
	writer.writeInt8( 0 );
	writer.writeInt8( 0 );

	writer.writeInt8( 1 );
	
	/* six unused fill bytes */
	writer.writeFillerBytes((byte)0,6);
	
	writer.writeFillerBytes((byte)0,2);
	
	// char set
	writer.writeASCIIStringPadded( charSet, 30 );	// unused charset
	writer.writeInt8( charSet.length() );
	writer.writeInt8( 0 );
	
	// The packet size is sent as text, padded to six bytes, with a length byte of 3 for "512".
	writer.writeASCIIStringPadded( packetSize, 6);	// packet size
	writer.writeInt8( packetSize.length() );
	
	writer.writeFillerBytes((byte)0,4);
}

public void submitRequest() throws SQLException
{
	try {
		// The message type is set before any bytes are written, so the login record and the
		// capability token both go out as type 2.
		comm.setMessageType( messageType );
		setupLoginRecord();
	
		// The capability token must follow the login record; both stay in the writer until the
		// base class submits them.
		setupCapabilitiesToken();
		super.submitRequest();
	} catch ( UtilException ue ) {
		throw comm.exceptions.getException( ue );
	}
}

}
