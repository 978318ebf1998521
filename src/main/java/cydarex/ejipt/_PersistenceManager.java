package cydarex.ejipt;

import cydarex.ejipt._ejb._FieldManager;
import cydarex.ejipt._ejb._KeyFactory;
import cydarex.ejipt._ejb._PersistenceAgent;
import cydarex.ejipt._util.RB;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.ejb.EnterpriseBean;

/**
 * <tt>_PersistenceManager</tt> manages the persistence of an
 * entity context, either directly through the context or via
 * SQL persistence agents configured in the home's properties.
 *
 */
final class _PersistenceManager implements _Constants {

  //---------------------------------------
  // Instance fields
  //---------------------------------------

  // True if persistence is handled directly by the entity context
  final boolean _isDirect;
  // Finder persistence agents, keyed by finder name
  private final Map _finders = new HashMap(11);
  // Array of creation persistence agents
  private final _PersistenceAgent[] _creators,
  // Array of post-creation persistence agents
    _postCreators,
  // Array of loader persistence agents
    _loaders,
  // Array of persistence agents for updating
    _storers,
  // Array of persistence agents for removal
    _removers;
  // Primary key factory
  private final _KeyFactory _factory;

  //---------------------------------------
  // Methods
  //---------------------------------------

  /**
   * Constructor (package only)
   */
  _PersistenceManager (_EntityHomeObject home) {
    // Each agent array is null when no property of that type exists.
    _creators = _createAgents (home, "ejipt.createSQL");
    _postCreators = _createAgents (home, "ejipt.postCreateSQL");
    _loaders = _createAgents (home, "ejipt.loadSQL");
    _storers = _createAgents (home, "ejipt.storeSQL");
    _removers = _createAgents (home, "ejipt.removeSQL");
    // Finder agents do not take part in deciding whether persistence is direct.
    _createFinders(home);
    // Is entity persistence direct (i.e. within the container)?
    _isDirect = _creators == null && _postCreators == null && _loaders == null &&
    _storers == null && _removers == null;

    String property = home._properties.getProperty("ejb.containerManagedFields");
    Field[] fields = _FieldManager._getFields
        (home._beanClass, property, null, null);
    // Build the primary key factory from the container-managed fields
    _factory = new _KeyFactory(home._keyClass, fields); 
    // The primary key factory and the bean class share the same container-managed field list.
    _FieldManager._setPersistentFields(home._beanClass, fields);
  }

  public void setPrimaryKeyField(Field field){
    _factory._pkfield=field;
  }
  
  Object _create (_EntityContext context, Object[] arguments)
    throws Exception {

    EnterpriseBean bean = ((_BeanContext)context)._bean;
    // In direct mode nothing is written here. The instance is stored or loaded in _postCreate once
    // the key exists.
    if (!_isDirect && _creators != null)
      for (int i = 0; i < _creators.length; i++)
        _creators[i]._execute (bean, arguments, null, null);
    // The key is built from bean fields after the creation agents have run.
    return _factory._createKey(bean);
  }

  void _postCreate (_EntityContext context, Object[] arguments) throws Exception {

    EnterpriseBean bean = ((_BeanContext)context)._bean;
    // In direct mode, an already stored key loads the existing state instead of storing a second
    // copy. The else branch belongs to the inner if.
    if (_isDirect)
      if (context._isStored (context.getPrimaryKey()))
        context._loadInstance();
      else context._storeInstance();
    else if (_postCreators != null)
      for (int i = 0; i < _postCreators.length; i++)
        _postCreators[i]._execute (bean, arguments, null, null);
  }

