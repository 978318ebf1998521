package cydarex.jrun.db.jdbc.sqlserver.tds;

import cydarex.jrun.db.jdbc.base.BaseData;
import cydarex.jrun.db.jdbc.base.BaseWarnings;
import cydarex.jrun.db.util.UtilDebug;
import cydarex.jrun.db.util.UtilException;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Builds one RPC message that calls a procedure, and then fills output parameters from the
 * return-value tokens in the reply.
 */
public class TDSRPCRequest extends TDSRequest
{
   private static String footprint = "$Revision:   1.33  $";

   String procedureName;                     // name of procedure to be executed
   private Vector parameters;                      // parameters to pass to procedure
   /**
    * Incremented for each return-value token; it is reset to zero on every submit so matching
    * starts again from the first output parameter.
    */
   private int numReturnedParameters;        // count of return parameters seen so far

   public TDSRPCRequest( TDSConnection connObj, String procedureNameArg )
   {
      super( connObj, 3 );

      this.procedureName = procedureNameArg;
      parameters = new Vector();
   }

   public void addParameter( TDSRPCParameter newParam )
   {
      this.parameters.addElement( newParam );
   }

   /**
    * Checks that the Java value matches the wire type before it is written; a null value always
    * passes because only its length is sent.
    */
   void checkParameterType( int TDSType, Object data )
   {
      if ( data == null ) return;
      
      switch( TDSType ) {
         case -91:
         case -83:
         case 34:
            if ( BaseData.getJavaObjectType(data) == BaseData.BYTE_ARRAY )  return;
            break;

         case -89:
            if ( BaseData.getJavaObjectType(data) == BaseData.STRING )  return;
            break;

         case 35:
         case 99:
            if ( BaseData.getJavaObjectType(data) == BaseData.STRING )  return;
            break;

         case 38:
         case 56:
            if ( BaseData.getJavaObjectType(data) == BaseData.INTEGER )  return;
            break;

         case 48:  
            if ( BaseData.getJavaObjectType(data) == BaseData.BYTE )  return;
            break;

         case 52:  
            if ( BaseData.getJavaObjectType(data) == BaseData.SHORT )  return;
            break;

         case 62:
            if ( BaseData.getJavaObjectType(data) == BaseData.DOUBLE )  return;
            break;
         
         case 109:
            if ( BaseData.getJavaObjectType(data) == BaseData.FLOAT
                      || BaseData.getJavaObjectType(data) == BaseData.DOUBLE ) return;
            break;
         
         case 104:
            if ( BaseData.getJavaObjectType(data) == BaseData.BOOLEAN )  return;
            break;
         
         // The cast is the check itself; a failed cast is caught and falls through to the
         // assertion.
         case 111:
            try {
               TDSDateTime dt = (TDSDateTime)data;
               return;
            } catch ( Exception e ) {
            }
            break;
      }

      UtilDebug.assert_( "Bad parameter format for specified parameter type.", false );
   }

   /**
    * outputParamNum is 1-based and counts output parameters only, so the second output parameter
    * is found with 2 no matter how many input parameters come before it.
    */
   public TDSRPCParameter getOutputParam( int outputParamNum )
   {
      TDSRPCParameter param;
      int numOutputParamsFound = 0;

      for ( int i = 0 ; i < parameters.size() ; i++ ) {
         param = (TDSRPCParameter)parameters.elementAt(i);

         // Input parameters are skipped, so return values map to output parameters in the order
         // they were added.
         if ( !param.isOutputParam ) continue;
         numOutputParamsFound++;

         if ( numOutputParamsFound == outputParamNum ) return param;
      }

      return null;
   }

   public boolean processReplyToken( byte token, BaseWarnings warnings ) throws SQLException
   {
      try {
         switch( token ) {
            // Column-info tokens are consumed here, and false is returned for them, unlike
            // return-value tokens.
            case -127:
               processColInfo();
               return false;

            case -84:
               processReturnValue();
               return true;

            default:
               return super.processReplyToken( token, warnings );
         }
      } catch ( UtilException ue ) {
         throw conn.exceptions.getException( ue );
      }
   }

