/*
 * Holds one physical BaseConnection and exposes it two ways: as a JDBC Connection whose calls all
 * go straight to that connection, and as a PooledConnection that hands out one logical handle at a
 * time. getConnection builds a BasePooledConnectionWrapper and sets the busy flag. A second
 * request fails until the handle's close runs reset, which resets the physical connection,
 * notifies the registered ConnectionEventListeners with either a closed or an error event, and
 * clears the flag. The listener Vector and the busy flag are the state shared between the handle
 * side and the pool side.
 */
package cydarex.jrun.db.jdbcx.base;

import cydarex.jrun.db.jdbc.base.BaseConnection;
import cydarex.jrun.db.jdbc.base.BaseExceptions;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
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
import javax.sql.StatementEventListener;

public class BasePooledConnection
  implements Connection,  PooledConnection, com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection {

	// RCS Footprint
  private static String footprint =
      "$Revision:   1.1  $"; 
	
																									 
  /**
   * The physical connection behind every forwarded call. It outlives each handle, so settings
   * changed through one handle, such as auto-commit or catalog, stay on this object until
   * BaseConnection.reset does whatever it does with them.
   */
  private BaseConnection realConnection;
  /**
   * Registered pool listeners, in registration order, with no nulls or duplicates (see
   * addConnectionEventListener).
   */
  private Vector connectionEventListeners;
  /**
   * True from a successful getConnection until reset, so at most one handle is out at once.
   */
  protected boolean pooledConnectionBusy;
	
	/**
	 * Supplies the SQLExceptions this class throws, looked up by code.
	 */
	protected BaseExceptions exceptions;
	
	
  /**
   * Starts idle with an empty listener list, so the first getConnection succeeds.
   */
  public BasePooledConnection (BaseConnection realConnection, BaseExceptions exceptions) {
    this.realConnection = realConnection;
    connectionEventListeners = new Vector();
    this.pooledConnectionBusy = false;
		this.exceptions = exceptions;
  }
	
  
  /***
	*  public methods from PooledConnection
	*/
	
	
  synchronized public void addConnectionEventListener (ConnectionEventListener listener)
  {
    // A null listener is ignored rather than stored, so the event loops never call a null element.
    if (listener == null)
      return;
   	
    // contains uses equals, so registering the same listener twice still yields one callback per
    // event.
    if (connectionEventListeners.contains (listener)) 
      return;
    
    connectionEventListeners.addElement (listener);
  }
  
  
	synchronized public void removeConnectionEventListener (
			ConnectionEventListener listener) {
    if (listener == null)
      return;

    // removeElement removes the first equal element and does nothing if the listener is absent;
    // one call is enough because duplicates are never added.
    connectionEventListeners.removeElement (listener);
  }

  
  
	/***
	*  public methods from Connection
	*/
	
	
	public void clearWarnings () throws SQLException 
  {
    realConnection.clearWarnings ();
  }
  
	/**
	 * Closes the physical connection directly and fires no event. A handle's close goes through
	 * reset instead.
	 */
	public void close () throws SQLException 
  {
    realConnection.close ();
  }
  
  public void commit () throws SQLException 
  {
    realConnection.commit();
  }
  
	public Statement createStatement () throws SQLException 
  {
    return realConnection.createStatement();
  }

	public Statement createStatement (int resultSetType, int resultSetConcurrency)
     throws SQLException 
  {
    return realConnection.createStatement(resultSetType, resultSetConcurrency);
  }
  
	public boolean getAutoCommit () throws SQLException 
  {
    return realConnection.getAutoCommit ();
  }
  
	public String getCatalog () throws SQLException
  {
    return realConnection.getCatalog();
  }
  
  /**
   * synchronized so that checking and setting the busy flag is one step against another
   * getConnection. For example, the first call returns handle A and sets busy; a second call
   * throws until A.close runs reset and clears the flag.
   */
  synchronized public Connection getConnection () throws SQLException 
  {
    if (pooledConnectionBusy) {
			// Fails with the exception that exceptions builds for code 6049, leaving the existing
			// handle untouched.
			throw exceptions.getException(6049);
		}
    
    BasePooledConnectionWrapper wrapper =
      new BasePooledConnectionWrapper (this);
      
    // The flag is set only after the wrapper is built, so a failure while constructing it leaves
    // the connection idle.
    pooledConnectionBusy = true;
    
    return wrapper;
  }
  
	public DatabaseMetaData getMetaData () throws SQLException 
  {
    return realConnection.getMetaData ();
  }
  

	
	public int getTransactionIsolation () throws SQLException 
  {
    return realConnection.getTransactionIsolation();
  }
  
	public Map getTypeMap () throws SQLException {
    return realConnection.getTypeMap ();
  }
  
	public SQLWarning getWarnings () throws SQLException 
  {
    return realConnection.getWarnings ();
  }
  
	public boolean isClosed () throws SQLException 
  {
    return realConnection.isClosed ();
  }
  
	public boolean isReadOnly () throws SQLException
  {
    return realConnection.isReadOnly ();
  }
  
	public String nativeSQL (String sql) throws SQLException
  {
    return realConnection.nativeSQL(sql);
  }


  
	public CallableStatement prepareCall (String sql) throws SQLException 
  {
    return realConnection.prepareCall (sql);
  }
  
	public CallableStatement prepareCall (String sql, 
			int resultSetType, int resultSetConcurrency) throws SQLException  
  {
    return realConnection.prepareCall (sql, resultSetType, resultSetConcurrency);
  }
  
	public PreparedStatement prepareStatement(String sql) 
  throws SQLException
  {
    return realConnection.prepareStatement (sql);
  }
  
	public PreparedStatement prepareStatement (String sql, 
			 int resultSetType, int resultSetConcurrency) throws SQLException 
  {
    return realConnection.prepareStatement(sql, resultSetType, resultSetConcurrency);
  }
  

  
	public void rollback () throws SQLException 
  {
    realConnection.rollback();
  }
  
	public void setAutoCommit (boolean autoCommit) throws SQLException
  {
    realConnection.setAutoCommit (autoCommit);      
  }
  
	public void setCatalog (String catalog) throws SQLException
  {
    realConnection.setCatalog (catalog);
  }
  
	public void setReadOnly (boolean readOnly) throws SQLException
  {
    realConnection.setReadOnly (readOnly);
  }
  
	public void setTransactionIsolation (int level) throws SQLException 
  {
    realConnection.setTransactionIsolation (level);
  }
  
	public void setTypeMap (Map map) throws SQLException 
  {
    realConnection.setTypeMap (map);
  }
  
	
	
	/***
	*  end public methods from Connection
	*/
	


	void connectionClosed () throws SQLException {
    // The event source is this PooledConnection and not the handle, so listeners can map the event
    // back to their pool entry.
    ConnectionEvent event = new ConnectionEvent(this);
    ConnectionEventListener listener;
    
    // The size is read once and listeners are called by index in registration order.
    int count = connectionEventListeners.size();
    
    for (int i = 0; i < count; i++) {
      listener = (ConnectionEventListener) connectionEventListeners.elementAt(i);
      listener.connectionClosed (event);
    }
  }

  void connectionErrorOccurred (SQLException sqle) {		
    // The error event carries the SQLException that reset caught, so a listener can inspect the
    // cause before deciding to discard this connection.
    ConnectionEvent event = new ConnectionEvent (this, sqle);
    ConnectionEventListener listener;

    int count = connectionEventListeners.size();

    for (int i = 0; i < count; i++) {
      listener = (ConnectionEventListener) connectionEventListeners.elementAt(i);
      listener.connectionErrorOccurred(event);
    }
  }
  
  
  
  /*
   * This is not part of the PooledConnection spec.
   * Resets the real connection and notifies the listeners that it was closed;
   * a failure is reported to the listeners instead of being thrown.
   * In either case this pooled connection is marked as no longer busy.
   */
	public void reset () {
    // The physical reset comes first. If it throws, connectionClosed is skipped and listeners get
    // only the error event. Because the flag is cleared in finally after the listeners have run, a
    // listener that calls getConnection from inside connectionClosed still sees busy set and gets
    // the exception.
    try {
      realConnection.reset ();
      connectionClosed(); 
    }
    catch (SQLException sqle) {
      connectionErrorOccurred (sqle);
    }
    finally {
      pooledConnectionBusy = false;
    }
  }
  

  /**
   * Passes the reason through and returns whatever the physical connection reports.
   */
  public boolean unlock (String reason)  throws SQLException { 
    return realConnection.unlock(reason);
  }
  
  

  //--------------------------------------------------------------------------
  // JDBC 3.0/4.x methods, passed on like the others.

  public void addStatementEventListener(StatementEventListener listener) {
    // no statement pooling, so there are no statement events
  }
  public void removeStatementEventListener(StatementEventListener listener) {
    // no statement pooling, so there are no statement events
  }
  /**
   * Checks this object first, so unwrap(PooledConnection.class) returns this; any other interface
   * is resolved by the physical connection.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    return iface.isInstance(this) ? iface.cast(this) : realConnection.unwrap(iface);
  }
  /**
   * Mirrors unwrap with the same two checks, so a true result here means unwrap succeeds for the
   * same interface.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this) || realConnection.isWrapperFor(iface);
  }
  /**
   * None of the forwarding methods from here on check pooledConnectionBusy or notify listeners, so
   * they act on the physical connection whether or not a handle is out.
   */
  public void setHoldability(int holdability) throws SQLException { realConnection.setHoldability(holdability); }
  public int getHoldability() throws SQLException { return realConnection.getHoldability(); }
  public Savepoint setSavepoint() throws SQLException { return realConnection.setSavepoint(); }
  public Savepoint setSavepoint(String name) throws SQLException { return realConnection.setSavepoint(name); }
  public void rollback(Savepoint savepoint) throws SQLException { realConnection.rollback(savepoint); }
  public void releaseSavepoint(Savepoint savepoint) throws SQLException { realConnection.releaseSavepoint(savepoint); }
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException {
    return realConnection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
  }
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException {
    return realConnection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException {
    return realConnection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    return realConnection.prepareStatement(sql, autoGeneratedKeys);
  }
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    return realConnection.prepareStatement(sql, columnIndexes);
  }
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    return realConnection.prepareStatement(sql, columnNames);
  }
  public Clob createClob() throws SQLException { return realConnection.createClob(); }
  public Blob createBlob() throws SQLException { return realConnection.createBlob(); }
  public NClob createNClob() throws SQLException { return realConnection.createNClob(); }
  public SQLXML createSQLXML() throws SQLException { return realConnection.createSQLXML(); }
  public boolean isValid(int timeout) throws SQLException { return realConnection.isValid(timeout); }
  /**
   * Declared with SQLClientInfoException as Connection requires, so this compiles only because the
   * physical connection's method throws nothing wider.
   */
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    realConnection.setClientInfo(name, value);
  }
  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    realConnection.setClientInfo(properties);
  }
  public String getClientInfo(String name) throws SQLException { return realConnection.getClientInfo(name); }
  public Properties getClientInfo() throws SQLException { return realConnection.getClientInfo(); }
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    return realConnection.createArrayOf(typeName, elements);
  }
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    return realConnection.createStruct(typeName, attributes);
  }
  public void setSchema(String schema) throws SQLException { realConnection.setSchema(schema); }
  public String getSchema() throws SQLException { return realConnection.getSchema(); }
  /**
   * Aborts the physical connection without firing an event or clearing the busy flag.
   */
  public void abort(Executor executor) throws SQLException { realConnection.abort(executor); }
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    realConnection.setNetworkTimeout(executor, milliseconds);
  }
  public int getNetworkTimeout() throws SQLException { return realConnection.getNetworkTimeout(); }
}
