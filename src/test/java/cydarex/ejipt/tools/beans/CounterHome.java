package cydarex.ejipt.tools.beans;

import java.rmi.RemoteException;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface CounterHome extends EJBHome {
  Counter create(String name) throws CreateException, RemoteException;

  Counter findByPrimaryKey(String name) throws FinderException, RemoteException;
}
