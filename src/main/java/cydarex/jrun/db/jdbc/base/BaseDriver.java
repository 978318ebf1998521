package cydarex.jrun.db.jdbc.base;

import cydarex.jrun.db.util.UtilDebug;
import cydarex.jrun.db.util.UtilDummyPrintWriter;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

/**
 * An abstract class that implements java.sql.Driver.  This class provides common
 * driver implementation code, and should be extended to implement the code for
 * a specific database.  See JavaDoc for java.sql.Driver for the method descriptions.
 */
public abstract class BaseDriver  implements Driver {
  /**
   * @exclude
   */
  private static String		footprint = "$Revision:   1.14  $";

  private BaseDriver registeredInstance;

  /**
   * @exclude
   */
  public UtilDebug debug;

  /**
   * @exclude
   */
  public BaseExceptions exceptions;

  /**
   * Determines whether this Driver recognizes the given URL.
   * @param urlp Locator string
   * @return  True if this Driver recognizes urlp.
   */
  public final boolean acceptsURL(String urlp)
		   throws SQLException {
    // The BaseExceptions object is created lazily on the first call.
    setupExceptionHandling();
    BaseURLParser      parser = new BaseURLParser();
    String driverName = BaseClassUtility.getRootName(this);

    // Pass a null connect properties obj since we don't support new URL info.
    return parser.parse(driverName, urlp, null);
  }

  /**
   * Attempts to make a database connection to the given URL.  If this method is
   * recognized by the API, a Connection object is returned to the user.
   * @param   urlp  Locator string.
   * @param   connectProps User-supplied connection properties.
   * @return  Connection object.
   * @exception   SQLException    connection is not made.
   */
  public final Connection connect(String urlp, Properties connectProps)
		    throws SQLException {
    setupExceptionHandling();

    // Get connection to expose property information calls.
    String driverName = BaseClassUtility.getRootName(this);
    // A new, unopened connection object supplies the default property infos before it is opened.
    BaseConnection baseConnection =
      BaseClassUtility.getConnection(this);

    // Add default driver properties.
    BaseConnectionProperties connectionProperties =
      new BaseConnectionProperties();
    BaseURLParser urlParser = new BaseURLParser();

    // Order of precedence: defaults, then DriverManager's login timeout, then values from the URL,
    // then user properties, which win over all.
    connectionProperties.putDefaults(baseConnection.getPropertyInfo());
    connectionProperties.put("loginTimeout",
      String.valueOf(DriverManager.getLoginTimeout()));

    // URLParser.parse returns false if it does not recognize the URL.
    if (urlParser.parse(driverName, urlp, connectionProperties)) {
      // Add user supplied properties.
      if (connectProps != null)
	connectionProperties.putUserSpecifed(connectProps);

      try {
	// The debug field is replaced on every connect, so it reflects the latest connection's
	// setting.
	debug = setupDebugging(connectionProperties);
	baseConnection.open(connectionProperties, exceptions, debug);
      }
      catch (SQLException sqle) {
	// On failure nothing is returned; the exception goes to the caller.
	baseConnection = null;
	throw sqle;
      }
    }
    else
      baseConnection = null;

    // Null when the URL is not recognised, as java.sql.Driver expects.
    return baseConnection;
  }

  /**
   * @exclude
   */
  protected static void dumpDriverInfo(BaseDriver driver) {
    try {
      String driverName = BaseClassUtility.getRootName(driver);
      BaseMessages messages = new BaseMessages(driverName);
      String versionString = "2.0";
      String args[] = new String[1];
      args[0] = versionString;

      System.out.flush();
      // Any failure is only printed to standard error.
      System.out.println(messages.getMessage(6017, args, false));
    }
    catch (Exception e) {
      System.err.println(e.getMessage());
    }
  }

  /**
   * Gets the driver's major version number.
   * @return  MajorVersion.
   */
  public final int getMajorVersion() {
    return  1;
  }

  /**
   * Gets the driver's minor version number.
   * @return  MinorVersion.
   */
  public final int getMinorVersion() {
    return  0;
  }

  /**
   * Returns the driver properties if this Driver accepts the URL.
   * @param   urlp Locator string.
   * @param   info Connection properties.
   * @return  DriverPropertyInfo objects, or null if the URL is not accepted.
   */
  public final DriverPropertyInfo[]
  getPropertyInfo(String urlp, Properties info)
			   throws SQLException {
    setupExceptionHandling();
    DriverPropertyInfo[] driverPropertyInfo = null;

    if (acceptsURL(urlp)) {
      BaseConnection connection =
	BaseClassUtility.getConnection(this);
      // The property infos come from a connection object that is never opened.
      driverPropertyInfo = connection.getPropertyInfo().get();
    }

    return  driverPropertyInfo;
  }

  /**
   * Determines whether this Driver conforms to the JDBC Driver specification.
   * Always returns true.
   * @return  True.
   */
  public final boolean jdbcCompliant() {
    return  true;
  }

  /**
   * Registers the given driver with DriverManager.
   */
  protected static void registerDriver(BaseDriver driver) {
    try {
      DriverManager.registerDriver(driver);
      // registeredInstance is set only when registration succeeds.
      driver.registeredInstance = driver;
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
    }
  }

  /**
   * Sets up debugging object to output debug information according to the
   * parameter settings.
   * @param connectProps BaseConnectionProperties object
   * @return UtilDebug object
   */
  public static UtilDebug setupDebugging(
    BaseConnectionProperties connectProps) {
    UtilDebug debug = new UtilDebug();

    try {
      String debugSetting = connectProps.get("debug_to_standard_out");

      // Here "true" matches in any case, unlike the "embedded" property.
      if (debugSetting != null && debugSetting.equalsIgnoreCase("true")) {
	PrintWriter writer = new PrintWriter(System.out, true);
	debug.setPrintWriter(writer);
      }
      else
	debug.setPrintWriter(new UtilDummyPrintWriter());
    } catch (Exception e) {
    }

    return debug;
  }

  private void
  setupExceptionHandling() throws SQLException {
    // Built once per driver instance and shared by every connection it opens.
    if (exceptions == null)
      try {
	exceptions = new BaseExceptions(BaseClassUtility.getRootName(this));
      }
      catch (SQLException sqle) {
	System.out.println("BaseDriver - Error setting up BaseExceptions object");
	throw sqle;
      }
    }

  //--------------------------------------------------------------------------
  // JDBC 4.x methods not supported by this driver.

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("Driver.getParentLogger");
  }
}
