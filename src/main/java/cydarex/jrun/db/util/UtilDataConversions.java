package cydarex.jrun.db.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * UtilDataConversions
 * holds the byte, character and hex conversions shared by the drivers.
 */
public class UtilDataConversions
	{
	private static String footprint = "$Revision:   1.0  $";

	/**	Hexadecimal digits.  */
	private static final String HEX_DIGITS = "0123456789ABCDEF";

	public UtilDataConversions()
		{
		}

	/**
	 * Returns the two hex digits of a byte.
	 */
	public static String byteToHex(byte b)
		{
		// For (byte)0xAF, b >> 4 sign-extends to 0xFFFFFFFA, and the 0x0F mask keeps 10, giving
		// 'A'. The result is "AF".
		return "" + HEX_DIGITS.charAt((b >> 4) & 0x0F) + HEX_DIGITS.charAt(b & 0x0F);
		}

	/**
	 * Returns the first len bytes as hex digits, two per byte, high nibble first;
	 * the inverse of BaseData.stringToBytes.
	 */
	public static String bytesToString(byte[] bytes, int len)
		{
		// len must not exceed bytes.length. A len of 0 gives "".
		StringBuffer sb = new StringBuffer(len * 2);
		for (int i = 0; i < len; i++)
			sb.append(byteToHex(bytes[i]));
		return sb.toString();
		}

	/**
	 * Returns the first len bytes as characters, one character (0-255) per byte.
	 */
	public static String ASCIIBytesToString(byte[] bytes, int len)
		{
		char[] chars = new char[len];
		for (int i = 0; i < len; i++)
			chars[i] = (char) (bytes[i] & 0xFF);
		return new String(chars);
		}

	/**
	 * Returns the first len bytes as UCS-2 characters, two bytes per character,
	 * high byte first.  An odd trailing byte is dropped.
	 */
	public static String UCS2BytesToString(byte[] bytes, int len)
		{
		// Bytes 0x00 0x41 give 'A'. A len of 5 yields two characters.
		char[] chars = new char[len / 2];
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (((bytes[2 * i] & 0xFF) << 8) | (bytes[2 * i + 1] & 0xFF));
		return new String(chars);
		}

	/**
	 * Returns a stream of the string's characters, one byte per character.
	 */
	public static InputStream stringToASCIIInputStream(String str)
		{
		byte[] bytes = new byte[str.length()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) str.charAt(i);
		return new ByteArrayInputStream(bytes);
		}

	/**
	 * Encodes the characters with the named Java encoding.
	 */
	public static byte[] CharsToBytes(String encoding, char[] chars)
		throws UnsupportedEncodingException
		{
		// An unknown encoding name throws UnsupportedEncodingException.
		return new String(chars).getBytes(encoding);
		}

	/**
	 * Decodes the bytes with the named Java encoding.
	 */
	public static String BytesToChars(String encoding, byte[] bytes)
		throws UnsupportedEncodingException
		{
		return new String(bytes, encoding);
		}
	}
