package cydarex.ejipt.ejbeans;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * The login of a user; removing it logs the user out.
 */
public interface LoginSession extends EJBObject 
{
    /**
     * Returns the user logged in by this session.
     */
    public User getUser()
        throws RemoteException;
}
