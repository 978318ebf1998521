package cydarex.ejipt._ejb;

import cydarex.ejipt.TimeoutException;
import cydarex.ejipt._Constants;
import cydarex.ejipt._Runtime;
import cydarex.ejipt._util.RB;

import java.sql.SQLException;
import java.util.Properties;

/**
 * A database connection pool for a data source.
 * <p>
 * The pool creates new connections on the fly.  However, once
 * a connection has been returned to the pool, it is reacquired
 * in the future.  Connections that have not been reused for
 * a prescribed timeout amount are closed when next taken from
 * the pool.
 * <p>
 * The pool maintains an upper bound on the number of connections
 * it will create.  If the bound exists, attempting to get
 * a connection when all connections are used will block the
 * calling thread until a connection is returned to the pool.
 * If the timeout expires, the operation fails with an exception.
 */
final class _ConnectionPool
    implements Runnable, _Constants
{


    /**
     * The data source connections are created against.
     */
    private final _DataSource _source;


    /**
     * Timeout used for getting a connection from
     * the pool.  If a connection is not available after
     * this time period, a timeout exception is thrown.
     */
    private final int _getTimeout;


    /**
     * Timeout used for pooling connections.  If a connection
     * is idle (not reused) after this time period, it
     * is dropped from the pool.
     */
    private final int _timeout;


    /**
     * The maximum number of connections that can be
     * in the pool.
     */
    private int _maxConnections;


    /**
     * The maximum number of free connections that can
     * be in the pool.
     */
    private int _maxFreeConnections;


    /**
     * The minimum number of free connections that must
     * be pooled.
     */
    private int _minFreeConnections;


    /**
     * True while the pool is started.
     */
    private boolean _isRunning;


    /**
     * Points to the head of the linked list of
     * free connections, or null if none exist.
     */
    private _Connection _firstFree;


    /**
     * The size of the linked list of free
     * connections.
     */
    private int _freeSize;


    /**
     * How many connections created for this pool (open
     * and free).
     */
    private int _size;


    /**
     * Creates a new connection pool for the data source specified.
     * The pool is initialized with the data source's properties.
     *
     * @param source Data source connections are created against
     * @param properties Properties describing pool parameters
     */
    _ConnectionPool( _DataSource source, Properties properties )
    {
        int value;
        Thread thread;

        _source = source;
        // Each parameter reads -1 when unset, and the code substitutes its own default.
        value = _Runtime._getParameter( properties, _source._name, "ejipt.getConnectionTimeout" );
        // Seconds to milliseconds, default 60; for example 30 becomes 30000.
        _getTimeout = ( value == -1 ? 60 : value ) * 1000;
        value = _Runtime._getParameter( properties, _source._name, "ejipt.connectionTimeout" );
        // Unset means idle connections never expire; Integer.MAX_VALUE is the sentinel _recycle
        // checks to use Long.MAX_VALUE.
        _timeout = ( value == -1 ? Integer.MAX_VALUE : value * 1000 );
        value = _Runtime._getParameter( properties, _source._name, "ejipt.maxConnections" );
        _maxConnections = ( value == -1 ? Integer.MAX_VALUE : value );
        value = _Runtime._getParameter( properties, _source._name, "ejipt.maxFreeConnections" );
        // The free limits are capped so that minimum free <= maximum free <= maximum connections;
        // for example max 10, maxFree 20, minFree 15 gives maxFree 10 and minFree 10.
        _maxFreeConnections = Math.min( _maxConnections,
                               ( value == -1 ? Integer.MAX_VALUE : value ) );
        value = _Runtime._getParameter( properties, _source._name, "ejipt.minFreeConnections" );
        _minFreeConnections = Math.min( _maxFreeConnections,
                               ( value == -1 ? 0 : value ) );
        // The maintenance thread is daemon so it never keeps the JVM alive.
        thread = new Thread( this );
        thread.setDaemon( true );
        thread.start();
    }


    /**
     * Monitor and maintenance thread.  Adds free connections to
     * adhere to the minimum of free connections, and closes free
     * connections to adhere to the maximum of free connections.
     */
    public synchronized void run()
    {
        _Connection conn;

        while ( true ) {
            try {
                // Before _start, the thread waits without limit until notified; once running it
                // wakes every 60 seconds.
                wait( _isRunning ? 60000l : 0l );
                if ( !_isRunning ) continue;
                // Refill is bounded by _maxConnections, so free connections never push the total
                // past the limit.
                while ( _freeSize < _minFreeConnections  &&  _size < _maxConnections ) {
                    // This runs while holding the pool lock, so callers of _getConnection block
                    // for the duration of any creation.
                    conn = _source._createConnection( _isRunning );
                    _pushFree( conn );
                    ++_size;
                }
                while ( _freeSize > _maxFreeConnections ) {
                    // Excess free connections are closed, and each one reduces the total count.
                    --_size;
                    _popFree()._close();
                }
                // This wakes one waiter in _getConnection when a connection can now be taken or
                // created.
                if ( _freeSize > 0 || _size < _maxConnections )
                    notify();
            } catch ( Throwable except ) {
                // Any failure, including a failed connection creation, is logged and the loop
                // keeps going rather than ending the thread.
                _Runtime._logException( except );
            }
        }
    }


    /**
     * Starts the pool.
     */
    synchronized void _start()
    {
        _isRunning = true;
        // This wakes the maintenance thread so it leaves its untimed wait.
        notify();
    }


    /**
     * Stops the pool.  Closes all free connections, and warns
     * about open connections.
     */
    synchronized void _stop()
    {
        _Connection conn;

        _isRunning = false;
        // Connections still handed out are not closed; after _size is reset, their later _recycle
        // still pushes them back into the free list.
        if ( _freeSize < _size )
            _Runtime._logWarning( RB.getString( this,
                                                "_CollectionPool.connectionsNotPooled",
                                                new Integer( _size - _freeSize ), _source._name ) );
        for ( conn = _firstFree ; conn != null ; conn = conn._next ) {
            conn._close();
        }
        _firstFree = null;
        _freeSize = 0;
        _size = 0;
    }


    /**
     * Returns a connection from the pool, creating a new one
     * through the data source if none is free.
     * <p>
     * If a connection is not free and more connections cannot
     * be created, the method will wait until a connection is
     * free or a timeout expires.
     *
     * @return The connection
     * @exception SQLException A database error has occurred
     *   while attempting to create the new connection, or
     *   a timeout has expired
     */
    synchronized _Connection _getConnection()
        throws SQLException
    {
        long              time;
        _Connection conn;

        while ( true ) {
            conn = null;
            // A free connection is preferred over creating a new one.
            if ( _freeSize > 0 ) // free connection
                conn = _popFree();
            else if ( _size == 0  ||  _size < _maxConnections ) { // new connection
                conn = _source._createConnection( _isRunning );
                ++_size;
            }
            if ( conn == null ) { // wait for a connection to be available
                // Each wait gets a fresh deadline, so the total wait can exceed _getTimeout when
                // another thread takes the connection this one was woken for.
                time = System.currentTimeMillis() + _getTimeout;
                try {
                    // One millisecond more than the deadline ensures that a timed-out wait is seen
                    // as past it.
                    wait( _getTimeout + 1 );
                } catch ( InterruptedException except ) {
                    _Runtime._logException( except );
                }
                // Waking before the deadline, whether by notify, interrupt or spuriously, loops
                // back and retries.
                if ( time < System.currentTimeMillis() )
                    throw new TimeoutException( RB.getString( this,
                                                              "_CollectionPool.timeout" ) );
            } else if ( conn._expiration >= System.currentTimeMillis() ) {
                // Free connection has not timed out
                conn._expiration = -1l;
                // Setting -1 marks the connection as in use, which the guards in _Connection rely
                // on.
                return conn;
            } else {
                // Connection has timed out while idle, dispose of it
                // and try again.
                conn._close();
                // An expired idle connection is discarded, freeing a slot, and the loop tries
                // again.
                --_size;
            }
        }
    }


    /**
     * Recycles a connection back into the pool.
     *
     * @param conn Connection to be recycled
     */
    synchronized void _recycle( _Connection conn )
    {
        // Only an in-use connection is accepted, so a second recycle or drop of the same
        // connection is ignored.
        if ( conn._expiration == -1l ) {
            // For example, with a 300 second timeout it expires 300000 ms from now; with no
            // timeout it never expires.
            conn._expiration = ( _timeout == Integer.MAX_VALUE ?
                                 Long.MAX_VALUE :
                                 System.currentTimeMillis() + _timeout );
            _pushFree( conn );
            notify();
        }
    }


    /**
     * Drops a connection from the pool without recycling it.
     *
     * @param conn Connection to be dropped
     */
    synchronized void _drop( _Connection conn )
    {
        // _expiration is set to a non-negative value so the dropped wrapper rejects further use,
        // and the check above stops a double decrement.
        if ( conn._expiration == -1l ) {
            conn._expiration = ( _timeout == Integer.MAX_VALUE ?
                                 Long.MAX_VALUE :
                                 System.currentTimeMillis() + _timeout );
            --_size;
            notify();
        }
    }


    /**
     * Adjust the maximum connections property to take into
     * account the maximum connections supported by the datasource.
     */
    void _reviseMaxConnections( int max )
    {
        // Only lowers the maximum, never raises it; the free-connection limit is left unchanged.
        if ( _maxConnections > max ) {
            _maxConnections = max;
            _Runtime._logWarning( RB.getString( this,
                                                "_CollectionPool.adjustedMaxConnections",
                                                "ejipt.maxConnections",
                                                new Integer( max ), _source._name ) );
        }
        // Keeps the minimum free within the possibly lowered maximum, so the refill loop can be
        // satisfied.
        _minFreeConnections = Math.min( _maxConnections, _minFreeConnections );
    }


    /**
     * Puts a connection in the free list.
     */
    private void _pushFree( _Connection conn )
    {
        // The free list is LIFO, so the most recently returned connection is reused first and
        // older ones are left to expire.
        conn._next = _firstFree;
        _firstFree = conn;
        ++_freeSize;
    }


    /**
     * Returns the free connection at the head of the list.
     */
    private _Connection _popFree()
    {
        _Connection conn;

        // The caller must ensure _freeSize > 0; on an empty list this throws NullPointerException.
        conn = _firstFree;
        _firstFree = conn._next;
        --_freeSize;
        return conn;
    }


}
