package cydarex.ejipt._ejb;

import cydarex.ejipt._util.RB;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A database connection.  This class implements the standard JDBC
 * <code>java.sql.Connection</code> interface and a few additional methods
 * for the internal use of the pooling feature.
 * <p>
 * Many methods defined in the <code>java.sql.Connection</code> are
 * inappropriate for a pooled connection, particularly those used to
 * control the connection state (e.g. <code>setTransactionIsolation</code>).
 * These methods will throw an <code>UnsupportedOperationException</code>
 * if called.
 * <p>
 * When a connection is acquired from the pool it may be used.  Once
 * closed, the connection is returned back to the pool and cannot be
 * used again.  Attempting to use the connection while it is in the
 * pool will result in an <code>IllegalStateException</code>.
 */
public final class _Connection
    implements Connection
{


    /**
     * The connection being wrapped.
     */
    final Connection _connection;


    /**
     * The data source owning this connection.
     */
    final _DataSource _source;


    /**
     * Used for building a linked list of free connections
     * for this data source.
     */
    _Connection _next;


    /**
     * Time at which this connection expires while it is free
     * in the pool, or {@link Long#MAX_VALUE} if it never expires.
     * Set to -1 while the connection is in use.
     */
    long _expiration = Long.MAX_VALUE;


    /**
     * The statement pool associated with this connection.
     */
    private _StatementPool _stmts;


    /**
     * True if this connection is transacted.
     */
    private boolean _isTransacted;


    /**
     * Creates a new connection, wrapping the JDBC driver's connection.
     *
     * @param connection Connection returned from the JDBC driver
     * @param source Data source creating this connection
     */
    _Connection( Connection connection, _DataSource source )
    {
        // The wrapper starts with _expiration at Long.MAX_VALUE, so it counts as pooled until
        // _getConnection sets it to -1; every guarded method fails on a fresh wrapper that was
        // never handed out.
        _connection = connection;
        _source     = source;
    }


    /**
     * Returns meta information about the data source.
     */
    public DatabaseMetaData getMetaData()
        throws SQLException
    {
        // Any value of zero or more means the connection sits in the pool; only -1 marks it as
        // handed out, so this guard rejects use of a pooled connection.
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        return _connection.getMetaData();
    }


    /**
     * Returns the name of the default catalog associated with
     * the data source.
     */
    public String getCatalog()
        throws SQLException
    {
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        return _connection.getCatalog();
    }


    /**
     * Not supported.  Throws an <code>UnsupportedOperationException</code>.
     * The catalog cannot be changed on a pooled connection.
     */
    public void setCatalog( String catalog )
        throws SQLException
    {
        // Rejected even when the connection is in use, because a changed catalog would leak to the
        // next borrower of the pooled connection.
        throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) );
    }


    /**
     * Returns the type map associated with this connection, containing
     * classes for UDTs and SQLData.
     */
    public Map getTypeMap()
        throws SQLException
    {
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        return _connection.getTypeMap();
    }


    /**
     * Not supported.  Throws an <code>UnsupportedOperationException</code>.
     * The type map cannot be changed on a pooled connection.
     */
    public void setTypeMap( Map map )
        throws SQLException
    {
        // Rejected in all states; a replaced type map would persist into later borrowers.
        throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) );
    }


    /**
     * Returns true if the connection is read only, otherwise false.
     */
    public boolean isReadOnly()
        throws SQLException
    {
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        return _connection.isReadOnly();
    }


    /**
     * Not supported.  Throws an <code>UnsupportedOperationException</code>.
     * Read-only mode cannot be changed on a pooled connection.
     */
    public void setReadOnly( boolean readOnly )
        throws SQLException
    {
        // Rejected in all states; read-only mode would carry over to the next user of the pooled
        // connection.
        throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) );
    }


    /**
     * Returns true if auto-commit is enabled, false if disabled.
     */
    public boolean getAutoCommit()
        throws SQLException
    {
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        return _connection.getAutoCommit();
    }


    /**
     * Not supported.  Throws an <code>UnsupportedOperationException</code>.
     * Auto-commit cannot be changed on a pooled connection.
     */
    public void setAutoCommit( boolean autoCommit )
        throws SQLException
    {
        // Auto-commit is owned by _setTransacted; letting callers change it would break the
        // transacted and non-transacted modes that the pool relies on.
        throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) );
    }


    /**
     * Returns the transaction isolation level for this connection.
     */
    public int getTransactionIsolation()
        throws SQLException
    {
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        return _connection.getTransactionIsolation();
    }


    /**
     * Not supported.  Throws an <code>UnsupportedOperationException</code>.
     * Transaction isolation cannot be changed on a pooled connection.
     */
    public void setTransactionIsolation( int level )
        throws SQLException
    {
        // Unlike the other setters, a pooled connection reports IllegalStateException first, and
        // only an in-use connection gets UnsupportedOperationException.
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) );
    }


    /**
     * Creates a new statement for executing SQL commands.
     */
    public Statement createStatement()
        throws SQLException
    {
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        return _connection.createStatement();
    }


    /**
     * Creates a new statement for executing SQL commands.
     */
    public Statement createStatement( int resultSetType, int resultSetConcurrency )
        throws SQLException
    {
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        return _connection.createStatement( resultSetType, resultSetConcurrency );
    }


    /**
     * Creates a new prepared statement for executing parameterized
     * SQL commands.
     */
    public PreparedStatement prepareStatement( String sql )
        throws SQLException
    {
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        return _connection.prepareStatement( sql );
    }


    /**
     * Creates a new prepared statement for executing parameterized
     * SQL commands.
     */
    public PreparedStatement prepareStatement( String sql, int resultSetType, int resultSetConcurrency )
        throws SQLException
    {
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        return _connection.prepareStatement( sql, resultSetType, resultSetConcurrency );
    }


    /**
     * Creates a new callable statement for executing a stored
     * procedure.
     */
    public CallableStatement prepareCall( String sql )
        throws SQLException
    {
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        return _connection.prepareCall( sql );
    }


    /**
     * Creates a new callable statement for executing a stored
     * procedure.
     */
    public CallableStatement prepareCall( String sql, int resultSetType, int resultSetConcurrency )
        throws SQLException
    {
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        return _connection.prepareCall( sql, resultSetType, resultSetConcurrency );
    }


    /**
     * Returns a native SQL equivalent to the SQL command provided.
     */
    public String nativeSQL( String sql )
        throws SQLException
    {
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        return _connection.nativeSQL( sql );
    }


    /**
     * Returns the first warning on this connection.
     */
    public SQLWarning getWarnings()
        throws SQLException
    {
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        return _connection.getWarnings();
    }


    /**
     * Clears any warnings on this connection.
     */
    public void clearWarnings()
        throws SQLException
    {
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        _connection.clearWarnings();
    }


    /**
     * Not supported.  Throws an <code>UnsupportedOperationException</code>.
     * Commits or rollbacks cannot be made explicitly on a pooled connection.
     */
    public void commit()
        throws SQLException
    {
        // Commit is driven by the transaction machinery, never by the caller holding the
        // connection.
        throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) );
    }


    /**
     * Not supported.  Throws an <code>UnsupportedOperationException</code>.
     * Commits or rollbacks cannot be made explicitly on a pooled connection.
     */
    public void rollback()
        throws SQLException
    {
        // Rollback is likewise reserved for the transaction machinery.
        throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) );
    }


    /**
     * Returns true if the connection is closed, otherwise false.
     */
    public boolean isClosed()
        throws SQLException
    {
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        return _connection.isClosed();
    }


    /**
     * Returns the connection and any side resources allocated
     * for it back into the connection pool.
     * <p>
     * Attempting to use the connection after it has been returned
     * to the pool will result in an <code>IllegalStateException</code>.
     * <p>
     * If this connection is transacted, this method does nothing.
     * <p>
     * If an error occurs while returning the connection, it is
     * dropped from the pool and closed.
     */
    public synchronized void close()
        throws SQLException
    {
        // Closing twice fails here, because _recycle has already set _expiration to a non-negative
        // value.
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        // A transacted connection stays with its transaction; it is returned only after
        // _clearTransacted, so close during a transaction is a silent no-op.
        if ( ! _isTransacted ) {
            try {
                // A connection the driver already reports closed is dropped from the pool
                // rather than recycled.
                if ( ! _connection.isClosed() ) {
                    // Warnings are cleared so the next borrower does not see this user's warnings.
                    _connection.clearWarnings();
                    _source._pool._recycle( this );
                } else {
                    _source._pool._drop( this );
                    _close();
                }
            } catch ( Exception except ) {
                // On any failure the pool forgets the connection before it is closed, so the
                // pool's size stays consistent with live connections.
                _source._pool._drop( this );
                _close();
            }
        }
    }
    

    /**
     * Prepares a statement through this connection's statement
     * pool, creating the pool on first use.
     *
     * @param sql SQL command to prepare
     * @return The prepared statement
     * @exception SQLException An error occurred preparing
     *   the statement
     */
    public PreparedStatement _prepareStatement( String sql )
        throws SQLException
    {
        // The statement pool is created lazily and lives as long as the wrapper, so prepared
        // statements survive recycling and are reused by later borrowers.
        if ( _stmts == null )
            _stmts = new _StatementPool( _connection, _source._maxStatements );
        // Unlike prepareStatement, this skips the pooled-state check.
        return _stmts._prepareStatement( sql );
    }
    

    /**
     * Releases the prepared statement associated with this SQL
     * command (if any).
     *
     * @param sql SQL command
     * @return The statement pool's result, or false if there is
     *   no statement pool
     */
    public boolean _releaseStatement( String sql )
    {
        if ( _stmts != null )
            return _stmts._releaseStatement( sql );
        return false;
    }


    /**
     * Closes the prepared statement associated with this SQL
     * command (if any).
     *
     * @param sql SQL command
     * @return The statement pool's result, or false if there is
     *   no statement pool
     */
    public boolean _closeStatement( String sql )
    {
        if ( _stmts != null )
            return _stmts._closeStatement( sql );
        return false;
    }


    /**
     * Sets this connection as transacted or clears this
     * connection from being transacted.  A transacted connection
     * always runs in manual commit mode.  A non-transacted connection
     * runs in auto commit mode.
     *
     * @param transacted True if this connection is transacted
     */
    public void _setTransacted( boolean transacted )
        throws SQLException
    {
        // Auto-commit is switched first; if the driver throws, _isTransacted keeps its old value
        // and the two stay in agreement.
        _connection.setAutoCommit( ! transacted );
        _isTransacted = transacted;
    }


    /**
     * Clears this connection from being transacted.
     */
    public void _clearTransacted()
    {
        // Auto-commit is left as is; the next _setTransacted call is what resets it.
        _isTransacted = false;
    }


    /**
     * Returns true if the object is this connection, or if the
     * wrapped connection considers itself equal to it.
     */
    public boolean equals( Object obj )
    {
        if ( this == obj )
            return true;
        // Delegating lets the wrapper compare equal to the raw driver connection, but not the
        // reverse, so the relation is not symmetric.
        return _connection.equals( obj );
    }


    /**
     * Returns the hash code for this connection.
     * The hash code is computed from the wrapped connection's
     * hash code.
     */
    public int hashCode()
    {
        // Matches equals, which also delegates to the wrapped connection.
        return _connection.hashCode();
    }


    /**
     * Closes this connection's statement pool (if any)
     * and the connection itself.
     */
    void _close()
    {
        // Statements are closed before the connection that owns them.
        if ( _stmts != null )
            _stmts._close();
        try {
            // Errors on close are ignored; the connection is being discarded either way.
            _connection.close();
        } catch ( Exception except ) { }
    }


    /*
     * Methods of JDBC 3 and later. Those that read or create go to the
     * driver's connection while it is in use; those that change the
     * connection's state are not supported on a pooled connection.
     */

    public int getHoldability() throws SQLException { return _inUse().getHoldability(); }

    public void setHoldability( int holdability ) throws SQLException { throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) ); }

    public Savepoint setSavepoint() throws SQLException { throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) ); }

    public Savepoint setSavepoint( String name ) throws SQLException { throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) ); }

    public void rollback( Savepoint savepoint ) throws SQLException { throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) ); }

    public void releaseSavepoint( Savepoint savepoint ) throws SQLException { throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) ); }

    public Statement createStatement( int resultSetType, int resultSetConcurrency, int resultSetHoldability ) throws SQLException { return _inUse().createStatement( resultSetType, resultSetConcurrency, resultSetHoldability ); }

    public PreparedStatement prepareStatement( String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability ) throws SQLException { return _inUse().prepareStatement( sql, resultSetType, resultSetConcurrency, resultSetHoldability ); }

    public CallableStatement prepareCall( String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability ) throws SQLException { return _inUse().prepareCall( sql, resultSetType, resultSetConcurrency, resultSetHoldability ); }

    public PreparedStatement prepareStatement( String sql, int autoGeneratedKeys ) throws SQLException { return _inUse().prepareStatement( sql, autoGeneratedKeys ); }

    public PreparedStatement prepareStatement( String sql, int[] columnIndexes ) throws SQLException { return _inUse().prepareStatement( sql, columnIndexes ); }

    public PreparedStatement prepareStatement( String sql, String[] columnNames ) throws SQLException { return _inUse().prepareStatement( sql, columnNames ); }

    public Clob createClob() throws SQLException { return _inUse().createClob(); }

    public Blob createBlob() throws SQLException { return _inUse().createBlob(); }

    public NClob createNClob() throws SQLException { return _inUse().createNClob(); }

    public SQLXML createSQLXML() throws SQLException { return _inUse().createSQLXML(); }

    public boolean isValid( int timeout ) throws SQLException { return _inUse().isValid( timeout ); }

    public void setClientInfo( String name, String value ) { throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) ); }

    public void setClientInfo( Properties properties ) { throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) ); }

    public String getClientInfo( String name ) throws SQLException { return _inUse().getClientInfo( name ); }

    public Properties getClientInfo() throws SQLException { return _inUse().getClientInfo(); }

    public Array createArrayOf( String typeName, Object[] elements ) throws SQLException { return _inUse().createArrayOf( typeName, elements ); }

    public Struct createStruct( String typeName, Object[] attributes ) throws SQLException { return _inUse().createStruct( typeName, attributes ); }

    public void setSchema( String schema ) throws SQLException { throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) ); }

    public String getSchema() throws SQLException { return _inUse().getSchema(); }

    public void abort( Executor executor ) throws SQLException { throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) ); }

    public void setNetworkTimeout( Executor executor, int milliseconds ) throws SQLException { throw new UnsupportedOperationException( RB.getString( this, "_Connection.operationDisallowed" ) ); }

    public int getNetworkTimeout() throws SQLException { return _inUse().getNetworkTimeout(); }

    /**
     * The driver's connection stays hidden: only this connection is unwrapped.
     */
    public <T> T unwrap( Class<T> iface ) throws SQLException
    {
        if ( iface.isInstance( this ) )
            return iface.cast( this );
        throw new SQLException( RB.getString( this, "_Connection.operationDisallowed" ) );
    }

    public boolean isWrapperFor( Class<?> iface ) throws SQLException { return iface.isInstance( this ); }


    /**
     * Returns the driver's connection while this connection is in use.
     */
    private Connection _inUse()
    {
        if ( _expiration >= 0l )
            throw new IllegalStateException( RB.getString( this, "_Connection.connectionPooled" ) );
        return _connection;
    }


}
