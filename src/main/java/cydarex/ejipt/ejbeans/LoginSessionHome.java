package cydarex.ejipt.ejbeans;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface LoginSessionHome extends EJBHome 
{
    /**
     * Logs in the user named by the JNDI environment's security principal, with its credentials
     * as the password.
     */
    public LoginSession create(Hashtable environment)
        throws CreateException,RemoteException;

    /**
     * Logs in a user given directly by name and password, without a JNDI environment.
     */
    public LoginSession create(String user, String password)
        throws CreateException,RemoteException;
}
