/*
 * Holds one SQL value as a type code plus an Object, and converts it between the driver's
 * representations. A caller either builds a BaseData with an explicit type constant, or lets
 * setData infer the type from the object's exact class. getData then calls convert. convert picks
 * a convertToX method by target type, and that method switches on the source type. When a scalar
 * is asked of a stream or Reader source, the source is drained and closed on the way. Unsupported
 * pairs and parse failures surface as SQLExceptions built by the supplied BaseExceptions. The
 * static mapping helpers translate java.sql.Types codes into these constants or into Java class
 * names.
 */
package cydarex.jrun.db.jdbc.base;

import cydarex.jrun.db.util.UtilASCIIInputStreamToCharacterReader;
import cydarex.jrun.db.util.UtilBinaryToASCIIInputStream;
import cydarex.jrun.db.util.UtilDataConversions;
import cydarex.jrun.db.util.UtilDebug;
import cydarex.jrun.db.util.UtilStringFunctions;
import cydarex.jrun.db.util.UtilUCS2InputStreamToCharacterReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * The public fields data and type are read and written directly: getData converts from them, and
 * truncate replaces data in place. data must be an instance of the class that type implies for any
 * conversion to succeed.
 */
public class BaseData
{
	private static	String 	footprint = "$Revision:   1.44  $";

	/**
	 * Type codes for the type field. The checked constructor accepts BYTE through NULL (1001 to
	 * 1019). UNKNOWN_DATA_OBJECT (1000) is what getJavaObjectType returns for a class it does not
	 * recognise.
	 */
	public static final int	UNKNOWN_DATA_OBJECT 	= 1000;
	public static final int BYTE					= 1001;
	public static final int BYTE_ARRAY				= 1002;
	public static final int SHORT					= 1003;
	public static final int INTEGER				= 1004;
	public static final int LONG					= 1005;
	public static final int FLOAT					= 1006;
	public static final int DOUBLE				= 1007;
	public static final int BIGDECIMAL			= 1008;
	public static final int BOOLEAN				= 1009;
	public static final int	STRING					= 1010;
	public static final int DATE					= 1011;
	public static final int TIME					= 1012;
	public static final int TIMESTAMP				= 1013;
	public static final int BINARYINPUTSTREAM	= 1014;
	public static final int ASCIIINPUTSTREAM		= 1015;
	public static final int UTF8INPUTSTREAM		= 1016;
	public static final int	UCS2INPUTSTREAM		= 1017;
	public static final int CHARACTERSTREAMREADER	= 1018;
	public static final int NULL					= 1019;
	
	/**
	 * Every converter casts this without checking its class. For example, type INTEGER holding a
	 * Long fails with a ClassCastException, which getData rewraps as code 6025.
	 */
	public		Object	data;	
	public		int		type;
	
	/**
	 * Leaves type at 0, which matches no constant, and data at null, so setData must be called
	 * before getData.
	 */
	BaseData()
	{
	}

	/**
	 * The assertion rejects any code outside 1001 to 1019, so UNKNOWN_DATA_OBJECT cannot be passed
	 * here.
	 */
	public BaseData(int type, Object data)
	{
		UtilDebug.assert_("Unknown type specified to BaseData constructor",
										type >= BYTE && type <= NULL);
		setData(type, data);
	}
	
	/**
	 * Stream and Reader objects are not recognised by getJavaObjectType, so they need the
	 * two-argument constructor instead.
	 */
	public BaseData(Object data)
	{
		setData(data);
	}	
	// This is used for comparing objects (typically sort ascending)
	public static int compare(BaseData l, BaseData r, int dataType,
								BaseExceptions baseExceptions)
		throws SQLException
	{
		// Both operands are converted to dataType first, so a STRING "7" and an INTEGER 9 compared
		// as INTEGER give -1. Only BOOLEAN, SHORT, INTEGER and STRING are handled; any other
		// dataType leaves result at 0, as if the values were equal.
		int result = 0;

        // Convert to the desired data type that is the same for both objects
        Object leftObj = l.getData(dataType, baseExceptions);
        Object rightObj = r.getData(dataType, baseExceptions);

        // Perform a comparison of the two objects of the same type
        switch (dataType)
        {
            // false orders before true: a true left and a false right give 1.
            case BaseData.BOOLEAN:
            {
                boolean leftBool = ((Boolean) leftObj).booleanValue();
                boolean rightBool = ((Boolean) rightObj).booleanValue();
                if (leftBool == rightBool)
                    result = 0;
                else
                {
                    if (leftBool)
                        result = 1;
                    else
                        result = -1;
                }
                break;
            }				
			
            case BaseData.SHORT:
            {
                short left = ((Short) leftObj).shortValue();
                short right = ((Short) rightObj).shortValue();
                if (left > right)
                    result = 1;
                else if (left < right)
                    result = -1;
                else // left == right
                    result = 0;
				
                break;
            }

            case BaseData.INTEGER:
            {
                int left = ((Integer) leftObj).intValue();
                int right = ((Integer) rightObj).intValue();

                if (left > right)
                    result = 1;
                else if (left < right)
                    result = -1;
                else // left == right
                    result = 0;

                break;
            }
			
            case BaseData.STRING:
            {
                String leftStr = (String) leftObj;
                String rightStr = (String) rightObj;
			
                // The value from UtilStringFunctions.CompareStrings is returned as is, so its
                // magnitude is whatever that helper gives, not clamped to -1, 0 or 1 as in the
                // numeric cases.
                result = UtilStringFunctions.CompareStrings(leftStr, rightStr);
                break;
            }
        }
		return result;
	}
	
