package cydarex.jrun.db.jdbc.base;

import cydarex.jrun.db.util.UtilDebug;

import com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Implements the java.sql.Connection interface - JDBC uses the term "connection" to
 * represent a single pipe to the database server.  This class is implemented
 * using a Bridge pattern.  This construct allows methods to manipulate an
 * BaseImplConnection proxy object, while still allowing platform-independent
 * implementation of methods from java.sql.Connection.  Applications using this
 * JDBC driver interact with this class and others in this package.
 */
public abstract class BaseConnection implements Connection, ExtEmbeddedConnection {
  /**
   * @exclude
   */
  private static String		footprint = "$Revision:   1.48  $";

  /**
   * @exclude
   */
  protected String		driverName;
  /**
   * @exclude
   */
  protected BaseConnectionProperties	connectProps;
  /**
   * @exclude
   */
  UtilDebug		      debug;
  /**
   * @exclude
   */
  BaseImplConnection		primaryImplConnection;
  /**
   * @exclude
   */
  protected int			numberOpenObjectsPerConnection;
  /**
   * @exclude
  */
  protected BaseConnectionPool  secondaryImplConnections;
  /**
   * Set to 0 in open, and 0 means getImplConnection puts no cap on creating secondary connections.
   */
  private int			maxConnections;
  /**
   * @exclude
   */
  Vector			statements;
  /**
   * @exclude
   */
  protected boolean		inManualTransactionMode;
  private boolean		readOnlyMode;
  private String		currentCatalog;
  private String		originalCatalog;
  /**
   * -1 means the level has not been read from the server yet; getTransactionIsolation and
   * setTransactionIsolation fill these on first use.
   */
  private int			currentTransactionIsolation = -1;
  private int			originalTransactionIsolation = -1;

  /**
   * @exclude
   */
  protected BaseWarnings	warnings;
  /**
   * @exclude
   */
  protected BaseExceptions	exceptions;
  /**
   * @exclude
   */
  protected boolean		       lockedEmbedding;

  /**
   * Creates one of the following without executing an SQL statement:
   * <UL>
   * <LI>A connection to a database if the connection was locked to embedding.</LI>
   * <LI>The primary implementation connection.</LI>
   * </UL>
   * <P>An implementation connection is a proprietary proxy for a physical database
   * connection.</P>
   * @param   connectProps Connection properties.
   * @return  BaseImplConnection
   */
  protected abstract BaseImplConnection createImplConnection(BaseConnectionProperties connectProps) throws SQLException;

  /**
   * Returns an implementation DatabaseMetaData.  An implementation DatabaseMetaData
   * retrieves information about the database as a whole, such as driver capabilities.
   */
  public abstract BaseImplDatabaseMetaData
  createImplDatabaseMetaData(BaseConnectionProperties connectProps) throws SQLException;

  /**
   * @exclude
   */
  public synchronized void clearWarnings ()
                          throws SQLException {
    warnings.clear();
  }

  /**
   * Releases this Connection object's database and JDBC resources immediately
   * instead of waiting for them to be automatically released.
   */
  public synchronized void close ()
			  throws SQLException {
    // A second close, or a close while locked to embedding, does nothing, so finalize can call
    // this after an explicit close.
    if (isClosed() == false && lockedEmbedding == false) {
      // Must run before primaryImplConnection is nulled, because the rollback inside it goes
      // through the primary connection.
      commonCloseReset();
      primaryImplConnection.removeReference();
      primaryImplConnection.close();
      primaryImplConnection = null;
      // The pool closes only the secondary connections that hold no references.
      secondaryImplConnections.close();
    }
  }

  /**
   * Closes Statement objects associated with this connection.
   */
  private void closeStatements()
		throws SQLException {
    int size = statements.size();

    // Slots of statements already closed are null and are skipped.
    for (int i = 0; i < size; ++i) {
      BaseStatement s = (BaseStatement) statements.elementAt(i);
      if (s != null)
	s.close();
    }

    // The old slots are dropped as a whole rather than nulled one by one.
    statements = new Vector();
  }

