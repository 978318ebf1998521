package cydarex.jrun.db.jdbc.sybase;

import cydarex.jrun.db.jdbc.base.BaseData;
import cydarex.jrun.db.jdbc.base.BaseExceptions;
import cydarex.jrun.db.jdbc.base.BaseParameter;
import cydarex.jrun.db.jdbc.base.BaseParameters;
import cydarex.jrun.db.jdbc.base.BaseWarnings;
import cydarex.jrun.db.util.UtilByteOrderedDataWriter;
import cydarex.jrun.db.util.UtilDebug;
import cydarex.jrun.db.util.UtilException;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
* Implementation of the functions required by sybase to transfer the params
* in a request to the server.
*/


public class SybaseParameter {
  private static String  footprint = "$Revision:   1.13  $";

	BaseExceptions	exceptions;
	BaseWarnings		warnings;
	
	public boolean isInput;
	public boolean isOutput;
	public boolean isReturnValueSet;
	/**
	 * Static, so the value is shared by every instance.
	 */
	public static boolean hasProcReturnParam = false;
	public int sqlType;

	public short nativeType;
	public int maxLength;
	public int length;
	public int userType;
	public int precision;
	public int scale;
	
	public Object data;
	
	public int fmtLength;

public SybaseParameter(	BaseExceptions exc, BaseWarnings warn )
{
	exceptions = exc;
	warnings = warn;
}

/**
* given a set of BaseParameters, determine if we need to send parameter info
* and what values we should use for the TDS info.  Store these values in
* our member variables.
*/
public void prepareTDSData(BaseParameters baseParams, int i) throws SQLException
{
	BaseParameter inPar = baseParams.get( i, 1 );
	BaseParameter outPar = baseParams.get( i, 2 );

	// Both may be true for an in/out parameter; if neither is set, par below is null and reading
	// sqlType throws.
	isInput = ( inPar != null );
	isOutput = ( outPar != null );
	// Every field is reset here, so one object can be reused for each parameter index.
	isReturnValueSet = false;
			
	nativeType = -1;
	maxLength = -1;
	length = 0;
	userType = 0;
	precision = -1;
	scale = -1;
	
	// if there is an input parameter (which is what we will send to the
	// server if there is one) then use it.  If not, use the output
	// param (for which we will get a value from the server.)
	BaseParameter par = isInput ? inPar : outPar;
			
	sqlType = par.sqlType;
	data = par.data;

	switch( sqlType ) {
	case Types.BIT:
		// a NULL bit parameter is rejected
		if ( par.type == BaseData.NULL ) {
			String[] errParams = { String.valueOf( i ) };
			throw exceptions.getException( 11008, errParams, "23000" );
		}
		// falls through: bits are sent like a one byte integer
	case Types.TINYINT:
		// Types 38, 109, 39, 37, 106 and 111 are also the cases writeData switches on, so both
		// methods must agree on these values.
		nativeType = 38;
		maxLength = 1;
		length = 1;
		if ( data == null ) {
			data = new Byte( (byte) 0 );
		}
		break;
	case Types.SMALLINT:
		nativeType = 38;
		maxLength = 2;
		length = 2;
		if ( data == null ) {
			data = new Short ( (short) 0 );
		}
		break;
	case Types.INTEGER:
		nativeType = 38;
		maxLength = 4;
		length = 4;
		if ( data == null ) {
			data = new Integer( 0 );
		}
		// REENG: consider using TYPE_INT1 and TYPE_INT2 if the have value.
		break;
	case Types.BIGINT:
	case Types.NUMERIC:
	case Types.DECIMAL:
		nativeType = 106;
		maxLength = 33;
		length = 33;

		int defScale;
		
		// Only an output parameter's scale is used as a default; it is capped at 38 to match the
		// limit checked below.
		if (outPar == null)
			defScale = -1;
		else {
			if (outPar.scale > 38)
				defScale = 38;
			else
				defScale = outPar.scale;
				}

		if ( data == null ) {
			data = new BigDecimal( "0" );
			scale = ( defScale >= 0 ) ? defScale : 10;
		} else {
			// REENG: improve logic according to the spec section 6.3.2.
			BigDecimal bigData = (BigDecimal) data; 
			// The value is only ever widened to the requested scale, never rounded; with defScale
			// 4, 1.5 becomes 1.5000.
			if ( defScale > bigData.scale() ) {
				data = bigData.setScale( defScale );
				scale = defScale;
			} else {
				scale = bigData.scale();
			}
		}
		// Counts the unscaled digits: -12.345 with scale 3 gives 12345, so precision is 5.
		precision = ((BigDecimal)data).movePointRight( scale ).toBigInteger().abs().toString().length();

		// precision and scale are limited to 38 digits
		if ( precision > 38 || scale > 38 ) {
			String[] errParams = { String.valueOf( i ) };
			throw exceptions.getException( 11007, errParams, "JZ00B" );
		}
		break;
	case Types.REAL:
		nativeType = 109;
		maxLength = 4;
		length = 4;
		if ( data == null ) {
			data = new Float( (float) 0.0 );
		}
		break;
	case Types.FLOAT:
	case Types.DOUBLE:
		nativeType = 109;
		maxLength = 8;
		length = 8;
		if ( data == null ) {
			data = new Double( 0.0 );
		}
		break;
	case Types.CHAR:
	case Types.VARCHAR:
	case Types.LONGVARCHAR:
		if ( data == null ) {
			// Null strings are sent as empty, so their length is 0 and writeData emits a single
			// zero byte.
			data = "";
		} else if ( ((String) data).length() == 0 ) {
			// a length of 0 means NULL; Sybase keeps an empty string as one blank
			data = " ";
		}
		nativeType = 39;

		length = ((String) data).length();
		maxLength = 255;	// REENG: should be more flexible than this

		break;
	case Types.DATE:
	case Types.TIMESTAMP:
	case Types.TIME:
		if ( data == null ) {
			data = new Timestamp( 0 );
		} 
		// REENG: should this be more accurate?
		nativeType = 111;
		length = maxLength = 8;
		break;

	case Types.BINARY:
	case Types.VARBINARY:
		if ( data == null ) {
			// A null binary value still gets a one-byte array, so its length is 1 rather than 0.
			data = new byte[ 1 ];
		} 
		nativeType = 37;
		length = ((byte[]) data).length;
		maxLength = 255;	// REENG: should be more flexible than this
		break;

	case Types.LONGVARBINARY:
		if ( data == null ) {
			data = new byte[ 1 ];
		} 
		nativeType = 37;
		length = ((byte[]) data).length;
		maxLength = 255;	// REENG: should be more flexible than this
		break;
	}
	// The 8-bit length fields in writeData cannot hold more than 255, so longer values are
	// rejected before anything is written.
	if (length > 255)
	{
		String params[] = { String.valueOf(i) };
		throw exceptions.getException( 11006, params, "00000" );
	}
	

	// REENG: lengths longer than 255 are not supported--don't wait until 
	// runtime to let the user know.

	
	// if a parameter contextually NULL (i.e., the corresponding input parameter is NULL)
	// then regardless of its data type ( i.e., SybaseParamter.nativeType )
	// its length is set to zero, to indicate to the server that this is a NULL.
	if (par.type == BaseData.NULL)
	{
		// A zero length makes writeData write a single zero byte, whatever the native type.
		length = 0;
		data = null;
	}

	// Calculate the length needed for the format.
	fmtLength = 7 + ( (maxLength >= 0) ? 1 : 0 ) + ( (precision >= 0) ? 1 : 0 ) + ( (scale >= 0) ? 1 : 0 ) + 1;
}

/**
* write out the TDS formatted output for this parameters data value
*/
public void writeData(UtilByteOrderedDataWriter writer) throws UtilException, SQLException
{
	// A zero length is checked first because data may be null here.
	if ( length == 0 ) 
		writer.writeInt8( 0 );
	else 
	switch( nativeType ) {
		case 38:
		writer.writeInt8( length );
			switch( length ) {
			case 1:
				writer.writeInt8( ((Byte)data).byteValue() );
				break;
			case 2:
				writer.writeInt16( ((Short)data).shortValue() );
				break;
			case 4:
				writer.writeInt32( ((Integer)data).intValue() );
				break;
			default:
				break;
			}
		break;
		case 109:
		writer.writeInt8( length );
		switch (length) 
		{
			case 4:
			writer.writeIEEE32BitFloat( ((Float)data).floatValue() );
			break;
			case 8:
			writer.writeIEEE64BitDouble( ((Double)data).doubleValue() );
			break;
		default:
			break;
		}
		break;
		case -81:
		writer.writeInt32( length );
		writer.writeASCIIString( ((String)data) );
		break;
		case 39:
		writer.writeInt8( length );
		writer.writeASCIIString( ((String)data) );
                break;
	case -31:
		writer.writeInt32( length );
		writer.writeBytes( (byte[])data );
		break;
	case 37:
		writer.writeInt8( length );
		writer.writeBytes( (byte[])data );
		break;
		case 106:
		{
		// REENG: improve logic according to the spec section 6.3.2.
		BigDecimal bigData = (BigDecimal) data; 
		int quarter = bigData.scale();
		byte[] valueBytes = bigData.movePointRight( quarter ).toBigInteger().abs().toByteArray();
		
		// careful!  we changed length to reflect the number of bytes in the
		// numeric value, not just the maximum length.
		length = 1 + valueBytes.length;
		
		int sign = bigData.signum();
		writer.writeInt8( length );
		// Sign byte: 0 for zero or positive, 1 for negative; the magnitude is written separately
		// as an absolute value.
		writer.writeInt8( (sign >= 0) ? 0 : 1 );
		writer.writeBytes( valueBytes );							
        }
		break;
	case 111:
		{
		SybaseDateTime sybDateTime = new SybaseDateTime( (Timestamp) data );
		writer.writeInt8( 8 );
		writer.writeInt32( sybDateTime.numDaysSince_1_1_1900 );
		writer.writeInt32( sybDateTime.num300thSecondsSinceMidnight  );
		}
		break;
	default:
		UtilDebug.assert_( "Not implmented input data type", false );
		break;
	}
}

/**
* return the TDS formatted output for this parameters "header" information
* this information tells the server how wide to expect our max paramters to be.
*/
public void writeFormat(UtilByteOrderedDataWriter writer) throws UtilException
{
	writer.writeInt8( 0 );		// parameter number.  sybase doesnt let clients name their params
	
	// flags equal to zero indicate Input param.  flag of 1 indicates a output param
	writer.writeInt8( isOutput ? 1 : 0 );	
	writer.writeInt32( userType );
	writer.writeInt8( nativeType );

	// Since prepareTDSData rejects lengths over 255, the 4-byte branch is never used by the types
	// it sets up.
	if ( maxLength > 255 )
		writer.writeInt32( maxLength );
	else if ( maxLength >= 0 )
		writer.writeInt8( maxLength );

	if ( precision >= 0 )
		writer.writeInt8( precision );
	if ( scale >= 0 )
		writer.writeInt8( scale );

	writer.writeInt8( 0 );	// lconv is not implemented
} 


public static void writeFormats( SybaseParameter[] params, UtilByteOrderedDataWriter writer ) throws UtilException, SQLException
{
	if ( params == null ) {
		return;
	} 

	// Format token, then the total byte count of all formats, which is why each fmtLength must
	// match what writeFormat writes.
	writer.writeInt8( (byte) 0xEC );

	// Starts at 2 for the 16-bit parameter count written before the formats.
	int fmtLength = 2;	// number of params
	for ( int i = 0; i < params.length; i++ ) {
		fmtLength += params[ i ].fmtLength;	// each format has a different length
	} 

	writer.writeInt16( fmtLength );	// length of all formats

	writer.writeInt16( params.length );		// number of parameters
	for ( int i = 0; i < params.length; i++ ) {
		params[ i ].writeFormat( writer );
	} 
}

public static void writeParameters( SybaseParameter[] params,  UtilByteOrderedDataWriter writer )  throws UtilException, SQLException
{
	if ( params == null ) {
		return;
	} 

	// Formats always come before the data token, and the data must be in the same parameter order.
	writeFormats( params, writer );

	writer.writeInt8( (byte) 0xd7 );
	for ( int i = 0; i < params.length; i++ ){
		params[ i ].writeData( writer );
	} 
}
}
