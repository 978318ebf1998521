package cydarex.taglib.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the session bean that runs the SQL statements of
 * a transaction tag.
 *
 * @see cydarex.taglib.TransactionTag
 */
public interface Txn extends EJBObject {

  /**
   * Runs a statement in the caller's transaction.
   *
   * @param select the SQL statement
   * @param parameters the values of its parameters, one a line
   */
  public void setSql( String select, String parameters ) throws RemoteException;

}
