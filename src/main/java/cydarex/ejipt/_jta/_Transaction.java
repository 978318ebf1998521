package cydarex.ejipt._jta;

import cydarex.ejipt._util.RB;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * A transaction. It is controlled by its transaction manager, possibly in
 * another process, and it enlists resources and synchronizations with the
 * resource manager of the process where it is used, in one branch.
 */
public final class _Transaction implements Transaction, Serializable {
	//------------------------------------------------------------------------	  
  /**
   * Begins a new transaction.
   *
   * @param _manager the transaction manager, or <code>null</code> for the
   * transaction manager of this process.
   * @param _timeout the timeout in seconds; 0 gives the default timeout.
   * @param _trace if <code>true</code>, the transaction is traced in the log.
   * @return the transaction.
   * @exception SystemException the transaction manager cannot be reached.
   */
  public static _Transaction _create(_TM _manager, int _timeout, boolean _trace) throws SystemException {
    // A null manager uses the one set by _init(_TM).
    if (_manager==null) _manager=_transactionManager;
    try{
      // The manager begins the transaction, and only its id is kept here.
      return new _Transaction(_manager,_manager._begin(_timeout,_trace));
    }catch (RemoteException _e){
      throw _failure(_e);
    }
  }

	//------------------------------------------------------------------------	  
  /**
   * Sets the resource manager of this process.
   */
  static void _init(_RManager _manager) {
    _resourceManager=_manager;
  }

  /**
   * Sets the transaction manager of this process.
   */
  static void _init(_TM _manager) {
    _transactionManager=_manager;
  }

	//------------------------------------------------------------------------	  
  /**
   * Returns the text for an XA error code.
   *
   * @param _code the XA error code.
   * @return the text.
   */
  static String _getErrorMessage(int _code) {
    switch (_code){
      case XAException.XA_RBTIMEOUT:
        return RB.getString(_Transaction.class,"_Transaction.timedOut");
      case XAException.XA_RBROLLBACK:
        return RB.getString(_Transaction.class,"_Transaction.rolledBack");
      default:
        // Any other code, including the other rollback codes, is reported by its number.
        return RB.getString(_Transaction.class,"_Transaction.xaError",new Integer(_code));
    }
  }

	//------------------------------------------------------------------------	  
  private _Transaction(_TM _manager, Xid _id) {
    this._manager=_manager;
    this._id=_id;
  }

	//------------------------------------------------------------------------	  
  public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, SystemException {
    try{
      _manager._commit(_id);
    }catch (RemoteException _e){
      throw _failure(_e);
    }
  }

	//------------------------------------------------------------------------	  
  public void rollback() throws IllegalStateException, SystemException {
    try{
      _manager._rollback(_id);
    }catch (RemoteException _e){
      throw _failure(_e);
    }
  }

	//------------------------------------------------------------------------	  
  public void setRollbackOnly() throws IllegalStateException, SystemException {
    try{
      _manager._setRollbackOnly(_id);
    }catch (RemoteException _e){
      throw _failure(_e);
    }
  }

	//------------------------------------------------------------------------	  
  public int getStatus() throws SystemException {
    try{
      return _manager._getStatus(_id);
    }catch (RemoteException _e){
      throw _failure(_e);
    }
  }

	//------------------------------------------------------------------------	  
  public boolean enlistResource(XAResource _resource) throws RollbackException, IllegalStateException, SystemException {
    try{
      // Starting the resource may first begin this copy's branch with the transaction manager.
      return _resourceManager._start(_getBranch(),_resource);
    }catch (XAException _e){
      throw _failure(_e);
    }catch (RemoteException _e){
      throw _failure(_e);
    }
  }

	//------------------------------------------------------------------------	  
  public boolean delistResource(XAResource _resource, int _flag) throws IllegalStateException, SystemException {
    // Only the copy which enlisted the resource knows its branch.
    if (_branch==null) return false;
    try{
      // Here an XA error always becomes a SystemException, even a rollback code, unlike in
      // enlistResource.
      return _resourceManager._end(_branch,_resource,_flag);
    }catch (XAException _e){
      throw new SystemException(_e.errorCode);
    }catch (RemoteException _e){
      throw _failure(_e);
    }
  }

	//------------------------------------------------------------------------	  
  public void registerSynchronization(Synchronization _synchronization) throws RollbackException, IllegalStateException, SystemException {
    try{
      _resourceManager._register(_getBranch(),this,_synchronization);
    }catch (XAException _e){
      throw _failure(_e);
    }catch (RemoteException _e){
      throw _failure(_e);
    }
  }

	//------------------------------------------------------------------------	  
  // Copies of a transaction arrive with each call, so it compares by its id.
  public boolean equals(Object _object) {
    return _object instanceof _Transaction && _id.equals(((_Transaction)_object)._id);
  }

  public int hashCode() {
    // This agrees with equals, so copies with the same id hash alike.
    return _id.hashCode();
  }

  public String toString() {
    return _id.toString();
  }

	//------------------------------------------------------------------------	  
  // The branch of the resource manager of this process, begun on first use.
  private Xid _getBranch() throws RollbackException, RemoteException {
    // _branch is transient, so a copy received from another process begins a branch of its own
    // here on first use.
    if (_branch==null) _branch=_manager._beginBranch(_id,_resourceManager._getResource());
    return _branch;
  }

	//------------------------------------------------------------------------	  
  private static SystemException _failure(RemoteException _e) {
    SystemException _failure=new SystemException(_e.toString());
    // The remote failure is kept as the cause, and its text becomes the message.
    _failure.initCause(_e);
    return _failure;
  }

  private static RollbackException _failure(XAException _e) throws SystemException {
    // Codes from XA_RBBASE to XA_RBEND mean a rollback, and they are returned as RollbackException
    // for the caller to throw. Any other code is thrown at once as SystemException.
    if (_e.errorCode>=XAException.XA_RBBASE && _e.errorCode<=XAException.XA_RBEND)
      return new RollbackException(_getErrorMessage(_e.errorCode));
    else
      throw new SystemException(_e.errorCode);
  }

	//------------------------------------------------------------------------	  
  // Set once the transaction may no longer be used.
  public boolean _isInvalid;

  // The transaction manager and the transaction id.
  private final _TM _manager;
  private final Xid _id;

  // The branch id in this process.
  private transient Xid _branch;

  // The transaction and resource managers of this process.
  static _TM _transactionManager;
  /**
   * These are static, set by the managers of the process, and shared by every transaction in it.
   */
  static _RManager _resourceManager;

}