	/**
	 * Dispatches on the target type; the chosen converter then dispatches on the source type.
	 * Supporting a new type therefore needs a case here and in each converter that should accept
	 * it. With fromDataType NULL, the object-returning converters give null, but the numeric and
	 * Boolean converters give a boxed 0 or false.
	 */
	public static Object convert(Object data, int fromDataType, int toDataType,
									BaseExceptions baseExceptions)
		throws SQLException
	{
		Object result = null;
		// Check for null in the data object
		if (fromDataType != BaseData.NULL && data == null)
		{
			// This runs before dispatch so that no converter has to null-test data. A non-NULL
			// type paired with a null object is raised as code 6026.
			throw baseExceptions.getException(6026);
		}
			
		switch (toDataType)
		{
			case BYTE:
				result = BaseData.convertToByte(data, fromDataType, baseExceptions);
				break;
			case BYTE_ARRAY:
				result = BaseData.convertToByteArray(data, fromDataType,
														baseExceptions);
				break;
			case SHORT:
				result = BaseData.convertToShort(data, fromDataType, baseExceptions);
				break;
			case INTEGER:
				result = BaseData.convertToInteger(data, fromDataType, baseExceptions);
				break;
			case LONG:
				result = BaseData.convertToLong(data, fromDataType, baseExceptions);
				break;
			case FLOAT:
				result = BaseData.convertToFloat(data, fromDataType, baseExceptions);
				break;
			case DOUBLE:
				result = BaseData.convertToDouble(data, fromDataType, baseExceptions);
				break;
			case BIGDECIMAL:
				result = BaseData.convertToBigDecimal(data, fromDataType,
															baseExceptions);
				break;
			case BOOLEAN:
				result = BaseData.convertToBoolean(data, fromDataType, baseExceptions);
				break;
			case STRING:
				result = BaseData.convertToString(data, fromDataType, baseExceptions);
				break;
			case DATE:
				result = BaseData.convertToDate(data, fromDataType, baseExceptions);
				break;
			case TIME:
				result = BaseData.convertToTime(data, fromDataType, baseExceptions);
				break;
			case TIMESTAMP:
				result = BaseData.convertToTimestamp(data, fromDataType,
														baseExceptions);
				break;
			case BINARYINPUTSTREAM:
				result = BaseData.convertToBinaryInputStream(data, fromDataType,
																baseExceptions);
				break;
			case ASCIIINPUTSTREAM:
				result = BaseData.convertToASCIIInputStream(data, fromDataType,
																baseExceptions);
				break;
			case UTF8INPUTSTREAM:
				result = BaseData.convertToUTF8InputStream(data, fromDataType,
																baseExceptions);
				break;
			case UCS2INPUTSTREAM:
				result = BaseData.convertToUCS2InputStream(data, fromDataType,
																baseExceptions);
				break;
			case CHARACTERSTREAMREADER:
				result = BaseData.convertToCharacterStreamReader(data, fromDataType,
																	baseExceptions);				
				break;

			// Targets with no converter, such as NULL or UNKNOWN_DATA_OBJECT, raise code 6009.
			// That is the same code every converter uses for an unsupported source type.
			default:
				throw baseExceptions.getException(6009);
		}
		
		return result;
	}

	/**
	 * Byte arrays and binary streams are passed through UtilBinaryToASCIIInputStream. Strings go
	 * through UtilDataConversions, an ASCII stream is reused unchanged, and a NULL source returns
	 * null.
	 */
	public static InputStream convertToASCIIInputStream(Object data,
														int fromDataType,
														BaseExceptions baseExceptions)
		throws SQLException
	{
		InputStream result = null;
		switch (fromDataType)
		{
			case BYTE_ARRAY:
				// Wrap the bytes in an ASCII-encoding stream
				result = new UtilBinaryToASCIIInputStream(new ByteArrayInputStream((byte []) data));
				break;
			case BINARYINPUTSTREAM:
                // Wrap the input stream in an ASCII-encoding stream
				result = new UtilBinaryToASCIIInputStream((InputStream)data);
                break;
			case STRING:
                // put it in an InputStream
				result = UtilDataConversions.stringToASCIIInputStream((String) data);
				break;
			case ASCIIINPUTSTREAM:
				result = (InputStream)data;
				break;
			case NULL:
				break;
			default:
				throw baseExceptions.getException(6009);
		}

		// Each non-null result is placed inside a BaseInputStreamWrapper with -1 as its size
		// argument, and an existing wrapper is reused rather than nested. The wrapper type is what
		// lets getLongData attach a synchronizer and lets truncate set maxBytesToReturn.
		if ((result != null) && (!(result instanceof BaseInputStreamWrapper)))
			result = new BaseInputStreamWrapper(result, -1, baseExceptions);

		return result;
	}
		
	/**
	 * Integral sources go through their decimal text, so they are exact. FLOAT and DOUBLE go
	 * through the double constructor, which keeps the full binary expansion: Float 0.1f becomes
	 * 0.100000001490116119384765625.
	 */
	public static BigDecimal convertToBigDecimal(Object data,
													int fromDataType,
													BaseExceptions baseExceptions)
		throws SQLException
	{
		BigDecimal result = null;
		switch (fromDataType)
		{
			case BYTE :
				Byte b = (Byte) data;
				result = new BigDecimal(b.toString());
				break;
            case SHORT:
			case INTEGER:
			case LONG:
                result = new BigDecimal(data.toString());
                break;
			case FLOAT:
				Float f = (Float) data;
				result = new BigDecimal(f.doubleValue());
				break;
			case DOUBLE:
				Double d = (Double) data;
				result = new BigDecimal(d.doubleValue());
				break;
			case BIGDECIMAL:
				result = (BigDecimal) data;
				break;
			case STRING:
				String resultStr = (String) data;
				// Only surrounding whitespace is tolerated. Text such as "12abc" throws
				// NumberFormatException, which getData rewraps as code 6025.
				result = new BigDecimal(resultStr.trim());
				break;
        	// these next two steps involve temprarily converting streams into their
			// literal string equivalent.
			case ASCIIINPUTSTREAM:
			case UCS2INPUTSTREAM:
				// The stream is read to its end and closed by convertToString, so it cannot be
				// read again afterwards.
				String inputStreamLiteral = BaseData.convertToString(data, fromDataType,
					baseExceptions);
				result = new BigDecimal(inputStreamLiteral.trim());
                break;
			case NULL:
				break;
			default:
				throw baseExceptions.getException(6009);
		}

		return result;
	}
	
	/**
	 * Only byte arrays and binary streams are accepted; a byte array is exposed through a fresh
	 * ByteArrayInputStream over the same array.
	 */
	public static InputStream convertToBinaryInputStream(Object data,
														int fromDataType,
														BaseExceptions baseExceptions)
		throws SQLException
	{
		InputStream result = null;
		switch (fromDataType)
		{
			case BYTE_ARRAY:
				result = new ByteArrayInputStream((byte []) data);
				break;
			case BINARYINPUTSTREAM:
				result = (InputStream)data;
				break;
            case NULL:
                break;
			default:
				throw baseExceptions.getException(6009);
		}

		if ((result != null) && (!(result instanceof BaseInputStreamWrapper)))
			result = new BaseInputStreamWrapper(result, -1, baseExceptions);
		
		return result;
	}	
	
