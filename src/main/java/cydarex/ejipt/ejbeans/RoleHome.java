package cydarex.ejipt.ejbeans;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface RoleHome extends EJBHome 
{
    /**
     * The name becomes the role's primary key, the one findByPrimaryKey takes.
     */
    public Role create(String name)
        throws CreateException,RemoteException;

    public Role findByPrimaryKey(String primaryKey)
        throws FinderException,RemoteException;
}