   /**
    * Reads the header of a returned parameter and then its value; the ordinal and name are dropped
    * because matching is done purely by position.
    */
   void processReturnValue() throws SQLException      // process a return value token
   {
      byte TDSType = 0;

      try {
         conn.reader.readInt16();                                 // parameter ordinal
         conn.reader.readUCS2String( conn.reader.readInt8() );    // parameter name
         conn.reader.readInt8();                                  // status
         conn.reader.readInt16();                                 // user type
         conn.reader.readInt16();                                 // flags
         TDSType = conn.reader.readInt8();

         int maxPrecision = 0;
         int maxScale = 0;
         // How much type metadata follows depends on the type, and every byte of it must be read
         // to stay aligned with the stream.
         switch( TDSType ) {
            case -91:
            case -89:
            case -83:
            case -81:
            case -25:
            case -17:
               maxPrecision = conn.reader.readUnsignedInt16();
               break;

            case 106:
            case 108:
               conn.reader.readUnsignedInt8();
               // The first byte is the length; precision and scale come after it.
               maxPrecision = conn.reader.readUnsignedInt8();
               maxScale = conn.reader.readUnsignedInt8();
               break;

            case 36:
            case 38:
            case 104:
            case 109:
            case 111:
               conn.reader.readUnsignedInt8();
               break;

            case 110:
               // This type carries no scale on the wire, so a fixed scale of 4 is used.
               maxScale = 4;
               conn.reader.readUnsignedInt8();
               break;
         }

         Object returnedValue = getReturnedValue( TDSType, maxPrecision, maxScale );
         // If the server returns more values than there are output parameters, this is null and
         // the next line throws NullPointerException.
         TDSRPCParameter param = getOutputParam( ++numReturnedParameters );
         param.value = returnedValue;
      } catch ( UtilException e ) {
         throw conn.exceptions.getException( e );
      }
   }

   public void submitRequest() throws SQLException
   {
      TDSRPCParameter param;

      try {
         // Drops any unread reply so the next reply read belongs to this request.
         conn.reader.empty();

         conn.setMessageType( messageType );
         conn.writer.writeUCS2StringWithLength( procedureName );           // procedure name
            
         conn.writer.writeInt16( 0 );                                      // option flags

         for ( int i = 0 ; i < parameters.size() ; i++ ) {
            param = (TDSRPCParameter)parameters.elementAt(i);

            checkParameterType( param.TDSType, param.value );

            // Parameters are sent by position only, with no names.
            conn.writer.writeInt8( 0 );                  // param name length always zero
            
            int status = 0;
            if ( param.isOutputParam ) status |= 0x01;   // if it's an output param
            conn.writer.writeInt8( status );             // status, output or not

            conn.writer.writeInt8( param.TDSType );      // data type

            // The maximum length has to come before the actual length; both are written even for a
            // null value.
            writeParamMaximumLength( param );            // maximum length of param

            writeParamActualLength( param );             // actual length of param

            if ( param.value != null ) {
               switch( param.TDSType ) {
                  case -89:
                  case 35:
                     // Codes -89 and 35 write the value as ASCII, and their length prefix counts
                     // characters.
                     conn.writer.writeASCIIString( (String)param.value );
                     break;
                     
                  case 99:
                     conn.writer.writeUCS2String( (String)param.value );
                     break;

                  case -91:
                  case -83:
                  case 34: 
                     byte[] byteValue = ((byte[])param.value);
                     conn.writer.writeBytes( byteValue );
                     break;
                        
                  case 48:
                     byte value = ((Byte)param.value).byteValue();
                     conn.writer.writeInt8( value );
                     break;
                                          
                  case 52:
                     conn.writer.writeInt16( ((Short)param.value).shortValue() );
                     break;
                                               
                  case 38:
                  case 56: 
                     conn.writer.writeInt32( ((Integer)param.value).intValue() );
                     break;
                                                 
                  case 62:
                     conn.writer.writeIEEE64BitDouble( ((Double)param.value).doubleValue() );
                     break;

                  case 109: 
                     if ( param.floatLen == 4 )
                        conn.writer.writeIEEE32BitFloat( ((Float)param.value).floatValue() );
                     else
                        conn.writer.writeIEEE64BitDouble( ((Double)param.value).doubleValue() );
                     break;
                  
                  case 104:
                     value = ((Boolean)param.value).booleanValue() ? (byte)0x01 : 0x00;
                     conn.writer.writeInt8( value );
                     break;
                  
                  case 111: {
                     TDSDateTime dt = (TDSDateTime)param.value;
                     conn.writer.writeInt32( dt.numDaysSince_1_1_1900 );
                     conn.writer.writeInt32( dt.num300thSecondsSinceMidnight );
                     break; }
               }
            }
         }

         conn.writer.send();

         // Reset after a send, so return values from this reply start matching at the first output
         // parameter.
         numReturnedParameters = 0;
         returnValue = 0;
      } catch ( UtilException ue ) {
         throw conn.exceptions.getException( ue );
      }
   }

