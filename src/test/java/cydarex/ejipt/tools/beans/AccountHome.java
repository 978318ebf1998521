package cydarex.ejipt.tools.beans;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Enumeration;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface AccountHome extends EJBHome {
  Account create(String id, String owner, int balance) throws CreateException, RemoteException;

  Account findByPrimaryKey(String id) throws FinderException, RemoteException;

  Collection findByOwner(String owner) throws FinderException, RemoteException;

  /** The descriptor has no SQL for it. */
  Collection findAll() throws FinderException, RemoteException;

  Enumeration findRich(int balance) throws FinderException, RemoteException;
}
