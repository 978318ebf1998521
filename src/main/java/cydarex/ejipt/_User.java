/*
 * Keeps a registry of users keyed by arbitrary objects. _createUser registers a key in both the
 * name-sorted _users list and _keyMap; _getUser looks a key up and, when asked, creates the user
 * in _keyMap only. The reserved names system and unknown are fixed instances whose _UserKey
 * matches names without regard to case. The system user can be bound once to a caller's key, and
 * _remove unbinds it. The current login is held in _LocalCaller's user slot, which _login sets and
 * _logout clears.
 */
package cydarex.ejipt;

import cydarex.ejipt._util.RB;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Principal whose identity is its key; the system and unknown users are fixed singletons wrapping
 * a _UserKey. A copy sent to a client (among a role's members) is equal to the original.
 */
class _User implements Principal, Serializable, _Constants {

  static final _User _SYSTEM = new _User(new _UserKey("system"));

  static final _User _UNKNOWN = new _User(new _UserKey("unknown"));

  /**
   * Compares keys by their toString. _User.toString returns its key's toString, so one comparator
   * orders both raw keys and _User elements, and binarySearch can look up a raw key in _users.
   */
  static final Comparator _comparator = new Comparator() {
    public int compare(Object key1, Object key2) {
      return key1.toString().compareTo(key2.toString());
    }
  };

  /**
   * Kept sorted by name through _comparator. Only _createUser adds to it; users made by _getUser
   * appear in _keyMap alone.
   */
  static final ArrayList _users = new ArrayList();

  private static final Map _keyMap = new HashMap();

  final Object _key;

  /**
   * Lazily cached Class object for _User. _remove locks on it, which is the same monitor the
   * static synchronized methods use. It also names the resource bundle owner.
   */
  static Class _userClass;

  /*
   * Register user key.
   */
  static synchronized _User _createUser(Object key) {
    if (key == null) {
      throw new IllegalArgumentException(_NULL$KEY);
    }

    // The system user's _UserKey._key stays null until a caller binds it, so this matches only a
    // key that was already bound.
    if (key.equals(((_UserKey)_SYSTEM._key)._key)) {
      return _SYSTEM;
    }

    if (key.equals(((_UserKey)_UNKNOWN._key)._key)) {
      return _UNKNOWN;
    }

    String name = key.toString();

    // A name equal to "system" without regard to case, such as "SYSTEM", binds its key to the
    // system user the first time. Any later attempt throws.
    if (name.equalsIgnoreCase(_SYSTEM.toString())) {
      if (((_UserKey)_SYSTEM._key)._key != null) {
        throw new IllegalArgumentException(RB.getString(_userClass == null ?
                                                            _userClass =
                                                            classForName("cydarex.ejipt._User")
                                                             :
                                                            _userClass,
                                                        "_User.userAlreadyCreated",
                                                        "system"));
      }

      ((_UserKey)_SYSTEM._key)._key = key;
      return _SYSTEM;
    }

    // The name "unknown" can never be registered, in any case.
    if (name.equalsIgnoreCase(_UNKNOWN.toString())) {
      throw new
      IllegalArgumentException(RB.getString(_userClass == null ?
                                            _userClass = classForName("cydarex.ejipt._User") :
                                            _userClass,
                                            "_User.notAValidUserName"));
    }

    _User user = (_User)_keyMap.get(key);

    if (user == null) {
      user = new _User(key);
      _keyMap.put(key, user);
    }

    // A name that is already present is logged as a warning but still inserted at the found
    // position. A missing name is inserted at its sort position: with names [a, c] and key "b",
    // binarySearch returns -2, giving index 1.
    int index = Collections.binarySearch(_users, key, _comparator);

    if (index >= 0) {
      _Runtime._logWarning(RB.getString(_userClass == null ?
                                            _userClass = classForName("cydarex.ejipt._User") :
                                            _userClass,
                                            "_User.userAlreadyCreated", key));
    }
    else {
      index = -index-1;
    }

    if (index < _users.size()) {
      _users.add(index, user);
    }
    else {
      _users.add(user);
    }

    return user;
  }

  /**
   * Accepts a _UserKey only if it is one of the two singleton keys; any other _UserKey throws. A
   * raw key not in _keyMap returns null, unless doCreate is true.
   */
  static synchronized _User _getUser(Object key, boolean doCreate) {
    if (key == null) {
      throw new IllegalArgumentException(_NULL$KEY);
    }

    if (key instanceof _UserKey) {
      if (key.equals(_SYSTEM._key)) {
        return _SYSTEM;
      }

      if (key.equals(_UNKNOWN._key)) {
        return _UNKNOWN;
      }

      throw new
      IllegalStateException(RB.getString(_userClass == null ?
                                         _userClass = classForName("cydarex.ejipt._User") :
                                         _userClass,
                                         "_User.illegalUserKeyInstance"));
    }

    if (key.equals(((_UserKey)_SYSTEM._key)._key)) {
      return _SYSTEM;
    }

    if (key.equals(((_UserKey)_UNKNOWN._key)._key)) {
      return _UNKNOWN;
    }

    _User user = (_User)_keyMap.get(key);

    if (user == null && doCreate) {
      String name = key.toString();

      // On-demand creation refuses the two reserved names in any letter case.
      if (name.equalsIgnoreCase(_SYSTEM.toString()) ||
            name.equalsIgnoreCase(_UNKNOWN.toString()))
      {
        throw new
        IllegalArgumentException(RB.getString(_userClass == null ?
                                              _userClass = classForName("cydarex.ejipt._User") : _userClass,
                                              "_User.illegalArgument", name));
      }

      user = new _User(key);
      _keyMap.put(key, user);
    }

    return user;
  }

  static boolean _isLoggedIn(Principal principal) {
    // Compares by identity against the user set for the current caller, not with equals.
    return principal == _LocalCaller._get()._getUser();
  }

  static void _login(Principal principal) {
    if (principal == null) {
      throw new IllegalArgumentException(_NULL$PRINCIPAL);
    }

    if (! (principal instanceof _User)) {
      throw new IllegalArgumentException(_INVALID$PRINCIPAL);
    }

    _LocalCaller._get()._setUser((_User)principal);
  }

  /**
   * Clears the login only when prin is the very object logged in. Returns whether it did so.
   */
  static boolean _logout(Principal prin) {
    _LocalCaller lc = _LocalCaller._get();

    if (prin == lc._getUser()) {
      lc._setUser(null);
      return true;
    }

    return false;
  }

  static void _logout() {
    _LocalCaller._get()._setUser(null);
  }

  _User(Object key) {
    _key = key;
  }

  /**
   * Return the name of this principal.
   *
   * @return  The name of this principal.
   */
  public final String getName() {
    return _key.toString();
  }

  /**
   * Users are equal when their keys are equal. The singletons' _UserKey keys compare by name
   * without regard to case.
   */
  public final boolean equals(Object obj) {
    if (this == obj) return true;

    if (obj instanceof _User) {
      Object k = ((_User)obj)._key;
      return k == _key || (k != null && k.equals(_key));
    }

    return false;
  }

  public final int hashCode() {
    return _key.hashCode();
  }

  public final String toString() {
    return _key.toString();
  }

  /**
   * Any user but system is removed from _users and _keyMap, and the method returns whether _keyMap
   * held it. For the system user it only unbinds the caller's key and returns false.
   */
  boolean _remove() {
    synchronized (_userClass == null ? _userClass = classForName("cydarex.ejipt._User") : _userClass) {
      if (this != _SYSTEM) {
        int index = Collections.binarySearch(_users, _key, _comparator);

        if (index >= 0) {
          _users.remove(index);
        }

        return _keyMap.remove(_key) != null;
      }

      ((_UserKey)_key)._key = null;
    }

    return false;
  }

  /**
   * Converts the checked ClassNotFoundException into NoClassDefFoundError so callers need not
   * handle it.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Holds a fixed reserved name plus _key, the caller's key bound to that reserved user, if any.
   */
  private static final class _UserKey implements Serializable {

    Object _key;

    private final String _name;

    _UserKey(String name) {
      _name = name;
    }

    public final boolean equals(Object obj) {
      if (this == obj) return true;

      if (obj instanceof _UserKey) {
        return _name.equalsIgnoreCase(((_UserKey)obj)._name);
      }

      return false;
    }

    /**
     * Folds case character by character, so names that equals treats as the same, such as "System"
     * and "SYSTEM", also get the same hash.
     */
    public final int hashCode() {
      int h = 0;

      for (int i = 0; i < _name.length(); i++) {
        h = 31 * h + Character.toLowerCase(Character.toUpperCase(_name.charAt(i)));
      }

      return h;
    }

    public final String toString() {
      return _name;
    }
  }
}
