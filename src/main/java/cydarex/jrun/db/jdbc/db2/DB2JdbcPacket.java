/*
 * Adds JDBC-facing helpers on top of the DB2 packet base class. ExceptionMessage turns the error
 * fields of a received packet into an SQLException through the connection's exception table.
 * parseMsg splits the error text into message arguments. The read and transmit wrappers default
 * readFully to true and turn any failure from the base class into an SQLException carrying a fixed
 * driver prefix.
 */
package cydarex.jrun.db.jdbc.db2;

import cydarex.jrun.db.jdbc.db2.ddm.DB2Packet;

import java.sql.SQLException;
import java.util.StringTokenizer;

public class DB2JdbcPacket extends DB2Packet
{
 
    private static String footprint = "$Revision:   1.10  $";
    DB2JdbcPacket(DB2Com com, String dataEncoding) {
        super(com,dataEncoding);
    }    
    DB2JdbcPacket(DB2Com com, short gdsId,
                   short objId, int clientHandle, String dataEncoding) {
        super(com,gdsId,objId,clientHandle,dataEncoding);
    } 
    /**
     * The error text is split on '?' into arguments for the connection's exception lookup. If that
     * lookup itself fails, a plain SQLException with the raw message, state and native code is
     * thrown instead. If the lookup returns null, nothing is thrown and the method returns
     * normally. Otherwise it throws the result of a second lookup made with the same arguments.
     */
    public static void ExceptionMessage(DB2JdbcPacket packet, DB2ImplConnection con)
    throws SQLException
    {
        SQLException  drdaException = null;
        String    sqlState     = packet.getXOpenState();
        int       sqlCode      = packet.getNativeCode();
        int       reason       = packet.getReasonKey();
        String errMsg = packet.getErrorMsg();
        String[] args = parseMsg(errMsg,"?");
        try{    
            drdaException = con.exceptions.getException (reason, args, sqlState,
                                               sqlCode);
        } catch (Exception ex){                         
            throw new SQLException (
                    "[MERANT][DataDirect DB2 JDBC Driver]: " + errMsg, sqlState, sqlCode);
        }
        if (drdaException != null) 
            throw con.exceptions.getException (reason, args, sqlState,
                                               sqlCode);
     
    }
    /**
     * Returns true only for a space or one of the fifteen listed punctuation marks, so letters and
     * digits give false. The loop checks the whole array without stopping early.
     */
    static boolean isValidChar(char c){
     
         char[] allowableChars = {' ','(',')','>','<','=','-','+','/',
         '\\',':','&','#','*','_','.'};

         boolean isValid = false;
         for (int i = 0; i < allowableChars.length; i++){
             if (c == allowableChars[i])
                isValid = true;
         }
         return isValid;
     }
      /**
       * A null message gives null. Each delimiter character separates tokens and empty tokens are
       * skipped, so "a?b??c" gives {"a","b","c"}. An empty message, or one made only of
       * delimiters, gives a one-element array holding the whole message.
       */
      public static String[] parseMsg (String errMsg, String delimiter){
          String[] msgArgs = null;          
          if (errMsg != null){
              StringTokenizer st = new StringTokenizer(errMsg,delimiter);
              int count = st.countTokens();
              if (count <= 0){
                  msgArgs = new String[1];
                  msgArgs[0] = errMsg;
              }
              else {
                  msgArgs = new String[count];
                  String token = null;
                  try {
                      for (int i = 0; i < count; i++){
                          token = st.nextToken();
                          msgArgs[i] = token;  
                      }    
                      return msgArgs;
                  } catch (Exception e){}
              }
          }
          return msgArgs;
      }
    
    public DB2JdbcPacket readNextJDBCPacket()
    throws SQLException
    {
        boolean readFully = true;
        return readNextJDBCPacket(readFully);
    }
    
    public DB2JdbcPacket readNextJDBCPacket(boolean readFully)
    throws SQLException 
    {
        try {
            // The cast relies on the base class producing DB2JdbcPacket instances. A
            // ClassCastException is caught below and rethrown as an SQLException like any other
            // failure.
            DB2JdbcPacket packet = (DB2JdbcPacket)super.getNextPacket(readFully);  
            return packet;
        } catch (Exception e) {
            throw new SQLException (
                        "[MERANT][DataDirect DB2 JDBC Driver]: " + e.getMessage());
        } 
    }

    public DB2JdbcPacket transmitJDBC()
    throws SQLException {
        boolean readFully = true;
        return transmitJDBC(readFully);
    }
  
    public DB2JdbcPacket transmitJDBC(boolean readFully)
    throws SQLException {  
        DB2JdbcPacket packet = null;

        try {
            packet = (DB2JdbcPacket)super.transmit(readFully);
            return packet;
        } catch (Exception e) {
            throw new SQLException (
                         "[MERANT][DataDirect DB2 JDBC Driver]: " + e.getMessage());
        }   
    }
}