	/**
	 * Any nonzero number is true, so Double 0.5 gives true; a BigDecimal is tested through its
	 * doubleValue.
	 */
	public static Boolean convertToBoolean(Object data,
													int fromDataType,
													BaseExceptions baseExceptions)
		throws SQLException
	{
		// Stays false for a NULL source, so this method returns Boolean false rather than null.
		boolean result = false;
		
		// Start converting!
		switch (fromDataType)
		{
			case BYTE:
				Byte b = (Byte) data;
				result = b.byteValue() != 0;
				break;
			case SHORT:
				Short s = (Short) data;
				result = s.shortValue() != 0;
				break;
			case INTEGER:
				Integer i = (Integer) data;
				result = i.intValue() != 0;
				break;
			case LONG:
				Long l = (Long) data;
				result = l.longValue() != 0;
				break;
			case FLOAT:
				Float f = (Float) data;
				result = f.floatValue() != 0;
				break;
			case DOUBLE:
				Double d = (Double) data;
				result = d.doubleValue() != 0;
				break;
			case BIGDECIMAL:
				BigDecimal bd = (BigDecimal) data;
				result = bd.doubleValue() != 0;
				break;
			case BOOLEAN:
				Boolean bo =(Boolean) data;
				result = bo.booleanValue();
				break;
			// these next two steps involve temprarily converting streams into their
			// literal string equivalent.
			case ASCIIINPUTSTREAM:
			case UCS2INPUTSTREAM:
			case STRING:
				String resultStr = "";
				if (fromDataType == STRING)
					resultStr = ((String) data).trim();
				else
					resultStr = BaseData.convertToString(data, fromDataType, baseExceptions).trim();
					
				// After trimming, "true" and "false" are matched in any letter case, alongside "1"
				// and "0". So " TRUE " gives true, while "yes" or "2" falls through to code 6002.
				if (resultStr.equalsIgnoreCase("true") || resultStr.equals("1"))
				{
					result = true;
				}				
				else if (resultStr.equalsIgnoreCase("false") || resultStr.equals("0"))
				{
					result = false;
				}
				else
				{
					// The message carries the trimmed text that failed to match, which helps
					// identify the bad value.
					throw baseExceptions.getException(6002,
														new String[] { new String("Error converting the string '" + resultStr + "' to boolean.") });
				}
				break;
			case NULL:
				break;
			default:
				throw baseExceptions.getException(6009);
		}
		
		return new Boolean(result);
	}

	/**
	 * Numeric sources narrow by keeping the low 8 bits: Integer 300 gives 44 (300 minus 256), and
	 * Long -129 gives 127. Float and Double first truncate toward zero, so 300.9 also gives 44.
	 */
	public static Byte convertToByte(Object data, int fromDataType,
										BaseExceptions baseExceptions)
		throws SQLException
	{
		byte result = 0;
		switch (fromDataType)
		{
			case BYTE:
				result = ((Byte) data).byteValue();
				break;
			case SHORT:
                result = ((Short) data).byteValue();
				break;
			case INTEGER:
				result = ((Integer) data).byteValue();
				break;
			case LONG:
				result = ((Long) data).byteValue();
				break;
			case FLOAT:
				result = ((Float) data).byteValue();
				break;
			case DOUBLE:
				result = ((Double) data).byteValue();
				break;
			case BIGDECIMAL:
                // Goes through intValue before narrowing, so BigDecimal 300.7 becomes 300 and then
                // 44.
                Integer tmpInt = new Integer(((BigDecimal) data).intValue());
				result = tmpInt.byteValue();
				break;
			case BOOLEAN:
				Boolean bo = (Boolean) data;
				if (bo.booleanValue())
					result = 1;
				else
					result = 0;
				break;
			case STRING:
				// parseByte accepts only -128 to 127, so "300" throws NumberFormatException, which
				// getData rewraps as code 6025.
				result = Byte.parseByte(((String) data).trim());
				break;
			// these next two steps involve temprarily converting streams into their
			// literal string equivalent				
			case ASCIIINPUTSTREAM:
			case UCS2INPUTSTREAM:
				String resultStr = BaseData.convertToString(data, fromDataType,
															baseExceptions);
				result = Byte.parseByte(resultStr.trim());
				break;
			case NULL:
				break;
			default:
                throw baseExceptions.getException(6009);
		}

		// A NULL source returns Byte 0 rather than null.
		return new Byte(result);
	}

	/**
	 * A STRING is treated as hex text and decoded by stringToBytes, not encoded as characters:
	 * "0aFF" gives {10, -1}.
	 */
	public static byte [] convertToByteArray(Object data,
												int fromDataType,
												BaseExceptions baseExceptions)
		throws SQLException
	{
		byte [] result = null;
		switch (fromDataType)
		{
			case BYTE_ARRAY:
				result = (byte []) data;
				break;
			case BINARYINPUTSTREAM:
				// Reads 1024-byte chunks until read returns -1, then closes the source. The whole
				// stream ends up in memory and is consumed.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte [] readBuf = new byte[1024];
				boolean completed = false;
				while (!completed)
				{
					int bytesRead = 0;
					try
					{
						bytesRead = ((InputStream)data).read(readBuf, 0, readBuf.length);
					}
					catch (IOException e)
                    {
                        throw baseExceptions.getException(e);
					}
					if (bytesRead == -1)
					{
						completed = true;
						try
                        {
                            ((InputStream)data).close();
                        }
						catch (IOException e)
                        {
                            throw baseExceptions.getException(e);
						}
                    }
					else if (bytesRead == -2)
					{
						// A read count of -2 is raised as code 6032 instead of being appended. Any
						// other count, zero included, is copied and the loop continues.
						throw baseExceptions.getException(6032);
					}
					else
					{
						baos.write(readBuf, 0, bytesRead);
					}
				}				
				result = baos.toByteArray();
				break;
			case STRING:
				result = stringToBytes((String) data, baseExceptions);
				break;
			case ASCIIINPUTSTREAM:
			case UCS2INPUTSTREAM:
				// The stream is drained and closed by convertToString, and the resulting text must
				// then be valid hex for stringToBytes.
				String resultStr =
					BaseData.convertToString(data, fromDataType, baseExceptions);
				result = stringToBytes(resultStr, baseExceptions);
				break;
			case CHARACTERSTREAMREADER:
                // A Reader is handled the same way: read fully, closed, then hex-decoded.
                resultStr =
					BaseData.convertToString(data, fromDataType, baseExceptions);
				result = stringToBytes(resultStr, baseExceptions);
				break;
			case NULL:
				break;
			default:
				throw baseExceptions.getException(6009);
		}

		return result;
	}
	
    /**
     * Only the five listed source types are accepted; any other, NULL included, raises code 6009.
     * A binary stream is layered as UtilBinaryToASCIIInputStream under
     * UtilASCIIInputStreamToCharacterReader. No result here is a BaseInputStreamWrapper, so
     * getLongData registers nothing on it.
     */
    public static Reader convertToCharacterStreamReader(Object data,
															int fromDataType,
															BaseExceptions baseExceptions)
        throws SQLException
    {
        Reader result = null;
		switch (fromDataType)
		{
            case BYTE_ARRAY:
				String stringForm = UtilDataConversions.bytesToString((byte [])data,
																		((byte [])data).length);
				result = new StringReader(stringForm);
				break;
			case STRING:
				result = new StringReader((String) data);
                break;
            case BINARYINPUTSTREAM:
                UtilBinaryToASCIIInputStream utfStream =
					new	UtilBinaryToASCIIInputStream((InputStream) data);
				result = new UtilASCIIInputStreamToCharacterReader(utfStream);
                break;
            case ASCIIINPUTSTREAM:
				UtilASCIIInputStreamToCharacterReader reader =
					new UtilASCIIInputStreamToCharacterReader((InputStream) data);
				result = reader;
				break;
            case UCS2INPUTSTREAM:
				UtilUCS2InputStreamToCharacterReader ucsReader =
					new UtilUCS2InputStreamToCharacterReader((InputStream)data);
				result = ucsReader;					
				break;
			default:
                throw baseExceptions.getException(6009);
		}

        return result;
	}
		
