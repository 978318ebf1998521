package cydarex.ejipt.tools.beans;

import java.rmi.RemoteException;
import javax.ejb.EJBObject;

/** Remote interface of the stateless session bean that DeployTest deploys. */
public interface Hello extends EJBObject {
  String hello(String name) throws RemoteException;
}
