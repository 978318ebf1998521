/*
 * Builds and sends one option command to the server, then reads the reply in the same call. It
 * sets the message type on the shared communication object and writes a fixed token byte, a
 * two-byte size, a command byte, the option id and the value length. The value follows, encoded by
 * its java.sql.Types code. Writer failures reach the caller as SQLException through the
 * communication object's exception mapper.
 */
package cydarex.jrun.db.jdbc.sybase.tds;

import cydarex.jrun.db.util.UtilDebug;
import cydarex.jrun.db.util.UtilException;

import java.sql.SQLException;
import java.sql.Types;

/**
 * This class handles the options and related commands
 *  <P>
 *
 */

public class SybaseTDSOptionCmdRequest extends SybaseTDSRequest
{
	static private String footprint = "$Revision:   1.6  $";

    public SybaseTDSOptionCmdRequest(SybaseTDSCommunication commObj)
    {
		super(commObj, 15);
    	processMode = 1;
    }
        
  	public boolean processReplyToken(byte token)
  		throws SQLException
  	{
  		// Returns true after the superclass has handled the token, whatever that token was.
  		super.processReplyToken(token);
  		
  		return true;
  	}
    
    public void setOption(byte option, int type, int length, Object value)
        throws SQLException
    {
        try {
            comm.setMessageType(messageType);
    
            writer.writeInt8(-90);
            // command, option and length bytes precede the value
            writer.writeInt16(3 + length);
    		writer.writeInt8(1);
    		writer.writeInt8(option);
    		writer.writeInt8(length);
    		// The length given by the caller was already counted in the size field, so it must
    		// match the bytes written here; for example, an INTEGER writes four bytes, and length
    		// 4 gives a size of 3 + 4 = 7.
    		switch(type) {
    		case Types.BIT: // only used for booleans atm
    			if (((Boolean)value).booleanValue())
    				writer.writeInt8(1);
    			else
    				writer.writeInt8(0);
    			break;
    		case Types.TINYINT:
    			writer.writeInt8(((Byte)value).byteValue());
    			break;
    		case Types.CHAR:
    			writer.writeASCIIString((String)value);
    			break;
    		case Types.INTEGER:
    			writer.writeInt32(((Integer)value).intValue());
    			break;
    		default:
    			UtilDebug.assert_("Unexpected type for option", false);
    			break;
    		}
    		super.submitRequest();
    
            processReply();
        } catch (UtilException ue) {
            throw comm.exceptions.getException(ue);
        }
    }
}