  /**
   * Makes all changes made since the previous commit/rollback permanent and
   * releases database locks currently held by this Connection object.
   */
  public synchronized void commit()
			throws SQLException {
    validateClosedState();
    // In auto-commit mode commit and rollback do nothing and raise no error.
    if (inManualTransactionMode)
      primaryImplConnection.commitTransaction();
  }

  /**
   * Calls common methods when closing or resetting a connection.
   */
  void commonCloseReset()
	    throws SQLException {
    clearWarnings();
    closeStatements();

    // An open manual transaction is rolled back. A failed rollback is ignored so that close and
    // reset still finish.
    if (inManualTransactionMode) {
      try {
	primaryImplConnection.rollbackTransaction();
      } catch (SQLException e) {
      }
    }
  }

  /**
   * @exclude
   */
  public BaseEscapeTranslator createEscapeTranslator() throws SQLException{
    return null;
  }

  /**
   * Creates a Statement object for sending SQL statements to the database.
   * This class sets properties for the Statement to default values.
   * @return  Statement object that was created.
   * @exception   SQLException    if an error occurs while creating the Statement object.
   */
  public Statement createStatement()
		  throws SQLException {
    validateClosedState();
    return createStatement(ResultSet.TYPE_FORWARD_ONLY,
			   ResultSet.CONCUR_READ_ONLY);
  }

  /**
   * Creates a Statement object for sending SQL statements to the database.
   * @param resultSetType A result set type; one of the following
   *					  ResultSet constants: TYPE_FORWARD_ONLY,
   *					  TYPE_SCROLL_INSENSITIVE, or
   *					  TYPE_SCROLL_SENSITIVE.
   * @param resultSetConcurrency A concurrency type; one of the following
   *					  ResultSet constants: CONCUR_READ_ONLY or
   *					  CONCUR_UPDATABLE.
   * @return Statement object
   * @exception SQLException Thrown if the result set type or concurrency
   *				is not one of the values listed above.
   */
  public synchronized Statement createStatement (int resultSetType,
						 int resultSetConcurrency)
			       throws SQLException {
    validateClosedState();
    validateTypeAndConcurrency("createStatement", resultSetType,
			       resultSetConcurrency);

    // A scroll-sensitive or updatable request is downgraded to scroll-insensitive or read-only
    // with a warning, not refused. prepareCall and prepareStatement do the same.
    if (resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE) {
      resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
      warnings.add(6047, "01000");
    }

    if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) {
      resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
      warnings.add(6048, "01000");
    }

