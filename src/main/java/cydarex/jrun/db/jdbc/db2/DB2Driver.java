/*
 * Loading this class registers one DB2Driver instance with BaseDriver through its static
 * initializer.
 */
package cydarex.jrun.db.jdbc.db2;

import cydarex.jrun.db.jdbc.base.BaseDriver;

public class DB2Driver extends BaseDriver  {

	static {
		// Register the driver.
		BaseDriver.registerDriver(new DB2Driver());
	}
	private static String footprint = "$Revision:   1.8  $";
}
