/*
 * A flat, in-memory JNDI context in which each name is one key in a Hashtable and never a path
 * into subcontexts. When a lookup finds a _Proxy entry, the proxy is first resolved back into its
 * object by unmarshalling it. Reference entries are then turned into objects through
 * NamingManager, and all other entries come back unchanged. bind and rename check for duplicates
 * while holding the table's lock, while rebind and unbind write to the table directly. Each
 * listing works on a copy of the table taken when the listing is created. Subcontexts, name
 * parsing and name composition are rejected, and every Name overload except composeName converts
 * its argument with toString and delegates to the String form.
 */
package cydarex.ejipt;

import cydarex.ejipt._util.RB;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.spi.NamingManager;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

/**
 * <tt>_NamingContext</tt> provides a basic implementation of
 * JNDI {@link Context} for a flat namespace.
 *
 */
public abstract class _NamingContext implements Context, Serializable 
{
  // Cached class object used to look up message resources
  static Class _namingContextClass;

  //---------------------------------------
  // I18N message constants
  //---------------------------------------

  static final String 
    _CONTEXT$CLOSED = RB.getString
      (_namingContextClass == null ? (_namingContextClass = 
        _loadClass("cydarex.ejipt._NamingContext")) : _namingContextClass, 
         "_NamingContext.contextClosed"),
    _ENUMERATION$CLOSED = RB.getString
      (_namingContextClass == null ? (_namingContextClass = 
        _loadClass("cydarex.ejipt._NamingContext")) : _namingContextClass, 
         "_NamingContext.enumerationClosed"),
    _REFERENCE$FAILED = RB.getString
      (_namingContextClass == null ? (_namingContextClass = 
        _loadClass("cydarex.ejipt._NamingContext")) : _namingContextClass, 
         "_NamingContext.referenceFailed"),
    _UNMARSHAL$FAILED = RB.getString
      (_namingContextClass == null ? (_namingContextClass = 
        _loadClass("cydarex.ejipt._NamingContext")) : _namingContextClass, 
         "_NamingContext.unmarshalFailed");

  //---------------------------------------
  // Class Fields
  //---------------------------------------

  // Transaction manager singleton
  static TransactionManager _transactionManager;
  // User transaction singleton
  static UserTransaction _userTransaction;
  // Table of published homes
  static Hashtable _homes;
  // Should objects be marshalled prior to being stored in server context?
  static boolean _marshal; 
  
  //---------------------------------------
  // Instance fields
  //---------------------------------------

  // Contains entries (implementations or stubs) for this namespace
  final Hashtable _entries = new Hashtable();
  // Stores environment for this context
  Hashtable _environment;
  
  //---------------------------------------
  // Methods
  //---------------------------------------

  /**
   * Constructor (package visible)
   */
  _NamingContext (Hashtable environment) { _environment = environment; }

  // JNDI Context methods
   public String getNameInNamespace() throws NamingException
   {
     throw new OperationNotSupportedException();
	 }

  public Object lookup(String name) throws NamingException {
    // The empty name stands for this context itself, as JNDI expects.
    if (name.length()==0) return this;
    Object object = _entries.get(name);
    // Proxies are resolved before the Reference test, so a proxied Reference still goes through
    // NamingManager; the unmarshalled object is cached, so only the first lookup pays for it.
    if (object instanceof _Proxy) object = ((_Proxy)object)._resolve();
    if (object == null)
      throw new NameNotFoundException(RB.getString(this,
        "_NamingContext.notFound", name));
    else if (object instanceof Reference)
      try { return NamingManager.getObjectInstance
             (object, null, this, _environment); }
      catch (Exception exception) {
        // A NamingException from the object factory passes through unchanged, and any other
        // exception is wrapped with its root cause, so callers only ever see NamingException.
        if (exception instanceof NamingException)
          throw (NamingException)exception;
        else {
          NamingException error = new NamingException(_REFERENCE$FAILED);
          error.setRootCause(exception);
          throw error;
        }
      }
    else return object;
  }

  /**
   * The Name is flattened by toString, so a composite name such as a/b is looked up as the single
   * key "a/b".
   */
  public final Object lookup(Name name) throws NamingException {
    return lookup(name.toString());
  }

  public NamingEnumeration list(String name) throws NamingException {
    // Entries are not contexts, so only the empty name can be listed, and any other name fails
    // with NotContextException.
    if (name.length() == 0) return (NamingEnumeration)new _Names();
    throw new NotContextException(RB.getString(this,
      "_NamingContext.cannotBeListed", name));
  }

  public final NamingEnumeration list(Name name) throws NamingException {
    return list(name.toString());
  }