   /**
    * Writes the length prefix for the value; null is shown as -1 in 2-byte prefixes, all ones in
    * 4-byte prefixes, and 0 in 1-byte prefixes.
    */
   void writeParamActualLength( TDSRPCParameter param ) throws UtilException, SQLException
   {
      switch( param.TDSType ) {
         case -91:
         case -83:
            if ( param.value == null )
               conn.writer.writeInt16( -1 );   // NULL value
            else
               conn.writer.writeInt16( ((byte[])param.value).length );	// data length
            break;
         
         case -89:
            if ( param.value == null )
               conn.writer.writeInt16( -1 );
            else
               conn.writer.writeInt16( ((String)param.value).length() );
            break;                  

         case 34:
            if ( param.value == null )
               conn.writer.writeInt32( 0xFFFFFFFF );   
            else
               conn.writer.writeInt32( ((byte[])param.value).length );
            break;

         case 35:
            if ( param.value == null )
               conn.writer.writeInt32( 0xFFFFFFFF );   
            else
               conn.writer.writeInt32( ((String)param.value).length() );
            break;                  

         case 38:
            if ( param.value == null )
               conn.writer.writeInt8( 0x0 );
            else
               conn.writer.writeInt8( 0x4 );
            break;           

         case 109:
            if ( param.value == null )
               conn.writer.writeInt8( 0x0 );
            else
               conn.writer.writeInt8( param.floatLen );
            break;           
         
         case 99:
            if ( param.value == null )	
               conn.writer.writeInt32( 0xFFFFFFFF );
            else
               conn.writer.writeInt32( ((String)param.value).length()*2 );
            break;                  
         
         case 104:
            if ( param.value == null )
               conn.writer.writeInt8( 0x0 );
            else
               conn.writer.writeInt8( 0x1 );
            break;          
         
         case 111:
            if ( param.value == null )
               conn.writer.writeInt8( 0x0 );
            else
               conn.writer.writeInt8( 0x8 );
            break;          
      }  // end switch
   }

   /**
    * Writes the declared maximum size, whose width must match the type: 2 bytes for short variable
    * types, 4 for large ones and 1 for fixed types.
    */
   void writeParamMaximumLength( TDSRPCParameter param ) throws UtilException, SQLException
   {
      switch( param.TDSType ) {
         case -89:
         case -91:
         case -83:
            conn.writer.writeInt16( 8000 );
            break;
         
         case 34: 
         case 35:
         case 99:
            conn.writer.writeInt32( 0x7FFFFFFF );
            break; 
         
         case 38: 
            conn.writer.writeInt8( 0x4 );
            break; 
         
         case 109: 
            conn.writer.writeInt8( param.floatLen );
            break; 
         
         case 104:
            conn.writer.writeInt8( 0x1 );
            break; 
         
         case 111:
            conn.writer.writeInt8( 0x8 );
            break;
      }
   }
}
