package cydarex.jrun.db.jdbc.sqlserver.tds;

/**
 * Wire values for the TDS protocol, shared by the request classes. Token and type codes are bytes
 * so they can be compared directly with bytes from the stream and used as switch case labels.
 */
public class
TDSConstants
{
	private static String footprint = "$Revision:   1.11  $";
	
	/* The size in bytes of a TDS message header. Each packet we read
	 * off the wire has one of these headers; each message we write to
	 * the wire needs to have one of these headers.
	 */
	public static final int TDS_MESSAGE_HEADER_SIZE = 8;

	/* TDS message types. The TDS message type is included in the TDS
	 * message header, which is present at the beginning of every TDS message.
	 */
	public static final int TDS_MESSAGE_TYPE_SQLBATCH = 1;
	public static final int TDS_MESSAGE_TYPE_PRETDS7LOGIN = 2;
	public static final int TDS_MESSAGE_TYPE_RPC = 3;
	public static final int TDS_MESSAGE_TYPE_TABLERESPONSE = 4;
	public static final int TDS_MESSAGE_TYPE_ATTENTION = 6;
	public static final int TDS_MESSAGE_TYPE_BULKLOADDATA = 7;
	public static final int TDS_MESSAGE_TYPE_PROTOCOLERROR = 10;
	public static final int TDS_MESSAGE_TYPE_LOGOUT = 13;
	public static final int TDS_MESSAGE_TYPE_DTCREQUEST = 14;
	public static final int TDS_MESSAGE_TYPE_TDS7LOGIN = 16;
	public static final int TDS_MESSAGE_TYPE_SSPIMESSAGE = 17;

	/* TDS status flags. The TDS status flags are included in the TDS
	 * message header, which is present at the beginning of every TDS message.
	 */
	public static final int TDS_STATUS_FLAG_ENDOFMESSAGE = 0x01;
	/**
	 * ATTENTIONACK and IGNOREEVENT share bit 0x02. Which one it means depends only on whether the
	 * message is a response or a request.
	 */
	public static final int TDS_STATUS_FLAG_ATTENTIONACK = 0x02; // Response messages only
	public static final int TDS_STATUS_FLAG_IGNOREEVENT = 0x02; // Request messages only
	public static final int TDS_STATUS_FLAG_PARTOFBATCH = 0x04;

	/* TDS token names */
	public static final byte ALTMETADATA = (byte)0x88;
	public static final byte ALTROW = (byte)0xd3;
	public static final byte COLINFO = (byte)0xa5;
	public static final byte COLMETADATA = (byte)0x81;
	public static final byte DONE = (byte)0xfd;
	public static final byte DONEPROC = (byte)0xfe;
	public static final byte DONEINPROC = (byte)0xff;
	public static final byte ENVCHANGE = (byte)0xe3;
	public static final byte ERROR = (byte)0xaa;
	public static final byte LOGINACK = (byte)0xad;
	public static final byte INFO = (byte)0xab;
	public static final byte OFFSET = (byte)0x78;
	public static final byte ORDER = (byte)0xa9;
	public static final byte RETURNVALUE = (byte)0xac;
	public static final byte RETURNSTATUS = (byte)0x79;
	public static final byte ROW = (byte)0xd1;
	public static final byte TABNAME = (byte)0xa4;

	/* Types of environmental change */
	public static final int ENVCHANGE_DATABASE = 1;
	public static final int ENVCHANGE_LANG = 2;
	public static final int ENVCHANGE_CHARSET = 3;
	public static final int ENVCHANGE_PACKETSIZE = 4;
	public static final int ENVCHANGE_UNICODELCID = 5;
	public static final int ENVCHANGE_UNICODECOMP = 6;

	/* the bit positions for the flags for the colinfo TDS token */
	public static final int NULLABLE_BIT = 1;
	public static final int CASESENSITIVE_BIT = 2;
	public static final int UPDATABLE_BITS = 0xc;
	public static final int IDENTITY_BIT = 0x10;
	public static final int COMPUTED_BIT = 0x20;
	public static final int RESERVED_ODBC_BITS = 0xc0;

	/* the possible values for UPDATABLE_BITS */
	public static final int READONLY = 0;
	public static final int READWRITE = 4;
	public static final int READWRITEUNKNOWN = 8;

	/* TDS data element types */
	public static final byte TDS_BIT = 0x32;
	public static final byte TDS_BITN = 0x68;
	public static final byte TDS_BIGBINARY = (byte)0xAD;
	public static final byte TDS_BIGCHAR = (byte)0xAF;
	public static final byte TDS_BIGVARBINARY = (byte)0xA5;
	public static final byte TDS_BIGVARCHAR = (byte)0xA7;
	public static final byte TDS_DATETIMN = 0x6f;
	public static final byte TDS_DECIMALN = 0x6a;
	public static final byte TDS_FLTN = 0x6d;
	public static final byte TDS_FLT8 = 0x3e;
	public static final byte TDS_IMAGE = 0x22;
	public static final byte TDS_INT1 = 0x30;
	public static final byte TDS_INT2 = 0x34;
	public static final byte TDS_INT4 = 0x38;
	public static final byte TDS_INTN = 0x26;
	public static final byte TDS_MONEYN = 0x6e;
	public static final byte TDS_NCHAR = (byte)0xef;
	public static final byte TDS_NTEXT = 0x63;
	public static final byte TDS_NUMERICN = 0x6c;
	public static final byte TDS_NVARCHAR = (byte)0xe7;
	public static final byte TDS_TEXT = 0x23;
	public static final byte TDS_UNIQUEID = 0x24;

	/* Additional TDS constants */
	public static final byte TDS_INT8 = 0x7f;
	public static final byte TDS_BINARY = 0x2d;
	public static final byte TDS_CHAR = 0x2f;
	public static final byte TDS_DATETIME = 0x3d;
	public static final byte TDS_MONEY = 0x3c;
	public static final byte TDS_SMALLDATETIME = 0x3a;
	public static final byte TDS_SMALLFLOAT = 0x3b;
	public static final byte TDS_SMALLMONEY = 0x7a;
	public static final byte TDS_SQLVARIANT = 0x62;
	public static final byte TDS_VARBINARY = 0x25;
	public static final byte TDS_VARCHAR = 0x27;
	public static final byte TDS_VOID = 0x1f;

	public static final byte UDT_TIMESTAMP = 0x50;

	/* TDS parameter characteristics */
	static final int PARAM_IS_FOR_OUTPUT = 0x1;
	static final int USE_DEFAULT_PARAM_VALUE = 0x2;

	/* Done token bit values */
	public static final int DONE_ERROR = 0x02;
	public static final int DONE_COUNT = 0x10;

	/* SQL syntax constants */
	static final int SQLSELECT = 193;
	static final int SQLCREATETABLE = 198;
	static final int SQLALTERTABLE = 216;
	static final int SQLDROPTABLE = 199;
	static final int SQLCREATEPROCEDURE = 222;
	static final int SQLDROPPROCEDURE = 223;
}
