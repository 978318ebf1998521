/*
 * An entity bean for a user: the identity is registered in UserManager, while the password and
 * property map are stored through StoreManager. The first instance to get its context seeds the
 * users from the "ejipt.users" environment entry, storing only those not yet stored. Creation
 * refuses any name already held by a principal, then loads stored state or starts an empty
 * property map. Load, store and remove go through StoreManager, and passivation clears both
 * fields. checkPassword compares a given password with the loaded one.
 */
package cydarex.ejipt.ejbeans;

import cydarex.ejipt.InstanceManager;
import cydarex.ejipt.StoreManager;
import cydarex.ejipt.UserManager;
import cydarex.ejipt._util.RB;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.Principal;
import compat.java.security.acl.Group;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.ejb.CreateException;
import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public class UserBean
    implements
        EntityBean
{
    protected EntityContext
        context;
    /**
     * Loaded or set state; it is null after passivation or removal, and checkPassword reads it.
     */
    private String
        _password;
    private Map 
        _properties;

    public void setEntityContext(EntityContext ctx)
        throws RemoteException
    {
        context = ctx;
        if (InstanceManager.isFirst()) {
            _initUsers();
        }
    }
    
    public void unsetEntityContext()
        throws RemoteException
    {
        context = null;
    }
    
    public String ejbCreate(String identity, String password)
        throws CreateException, RemoteException
    {
        // Both the identity and the password are required; a user name or role name that is
        // already registered blocks creation.
        if (identity == null || password == null) {
            throw new CreateException(RB.getString(this, "UserBean.null"));
        }
        if (UserManager.getPrincipal(identity) != null) {
            throw new CreateException(RB.getString(this, "UserBean.alreadyExists", identity));
        }
        return identity;
    }
    
    public void ejbPostCreate(String identity, String password)
        throws CreateException, RemoteException
    {
        try {
            // An identity that is already stored loads its saved state; otherwise it starts with
            // an empty property map. Either way, the password passed in then replaces the loaded
            // one.
            if (StoreManager.isStored(identity)) {
                StoreManager.loadInstance();
            }
            else {
                _properties = new HashMap();
            }
            _password = password;
        }
        catch (ClassNotFoundException ex) {
            throw new EJBException(ex);
        }
        catch (IOException ex) {
            throw new EJBException(ex);
        }
        // The user is registered only after its state has been set up without error.
        UserManager.addUser(identity);
    }
    
    public String ejbFindByPrimaryKey(String identity)
        throws FinderException, RemoteException
    {
        Principal pal = UserManager.getPrincipal(identity);
        // Role names are rejected as well as unknown names, so this finder only finds users.
        if (pal == null || pal instanceof Group) {
            throw new FinderException(RB.getString(this, "UserBean.notFound", identity));
        }
        return identity;
    }
    
    public void ejbActivate()
        throws RemoteException
    {
    }
    
    public void ejbPassivate()
        throws RemoteException
    {
        _password = null;
        _properties = null;
    }
    
    public void ejbLoad()
        throws RemoteException
    {
        try {
            StoreManager.loadInstance();
        }
        catch (ClassNotFoundException ex) {
            throw new EJBException(ex);
        }
        catch (IOException ex) {
            throw new EJBException(ex);
        }
    }
    
    public void ejbStore()
        throws RemoteException
    {
        try {
            StoreManager.storeInstance();
        }
        catch (IOException ex) {
            throw new EJBException(ex);
        }
    }
    
    public void ejbRemove()
        throws
            RemoveException, RemoteException
    {
        try {
            // The stored state is removed before the user is unregistered; an IOException leaves
            // the user registered.
            StoreManager.remove();
        }
        catch (IOException ex) {
            throw new EJBException(ex);
        }
        UserManager.removeUser(context.getPrimaryKey());
        _password = null;
        _properties = null;
    }
    
    public String getName()
        throws RemoteException
    {
        return (String) context.getPrimaryKey();
    }
    
    public Map getProperties()
        throws RemoteException
    {
        return _properties;
    }
    
    public void setProperties(Map properties)
        throws RemoteException
    {
        // The given map is kept as it is, without being copied, and setDirty(true) marks this
        // instance for saving.
        _properties = properties;
        InstanceManager.setDirty(true);
    }
    
    public void checkPassword(String password)
        throws
            SecurityException, RemoteException
    {
        // A null argument never matches, because equals(null) is false, so it throws
        // SecurityException.
        if (!_password.equals(password)) {
            throw new SecurityException(RB.getString(this, "UserBean.invalidPassword"));
        }
    }
    
    private void _initUsers()
    {
        try {
            // entries look like "user:password" separated by ';'
            String users = ((EJBContext) context).getEnvironment()
                               .getProperty("ejipt.users");
            if (users != null) {
                StringTokenizer tokenizer = new StringTokenizer(users.trim(), ";");
                while (tokenizer.hasMoreTokens()) {
                    String user = tokenizer.nextToken().trim();
                    // The password is reset for each entry. "alice:secret;bob" gives alice the
                    // password "secret" and bob "".
                    _password = "";
                    int key = user.indexOf(':');
                    if (key >= 0) {
                        if (key+1 < user.length())
                            _password = user.substring(key+1);
                        user = user.substring(0, key);
                    }
                    // Only users not yet stored are written, with this bean's current fields as
                    // the stored instance; users already stored keep their saved password and
                    // properties.
                    if (!StoreManager.isStored(user)) {
                        _properties = new HashMap();
                        StoreManager.getStore().storeInstance(user, this);
                    }
                    // Every listed user is registered, whether or not it was stored just now.
                    UserManager.addUser(user);
                }
            }
        }
        catch (IOException ex) {
            throw new EJBException(ex);
        }
    }
}
