package cydarex.ejipt._ejb;

import cydarex.ejipt.TimeoutException;
import cydarex.ejipt._Constants;
import cydarex.ejipt._Runtime;
import cydarex.ejipt._jta._Caller;
import cydarex.ejipt._jta._Transaction;
import cydarex.ejipt._util.RB;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 *  This class represents a database (that is, the JDBC extension view of it).
 *  There is one instance of this class for every source in the
 *  "ejipt.jdbcSources" list and one connection pool for each such instance.
 *  Each pool is kept "owned" by its data source.
 *
 *  @see _Connection
 *  @see _ConnectionPool
 */
public final class _DataSource implements DataSource, _Constants {

    /**
     *  Used for indexing by JDBC names.
     */
    public static final Map _sourceMap = new HashMap(11);

    /**
     *  The name of the JDBC data source.
     */
    public final String _name;

    /**
     *  This specific instance's connection pool shared among all transactions.
     */
    final _ConnectionPool _pool;

    /**
     *  The maximum number of connections allowed for this data source's
     *  connection pool.
     */
    int _maxConnections;

    /**
     *  The maximum number of statements allowed for each connection.
     */
    int _maxStatements;

    /**
     *  True if multiple result sets are supported on statements.
     */
    boolean _multiResultSets;

    /**
     *  Transaction isolation index lookup.
     */
    private static final int[] _indeces;

    /**
     *  All created data sources, in creation order.
     */
    private static _DataSource[] _sources;

    private final String _url;
    private final String _user;
    private final String _password;
    private final int _index;
    private boolean _isInitialized;
    private boolean _isRevised;
    private int _defaultIsolation = Connection.TRANSACTION_NONE;

    /**
     * Cached lazily by classForName so the static methods can pass a Class to RB for message
     * lookup.
     */
    static Class _dataSourceClass;

    /*
     *  Transaction isolation index lookup: maps each JDBC isolation level
     *  to a slot 0..4; unsupported levels map to Integer.MIN_VALUE.
     */
    static {
        // Slots 0..8 cover the JDBC isolation constants NONE(0), READ_UNCOMMITTED(1),
        // READ_COMMITTED(2), REPEATABLE_READ(4) and SERIALIZABLE(8), packed into slots 0..4. Any
        // other value in range yields Integer.MIN_VALUE, so the index built from it is negative. A
        // level above 8 fails on this array itself.
        _indeces = new int[9];
        for (int i = 0; i < 9; ++i)
            _indeces[i] = Integer.MIN_VALUE;
        _indeces[0] = 0;
        _indeces[1] = 1;
        _indeces[2] = 2;
        _indeces[4] = 3;
        _indeces[8] = 4;
    }

    /**
     *  Creates and returns all of the JDBC sources as described by the
     *  "ejipt.jdbcSources" property.  All pools are NOT started - they
     *  will not have pre-cached connections until {@link #_startPools}
     *  is called.
     *
     *  @return All JDBC sources (never null, but may be empty).
     *
     *  @exception Exception When there is an error creating a driver,
     *  creating an initial connection, or loading a class for a driver.
     */
    public static _DataSource[] _createSources() throws Exception {
        // Each source gets its position in the list as its index, so _sources[source._index] is
        // always that source.
        ArrayList al = new ArrayList();

        // Initialize the JDBC sources.
        String str = _Runtime._getProperties().
            getProperty("ejipt.jdbcSources");
        if (str != null) {
            StringTokenizer st = new StringTokenizer(str, ",");
            while (st.hasMoreTokens()) {
                str = st.nextToken().trim();
                al.add(new _DataSource(str, al.size()));
            }
        }

        // Return the result.
        _sources = (_DataSource[])al.toArray(new _DataSource[al.size()]);
        return _sources;
    }

    /**
     *  Starts all of the connection pools in the data source array.
     */
    public static void _startPools() {
        // Requires _createSources to have run first, because _sources is null until then.
        for (int i = 0; i < _sources.length; ++i)
            _sources[i]._pool._start();
    }

    /**
     *  Stops all of the connection pools in the data source array.
     */
    public static void _stopPools() {
        for (int i = 0; i < _sources.length; ++i) {
            _sources[i]._pool._stop();
            // Cleared so that after a restart the next revising connection applies the driver's
            // limit to the pool again.
            _sources[i]._isRevised = false;
        }
    }