	public static Date convertToDate(Object data,
														int fromDataType,
														BaseExceptions baseExceptions)
		throws SQLException
	{
		java.sql.Date result = null;
		switch (fromDataType)
		{
			case STRING:
				// Date.valueOf expects year-month-day text with hyphens; anything else throws
				// IllegalArgumentException, which getData rewraps as code 6025.
				result = java.sql.Date.valueOf(((String)data).trim());
				break;
			case DATE:
				result = (java.sql.Date) data;
				break;
			case TIMESTAMP:
				java.sql.Timestamp tmpTimestamp = (java.sql.Timestamp) data;
				// The deprecated getters return the year minus 1900 and a zero-based month, which
				// is exactly the form the deprecated Date constructor takes. Year, month and day
				// therefore carry over unchanged, while the time of day and nanoseconds are
				// dropped.
				result =
					new java.sql.Date(tmpTimestamp.getYear(),
										tmpTimestamp.getMonth(), tmpTimestamp.getDate());
				break;
            // these next two steps involve temprarily converting streams into their
			// literal string equivalent
			case ASCIIINPUTSTREAM:
			case UCS2INPUTSTREAM:
				String resultStr = BaseData.convertToString(data, fromDataType, baseExceptions);
				result = java.sql.Date.valueOf(resultStr.trim());
                break;
			case NULL:
                break;
			default:
				throw baseExceptions.getException(6009);
		}

		return result;
	}
	
	public static Double convertToDouble(Object data,
													int fromDataType,
													BaseExceptions baseExceptions)
		throws SQLException
	{
		// Stays 0.0 for a NULL source, so a boxed zero rather than null is returned.
		double result = 0.0;
		switch (fromDataType)
		{
			case BYTE:
				result = ((Byte) data).doubleValue();
				break;
			case SHORT:
				result = ((Short) data).doubleValue();
				break;
			case INTEGER:
				result = ((Integer) data).doubleValue();
				break;
			case LONG:
				result = ((Long) data).doubleValue();
				break;
			case FLOAT:
				result = ((Float) data).doubleValue();
				break;
			case DOUBLE:
                result = ((Double) data).doubleValue();
                break;
			case BIGDECIMAL:
				result = ((BigDecimal) data).doubleValue();
				break;
			case BOOLEAN:
				Boolean bo = (Boolean) data;
				if (bo.booleanValue())
					result = 1d;
				else
					result = 0d;
				break;
			case STRING:
				// Double.valueOf accepts exponent and signed forms after trimming, so " 1e3 "
				// gives 1000.0.
				result = Double.valueOf(((String) data).trim()).doubleValue();
				break;
			// these next two steps involve temprarily converting streams into their
			// literal string equivalent
			case ASCIIINPUTSTREAM:
			case UCS2INPUTSTREAM:
				String resultStr =
					BaseData.convertToString(data, fromDataType, baseExceptions);
				result = Double.valueOf(resultStr.trim()).doubleValue();
                break;
			case NULL:
                break;
			default:
				throw baseExceptions.getException(6009);
		}

		return new Double(result);
	}

	public static Float convertToFloat(Object data,
												int fromDataType,
												BaseExceptions baseExceptions)
		throws SQLException
	{
		// Stays 0 for a NULL source, so a boxed zero is returned.
		float result = 0f;
		switch (fromDataType)
		{
			case BYTE:
				result = ((Byte) data).floatValue();
				break;
			case SHORT:
				result = ((Short) data).floatValue();
				break;
			case INTEGER:
				result = ((Integer) data).floatValue();
				break;
			case LONG:
				result = ((Long) data).floatValue();
				break;
			case FLOAT:
				result = ((Float) data).floatValue();
				break;
			case DOUBLE:
                // Narrowing a double rounds to the nearest float, and values beyond float range
                // become infinity: 1e39 gives Float.POSITIVE_INFINITY.
                result = ((Double) data).floatValue();
                break;
			case BIGDECIMAL:
				result = ((BigDecimal) data).floatValue();
				break;
			case BOOLEAN:
				Boolean bo = (Boolean) data;
				if (bo.booleanValue())
					result = 1f;
				else
					result = 0f;
				break;
			case STRING:
				result = Float.valueOf(((String) data).trim()).floatValue();
				break;
			// these next two steps involve temprarily converting streams into their
			// literal string equivalent
			case ASCIIINPUTSTREAM:
			case UCS2INPUTSTREAM:
				String resultStr =
					BaseData.convertToString(data, fromDataType, baseExceptions);
				result = Float.valueOf(resultStr.trim()).floatValue();
                break;
			case NULL:
                break;
			default:
				throw baseExceptions.getException(6009);
		}

        return new Float(result);
	}
	
	/**
	 * A NULL source returns Integer 0, not null.
	 */
	public static Integer convertToInteger(Object data,
												int fromDataType,
												BaseExceptions baseExceptions)
		throws SQLException
	{
		int result = 0;

		switch (fromDataType)
		{
			case BYTE:
				result = ((Byte) data).intValue();
				break;
			case SHORT:
				result = ((Short) data).intValue();
				break;
			case INTEGER:
				result = ((Integer) data).intValue();
				break;
			case LONG:
				// Keeps the low 32 bits, so Long 4294967297 becomes 1.
				result = ((Long) data).intValue();
				break;
			case FLOAT:
				// Float and Double truncate toward zero: -2.7 gives -2, and NaN gives 0.
				result = ((Float) data).intValue();
				break;
			case DOUBLE:
				result = ((Double) data).intValue();
				break;
			case BIGDECIMAL:
				result = ((BigDecimal) data).intValue();
				break;
			case BOOLEAN:
				Boolean bo = (Boolean) data;
                if (bo.booleanValue())
                    result = 1;
                else
                    result = 0;
				break;
			case STRING:
				result = Integer.parseInt(((String) data).trim());
				break;
            // these next two steps involve temporarily converting streams into their
			// literal string equivalent
			case ASCIIINPUTSTREAM:
			case UCS2INPUTSTREAM:
				String resultStr =
					BaseData.convertToString(data, fromDataType, baseExceptions);
				result = Integer.parseInt(resultStr.trim());
				break;
            case NULL:
                break;
			default:
				throw baseExceptions.getException(6009);
		}
		
		return new Integer(result);
	}

