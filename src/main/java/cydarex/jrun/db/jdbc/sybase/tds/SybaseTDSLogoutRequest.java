/*
 * Ends the session by setting message type 15 on the connection, writing a two-byte request (a
 * token then a zero byte), and having the base class submit it.
 */
package cydarex.jrun.db.jdbc.sybase.tds;

import cydarex.jrun.db.util.UtilException;

import java.sql.SQLException;

public class SybaseTDSLogoutRequest extends SybaseTDSRequest {
  private static String  footprint = "$Revision:   1.3  $";


	public SybaseTDSLogoutRequest( SybaseTDSCommunication commObj ) 
	{
		super ( commObj, 15 );
	}

	public void submitRequest() throws SQLException
	{
		try {
			comm.setMessageType( messageType );
		
		    // submit a "quit" command
			writer.writeInt8( 113 );
			writer.writeInt8( 0 );
			
			super.submitRequest();
		} catch ( UtilException ue ) {
			throw comm.exceptions.getException( ue );
		}
	}
}
