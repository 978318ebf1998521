package cydarex.jrun.db.jdbc.sqlserver.tds;

import cydarex.jrun.db.jdbc.base.BaseWarnings;
import cydarex.jrun.db.util.UtilException;

import java.sql.SQLException;

/**
 * Sends one SQL batch and reads its reply. When rows may come back, token processing stops after
 * the column metadata.
 */
public class
TDSExecuteRequest extends TDSRequest
{
	private static String footprint = "$Revision:   1.17  $";
	
	/* The SQL string */
	String sql;

	/* If true, then this execute request is expected to generate rows.
	 * If false, then no rows are expected to be returned to the client.
	 */
	boolean mayReturnResultRows;

	/* Constructor */
	public
	TDSExecuteRequest (TDSConnection connObj, String sqlStr, boolean mayReturnResultRowsArg)
	{
		super (connObj, TDSConstants.TDS_MESSAGE_TYPE_SQLBATCH);
		sql = sqlStr;
		mayReturnResultRows = mayReturnResultRowsArg;
	}

	/* Process the reply for an execute request, and stop processing after
	 * the colinfo section. That way the columns may be retrieved one at a time,
	 * as they're asked for.
	 */
	public boolean
	processReplyToken (byte token, BaseWarnings warnings) throws SQLException
	{
		try
		{
			switch (token)
			{
				case TDSConstants.COLMETADATA:
					processColInfo(); // Process the columns in the metadata'ish packet
					// Returning false leaves the row tokens unread in the stream. The next
					// request's submitRequest empties the reader before it writes.
					if (mayReturnResultRows) return false; // Stop here; the rows are read as they're asked for
					else return true; // Continue processing tokens in the stream

				default:
					return super.processReplyToken (token, warnings);
			}
		}
		catch (UtilException ue)
		{
			// A UtilException from the reader or writer is turned into an SQLException through the
			// connection's exceptions object.
			throw conn.exceptions.getException (ue);
		}
	}

	/* Submit an TDS SQL Server execute request to the database server. */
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
	
			/* Write the request */
			conn.writer.writeUCS2String (sql);
			// The batch body is only the UCS-2 text with no length prefix; its length travels in
			// the packet headers the packetizer writes.
			conn.writer.send (); // Send it off
		}
		catch (UtilException ue)
		{
			throw conn.exceptions.getException (ue);
		}
	}
}
