package cydarex.jrun.db.util;

import java.io.PrintWriter;

/**
 * A simple class used to store debug library related information.
 * Also used to temporarily store debug library member functions.
 *
 */
public final class UtilDebug
	{
	// Version information
	// This gives the version of the file.

	private static String footprint = "$Revision:   1.2  $";

	public PrintWriter out;

	// -- Debug library methods --

	// Prints the message and deliberately fails with a NullPointerException
	// when the expression is false.
	public static final void assert_(String finalMessage, boolean expr)
		{
		if (!expr)
			{
			System.out.println(finalMessage);
			String nullObj = null;
			// Dereferencing null is what makes the failure happen here; the message has already
			// been printed to standard output before the exception is thrown.
			nullObj.getBytes();
			}
		}

	public final void setPrintWriter(PrintWriter printWriter)
		{
		out = printWriter;
		}

	// --- end debug library ---
	}