	/**
	 * A NULL source returns Long 0, not null.
	 */
	public static Long convertToLong(Object data, int fromDataType,
										BaseExceptions baseExceptions)
		throws SQLException
	{
		long result = 0;
		switch (fromDataType)
		{
			case BYTE:
				result = ((Byte) data).longValue();
				break;
			case SHORT:
				result = ((Short) data).longValue();
				break;
			case INTEGER:
				result = ((Integer) data).longValue();
				break;
			case LONG:
				result = ((Long) data).longValue();
				break;
			case FLOAT:
				result = ((Float) data).longValue();
				break;
			case DOUBLE:
				// Double truncates toward zero and saturates at Long.MIN_VALUE or Long.MAX_VALUE
				// for values out of range.
				result = ((Double) data).longValue();
				break;
			case BIGDECIMAL:
				result = ((BigDecimal) data).longValue();
				break;
			case BOOLEAN:
				Boolean bo = (Boolean) data;
				if (bo.booleanValue())
					result = 1;
				else
					result = 0;
				break;
			case STRING:
				result = Long.parseLong(((String) data).trim());
				break;
            // these next two steps involve temporarily converting streams into their
			// literal string equivalent
			case ASCIIINPUTSTREAM:
			case UCS2INPUTSTREAM:
				String resultStr =
					BaseData.convertToString(data, fromDataType, baseExceptions);
				result = Long.parseLong(resultStr.trim());
				break;
            case NULL:
				break;
			default:
                throw baseExceptions.getException(6009);
		}
		
		return new Long(result);
	}

	/**
	 * A NULL source returns Short 0, not null.
	 */
	public static Short convertToShort(Object data, int fromDataType,
										BaseExceptions baseExceptions)
		throws SQLException
	{
		short result = 0;
		switch (fromDataType)
		{
			case BYTE:
				result = ((Byte) data).shortValue();
				break;
			case SHORT:
				result = ((Short) data).shortValue();
				break;
			case INTEGER:
				// Keeps the low 16 bits, so Integer 70000 becomes 4464 (70000 minus 65536).
				result = ((Integer) data).shortValue();
				break;
			case LONG:
				result = ((Long) data).shortValue();
				break;
			case FLOAT:
				result = ((Float) data).shortValue();
				break;
			case DOUBLE:
				result = ((Double) data).shortValue();
				break;
			case BIGDECIMAL:
				// Goes through intValue first, so the fraction is dropped before narrowing to 16
				// bits.
				Integer tmpInt = new Integer(((BigDecimal) data).intValue());
				result = tmpInt.shortValue();
				break;
			case BOOLEAN:
				Boolean bo = (Boolean) data;
				if (bo.booleanValue())
					result = 1;
				else
					result = 0;
				break;
			case STRING:
				result = Short.parseShort(((String) data).trim());
				break;
            // these next two steps involve temporarily converting streams into their
			// literal string equivalent
			case ASCIIINPUTSTREAM:
			case UCS2INPUTSTREAM:
				String resultStr =
					BaseData.convertToString(data, fromDataType, baseExceptions);
				result = Short.parseShort(resultStr.trim());
				break;
			case NULL:
                break;
			default:
				throw baseExceptions.getException(6009);
		}

		return new Short(result);
	}
	
	/**
	 * Byte sources are rendered through UtilDataConversions.bytesToString. Stream and Reader
	 * sources are read to the end and closed. A NULL source returns null, and every other type
	 * falls to the default branch's toString.
	 */
	public static String convertToString(Object data, int fromDataType,
										BaseExceptions baseExceptions)
		throws SQLException
	{
		String result = null;
		switch (fromDataType)
		{
			case    BYTE_ARRAY:
                result = UtilDataConversions.bytesToString((byte [])data, ((byte [])data).length);
				break;
			case BINARYINPUTSTREAM:
				// Parse it into a byte array and then get string
				byte [] byteArray = convertToByteArray(data, fromDataType,
														baseExceptions);
				result = UtilDataConversions.bytesToString(byteArray, byteArray.length);
				break;
			case ASCIIINPUTSTREAM:
			case UCS2INPUTSTREAM:
				StringBuffer sb;
				// If the source wrapper knows its total size, the buffer is sized to it; for
				// example, numTotalBytesInStream of 500 gives a 500-byte buffer. If the size is
				// -1, or the source is not a wrapper, 10240 bytes (10 times 1024) is used.
				int bufSize = -1;
				if (data instanceof BaseInputStreamWrapper)
					bufSize = ((BaseInputStreamWrapper)(data)).numTotalBytesInStream;
				if (bufSize == -1)
					bufSize = 10 * 1024;				
				sb = new StringBuffer(bufSize);
				byte [] readBuf = new byte[bufSize];
				boolean completed = false;
				while (!completed)
				{
					int bytesRead = 0;
					try
					{
						bytesRead = ((InputStream)data).read(readBuf, 0, readBuf.length);
					}
					catch (IOException e)
                    {
                        throw baseExceptions.getException(e);
					}
					if (bytesRead == -1)
					{
						completed = true;
						try
                        {
                            ((InputStream)data).close();
                        }
						catch (IOException e)
                        {
                            throw baseExceptions.getException(e);
						}
					}
					else if (bytesRead == -2)
					{
						throw baseExceptions.getException(6032);
					}
					else
					{
						// Each chunk is decoded on its own using only bytesRead bytes, so leftover
						// bytes from an earlier read never leak into the text.
						if (fromDataType == ASCIIINPUTSTREAM)
							sb.append(UtilDataConversions.ASCIIBytesToString(readBuf, bytesRead));
						else
							sb.append(UtilDataConversions.UCS2BytesToString(readBuf, bytesRead));
					}
				}				
	 			result = sb.toString();
				break;
			case UTF8INPUTSTREAM:
				// Rejected explicitly so that a UTF-8 stream does not reach the default branch,
				// which would return the stream object's toString.
				throw baseExceptions.getException(6009);				
			case CHARACTERSTREAMREADER:
                sb = new StringBuffer();
				// Reads in 1024-character chunks, with the same end and -2 handling as the byte
				// streams above.
				char [] charBuf = new char[1024];
				completed = false;
				while (!completed)
				{
					int bytesRead = 0;
					try
					{
						bytesRead = ((Reader)data).read(charBuf, 0, charBuf.length);
					}
					catch (IOException e)
                    {
                        throw baseExceptions.getException(e);
					}
					if (bytesRead == -1)
					{
						completed = true;
						try
                        {
                            ((Reader)data).close();
                        }
						catch (IOException e)
                        {
                            throw baseExceptions.getException(e);
						}
					}
					else if (bytesRead == -2)
					{
						throw baseExceptions.getException(6032);
					}
					else
					{
						sb.append(charBuf, 0, bytesRead);
					}
				}				
	 			result = sb.toString();
				break;
            case NULL:
                break;
			default:
				// Covers BYTE, SHORT, INTEGER, LONG, FLOAT, DOUBLE, BIGDECIMAL, BOOLEAN, STRING,
				// DATE, TIME, TIMESTAMP and UNKNOWN_DATA_OBJECT: Integer 42 gives "42", and
				// Boolean gives "true" or "false".
				result = data.toString();
		}

		return result;
	}

