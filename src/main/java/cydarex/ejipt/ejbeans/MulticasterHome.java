package cydarex.ejipt.ejbeans;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface MulticasterHome extends EJBHome 
{
    /**
     * The arguments must fall in the ranges that ejbCreate checks. The key is built from the
     * group, port and size only.
     */
    public Multicaster create(String groupName, int port, int size, int timeToLive)
        throws CreateException,RemoteException;
 
    public Multicaster findByPrimaryKey(String primaryKey)
        throws FinderException,RemoteException;
}
