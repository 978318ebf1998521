/*
 * Home object for session beans: the constructors read the timeout, the stateful flag and the
 * timeout-renewal flag from the properties, look up the session object constructor reflectively,
 * and build metadata from the home's stub. _create takes a context from _contexts and runs the
 * bean's ejbCreate on it. It then builds a session object under the _objects lock, grabs it,
 * attaches the context and returns the object's stub. _invoke runs home methods either on the home
 * itself or on a bean from a context. Each path pushes a transaction first and, in finally,
 * processes it and then pops it or releases the object.
 */
package cydarex.ejipt;

import cydarex.ejipt._ejb._MetaData;
import cydarex.ejipt._util.RB;
import cydarex.ejipt._util._Service;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;

// _SessionHomeObject class
public abstract class _SessionHomeObject extends _AbstractHomeObject {
  /**
   * Constructor of the concrete session object class, taking either the home alone or the home
   * plus a factories array; _createObject picks the matching argument list by whether _factories
   * is null.
   */
  private final Constructor _constructor;
  private final EJBMetaData _metaData;

  /**
   * One manager shared by every session home; each object built by _createObject is enlisted here
   * so overdue objects get found.
   */
  static final _Manager _manager = new _Manager();

  final boolean _isStateful;
  final boolean _isFromCreate;
  final long _timeout; // ms
  boolean _isSynchronizable;

  protected _SessionHomeObject(Properties properties) throws Exception {
    super(properties);

    // _getTimeout returns seconds, so the default of 900 becomes 900000 ms.
    _timeout = _getTimeout() * 1000;

    final String type = "ejb.stateManagementType";
    String propValue = super._properties.getProperty(type);
    // Only "stateful_session", ignoring case, makes the bean stateful; a missing or different
    // value means stateless, which changes how isIdentical compares objects.
    _isStateful = "stateful_session".equalsIgnoreCase(propValue);

    propValue = super._properties.getProperty("ejipt.isTimeoutFromCreate");
    // When true the expiration stays fixed at creation; otherwise each validated call pushes it
    // forward (see _SessionObject._validate).
    _isFromCreate = "true".equalsIgnoreCase(propValue);

    // The Class is looked up once and cached in a static field; a missing class surfaces as
    // NoClassDefFoundError from loadClass.
    final Class syncClass = sessionSynchronizationClass != null ? sessionSynchronizationClass :
                    (sessionSynchronizationClass = loadClass("javax.ejb.SessionSynchronization"));
    // True when the bean class implements SessionSynchronization; _reload recomputes it after the
    // superclass reloads.
    _isSynchronizable = syncClass.isAssignableFrom(super._beanClass);

    final Class homeClass = sessionHomeObjectClass != null ? sessionHomeObjectClass :
                    (sessionHomeObjectClass = loadClass("cydarex.ejipt._SessionHomeObject"));
    _constructor = super._objectClass.getConstructor(homeClass);

    EJBHome stub = (EJBHome)((_CallableObject)this)._getStub();
    _metaData = new _MetaData(stub, properties);
  }

  protected _SessionHomeObject(Properties properties, Object[] factories) throws Exception {
    super(properties, factories);

    _timeout = _getTimeout() * 1000;

    final String type = "ejb.stateManagementType";
    String propValue = super._properties.getProperty(type);
    _isStateful = "stateful_session".equalsIgnoreCase(propValue);

    propValue = super._properties.getProperty("ejipt.isTimeoutFromCreate");
    _isFromCreate = "true".equalsIgnoreCase(propValue);

    final Class syncClass = sessionSynchronizationClass != null ? sessionSynchronizationClass :
                    (sessionSynchronizationClass = loadClass("javax.ejb.SessionSynchronization"));
    _isSynchronizable = syncClass.isAssignableFrom(super._beanClass);

    final Class homeClass = sessionHomeObjectClass != null ? sessionHomeObjectClass :
                    (sessionHomeObjectClass = loadClass("cydarex.ejipt._SessionHomeObject"));
    final Class arrayClass = objectArrayClass != null ? objectArrayClass :
                    (objectArrayClass = loadClass("[Ljava.lang.Object;"));
    // The factories variant needs the (home, Object[]) constructor; the array type is loaded by
    // its binary name.
    _constructor = super._objectClass.getConstructor(new Class[] { homeClass, arrayClass });

    EJBHome stub = (EJBHome)((_CallableObject)this)._getStub();
    _metaData = new _MetaData(stub, properties);
  }

  // EJBHome implementation (cont.)
  public void remove(Object primaryKey) throws RemoveException, RemoteException {
    String signature = "remove(key)";
    String msg = RB.getString(this, "_SessionHomeObject.invalidMethod", signature);
    // Session objects have no primary key, so removal by key fails every time.
    throw new RemoveException(msg);
  }

  public final EJBMetaData getEJBMetaData() throws RemoteException {
    return _metaData;
  }

  final void _reload() {
    super._reload();

    final Class syncClass = sessionSynchronizationClass != null ? sessionSynchronizationClass :
                    (sessionSynchronizationClass = loadClass("javax.ejb.SessionSynchronization"));
    _isSynchronizable = syncClass.isAssignableFrom(super._beanClass);
  }

