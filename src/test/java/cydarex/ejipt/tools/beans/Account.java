package cydarex.ejipt.tools.beans;

import java.rmi.RemoteException;
import javax.ejb.EJBObject;

/** Remote interface of the container-managed entity bean (table account of an H2 data source). */
public interface Account extends EJBObject {
  int deposit(int amount) throws RemoteException;

  String getOwner() throws RemoteException;

  void setOwner(String owner) throws RemoteException;
}