  Collection _find (String name, _EntityContext context,
    Object[] arguments) throws Exception {

    // Finders are only available through SQL agents. Direct persistence has none.
    if (_isDirect)
      throw new UnsupportedOperationException (RB.getString(this,
        "_PersistenceManager.unsupported"));
    _PersistenceAgent[] agents = (_PersistenceAgent[])_finders.get(name);
    // An unknown finder name is logged and returns null, not an empty collection.
    if (agents == null) {
      _Runtime._logWarning(RB.getString(this, "_PersistenceManager.notFound", name));
      return null;
    }

    EnterpriseBean bean = ((_BeanContext)context)._bean;
    _EnumerableList list = new _EnumerableList();
    // Execute finder operation by iterating through persistence agents
    for (int i = 0; i < agents.length; i++)
      agents[i]._execute (bean, arguments, list, _factory);
    return list;
  }

  void _activate (_EntityContext context, Object key) throws Exception {
    // Initialize persistent fields from primary key
    _factory._initFields(((_BeanContext)context)._bean, key);
  }

  void _load (_EntityContext context) throws Exception {

    if (_isDirect) context._loadInstance();
    else if (_loaders != null) {
      EnterpriseBean bean = ((_BeanContext)context)._bean;
      for (int i = 0; i < _loaders.length; i++)
        _loaders[i]._execute (bean, null, null, null);
    }
  }

  void _store (_EntityContext context) throws Exception {

    if (_isDirect) context._storeInstance();
    else if (_storers != null) {
      EnterpriseBean bean = ((_BeanContext)context)._bean;
      for (int i = 0; i < _storers.length; i++)
        _storers[i]._execute (bean, null, null, null);
    }
  }

  void _remove (_EntityContext context) throws Exception {

    if (_isDirect) context._removeInstance();
    else if (_removers != null) {
      EnterpriseBean bean = ((_BeanContext)context)._bean;
      for (int i = 0; i < _removers.length; i++)
        _removers[i]._execute (bean, null, null, null);
    }
  }

  // Creates persistence agents from properties
  private _PersistenceAgent[] _createAgents
    (_EntityHomeObject home, String type) {

    ArrayList list = new ArrayList();
    // The suffixes run "", "2", "3" and so on, so ejipt.loadSQL, ejipt.loadSQL2 and ejipt.loadSQL3
    // are read in order. Scanning stops at the first gap, and "1" is never used.
    int n = 2; String suffix = "";
    while (home._properties.getProperty(type + suffix) != null) {
      list.add
        (new _PersistenceAgent
          (home._key, home._properties, home._beanClass, type + suffix));
      suffix = String.valueOf(n++);
    }
    // Returns null rather than an empty array. Callers test for null.
    if (list.isEmpty()) return null;
    else return (_PersistenceAgent[])list.toArray (new _PersistenceAgent[list.size()]);
  }

  // Create finder agents (scanning for directives)
  private void _createFinders (_EntityHomeObject home) {
    String name = null;
    Enumeration enumeration = home._properties.propertyNames();
    while (enumeration.hasMoreElements()) {
      name = (String)enumeration.nextElement();
      // "ejipt.findByNameSQL2" does not end in "SQL", so it is not a separate finder. It is picked
      // up as the second agent of "ejipt.findByNameSQL".
      if (name.startsWith("ejipt.find") && name.endsWith("SQL")) {
        // "ejipt." is 6 characters. For example, "ejipt.findByNameSQL" becomes "findByNameSQL" and
        // then "findByName".
        name = name.substring(6); // Strip off the prefix
        name = name.substring(0, name.length() - 3); // Strip off the suffix
        // The unsuffixed property exists, so this array always holds at least one agent.
        _finders.put(name, _createAgents(home, "ejipt." + name + "SQL"));
      }
    }
  }

  // Lightweight implementation of an enumerable list
  static final class _EnumerableList extends ArrayList implements Enumeration
  {
    /**
     * The read position is kept apart from the list contents. Enumeration is single-pass, and
     * elements added later are still reached.
     */
    private int _index;

    public boolean hasMoreElements()
    {
      return _index < size();
    }

    public Object nextElement()
    {
      if(_index < size())
      {
        return get(_index++);
      }
      else throw new NoSuchElementException();
    }
  }
}
