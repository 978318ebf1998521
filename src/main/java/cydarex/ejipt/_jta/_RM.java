package cydarex.ejipt._jta;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.transaction.Synchronization;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * A resource manager interface used to control its behavior from any
 * machine, or from a remote transaction coordinator.
 */
public interface _RM extends Remote {
  /**
   * Obtains the XA resource associated with this manager.
   * @return the XA resource associated with this manager
   * @exception RemoteException remote transport error
   */
  XAResource _getResource() throws RemoteException;
  
  /**
   * Notifies the recovery process.
   *
   * @param _flags the resource manager scanning flag.
   * @return an array of transaction IDs.
   * @exception XAException error with the underlying resource.
   * @exception RemoteException remote transport error
   */
  Xid[] _recover(int _flags) throws XAException, RemoteException;

  /**
   * Starts a resource manager branch for this transaction branch.
   *
   * @param _id the transaction branch id.
   * @param _resource the calling resource.
   * @returns <code>true</code> if the resource was started in the branch.
   * @exception XAException error with the underlying resource.
   * @exception RemoteException remote transport error
   */
  boolean _start(Xid _id, XAResource _resource) throws XAException ,RemoteException;
  
  /**
   * Ends the resource manager branch for this transaction branch.
   *
   * @param _id the transaction branch id.
   * @param _resource the calling resource.
   * @param _flags the end flag.
   * @returns <code>true</code> if the resource was previously associated with this branch.
   * @exception XAException error with the underlying resource.
   * @exception RemoteException remote transport error
   */
  boolean _end(Xid _id, XAResource _resource, int _flags) throws XAException, RemoteException;
  
  /**
   * Registers a synchronization with the transaction branch.
   *
   * @param _id the transaction branch id.
   * @param _transaction the transaction.
   * @param _synchronization the synchronization.
   * @exception XAException error with the underlying resource.
   * @exception RemoteException remote transport error
   */
  void _register(Xid _id, _Transaction _transaction, Synchronization _synchronization) throws XAException, RemoteException;

  /**
   * Marks this branch for rollback.
   *
   * @param _id the transaction branch id.
   * @exception RemoteException remote transport error
   */
  void _setBranchRollbackOnly(Xid _id) throws RemoteException;
  
  /**
   * Asks the resource to prepare to commit.
   *
   * @param _id the transaction branch id.
   * @exception XAException error with the underlying resource.
   * @exception RemoteException remote transport error
   */
  int _prepareBranch(Xid _id) throws XAException, RemoteException;

  /**
   * Asks the resource to be committed.
   *
   * @param _id the transaction branch id.
   * @param _one_phase &lt;code&gt;true&lt;/code&gt; if this transaction will be committed as a single resource.
   * @exception XAException error with the underlying resource.
   * @exception RemoteException remote transport error
   */
  void _commitBranch(Xid _id, boolean _one_phase) throws XAException, RemoteException;

  /**
   * Asks the resource to be rollbacked.
   *
   * @param _id the transaction branch id.
   * @exception XAException error with the underlying resource.
   * @exception RemoteException remote transport error
   */
  void _rollbackBranch(Xid _id) throws XAException, RemoteException;

  /**
   * Asks the resource to forget.
   *
   * @param _id the transaction branch id.
   * @exception XAException error with the underlying resource.
   * @exception RemoteException remote transport error
   */
  void _forgetBranch(Xid _id) throws XAException, RemoteException;
  
}