  final Object _create(_LocalCaller caller, _BeanMethod method, Object[] args)
                       throws InvocationTargetException, RemoteException {
    _SessionObject object = null;
    // Stays true only if the call fails before the synchronized block; that value is passed to
    // _processTransaction.
    boolean push = true;
    try {
      // Adjust alias
      caller._adjustAlias(method);

      // Push transaction
      caller._pushTransaction(0, null);

      // Check out context
      _SessionContext context = (_SessionContext)super._contexts._getContext();
      caller._setContext(context, method._isolation);

      // Invoke the ejbCreate method
      method._invoke(((_BeanContext)context)._bean, args);

      // Establish correlation between bean and session object
      synchronized (super._objects) {
        // From here on the new object's grab owns the transaction, so finally releases the object
        // instead of popping the caller's transaction.
        push = false;
        object = _createObject();
        // Grabs with tx mode 8, not reentrant, waiting allowed; _release in finally undoes this
        // grab.
        object._grab(caller, 8, false, true);
      }

      // Attach object to context
      object._attach(context, caller._getCallerId());

      // Return stub
      return (EJBObject)((_CallableObject)object)._getStub();
    }
    catch (InvocationTargetException ex) {
      caller._setException(ex);
      throw ex;
    }
    catch (Throwable t) {
      // Clears any context held by the failed object's proxy so it no longer refers to the bean.
      if (object != null) ((_CallableObject)object)._proxy._context = null;
      // Non-application failures are wrapped into _InternalException and recorded on the caller;
      // an InvocationTargetException from the bean method is rethrown unchanged.
      _InternalException ex = _Runtime._createException(t);
      caller._setException(ex);
      throw ex;
    }
    finally {
      try {
        caller._processTransaction(push);
      }
      finally {
        // With an object, _release pops the transaction pushed by its grab; without one, the
        // transaction pushed at the start is popped here.
        if (object == null) caller._popTransaction();
        else object._release();
      }
    }
  }

  final Object _invoke(_LocalCaller caller, _BeanMethod method, Object[] args)
                       throws InvocationTargetException, RemoteException {
    try {
      // Adjust alias
      caller._adjustAlias(method);

      // Push transaction
      caller._pushTransaction(0, null);

      // Direct methods run on the home itself without taking a context; the others run on the bean
      // of a context from _contexts.
      if (method._isDirect) {
        // Invoke the EJBHome method
        return method._invoke(this, args);
      }
      else {
        // Check out context
        _SessionContext context = (_SessionContext)super._contexts._getContext();
        caller._setContext(context, method._isolation);

        // Invoke the EJBHome method
        return method._invoke(((_BeanContext)context)._bean, args);
      }
    }
    catch (InvocationTargetException ex) {
      caller._setException(ex);
      throw ex;
    }
    catch (Throwable t) {
      _InternalException ex = _Runtime._createException(t);
      caller._setException(ex);
      throw ex;
    }
    finally {
      try {
        caller._processTransaction(true);
      }
      finally {
        caller._popTransaction();
      }
    }
  }

  final _BeanContext _createContext(boolean postConstruct) {
    try {
      // Failures from instantiating the bean are rethrown wrapped by _Runtime._createException.
      return new _SessionContext(this, (SessionBean)super._beanClass.newInstance(), postConstruct);
    }
    catch (Throwable t) {
      throw _Runtime._createException(t);
    }
  }

  /**
   * Reads ejb.sessionTimeout in seconds; if it is missing, unparsable or 0,
   * ejipt.defaultSessionTimeout is used, itself defaulting to 900. For example "abc" logs a
   * warning and leaves 0, and the default "900" then gives 900. An unparsable default also logs a
   * warning and yields 900.
   */
  private int _getTimeout() {
    final String timeout = "ejb.sessionTimeout";
    String propValue = super._properties.getProperty(timeout, "0");

    int timeoutValue = 0;

    try {
      timeoutValue = Integer.parseInt(propValue);
    }
    catch (NumberFormatException ex) {
      String tmp = RB.getString(this, "_SessionHomeObject.invalidTimeout", timeout, propValue, "ejipt.defaultSessionTimeout");
      _Runtime._logWarning(tmp);
    }

    if (timeoutValue == 0) {
      String propName = "ejipt.defaultSessionTimeout";
      propValue = super._properties.getProperty(propName, "900");
      try {
        timeoutValue = Integer.parseInt(propValue);
      }
      catch (NumberFormatException ex) {
        String tmp = RB.getString(this, "_SessionHomeObject.invalidDefault", propName, propValue);
        _Runtime._logWarning(tmp);
        timeoutValue = 900;
      }
    }

    return timeoutValue;
  }

  private _SessionObject _createObject() {
    try {
      _SessionObject object = super._factories == null ?
        (_SessionObject)_constructor.newInstance(new Object[] { this }) :
        (_SessionObject)_constructor.newInstance(new Object[] { this, super._factories });
      // The caller, _create, holds the _objects lock around this call; the object is both tracked
      // by the home and enlisted for expiry checks.
      super._objects._add(object);
      _manager._enlist(object);
      return object;
    }
    catch (Throwable t) {
      throw _Runtime._createException(t);
    }
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  // inner _Manager class
  static final class _Manager extends _Service {
    /**
     * Removed or already-expired objects are dropped; objects past their deadline are handed to
     * the expirer, which marks them expired, and are dropped too; all others stay enlisted.
     */
    public boolean _isDelistable(Object object) {
      _SessionObject sessionObject = (_SessionObject)object;
      if (sessionObject._isExpired || sessionObject._isRemoved) return true;
      else if (sessionObject._expiration < System.currentTimeMillis()) {
        _SessionObject._expirer._enlist(sessionObject);
        return true;
      }
      else return false;
    }
  }

  /**
   * Class objects cached lazily by the constructors and _reload.
   */
  private static Class sessionSynchronizationClass;
  private static Class sessionHomeObjectClass;
  private static Class objectArrayClass;
}
