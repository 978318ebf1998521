package cydarex.jrun.db.util;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A PrintWriter that throws away everything written to it.  Used as the
 * debug output when debugging is not turned on.
 */
public class UtilDummyPrintWriter extends PrintWriter
	{
	private static String footprint = "$Revision:   1.0  $";

	public UtilDummyPrintWriter()
		{
		// Everything written or flushed is discarded. Callers still format their text but produce
		// no output.
		super(Writer.nullWriter());
		}
	}
