package cydarex.ejipt.tools.beans;

import java.rmi.RemoteException;
import javax.ejb.EJBObject;

/** Remote interface of the stateful session bean. */
public interface Cart extends EJBObject {
  /** Adds an item; gives the state: owner, items, and how often this bean was passivated and activated. */
  String add(String item) throws RemoteException;
}
