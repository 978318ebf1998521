/*
 * Pools bean contexts for one home: free contexts sit in a singly linked stack, and busy ones sit
 * in a doubly linked list with the most recently taken at the head. _getContext hands out a free
 * or newly created context, or passivates an idle bean to reclaim one, and _recycle returns a
 * context. A daemon thread started by the constructor tops up and trims the free stack every 60
 * seconds while running, and waits for _start otherwise. All shared state is guarded by the pool's
 * monitor.
 */
package cydarex.ejipt;

import cydarex.ejipt._util.RB;
import cydarex.ejipt._util._Id;

import java.util.Properties;

final class _ContextPool implements Runnable, _Constants
{
    
    private final _AbstractHomeObject _home;
    
    /**
     * A parameter value of -1 means unset: retries default to 100 and maxContexts to no limit.
     * maxFree is capped by maxContexts and minFree by maxFree, so maxContexts=10 with
     * minFreeContexts=20 gives at most 10 free contexts and at least 10.
     */
    private final int _retries;
    private final int _maxContexts;
    private final int _maxFreeContexts;
    private final int _minFreeContexts;
    private boolean _isRunning;
    
    private _BeanContext _firstFree;
    private _BeanContext _firstUsed;
    private _BeanContext _lastUsed;
    /**
     * _size counts every live context, free or in use; _freeSize counts only those on the free
     * stack.
     */
    private int _freeSize;
    private int _size;
    
    public int _getFreeSize()
    {
	return _freeSize;
    }
    
    public int _getSize()
    {
	return _size;
    }
    
    _ContextPool( _AbstractHomeObject _home )
    {
	this._home = _home;
	
	//	Initialise pool parameters.
	Properties _properties = _home._properties;
	
	int _retries = _Runtime._getParameter( _properties, null, "ejipt.getContextRetries" );
	this._retries = _retries == -1 ? 100 : _retries;
	
	int _maxContexts = _Runtime._getParameter( _properties, null, "ejipt.maxContexts" );
	this._maxContexts = _maxContexts == -1 ? Integer.MAX_VALUE : _maxContexts;
	
	int _maxFreeContexts = _Runtime._getParameter( _properties, null, "ejipt.maxFreeContexts" );
	this._maxFreeContexts = Math.min( this._maxContexts, _maxFreeContexts == -1 ? Integer.MAX_VALUE : _maxFreeContexts );
	
	int _minFreeContexts = _Runtime._getParameter( _properties, null, "ejipt.minFreeContexts" );
	this._minFreeContexts = Math.min( this._maxFreeContexts, _minFreeContexts == -1 ? 0 : _minFreeContexts );
	
	//	Start the timer thread.
	Thread _thread = new Thread( this );
	_thread.setDaemon( true );
	_thread.start();
    }
    
    public synchronized void run()
    {
	//	Run as the system user.
	_LocalCaller._create( new _Id(), _User._SYSTEM._key, null );
	
	for( ;; ) {
	    try {
		//	Every 60 seconds while running, otherwise until notified.
		wait( _isRunning ? 60000L : 0L );
		if( !_isRunning ) continue;
		
		//	Restore minimum free contexts.
		while( _freeSize < _minFreeContexts && _size < _maxContexts ) {
		    // The flag is true only for the first live context; when trimming, --_size == 0 tells
		    // _release that the last live context is going.
		    _pushFree( _home._createContext( _size == 0 ) );
		    _size++;
		}
		
		//	Remove unnecessary free contexts.
		while( _freeSize > _maxFreeContexts ) _popFree()._release( --_size == 0 );
	    } catch( Throwable _e ) {
		// Any failure is logged and the loop carries on, so the thread never exits.
		_Runtime._logException( _e );
	    }
	}
    }
    
    synchronized void _start()
    {
	_isRunning = true;
	notify();
    }
    
