package cydarex.jrun.db.jdbc.sqlserver.tds;

import cydarex.jrun.db.jdbc.base.BaseWarnings;
import cydarex.jrun.db.util.UtilException;

import java.sql.SQLException;

/**
 * Ends the session on the server. The message has no body, and no reply is read.
 */
public class
TDSLogoutRequest extends TDSRequest
{
	private static String footprint = "$Revision:   1.8  $";
	
	public
	TDSLogoutRequest (TDSConnection connObj)
	{
		super (connObj, TDSConstants.TDS_MESSAGE_TYPE_LOGOUT);
	}

	/**
	 * Overridden so that nothing is read from the socket after the logout is sent.
	 */
	public void
	processReply (BaseWarnings warnings) throws SQLException
	{
		/* There is no reply to a logout message */
	}

	/* Submit an TDS SQL Server logout request to the database server. */
	public void
	submitRequest () throws SQLException
	{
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
	
			// Nothing was written after the message type, so the message carries only the packet
			// header.
			conn.writer.send (); // Send it off
		}
		catch (UtilException ue)
		{
			throw conn.exceptions.getException (ue);
		}
	}
}
