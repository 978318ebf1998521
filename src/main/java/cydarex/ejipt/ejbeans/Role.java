package cydarex.ejipt.ejbeans;

import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Enumeration;

import javax.ejb.EJBObject;

/**
 * A role, known by its name (the primary key), whose members are users or other roles.
 */
public interface Role extends EJBObject 
{
    /**
     * The primary key: the string given to RoleHome.create and looked up by
     * RoleHome.findByPrimaryKey.
     */
    public String getName()
        throws RemoteException;

    public boolean isMember(Principal principal)
        throws RemoteException;

    public boolean addMember(Principal principal)
        throws RemoteException;

    public boolean removeMember(Principal principal)
        throws RemoteException;

    public Enumeration members()
        throws RemoteException;
}
