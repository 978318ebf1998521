package cydarex.ejipt._jta;

import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * The transaction manager of the container and its system beans: the user
 * transaction, with access to the transaction of the current thread's caller.
 */
public class _TransactionManager extends _UserTransaction implements TransactionManager {
	//------------------------------------------------------------------------	  
  /**
   * Creates a transaction manager for the transaction manager of this process.
   */
  public _TransactionManager() {
  }

	//------------------------------------------------------------------------	  
  public Transaction getTransaction() throws SystemException {
    _Caller _caller=_Caller._getCaller();
    // No caller on this thread means no transaction.
    return _caller==null?null:_caller._transaction;
  }

	//------------------------------------------------------------------------	  
  public Transaction suspend() throws SystemException {
    _Caller _caller=_Caller._getCaller();
    if (_caller==null) return null;
    // It is read before detaching, so the suspended transaction can be returned for resume.
    Transaction _transaction=_caller._transaction;
    _caller._detachTransaction();
    return _transaction;
  }

	//------------------------------------------------------------------------	  
  public void resume(Transaction _transaction) throws InvalidTransactionException, IllegalStateException, SystemException {
    // Only this package's transactions can be resumed, and null is rejected as well.
    if (!(_transaction instanceof _Transaction)) throw new InvalidTransactionException(_INVALID$TRANSACTION);
    try{
      _Caller._create()._attachTransaction((_Transaction)_transaction);
    }catch (NotSupportedException _e){
      // A caller that refuses the transaction is reported as IllegalStateException, which resume
      // declares.
      throw new IllegalStateException(_e.getMessage());
    }
  }

}
