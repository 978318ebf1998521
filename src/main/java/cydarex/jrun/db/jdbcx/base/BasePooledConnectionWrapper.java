/*
 * The logical connection that BasePooledConnection.getConnection hands to the application. Nearly
 * every call is forwarded to the pooled connection, which in turn forwards it to the physical
 * connection, so each call passes through two layers. The exceptions are close, which returns the
 * connection to the pool through reset and then drops the reference, and isClosed, which reports
 * this handle's own closed state before asking the physical connection. Only one wrapper is out
 * per pooled connection at a time, because of the busy flag that getConnection sets and reset
 * clears.
 */
package cydarex.jrun.db.jdbcx.base;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;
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

public class BasePooledConnectionWrapper implements 
  Connection, com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection {		

	// RCS Footprint
  private static String footprint =
      "$Revision:   1.1  $";
	

  /**
   * Non-null from construction until close. A null value is what marks this handle as closed.
   */
  private BasePooledConnection pooledConnection;

  /**
   * Only stores the reference. The one-handle-at-a-time rule is enforced by getConnection, not
   * here.
   */
  public BasePooledConnectionWrapper (BasePooledConnection pooledConnection) 
  {
    this.pooledConnection = pooledConnection;
  }
  
  public void clearWarnings()
     throws SQLException 
  {
    pooledConnection.clearWarnings();
  }

  /**
   * Returns the connection to the pool through reset rather than closing the physical connection.
   * Errors go to the pool's listeners and are never thrown here. The wrapper drops its pooled
   * connection on close, so calling it again does nothing and the wrapper cannot be used after close.
   */
  public void close()
     throws SQLException  
  {
    // Copies the field to a local first, so the field can be cleared before reset runs. With
    // close() followed by close(), the second call returns at the null check and the pool's
    // listeners see one connectionClosed per handle.
    BasePooledConnection pc = pooledConnection;
    if (pc == null) return;
    // Cleared before reset, so the handle counts as closed even if reset ends abnormally.
    pooledConnection = null;
    pc.reset();
  }

  public void commit()
     throws SQLException
  {
    pooledConnection.commit();
  }

  public Statement createStatement()
     throws SQLException 
  {
    return pooledConnection.createStatement();
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency)
     throws SQLException  
  {
    return pooledConnection.createStatement(resultSetType, resultSetConcurrency);
  }

  public boolean getAutoCommit()
     throws SQLException 
  {
    return pooledConnection.getAutoCommit ();
  }

  public String getCatalog()
     throws SQLException 
  {
    return pooledConnection.getCatalog ();
  }

  public DatabaseMetaData getMetaData()
     throws SQLException  
  {
    return pooledConnection.getMetaData ();
  }

  public int getTransactionIsolation()
     throws SQLException 
  {
    return pooledConnection.getTransactionIsolation ();
  }

  public Map getTypeMap()
     throws SQLException 
  {
    return pooledConnection.getTypeMap ();
  }

  public SQLWarning getWarnings()
     throws SQLException  
  {
    return pooledConnection.getWarnings ();
  }

  /**
   * Reports true after this wrapper's close, otherwise the state of the shared real connection.
   */
  public boolean isClosed()
     throws SQLException 
  {
    // The null check short-circuits first. After close this returns true without touching the
    // physical connection; before close it is true only when the physical connection itself is
    // closed, for example after abort or BasePooledConnection.close.
    return pooledConnection == null || pooledConnection.isClosed ();
  }

  public boolean isReadOnly()
     throws SQLException 
  {
    return pooledConnection.isReadOnly ();
  }

  public String nativeSQL(String sql)
     throws SQLException  
  {
    return pooledConnection.nativeSQL (sql);
  }

  public CallableStatement prepareCall(String sql)
     throws SQLException
  {
    return pooledConnection.prepareCall (sql);
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
     throws SQLException 
  {
    return pooledConnection.prepareCall (sql, resultSetType, resultSetConcurrency);
  }

  public PreparedStatement prepareStatement(String sql)
     throws SQLException  
  {
    return pooledConnection.prepareStatement (sql);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
     throws SQLException 
  {
    return pooledConnection.prepareStatement(sql, resultSetType, resultSetConcurrency);
  }

  public void rollback()
     throws SQLException  
  {
    pooledConnection.rollback ();
  }

  public void setAutoCommit(boolean autoCommit)
     throws SQLException 
  {
    pooledConnection.setAutoCommit(autoCommit);
  }

  public void setCatalog(String catalog)
     throws SQLException  
  {
    pooledConnection.setCatalog (catalog);
  }

  public void setReadOnly(boolean readOnly)
     throws SQLException  
  {
    pooledConnection.setReadOnly (readOnly);
  }

  public void setTransactionIsolation(int level)
     throws SQLException 
  {
    pooledConnection.setTransactionIsolation (level);
  }

  public void setTypeMap(Map map)
     throws SQLException  
  {
    pooledConnection.setTypeMap (map);
  }

  public boolean unlock(String reason) 
    throws SQLException 
  {
    // Forwards through the pooled connection to the physical connection's unlock.
    return pooledConnection.unlock(reason);
  }
  

  //--------------------------------------------------------------------------
  // JDBC 3.0/4.x methods, passed on like the others.

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Resolves through three levels. unwrap(BasePooledConnection.class) fails the check on this
    // wrapper, so the pooled connection's unwrap runs and returns itself; interfaces neither
    // object implements reach the physical connection.
    return iface.isInstance(this) ? iface.cast(this) : pooledConnection.unwrap(iface);
  }
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    // Asks the same chain as unwrap, so its answer matches whether unwrap succeeds for iface.
    return iface.isInstance(this) || pooledConnection.isWrapperFor(iface);
  }
  /**
   * Like every forwarder below, this sends the call down the same two-layer chain as the methods
   * above.
   */
  public void setHoldability(int holdability) throws SQLException { pooledConnection.setHoldability(holdability); }
  public int getHoldability() throws SQLException { return pooledConnection.getHoldability(); }
  public Savepoint setSavepoint() throws SQLException { return pooledConnection.setSavepoint(); }
  public Savepoint setSavepoint(String name) throws SQLException { return pooledConnection.setSavepoint(name); }
  public void rollback(Savepoint savepoint) throws SQLException { pooledConnection.rollback(savepoint); }
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    pooledConnection.releaseSavepoint(savepoint);
  }
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException {
    return pooledConnection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
  }
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException {
    return pooledConnection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException {
    return pooledConnection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    return pooledConnection.prepareStatement(sql, autoGeneratedKeys);
  }
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    return pooledConnection.prepareStatement(sql, columnIndexes);
  }
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    return pooledConnection.prepareStatement(sql, columnNames);
  }
  public Clob createClob() throws SQLException { return pooledConnection.createClob(); }
  public Blob createBlob() throws SQLException { return pooledConnection.createBlob(); }
  public NClob createNClob() throws SQLException { return pooledConnection.createNClob(); }
  public SQLXML createSQLXML() throws SQLException { return pooledConnection.createSQLXML(); }
  public boolean isValid(int timeout) throws SQLException { return pooledConnection.isValid(timeout); }
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    pooledConnection.setClientInfo(name, value);
  }
  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    pooledConnection.setClientInfo(properties);
  }
  public String getClientInfo(String name) throws SQLException { return pooledConnection.getClientInfo(name); }
  public Properties getClientInfo() throws SQLException { return pooledConnection.getClientInfo(); }
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    return pooledConnection.createArrayOf(typeName, elements);
  }
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    return pooledConnection.createStruct(typeName, attributes);
  }
  public void setSchema(String schema) throws SQLException { pooledConnection.setSchema(schema); }
  public String getSchema() throws SQLException { return pooledConnection.getSchema(); }
  /**
   * Aborts the shared physical connection but leaves this handle's field set and sends no pool
   * event. isClosed then depends on the physical connection's own state.
   */
  public void abort(Executor executor) throws SQLException { pooledConnection.abort(executor); }
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    pooledConnection.setNetworkTimeout(executor, milliseconds);
  }
  public int getNetworkTimeout() throws SQLException { return pooledConnection.getNetworkTimeout(); }
}
