package cydarex.ejipt._jta;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.rmi.RemoteException;

import javax.transaction.Synchronization;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * This resource manager handles the commands issued by a remote transaction manager.
 * See the <code>_TManager</code> class.
 *
 * @see cydarex.ejipt._jta._TManager
 */
public final class _RManager extends _Manager implements _RM, Serializable {
	//------------------------------------------------------------------------	  
  /**
   * Creates a new resource manager for a remote transaction manager.
   *
   * @param _remoteRM a reference to the remote resource manager (useful for equals / hashcode)
   * @param _defaultTimeout the default timeout.
   */
  public _RManager(_RM _remoteRM, int _defaultTimeout) {
    super(_defaultTimeout);
    this._remoteRM=_remoteRM;
    
    // The transaction support is given this manager while it is being constructed.
    _Transaction._init(this);
  }

	//------------------------------------------------------------------------	  
  /**
   * Gets the resource for the remote transaction coordinator.
   *
   * @return the resource.
   */
  public XAResource _getResource() throws RemoteException {
    return _resource;
  }

	//------------------------------------------------------------------------	  
  /**
   * Recovery is not supported.
   *
   * @param _flags the resource manager scanning flag.
   * @return never returns.
   */
  public Xid[] _recover(int _flags) throws XAException, RemoteException {
    // This manager keeps no recovery log, so recovery always fails.
    throw new UnsupportedOperationException();
  }

	//------------------------------------------------------------------------	  
  /**
   * Starts a resource transaction branch.
   *
   * @param _id the branch XID.
   * @param _resource the resource which joins the branch.
   * @return always <code>true</code>.
   */
  public boolean _start(Xid _id, XAResource _resource) throws XAException, RemoteException {
    // A branch is created on first start, so the first resource to start it is what creates the
    // branch.
    return _createBranch(_id)._start(_resource);
  }

	//------------------------------------------------------------------------	  
  /**
   * Ends a resource transaction branch.
   *
   * @param _id the branch XID.
   * @param _resource the resource which leaves the branch.
   * @param _flags the end flag.
   * @return <code>true</code> if the resource was associated with the branch.
   */
  public boolean _end(Xid _id, XAResource _resource, int _flags) throws XAException, RemoteException {
    // Ending needs an existing branch; an unknown XID fails with XAER_NOTA.
    return _getBranch(_id)._end(_resource,_flags);
  }

	//------------------------------------------------------------------------	  
  /**
   * Registers a synchronization.
   *
   * @param _id the branch XID.
   */
  public void _register(Xid _id, _Transaction _transaction, Synchronization _synchronization) throws XAException, RemoteException {
    // Registering may also create the branch, so synchronizations can be added before any resource
    // starts.
    _createBranch(_id)._register(_transaction,_synchronization);
  }

	//------------------------------------------------------------------------	  
  /**
   * Flags a branch so that it cannot be committed anymore.
   *
   * @param _id the branch XID.
   */
  public void _setBranchRollbackOnly(Xid _id) throws RemoteException {
    _Branch _branch;
    // The lookup happens under the map lock, but marking takes the branch's own lock afterwards,
    // so the two locks are never held together.
    synchronized (_abortables){
      _branch=(_Branch)_abortables._get(_id);
    }
    // An unknown branch is ignored here instead of failing.
    if (_branch!=null) _branch._setRollbackOnly();
  }

	//------------------------------------------------------------------------	  
  /**
   * Prepares a transaction branch work for commit.
   *
   * @param _id the branch XID.
   */
  public int _prepareBranch(Xid _id) throws XAException, RemoteException {
    if (_getBranch(_id)._prepare()==XAResource.XA_RDONLY){
      synchronized (_abortables){
        // A read-only branch is already committed, so it is removed now; no commit call will
        // follow for it.
        _abortables._remove(_id);
      }
      return XAResource.XA_RDONLY;
    }else{
      return 0;
    }
  }

	//------------------------------------------------------------------------	  
  /**
   * Commits work done so far for the specified transaction branch.
   *
   * @param _id the branch XID.
   */
  public void _commitBranch(Xid _id, boolean _one_phase) throws XAException, RemoteException {
    // The branch is removed before it commits, so a concurrent abort or a second commit cannot
    // find it.
    _removeBranch(_id)._commit(_one_phase);
  }

  /**
   * Rolls back work done so far for the specified transaction branch.
   *
   * @param _id the branch XID.
   */
  public void _rollbackBranch(Xid _id) throws XAException, RemoteException {
    _removeBranch(_id)._rollback();
  }

	//------------------------------------------------------------------------	  
  /**
   * Forgets work done so far for the specified transaction branch.
   *
   * @param _id the branch XID.
   */
  public void _forgetBranch(Xid _id) throws XAException, RemoteException {
    _removeBranch(_id)._forget();
  }

	//------------------------------------------------------------------------	  
  public boolean equals(Object _object) {
    // Equality and hashing go by the remote reference, so this local manager and its remote stub
    // count as the same key in maps.
    return this==_object?true:_remoteRM.equals(_object);
  }

	//------------------------------------------------------------------------	  
  public int hashCode() {
    return _remoteRM.hashCode();
  }

	//------------------------------------------------------------------------	  
  /**
   * Finds an existing branch or creates a new one.
   *
   * @param _id the transaction Xid.
   */
  private _Branch _createBranch(Xid _id) {
    synchronized (_abortables){
      _Branch _branch=(_Branch)_abortables._get(_id);
      // The expiration is the current time plus the default timeout in seconds; with a 30 second
      // default, a branch expires 30000 ms after it is created.
      if (_branch==null) _register(_id,_branch=new _Branch(this,_id,System.currentTimeMillis()+_defaultTimeout*1000));
      return _branch;
    }
  }

	//------------------------------------------------------------------------	  
  /**
   * Finds an existing branch.
   *
   * @param _id the transaction Xid.
   */
  private _Branch _getBranch(Xid _id) throws XAException {
    synchronized (_abortables){
      _Branch _branch=(_Branch)_abortables._get(_id);
      if (_branch==null)
        throw new XAException(XAException.XAER_NOTA);
      else
        return _branch;
    }
  }

	//------------------------------------------------------------------------	  
  /**
   * Finds and removes an existing branch.
   *
   * @param _id the transaction Xid.
   */
  private _Branch _removeBranch(Xid _id) throws XAException {
    synchronized (_abortables){
      _Branch _branch=(_Branch)_abortables._remove(_id);
      if (_branch==null)
        throw new XAException(XAException.XAER_NOTA);
      else
        return _branch;
    }
  }

	//------------------------------------------------------------------------	  
  /**
   * Serializes this manager as its remote resource manager reference.
   */
  private Object writeReplace() throws ObjectStreamException {
    // Serialization sends the remote reference in place of this object, so the receiver gets a
    // stub and not a copy of the branches.
    return _remoteRM;
  }

	//------------------------------------------------------------------------	  
  // The resource.
  private final XAResource _resource=new _XAResource(this);
  
  // The remote resource manager.
  private final _RM _remoteRM;
  
}
