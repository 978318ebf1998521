package cydarex.ejipt._jta;

import cydarex.ejipt.Logger;
import cydarex.ejipt._Constants;
import cydarex.ejipt._util.RB;
import cydarex.ejipt._util._Map;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * This class synchronizes operations between resource managers involved
 * in a distributed transaction.
 */
final class _Coordinator extends _Map implements _Abortable, _Constants {
	//------------------------------------------------------------------------	  
  /**
   * Creates a new transaction coordinator.
   *
   * @param _manager the manager.
   * @param _id the global transaction ID.
   * @param _expiration the expiration date for this transaction.
   * @param _logger the optional logger (<code>null</code> if not defined).
   */
  _Coordinator(_TManager _manager, _Xid _id, long _expiration, Logger _logger) {
    super(11);
    
    this._manager=_manager;
    this._id=_id;
    this._expiration=_expiration;
    this._logger=_logger;
    if (_logger!=null) _logger.logMessage(RB.getString(this,"_Coordinator.txStarted",_id));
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
   * Aborts this transaction coordinator. An active transaction is rolled
   * back, one being completed is waited for; the coordinator is then
   * unregistered.
   */
  public void _abort() {
    synchronized (this){
      // Every entry into the state machine raises _calls, and _release lowers it; the last release
      // resets status and expiration.
      ++_calls;
      switch (_status){
        default:
          break;
        case 0:
        case 1:
          if (_logger!=null) _logger.logMessage(RB.getString(this,"_Coordinator.txExpiredRollback",_id));
          // _rollback raises _calls again and releases it itself, so this call's own count is
          // released by the _release below.
          _rollback();
          break;
        case 2:
        case 7:
        case 8:
        case 9:
          // One thread is committing or rolling back the transaction, wait.
          try{
            // The wait ends when a finishing thread calls notify in _release; an interrupt just
            // ends the wait early.
            this.wait();
          }catch (InterruptedException _e){
          }
          break;
      }
    }
    
    _release();
    _manager._unregister(_id);
  }

	//------------------------------------------------------------------------	  
  /**
   * Notifies the beginning of the resource manager transaction branch while taking
   * into account the current status of the transaction. The method returns the
   * branch XID.
   *
   * @param _resource the resource manager.
   * @return the branch id.
   * @exception RollbackException the transaction is marked for rollback.
   */
  synchronized Xid _beginBranch(XAResource _resource) throws RollbackException {
    if (_status==1){
      throw new RollbackException(RB.getString(this,"_Coordinator.markedForRollback"));
    }else if (_status!=0){
      throw new IllegalStateException(_Constants._OPERATION$DISALLOWED);
    }
    
    // Expiry is checked lazily here; an expired transaction is marked for rollback so that later
    // commits roll it back.
    if (_expiration<=System.currentTimeMillis()){
      // transaction expired, transition to ``marked for rollback'' state.
      if (_logger!=null) _logger.logMessage(RB.getString(this,"_Coordinator.txExpiredMarking",_id));
      _status=Status.STATUS_MARKED_ROLLBACK;
      throw new RollbackException(_Transaction._getErrorMessage(XAException.XA_RBTIMEOUT));
    }else{
      // Returns the XID registered for this resource, registering a new one if needed.
      _Xid _xid=(_Xid)_get(_resource);
      // Branch numbers follow the map size, so the first resource gets 1, the second 2, and so on;
      // a resource that has joined before keeps its XID.
      if (_xid==null) _put(_resource,_xid=new _Xid(_id,_size+1));
      return _xid;
    }
  }

	//------------------------------------------------------------------------	  
  /**
   * Returns the transaction status.
   *
   * @return the transaction status.
   */
  int _getStatus() {
    return _status;
  }

	//------------------------------------------------------------------------	  
  /**
   * Marks this transaction for rollback even if it is in the process of
   * being prepared.
   */
  synchronized void _setRollbackOnly() {
    // Status 7 is preparing: moving it to rolling back then makes _prepareResources return false,
    // so the commit turns into a rollback while other calls keep waiting.
    if (_status==0){ // active
      // Rollback only call while transaction is active, just mark it.
      _status=Status.STATUS_MARKED_ROLLBACK;
    }else if (_status==7){ // preparing
      _status=Status.STATUS_ROLLING_BACK;
    }else if (_status==1 || _status==9){ // marked for rollback or rolling back
      // Rollback only call while transaction marked for roblback, just leave it there.
    }else{
      // Illegal operation.
      throw new IllegalStateException(_Constants._OPERATION$DISALLOWED);
    }
    if (_logger!=null) _logger.logMessage(RB.getString(this,"_Coordinator.txMarkedForRollback",_id));
  }

	//------------------------------------------------------------------------	  
  /**
   * Attempts to commit the transaction. A commit which failed for the
   * first time will rollback the transaction.
   *
   * @exception RollbackException the transaction was marked for rollback
   * or cannot be committed.
   * @exception HeuristicMixedException heursitic mixed.
   * @exception HeuristicRollbackException heursitic rollback.
   * @exception SystemException unexpected exception.
   */
  void _commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException {
    synchronized (this){
      switch (_status){
          // The transaction is committable.
        case 0:
          ++_calls;
          // Reaching the expiration time turns the commit into a rollback instead of a prepare.
          if (_expiration<=System.currentTimeMillis()){
            if (_logger!=null) _logger.logMessage(RB.getString(this,"_Coordinator.txExpiredRollback",_id));
            // Transaction expired, roll it back.
            _status=Status.STATUS_ROLLING_BACK;
          }else{
            // Locks the transaction status.
            _status=Status.STATUS_PREPARING;
          }
          break;
          
        case 1:
          // Transaction marked for rollback, roll it back.
          ++_calls;
          _status=Status.STATUS_ROLLING_BACK;
          break;
      	  
        case 2:
        case 7:
        case 8:
        case 9:
          // One thread is committing or rolling back the transaction, wait.
          ++_calls;
          do{
            try{
              // A waiting thread continues after the commit has finished and reports the stored
              // _exception, so every caller sees the same outcome.
              this.wait();
            }catch (InterruptedException _e){
            }
          }while (_status==2 || _status==7 || _status==8 || _status==9);
          break;
          
        case 3:
          // Transaction already committed, return.
          return;
          
        case 4:
          // Transaction already rolled back, report that to the caller.
          throw new RollbackException(RB.getString(this,"_Coordinator.alreadyRolledBack"));
          
        case 5:
          // Transaction unknown, report the error.
          ++_calls;
          break;
          
        default:
          // Illegal operation.
          throw new IllegalStateException(_Constants._OPERATION$DISALLOWED);
      }
    }
    
    try{
      if (_status==Status.STATUS_PREPARING){
        // Phase 1: Ask resources to commit, or to get ready to commit.
        if (_prepareResources()){
          // Prepared phase ok.
          _status=Status.STATUS_COMMITTING;
          // With a single resource it is never asked to prepare; it commits directly with the
          // one-phase flag.
          if (_onePhase){
            // Phase 2: Resource is committed with a one-phase commit optimization.
            _commitSingleResource();
          }else if (_prepareds!=null){
            // Phase 2: Resources are committed.
            _commitAllResources();
          }else if (_logger!=null){
            _logger.logMessage(RB.getString(this,"_Coordinator.txCommited",_id));
          }
          
          _status=Status.STATUS_COMMITTED;
        }else{
          _status=Status.STATUS_ROLLING_BACK;
        }
      }
      
      if (_status==Status.STATUS_ROLLING_BACK){
        _rollbackResources();
        _exception=new RollbackException(RB.getString(this,"_Coordinator.failedToCommit"));
        _status=Status.STATUS_ROLLEDBACK;
      }
    }catch (RollbackException _e){
      _exception=_e;
      _status=Status.STATUS_ROLLEDBACK;
    }catch (Exception _e){
      _exception=_e;
      _status=Status.STATUS_UNKNOWN;
    }finally{
      // _release runs on every path, so waiting threads are woken even when the commit fails.
      _release();
    }
    
    // Throws the failure cause, if any.
    if (_exception!=null){
      if (_exception instanceof RollbackException) throw (RollbackException)_exception;
      if (_exception instanceof HeuristicMixedException) throw (HeuristicMixedException)_exception;
      if (_exception instanceof HeuristicRollbackException) throw (HeuristicRollbackException)_exception;
      if (_exception instanceof SystemException) throw (SystemException)_exception;
      // Anything else stored here is not a checked exception, so the cast to RuntimeException
      // holds.
      throw (RuntimeException)_exception;
    }
  }

	//------------------------------------------------------------------------	  
  /**
   * Attempts to roll back the transaction. This is a no-op if the
   * transaction had already been rolled back.
   */
  void _rollback() {
    synchronized (this){
      switch (_status){
          // The transaction is rollbackable.
        case 0:
        case 1:
          ++_calls;
          _status=Status.STATUS_ROLLING_BACK;
          break;
      	  
        case 9:
          // One thread is rolling back the transaction, wait.
          ++_calls;
          do{
            try{
              this.wait();
            }catch (InterruptedException _e){
            }
          }while (_status==9);
          break;
      	  
        case 4:
          // Transaction already rolled back, return.
          return;
      	  
        default:
          // Illegal operation.
          throw new IllegalStateException(_Constants._OPERATION$DISALLOWED);
      }
    }
    
    try{
      if (_status==Status.STATUS_ROLLING_BACK){
        _rollbackResources();
        _status=Status.STATUS_ROLLEDBACK;
      }
    }finally{
      _release();
    }
  }

	//------------------------------------------------------------------------	  
  /**
   * Asks resources to prepare for commit, moving the prepared ones to
   * the prepared list.
   *
   * @return <code>true</code> if the transaction can be committed,
   * <code>false</code> if it must be rolled back.
   */
  private boolean _prepareResources() throws RollbackException, SystemException {
    try{
      // Decided before the loop: with one enlisted resource every entry is taken as prepared
      // without a prepare call.
      _onePhase=_size==1;
      
      _Entry[] _entries=this._entries;
      // Entries are moved out of the map's buckets into the prepared list as they are read, so the
      // map empties itself; read-only resources are dropped.
      for (int _i=_entries.length; _i-->0;){
        _Entry _entry=_entries[_i];
        while (_entry!=null){
          _Entry _next=_entry._next;
          if (_onePhase || XAResource.XA_OK==((XAResource)_entry._key).prepare((Xid)_entry._value)){
            _entry._next=_prepareds;
            _prepareds=_entry;
            
            ++_count;
          }
          _entries[_i]=_entry=_next;
          --_size;
        }
      }
      
      // A concurrent _setRollbackOnly during preparing changes the status, and then the prepared
      // resources must be rolled back.
      if (_status==Status.STATUS_PREPARING){
        if (_logger!=null && !_onePhase && _count>1) _logger.logMessage(RB.getString(this,"_Coordinator.txPrepared",_id,new Integer(_count)));
        return true;
      }else{
        return false;
      }
    }catch (XAException _e){
      // Roll back the resources.
      _rollbackResources();
      
      // Codes in the XA_RB range mean the resource rolled back; anything else is reported as a
      // system error.
      if (_e.errorCode>=XAException.XA_RBBASE && _e.errorCode<=XAException.XA_RBEND)
        throw new RollbackException(_Transaction._getErrorMessage(_e.errorCode));
      else
        throw new SystemException(_e.errorCode);
    }
  }

	//------------------------------------------------------------------------	  
  /**
   * Commits the work done by the single resource involved in the
   * transaction, using the one-phase optimization.
   */
  private void _commitSingleResource() throws RollbackException, SystemException {
    try{
      ((XAResource)_prepareds._key).commit((Xid)_prepareds._value,true);
      if (_logger!=null) _logger.logMessage(RB.getString(this,"_Coordinator.txCommited",_id));
    }catch (XAException _e){
      if (_e.errorCode>=XAException.XA_RBBASE && _e.errorCode<=XAException.XA_RBEND)
        throw new RollbackException(_Transaction._getErrorMessage(_e.errorCode));
      else
        throw new SystemException(_e.errorCode);
    }finally{
    	_prepareds=null;
    }
  }

	//------------------------------------------------------------------------	  
  /**
   * Commits the work done by all the resources.
   */
  private void _commitAllResources() throws HeuristicMixedException, HeuristicRollbackException, SystemException {
    // The prepared state is logged before any commit, so recovery can finish the commit if this
    // process stops.
    _logState(true);
    
    SystemException _failure=null;
    int _roads=0, _mixes=0;
    for (_Entry _entry=_prepareds; _entry!=null; _entry=_entry._next){
      try{
        ((XAResource)_entry._key).commit((Xid)_entry._value,false);
      }catch (XAException _e){
        // Unpredicted failure.
        switch (_e.errorCode){
          case XAException.XA_HEURMIX:
            // Heuristic mixed.
            ++_mixes;
            break;
            
          case XAException.XA_HEURRB:
            // Heuristic rollback.
            ++_roads;
            break;
            
          case XAException.XA_HEURCOM:
          case XAException.XA_HEURHAZ:
            // Heuristic commit or hazard, ignored.
            break;
            
          // Only the last unexpected failure is kept; it wins over the heuristic results when
          // throwing.
          default:
            // Bad transaction.
            _failure=new SystemException(_e.errorCode);
        }
      }catch (Exception _e){
        // Likely to be RuntimeException.
        _failure=new SystemException(_e.toString());
      }
    }
    _prepareds=null;
    
    if (_failure!=null){
      // Throw the exceptions.
      throw _failure;
    }else if (_mixes!=0){
      throw new HeuristicMixedException();
    }else if (_roads>0){
      // Heuristic rollback is reported only if every prepared resource rolled back, for example 3
      // of 3; 2 of 3 is mixed.
      if (_roads==_count)
        throw new HeuristicRollbackException();
      else
        throw new HeuristicMixedException();
    }
    
    // The commit is logged only after every resource answered without error.
    _logState(false);
    if (_logger!=null) _logger.logMessage(RB.getString(this,"_Coordinator.txTwoPhaseCommited",_id));
  }

	//------------------------------------------------------------------------	  
  /**
   * Asks all resource involved in the transaction branch to roll back
   * their work.
   */
  private void _rollbackResources() {
    for (_Iterator _i=this._iterator(); _i._iterate();){
      try{
        ((XAResource)_i._key()).rollback((Xid)_i._value());
      }catch (Exception _e){
      }
    }
    _clear();
    
    for (_Entry _entry=_prepareds; _entry!=null; _entry=_entry._next){
      try{
        ((XAResource)_entry._key).rollback((Xid)_entry._value);
      }catch (Exception _e){
      }
    }
    _prepareds=null;
    
    if (_logger!=null) _logger.logMessage(RB.getString(this,"_Coordinator.txRolledBack",_id));
  }

	//------------------------------------------------------------------------	  
  /**
   * Logs the prepared or the committed state with the manager.
   */
  private void _logState(boolean _prepare) throws SystemException {
    try{
      if (_prepare){
        // Branch numbers are stored as single bytes, so numbers above 255 wrap when logged.
        byte[] _ids=new byte[_count];
        int _i=0;
        for (_Entry _entry=_prepareds; _entry!=null; _entry=_entry._next)
          _ids[_i++]=(byte)((_Xid)_entry._value)._id;
        _manager._logPrepared(_id,_count,_ids);
      }else{
        _manager._logCommitted(_id);
      }
    }catch (Exception _e){
      // A failure to log the prepared state rolls back the prepared resources before any commit
      // has started.
      if (_prepare){
        _rollbackResources();
      }
      throw new SystemException(_e.toString());
    }
  }

	//------------------------------------------------------------------------	  
  /**
   * Ends a call: wakes a waiting thread, or marks the transaction as
   * finished when no call remains.
   */
  private synchronized void _release(){
    // Each waiter was counted in _calls, so one notify per release wakes them one at a time.
    if (--_calls>0){
      // Notify one thread if another is waiting.
      this.notify();
    }else{
      _status=Status.STATUS_NO_TRANSACTION;
      _expiration=0L;
    }
  }

	//------------------------------------------------------------------------	  
  // The transaction manager responsible for this coordinator.
  private final _TManager _manager;
  
  // The global transaction ID.
  private final _Xid _id;
  
  // The expiration date for this coordinator.
  private long _expiration;
  
  // The logger used by this coordinator.
  private final Logger _logger;
  
  // The number of threads trying to commit or rollback the transaction.
  private int _calls;
  
  // The current transaction status.
  private int _status=Status.STATUS_ACTIVE;
  
  // the one phase flag, the prepared resources and their number.
  private boolean _onePhase;
  private _Entry _prepareds;
  private int _count;
  
  // the failure cause.
  private Exception _exception;
  
}
