/*
 * Static facade over the _User and _Role registries for adding, finding and removing users and
 * roles, and for logging principals in and out. Every call delegates to static methods of those
 * classes.
 */
package cydarex.ejipt;

import java.security.Principal;
import compat.java.security.acl.Group;

public final class UserManager implements _Constants {

    public static Principal getPrincipal(Object user)
    {
        return _Role._getPrincipal(user);
    }

    public static Principal addUser(Object user)
    {
        return _User._createUser(user);
    }

    public static boolean removeUser(Object user)
    {
        // Lookup and removal run while holding the _User class object's monitor, the same lock
        // that any static synchronized method of _User takes, so they act as one step against it.
        // An unknown user gives false.
        synchronized (userClass == null ? userClass = classLiteral("cydarex.ejipt._User") : userClass) {
            _User _user = _User._getUser(user, false);
            return (_user != null) ? _user._remove() : false;
        }
    }

    public static Group addRole(Object role)
    {
        return _Role._createRole(role);
    }

    public static boolean removeRole(Object role)
    {
        // Same pattern for roles, locking the _Role class object.
        synchronized (roleClass == null ? roleClass = classLiteral("cydarex.ejipt._Role") : roleClass) {
            _Role _role = _Role._getRole(role);
            return (_role != null) ? _role._remove() : false;
        }
    }

    public static boolean isLoggedIn(Principal user)
    {
        return _User._isLoggedIn(user);
    }

    public static void login(Principal user)
                      throws SecurityException
    {
        _User._login(user);
    }

    public static boolean logout(Principal user)
    {
        return _User._logout(user);
    }

    private UserManager()
    {
    }

    static Class userClass;
    static Class roleClass;

    static Class classLiteral(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
