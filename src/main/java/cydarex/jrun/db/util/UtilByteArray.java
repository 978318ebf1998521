package cydarex.jrun.db.util;

/**
 * Create,alter, and destroy byte arrays.
 */
public class UtilByteArray {
	private static String footprint = "$Revision:   1.0  $";

	/**
	 * Allocate a byte array based on the given size.
	 * @param length if 0 or negative a <code>null</code> reference is returned
	 * @return a byte array containing the indicated number of elements
	 */
	public static byte[] allocate(int length) {
		return allocate(length, 0);
	}

	/**
	 * Allocate a byte array based on the given size and value.
	 * @param length if 0 or negative a <code>null</code> reference is returned
	 * @param initialValue the initial value to be placed in each element
	 * @return a byte array containing the indicated number of elements
	 */
	public static byte[] allocate(int length, int initialValue) {
		byte[] buffer = null;

		if (length <= 0)
			return buffer;

		buffer = new byte[length];
		fill(buffer, initialValue);

		return buffer;
	}

	/**
	 * Concatenate the two given byte arrays into a single byte array.
	 * @param source1 an array whose values will be at the front of the returned array
	 * @param source2 an array whose values will be at the back of the returned array
	 * @return a byte array that contains the given source values
	 */
	public static byte[] concatenate(byte[] source1, byte[] source2) {
		byte[] buffer = null;

		// When either argument is null, the other array itself is returned, not a copy, so later
		// changes to it show through. If both are null, the result is null.
		if (source1 == null)
			return source2;

		if (source2 == null)
			return source1;

		buffer = new byte[source1.length + source2.length];

		System.arraycopy(source1, 0, buffer, 0, source1.length);
		System.arraycopy(source2, 0, buffer, source1.length, source2.length);

		return buffer;
	}

	/**
	 * Duplicate the given byte array.
	 * @param source the array from which the duplicate will be based
	 * @return an identical copy of the given array
	 */
	public static byte[] duplicate(byte[] source) {
		byte[] buffer = null;

		if (source == null)
			return buffer;

		buffer = new byte[source.length];

		System.arraycopy(source, 0, buffer, 0, source.length);

		return buffer;
	}

	/**
	 * Expand/contract the given byte array.
	 * @param source the array to be expanded/contracted
	 * @param newLength the new size the array should be
	 * @return the given array adjusted to the new length
	 */
	public static byte[] duplicate(byte[] source, int newLength) {
		byte[] buffer = null;

		// A null source or a length of 0 or less returns the same array, not a copy.
		if ((source == null) || (newLength <= 0))
			return source;

		buffer = new byte[newLength];

		// A shorter target truncates and a longer one is zero-padded: 5 bytes resized to 8 gives
		// the 5 bytes then 3 zeros.
		System.arraycopy(source, 0, buffer, 0, Math.min(source.length, newLength));

		return buffer;
	}

	/**
	 * Retrieve a segment of the given byte array.
	 * @param source the array from which the segment will be retrieved
	 * @param segmentOffset the starting offset of the segment
	 * @param segmentLength the length of the array to be returned
	 * @return the byte array segment
	 */
	public static byte[] duplicate(byte[] source, int segmentOffset, int segmentLength) {
		byte[] buffer = null;

		// Unlike the resize overload, bad arguments here return null. An offset plus length past
		// the end of source makes System.arraycopy throw.
		if ((source == null) || (segmentOffset < 0) || (segmentLength <= 0))
			return buffer;

		buffer = new byte[segmentLength];

		System.arraycopy(source, segmentOffset, buffer, 0, segmentLength);

		return buffer;
	}

	/**
	 * Fill the given byte array with a given value.
	 * @param array the array to be filled
	 * @param value the value in which the array will be filled
	 */
	public static void fill(byte[] array, int value) {
		if (array == null)
			return;

		// The int is cast to byte, so only its low 8 bits are stored: 256 fills with 0 and 255
		// with -1.
		for (int i = 0; i < array.length; i++)
			array[i] = (byte)value;
	}

	/**
	 * Fill a segment of the given byte array with a given value.
	 * @param array the array to be filled
	 * @param segmentOffset the starting offset of the segment
	 * @param value the value in which the segment of the array will be filled
	 */
	public static void fill(byte[] array, int segmentOffset, int value) {
		if (array == null)
			return;

		// Fills from segmentOffset to the end of the array. A negative offset throws
		// ArrayIndexOutOfBoundsException.
		for (int i = segmentOffset; i < array.length; i++)
			array[i] = (byte)value;
	}

	/**
	 * Fill a segment of the given byte array with a given value.
	 * @param array the array to be filled
	 * @param segmentOffset the starting offset of the segment
	 * @param segmentLength the length of the segment to be filled
	 * @param value the value in which the segment of the array will be filled
	 */
	public static void fill(byte[] array, int segmentOffset, int segmentLength, int value) {
		if (array == null)
			return;

		// No bounds are clamped; the whole segment must lie inside the array.
		for (int i = segmentOffset; i < (segmentOffset + segmentLength); i++)
			array[i] = (byte)value;
	}

}
