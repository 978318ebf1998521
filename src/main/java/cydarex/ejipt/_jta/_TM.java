package cydarex.ejipt._jta;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * A distributed transaction manager interface used to control its
 * behavior from any machine or a resource manager.
 */
public interface _TM extends Remote {
  /**
   * Begins a new transaction.
   *
   * @param _timeout the timeout.
   * @param _recoverable if <code>true</code>, the transaction coordinator
	 * makes sure the transaction data are logged.
   * @return the transaction id.
   * @exception RemoteException remote transaport error
   */
  Xid _begin(int _timeout, boolean _recoverable) throws RemoteException;
  
  /**
   * Begins a resource branch of the transaction.
   *
   * @param _id the transaction Xid.
   * @param _resource the resource.
	 * @return the sub-transaction Xid to be used with the resource.
   * @exception RollbackException the transaction is marked for rollback.
   * @exception RemoteException remote transaport error
   */
  public Xid _beginBranch(Xid _id, XAResource _resource) throws RollbackException, RemoteException;
  
  /**
   * Returns the transaction status.
   *
   * @param _id the transaction Xid.
   * @return the transaction status.
   * @exception RemoteException remote transaport error
   */
  public int _getStatus(Xid _id) throws RemoteException;
  
  /**
   * Marks the transaction for rollback.
   *
   * @param _id the transaction Xid.
   * @exception RemoteException remote transaport error
   */
  void _setRollbackOnly(Xid _id) throws RemoteException;
  
  /**
   * Attempts to commit the transaction. A commit which failed for
   * the first time will rollback the transaction.
   *
   * @param _id the transaction Xid.
   * @exception RollbackException the transaction was marked for rollback.
   * @exception HeuristicMixedException heuristic mixed error.
   * @exception HeuristicRollbackException heuristic rollback error.
   * @exception SystemException unexpected error.
   * @exception RemoteException remote transaport error
   */
  void _commit(Xid _id) throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException, RemoteException;
  
  /**
   * Rolls back a transaction.
   *
   * @param _id the transaction Xid.
   * @exception RemoteException remote transaport error
   */
  void _rollback(Xid _id) throws RemoteException;
  
}