	public static Time convertToTime(Object data, int fromDataType,
										BaseExceptions baseExceptions)
		throws SQLException
	{
		java.sql.Time result = null;
		switch (fromDataType)
		{
			case STRING:
				// Time.valueOf expects hours, minutes and seconds separated by colons; other text
				// throws IllegalArgumentException, which getData rewraps as code 6025.
				String stringToCast = ((String)data).trim();
				result = java.sql.Time.valueOf(stringToCast);
				break;
			case TIME:
				result = (java.sql.Time) data;
				break;
			case TIMESTAMP:
				java.util.Date gmtDate = (java.sql.Timestamp) data;
				// Only hours, minutes and seconds carry over. Fractional seconds are lost, and the
				// deprecated constructor sets the date part to the epoch day.
				result =
					new java.sql.Time(gmtDate.getHours(), gmtDate.getMinutes(),
											gmtDate.getSeconds());
				break;
			// these next two steps involve temprarily converting streams into their
			// literal string equivalent
			case ASCIIINPUTSTREAM:
			case UCS2INPUTSTREAM:
				String resultStr =
					BaseData.convertToString(data, fromDataType, baseExceptions);
				result = java.sql.Time.valueOf(resultStr.trim());
                break;
			case NULL:
                break;
			default:
				throw baseExceptions.getException(6009);
		}
		
		return result;
	}

	public static Timestamp convertToTimestamp(Object data,
													int fromDataType,
													BaseExceptions baseExceptions)
		throws SQLException
	{
		java.sql.Timestamp result = null;
		
		switch (fromDataType)
		{
			case STRING:
				// Timestamp.valueOf expects a date, a space, a time and optional fractional
				// seconds; other text throws IllegalArgumentException.
				result = java.sql.Timestamp.valueOf(((String)data).trim());
				break;
			case TIMESTAMP:
				result = (java.sql.Timestamp) data;
				break;
			case DATE:
			case TIME:
                // convert has already rejected null data for these types; this check matters only
                // when the method is called directly.
                if (data != null)
                {
                    java.util.Calendar cal = java.util.Calendar.getInstance();
                    if (fromDataType == TIME)
                        cal.setTime((java.sql.Time)(data));
                    else
                        cal.setTime((java.sql.Date)(data));
                    // The Calendar round trip keeps the source's millisecond value unchanged. The
                    // Timestamp therefore marks the same instant, including whatever date part a
                    // Time value carries.
                    result = new java.sql.Timestamp (cal.getTime().getTime());
                }
				break;
			// these next two steps involve temporarily converting streams into their
			// literal string equivalent
			case ASCIIINPUTSTREAM:
			case UCS2INPUTSTREAM:
				String resultStr =
					BaseData.convertToString(data, fromDataType, baseExceptions);
				result = java.sql.Timestamp.valueOf(resultStr.trim());
                break;
			case NULL:
                break;
			default:
				throw baseExceptions.getException(6009);
		}
		
		return result;
	}
			
	/**
	 * No translation into UCS-2 is done here: only an existing UCS-2 stream passes, and it is
	 * wrapped as in the other stream converters.
	 */
	public static InputStream convertToUCS2InputStream(Object data,
														int fromDataType,
														BaseExceptions baseExceptions)
		throws SQLException
	{
		InputStream result = null;		
		switch (fromDataType)
		{
			case UCS2INPUTSTREAM:
				result = (InputStream) data;
				break;
			case NULL:
                break;
			default:
				throw baseExceptions.getException(6009);
		}

		if ((result != null) && (!(result instanceof BaseInputStreamWrapper)))
            result = new BaseInputStreamWrapper(result, -1, baseExceptions);

		return result;
	}
			
	/**
	 * As with UCS-2, only an existing UTF-8 stream is accepted, and it is wrapped so that
	 * getLongData and truncate can work with it.
	 */
	public static InputStream convertToUTF8InputStream(Object data,
														int fromDataType,
														BaseExceptions baseExceptions)
		throws SQLException
	{
		InputStream result = null;
		switch (fromDataType)
		{
			case UTF8INPUTSTREAM:
				result = (InputStream) data;
				break;
			case NULL:
				break;
			default:
				throw baseExceptions.getException(6009);
		}
		
		if ((result != null) && (!(result instanceof BaseInputStreamWrapper)))
			result = new BaseInputStreamWrapper(result, -1, baseExceptions);

		return result;
	}
	
	public Object getData(int dataType, BaseExceptions baseExceptions)
		throws SQLException
	{		
		Object result = null;
		try
		{
			// Converts from the stored pair without changing it, except that stream and Reader
			// sources are consumed by converters that drain them.
			result = convert(this.data, this.type, dataType, baseExceptions);
		}		
		catch (Exception e)
		{
			// The test matches the exact class name, so only a plain SQLException is rethrown as
			// is. Subclasses and runtime failures such as NumberFormatException,
			// ClassCastException or IllegalArgumentException are wrapped as code 6025, carrying
			// only the exception's class name as the message.
			if (e.getClass().getName().compareTo("java.sql.SQLException") == 0)
				throw (SQLException) e;
			else
				throw baseExceptions.getException(new SQLException(e.getClass().getName()),
													6025);
		}
		  
		return result;
	}
	
	public Object getData(int dataType, int scale, BaseExceptions baseExceptions)
		throws SQLException
	{
		Object result;
		result = getData(dataType, baseExceptions);
		// Scale is applied only to a BigDecimal result and other types ignore it. With HALF_UP,
		// 2.345 at scale 2 gives 2.35, 2.344 gives 2.34, and 2.3 at scale 3 is padded to 2.300.
		if (result instanceof BigDecimal)
		{
			result = ((BigDecimal)result).setScale(scale, BigDecimal.ROUND_HALF_UP);
		}
		return result;
	}

