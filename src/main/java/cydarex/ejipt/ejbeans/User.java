package cydarex.ejipt.ejbeans;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * A user of the container, known by its name (the primary key), with a password and properties.
 */
public interface User extends EJBObject 
{
    /**
     * The identity given to UserHome.create, which is both the primary key and the principal's
     * name.
     */
    public String getName()
        throws RemoteException;

    public Map getProperties()
        throws RemoteException;

    public void setProperties(Map properties)
        throws RemoteException;

    /**
     * Throws SecurityException when the password is not the user's.
     */
    public void checkPassword(String password)
        throws SecurityException,RemoteException;
}
