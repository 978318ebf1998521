/*
 * Sends a stored-procedure call. After setting the message type it writes a token byte, a two-byte
 * size and the procedure name with a one-byte length prefix. A two-byte field follows: 0 when
 * there are no parameters, or 2 when SybaseParameter.writeParameters appends them. Unlike the
 * option request, this method submits without reading the reply itself.
 */
package cydarex.jrun.db.jdbc.sybase.tds;

import cydarex.jrun.db.jdbc.sybase.SybaseParameter;
import cydarex.jrun.db.util.UtilException;

import java.sql.SQLException;

/**
 * This class handles executing database stored procedures.
 *  <P>
 *
 */

public class SybaseTDSRPCRequest extends SybaseTDSRequest
{
	static private String footprint = "$Revision:   1.10  $";

    public SybaseTDSRPCRequest(SybaseTDSCommunication commObj, String procedureNameArg)
    {
		super(commObj, 15);

		procedureName = procedureNameArg;
    }

    public void submitRequest()
        throws SQLException
    {
        try {
            comm.setMessageType(messageType);

            writer.writeInt8(-26);
            // name length byte, name, and the two-byte field that follows it
            writer.writeInt16(1 + procedureName.length() + 2);
            writer.writeInt8(procedureName.length());
            writer.writeASCIIString(procedureName);
            // A null parameter array and an empty one are written the same way.
            if (params == null || params.length == 0) {
            	writer.writeInt16(0);
            } else {
            	writer.writeInt16(2);
            	SybaseParameter.writeParameters(params, writer);
            }

    		super.submitRequest();
        } catch (UtilException ue) {
            throw comm.exceptions.getException(ue);
        }
    }
}
