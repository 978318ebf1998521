package cydarex.jrun.db.jdbcx.base;

import cydarex.jrun.db.jdbc.base.BaseConnection;
import cydarex.jrun.db.jdbc.base.BaseConnectionProperties;
import cydarex.jrun.db.jdbc.base.BaseDriver;
import cydarex.jrun.db.jdbc.base.BaseExceptions;
import cydarex.jrun.db.jdbc.base.BaseURLParser;
import cydarex.jrun.db.util.UtilDebug;

import java.io.PrintWriter;
import java.sql.Connection;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.PooledConnection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

/**
 * This class implements the JDBC 2.0 <code>DataSource</code> and
 * <code>ConnectionPoolDataSource</code>.
 */
public class BaseDataSource implements javax.sql.DataSource,
                                       javax.sql.ConnectionPoolDataSource,
                                       javax.naming.Referenceable,
                                       java.io.Serializable
{
   //--------------------------------------------------------------------------
   // Member variables.

   /**
    * Footprint.
    */
   private static String footprint = "$Revision:   1.6  $";

   /**
    * The vendor specific exception class.
    */
   protected BaseExceptions exceptions;

   /**
    * The debugging class.
    */
   public UtilDebug debug;

   /**
    * Stream for application-level logging.
    */
   private transient PrintWriter printWriter;

   /**
    * The Log object used to generate Spy log entries.
    */
   private transient Object spyLogger;

   /**
    * Flag used to avoid duplicate logging of internally generated
    * getConnection calls.
    */
   private transient boolean internalConnectionCallDoNotLog = false;

   /**
    * The database name.
    */
   String databaseName;

   /**
    * The data source name.
    */
   String dataSourceName;

   /**
    * The description.
    */
   String description;

   /**
    * The password.
    */
   String password;

   /**
    * The port number.
    */
   String portNumber;

   /**
    * The role name.
    */
   String roleName;

   /**
    * The server name.
    */
   String serverName;

   /**
    * The user.
    */
   String user;

   /**
    * The login timeout.
    */
   int loginTimeout = 0;

   /**
    * The Spy logging attributes.
    */
   String spyAttributes;

   /**
    * Whether the "embedded=true" property is passed to the connection.
    */
   boolean embedded = false;

   //--------------------------------------------------------------------------
   // Constructors.

   // The public constructor must take no arguments so that application
   // developers can create BaseDataSource objects using the newInstance/init
   // (reflection) mechanism.

   /**
    * Constructor.
    */
   public BaseDataSource() {
   }

   //--------------------------------------------------------------------------
   // Public member functions.

   /**
    * Try to make a database connection to the given URL.
    * @return A <code>Connection</code> object that represents
    * a connection to the URL.
    * @exception SQLException if a database access error occurs while
    * creating a <code>Connection</code> object.
    */
   public synchronized Connection getConnection() throws java.sql.SQLException {

      // If necessary, set up the data members required for exception handling.

      setupExceptionHandling();

      // Setup Spy debugging.

      if (!internalConnectionCallDoNotLog) {

         // The logger is made lazily, and only when spyAttributes is set; otherwise spyLogger
         // stays null.
         setupLogger();
         Log.Println(spyLogger, "\nDataSource.getConnection()");
      }

      // Get a vendor-specific BaseConnection.

      BaseConnection connection = BaseClassUtilityX.getConnection(this);

      // Build the connection properties from the data source attributes.

      BaseConnectionProperties connectionProperties =
         getConnectionProperties(connection);

      // Set up debugging from the connection properties.

      debug = BaseDriver.setupDebugging(connectionProperties);

      // Open the connection.

      try {

         // An exception from an internal call is rethrown unwrapped, and the outer
         // getConnection(user, password) wraps it once.
         connection.open(connectionProperties, exceptions, debug);
      }
      catch (java.sql.SQLException e) {

         if (!internalConnectionCallDoNotLog) {

            throw Log.GetSqlException(spyLogger, e);
         }
         else {

            throw e;
         }
      }

      // Wrap the vendor-specific connection in a Spy connection.

      Connection spyConnection = Log.GetSpyConnection(connection, spyLogger);

      // Logged even when the call is internal, so the nested call also writes this line.
      Log.Println(spyLogger, "OK (" + connection + ")");

      // Return the Spy connection.

      return spyConnection;
   }

   /**
    * Try to make a database connection to the given URL.
    * User and password declared here are used instead of the ones supplied 
    * in the connect property data member.
    * @param user the user ID to be used for the connection.
    * @param password the password to be used for the connection.
    * @return A <code>Connection</code> object that represents
    * a connection to the URL.
    * @exception SQLException if a database access error occurs while
    * creating a <code>Connection</code> object.
    */
   public synchronized Connection getConnection(String user, String password) throws java.sql.SQLException {

      // If necessary, set up the data members required for exception handling.

      setupExceptionHandling();

      // Setup Spy debugging.

      if (!internalConnectionCallDoNotLog) {

         setupLogger();
         Log.Println(spyLogger,
                     "\nDataSource.getConnection(String user, String password)");
         Log.Println(spyLogger, "user = " + user);
         Log.Println(spyLogger, "password = ********");
      }

      // Save the user and password.

      String savedUser = this.user;
      // The credentials are swapped into the fields only for the nested call and put back in the
      // finally block, so later calls use the stored ones. This swap runs under the instance lock
      // held by both getConnection methods.
      String savedPassword = this.password;
      this.user = user;
      this.password = password;

      Connection connection;
      try {

         // Do the getConnection, issuing our own connect.  We do this after
         // making sure the user and password data members have been set.

         internalConnectionCallDoNotLog = true;
         // The nested call already returns a Spy-wrapped connection, and it is wrapped once more
         // below.
         connection = getConnection();
         internalConnectionCallDoNotLog = false;
      }
      catch (java.sql.SQLException e) {

         // The flag is still true here because it was cleared only after a successful return, so
         // this branch rethrows e unwrapped. The finally block clears the flag afterwards.
         if (!internalConnectionCallDoNotLog) {

            throw Log.GetSqlException(spyLogger, e);
         }
         else {

            throw e;
         }
      }
      finally {

         // Restore user and password data members.

         this.user = savedUser;
         this.password = savedPassword;
         internalConnectionCallDoNotLog = false;
      }

      // Wrap the connection in a Spy connection.

      Connection spyConnection = Log.GetSpyConnection(connection, spyLogger);

      Log.Println(spyLogger, "OK (" + spyConnection + ")");

      return spyConnection;
   }

   /**
    * Get a new <code>BaseConnectionProperties</code> with appropriate values
    * set from the data source attributes.
    * @param connection the instance of the vendor-specific 
    * <code>BaseConnection</code> used in the default 
    * <code>getConnection()</code> method.
    * @return A <code>BaseConnectionProperties</code> object with default
    * and data source property values set. 
    * @exception SQLException if a database access error occurs while
    * creating a <code>Connection</code> object.
    */
   private BaseConnectionProperties getConnectionProperties(BaseConnection connection)
      throws java.sql.SQLException {

      // Instantiate a connection properties object, initialized with defaults.

      BaseConnectionProperties properties = new BaseConnectionProperties();

      // Defaults come first, then the URL parse below overrides them with any set attributes.
      properties.putDefaults(connection.getPropertyInfo());

      // Create a JDBC URL string by piecing together the data source
      // class attributes.  The root name of the URL is the package root
      // of the data source class (e.g.,"mssqlserver", "oracle", "sybase").

      String rootName = BaseClassUtilityX.getRootName(this);

      String fullUrl = "jdbc:" + rootName + "://";

      // Add serverName, portNumber, user, password and databaseName keywords.

      if (serverName != null) {

         fullUrl += serverName;
      }
      else {

         String messageParameters[] = new String[1];
         messageParameters[0] = "serverName";
         // Both serverName and portNumber are required; without either one, error 6030 names the
         // missing attribute.
         throw exceptions.getException(6030, messageParameters);
      }

      if (portNumber != null) {

         fullUrl += ":" + portNumber;
      }
      else {

         String messageParameters[] = new String[1];
         messageParameters[0] = "portNumber";
         throw exceptions.getException(6030, messageParameters);
      }

      if (user != null) {

         fullUrl += ";user=" + user;
      }

      if (password != null) {

         fullUrl += ";password=" + password;
      }

      if (databaseName != null) {

         fullUrl += ";databaseName=" + databaseName;
      }

      // A login timeout of zero means unset, so it is left out of the URL.
      if (loginTimeout != 0) {

         fullUrl += ";loginTimeout=" + new Integer(loginTimeout).toString();
      }

      if (embedded) {

         fullUrl += ";embedded=true";
      }

      // Call an implementation-specific routine to add any other property
      // name value pairs.

      String nameValuePairs = implGetPropertyNameValuePairs();

      if (nameValuePairs != null) {

         // Vendor pairs come last and are joined with ";", so they must already be in name=value
         // form.
         fullUrl += ";" + nameValuePairs;
      }

      // Use our URL parser to set the connection properties from the
      // [property=value] settings in the URL.

      BaseURLParser urlParser = new BaseURLParser();

      urlParser.parse(rootName, fullUrl, properties);

      return properties;
   }

   /**
    * Get the name of this <code>DataSource</code>.
    * @return The name of this <code>DataSource</code>.
    */
   public String getDataSourceName() {

      return dataSourceName;
   }

   /**
    * Get the name of the database.
    * @return The name of the database.
    */
   public String getDatabaseName() {

      return databaseName;
   }

   /**
    * Get a description of the property.
    * @return The description.
    */
   public String getDescription() {

      return description;
   }

   /**
    * Get the log writer for this data source.
    * The log writer is a character output stream to which all
    * logging and tracing messages for this data source object
    * instance will be printed.
    * @return The log writer of this <code>DataSource</code> object or
    * null if none.
    * @exception SQLException if a database access error occurs.
    */
   public PrintWriter getLogWriter() throws java.sql.SQLException {

      // If necessary, set up the data members required for exception handling.

      setupExceptionHandling();

      return printWriter;
   }

   /**
    * Get the login timeout.
    * @return The login timeout.
    */
   public int getLoginTimeout() throws java.sql.SQLException {

      return loginTimeout;
   }

   /**
    * Get the password to be used for the connection.
    * @return The password for the connection.
    */
   public String getPassword() {

      return password;
   }

   /**
    * Try to make a database connection to the given URL.
    * @return A <code>PooledConnection</code> object that represents
    * a connection to the URL.
    * @exception SQLException if a database access error occurs while
    * creating a <code>PooledConnection</code> object.
    */
   public PooledConnection getPooledConnection() throws java.sql.SQLException {

      // Setup Spy debugging.

      if (!internalConnectionCallDoNotLog) {

         setupLogger();
         Log.Println(spyLogger, "\nDataSource.getPooledConnection()");
      }

      // Return a Spy-wrapped copy of our PooledConnection.

      PooledConnection pooledConnection =
         Log.GetSpyPooledConnection(new BasePooledConnection((BaseConnection)getConnection(),
                                                             exceptions),
                                    spyLogger);

      Log.Println(spyLogger, "OK (" + pooledConnection + ")");

      return pooledConnection;
   }

   /**
    * Try to make a database connection to the given URL.
    * @param user the user ID to be used for the connection.
    * @param password the password to be used for the connection.
    * @return A <code>PooledConnection</code> object that represents
    * a connection to the URL.
    * @exception SQLException if a database access error occurs while
    * creating a <code>PooledConnection</code> object.
    */
   public PooledConnection getPooledConnection(String user, String password) throws java.sql.SQLException {

      // Setup Spy debugging.

      setupLogger();
      Log.Println(spyLogger, "\nDataSource.getPooledConnection(String user, String password)");
      Log.Println(spyLogger, "user = " + user);
      Log.Println(spyLogger, "password = ********");

      // Return a Spy-wrapped copy of our PooledConnection.

      PooledConnection pooledConnection =
         Log.GetSpyPooledConnection(new BasePooledConnection((BaseConnection)getConnection(user, password),
                                                             exceptions),
                                    spyLogger);

      Log.Println(spyLogger, "OK (" + pooledConnection + ")");

      return pooledConnection;
   }

   public int getPortNumber() {

      // Throws NumberFormatException if portNumber is null or was set to something that is not a
      // number, for example from a Reference.
      return Integer.parseInt(portNumber);
   }

   /**
    * Get a <code>Reference</code> for this <code>DataSource</code>.
    * @return A <code>Reference</code> for this <code>DataSource</code>.
    * @exception NamingException if a Reference object cannot be generated.
    */
   public Reference getReference() throws javax.naming.NamingException {

      // The factory location depends on the package on the driver in use.

      String rootName = BaseClassUtilityX.getRootName(this);

      // For example, root "Sybase" gives class "cydarex.jrun.db.jdbcx.sybase.SybaseDataSource" and
      // factory class "...SybaseDataSourceFactory".
      String className = "cydarex.jrun.db.jdbcx." + rootName.toLowerCase() +
                         "." + rootName + "DataSource";
      String factoryClassName = className + "Factory";

      Reference reference = new Reference(className, factoryClassName, null);

      if (databaseName != null) {

         reference.add(new StringRefAddr("databaseName", databaseName));
      }

      if (dataSourceName != null) {

         reference.add(new StringRefAddr("dataSourceName", dataSourceName));
      }

      if (description != null) {

         reference.add(new StringRefAddr("description", description));
      }

      if (password != null) {

         // The password is stored in the Reference as plain text.
         reference.add(new StringRefAddr("password", password));
      }

      if (portNumber != null) {

         reference.add(new StringRefAddr("portNumber", portNumber));
      }

      if (roleName != null) {

         reference.add(new StringRefAddr("roleName", roleName));
      }

      if (serverName != null) {

         reference.add(new StringRefAddr("serverName", serverName));
      }

      if (user != null) {

         reference.add(new StringRefAddr("user", user));
      }

      // Zero is treated as unset and left out, which matches the URL building above.
      if (loginTimeout != 0) {

         reference.add(new StringRefAddr("loginTimeout",
                                         new Integer(loginTimeout).toString()));
      }

      if (embedded) {

         reference.add(new StringRefAddr("embedded", "true"));
      }

      if (spyAttributes != null) {

         reference.add(new StringRefAddr("spyAttributes", spyAttributes));
      }

      implAddProperties(reference);

      return reference;
   }

   /**
    * Get the name of the role associated with this connection.
    * @return The name of the role of this connection.
    */
   public String getRoleName() {

      return roleName;
   }

   /**
    * Get the name of the server we are connecting to.
    * @return The name of the server.
    */
   public String getServerName() {

      return serverName;
   }

   /**
    * Get the Spy attributes.
    * @return The Spy attributes.
    * @exception SQLException if a database access error occurs.
    */
   public String getSpyAttributes() throws java.sql.SQLException {

      return spyAttributes;
   }

   /**
    * Get the user for this connection.
    * @return The user.
    */
   public String getUser() {

      return user;
   }

   /**
    * Get embedded.
    * @return embedded.
    * @exception SQLException if a database access error occurs.
    */
   public boolean getembedded() throws java.sql.SQLException {

      return embedded;
   }

   /**
    * Add vendor-specific properties to the reference.
    */
   protected void implAddProperties(Reference reference) {
   }

   /**
    * Return vendor specific name value pairs.
    * @return Vendor specific name value pairs.
    * @exception SQLException if a database access error occurs.
    */
   protected String implGetPropertyNameValuePairs() throws java.sql.SQLException {

      return null;
   }

   /**
    * Set the name of the <code>DataSource</code>.
    * @param dataSourceName The name of this <code>DataSource</code>.
    */
   public void setDataSourceName(String dataSourceName) {

      this.dataSourceName = dataSourceName;
   }

   /**
    * Set the name of the database.
    * @param databaseName The name of the database.
    */
   public void setDatabaseName(String databaseName) {

      this.databaseName = databaseName;
   }

   /**
    * Set a description of the property.
    * @param description The description
    */
   public void setDescription(String description) {

      this.description = description;
   }

   /**
    * Set embedded.
    * @param embedded.
    * @exception SQLException if a database access error occurs.
    */
   public void setEmbedded(boolean embedded) throws java.sql.SQLException {

      this.embedded = embedded;
   }

   //--------------------------------------------------------------------------
   //
   //    Name:             setLogWriter
   //    Description:      Set the log writer for this data source.
   //                      The log writer is a character output stream to which
   //                      all logging and tracing messages for this data
   //                      source object instance will be printed.
   //    Input:            printWriter - The PrintWriter.
   //    Output:           None.
   //    Return:           Nothing.
   //    Exception:        SQLException

   public void setLogWriter(PrintWriter printWriter) throws java.sql.SQLException {

      // If necessary, set up the data members required for exception handling.

      setupExceptionHandling();

      // Save the print writer.

      this.printWriter = printWriter;

      // Create our Spy logger.

      if (printWriter == null) {

         // A null writer turns Spy logging off, even when spyAttributes is set.
         spyLogger = null;
      }
      else {

         // The logger is built from the spyAttributes current at this moment, so set them before
         // setting the writer.
         spyLogger = Log.GetSpyLoggerForDataSource(this, spyAttributes);
      }
   }

   //--------------------------------------------------------------------------
   //
   //    Name:             setLoginTimeout
   //    Description:      Set the login timeout.
   //    Input:            loginTimeout
   //    Output:           None.
   //    Return:           Nothing.
   //    Exception:        SQLException

   public void setLoginTimeout(int loginTimeout) throws java.sql.SQLException {

      this.loginTimeout = loginTimeout;
   }

   /**
    * Set the password to use when getting a new connection.
    * @param password The password.
    */
   public void setPassword(String password) {

      this.password = password;
   }

   public void setPortNumber(int port) {

      portNumber = new Integer(port).toString();
   }

   /**
    * Set the name of the role to use for the connection.
    * @param roleName The name of the role.
    */
   public void setRoleName(String roleName) {

      this.roleName = roleName;
   }

   /**
    * Set the name of the server to connect to.
    * @param serverName The name of the server.
    */
   public void setServerName(String serverName) {

      this.serverName = serverName;
   }

   /**
    * Set the Spy attributes.
    * @param spyAttributes The Spy attributes.
    * @exception SQLException if a database access error occurs.
    */
   public void setSpyAttributes(String spyAttributes) throws java.sql.SQLException {

      this.spyAttributes = spyAttributes;
   }

   /**
    * Set the user to use when getting a new connection.
    * @param user The user.
    */
   public void setUser(String user) {

      this.user = user;
   }

   //--------------------------------------------------------------------------
   //
   //    Name:            setupExceptionHandling
   //    Description:     Set up data members required for exception handling.
   //    Input:           None.
   //    Output:          None.
   //    Return:          Nothing.

   private void setupExceptionHandling() throws java.sql.SQLException {

      // Arrange to use a vendor-specific exceptions object.

      if (exceptions == null) {

         // Get the exceptions object.  Use the root name of the package to
         // get a new exception object and return a reference to it.

         try {

            // Created once and then reused; getException in getConnectionProperties depends on
            // this having run first.
            exceptions = (new BaseExceptions(BaseClassUtilityX.getRootName(this)));
         }
         catch (java.sql.SQLException e) {

            System.out.println("BaseDriver - Error setting up BaseExceptions object");

            throw e;
         }
      }
   }

   //--------------------------------------------------------------------------
   //
   //    Name:             setupLogger
   //    Description:      Set up the Spy logger if not set already and Spy
   //                      attributes are given.
   //    Input:            None.
   //    Output:           None.
   //    Return:           Nothing.

   private void setupLogger() {

      // An existing logger is never rebuilt, so spyAttributes changed later have no effect until
      // setLogWriter is called again.
      if (spyLogger == null && spyAttributes != null) {

         spyLogger = Log.GetSpyLoggerForDataSource(this, spyAttributes);
      }
   }

  //--------------------------------------------------------------------------
  // JDBC 3.0/4.x methods. Apart from unwrap/isWrapperFor, this driver
  // supports none of them.

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("CommonDataSource.getParentLogger");
  }
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw unsupported("DataSource.unwrap");
  }
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

  SQLException unsupported(String methodName) throws SQLException {
    setupExceptionHandling();
    return exceptions.getException(6004, new String[] { methodName });
  }
}