	// return the wrapper class data type for the object data type
	public static int getJavaObjectType(Object data)
	{
		String classNameStr;
		// Matches the exact runtime class name, so subclasses, streams and Readers are not
		// recognised; "[B" is the JVM name of byte[]. An unrecognised class goes to
		// UtilDebug.assert_ with false, and if that call returns, the result stays
		// UNKNOWN_DATA_OBJECT. Every converter except convertToString rejects that type code.
		int result = BaseData.UNKNOWN_DATA_OBJECT;
		if (data == null)
			result = BaseData.NULL;
		else
		{
			classNameStr = data.getClass().getName();

			if (classNameStr.equals("java.lang.Integer"))
				result = BaseData.INTEGER;
			else if (classNameStr.equals("java.lang.Byte"))
				result = BaseData.BYTE;
			else if (classNameStr.equals("[B"))
				result = BaseData.BYTE_ARRAY;
			else if (classNameStr.equals("java.lang.Short"))
				result = BaseData.SHORT;
			else if (classNameStr.equals("java.lang.Long"))
				result = BaseData.LONG;
			else if (classNameStr.equals("java.lang.Float"))
				result = BaseData.FLOAT;						
			else if (classNameStr.equals("java.lang.Double"))
				result = BaseData.DOUBLE;
			else if (classNameStr.equals("java.math.BigDecimal"))
				result = BaseData.BIGDECIMAL;			
			else if (classNameStr.equals("java.lang.Boolean"))
				result = BaseData.BOOLEAN;
			else if (classNameStr.equals("java.lang.String"))
				result = BaseData.STRING;			
			else if (classNameStr.equals("java.sql.Date"))
				result = BaseData.DATE;
			else if (classNameStr.equals("java.sql.Time"))
				result = BaseData.TIME;
			else if (classNameStr.equals("java.sql.Timestamp"))
				result = BaseData.TIMESTAMP;
			else
				UtilDebug.assert_("Unable to autodetect data type.", false);
		}

		return result;
	}
	
	// Gets the data, registering the synchronizer on a returned stream wrapper.
	public Object getLongData(int dataType, Object obj, BaseExceptions baseExceptions)
		throws SQLException
	{
		// Only the targets BINARYINPUTSTREAM, ASCIIINPUTSTREAM, UCS2INPUTSTREAM and
		// UTF8INPUTSTREAM yield a BaseInputStreamWrapper. For any other target, obj is left
		// unregistered.
		Object result = getData(dataType, baseExceptions);

		// if we are returning a streams object, register the synchronizer
		if (result instanceof BaseInputStreamWrapper)
			((BaseInputStreamWrapper)result).setSynchronizer(obj);

		return result;
	}
				
	/**
	 * CHARACTERSTREAMREADER is excluded because its values are Readers rather than InputStreams.
	 */
	public static boolean isInputStream(int dataType)
	{
		boolean result = false;
		switch (dataType)
		{
			case BINARYINPUTSTREAM:
			case ASCIIINPUTSTREAM:				
			case UCS2INPUTSTREAM:
			case UTF8INPUTSTREAM:
				result = true;
				break;
			default:
				result = false;
		}
		return result;
	}
		
	static int mapJDBCTypeToJavaObjectType(int jdbcType)
	{
		// Stays 0 for any code not listed, and 0 matches no BaseData constant. ARRAY, BLOB, CLOB,
		// DISTINCT, JAVA_OBJECT, OTHER, REF and STRUCT also return 0, after printing "Unsupported
		// Type." to standard output.
		int result = 0;
		switch (jdbcType)
		{
			case Types.ARRAY:					// 2003
			{
				System.out.flush();
				System.out.println("Unsupported Type.");
				break;
			}
			case Types.BINARY:					// -2
			{
				result = BaseData.BYTE_ARRAY;
				break;
			}
			case Types.BIT:						// -7
			{
				result = BaseData.BOOLEAN;
				break;
			}
			case Types.BLOB:					// 2004
			{
				System.out.flush();
				System.out.println("Unsupported Type.");
				break;
			}
			case Types.CHAR:					// 1
			{
				result = BaseData.STRING;
				break;
			}
			case Types.CLOB:					// 2005
			{
				System.out.flush();
				System.out.println("Unsupported Type.");
				break;
			}
			case Types.DATE: 					// 91
			{
				result = BaseData.DATE;
				break;
			}
			case Types.DECIMAL:					// 3
			{
				result = BaseData.BIGDECIMAL;
				break;
			}
			case Types.DISTINCT:				// 2001
			{
				System.out.flush();
				System.out.println("Unsupported Type.");
				break;
			}
			case Types.DOUBLE:					// 8
			{
				result = BaseData.DOUBLE;
				break;
			}
			// SQL FLOAT maps to DOUBLE, in line with the name mapping below returning
			// java.lang.Double, while REAL maps to FLOAT.
			case Types.FLOAT:					// 6
			{
				result = BaseData.DOUBLE;
				break;
			}				
			case Types.INTEGER:					// 4
			{
				result = BaseData.INTEGER;
				break;
			}
			case Types.JAVA_OBJECT:				// 2000
			{
				System.out.flush();
				System.out.println("Unsupported Type.");
				break;
			}
			case Types.LONGVARBINARY:			// -4
			{
				result = BaseData.BYTE_ARRAY;
				break;
			}
			case Types.LONGVARCHAR:				// -1
			{
				result = BaseData.STRING;
				break;
			}
			case Types.NULL:					// 0
			{
				result = BaseData.NULL;
				break;
			}
			case Types.NUMERIC:					// 2
			{
				result = BaseData.BIGDECIMAL;
				break;
			}
			case Types.OTHER:					// 1111
			{
				System.out.flush();
				System.out.println("Unsupported Type.");
				break;
			}
			case Types.REAL:					// 7
			{
				result = BaseData.FLOAT;
				break;
			}
			case Types.REF:						// 2006
			{
				System.out.flush();
				System.out.println("Unsupported Type.");
				break;
			}
			case Types.SMALLINT:				// 5
			{
				// SMALLINT, like TINYINT below, is carried as INTEGER rather than SHORT or BYTE.
				result = BaseData.INTEGER;
				break;
			}
			case Types.STRUCT:					// 2002
			{
				System.out.flush();
				System.out.println("Unsupported Type.");
				break;
			}
			case Types.TIME:					// 92
			{
				result = BaseData.TIME;
				break;
			}
			case Types.TIMESTAMP: 				// 93
			{
				result = BaseData.TIMESTAMP;
				break;
			}
			case Types.TINYINT:					// -6
			{
				result = BaseData.INTEGER;
				break;
			}
			case Types.VARBINARY:				// -3
			{
				result = BaseData.BYTE_ARRAY;
				break;
			}
			case Types.VARCHAR:					// 12
			{
				result = BaseData.STRING;
				break;
			}			
			case Types.BIGINT:					// -5
			{
				result = BaseData.LONG;
				break;
			}			

		}

		return result;		
	}
	