    /**
     *  Returns the appropriate _Connection for the given JDBC data source,
     *  pooled according to the current EJIPT transaction.  The isolation for
     *  the returned connection will be based on the isolation of the
     *  current caller.
     *
     *  @param  name The name of the JDBC data source to get a connection for.
     *
     *  @return The appropriate connection from the requested pool, or null
     *  if the calling thread has no current caller.
     *
     *  @exception SQLException If a JDBC Connection could not be obtained
     *  or its isolation could not be set.
     */
    public static _Connection _getConnection(String name)
      throws SQLException, TimeoutException {
        _Connection con = null;

        // Lookup the current caller of the calling thread if any.
        _Caller caller = _Caller._getCaller();
        if (caller != null) {

            // If there's no current transaction then return a connection
            // still pooled, but not part of the current transaction.
            _Transaction trans = caller._transaction;
            if (trans == null) {
                // An isolation of -1 asks for the source's default level; see the private
                // _getConnection.
                con = _getConnection(name, caller._getIsolation());
                con._setTransacted(false);
            }
            else {

                // Otherwise, transacted connections are kept per
                // transactional resource, one slot per source and isolation.
                int index = _getConnectionIndex(name, caller._getIsolation());
                // Reuses the connection in the matching slot, so repeated requests for the same
                // source and isolation within one transaction share a single connection.
                _SqlResource sr = _SqlResource._createResource(trans);

                // Create a new connection if there isn't already an existing
                // one.
                con = sr._connections[index];
                if (con == null) {
                    // The slot index already encodes the isolation; a default (-1) was resolved to
                    // a concrete level by _getConnectionIndex.
                    con = sr._connections[index] = _getConnection(index);
                    con._setTransacted(true);
                }
            }
        }

        // Null when the calling thread has no caller, which getConnection() passes straight
        // through.
        return con;
    }

    private _DataSource(String name, int index) throws Exception {
        Properties props = _Runtime._getProperties();

        _name = name;
        _url = _Runtime._getProperty(props, name, "ejipt.sourceURL");
        _user = _Runtime._getProperty(props, name, "ejipt.sourceUser");
        _password = _Runtime._getProperty(props, name, "ejipt.sourcePassword");
        _index = index;

        // Register the driver (if any given).
        String s = _Runtime._getProperty(props, name,
            "ejipt.sourceDriverClassName");
        if (s == null) {
            // Without a driver class, the JDBC-ODBC bridge is named through jdbc.drivers, but only
            // when that property is unset. Drivers that are named are loaded through
            // _MetaData._stubLoader.
            if (System.getProperty("jdbc.drivers") == null)
                System.setProperty("jdbc.drivers",
                    "sun.jdbc.odbc.JdbcOdbcDriver");
        }
        else
            DriverManager.registerDriver((Driver)
                Class.forName(s, true, _MetaData._stubLoader).newInstance());

        // Create the connection pool and check out one connection to
        // verify the source.
        _pool = new _ConnectionPool(this, props);
        // Checks out and closes one connection, so a source that cannot connect makes
        // _createSources fail. In that case the source is never put into _sourceMap.
        _pool._getConnection().close();

        // Index the data source by name.
        _sourceMap.put(_name, this);
    }

    /**
     *  Not supported.
     */
    public int getLoginTimeout() throws SQLException {
        throw new UnsupportedOperationException();
    }

    /**
     *  Not supported.
     */
    public void setLoginTimeout(int seconds) throws SQLException {
        throw new UnsupportedOperationException();
    }

    /**
     *  Not supported.
     */
    public PrintWriter getLogWriter() throws SQLException {
        throw new UnsupportedOperationException();
    }

    /**
     *  Not supported.
     */
    public void setLogWriter(PrintWriter out) throws SQLException {
        throw new UnsupportedOperationException();
    }

    /**
     *  Not supported.
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     *  Not supported.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedOperationException();
    }

    /**
     *  Not supported.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedOperationException();
    }

    /**
     *  Implements DataSource.
     */
    public Connection getConnection() throws SQLException {
        return _getConnection(_name);
    }

    /**
     *  Implements DataSource; only the configured user and password
     *  are accepted.
     */
    public Connection getConnection(String user, String password)
      throws SQLException {
        // Each pair matches when both values are null or both are equal strings. Any other user or
        // password throws UnsupportedOperationException rather than SQLException.
        if (((_user == user) || (_user != null && _user.equals(user)))
          && ((_password == password) || (_password != null
          && _password.equals(password))))
            return _getConnection(_name);
        throw new UnsupportedOperationException(RB.
            getString(this, "_DataSource.unsupportedOperation"));
    }

    /**
     *  Returns the number of connection slots needed per transaction:
     *  eight isolation slots for each data source.
     */
    static int _getConnectionCount() {
        // Eight slots per source, although only slots 0..4 are ever used. For example, 3 sources
        // need 24 slots.
        return _sources.length << 3;
    }

