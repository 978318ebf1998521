package cydarex.ejipt._jta;

import cydarex.ejipt._Constants;
import cydarex.ejipt._util._Set;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * A transaction branch.
 */
final class _Branch implements _Abortable, _Constants {
	//------------------------------------------------------------------------	  
  /**
   * Creates a new branch.
   *
   * @param _manager the resource manager this branch is associoted with.
   * @param _id the branch transaction ID.
   * @param expiration the expiration time for this branch.
   */
  _Branch(_RManager _manager, Xid _id, long expiration) {
    this._manager=_manager;
    this._id=_id;
    _expiration=expiration;
  }

	//------------------------------------------------------------------------	  
  /**
   * Returns the expiration time.
   *
   * @return the expiration time.
   */
  public long _getExpiration() {
    return _expiration;
  }

	//------------------------------------------------------------------------	  
  /**
   * Rolls back this branch if it is still active or marked for rollback,
   * then unregisters it from its resource manager.
   */
  public void _abort() {
    // Status 0 is active and 1 is marked for rollback; a prepared, committed or rolled back branch
    // is left as it is and only unregistered.
    if (_status==0 || _status==1){
      _rollback();
    }
    
    _manager._unregister(_id);
  }

	//------------------------------------------------------------------------	  
  /**
   * Takes a set of actions on the resource in order to associate it with a 
   * transaction when the application starts work on the resource within 
   * the scope of that transaction.
   *
   * @param _resource the XA resource.
   * @returns always <code>true</code>.
   */
  synchronized boolean _start(XAResource _resource) throws XAException {
    // A branch marked for rollback reports an XA rollback code, while any other non-active state
    // is a misuse and fails with IllegalStateException.
    if (_status==1){
      throw new XAException(XAException.XA_RBROLLBACK);
    }else if (_status!=0){
      throw new IllegalStateException(_Constants._OPERATION$DISALLOWED);
    }
    
    // _add returns true when the resource was already in the set, so a resource seen before
    // rejoins the branch with TMJOIN and a new one starts with TMNOFLAGS.
    _resource.start(_id,_resources._add(_resource)?XAResource.TMJOIN:XAResource.TMNOFLAGS);
    return true;
  }

	//------------------------------------------------------------------------	  
  /**
   * Takes a set of actions on the resource in order to disassociate it from
   * a transaction when the application ends work on the resource within the
   * scope of that transaction.
   *
   * @param _resource the XA resource.
   * @param _flags the flags fed with the <code>end</code> call.
   * @returns <code>true</code> if the resource was previously associated with this branch.
   */
  synchronized boolean _end(XAResource _resource, int _flags) throws XAException {
    // Ending is allowed while active or marked for rollback, so a resource can still be
    // disassociated from a branch that is doomed to roll back.
    if (_status!=0 && _status!=1){
      throw new IllegalStateException(_Constants._OPERATION$DISALLOWED);
    }else if (_resources._contains(_resource)){
      // TMFAIL dooms the branch: it is marked for rollback before the resource is told to end, so
      // later prepare or start calls see the mark.
      if (_flags==XAResource.TMFAIL){
        _status=Status.STATUS_MARKED_ROLLBACK;
      }
      
      _resource.end(_id,_flags);
      return true;
    }else{
      return false;
    }
  }

	//------------------------------------------------------------------------	  
  /**
   * Registers a synchronization object.
   *
   * @param _transaction the transaction.
   * @param _synchronization the <code>Synchronization</code> object.
   * @exception XAException if this branch is marked for
   * rollback-only.
   */
  synchronized void _register(_Transaction _transaction, Synchronization _synchronization) throws XAException {
    if (_status==1){
      throw new XAException(XAException.XA_RBROLLBACK);
    }else if (_status!=0){
      throw new IllegalStateException(_Constants._OPERATION$DISALLOWED);
    }
    
    this._transaction=_transaction;
    // Entries are pushed at the head, so synchronizations are called in the reverse order of
    // registration.
    _entries=new _Entry(_synchronization,_entries);
  }

