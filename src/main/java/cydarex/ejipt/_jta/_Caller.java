package cydarex.ejipt._jta;

import cydarex.ejipt._Constants;
import cydarex.ejipt._util.RB;
import cydarex.ejipt._util._Map;
import cydarex.ejipt._util._WeakMap;

import javax.transaction.NotSupportedException;

/**
 * This is the object holding information about a transaction caller.
 * A <code>_Caller</code> holds the transaction attached to it and is
 * bound to the thread it was created for.
 */
public class _Caller implements _Constants {
	//------------------------------------------------------------------------	  
  /**
   * The class instantiated by <code>_create()</code> for new callers.
   * It must be <code>_Caller</code> or a subclass of it.
   */
  public static Class _class=_Caller.class;

	//------------------------------------------------------------------------	  
  /**
   * Returns the caller bound to the current thread.
   * @return the caller, or <code>null</code> if none is bound.
   */
  public static _Caller _getCaller(){
		synchronized (_callers){
			return (_Caller)_callers._get(Thread.currentThread());		
		}
  }

	//------------------------------------------------------------------------	  
  /**
   * Finds the caller of the current thread and creates a new one if it is not found.
   * @return the caller.
   */
  public static _Caller _create(){
    // Lookup and creation happen under one lock so a single caller
    // is registered per thread.
    Thread _thread=Thread.currentThread();
		// Lookup and creation happen under one lock, so only one caller is registered for each
		// thread.
		synchronized (_callers){
			_Caller _caller=(_Caller)_callers._get(_thread);
			if (_caller==null){
				try{
					// _class is instantiated through its no-argument constructor, so a replacement
					// class needs a public one; reflection failures surface as linkage errors.
					_caller=(_Caller)_class.newInstance();
				}catch (InstantiationException _e){
					throw new InstantiationError(_e.getMessage());
				}catch (IllegalAccessException _e){
					throw new IllegalAccessError(_e.getMessage());
				}
				_callers._put(_thread,_caller);
			}
			return _caller;
		}
  }

	//------------------------------------------------------------------------	  
  /**
   * Creates a non-local caller.
   */
  public _Caller(){
    this._isLocal=false;
  }
  
  /**
   * Creates a caller.
   * @param _isLocal if <code>true</code>, creates a local caller.
   */
  public _Caller(boolean _isLocal){
    this._isLocal=_isLocal;
  }

	//------------------------------------------------------------------------	  
  /**
   * Returns the timeout.
   * @return the timeout.
   */
  public final int _getTimeout(){
    return _timeout;
  }

	//------------------------------------------------------------------------	  
  /**
   * Sets the timeout.
   * @param _timeout the timeout, which must not be negative.
   */
  public final void _setTimeout(int _timeout){
    if (_timeout<0)
      throw new IllegalArgumentException(RB.getString(this,"_Caller.timeout"));
    
    this._timeout=_timeout;
  }

	//------------------------------------------------------------------------	  
  /**
   * Returns the aliased key of this caller, or <code>null</code> if
   * none exist.
   * @return the transaction key for this caller.
   */
  public Object _getAliasedKey(){
    return null;
  }

	//------------------------------------------------------------------------	  
  /**
   * Tells how a transaction execution and other events shall be traced:
   * <code>16</code> when the <code>ejipt.logTransactionTrace</code> system
   * property is <code>true</code>, otherwise <code>0</code>.
   * @return the transaction trace mode.
   */
  public int _getTransactionMode(){
    // The system property is read on every call, so changing it takes effect for later
    // transactions.
    return "true".equalsIgnoreCase(System.getProperty("ejipt.logTransactionTrace"))?16:0;
  }

	//------------------------------------------------------------------------	  
  /**
   * Tells the transaction isolation level to be used when starting a
   * new transaction.
   * @return the isolation level.
   */
  public int _getIsolation(){
    // -1 is returned here; callers treat it as an isolation level that has not been chosen.
    return -1;
  }

	//------------------------------------------------------------------------	  
  /**
   * Attaches a transaction to the caller. The attached transaction must be 
   * detached before another one is attached.
   * @param _transaction to be attached to this caller.
   * @exception NotSupportedException the caller already holds a transaction.
   */
  public void _attachTransaction(_Transaction _transaction) throws NotSupportedException {
    // Only one transaction may be attached at a time; nested transactions are refused.
    if (this._transaction!=null) throw new NotSupportedException(_NESTING$NOT$SUPPORTED);
    this._transaction=_transaction;
  }

	//------------------------------------------------------------------------	  
  /**
   * Detaches the transaction from the caller.
   * @see #_attachTransaction(_Transaction)
   */
  final void _detachTransaction(){
    _transaction=null;
  }

	//------------------------------------------------------------------------	  
  // This tricky code is to make sure we avoid creating
  // a weak map on weak reference-less VMs. The use
  // of a weak <code>_Map</code> is a optimization but is
  // not mandatory.
  private static _Map _createCallers(){
    try{
      // A weak map lets callers of dead threads be reclaimed; any failure to build it, including a
      // missing class, falls back to a plain map of the same size.
      return new _WeakMap(101);
    }catch (Throwable _t){
      return new _Map(101);
    }
  }

	//------------------------------------------------------------------------	  
	public final boolean _isLocal;

	//------------------------------------------------------------------------	  
  public _Transaction _transaction;
  
    private int _timeout;

	//------------------------------------------------------------------------	  
  public final static _Map _callers=_createCallers();

}
