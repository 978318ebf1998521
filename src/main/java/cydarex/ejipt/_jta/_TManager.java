package cydarex.ejipt._jta;

import cydarex.ejipt.Logger;
import cydarex.ejipt._util.RB;

import java.rmi.RemoteException;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * This transaction manager coordinates the transactions of this process:
 * one coordinator for each transaction, with the resource managers which
 * take part in it as its resources. See the <code>_RManager</code> class.
 *
 * @see cydarex.ejipt._jta._RManager
 */
public final class _TManager extends _Manager implements _TM {
	//------------------------------------------------------------------------	  
  /**
   * Creates the transaction manager of this process.
   *
   * @param _remoteTM a reference to the remote transaction manager, which the
   * transactions of this process use; it also logs their trace if it is a logger.
   * @param _defaultTimeout the default timeout.
   */
  public _TManager(_TM _remoteTM, int _defaultTimeout) {
    super(_defaultTimeout);
    // Only a remote manager that is also a Logger traces, so without one recoverable transactions
    // are not traced.
    _logger=_remoteTM instanceof Logger?(Logger)_remoteTM:null;
    
    // The transactions of this process begin with this manager.
    _Transaction._init(_remoteTM);
  }

	//------------------------------------------------------------------------	  
  /**
   * Begins a new transaction.
   *
   * @param _timeout the timeout in seconds; 0 gives the default timeout.
   * @param _recoverable if <code>true</code>, the transaction is traced in the log.
   * @return the transaction id.
   */
  public Xid _begin(int _timeout, boolean _recoverable) throws RemoteException {
    _Xid _id=new _Xid();
    // Example: _timeout 10 expires 10000 ms from now, and 0 or a negative value uses the default.
    // The 1000L keeps the product in long. The coordinator is registered, and so reaped, before
    // its id is returned.
    _register(_id,new _Coordinator(this,_id,System.currentTimeMillis()+(_timeout>0?_timeout:_defaultTimeout)*1000L,_recoverable?_logger:null));
    return _id;
  }

	//------------------------------------------------------------------------	  
  /**
   * Begins the branch of a resource in a transaction.
   *
   * @param _id the transaction id.
   * @param _resource the resource.
   * @return the branch id.
   */
  public Xid _beginBranch(Xid _id, XAResource _resource) throws RollbackException, RemoteException {
    // An ended transaction throws RollbackException here instead of beginning a branch.
    return _getCoordinator(_id)._beginBranch(_resource);
  }

	//------------------------------------------------------------------------	  
  /**
   * Returns the transaction status; an ended transaction has none.
   *
   * @param _id the transaction id.
   */
  public int _getStatus(Xid _id) throws RemoteException {
    _Coordinator _coordinator=_findCoordinator(_id);
    return _coordinator==null?Status.STATUS_NO_TRANSACTION:_coordinator._getStatus();
  }

	//------------------------------------------------------------------------	  
  /**
   * Marks a transaction for rollback; an ended transaction is ignored.
   *
   * @param _id the transaction id.
   */
  public void _setRollbackOnly(Xid _id) throws RemoteException {
    _Coordinator _coordinator=_findCoordinator(_id);
    if (_coordinator!=null) _coordinator._setRollbackOnly();
  }

	//------------------------------------------------------------------------	  
  /**
   * Commits a transaction.
   *
   * @param _id the transaction id.
   */
  public void _commit(Xid _id) throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException, RemoteException {
    // Unlike rollback, committing a transaction that has ended fails with RollbackException.
    _getCoordinator(_id)._commit();
  }

	//------------------------------------------------------------------------	  
  /**
   * Rolls back a transaction; an ended transaction is ignored.
   *
   * @param _id the transaction id.
   */
  public void _rollback(Xid _id) throws RemoteException {
    _Coordinator _coordinator=_findCoordinator(_id);
    if (_coordinator!=null) _coordinator._rollback();
  }

	//------------------------------------------------------------------------	  
  /**
   * Logs the prepared state of a transaction. This manager keeps no
   * recovery log (see <code>_RManager._recover</code>), so nothing is kept.
   */
  void _logPrepared(_Xid _id, int _count, byte[] _branches) {
  }

	//------------------------------------------------------------------------	  
  /**
   * Logs the committed state of a transaction; nothing is kept.
   */
  void _logCommitted(_Xid _id) {
  }

	//------------------------------------------------------------------------	  
  private _Coordinator _findCoordinator(Xid _id) {
    synchronized (_abortables){
      // This read takes the same lock as _register and _unregister.
      return (_Coordinator)_abortables._get(_id);
    }
  }

	//------------------------------------------------------------------------	  
  // A transaction which is no longer known has ended: the reaper rolled it back, or it was
  // finished before.
  private _Coordinator _getCoordinator(Xid _id) throws RollbackException {
    _Coordinator _coordinator=_findCoordinator(_id);
    // The message text is looked up by key, with the id as its argument.
    if (_coordinator==null) throw new RollbackException(RB.getString(this,"_TManager.unknownTransaction",_id));
    return _coordinator;
  }

	//------------------------------------------------------------------------	  
  // The logger of the traced transactions.
  private final Logger _logger;
  
}