	//------------------------------------------------------------------------	  
  /**
   * Marks this branch as rollback-only causing it to roll back if an operation is attempted to commit this branch.
   */
  synchronized void _setRollbackOnly() {
    // Only an active branch changes; one that is already marked, prepared or finished keeps its
    // status.
    if (_status == 0) {
      _status = Status.STATUS_MARKED_ROLLBACK ;
    }
  }

	//------------------------------------------------------------------------	  
  /**
   * Asks and processes answers from all resources involved in this
   * branch about their ability to commit. This is phase 1 in
   * optimized two-phase commit implementation.
   *
   * @return <code>XA_RDONLY</code> if no resource was prepared for
   * commit, in which case the branch is considered committed;
   * otherwise <code>0</code>.
   * @exception XAException if this branch has been marked for
   * rollback-only.
   */
  synchronized int _prepare() throws XAException {
    if (_status==1){
      throw new XAException(XAException.XA_RBROLLBACK);
    }else if (_status!=0){
      throw new IllegalStateException(_Constants._OPERATION$DISALLOWED);
    }
    
    try{
      // The array is sized for every resource, but only those answering XA_OK are stored; _count
      // tracks how many slots are filled.
      _prepareds=new XAResource[_resources._size()];
      for (_Set._Iterator _i=_resources._iterator(); _i._iterate();){
        XAResource _resource=(XAResource)_i._object();
        if (_resource.prepare(_id)==XAResource.XA_OK){
          _prepareds[_count++]=_resource;
        }else{
          // This resource is done for this branch.
          _i._remove();
        }
      }
      
      // Synchronizations run after the resources are prepared; a failing beforeCompletion throws
      // XA_RBROLLBACK out of the try block below.
      if (_entries!=null) _beforeCompletion(false);
      
      // A synchronization may have marked the branch for rollback through _setRollbackOnly, which
      // aborts the prepare here.
      if (_status==1)
        throw new XAException(XAException.XA_RBROLLBACK);
      else
        _resources._clear();
    }catch (XAException _e){
      // On failure the prepared list is dropped, so a later _rollback only reaches resources still
      // in _resources; stored entries are not rolled back from the array.
      _prepareds=null;
      _count=0;
      throw _e;
    }
    
    // With no prepared resource, for example two resources both answering XA_RDONLY, the branch
    // counts as committed without a second phase.
    if (_count==0){
      _prepareds=null;
      _status=Status.STATUS_COMMITTED;
      if (_entries!=null) _afterCompletion();
      return XAResource.XA_RDONLY;
    }else{
      _status=Status.STATUS_PREPARED;
      return 0;
    }
  }

	//------------------------------------------------------------------------	  
  /**
   * Asks all resources involved in this branch to commit. This is
   * phase 2 in optimized two-phase commit implementation.
   *
   * @param _one_phase &lt;code&gt;true&lt;/code&gt; if this transaction
   * branch will be committed as a single resource. In this case the
   * branch is prepared first.
   * @exception XAException it this branch has been rolled back.
   */
  synchronized void _commit(boolean _one_phase) throws XAException {
    boolean _noneCommitted=true;
    try{
      // A one-phase commit prepares first; a read-only result means the branch is already
      // committed and afterCompletion has run.
      if (_one_phase && _prepare()==XAResource.XA_RDONLY){
        // No resource was left to commit.
        return;
      }else if (_status!=Status.STATUS_PREPARED){
        throw new IllegalStateException(_Constants._OPERATION$DISALLOWED);
      }
      
      // Each slot is cleared before its commit, so a rollback after a failure skips resources that
      // were already committed.
      for (int _i=_count; _i-->0;){
        XAResource _resource=_prepareds[_i];
        _prepareds[_i]=null;
        // Every resource here has already been prepared, so each commits as part of two-phase,
        // without the one-phase flag.
        _resource.commit(_id,false);
        
        // At least one resource has committed.
        _noneCommitted=false;
      }
      
      _prepareds=null;
      _count=0;
    }catch (XAException _e){
      // something went wrong; roll back.
      _rollback();
      if (_one_phase){
        // one-phase commit failed.
        throw new XAException(XAException.XA_RBROLLBACK);
      }else{
        // two-phase commit failed.
        throw new XAException(_noneCommitted?XAException.XA_HEURRB:XAException.XA_HEURMIX);
      }
    }
    
    _status=Status.STATUS_COMMITTED;
    if (_entries!=null) _afterCompletion();
  }

