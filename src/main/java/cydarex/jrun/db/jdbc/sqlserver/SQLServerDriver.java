package cydarex.jrun.db.jdbc.sqlserver;

import cydarex.jrun.db.jdbc.base.BaseDriver;

/**
 * Registers an instance of this driver when the class is loaded.
 */
public class SQLServerDriver extends BaseDriver {
	
	static {
		BaseDriver.registerDriver(new SQLServerDriver());
	}
	
	/**
	 * Dumps the driver information.
	 */
	public static void main (String args[]) {
		try {
			// Run as a program, this prints the driver information; a failure prints only its
			// message.
			BaseDriver test = new SQLServerDriver();
			dumpDriverInfo(test);
		} catch ( Exception e ) {
			System.err.println(e.getMessage());
		}
	}
	
}
