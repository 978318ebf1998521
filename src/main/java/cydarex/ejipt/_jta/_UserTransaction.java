package cydarex.ejipt._jta;

import cydarex.ejipt._Constants;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * The transaction demarcation of clients and bean-managed beans: the
 * transaction is attached to the caller of the current thread. A copy sent
 * to a client still begins its transactions with the transaction manager
 * of the process which sent it.
 */
public class _UserTransaction implements UserTransaction, Serializable, _Constants {
	//------------------------------------------------------------------------	  
  /**
   * Creates a user transaction for the transaction manager of this process.
   */
  public _UserTransaction() {
  }

	//------------------------------------------------------------------------	  
  /**
   * Redirects the transactions begun from now on to another transaction manager.
   *
   * @param _manager the transaction manager.
   */
  public void _redirect(_TM _manager) {
    // Transactions already begun keep the manager they were created with.
    this._manager=_manager;
  }

	//------------------------------------------------------------------------	  
  public void begin() throws NotSupportedException, SystemException {
    _Caller _caller=_Caller._create();
    // Bit 16 of the caller's transaction mode asks for tracing, and the timeout is taken from the
    // caller.
    _Transaction _transaction=_Transaction._create(_manager,_caller._getTimeout(),(_caller._getTransactionMode()&16)!=0);
    try{
      _caller._attachTransaction(_transaction);
    }catch (NotSupportedException _e){
      // The caller could not take the transaction, so it is rolled back instead of being left
      // until the reaper aborts it.
      _transaction.rollback();
      throw _e;
    }
  }

	//------------------------------------------------------------------------	  
  public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, IllegalStateException, SystemException {
    _Caller _caller=_Caller._create();
    try{
      _getTransaction(_caller).commit();
    }finally{
      // The caller is detached even when commit fails, so afterwards no transaction stays
      // attached.
      _caller._detachTransaction();
    }
  }

	//------------------------------------------------------------------------	  
  public void rollback() throws IllegalStateException, SecurityException, SystemException {
    _Caller _caller=_Caller._create();
    try{
      _getTransaction(_caller).rollback();
    }finally{
      _caller._detachTransaction();
    }
  }

	//------------------------------------------------------------------------	  
  public void setRollbackOnly() throws IllegalStateException, SystemException {
    _getTransaction(_Caller._create()).setRollbackOnly();
  }

	//------------------------------------------------------------------------	  
  public int getStatus() throws SystemException {
    // With no transaction attached this gives STATUS_NO_TRANSACTION rather than throwing.
    _Transaction _transaction=_Caller._create()._transaction;
    return _transaction==null?Status.STATUS_NO_TRANSACTION:_transaction.getStatus();
  }

	//------------------------------------------------------------------------	  
  public void setTransactionTimeout(int _seconds) throws SystemException {
    _Caller._create()._setTimeout(_seconds);
  }

	//------------------------------------------------------------------------	  
  private static _Transaction _getTransaction(_Caller _caller) {
    // commit, rollback and setRollbackOnly all need an attached transaction.
    if (_caller._transaction==null) throw new IllegalStateException(_NO$TRANSACTION$CONTEXT);
    return _caller._transaction;
  }

	//------------------------------------------------------------------------	  
  // A copy sent away carries the reference of this process' transaction manager.
  private void writeObject(ObjectOutputStream _out) throws IOException {
    // Filled in before writing, so the receiving process calls back to this process' manager and
    // not to its own.
    if (_manager==null) _manager=_Transaction._transactionManager;
    _out.defaultWriteObject();
  }

	//------------------------------------------------------------------------	  
  // The transaction manager, or null for the one of this process.
  private _TM _manager;

}