	//------------------------------------------------------------------------	  
  /**
   * Rolls back this transaction branch.
   */
  synchronized void _rollback() {
    // beforeCompletion is skipped for a prepared branch, whose synchronizations already ran during
    // prepare; its failures are ignored because the rollback goes ahead anyway.
    if (_status!=Status.STATUS_PREPARED && _entries!=null)
      try{
        _beforeCompletion(true);
      }catch (Exception _e){
      }
    
    for (_Set._Iterator _i=_resources._iterator(); _i._iterate();){
      try{
        ((XAResource)_i._object()).rollback(_id);
      }catch (Exception _e){
      }
    }
    _resources._clear();
    // Array slots emptied by a commit in progress are null and are skipped.
    for (int _i=_count; _i-->0;){
      XAResource _resource=_prepareds[_i];
      if (_resource!=null){
        try{
          _resource.rollback(_id);
        }catch (Exception _e){
        }
      }
    }
    _prepareds=null;
    _count=0;
    
    _status=Status.STATUS_ROLLEDBACK;
    if (_entries!=null) _afterCompletion();
  }

	//------------------------------------------------------------------------	  
  /**
   * Discards the prepared resources of this branch.
   */
  synchronized void _forget() {
    _prepareds=null;
    _count=0;
  }

	//------------------------------------------------------------------------	  
  private void _beforeCompletion(boolean _rollback) throws XAException {
    _Caller _caller=_Caller._create();
    _Transaction _transaction=_caller._transaction;
    // The caller's transaction is swapped in for the callbacks and restored in the finally block,
    // so the thread's own binding survives.
    _caller._transaction=this._transaction;
    try{
      for (_Entry _entry=_entries; _entry!=null; _entry=_entry._next){
        try{
          _entry._synchronization.beforeCompletion();
        }catch (Exception _e){
          // A failure only stops the loop when committing; during a rollback every synchronization
          // still gets its call.
          if (!_rollback){
            // A failing synchronization prevents the commit.
            throw new XAException(XAException.XA_RBROLLBACK);
          }
        }
      }
    }finally{
      _caller._transaction=_transaction;
    }
  }

	//------------------------------------------------------------------------	  
  private void _afterCompletion() {
    _Caller _caller=_Caller._create();
    _Transaction _transaction=_caller._transaction;
    _caller._transaction=this._transaction;
    
    for (_Entry _entry=_entries; _entry!=null; _entry=_entry._next){
      try{
        // Exceptions are swallowed so that every synchronization hears the final status; the list
        // is then cleared so none is notified twice.
        _entry._synchronization.afterCompletion(_status);
      }catch (Exception _e){
      }
    }
    
    _caller._transaction=_transaction;
    _entries=null;
  }

	//------------------------------------------------------------------------	  
  // pair of synchronization object & next entry.
  private final static class _Entry {
    final Synchronization _synchronization;
    final _Entry _next;
    
    _Entry(Synchronization _synchronization, _Entry _next) {
      this._synchronization=_synchronization;
      this._next=_next;
    }
  }
  
  // the resource manager associated with this branch.
  private final _RManager _manager;
  
  // the set of resources involved in this branch.
  private final _Set _resources=new _Set(11);
  
  // the prepared resources array and its count.
  private XAResource[] _prepareds;
  private int _count;
  
  // the transaction branch id.
  private final Xid _id;
  
  // the expriation time for this branch.
  private final long _expiration;
  
  // the transaction status.
  private int _status=Status.STATUS_ACTIVE;
  
  // the attached transaction.
  private _Transaction _transaction;
  
  // the synchronization entries attached to this branch.
  private _Entry _entries;
}
