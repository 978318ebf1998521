package cydarex.jrun.db.util;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;

// This is the localized string table for the messages that can be generated
// by the various Utility routines.

public class UtilLocalMessages extends ListResourceBundle
	{
	// Version information
	// This gives the version of the file.

	private static String footprint = "$Revision:   1.3  $";

	// Static Attributes

	protected static final int UtilRangeBegin = 1000;
	/**
	 * Message keys for this bundle are kept within this range; the three keys below start at its
	 * low end.
	 */
	protected static final int UtilRangeEnd = 6000;

	public static final int GENERIC_SYSTEM_ERROR = 1000;
	public static final int NO_MORE_DATA_TO_READ = 1001;
	public static final int END_OF_STREAM = 1002;

	// Public Methods

	public Object[][] getContents()
		{
		// Keys are the decimal strings of the int codes, which is how getString(int) finds them.
		Object[][] contents = 
			{
			{ Integer.toString(GENERIC_SYSTEM_ERROR), "System Exception: {0}" },
			{ Integer.toString(NO_MORE_DATA_TO_READ), "No more data available to read." },
			{ Integer.toString(END_OF_STREAM), "End of stream was detected on a read." }
			};

		return contents;
		}

	// Looks up a message by its numeric key.

	public String getString(int messageKey) throws MissingResourceException
		{
		// A key with no entry throws MissingResourceException. UtilException catches this and
		// falls back to its generic text.
		return this.getString(Integer.toString(messageKey));
		}
	}
