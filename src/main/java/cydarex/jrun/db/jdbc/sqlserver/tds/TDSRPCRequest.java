/*
 * Builds and sends a TDS RPC message that runs one stored procedure with positional parameters,
 * and handles two reply tokens on top of the base TDSRequest. Callers add TDSRPCParameter objects
 * in order and then call submitRequest. It drains leftover reply data, writes the procedure name
 * and then each parameter as type, maximum length, actual length and value, and sends. During
 * reply processing each RETURNVALUE token is decoded and stored into the next output parameter in
 * declaration order, so callers read output values back from the same parameter objects.
 */
package cydarex.jrun.db.jdbc.sqlserver.tds;

import cydarex.jrun.db.jdbc.base.BaseData;
import cydarex.jrun.db.jdbc.base.BaseWarnings;
import cydarex.jrun.db.util.UtilDebug;
import cydarex.jrun.db.util.UtilException;

import java.sql.SQLException;
import java.util.Vector;

public class TDSRPCRequest extends TDSRequest
{
   private static String footprint = "$Revision:   1.33  $";

   String procedureName;                     // name of procedure to be executed
   private Vector parameters;                      // parameters to pass to procedure
   private int numReturnedParameters;        // count of return parameters seen so far

   public TDSRPCRequest( TDSConnection connObj, String procedureNameArg )
   {
      super( connObj, 3 );

      this.procedureName = procedureNameArg;
      parameters = new Vector();
   }

   /**
    * Order matters: parameters are sent by position without names, and output parameters receive
    * returned values in the order they were added.
    */
   public void addParameter( TDSRPCParameter newParam )
   {
      this.parameters.addElement( newParam );
   }