  public NamingEnumeration listBindings (String name) throws NamingException {
    if (name.length() == 0) return (NamingEnumeration)new _Bindings();
    throw new NotContextException(RB.getString(this,
      "_NamingContext.cannotBeListed", name));
  }

  public final NamingEnumeration listBindings(Name name) throws NamingException
  {
    return listBindings(name.toString());
  }

  public void rename(String oldName, String newName)
    throws NamingException
  {
    // An empty name is a programming error here and raises an unchecked IllegalArgumentException
    // rather than a NamingException.
    if (oldName.length() == 0 || newName.length() == 0) {
      throw new IllegalArgumentException();
    }
    else {
      // Hashtable methods synchronize on the table itself, so holding this lock makes the
      // check-and-move atomic and also blocks single calls from rebind and unbind until it ends.
      synchronized (_entries) {
        // The target is checked first, so renaming a bound name to itself fails with
        // NameAlreadyBoundException, as does renaming to a taken name even when oldName is
        // missing.
        if (_entries.get(newName) != null)
          throw new NameAlreadyBoundException(newName);
        else {
          Object object = null;
          if ((object = _entries.get(oldName)) == null)
            throw new NameNotFoundException(RB.getString(this,
              "_NamingContext.notFound", oldName));
          else {
            _entries.put(newName, object);
            _entries.remove(oldName);
          }
        }
      }
    }
  }
  public final void rename(Name oldName, Name newName)
    throws NamingException
  { rename(oldName.toString(), newName.toString()); }

  public void bind(String name, Object object) throws NamingException {
    // Null objects are refused, which lets lookup treat a null from the table as "not bound".
    if (name.length() == 0 || object == null) {
      throw new IllegalArgumentException();
    }
    else {
      synchronized (_entries) {
        // A duplicate name leaves the existing binding in place and raises
        // NameAlreadyBoundException.
        if (_entries.get(name) != null)
          throw new NameAlreadyBoundException(name);
        else _entries.put(name, object);
      }
    }
  }

  public final void bind(Name name, Object object)
    throws NamingException
  { bind(name.toString(), object); }

  public void rebind(String name, Object object) throws NamingException {
    // rebind has the same argument rules as bind but silently replaces any existing entry.
    if (name.length() == 0 || object == null)
      throw new IllegalArgumentException();
    else _entries.put(name, object);
  }

  public final void rebind(Name name, Object object) throws NamingException {
    rebind(name.toString(), object);
  }

  public void unbind(String name) throws NamingException {
    // Unbinding a name that is not bound does nothing and raises no NameNotFoundException.
    _entries.remove(name);
  }

  public final void unbind(Name name) throws NamingException {
    unbind(name.toString());
  }

  public Context createSubcontext(String name)
    throws NamingException
  { throw new OperationNotSupportedException(); }

  public final Context createSubcontext(Name name)
    throws NamingException
  { return createSubcontext(name.toString()); }

  public void destroySubcontext(String name)
    throws NamingException
  { throw new OperationNotSupportedException(); }

  public final void destroySubcontext(Name name)
    throws NamingException
  { destroySubcontext(name.toString()); }

  public Object lookupLink(String name) throws NamingException {
    // There are no link objects here, so this behaves exactly like lookup, including Reference
    // resolution.
    return lookup (name);
  }

  public final Object lookupLink(Name name) throws NamingException {
    return lookupLink(name.toString());
  }

  public NameParser getNameParser(String name)
    throws NamingException
  { throw new OperationNotSupportedException(); }

  public final NameParser getNameParser(Name name) throws NamingException {
    return getNameParser(name.toString());
  }

  public String composeName(String name, String prefix) throws NamingException {
    throw new OperationNotSupportedException ();
  }

  /**
   * Unlike the other Name overloads, this one does not delegate and fails at once.
   */
  public final Name composeName (Name name, Name prefix) throws NamingException{
    throw new OperationNotSupportedException();
  }

  public final synchronized Hashtable getEnvironment()
    throws NamingException {
    // The environment is created lazily, so this never returns null. The live table is returned,
    // so changes made by the caller take effect in the context.
    return (_environment == null)?(_environment = new Hashtable()):
      _environment;
  }

  public final synchronized Object addToEnvironment(String key, Object value)
    throws NamingException {
    if (_environment == null) _environment = new Hashtable ();
    // Returns the previous value for the key, or null if there was none.
    return _environment.put (key, value);
  }

  public final synchronized Object
    removeFromEnvironment(String key) throws NamingException {
    // With no environment yet, there is nothing to remove and null is returned.
    return (_environment == null)? null: _environment.remove (key);
  }