    BaseStatement statement = new BaseStatement(this, resultSetType,
						  resultSetConcurrency);
    // Registered so that close, reset and setCatalog can close it through closeStatements.
    statementOpened(statement);
    return  statement;
  }

  /**
   * Disconnects the connection if it has not already done so.
   */
  protected void finalize() {
    try {
      // An exception has no caller to reach here, so it is dropped.
      close();
    } catch (SQLException e) {
    }
  }

  /**
   * @return  True or false depending on the current value of flag.
   */
  public synchronized boolean getAutoCommit()
		      throws SQLException {
    validateClosedState();
    // Auto-commit is on exactly when manual transaction mode is off.
    return  inManualTransactionMode == false;
  }

  /**
   * Returns a String object type that represents the current Catalog/DBName of
   * this Connection object.
   */
  public synchronized String  getCatalog()
		    throws SQLException {
    validateClosedState();

    // The catalog is read once and cached. The first value read is also kept as originalCatalog so
    // reset can restore it.
    if (currentCatalog == null) {
      currentCatalog = primaryImplConnection.getCatalog();
      if (originalCatalog == null)
	originalCatalog = currentCatalog;
    }
    return currentCatalog;
  }

  /**
   * Increments the number of references to the primary implementation connection.
   * If there are currently too many references, this method returns an
   * alternate connection if an internal BaseConnectionPool object allows it,
   * otherwise, an exception is thrown.  Once a connection is selected, the
   * reference count increments by 1.
   * @return BaseImplConnection - selected physical connection.
   */
  synchronized BaseImplConnection getImplConnection(boolean connect) throws SQLException{
    // Every path that returns adds exactly one reference to the connection it picks.
    BaseImplConnection implConnection = null;

    // Use the primary connection while it can take more references.
    if (primaryImplConnection.getReferenceCount() <= numberOpenObjectsPerConnection)
      implConnection = primaryImplConnection;

    // There are too many references to primary connection so look for
    // available secondary connections from pool.
    else {
      // While in manual transaction mode the connection cannot be shared.
      if (inManualTransactionMode) {
	// Manual transactions run on the primary alone. Sharing is refused unless the primary holds a
	// single reference and no secondary connection is active.
	if (primaryImplConnection.getReferenceCount() != 1 ||
	    secondaryImplConnections.countActiveConnections() != 0)
	  throw exceptions.getException(6022, "08007");
	else {
	  implConnection = primaryImplConnection;
	}
      }
      // If there is a connection that is/are not fully referenced.
      else if (secondaryImplConnections.countUseableConnections(numberOpenObjectsPerConnection) > 0)
	implConnection = secondaryImplConnections.getUseableConnection(numberOpenObjectsPerConnection);
      // There are no connections available so create a new one.
      else {
	// 0 means no cap. The +2 counts the primary and the connection about to be made. For example,
	// with maxConnections 3 a secondary is created when the pool holds 0 (3 > 2) but not when it
	// holds 1 (3 > 3 is false).
	if (maxConnections == 0 ||
	    maxConnections > secondaryImplConnections.count()+2) {
	  implConnection = getNewImplConnection(connect, 0);

	  // Set the correct catalog, isolation levels etc.
	  if (currentCatalog != null && originalCatalog != null) {
	    if (currentCatalog.equals(originalCatalog) == false)
	      implConnection.setCatalog(currentCatalog);
	  }
	  if (originalTransactionIsolation != -1
	      && originalTransactionIsolation != currentTransactionIsolation)
	    implConnection.setTransactionIsolation(currentTransactionIsolation);
	  secondaryImplConnections.add(implConnection);
	}
	else
	  throw exceptions.getException(6024);
      }
    }

    // The reference is taken after the connection is in the pool, so countActiveConnections sees
    // it from now on.
    implConnection.addReference();
    return implConnection;
  }

  /**
   * Puts database-specific Driver properties into driverPropertyInfos.
   * @param driverPropertyInfos empty DriverPropertyInfos object that will
   * contain Driver properties.
   */
  protected abstract void getImplPropertyInfo(BaseDriverPropertyInfos driverPropertyInfos);

  /**
   * Returns a DatabaseMetaData object that contains metadata about the database this
   * Connection object represents.
   * @return  DatabaseMetaData object.
   */
  public synchronized DatabaseMetaData
  getMetaData ()
	    throws SQLException {
    validateClosedState();
    BaseImplDatabaseMetaData implMetaData =
     createImplDatabaseMetaData(connectProps);
    // Each call builds a new metadata object from connectProps.
    implMetaData.setup(this);
    return  new  BaseDatabaseMetaData(this, implMetaData);
  }

  /**
   * Gets a new implementation connection based on the value of connectProps.
   */
  private BaseImplConnection getNewImplConnection(boolean connect,
    int timeout) throws SQLException{
    BaseImplConnection implConnection =
      createImplConnection(connectProps);

    implConnection.setup(connectProps, warnings, exceptions, debug);
    // Every new connection starts with the current read-only flag. Secondary connections get it
    // only here.
    implConnection.setReadOnly(readOnlyMode);

    // Remove embedding lock when a new connection is opened.
    lockedEmbedding = false;
    // The primary is still null only during open, so only the primary can become locked to
    // embedding. Secondary connections always end with the lock cleared by the line above.
    if (isClosed())
      {
	String embimp = connectProps.get("embedded");
	if (embimp != null) // if the embedded property is specified
	  {
	    // Only the exact lower-case value "true" locks. The property name itself is matched
	    // case-insensitively.
	    lockedEmbedding = embimp.equals("true");
	  }
      }

    // A locked connection is created but not opened. unlock opens it later.
    if (connect == true && lockedEmbedding == false) {
      // The licence check runs only for the primary connection.
      if (isClosed()){
	BaseLicenseUtility util = new BaseLicenseUtility();
	util.checkDriverLicense(implConnection);
      }

      // A positive timeout opens on a separate thread bounded by that many seconds. Secondary
      // connections pass 0 and open directly.
      if (timeout > 0)
        new BaseConnectionStartup(implConnection, timeout, exceptions);
      else
	implConnection.open();
    }

    return implConnection;
  }

  /**
   * Sets the number of objects that can be associated with an BaseImplConnection
   * at a time.
   */
  private int getNumberOpenObjectsPerConnection()
		throws SQLException{
    BaseImplDatabaseMetaData implDBData =
      createImplDatabaseMetaData(connectProps);
    implDBData.setup(this);

    // maxStatements is filled on demand before it is read.
    if (implDBData.maxStatements == null)
      implDBData.initializeNonResultSetMetaData(101);

    int numberObjects = implDBData.maxStatements.intValue();

    // Zero implies there is no limit.
    if (numberObjects == 0)
      numberObjects = Integer.MAX_VALUE;

    return numberObjects;
  }


  /**
   * Drivers should override this method to provide connection-oriented
   * properties that are database-specific.
   * <P>This method is public to allow an interactive JDBC Driver
   * to request information from the user.</P>
   * @return  DriverPropertyInfos object that contains
   * a vector of DriverPropertyInfo structures.
   */
  public BaseDriverPropertyInfos getPropertyInfo() {
    BaseDriverPropertyInfos baseDriverInfos = new BaseDriverPropertyInfos();

    // The subclass fills the infos while holding this connection's lock.
    synchronized(this) {
      getImplPropertyInfo(baseDriverInfos);
    }

    return baseDriverInfos;
  }

  /**
   * Returns the current transaction isolation level setting.
   * @return  Transaction isolation level.
   */
  public synchronized int getTransactionIsolation()
		       throws SQLException {
    validateClosedState();

    // Same caching as getCatalog: the first value read also becomes the original for reset.
    if (currentTransactionIsolation == -1) {
      currentTransactionIsolation = primaryImplConnection.getTransactionIsolation();

      if (originalTransactionIsolation == -1)
	originalTransactionIsolation = currentTransactionIsolation;
    }

    return  currentTransactionIsolation;
  }

  /**
   * Returns the Map object associated with this Connection object.
   * @return  Map object associated with this Connection object.
   */
  public Map  getTypeMap()
	       throws SQLException {
    // A new empty map on every call; setTypeMap keeps nothing.
    return  new  HashMap();
  }

  /**
   * Returns the first warning reported via calls on this Connection object.
   * @return  First warning reported or null.
   */
  public synchronized SQLWarning getWarnings() {
    return  warnings.get();
  }

  /**
   * Returns whether this connection is closed, that is whether it no longer
   * has a primaryImplConnection.
   * @return  True if primaryImplConnection is null, otherwise false.
   */
  public synchronized boolean isClosed()  {
    boolean closed = false;
    // Closed means only that the primary is null. A connection locked to embedding is not closed.
    if (primaryImplConnection == null)
      closed = true;
    return closed;
  }

  /**
   * Returns true or false depending on the current value of flag.
   * @return	True or false depending on the current value of flag.
   */
  public synchronized boolean
  isReadOnly () throws SQLException{
    validateClosedState();
    return  readOnlyMode;
  }

  /**
   * Returns the SQL statement unchanged.
   * @param sql Original SQL statement
   * @return The same SQL statement.
   */
  public String
  nativeSQL (String sql) throws SQLException {
    validateClosedState();
    return  sql;
  }

  /**
   * A method called by BaseDriver to set up and open this connection based
   * on the input parameters.  This method should be called whenever a connection
   * is needed.
   * @param connectProps Connection properties
   * @param exceptions BaseExceptions object for exception handling
   * @param debug UtilDebug object for debug messaging
   */
  public void
  open (BaseConnectionProperties connectProps,
	BaseExceptions exceptions, UtilDebug debug)
	      throws SQLException {
    // warnings, statements and the pool must exist before getNewImplConnection, which passes
    // warnings to setup. The primary must still be null so that the embedding and licence steps
    // apply.
    synchronized (this) {
      driverName = BaseClassUtility.getRootName(this);
      this.connectProps = connectProps;
      this.exceptions = exceptions;
      this.debug = debug;
      warnings = new  BaseWarnings(driverName);
      statements = new  Vector();
      secondaryImplConnections = new BaseConnectionPool();

      int timeout = 0;
      // BaseDriver.connect always puts loginTimeout. A value that is not a number throws
      // NumberFormatException.
      if (connectProps.get("loginTimeout") != null)
	timeout = Integer.valueOf(connectProps.get("loginTimeout"));

      primaryImplConnection = getNewImplConnection(true, timeout);
      // The primary keeps this reference for the connection's lifetime; close removes it.
      primaryImplConnection.addReference();
      // While locked, numberOpenObjectsPerConnection keeps its default of 0 until unlock computes
      // it.
      if (lockedEmbedding == false)
	setupNumberObjectsPerConnection();
      // 0 lets getImplConnection create secondary connections without a cap.
      maxConnections = 0;
      readOnlyMode = false;
      inManualTransactionMode = false;

    }
  }

  /**
   * Creates a Callable object for calling database stored procedures.
   * @param   sql   SQL call within { }.
   * @return  CallableStatement object.
   */
  public synchronized CallableStatement
  prepareCall (String sql) throws SQLException {
    validateClosedState();

    BaseCallableStatement  statement = new BaseCallableStatement(this, sql,
      ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

    statementOpened(statement);
    return  statement;
  }

  /**
   * Creates a CallableStatement object containing one or more SQL statements.
   * @param sql SQL statment
   * @param resultSetType A result set type.  One of the following
   *					  ResultSet constants: TYPE_FORWARD_ONLY,
   *					  TYPE_SCROLL_INSENSITIVE, or
   *					  TYPE_SCROLL_SENSITIVE.
   * @param resultSetConcurrency A concurrency type.  One of the following
   *					  ResultSet constants: CONCUR_READ_ONLY or
   *					  CONCUR_UPDATABLE.
   * @return CallableStatement object
   * @exception SQLException Thrown if the result set type or concurrency
   *				is not one of the values listed above.
   */
  public synchronized CallableStatement
  prepareCall (String sql, int resultSetType, int resultSetConcurrency)
	      throws SQLException {
    validateClosedState();
    validateTypeAndConcurrency("prepareCall", resultSetType,
				     resultSetConcurrency);

    if (resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE) {
      resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
      warnings.add(6047, "01000");
    }

    if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) {
      resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
      warnings.add(6048, "01000");
    }

    BaseCallableStatement  statement = new BaseCallableStatement(this, sql,
      resultSetType, resultSetConcurrency);

    statementOpened(statement);
    return  statement;
  }

  /**
   * Creates a PreparedStatement object for sending parameterized SQL statements
   * to the database.
   * This class sets properties for the PreparedStatement to default values.
   * @param   sql   SQL command.
   * @return  PreparedStatement object.
   */
  public synchronized PreparedStatement
  prepareStatement (String sql)  throws SQLException {
    validateClosedState();

    BasePreparedStatement  statement = new BasePreparedStatement(this, sql,
      ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

    statementOpened(statement);
    return  statement;
  }

  /**
   * Returns a PreparedStatement object containing pre-compiled SQL statements.
   * @param   sql SQL statement.
   * @param   resultSetType A result set type.  One of the following
   *					  ResultSet constants: TYPE_FORWARD_ONLY,
   *					  TYPE_SCROLL_INSENSITIVE, or
   *					  TYPE_SCROLL_SENSITIVE.
   * @param   resultSetConcurrency A concurrency type.  One of the following
   *					  ResultSet constants: CONCUR_READ_ONLY or
   *					  CONCUR_UPDATABLE.
   * @return  PreparedStatement object
   * @exception SQLException Thrown if the result set type or concurrency
   *				is not one of the values listed above.
   */
  public synchronized PreparedStatement
  prepareStatement (String sql, int resultSetType, int resultSetConcurrency)
		    throws SQLException {
    validateClosedState();
    validateTypeAndConcurrency("prepareStatement", resultSetType,
				     resultSetConcurrency);

    if (resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE) {
      resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
      warnings.add(6047, "01000");
    }

    if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) {
      resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
      warnings.add(6048, "01000");
    }

    BasePreparedStatement  statement = new BasePreparedStatement(this, sql,
      resultSetType, resultSetConcurrency);

    statementOpened(statement);
    return  statement;
  }


  /**
   * Reset primaryImplConnection, releases database locks associated with this
   * Connection, and closes statement objects.
   */
  public void reset()
	  throws SQLException {
    // reset restores the catalog, isolation, auto-commit and read-only state of a live connection.
    // On a closed connection it does nothing.
    if (isClosed() == false) {
      // The open transaction is rolled back here, before manual mode is left below.
      commonCloseReset();

      // Set the correct catalog and isolation level.
      if (originalCatalog != null && currentCatalog != null &&
	  originalCatalog.equals(currentCatalog) == false)
	setCatalog(originalCatalog);

      // Restored only when an original was recorded and it differs.
      if (originalTransactionIsolation != -1
	  && originalTransactionIsolation != currentTransactionIsolation)
	setTransactionIsolation(originalTransactionIsolation);

       if (inManualTransactionMode)
	  setAutoCommit(true);

      setReadOnly(false);
      primaryImplConnection.reset();
      secondaryImplConnections.reset();
    }
  }

  /**
   * Undoes all changes made since the last commit/rollback and releases database
   * locks currently held by this Connection object.
   */
  public synchronized void rollback()
			  throws SQLException {
    validateClosedState();
    if (inManualTransactionMode)
      primaryImplConnection.rollbackTransaction();
  }

  /**
   * Sets the auto-commit flag, which determines whether transactions are committed
   * after every SQL statement.
   * @param   enableAutoCommittedp   Sets the auto-commit flag to specified value.
   */
  public synchronized void setAutoCommit(boolean enableAutoCommittedp)
		       throws SQLException {
    validateClosedState();

    if (enableAutoCommittedp) {
      if (inManualTransactionMode) {
	primaryImplConnection.stopManualTransactionMode();
	inManualTransactionMode = false;
      }
    } else { // autocommittedp == turn auto-commit off
      // Turning auto-commit off is refused while any secondary connection holds a reference,
      // because manual mode must run on the primary alone.
      if (inManualTransactionMode == false) {
	// Since we can't share an BaseImplConnection object while in manual
	// transaction mode, this cannot be allowed unless we can
	// guarantee that we can be the only connection.
	if (secondaryImplConnections.countActiveConnections() > 0)
	  throw exceptions.getException(6027);

	primaryImplConnection.startManualTransactionMode();
	inManualTransactionMode = true;
      }
    }
  }

  /**
   * Sets this Connection object to the given catalog name.  Use this method to set
   * the default catalog for the Connection object.
   */
  public synchronized void setCatalog(String catalog)
	       throws SQLException {
    validateClosedState();

    // Only allow the catalog to change if it is different than the current one.
    if ((currentCatalog == null || currentCatalog.equals(catalog) == false)) {
      closeStatements();

      // Reads and caches the current catalog before switching, so reset can go back to it.
      if (originalCatalog == null)
	originalCatalog = getCatalog();

      primaryImplConnection.setCatalog(catalog);
      secondaryImplConnections.setCatalog(catalog);
      currentCatalog = new String(catalog);
    }
  }

  /**
   * Sets this Connection object to read only mode.  Use this to optimize performance.
   */
  public synchronized void setReadOnly(boolean readOnlyP)
		       throws SQLException {
    validateClosedState();
    readOnlyMode = readOnlyP;
    // Existing secondary connections are not updated here. New ones take readOnlyMode in
    // getNewImplConnection.
    primaryImplConnection.setReadOnly(readOnlyP);
  }

  /**
   * Sets this Connection object to the given transaction isolation level.
   * Overrides the default transaction isolation level of the database.
   */
  public synchronized void setTransactionIsolation(int level)
		       throws SQLException {
    validateClosedState();

    // Only make changes if there is an actual change.
    if (currentTransactionIsolation == -1 ||
	currentTransactionIsolation != level) {

      // Set up to keep track of the original tx isolation
      // in case the tx isolation is changed.
      if (originalTransactionIsolation == -1)
	originalTransactionIsolation =
	  primaryImplConnection.getTransactionIsolation();

      primaryImplConnection.setTransactionIsolation(level);
      secondaryImplConnections.setTransactionIsolation(level);
      currentTransactionIsolation = level;
    }
  }

  /**
   * Installs the passed in java.util.Map on the connection.
   * @param   type  Type map.
   */
  public void setTypeMap(Map type)
		  throws SQLException {
  }

  /**
   * Sets the maximum number of prepared or callable statements that the
   * driver can associate with an BaseImplConnection.
   */
  private void setupNumberObjectsPerConnection()
	 throws SQLException {
    // A limit of 1 is in place while the real limit is being read.
    numberOpenObjectsPerConnection = 1;

    numberOpenObjectsPerConnection = getNumberOpenObjectsPerConnection();
  }

  /**
   * Closes stmt object.
   */
  protected void
  statementClosed(BaseStatement stmt) {
    // stmt must be in statements. Its slot is nulled, not removed, so other indexes stay put and
    // statementOpened can reuse the slot.
    statements.setElementAt(null, statements.indexOf(stmt));
  }

  /**
   * Place statement object into statements or if not possible, add object
   * to vector.
   */
  private void
  statementOpened(BaseStatement stmt) {
    // Put statement object in an unused element if possible.  If not, add
    // the object to the end.
    int numberOfElements = statements.size();
    for (int i=0; i<numberOfElements; ++i) {
      BaseStatement tmpStatement = (BaseStatement) statements.elementAt(i);
      if (tmpStatement == null) {
	statements.setElementAt(stmt, i);
	stmt = null;
	// Setting i to the end stops the loop at the first free slot; the null stmt marks it as
	// placed.
	i = numberOfElements;
      }
    }
    if (stmt != null)
      statements.addElement(stmt);
  }


  /**
   * @exclude
   */
  public boolean
  unlock (String appKey) throws SQLException {
    synchronized(this) {
      boolean returnValue = false;

      if (lockedEmbedding) {
	// The key is read from BasePropertiesFile on each call. If no key is found, the connection
	// stays locked.
	String newAppKey = new  BasePropertiesFile().getProperty("applicationKey");

	if (newAppKey != null && newAppKey.equals(appKey)) {
	  lockedEmbedding = false;
	  returnValue = true;

	  int timeout = 0;
	  String timeoutVal = connectProps.get("loginTimeout");

	  if (timeoutVal != null)
	    timeout = Integer.valueOf(timeoutVal);

	  if (timeout > 0)
	    new BaseConnectionStartup(primaryImplConnection, timeout,
				      exceptions);
	  else
	    primaryImplConnection.open();

	  // The per-connection limit is computed only once the connection is open.
	  setupNumberObjectsPerConnection();
	}
      }
      else
	returnValue = true;

      return returnValue;
    }
  }

  /**
   * Validates that the connection is neither closed nor locked to embedding.
   */
  synchronized void validateClosedState() throws SQLException{
    // Closed is checked first, so a closed connection reports 6010 and never 6051.
    if (isClosed())
      throw exceptions.getException(6010);

    if (lockedEmbedding)
      throw exceptions.getException(6051);
  }

  /**
   * Validates resultSetType and resultSetConcurrency values.
   */
  void validateTypeAndConcurrency(String methodName, int resultSetType,
			     int resultSetConcurrency) throws SQLException {
    // Both values are checked before one error is thrown, and that error names the calling method.
    boolean exception = false;

    switch(resultSetType) {
      case ResultSet.TYPE_FORWARD_ONLY:
      case ResultSet.TYPE_SCROLL_INSENSITIVE:
      case ResultSet.TYPE_SCROLL_SENSITIVE:
	break;
      default:
	exception = true;
	break;
    }

    switch(resultSetConcurrency) {
      case ResultSet.CONCUR_READ_ONLY:
      case ResultSet.CONCUR_UPDATABLE:
	break;
      default:
	exception = true;
	break;
    }

    if (exception) {
      String args[] = new  String[1];
      args[0] = methodName;
      throw exceptions.getException(6003, args);
    }
  }

  //--------------------------------------------------------------------------
  // JDBC 3.0/4.x methods. Apart from unwrap/isWrapperFor, this driver
  // supports none of them.

  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw unsupported("Connection.unwrap");
  }
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
  public void setHoldability(int holdability) throws SQLException { throw unsupported("Connection.setHoldability"); }
  public int getHoldability() throws SQLException { throw unsupported("Connection.getHoldability"); }
  public Savepoint setSavepoint() throws SQLException { throw unsupported("Connection.setSavepoint"); }
  public Savepoint setSavepoint(String name) throws SQLException { throw unsupported("Connection.setSavepoint"); }
  public void rollback(Savepoint savepoint) throws SQLException { throw unsupported("Connection.rollback"); }
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    throw unsupported("Connection.releaseSavepoint");
  }
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException {
    throw unsupported("Connection.createStatement");
  }
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException {
    throw unsupported("Connection.prepareStatement");
  }
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException {
    throw unsupported("Connection.prepareCall");
  }
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    throw unsupported("Connection.prepareStatement");
  }
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    throw unsupported("Connection.prepareStatement");
  }
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    throw unsupported("Connection.prepareStatement");
  }
  public Clob createClob() throws SQLException { throw unsupported("Connection.createClob"); }
  public Blob createBlob() throws SQLException { throw unsupported("Connection.createBlob"); }
  public NClob createNClob() throws SQLException { throw unsupported("Connection.createNClob"); }
  public SQLXML createSQLXML() throws SQLException { throw unsupported("Connection.createSQLXML"); }
  public boolean isValid(int timeout) throws SQLException { throw unsupported("Connection.isValid"); }
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    throw new SQLClientInfoException(unsupported("Connection.setClientInfo").getMessage(), null);
  }
  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    throw new SQLClientInfoException(unsupported("Connection.setClientInfo").getMessage(), null);
  }
  public String getClientInfo(String name) throws SQLException { throw unsupported("Connection.getClientInfo"); }
  public Properties getClientInfo() throws SQLException { throw unsupported("Connection.getClientInfo"); }
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    throw unsupported("Connection.createArrayOf");
  }
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    throw unsupported("Connection.createStruct");
  }
  public void setSchema(String schema) throws SQLException { throw unsupported("Connection.setSchema"); }
  public String getSchema() throws SQLException { throw unsupported("Connection.getSchema"); }
  public void abort(Executor executor) throws SQLException { throw unsupported("Connection.abort"); }
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    throw unsupported("Connection.setNetworkTimeout");
  }
  public int getNetworkTimeout() throws SQLException { throw unsupported("Connection.getNetworkTimeout"); }

  SQLException unsupported(String methodName) {
    return exceptions.getException(6004, new String[] { methodName });
  }
}
