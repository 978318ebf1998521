/*
 * Roles are kept as Group principals in UserManager's registry under their names, so this entity
 * bean keeps no state of its own beyond a cached group. The first instance to get its context
 * reads the "ejipt.roles" environment entry, registers each role it lists and then adds that
 * role's members. Creation refuses a name that already belongs to any principal and registers the
 * group in post-create. Activation re-fetches the group by primary key and passivation drops it.
 * The membership methods resolve the caller's principal by name through UserManager before asking
 * the cached group.
 */
package cydarex.ejipt.ejbeans;

import cydarex.ejipt.InstanceManager;
import cydarex.ejipt.UserManager;
import cydarex.ejipt._Constants;
import cydarex.ejipt._ejb._Enumeration;
import cydarex.ejipt._util.RB;

import java.rmi.RemoteException;
import java.security.Principal;
import compat.java.security.acl.Group;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.ejb.CreateException;
import javax.ejb.EJBContext;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public class RoleBean
    implements
        EntityBean, _Constants
{
    /**
     * Set by the container; its primary key is the role name, which getName, ejbActivate and
     * ejbRemove read.
     */
    protected EntityContext
        context;
    /**
     * Cached group for this role, set in ejbPostCreate or ejbActivate and null after passivation;
     * the membership methods need it set.
     */
    private Group
        _group;
    
    public void setEntityContext(EntityContext ctx)
        throws RemoteException
    {
        context = ctx;
        // Only the first instance seeds the configured roles, so the environment entry is applied
        // once rather than per pooled instance.
        if (InstanceManager.isFirst()) {
            _initRoles();
        }
    }
    
    public void unsetEntityContext()
        throws RemoteException
    {
        context = null;
    }
    
    public String ejbCreate(String name)
        throws CreateException, RemoteException
    {
        if (name == null) {
            throw new CreateException(RB.getString(this, "RoleBean.nullRoleName"));
        }
        // Any principal of that name blocks creation, whether it is a user or a role.
        if (UserManager.getPrincipal(name) != null) {
            throw new CreateException(RB.getString(this, "RoleBean.alreadyExists", name));
        }
        
        return name;
    }
    
    public void ejbPostCreate(String name)
        throws CreateException, RemoteException
    {
        // Registration waits for post-create, after ejbCreate has checked the name.
        _group = UserManager.addRole(name);
    }
    
    public String ejbFindByPrimaryKey(String name)
        throws FinderException, RemoteException
    {
        Principal pal = UserManager.getPrincipal(name);
        // The instanceof test is also false for null, so both an unknown name and a user's name
        // fail the lookup.
        if (!(pal instanceof Group)) {
            throw new FinderException(RB.getString(this, "RoleBean.notFound", name));
        }
        
        return name;
    }
    
    public void ejbActivate()
        throws RemoteException
    {
        _group = (Group) UserManager.getPrincipal(context.getPrimaryKey());
    }
    
    public void ejbPassivate()
        throws RemoteException
    {
        _group = null;
    }
    
    /**
     * Empty because the role's state lives in UserManager rather than in this bean.
     */
    public void ejbLoad()
        throws RemoteException
    {
    }
    
    public void ejbStore()
        throws RemoteException
    {
    }
    
    public void ejbRemove()
        throws
            RemoveException, RemoteException
    {
        UserManager.removeRole(context.getPrimaryKey());
    }
    
    public String getName()
        throws RemoteException
    {
        return (String) context.getPrimaryKey();
    }
    
    public boolean isMember(Principal pal)
        throws RemoteException
    {
        // The caller's principal is looked up again by name, so membership is matched against the
        // registered principal of that name and not against the object passed in.
        return _group.isMember(UserManager.getPrincipal(pal.getName()));
    }
    
    public boolean addMember(Principal pal)
        throws RemoteException
    {
        return _group.addMember(UserManager.getPrincipal(pal.getName()));
    }
    
    public boolean removeMember(Principal pal)
        throws RemoteException
    {
        return _group.removeMember(UserManager.getPrincipal(pal.getName()));
    }
    
    public Enumeration members()
        throws RemoteException
    {
        // Collections.list copies the group's members into a list, so the returned enumeration is
        // a snapshot taken at call time.
        return new _Enumeration(Collections.list(_group.members()).toArray(), null);
    }
    
    private void _initRoles()
    {
        // Maps each role name to its comma-separated member list; "all" is always present with no
        // members unless the entry lists it, in which case the later put replaces the empty list.
        Map map = new HashMap();
        map.put("all",  "");
        {
            // entries look like "role:member1,member2" separated by ';'
            String users = ((EJBContext) context).getEnvironment()
                               .getProperty("ejipt.roles");
            if (users != null) {
                StringTokenizer tokenizer = new StringTokenizer(users.trim(), ";");
                while (tokenizer.hasMoreTokens()) {
                    String role = tokenizer.nextToken().trim();
                    String comp = "";
                    // For "admins:alice,bob" the role is "admins" and comp is "alice,bob"; for
                    // "guests" or "guests:" comp stays "", because key+1 equals the length.
                    int key = role.indexOf(':');
                    if (key >= 0) {
                        if (key+1 < role.length())
                            comp = role.substring(key+1);
                        role = role.substring(0, key);
                    }
                    // If a role appears twice, the later member list overwrites the earlier one in
                    // the map.
                    map.put(role, comp);
                    UserManager.addRole(role);
                }
            }
        }
        {
            // Members are added in a second pass, after every listed role is registered, so a
            // member name may refer to a role that appears later in the entry.
            for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Group role = (Group) UserManager.getPrincipal(entry.getKey());
                String comp = (String) entry.getValue();
                StringTokenizer tokenizer = new StringTokenizer(comp.trim(), ",");
                while (tokenizer.hasMoreTokens()) {
                    role.addMember(UserManager.getPrincipal(tokenizer.nextToken().trim()));
                }
            }
        }
    }
}