    synchronized void _stop()
    {
	_isRunning = false;
	
	//	passivate busy contexts.
	for( _BeanContext _context = _firstUsed; _context != null; _context = _context._next ) {
	    _AbstractObject _object = _context._getObject();
	    if( _object != null ) {
		// Busy contexts whose bean passivates are released; those it cannot passivate are logged,
		// and both lists and both counters are cleared regardless.
		if( _object._passivate( _context ) ) _context._release( --_size == 0 );
		else _Runtime._logWarning( RB.getString( this, "_ContextPool.failedToPassivateLockedObject", ((_CallableObject) _object._home)._key, ((_CallableObject) _object)._key ) );
	    }
	}
	_firstUsed = _lastUsed = null;
	
	//	Destroy free contexts.
	for( _BeanContext _context = _firstFree; _context != null; _context = _context._next ) _context._release( --_size == 0 );
	_firstFree = null;
	_freeSize = _size = 0;
    }
    
    synchronized _BeanContext _getContext()
    {
	//	Wait for a free context.
	_BeanContext _context;
	for( int _retries = this._retries; ; ) {
	    
	    // Gives at most _retries attempts, each failed one waiting 1 ms with the monitor released;
	    // with the default of 100, the 101st check throws TimeoutException.
	    if( _retries-- <= 0 ) throw new TimeoutException( RB.getString( this, "_ContextPool.timeout", new Integer( this._retries ) ) );
	    
	    // Reuse a free context first, then create one while running and under the limit, else try
	    // to passivate a busy one.
	    if( _freeSize > 0 ) _context = _popFree();
	    else if( _isRunning && _size < _maxContexts ) {
		_context = _home._createContext( _size == 0 );
		_size++;
	    } else _context = _passivateNext();
	    
	    if( _context != null ) break;
	    
	    try {
		wait( 1L );
	    } catch( InterruptedException _e ) {
		_Runtime._logException( _e );
	    }
	}
	
	//	Add to used list.
	if( _firstUsed == null ) _lastUsed = _context;
	else _firstUsed._prev = _context;
	_context._next = _firstUsed;
	_firstUsed = _context;
	
	//	Mark as used once.
	_context._calls = 1;
	
	return _context;
    }
    
    synchronized void _recycle( _BeanContext _context )
    {
	// Once stopped, returned contexts are ignored.
	if( !_isRunning ) return;
	_removeUsed( _context );
	
	//	A context with a negative call count is discarded.
	if( _context._calls < 0 ) _size--;
	else {
	    // Only a non-negative count returns the context to the free stack; a negative one just
	    // drops it from _size without releasing it here.
	    _context._calls = 0;
	    _pushFree( _context );
	}
    }
    
    private _BeanContext _passivateNext()
    {
	//	Lookup a beanobject to passivate.
	
	//	First, try a context which has fewer calls than its predecessor.
	for( _BeanContext _context = _lastUsed; _context != null && _context._prev != null; _context = _context._prev ) {
	    if( _context._calls < _context._prev._calls ) {
		_AbstractObject _object = _context._getObject();
		if( _object != null && _object._passivate( _context ) ) {
		    //	Removed from used list.
		    _removeUsed( _context );
		    return _context;
		}
	    }
	}

	//	Second, passivate scatter gun style.
	for( _BeanContext _context = _lastUsed; _context != null; _context = _context._prev ) {
	    _AbstractObject _object = _context._getObject();
	    if( _object != null && _object._passivate( _context ) ) {
		//	Removed from used list.
		_removeUsed( _context );
		return _context;
	    }
	}
	
	//	Failed to find an inactive context.
	return null;
    }
    
    private void _removeUsed( _BeanContext _context )
    {
	// A zero count means the context is not marked as handed out.
	if( _context._calls == 0 ) throw new IllegalStateException( RB.getString( this, "_ContextPool.releasingUnusedContext" ) );
	
	//	Remove from the used list.
	if( _context._prev == null ) _firstUsed = _context._next;
	else _context._prev._next = _context._next;
	if( _context._next == null ) _lastUsed = _context._prev;
	else _context._next._prev = _context._prev;
	_context._next = _context._prev = null;
    }
    
    private void _pushFree( _BeanContext _context )
    {
	// Last freed is first reused; only _next links the free stack.
	_context._next = _firstFree;
	_firstFree = _context;
	_freeSize++;
    }
    
    private _BeanContext _popFree()
    {
	// Callers must ensure _freeSize > 0; an empty stack would fail here.
	_BeanContext _context = _firstFree;
	_firstFree = _context._next;
	_freeSize--;
	return _context;
    }
}
