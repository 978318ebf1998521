package cydarex.jrun.db.jdbc.sybase.tds;

import cydarex.jrun.db.jdbc.sybase.SybaseParameter;
import cydarex.jrun.db.util.UtilException;

import java.sql.SQLException;

public class SybaseTDSCursorRequest extends SybaseTDSRequest
{
  private static String  footprint = "$Revision:   1.6  $";

String			sql;
String			cursorName;
int				cursorId;
/**
 * Static and unsynchronized; it is incremented per open to give each cursor a distinct name,
 * starting from S1000.
 */
static int		cursorNumber = 1000;


	public SybaseTDSCursorRequest( SybaseTDSCommunication comm, String sql )
	{
		super( comm, 15 );

		this.sql = sql;
		cursorName = null;
		cursorId = -1;
		// Replies are handled here one fetch at a time, and getRow fetches more rows once the
		// buffered ones run out.
		processMode = 1;
	}

	public void closeCursor() throws SQLException 
	{
		try{
			// send close cursor
			writer.writeInt8( -128 );
			// 5 is the 4-byte cursor id plus one option byte.
			writer.writeInt16( 5 );
			writer.writeInt32( cursorId );
			writer.writeInt8( 1 );

			super.submitRequest();
			processReply();
		} catch ( UtilException ue ) {
			throw comm.exceptions.getException( ue );
		}		
	}										   
										   
	/**
	 * Gives true while rows remain; if none are buffered, one fetch is sent and then the row is
	 * tried again.
	 */
	public boolean getRow() throws SQLException
	{
		if ( super.getRow() ) {
			return true;
		}
		
		sendCursorFetch();	// if there are no rows, get some
		
		return super.getRow();
	}
	
	
	public void openCursor() throws SQLException 
	{
		cursorName = new StringBuffer( "S" ).append( String.valueOf( cursorNumber ) ).toString();
		cursorNumber++;
		
		try {
	
			// declare cursor call
			writer.writeInt8( -122 );	
			
			// Length covers the name length byte and name, two option bytes, the 16-bit SQL length
			// plus the SQL, and the final byte.
			writer.writeInt16( 1 + cursorName.length() + 
				2 +
				2 + sql.length() +
				1 );
	
			writer.writeInt8( cursorName.length() );
			writer.writeASCIIString( cursorName );
			writer.writeInt8( 1 );
			writer.writeInt8( (params == null) ? 0 : 1 );
			writer.writeInt16( sql.length() );
			writer.writeASCIIString( sql );
			writer.writeInt8( 0 );
			SybaseParameter.writeFormats( params, writer  );



		// cursor name and parameter values
			writer.writeInt8( -124 );
			writer.writeInt16( 5 +
				cursorName.length() + 1 );
	
			writer.writeInt32( 0 );
			writer.writeInt8( cursorName.length() );
			writer.writeASCIIString( cursorName );
			writer.writeInt8( (params == null) ? 0 : 1 );
			SybaseParameter.writeParameters( params, writer );
	
			// This reply carries the cursor id token handled in processReplyToken, which is why
			// the info request below can use cursorId.
			super.submitRequest();
			processReply();


		// cursor info for the returned cursor id
		writer.writeInt8( -125 );	
		// 11 bytes: 4-byte id, 1 command byte, 2-byte status, 4-byte row count.
		writer.writeInt16( 11 );
		writer.writeInt32( cursorId );
		writer.writeInt8( 1 );
		writer.writeInt16( 32 );
		writer.writeInt32( 50 );

		super.submitRequest();
		processReply();
	
		// we now have a cursor and a cursor Id now lets send a fetch
		sendCursorFetch();
		resultType = 0;	// never process the reply of the curhdl response. no columns. only an id
		} catch ( UtilException ue ) {
			throw comm.exceptions.getException( ue );
		}
	}
										   
	public boolean processReplyToken ( byte token )  throws SQLException 
	{
		try {
			switch ( token ) {
			case -125:
			int tokenLen = reader.readInt16();
			cursorId = reader.readInt32();

			reader.readInt8();
			reader.readInt16();  // status

			// REENG: don't ignore the row count?
			if (tokenLen == 11) reader.readInt32();  //  num rows read

			break;
			default:
			return ( super.processReplyToken( token ) );
			}
		} catch ( UtilException ue ) {
			throw comm.exceptions.getException( ue );
		}		
		return true;
	}	
	
	/**
	 * Sends the fetch without reading the reply; rows are read afterwards through getRow.
	 */
	private void sendCursorFetch() throws SQLException
	{									 
		try {
			writer.writeInt8( -126 );	// cursor fetch
			writer.writeInt16( 5 );			// token length
			writer.writeInt32( cursorId );
			writer.writeInt8( 1 );
			super.submitRequest();
		} catch ( UtilException ue ) {
			throw comm.exceptions.getException( ue );
		}		
	}		
}
