package cydarex.jrun.db.util;

/**
 * Holds the debug build status of the classes in its classpath.
 */
public final class UtilDebugSwitch
	{
	// Version information
	// This gives the version of the file.

	private static String footprint = "$Revision:   1.1  $";

	/**
	 * True when this is a debug build.
	 */
	public static final boolean debugBuild = true;
	}
