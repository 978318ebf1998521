/*
 * Describes one stored-procedure parameter for a TDS RPC call. The constructor maps a BaseData
 * type code and a Java value to a SQL declaration string (paramType) and a TDS wire type code
 * (TDSType). TDSRPCRequest later reads these public fields when it serializes the call. It uses
 * TDSType to pick the length and value encoding, floatLen to choose 4- or 8-byte floats, and
 * isOutputParam both for the status bit and for matching returned values to parameters in order.
 * Timestamps are converted here into TDSDateTime so the request can write their day and time
 * fields directly.
 */
package cydarex.jrun.db.jdbc.sqlserver.tds;

import cydarex.jrun.db.jdbc.base.BaseData;
import cydarex.jrun.db.util.UtilDebug;

import java.sql.SQLException;
import java.sql.Timestamp;

public class TDSRPCParameter
{
   private static String footprint = "$Revision:   1.22  $";

   public String paramName;
   public byte TDSType;
   public String paramType;
   public Object value;
   public boolean isOutputParam;
   /**
    * Byte width of a float parameter: 4 for FLOAT and 8 for DOUBLE. It is set only in the
    * FLOAT/DOUBLE branch and otherwise stays 0.
    */
   public int floatLen;

   public TDSRPCParameter()
   {
      this.paramType = null;
      this.isOutputParam = false;
      this.TDSType = 0;
      this.value = null;
   }

   public TDSRPCParameter( String paramNameArg, boolean isOutputArg, int dataTypeArg, Object valueArg ) throws SQLException {
      paramName = paramNameArg;
      isOutputParam = isOutputArg;

      int len;
      switch( dataTypeArg ) {
         case BaseData.BYTE:     // java.lang.Byte
            this.value = valueArg;
            this.paramType = "tinyint";
            // A null value goes out as the nullable integer type INTN, whose actual-length byte of
            // 0 marks NULL in writeParamActualLength; a non-null Byte uses the fixed type INT1.
            if ( this.value == null )
               this.TDSType = TDSConstants.TDS_INTN;
            else
               this.TDSType = TDSConstants.TDS_INT1;
            break;

         case BaseData.BYTE_ARRAY: {    // byte[]
            this.value = valueArg;
            
            if ( this.value == null || ((byte[])this.value).length == 0 )
               len = 0;
            else
               len = ((byte[])this.value).length;
            
            // Only arrays longer than 8000 bytes become image. Every other array, including null
            // and empty ones (len 0), declares varbinary(8000), because inside the else branch the
            // ternary can only yield 8000. E.g. 9000 bytes gives image and 10 bytes gives
            // varbinary(8000).
            if ( len > 8000 ) {
               this.paramType = "image";
               this.TDSType = TDSConstants.TDS_IMAGE;
            } else {
               this.paramType = new StringBuffer("varbinary(").append( (len > 8000) ? len : 8000 ).append(")").toString(); 
               this.TDSType = TDSConstants.TDS_BIGVARBINARY;
            }
            break; }

         case BaseData.SHORT:     // java.lang.Short
            this.value = valueArg;
            this.paramType = "smallint"; 
            if ( this.value == null )
               this.TDSType = TDSConstants.TDS_INTN;
            else
               this.TDSType = TDSConstants.TDS_INT2;
            break;

         case BaseData.INTEGER:     // java.lang.Integer
            this.value = valueArg;
            this.paramType = "int"; 
            if ( this.value == null )
               this.TDSType = TDSConstants.TDS_INTN;
            else
               this.TDSType = TDSConstants.TDS_INT4;
            break;

         case BaseData.FLOAT:     // java.lang.Float
         case BaseData.DOUBLE:     // java.lang.Double
            this.value = valueArg;
            this.paramType = "float"; 
            this.TDSType = TDSConstants.TDS_FLTN;
            // FLTN carries both widths; floatLen decides whether submitRequest writes a Float as 4
            // bytes or a Double as 8.
            if ( dataTypeArg == BaseData.FLOAT )
               floatLen = 4;
            else
               floatLen = 8;
            break;

         case BaseData.BOOLEAN:     // java.lang.Boolean
            this.value = valueArg;
            this.paramType = "bit"; 
            this.TDSType = TDSConstants.TDS_BITN;
            break;

         case BaseData.STRING:     // java.lang.String
            this.value = valueArg;

            if ( this.value == null )
               len = 0;
            else
               len = ((String)this.value).length();

            // Same cutoff as for byte arrays but counted in chars: a 9000-char string becomes
            // text, while anything up to 8000 chars, or null, becomes varchar(8000).
            if ( len > 8000 ) {
               this.paramType = "text";
               this.TDSType = TDSConstants.TDS_TEXT;
            } else {
               this.paramType = new StringBuffer("varchar(").append( (len > 8000) ? len : 8000 ).append(")").toString(); 
               this.TDSType = TDSConstants.TDS_BIGVARCHAR;
            }
            break;

         case BaseData.DATE:
         case BaseData.TIME:
         case BaseData.TIMESTAMP:     // java.sql.Timestamp
            this.value = valueArg;
            this.paramType = "datetime"; 
            // The value is converted to TDSDateTime here so submitRequest can write its day count
            // and 300ths-of-a-second fields; DATE and TIME inputs are cast to Timestamp as well.
            if ( this.value != null )
               this.value = new TDSDateTime( (Timestamp)this.value );
            this.TDSType = TDSConstants.TDS_DATETIMN;
            break;

         default:
            UtilDebug.assert_( "Unexpected BaseData type passed to TDSRPCParameter constructor", false );
            break;
      }

      // Appends the SQL OUTPUT keyword, so that e.g. "int" becomes "int OUTPUT".
      if ( isOutputParam )
         paramType = new StringBuffer( String.valueOf( paramType ) ).append(" OUTPUT").toString();
   }
}
