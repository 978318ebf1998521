/*
 * Sends one SQL string as a request: a language token carrying the length, a flag for whether
 * parameters follow and the text, then any parameter formats and values, before the base class
 * submits it.
 */
package cydarex.jrun.db.jdbc.sybase.tds;

import cydarex.jrun.db.jdbc.sybase.SybaseParameter;
import cydarex.jrun.db.util.UtilException;

import java.sql.SQLException;

public class SybaseTDSExecuteRequest extends SybaseTDSRequest
{
  private static String  footprint = "$Revision:   1.9  $";


	String	sql;

	public SybaseTDSExecuteRequest( SybaseTDSCommunication commObj, String sqlStr )
	{
		super( commObj, 15 );

		sql = sqlStr;

		columnDescriptions = null;
		nativeColumns = null;
	}

	public void submitRequest() throws SQLException
	{
		try {
		comm.setMessageType( messageType );

		writer.writeInt8( 33 );
		// The length counts the flag byte as well as the text, so a 10-character statement is sent
		// as 11.
		writer.writeInt32( sql.length() + 1 );
		writer.writeInt8( (params == null) ? 0 : 1 );	// whether parameters follow
		writer.writeASCIIString( sql );

		SybaseParameter.writeParameters( params, writer );
		super.submitRequest();
		} catch ( UtilException ue ) {
			throw comm.exceptions.getException( ue );
		}
	}
}
