package cydarex.jrun.db.util;

import java.text.MessageFormat;

// This is the exception that should be thrown by any Utility class method
// that has to propagate an exception condition outward.

public class UtilException extends Exception
	{
	// Version information
	// This gives the version of the file.

	private static String footprint = "$Revision:   1.2  $";

	// Static Attributes

	private static UtilLocalMessages messages = new UtilLocalMessages();

	// Instance Attributes

	private int reason;
	/**
	 * Links to an earlier exception in a chain; this is null for the constructors that take no
	 * previous exception.
	 */
	private UtilException nextException;

	// Constructor

	public UtilException(int reasonKey)
		{
		super(UtilException.getLocalizedReason(reasonKey, (String[])null));

		reason = reasonKey;
		nextException = null;
		}

	// This constructor should be used when a system level exception of some sort
	// is being wrapped in a UtilException.

	public UtilException(int reasonKey, String reasonArg)
		{
		super(UtilException.getLocalizedReason(reasonKey, reasonArg));

		reason = reasonKey;
		nextException = null;
		}

	public UtilException(int reasonKey, String reasonArgs[])
		{
		super(UtilException.getLocalizedReason(reasonKey, reasonArgs));

		reason = reasonKey;
		nextException = null;
		}

	public UtilException(UtilException previousException, int reasonKey)
		{
		super(UtilException.getLocalizedReason(reasonKey, (String[])null));

		reason = reasonKey;
		nextException = previousException;
		}

	public UtilException(UtilException previousException, int reasonKey, String reasonArgs[])
		{
		super(UtilException.getLocalizedReason(reasonKey, reasonArgs));

		reason = reasonKey;
		nextException = previousException;
		}

	// Private Methods

	private static String getLocalizedReason(int reasonKey, String reasonArg)
		{
		// Wraps a single argument so that the array path does the formatting. A null argument
		// still produces a one-element array, so the message is formatted.
		String reasonArgs[] = new String[1];
		reasonArgs[0] = reasonArg;

		return getLocalizedReason(reasonKey, reasonArgs);
		}

	// This routine handles putting together the localized reason text that
	// goes into the exception.

	private static String getLocalizedReason(int reasonKey, String reasonArgs[])
		{
		String localizedReason = null;
		String actualReasonArgs[] = reasonArgs;

		// We need to create a default in case the message file itself didn't
		// load.

		try
			{
			// A missing key or any other failure falls back to a generic message that carries the
			// numeric key.
			localizedReason = messages.getString(reasonKey);
			}
		catch (Exception e)
			{
			localizedReason = "Utility Internal Error - Could not load localized message for key: {0}";

			actualReasonArgs = new String[1];
			actualReasonArgs[0] = Integer.toString(reasonKey);
			}

		// Use the MessageFormat utility class to put all of the pieces of
		// information together to form the finished error message string.

		if (actualReasonArgs != null)
			{
			localizedReason = MessageFormat.format(localizedReason, actualReasonArgs);
			}

		return localizedReason;
		}

	// Public Methods

	public int getReason()
		{
		return reason;
		}
	}
