package cydarex.ejipt;

import compat.java.security.acl.Group;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A role: a principal whose members are users or other roles. Roles are registered by key beside
 * the users, and a name is looked up among the roles first.
 */
final class _Role extends _User implements Group {

  /**
   * Guarded by the _Role class lock, which _lookupUser also takes while scanning.
   */
  private static final Map _roles = new HashMap();

  private final Set _members = new HashSet();

  _Role(Object key) {
    super(key);
  }

  /*
   * Register role key; an existing role is returned as it is.
   */
  static synchronized Group _createRole(Object key) {
    if (key == null) {
      throw new IllegalArgumentException(_NULL$KEY);
    }

    _Role role = (_Role)_roles.get(key);

    // A second registration returns the first role with its members intact.
    if (role == null) {
      role = new _Role(key);
      _roles.put(key, role);
    }

    return role;
  }

  static synchronized _Role _getRole(Object key) {
    return (_Role)_roles.get(key);
  }

  /**
   * The role of the given key, else the user, else null.
   */
  static Principal _getPrincipal(Object key) {
    Principal principal = _getRole(key);
    // A role hides a user with the same key.
    return principal != null ? principal : _User._getUser(key, false);
  }

  /**
   * The role or user of the given name, or null when there is none.
   */
  static _User _lookupUser(String name) {
    synchronized (_Role.class) {
      // Linear scan: roles are kept by key, not by name.
      for (Iterator i = _roles.values().iterator(); i.hasNext(); ) {
        _Role role = (_Role)i.next();
        if (role.getName().equals(name)) {
          return role;
        }
      }
    }

    // Matched case-insensitively and after the roles, so a role of that name wins.
    if (name.equalsIgnoreCase(_SYSTEM.toString())) {
      return _SYSTEM;
    }

    // "unknown" names the caller that has not logged in: a bean lets such callers in by naming it
    // in ejb.allowedIdentities.
    if (name.equalsIgnoreCase(_UNKNOWN.toString())) {
      return _UNKNOWN;
    }

    // Binary search needs _users kept sorted by _comparator. The lock is the _User class, loaded
    // once by name.
    synchronized (_userClass == null ? _userClass = classForName("cydarex.ejipt._User") : _userClass) {
      int index = Collections.binarySearch(_users, name, _comparator);
      return index >= 0 ? (_User)_users.get(index) : null;
    }
  }

  /**
   * The roles and users of the given names; names of neither are left out.
   */
  static _User[] _lookupUsers(ArrayList names) {
    ArrayList users = new ArrayList(names.size());

    for (int i = 0; i < names.size(); i++) {
      _User user = _lookupUser((String)names.get(i));
      if (user != null) {
        users.add(user);
      }
    }

    return (_User[])users.toArray(new _User[users.size()]);
  }

  boolean _remove() {
    synchronized (_Role.class) {
      return _roles.remove(_key) != null;
    }
  }

  /**
   * A role never holds itself directly; cycles through other roles are caught by isMember.
   */
  public synchronized boolean addMember(Principal user) {
    // a member that is not known (null) is not added
    return user != null && user != this && _members.add(user);
  }

  public synchronized boolean removeMember(Principal user) {
    return _members.remove(user);
  }

  /**
   * A principal is a member when it was added, or when it is a member of a role that was added.
   */
  public boolean isMember(Principal member) {
    return _isMember(member, new HashSet());
  }

  private boolean _isMember(Principal member, Set visited) {
    Object[] members;

    synchronized (this) {
      // visited stops cycles; a role reached a second time answers no.
      if (member == null || !visited.add(this)) {
        return false;
      }
      if (_members.contains(member)) {
        return true;
      }
      // Copied so nested roles are checked without holding this lock, avoiding lock-order waits
      // between roles.
      members = _members.toArray();
    }

    for (int i = 0; i < members.length; i++) {
      if (members[i] instanceof _Role && ((_Role)members[i])._isMember(member, visited)) {
        return true;
      }
    }

    return false;
  }

  public synchronized Enumeration members() {
    // A copy, so later adds and removes do not disturb the enumeration.
    return Collections.enumeration(new ArrayList(_members));
  }
}
