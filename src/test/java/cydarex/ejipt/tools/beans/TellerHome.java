package cydarex.ejipt.tools.beans;

import java.rmi.RemoteException;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TellerHome extends EJBHome {
  Teller create() throws CreateException, RemoteException;
}