    /**
     * Driver metadata is read only on the first connection. _isInitialized is set even when
     * reading fails, so there is no retry. After a failure the fields keep their defaults: limits
     * 0, no multiple result sets, TRANSACTION_NONE.
     */
    _Connection _createConnection(boolean revise) throws SQLException {

        // Create the new JDBC connection, and wrap it.
        _Connection con = new _Connection(DriverManager.
            getConnection(_url, _user, _password), this);

        // The first connection to the data source reads the driver's
        // limits and capabilities from its metadata.
        if (!_isInitialized) {
            try {
                DatabaseMetaData theMetaData = con._connection.getMetaData();

                // No reported limit means unlimited.
                int maxConn = theMetaData.getMaxConnections();
                // A driver reports 0 when it has no known limit.
                _maxConnections = (maxConn == 0) ?
                    Integer.MAX_VALUE : maxConn;

                // Statement pooling may be disabled by property.
                if ("true".equalsIgnoreCase(_Runtime._getProperties().
                  getProperty("ejipt.disableStmtPool")))
                    _maxStatements = -1;
                else {

                    // Defer to whatever the JDBC driver reports.
                    if (theMetaData.supportsOpenStatementsAcrossCommit() &&
                      theMetaData.supportsOpenStatementsAcrossRollback()) {
                        // Stays 0 unless the driver keeps statements open across both commit and
                        // rollback. It is -1 when disabled by ejipt.disableStmtPool.
                        int maxStmt = theMetaData.getMaxStatements();
                        _maxStatements = (maxStmt == 0) ?
                            Integer.MAX_VALUE : maxStmt;
                    }
                }

                _multiResultSets = theMetaData.supportsMultipleResultSets();

                // Record the default transaction isolation level for this
                // data source so we can reference it when requests come in
                // for the default isolation.
                _defaultIsolation = theMetaData.getDefaultTransactionIsolation();
            }
            catch (Exception ex) {
                _Runtime._logWarning(RB.
                    getString(this, "_DataSource.metaDataFailure", _name));
            }
            _isInitialized = true;
        }

        // Revise the pool max connections to the driver's limit.
        if (!_isRevised && revise) {
            // Applied once per pool start, and only by a caller that asks for revision.
            _pool._reviseMaxConnections(_maxConnections);
            _isRevised = true;
        }

        return con;
    }

    private static _Connection _getConnection(String name, int isolation)
      throws SQLException {
        // An unknown source name is an IllegalArgumentException, not an SQLException.
        _DataSource source = (_DataSource)_sourceMap.get(name);
        if (source == null)
            throw new IllegalArgumentException(
                RB.getString((_dataSourceClass == null) ?
                (_dataSourceClass = classForName("cydarex.ejipt._ejb._DataSource")) :
                _dataSourceClass, "_DataSource.invalidDataSource", name));

        // Replace default transaction levels.
        if (isolation == -1)
            isolation = _sources[source._index]._defaultIsolation;

        _Connection con = _sources[source._index]._pool._getConnection();

        // Adjust isolation appropriately.
        try {
            if (isolation != con._connection.getTransactionIsolation())
                con._connection.setTransactionIsolation(isolation);
        }
        catch (SQLException ex) {
            con.close();
            throw ex;
        }

        return con;
    }

    private static int _getConnectionIndex(String name, int isolation) {
        _DataSource source = (_DataSource)_sourceMap.get(name);
        if (source == null)
            throw new IllegalArgumentException(
                RB.getString((_dataSourceClass == null) ?
                (_dataSourceClass = classForName("cydarex.ejipt._ejb._DataSource")) :
                _dataSourceClass, "_DataSource.invalidDataSource", name));

        // Replace default transaction levels.
        if (isolation == -1)
            isolation = _sources[source._index]._defaultIsolation;

        // Slot = isolation slot + source index * 8. For example, SERIALIZABLE (slot 4) on source 2
        // gives 4 + 16 = 20.
        return ((_indeces[isolation] + (source._index << 3)));
    }

    private static _Connection _getConnection(int index) throws SQLException {
        // Reverses _getConnectionIndex. For example, 20 & 7 = 4 gives 1 << 3 = 8 (SERIALIZABLE),
        // and 20 >> 3 = 2 is the source. Slot 0 stays 0, which is TRANSACTION_NONE.
        int isolation = index & 7;

        // Translate a non-zero slot back to its isolation level.
        if (isolation > 0)
            isolation = (1 << (isolation - 1));

        _Connection con = _sources[index >> 3]._pool._getConnection();

        // Adjust isolation appropriately.
        try {
            if (isolation != con._connection.getTransactionIsolation())
                con._connection.setTransactionIsolation(isolation);
        }
        catch (SQLException ex) {
            con.close();
            throw ex;
        }

        return con;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error for use inside expressions.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
