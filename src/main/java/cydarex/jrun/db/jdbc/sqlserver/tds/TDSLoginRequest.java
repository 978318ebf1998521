package cydarex.jrun.db.jdbc.sqlserver.tds;

import cydarex.jrun.db.jdbc.base.BaseWarnings;
import cydarex.jrun.db.util.UtilException;

import java.sql.SQLException;

/**
 * Builds and sends a TDS 7 login message, then reads every token of the reply.
 */
public class
TDSLoginRequest extends TDSRequest
{
	private static String footprint = "$Revision:   1.20  $";
	
	/* User provided authentication information for connecting to the DB */
	private String username, password;
	private String databaseName;

	/* The TDS_LOGIN_REQUEST is a fixed size packet, but has to be accompanied
	 * immediately afterwards by some variable length data. This is the base len
	 * of the packet, before taking the various variable length options into
	 * account (username and password, database name, packet size, etc).
	 */
	private static int TDS_LOGIN_REQUEST_BASE_LEN = 86;

	/* Number of filler bytes written for the client network address */
	private static int MAXNICSIZE = 6;

	/* Options flags in the TDS_LOGIN_REQUEST packet */

	/* BYTE ORDER / CHAR TYPE (DICTATES BYTE ORDER AND CHARACTER TYPE USED BY THE CLIENT) */
	private static int ORDER_X86 = 0;
	private static int ORDER_68000 = 1;
	private static int CHARSET_ASCII = 0;
	private static int CHARSET_EBCDIC = 1;

	/* FLOAT TYPE (DICTATES THE FLOATING POINT FORMAT USED BY THE CLIENT) */
	private static int FLOAT_IEEE_754 = 0;
	private static int FLOAT_VAX = 1;
	private static int FLOAT_ND5000 = 2;

	/* DUMP/LOAD, BULK LOAD, USE DB, DATABASE, SETLANG NOTIFY, AND LANGUAGE */
	private static int DUMPLOAD_OFF = 0;
	private static int DUMPLOAD_ON = 1;
	private static int USE_DB_OFF = 0; // OFF: DON'T NOTIFY ENVIRONMENT ON DB CHANGE
	private static int USE_DB_ON = 1; // ON: NOTIFY ENVIRONMENT ON DB CHANGE
	private static int INIT_DB_WARN = 0; // WARN: PROMPT AND CONTINUE ON DB CHANGE
	private static int INIT_DB_FATAL = 1; // FATAL: FAIL CONNECTION ON FAILED DB CHANGE
	private static int SET_LANG_OFF = 0; // OFF: DON'T NOTIFY ATTEMPTS TO EXEC SET LANGUAGE
	private static int SET_LANG_ON = 1; // ON: NOTIFY ENV ON ATTEMPTS TO EXEC SET LANGUAGE
	private static int INIT_LANG_WARN = 0; // WARN: PROMPT AND CONTINUE ON STATUS = 1
	private static int INIT_LANG_FATAL = 1; // FATAL: FAIL CONNECTION ON FAILED LANGUAGE CHANGE

	/* ODBC DRIVER (ALLOWS THE SERVER TO BEHAVE AS THE SERVER DOES FOR ODBC CONNECTIONS) */
	private static int ODBC_OFF = 0; // OFF USING ODBC DRIVER
	private static int ODBC_ON = 1; // ON USING ODBC DRIVER

	/* TRAN BOUNDARY */
	private static int TRAN_BOUNDARY_OFF = 0; // DON'T NOTIFY WHEN TRANSACTION HAS BEEN COMPLETED
	private static int TRAN_BOUNDARY_ON = 1; // NOTIFY WHEN TRANSACTION HAS BEEN COMPLETED

	/* CACHE CONNECT */
	private static int CACHE_CONNECTION_OFF = 0; // DON'T CACHE CONNECTS
	private static int CACHE_CONNECTION_ON = 1; // CACHE CONNECTS

	/* U1 RESERVED */
	/* Do not specify a value */

	/* USER TYPE (INFORMS SERVER OF TYPE OF TDS CLIENT)
	 * THREE CAUSE THE SERVER TO DO SPECIAL THINGS.
	 */
	private static int USER_NORMAL = 0; // NORMAL USER ACCOUNT
	private static int USER_SERVER = 1; // REPLICATION SERVER TO SERVER LOGIN
	private static int USER_REMUSER = 2; // REMOTE USER ACCOUNT
	private static int USER_SQLREPL = 3; // SQL REPLICATION USER

	/* INTEGRATED SECURITY */
	private static int INTEGRATED_SECURITY_OFF = 0; // OFF INTEGRATED SECURITY
	private static int INTEGRATED_SECURITY_ON = 1; // ON INTEGRATED SECURITY

	/* U4 RESERVED */
	/* Do not specify a value */

	/* SQL TYPE FLAGS */
	private static int SQL_DFLT = 0; // DEFAULT SQL SYNTAX
	private static int SQL_TSQL = 1; // T-SQL
	private static int SQL_ANSI_V1 = 2;
	private static int SQL_ANSI89_L1 = 3;
	private static int SQL_ANSI89_L2 = 4;
	private static int SQL_ANSI89_IEF = 5;
	private static int SQL_ANSI92_ENTRY = 6;
	private static int SQL_ANSI92_TRANS = 7;
	private static int SQL_ANSI92_INTER = 8;
	private static int SQL_ANSI92_FULL = 9;

	/* Constructor */
	public
	TDSLoginRequest (TDSConnection connObj, String usernameArg, String passwordArg, String databaseNameArg)
	{
		super (connObj, TDSConstants.TDS_MESSAGE_TYPE_TDS7LOGIN);
		username = usernameArg;
		password = passwordArg;
		databaseName = databaseNameArg;
	}

	/* Encrypt the password supplied by the user. Returns the encrypted
	 * value.
	 */
	private static byte[]
	encryptPassword (String password)
	{
		// A null password gives null, so no password bytes are sent and its length counts as 0. An
		// empty password gives an empty array.
		if (password == null)
			return null;

		int numCharsInPassword = password.length();
		byte result[] = new byte[numCharsInPassword * 2];

		for (int i = 0; i < numCharsInPassword; i++)
		{
			char c = password.charAt (i);

			/* Swap the nibbles of each byte, then XOR with 0xa5 */
			byte b = (byte)c;
			// Each char becomes two bytes, low byte first, each with its nibbles swapped and then
			// XORed with 0xa5. For 'a' (0x0061): low 0x61 -> 0x16 -> 0xb3, and high 0x00 -> 0xa5.
			// The & 0xff stops sign extension for bytes above 0x7f, and the cast drops the bits
			// shifted past 8.
			result[i*2] = (byte)((((b << 4) | ((b & 0xff) >> 4)) ^ 0xa5));

			// Only the low 16 bits of the char are used, so every char yields exactly two bytes.
			b = (byte)(c >> 8);
			result[(i*2)+1] = (byte)(((b << 4) | ((b & 0xff) >> 4)) ^ 0xa5);
		}

		return result;
	}

	/* Process the reply for a login request. */
	public boolean
	processReplyToken (byte token, BaseWarnings warnings) throws SQLException
	{
		try
		{
			switch (token)
			{
				case TDSConstants.LOGINACK:
				{
					/* Found LOGINACK token, so process it. */
					conn.reader.readUnsignedInt16(); // tokenLen

					/* Find out what type of interface this server is:
					 * 0 = SQL_DFLT,
					 * 1 = SQL_TSQL
					 */
					conn.reader.readInt8();

					/* Find out what the TDS version on this server is */
					byte tdsVersion[] = new byte[4];
					// These fields are read and discarded, but they must still be consumed so the
					// reader is left at the start of the next token.
					conn.reader.readBytes (tdsVersion, 0, 4);

					/* Find out what the program name is running on this server */
					int progLen = conn.reader.readInt8();
					conn.reader.readUCS2String (progLen);

					/* Find out what the program version is of the version running on this server */
					String version = "";
					version += conn.reader.readInt8() + ".";
					version += conn.reader.readInt8() + ".";
					// This last part of the version is big-endian. The reader has to be switched
					// back, because the rest of the reply is read little-endian.
					conn.reader.setToBigEndian();
					version += conn.reader.readInt16();
					conn.reader.setToLittleEndian();

					break;
				}

				case TDSConstants.ENVCHANGE:
				{
					processEnvChange (warnings);
					break;
				}

				case TDSConstants.DONE:
				{
					/* Get the status of the done token */
					int status = conn.reader.readUnsignedInt16();
					conn.reader.readUnsignedInt16(); // current command
					conn.reader.readInt32(); // done row count

					/* If the DONE_ERROR bit is set in the status, record
					 * a login failure.
					 */
					if ((status & TDSConstants.DONE_ERROR) != 0)
						conn.exceptions.getException (exception, 11004, "08001");

					// The failure is only recorded; nothing is thrown here, and reading goes on
					// with the next token.
					break;
				}

				default:
				{
					/* Let the super class handle generic tokens. */
					super.processReplyToken (token, warnings);
				}
			}

			// Every token, including a DONE with an error, returns true, so the whole login reply
			// is read.
			return true;
		}
		catch (UtilException ue)
		{
			throw conn.exceptions.getException (ue);
		}
	}

	/* Submit an TDS SQL Server login request to the database server. */
	public void
	submitRequest () throws SQLException
	{
		// The fixed fields written below add up to exactly TDS_LOGIN_REQUEST_BASE_LEN (86) bytes,
		// which is where the first string starts. Adding or removing a fixed field means changing
		// that constant and every offset.
		int numBytesInVariableLengthPortion = 0;

		/* Get encrypted version of password */
		byte encryptedPassword[] = encryptPassword (password);
		// These are character counts. The byte counts used for offsets and the total are twice
		// these, except the encrypted password, which is already counted in bytes.
		int usernameLen =	username ==				null ? 0 : username.length ();
		int encryptedPasswordLen =	encryptedPassword == null ? 0 : encryptedPassword.length;
		int passwordLen =		password ==				null ? 0 : password.length ();
		int databaseNameLen =		databaseName ==			null ? 0 : databaseName.length ();

		// Example: user "sa", password "pw" and database "master" give 86 + 4 + 4 + 12 = 106
		// bytes.
		int totalRequestLen = TDS_LOGIN_REQUEST_BASE_LEN + (usernameLen * 2) + encryptedPasswordLen + (databaseNameLen * 2);

		try
		{
			/* Empty the reader cache before we write to it, since there may
			 * still be unprocessed data in the reader cache because of
			 * partial processing of the previous request's reply. If we write
			 * to the writer cache before emptying out the reader's cache, the
			 * reader's cache will be forced to perform a read of the socket.
			 * Depending on the timing, it's possible that the reader's cache
			 * will perform a read of the socket in time to find the reply to
			 * the new request, instead of perceiving an end-of-data and thus
			 * prompting emptying the writer's cache and sending the new request.
			 */
			conn.reader.empty();

			/* Indicate what type of TDS message it is */
			conn.setMessageType (messageType);

			/* Set the output to little endian */
			conn.writer.setToLittleEndian();

			/* TotalPacketSize - includes length of variable data */
			conn.writer.writeInt32 (totalRequestLen);

			/* Identify the SQL Server product version (7) */
			conn.writer.writeInt32 (0x70000000);

			/* Identify local client's system ID, hard coded to 0 */
			conn.writer.writeInt32 (0x0);

			/* Configure time zone for SystemTimeAdjust */
			conn.writer.writeInt32 (0x0);

			/* Local TimeZone conf and SystemTimeAdjust */
			conn.writer.writeInt32 (0x0);

			/* Local Language ID  */
			conn.writer.writeInt32 (0x0);

			/* write option flags */
			conn.writer.writeInt8 (ORDER_X86 << 7 | CHARSET_ASCII << 6 | FLOAT_IEEE_754 << 4 | DUMPLOAD_ON << 3 |
				USE_DB_ON << 2 | INIT_DB_FATAL << 1 | SET_LANG_OFF);

			// With the values used, the first flag byte is 0x0e (DUMPLOAD_ON, USE_DB_ON,
			// INIT_DB_FATAL), this one is 0x02 (USER_SERVER) and the next is 0 (SQL_DFLT).
			conn.writer.writeInt8 (INIT_LANG_WARN << 7 | ODBC_OFF << 6 | TRAN_BOUNDARY_OFF << 5 |
				CACHE_CONNECTION_OFF << 4 | USER_SERVER << 1 | INTEGRATED_SECURITY_OFF);

			conn.writer.writeInt8 (SQL_DFLT << 4 /* | RESERVED << 0 */ );

			conn.writer.writeInt8 (0); /* U4 reserved */

			/* Unused by client. Zero it out */
			conn.writer.writeInt32 (0x0);
			conn.writer.writeInt32 (0x0);

			/* Offset given by server to CURRENT client login data. If no such
			 * data was provided, no offset is given.
			 */
			conn.writer.writeInt16 (TDS_LOGIN_REQUEST_BASE_LEN);
			// Offset 86 with length 0. This string is empty, so it shares its offset with the
			// username.
			conn.writer.writeInt16 (0);

			/* Offset of username */
			conn.writer.writeInt16 (TDS_LOGIN_REQUEST_BASE_LEN); // username offset
			// Length fields count characters, while offsets advance by bytes, two per character.
			conn.writer.writeInt16 (usernameLen); // username len
			numBytesInVariableLengthPortion += (usernameLen * 2);

			/* Offset of password */
			conn.writer.writeInt16 (TDS_LOGIN_REQUEST_BASE_LEN + numBytesInVariableLengthPortion); // password offset
			conn.writer.writeInt16 (passwordLen); // password len
			// The offset advances by passwordLen * 2, which equals the encrypted byte count, so
			// the database name lands right after the password bytes.
			numBytesInVariableLengthPortion += passwordLen * 2; // password

			/* Offset and lengths to store NEW login data when the server is
			 * ready to change passwords or login information?
			 */
			conn.writer.writeInt16 (0);
			conn.writer.writeInt16 (0);
			conn.writer.writeInt16 (0);
			conn.writer.writeInt16 (0);
			conn.writer.writeInt16 (0);
			conn.writer.writeInt16 (0);
			conn.writer.writeInt16 (0);
			conn.writer.writeInt16 (0);
			conn.writer.writeInt16 (0);
			conn.writer.writeInt16 (0);

			/* Offset of database name */
			conn.writer.writeInt16 (TDS_LOGIN_REQUEST_BASE_LEN + numBytesInVariableLengthPortion); // database name offset
			conn.writer.writeInt16 (databaseNameLen); // database name len
			numBytesInVariableLengthPortion += databaseNameLen * 2;

			/* Set the client marked network lib */
			conn.writer.writeFillerBytes ((byte)0, MAXNICSIZE);

			/* Offset of an ASCII byte string that is currently unused */
			conn.writer.writeInt16 (0);
			conn.writer.writeInt16 (0);

			/* Offset of an ASCII byte string that is currently unused */
			conn.writer.writeInt16 (0);
			conn.writer.writeInt16 (0);

			/* Here the Username and password data are sent */
			conn.writer.writeUCS2String (username);
			// Strings go out in the same order as their offsets: username, password, database
			// name. Reordering them breaks the offsets.
			conn.writer.writeBytes (encryptedPassword);
			conn.writer.writeUCS2String (databaseName);

			conn.writer.send (); // Send it off
		}
		catch (UtilException ue)
		{
			throw conn.exceptions.getException (ue);
		}
	}
}
