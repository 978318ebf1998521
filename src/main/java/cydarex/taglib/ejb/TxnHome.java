package cydarex.taglib.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the {@link Txn} session bean.
 */
public interface TxnHome extends EJBHome {

  /**
   * The id goes to TxnBean.ejbCreate, which does not use it.
   */
  public Txn create( int id ) throws CreateException, RemoteException;

}