   /**
    * Checks that a parameter's Java value matches its TDS type before it is written. Null values
    * always pass, because only a length field is sent for them. A mismatch reaches
    * UtilDebug.assert_ with false instead of returning early. INTN accepts only Integer; the
    * constructor uses INTN for byte and short only when the value is null, and null returns early.
    */
   void checkParameterType( int TDSType, Object data )
   {
      if ( data == null ) return;
      
      switch( TDSType ) {
         case TDSConstants.TDS_BIGVARBINARY:
         case TDSConstants.TDS_BIGBINARY:
         case TDSConstants.TDS_IMAGE:
            if ( BaseData.getJavaObjectType(data) == BaseData.BYTE_ARRAY )  return;
            break;

         case TDSConstants.TDS_BIGVARCHAR:
            if ( BaseData.getJavaObjectType(data) == BaseData.STRING )  return;
            break;

         case TDSConstants.TDS_TEXT:
         case TDSConstants.TDS_NTEXT:
            if ( BaseData.getJavaObjectType(data) == BaseData.STRING )  return;
            break;

         case TDSConstants.TDS_INTN:
         case TDSConstants.TDS_INT4:
            if ( BaseData.getJavaObjectType(data) == BaseData.INTEGER )  return;
            break;

         case TDSConstants.TDS_INT1:  
            if ( BaseData.getJavaObjectType(data) == BaseData.BYTE )  return;
            break;

         case TDSConstants.TDS_INT2:  
            if ( BaseData.getJavaObjectType(data) == BaseData.SHORT )  return;
            break;

         case TDSConstants.TDS_FLT8:
            if ( BaseData.getJavaObjectType(data) == BaseData.DOUBLE )  return;
            break;
         
         case TDSConstants.TDS_FLTN:
            if ( BaseData.getJavaObjectType(data) == BaseData.FLOAT
                      || BaseData.getJavaObjectType(data) == BaseData.DOUBLE ) return;
            break;
         
         case TDSConstants.TDS_BITN:
            if ( BaseData.getJavaObjectType(data) == BaseData.BOOLEAN )  return;
            break;
         
         // A failed cast throws ClassCastException, which is caught so that control falls through
         // to the assertion.
         case TDSConstants.TDS_DATETIMN:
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
    * Finds the n-th output parameter, counting from 1 and skipping input parameters. E.g. with
    * parameters (in, out, in, out), outputParamNum 2 returns the fourth. Returns null for 0, or
    * when fewer output parameters exist.
    */
   public TDSRPCParameter getOutputParam( int outputParamNum )
   {
      TDSRPCParameter param;
      int numOutputParamsFound = 0;

      for ( int i = 0 ; i < parameters.size() ; i++ ) {
         param = (TDSRPCParameter)parameters.elementAt(i);

         if ( !param.isOutputParam ) continue;
         numOutputParamsFound++;

         if ( numOutputParamsFound == outputParamNum ) return param;
      }

      return null;
   }

   /**
    * COLMETADATA and RETURNVALUE are handled here and every other token goes to TDSRequest. A
    * UtilException from the reader is converted to SQLException through the connection's exception
    * factory.
    */
   public boolean processReplyToken( byte token, BaseWarnings warnings ) throws SQLException
   {
      try {
         switch( token ) {
            case TDSConstants.COLMETADATA:
               processColInfo();
               return false;

            case TDSConstants.RETURNVALUE:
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
    * The reply's ordinal and name are read and discarded, so a return value is matched to a
    * parameter only by arrival order through numReturnedParameters. The fields must be consumed in
    * exactly this order to keep the reader aligned with the token stream.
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
         // Reads the type-specific metadata after the type byte. The big and Unicode
         // character/binary types carry a 2-byte maximum length. Decimal and numeric carry a
         // skipped length byte plus precision and scale. The fixed nullable types carry a single
         // skipped length byte. MONEYN gets scale 4 without reading one from the stream, and types
         // not listed read no metadata.
         switch( TDSType ) {
            case TDSConstants.TDS_BIGVARBINARY:
            case TDSConstants.TDS_BIGVARCHAR:
            case TDSConstants.TDS_BIGBINARY:
            case TDSConstants.TDS_BIGCHAR:
            case TDSConstants.TDS_NVARCHAR:
            case TDSConstants.TDS_NCHAR:
               maxPrecision = conn.reader.readUnsignedInt16();
               break;

            case TDSConstants.TDS_DECIMALN:
            case TDSConstants.TDS_NUMERICN:
               conn.reader.readUnsignedInt8();
               maxPrecision = conn.reader.readUnsignedInt8();
               maxScale = conn.reader.readUnsignedInt8();
               break;

            case TDSConstants.TDS_UNIQUEID:
            case TDSConstants.TDS_INTN:
            case TDSConstants.TDS_BITN:
            case TDSConstants.TDS_FLTN:
            case TDSConstants.TDS_DATETIMN:
               conn.reader.readUnsignedInt8();
               break;

            case TDSConstants.TDS_MONEYN:
               maxScale = 4;
               conn.reader.readUnsignedInt8();
               break;
         }

         // getReturnedValue decodes the value from the type and the precision and scale gathered
         // above.
         Object returnedValue = getReturnedValue( TDSType, maxPrecision, maxScale );
         // The pre-increment sends the first return value of a reply to output parameter 1.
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
         // Discards any unread data from a previous reply so the reader starts clean for this
         // request's response.
         conn.reader.empty();

         conn.setMessageType( messageType );
         conn.writer.writeUCS2StringWithLength( procedureName );           // procedure name
            
         conn.writer.writeInt16( 0 );                                      // option flags

         for ( int i = 0 ; i < parameters.size() ; i++ ) {
            param = (TDSRPCParameter)parameters.elementAt(i);

            checkParameterType( param.TDSType, param.value );

            // Parameters are sent by position, so the name length is zero and no name bytes
            // follow; this is why the order of addParameter calls matters.
            conn.writer.writeInt8( 0 );                  // param name length always zero
            
            int status = 0;
            if ( param.isOutputParam ) status |= 0x01;   // if it's an output param
            conn.writer.writeInt8( status );             // status, output or not

            conn.writer.writeInt8( param.TDSType );      // data type

            // Each parameter goes out as type, maximum length, actual length, then value. The
            // width of each length field depends on the type, so these two calls must stay in this
            // order ahead of the value bytes.
            writeParamMaximumLength( param );            // maximum length of param

            writeParamActualLength( param );             // actual length of param

            // For a null value nothing follows the length field, because the actual-length writer
            // has already encoded NULL.
            if ( param.value != null ) {
               switch( param.TDSType ) {
                  case TDSConstants.TDS_BIGVARCHAR:
                  case TDSConstants.TDS_TEXT:
                     conn.writer.writeASCIIString( (String)param.value );
                     break;
                     
                  case TDSConstants.TDS_NTEXT:
                     conn.writer.writeUCS2String( (String)param.value );
                     break;

                  case TDSConstants.TDS_BIGVARBINARY:
                  case TDSConstants.TDS_BIGBINARY:
                  case TDSConstants.TDS_IMAGE: 
                     byte[] byteValue = ((byte[])param.value);
                     conn.writer.writeBytes( byteValue );
                     break;
                        
                  case TDSConstants.TDS_INT1:
                     byte value = ((Byte)param.value).byteValue();
                     conn.writer.writeInt8( value );
                     break;
                                          
                  case TDSConstants.TDS_INT2:
                     conn.writer.writeInt16( ((Short)param.value).shortValue() );
                     break;
                                               
                  case TDSConstants.TDS_INTN:
                  case TDSConstants.TDS_INT4: 
                     conn.writer.writeInt32( ((Integer)param.value).intValue() );
                     break;
                                                 
                  case TDSConstants.TDS_FLT8:
                     conn.writer.writeIEEE64BitDouble( ((Double)param.value).doubleValue() );
                     break;

                  case TDSConstants.TDS_FLTN: 
                     // floatLen from the parameter constructor selects the cast: 4 expects a
                     // Float, any other value a Double.
                     if ( param.floatLen == 4 )
                        conn.writer.writeIEEE32BitFloat( ((Float)param.value).floatValue() );
                     else
                        conn.writer.writeIEEE64BitDouble( ((Double)param.value).doubleValue() );
                     break;
                  
                  case TDSConstants.TDS_BITN:
                     value = ((Boolean)param.value).booleanValue() ? (byte)0x01 : 0x00;
                     conn.writer.writeInt8( value );
                     break;
                  
                  case TDSConstants.TDS_DATETIMN: {
                     TDSDateTime dt = (TDSDateTime)param.value;
                     // Two 4-byte fields: the day number counted from 1 Jan 1900, then 300ths of a
                     // second since midnight.
                     conn.writer.writeInt32( dt.numDaysSince_1_1_1900 );
                     conn.writer.writeInt32( dt.num300thSecondsSinceMidnight );
                     break; }
               }
            }
         }

         conn.writer.send();

         // Reset after sending, so processReturnValue starts matching at output parameter 1 for
         // this call's reply.
         numReturnedParameters = 0;
         returnValue = 0;
      } catch ( UtilException ue ) {
         throw conn.exceptions.getException( ue );
      }
   }

   /**
    * Writes the value's length prefix, with a width and NULL marker chosen by type. Varbinary and
    * varchar use 2 bytes with -1 for NULL. Image, text and ntext use 4 bytes with 0xFFFFFFFF. The
    * nullable fixed types use 1 byte with 0. Non-null lengths are the byte count for binary, the
    * char count for varchar and text, and the fixed sizes 4, floatLen, 1 or 8 for the others.
    * Types not listed, such as INT1 and INT2, get no length field.
    */
   void writeParamActualLength( TDSRPCParameter param ) throws UtilException, SQLException
   {
      switch( param.TDSType ) {
         case TDSConstants.TDS_BIGVARBINARY:
         case TDSConstants.TDS_BIGBINARY:
            if ( param.value == null )
               conn.writer.writeInt16( -1 );   // NULL value
            else
               conn.writer.writeInt16( ((byte[])param.value).length );	// data length
            break;
         
         case TDSConstants.TDS_BIGVARCHAR:
            if ( param.value == null )
               conn.writer.writeInt16( -1 );
            else
               conn.writer.writeInt16( ((String)param.value).length() );
            break;                  

         case TDSConstants.TDS_IMAGE:
            if ( param.value == null )
               conn.writer.writeInt32( 0xFFFFFFFF );   
            else
               conn.writer.writeInt32( ((byte[])param.value).length );
            break;

         case TDSConstants.TDS_TEXT:
            if ( param.value == null )
               conn.writer.writeInt32( 0xFFFFFFFF );   
            else
               conn.writer.writeInt32( ((String)param.value).length() );
            break;                  

         case TDSConstants.TDS_INTN:
            if ( param.value == null )
               conn.writer.writeInt8( 0x0 );
            else
               conn.writer.writeInt8( 0x4 );
            break;           

         case TDSConstants.TDS_FLTN:
            if ( param.value == null )
               conn.writer.writeInt8( 0x0 );
            else
               conn.writer.writeInt8( param.floatLen );
            break;           
         
         case TDSConstants.TDS_NTEXT:
            if ( param.value == null )	
               conn.writer.writeInt32( 0xFFFFFFFF );
            else
               conn.writer.writeInt32( ((String)param.value).length()*2 );
            break;                  
         
         case TDSConstants.TDS_BITN:
            if ( param.value == null )
               conn.writer.writeInt8( 0x0 );
            else
               conn.writer.writeInt8( 0x1 );
            break;          
         
         case TDSConstants.TDS_DATETIMN:
            if ( param.value == null )
               conn.writer.writeInt8( 0x0 );
            else
               conn.writer.writeInt8( 0x8 );
            break;          
      }  // end switch
   }

   /**
    * Writes the declared maximum size, which precedes the actual length. Bounded types get a
    * 2-byte 8000, and image, text and ntext get a 4-byte 0x7FFFFFFF. The nullable fixed types get
    * a 1-byte width, while INT1, INT2 and INT4 write nothing here.
    */
   void writeParamMaximumLength( TDSRPCParameter param ) throws UtilException, SQLException
   {
      switch( param.TDSType ) {
         case TDSConstants.TDS_BIGVARCHAR:
         case TDSConstants.TDS_BIGVARBINARY:
         case TDSConstants.TDS_BIGBINARY:
            conn.writer.writeInt16( 8000 );
            break;
         
         case TDSConstants.TDS_IMAGE: 
         case TDSConstants.TDS_TEXT:
         case TDSConstants.TDS_NTEXT:
            conn.writer.writeInt32( 0x7FFFFFFF );
            break; 
         
         case TDSConstants.TDS_INTN: 
            conn.writer.writeInt8( 0x4 );
            break; 
         
         case TDSConstants.TDS_FLTN: 
            conn.writer.writeInt8( param.floatLen );
            break; 
         
         case TDSConstants.TDS_BITN:
            conn.writer.writeInt8( 0x1 );
            break; 
         
         case TDSConstants.TDS_DATETIMN:
            conn.writer.writeInt8( 0x8 );
            break;
      }
   }
}