	static String mapJDBCTypeToJavaObjectTypeName(int jdbcType)
	{
		// Stays empty for NULL, DISTINCT, JAVA_OBJECT, OTHER and any unlisted code. Unlike the
		// numeric mapping above, ARRAY, BLOB, CLOB, REF and STRUCT get their java.sql interface
		// names here.
		String result = "";
		switch (jdbcType)
		{
			case Types.ARRAY:					// 2003
			{
				result = "java.sql.Array";
				break;
			}
			case Types.BINARY:					// -2
			{
				// Uses the source-code spelling "byte[]", not the JVM name "[B" that
				// getJavaObjectType compares against.
				result = "byte[]";
				break;
			}
			case Types.BIT:						// -7
			{
				result = "java.lang.Boolean";
				break;
			}
			case Types.BLOB:					// 2004
			{
				result = "java.sql.Blob";
				break;
			}
			case Types.CHAR:					// 1
			{
				result = "java.lang.String";
				break;
			}
			case Types.CLOB:					// 2005
			{
				result = "java.sql.Clob";
				break;
			}
			case Types.DATE: 					// 91
			{
				result = "java.sql.Date";
				break;
			}
			case Types.DECIMAL:					// 3
			{
				result = "java.math.BigDecimal";
				break;
			}
			case Types.DISTINCT:				// 2001
			{
				break;
			}
			case Types.DOUBLE:					// 8
			{
				result = "java.lang.Double";
				break;
			}
			case Types.FLOAT:					// 6
			{
				result = "java.lang.Double";
				break;
			}				
			case Types.INTEGER:					// 4
			{
				result = "java.lang.Integer";
				break;
			}
			case Types.JAVA_OBJECT:				// 2000
			{
				break;
			}
			case Types.LONGVARBINARY:			// -4
			{
				result = "byte[]";
				break;
			}
			case Types.LONGVARCHAR:				// -1
			{
				result = "java.lang.String";
				break;
			}
			case Types.NULL:					// 0
			{
				result = "";
				break;
			}
			case Types.NUMERIC:					// 2
			{
				result = "java.math.BigDecimal";
				break;
			}
			case Types.OTHER:					// 1111
			{
				break;
			}
			case Types.REAL:					// 7
			{
				result = "java.lang.Float";
				break;
			}
			case Types.REF:						// 2006
			{
				result = "java.sql.Ref";
				break;
			}
			case Types.SMALLINT:				// 5
			{
				result = "java.lang.Integer";
				break;
			}
			case Types.STRUCT:					// 2002
			{
				result = "java.sql.Struct";
				break;
			}
			case Types.TIME:					// 92
			{
				result = "java.sql.Time";
				break;
			}
			case Types.TIMESTAMP: 				// 93
			{
				result = "java.sql.Timestamp";
				break;
			}
			case Types.TINYINT:					// -6
			{
				result = "java.lang.Integer";
				break;
			}
			case Types.VARBINARY:				// -3
			{
				result = "byte[]";
				break;
			}
			case Types.VARCHAR:					// 12
			{
				result = "java.lang.String";
				break;
			}			
			case Types.BIGINT:					// -5
			{
				result = "java.lang.Long";
				break;
			}
		}

		return result;		
	}

    public void setData(int type, Object data)
	{
		// No range check is made here, unlike the checked constructor, so any int is stored as
		// given.
		this.type = type;
		this.data = data;
	}
	
	public void setData(Object data)
	{
		// Type inference happens on every call, so passing a stream here stores
		// UNKNOWN_DATA_OBJECT.
		this.type = BaseData.getJavaObjectType(data);
		this.data = data;
	}	
		
	// converts a hex string to a byte array
	public static byte [] stringToBytes(String str, BaseExceptions baseExceptions)
		throws SQLException
	{
		// Decodes two hex digits per byte, high digit first; an odd length or any non-hex
		// character raises code 6033. For "1aF0": '1' stores 0x10, 'a' adds 10 to give 26, 'F'
		// stores 0xF0 (which is -16 as a signed byte), and '0' adds 0. The result is {26, -16},
		// and an empty string gives an empty array.
		byte [] result = null;
		int strLength = str.length();
		
		if (strLength % 2 != 0)
			throw baseExceptions.getException(6033);

		result = new byte[strLength / 2];
		boolean newEntry = true;
		for (int i = 0; i < strLength; ++i)
		{
			char currentChar = str.charAt(i);
			byte valueToAdd;
			if (currentChar >= '0' && currentChar <= '9')
				valueToAdd = (byte) ((int) currentChar - (int) '0');
			else if (currentChar >= 'a' && currentChar <= 'f')
				valueToAdd = (byte) ((int) currentChar - (int) 'a' + 10);
			else if (currentChar >= 'A' && currentChar <= 'F')
				valueToAdd = (byte) ((int) currentChar - (int) 'A' + 10);
			else
				throw baseExceptions.getException(6033);

			if (newEntry)
			{
				// The shift is done in int and then cast, keeping the low 8 bits: 15 shifted left
				// by 4 is 240, stored as -16.
				valueToAdd = new Byte((byte) (valueToAdd << 4)).byteValue();
				result[i / 2] = valueToAdd;
				newEntry = false;
			}
			else
			{
				// The stored high digit has zero low bits, so adding the low digit fills them
				// exactly: -16 plus 15 gives -1, which is 0xFF.
				result[i / 2] = new Byte((byte) (result[i / 2] + valueToAdd)).byteValue();
				newEntry = true;
			}
		}
		
		return result;
	}

	public static void truncate(BaseData baseData, int maxBytesToReturn, BaseExceptions baseExceptions)
	{				
		// A zero limit means no truncation. Strings and byte arrays also need a non-negative
		// limit, because a negative one makes the array allocation or substring throw.
		if ((baseData.data == null) || (maxBytesToReturn == 0))
			return;
					
		// Types not listed here, CHARACTERSTREAMREADER included, are left unchanged.
		switch (baseData.type)
		{
			case BaseData.BYTE_ARRAY:				
				byte [] result = (byte [])baseData.data;
				if (result != null && result.length > maxBytesToReturn)
				{
					// A shorter copy replaces data, so the caller's original array is not
					// modified: 10 bytes with limit 4 keep bytes 0 to 3.
					byte [] truncatedArray = new byte [maxBytesToReturn];
					System.arraycopy(result, 0, truncatedArray, 0, maxBytesToReturn);
					baseData.data = truncatedArray;
				}
				break;
			case BaseData.STRING:			
				String resultStr = (String) baseData.data;
				// Strings are cut by character count, not encoded bytes: "abcdef" with limit 4
				// becomes "abcd".
				if (resultStr != null && resultStr.length() > maxBytesToReturn)
				{
					baseData.data = resultStr.substring(0, maxBytesToReturn);
				}
				break;
			case BaseData.BINARYINPUTSTREAM:
			case BaseData.ASCIIINPUTSTREAM:
			case BaseData.UTF8INPUTSTREAM:
			case BaseData.UCS2INPUTSTREAM:
				InputStream actualStream = (InputStream) baseData.data;
				// A stream is not read here. It is wrapped if needed so the limit can be stored on
				// the wrapper, and the wrapper replaces data so that later getData calls return
				// it.
				if (!(actualStream instanceof BaseInputStreamWrapper))
					baseData.data =
						new BaseInputStreamWrapper(actualStream, -1, baseExceptions);
				BaseInputStreamWrapper streamWrapper =
					(BaseInputStreamWrapper)baseData.data;
				streamWrapper.maxBytesToReturn = maxBytesToReturn;
				break;
		}
	}
}
