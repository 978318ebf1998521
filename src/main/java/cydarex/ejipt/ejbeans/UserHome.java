package cydarex.ejipt.ejbeans;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface UserHome extends EJBHome 
{
    /**
     * The identity becomes the primary key and the name of the user's principal.
     */
    public User create(String identity, String password)
        throws CreateException,RemoteException;

    /**
     * The key is the identity given to create, which is also the principal's name.
     */
    public User findByPrimaryKey(String primaryKey)
        throws FinderException,RemoteException;
}