  /**
   * Closing releases nothing, and the context stays usable afterwards.
   */
  public void close() throws NamingException {}

  static Class _loadClass (String name) {
    try { return Class.forName(name); }
    catch (ClassNotFoundException exception) {
      // A missing class becomes an unchecked error, which lets the static message fields call this
      // method during class initialization.
      throw new NoClassDefFoundError(exception.getMessage());
    }
  }

  // Naming enumeration implementation class
  class _Names implements NamingEnumeration {

    //---------------------------------------
    // Instance fields
    //---------------------------------------

    // Enumeration of names
    Enumeration _names;
    // Copy of the entries taken at construction
    Hashtable _snapshot;

    //---------------------------------------
    // Methods
    //---------------------------------------

    /**
     * Constructor
     */
    _Names () { _snapshot = (Hashtable)_entries.clone(); _names = _snapshot.keys(); }

    // NamingEnumeration methods
    public final boolean hasMoreElements() {
      // After close, _names is null, so any further use raises IllegalStateException rather than a
      // NamingException.
      if (_names == null) throw new IllegalStateException(_ENUMERATION$CLOSED);
      else return _names.hasMoreElements();
    }

    public final boolean hasMore() throws NamingException {
      return hasMoreElements();
    }

    public final Object nextElement() {
      // A NamingException, such as a failed proxy unmarshal, is swallowed and reported as a null
      // element. Running past the end still raises NoSuchElementException from the key
      // enumeration.
      try { return next (); } catch (NamingException exception) { return null; }
    }

    public Object next() throws NamingException {
      if (_names == null) throw new IllegalStateException (_ENUMERATION$CLOSED);
      // Keys and values come from the snapshot taken at construction.
      String name = (String)_names.nextElement();
      Object object = _snapshot.get(name);
      String className = null;
      // The reported class name is that of the resolved object; for a Reference it is the class
      // name the Reference declares, not Reference itself.
      if (object instanceof _Proxy) object = ((_Proxy)object)._resolve();
      if (object instanceof Reference)
        className = ((Reference)object).getClassName();
      else className = object.getClass().getName();
      return new NameClassPair(name, className);
    }

    public final void close() { _names = null; }
  }
  
  final class _Bindings extends _Names{
    /**
     * The implicit call to the _Names constructor takes the snapshot and key enumeration that next
     * relies on.
     */
    _Bindings(){}

    public Object next() throws NamingException
    {
      if (_names == null) throw new IllegalStateException(_ENUMERATION$CLOSED);
      String name = (String)_names.nextElement();
      Object object = _snapshot.get(name);
      if (object instanceof _Proxy) object = ((_Proxy)object)._resolve();
      if (object instanceof Reference)
      {
        try
        {
          // References are resolved with the enclosing context and its environment, just as in
          // lookup, so a binding's object matches what lookup would return.
          Object result = NamingManager.getObjectInstance
            (object, null, _NamingContext.this, _environment);
          return new Binding
            (name, ((Reference)object).getClassName(), result);
        }
        catch (Exception exception)
        {
          if (exception instanceof NamingException)
            throw (NamingException)exception;
          else
          {
            NamingException error = new NamingException(_REFERENCE$FAILED);
            error.setRootCause(exception);
            throw error;
          }
        }
      }
      else return 
        new Binding(name, object.getClass().getName(), object);
    }
	}

  // Proxy class which reduces marshalling cost for stubs
  static final class _Proxy implements Serializable {

    //---------------------------------------
    // Instance fields
    //---------------------------------------

    // Marshalled stub
    private final Object _marshalled;
    // Cached stub object
    private transient Object _object;

    //---------------------------------------
    // Methods
    //---------------------------------------

    /**
     * Constructor
     */
    _Proxy (Object object) throws IOException {
      // The stub is serialized at construction, so an object that cannot be serialized fails here
      // with IOException.
      _marshalled = new MarshalledObject(object);
      // _object is transient, so only the marshalled form crosses a serialization boundary. A
      // deserialized proxy starts with a null cache and rebuilds it on its first _resolve.
      _object = object;
    }

    // Resolves proxy back into object
    Object _resolve () throws NamingException {
      // Any Throwable during unmarshalling, errors included, is reported as a NamingException that
      // keeps the original as its root cause.
      if (_object == null) try { _object =  ((MarshalledObject)_marshalled).get(); }
      catch (Throwable throwable) {
        NamingException error = new NamingException(_UNMARSHAL$FAILED);
        error.setRootCause(throwable);
        throw error;
      }
      return _object;
    }
  }
}
