package cydarex.ejipt._jta;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The resource which stands for a resource manager in the transactions
 * it takes part in: the coordinator drives the manager's branches through
 * it, from this process or another one.
 */
final class _XAResource implements XAResource, Serializable {
	//------------------------------------------------------------------------	  
  /**
   * Creates the resource of a resource manager.
   *
   * @param _manager the resource manager.
   */
  _XAResource(_RM _manager) {
    this._manager=_manager;
  }

	//------------------------------------------------------------------------	  
  public int prepare(Xid _id) throws XAException {
    try{
      // Every remote failure reaches the coordinator as XAER_RMFAIL.
      return _manager._prepareBranch(_id);
    }catch (RemoteException _e){
      throw _failure(_e);
    }
  }

	//------------------------------------------------------------------------	  
  public void commit(Xid _id, boolean _onePhase) throws XAException {
    try{
      _manager._commitBranch(_id,_onePhase);
    }catch (RemoteException _e){
      throw _failure(_e);
    }
  }

	//------------------------------------------------------------------------	  
  public void rollback(Xid _id) throws XAException {
    try{
      _manager._rollbackBranch(_id);
    }catch (RemoteException _e){
      throw _failure(_e);
    }
  }

	//------------------------------------------------------------------------	  
  public void forget(Xid _id) throws XAException {
    try{
      _manager._forgetBranch(_id);
    }catch (RemoteException _e){
      throw _failure(_e);
    }
  }

	//------------------------------------------------------------------------	  
  public Xid[] recover(int _flags) throws XAException {
    try{
      return _manager._recover(_flags);
    }catch (RemoteException _e){
      throw _failure(_e);
    }
  }

	//------------------------------------------------------------------------	  
  // The branches are started and ended by the resource manager itself.
  public void start(Xid _id, int _flags) {
  }

  public void end(Xid _id, int _flags) {
  }

	//------------------------------------------------------------------------	  
  public int getTransactionTimeout() {
    // This resource keeps no timeout of its own, and setting one is refused.
    return 0;
  }

  public boolean setTransactionTimeout(int _seconds) {
    return false;
  }

	//------------------------------------------------------------------------	  
  public boolean isSameRM(XAResource _resource) {
    // Two resources are the same RM when they stand for equal managers.
    return equals(_resource);
  }

	//------------------------------------------------------------------------	  
  // Copies of this resource arrive with each call, so it compares by its manager.
  public boolean equals(Object _object) {
    return _object instanceof _XAResource && _manager.equals(((_XAResource)_object)._manager);
  }

  public int hashCode() {
    return _manager.hashCode();
  }

	//------------------------------------------------------------------------	  
  private static XAException _failure(RemoteException _e) {
    // XAER_RMFAIL means the manager could not be reached; the remote error is kept as the cause.
    XAException _failure=new XAException(XAException.XAER_RMFAIL);
    _failure.initCause(_e);
    return _failure;
  }

	//------------------------------------------------------------------------	  
  // The resource manager, sent as its remote reference.
  private final _RM _manager;

}
