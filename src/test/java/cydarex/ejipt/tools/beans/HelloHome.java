package cydarex.ejipt.tools.beans;

import java.rmi.RemoteException;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface HelloHome extends EJBHome {
  Hello create() throws CreateException, RemoteException;
}
