package cydarex.ejipt.tools.beans;

import java.rmi.RemoteException;
import javax.ejb.EJBObject;

/** Remote interface of the bean-managed entity bean that DeployTest deploys (key: its name). */
public interface Counter extends EJBObject {
  int add(int n) throws RemoteException;
}
