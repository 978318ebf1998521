/*
 * Common base for bean homes. Construction reads the deployment properties, loads the bean class,
 * creates the home's store, registers the home and its object set in the shared callable-set list,
 * and instantiates the home and object stubs. _init then fills the method tables by reflection and
 * must precede _start, which re-exports a stopped home, loads every method and starts the context
 * pool. _pause stops only the contexts, while _stop unexports the home, drops all objects and
 * stops the contexts. Released objects go to a shared _Revoker that tries a non-forced unexport on
 * them.
 */
package cydarex.ejipt;

import cydarex.ejipt._ejb._MetaData;
import cydarex.ejipt._util.RB;
import cydarex.ejipt._util._Service;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public abstract class _AbstractHomeObject extends _CallableObject {

    protected _AbstractHomeObject(Properties properties)
                        throws Exception
    {
        // _getPort yields -1 when ejipt.isLocal is true, otherwise the configured home port or 0.
        super(_getPort(properties, "ejipt.homePort"),
              properties.getProperty("ejb.beanHomeName"), null, 0);

        _properties = properties;
        // The environment uses the deployment properties as defaults: lookups fall through to
        // them, while entries set on it shadow them.
        _environment = new Properties(properties);
        _contexts = new _ContextPool(this);
        _beanClass = Class.forName(properties.getProperty("ejb.enterpriseBeanClassName"), true, Ejipt._beanLoader);
        _store = _createStore();
        _factories = _getObjectFactories(properties);
        _objectClass = Class.forName(properties.getProperty("ejb.remoteInterfaceClassName") + "Object", true, _MetaData._stubLoader);
        _objectPort = _getPort(properties, "ejipt.objectPort");
        // Capacity is 101 when _objectPort is 0 and 1009 for any other value, a local home's -1
        // included.
        _objects = new _CallableSet(_objectPort == 0 ? 101 : 1009);

        // Slot 0 of the shared list, created in the static block, holds every home, and this
        // home's objects take the next slot, so _homeId is the index of _objects. The first home
        // built sees size 1 and gets _homeId 1.
        ArrayList callableSets = (ArrayList)_CallableStub._callableSets;
        _CallableSet callableSet = (_CallableSet)callableSets.get(0);
        callableSet._add(this);
        _homeId = callableSets.size();
        callableSets.add(_objects);

        // Stub classes are found by appending Object_Stub to the home and remote interface names
        // through the stub loader, and each needs a public no-argument constructor.
        _homeStub = (_CallableStub)Class.forName(properties.getProperty("ejb.homeInterfaceClassName") + "Object_Stub", true,
                                                 _MetaData._stubLoader).newInstance();
        _objectStub = (_CallableStub)Class.forName(properties.getProperty("ejb.remoteInterfaceClassName") + "Object_Stub", true,
                                                   _MetaData._stubLoader).newInstance();
    }

    /**
     * Same steps as the other constructor, but the home is exported through the given socket
     * factories, which _start also reuses when re-exporting.
     */
    protected _AbstractHomeObject(Properties properties, Object[] factories)
                        throws Exception
    {
        super(_getPort(properties, "ejipt.homePort"), factories,
              properties.getProperty("ejb.beanHomeName"), null, 0);
        _homeFactories = factories;

        _properties = properties;
        _environment = new Properties(properties);
        _contexts = new _ContextPool(this);
        _beanClass = Class.forName(properties.getProperty("ejb.enterpriseBeanClassName"), true, Ejipt._beanLoader);
        _store = _createStore();
        _factories = _getObjectFactories(properties);
        _objectClass = Class.forName(properties.getProperty("ejb.remoteInterfaceClassName") + "Object", true, _MetaData._stubLoader);
        _objectPort = _getPort(properties, "ejipt.objectPort");
        _objects = new _CallableSet(_objectPort == 0 ? 101 : 1009);

        ArrayList callableSets = (ArrayList)_CallableStub._callableSets;
        _CallableSet callableSet = (_CallableSet)callableSets.get(0);
        callableSet._add(this);
        _homeId = callableSets.size();
        callableSets.add(_objects);

        _homeStub = (_CallableStub)Class.forName(properties.getProperty("ejb.homeInterfaceClassName") + "Object_Stub", true,
                                                 _MetaData._stubLoader).newInstance();
        _objectStub = (_CallableStub)Class.forName(properties.getProperty("ejb.remoteInterfaceClassName") + "Object_Stub", true,
                                                   _MetaData._stubLoader).newInstance();
    }

    public final HomeHandle getHomeHandle()
                      throws RemoteException
    {
        return new _HomeHandle(_key, true);
    }

    public void remove(Object primaryKey)
         throws RemoveException, RemoteException
    {
        // A null key fails at once, and an unknown key is reported as an internal exception
        // wrapping NoSuchObjectException rather than as a RemoveException.
        if (primaryKey == null) {
            throw new IllegalArgumentException(_NULL$PRIMARY$KEY);
        }

        _AbstractObject object = (_AbstractObject)_objects._get(primaryKey);
        if (object == null) {
            throw new _InternalException(
                new NoSuchObjectException(_OBJECT$NOT$FOUND), false);
        }

        // Removal is delegated to the stub of the object found for the key; a
        // NoSuchObjectException from it is wrapped the same way.
        try {
            ((EJBObject)object._getStub()).remove();
        } catch (NoSuchObjectException x) {
            throw new _InternalException(x, false);
        }
    }

    public final void remove(Handle handle)
                throws RemoveException, RemoteException
    {
        handle.getEJBObject().remove();
    }

    static final _Revoker _revoker = new _Revoker();

    abstract _BeanContext _createContext(boolean contextObject);

    /**
     * Drops the object from the live set at once; its unexport is left to _revoker, which holds it
     * only through a weak reference.
     */
    final void _release(_AbstractObject object)
    {
        _objects._remove(object);
        _revoker._enlist(new WeakReference(object));
    }

    final void _init()
           throws Exception
    {
        // Each concrete home class and object class must declare a public static
        // _createMethods(Properties) and a static long _base; _getMethod maps an ordinal onto
        // these tables by subtracting the base.
        Class[] paramTypes = new Class[] { propertiesClass == null ? propertiesClass = classLiteral("java.util.Properties") : propertiesClass };
        Object[] params = new Object[] { _properties };
        _homeMethods = (_BeanMethod[])getClass().getMethod("_createMethods", paramTypes).invoke(null, params);
        _homeBase = getClass().getField("_base").getLong(null);
        _objectMethods = (_BeanMethod[])_objectClass.getMethod("_createMethods", paramTypes).invoke(null, params);
        _objectBase = _objectClass.getField("_base").getLong(null);
    }

    final void _start()
           throws Exception
    {
        // A home that _stop unexported is exported anew, under a new object id: the naming hands
        // out its new stub in place of the old one.
        if (_stopped) {
            // Re-export uses the home port as currently configured, and the default socket
            // factories unless the home was built with its own.
            int port = _getPort(_properties, "ejipt.homePort");
            ref = _Runtime._getRef(_homeFactories == null ? UnicastRemoteObject.exportObject(this, port)
                : UnicastRemoteObject.exportObject(this, port, (RMIClientSocketFactory)_homeFactories[0], (RMIServerSocketFactory)_homeFactories[1]));
            _ReferenceableStub stub = (_ReferenceableStub)_getStub();
            // The new stub replaces the old one under this key and keeps the old stub's reference
            // and locality. The bean metadata is then pointed at it, so getEJBMetaData hands out
            // the live home.
            _ReferenceableStub old = (_ReferenceableStub)_NamingContext._homes.put(_key, stub);
            stub._reference = old._reference;
            stub._isLocal = old._isLocal;
            ((_MetaData)((EJBHome)this).getEJBMetaData())._setHome((EJBHome)stub);
            _stopped = false;
        }
        // Runs on every start, not only after a stop; both tables must already be filled by _init,
        // or these loops throw NullPointerException.
        for (int i = 0; i < _homeMethods.length; ++i) {
            _homeMethods[i]._load();
        }
        for (int i = 0; i < _objectMethods.length; ++i) {
            _objectMethods[i]._load();
        }
        _contexts._start();
    }

    final void _pause()
    {
        // Only the context pool stops; the home stays exported and its objects stay registered.
        _contexts._stop();
    }

    final void _stop()
    {
        // Forced unexport comes first, so no remote call can arrive once objects and contexts are
        // gone; _start exports the home again.
        _stopped = !_isLocal() && _unexport(this, true);
        // For a local home, or when the unexport fails, _stopped stays false and the next _start
        // skips re-exporting; the objects are cleared either way.
        _objects._clear();
        _contexts._stop();
    }

    void _reload()
    {
        try {
            // Reloading through Ejipt._beanLoader lets a replaced bean class take effect, and
            // every method is reset against it before the contexts restart. Any exception is
            // logged with the home key and not thrown, so a failure part-way leaves the earlier
            // resets in place.
            _beanClass = Class.forName(_properties.getProperty("ejb.enterpriseBeanClassName"), true, Ejipt._beanLoader);
            for (int i = 0; i < _homeMethods.length; ++i) {
                _homeMethods[i]._reset(_beanClass);
            }
            for (int i = 0; i < _objectMethods.length; ++i) {
                _objectMethods[i]._reset(_beanClass);
            }
            _contexts._start();
        } catch (Exception x) {
            _Runtime._logMessage(RB.getString(this, "_AbstractHomeObject.unableToReloadKey", _key));
        }
    }

    _CallableStub _getStub(Object primaryKey)
    {
        _AbstractObject object = (_AbstractObject)_objects._get(primaryKey);
        return object == null ? null : object._getStub();
    }

    final _BeanMethod _getMethod(long ordinal)
    {
        // Ordinals are numbered from _homeBase: with a base of 1000, ordinal 1003 selects index 3.
        return _homeMethods[(int)(ordinal - _homeBase)];
    }

    final _CallableStub _getLocalStub()
    {
        return _homeStub;
    }

    final _SerialStub _getSerialStub()
    {
        return new _SerialStub(_key, null);
    }

    final Properties _properties;
    final Properties _environment;
    final _ContextPool _contexts;
    final Store _store; // A store may be plugged here
    final Object[] _factories;
    final _CallableSet _objects;
    final Class _objectClass;
    final int _objectPort;
    final int _homeId;
    final _CallableStub _homeStub;
    final _CallableStub _objectStub;
    Class _beanClass;
    _BeanMethod[] _homeMethods;
    long _homeBase;
    _BeanMethod[] _objectMethods;
    long _objectBase;
    boolean _stopped;
    Object[] _homeFactories;

    protected static _BeanMethod _getMethod(Class objectClass, String name,
                  String[] paramTypes, Properties properties, int ordinal) {
        // Home-level getEJBMetaData(), getHomeHandle(), remove(Object) and remove(Handle) are
        // bound to objectClass with Boolean.TRUE; every other method gets a null class and a null
        // flag. Parameter types are compared by class name.
        if (paramTypes.length == 0 && "getEJBMetaData".equals(name)) {
            return new _BeanMethod(objectClass, name, paramTypes, ordinal, properties, Boolean.TRUE);
        } else if (paramTypes.length == 0 && "getHomeHandle".equals(name)) {
            return new _BeanMethod(objectClass, name, paramTypes, ordinal, properties, Boolean.TRUE);
        } else if (paramTypes.length == 1 && "remove".equals(name)
                   && ((javaLangObjectClass == null ? javaLangObjectClass = classLiteral("java.lang.Object") : javaLangObjectClass).getName().equals(paramTypes[0])
                       || (handleClass == null ? handleClass = classLiteral("javax.ejb.Handle") : handleClass).getName().equals(paramTypes[0]))) {
            return new _BeanMethod(objectClass, name, paramTypes, ordinal, properties, Boolean.TRUE);
        } else {
            return new _BeanMethod(null, name, paramTypes, ordinal, properties, null);
        }
    }

    static int _getPort(Properties properties, String name)
    {
        if ("true".equalsIgnoreCase(properties.getProperty("ejipt.isLocal"))) {
            return -1;
        }

        // Only the home port defaults to "0". A missing object port falls back to the home port,
        // so an unset objectPort with homePort 4000 gives 4000. A malformed home port in that
        // fallback yields 0 with no warning; a malformed value under the requested name is logged
        // and also gives 0.
        String value = properties.getProperty(name, name == "ejipt.homePort" ? "0" : null);
        if (value == null) {
            try {
                return Integer.parseInt(properties.getProperty("ejipt.homePort", "0"));
            } catch (NumberFormatException x) {}
        } else {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException x) {
                _Runtime._logWarning(RB.getString(
                    abstractHomeObjectClass == null
                        ? abstractHomeObjectClass = classLiteral("cydarex.ejipt._AbstractHomeObject") : abstractHomeObjectClass,
                    "_AbstractHomeObject.invalidNameValue", name, value));
            }
        }
        return 0;
    }

    static boolean _unexport(Object object, boolean force)
    {
        // Accepts a Reference so the revoker can pass its weak references. A cleared reference, a
        // local object or an object that is not exported counts as done and returns true.
        // Otherwise RMI decides: with force false, the result is false while calls are pending or
        // in progress.
        if (object instanceof Reference) {
            object = ((Reference)object).get();
        }
        _CallableObject callable = (_CallableObject)object;
        if (callable != null && !callable._isLocal()) {
            try {
                return UnicastRemoteObject
                          .unexportObject(callable, force);
            } catch (NoSuchObjectException x) {
                // Object is not exported
            }
        }
        return true;
    }

    private static Object[] _getObjectFactories(Properties properties)
                            throws Exception
    {
        String classname = properties.getProperty("ejipt.objectClientSocketFactory");
        Object clientFactory = classname == null
                                   ? null
                                   : Class.forName(classname, true, Ejipt._beanLoader).newInstance();
        classname = properties.getProperty("ejipt.objectSocketFactory");
        Object serverFactory = classname == null
                                   ? null
                                   : Class.forName(classname, true, Ejipt._beanLoader).newInstance();
        // Null when neither factory class is named; otherwise a two-slot array of client factory
        // then server factory, where one slot may be null.
        return (clientFactory == null && serverFactory == null)
                   ? null
                   : new Object[] {clientFactory, serverFactory};
    }

    private Store _createStore()
                  throws Exception
    {
        // Non-entity homes always get the store named ejipt.cache. Entity homes use
        // ejipt.storeName, where "default" maps to instance.store and no name means no store.
        String storeName = "ejipt.cache";

        if (this instanceof _EntityHomeObject) {
            storeName = _properties.getProperty("ejipt.storeName");
            if ("default".equalsIgnoreCase(storeName)) {
                storeName = "instance.store";
            }
        }

        if (storeName != null) {
            // The store class comes from ejipt.storeClassName, defaulting to DefaultStore; it is
            // loaded by the bean loader and asked for the named store through its static
            // getStore(String).
            return (Store)Class.forName(_properties.getProperty("ejipt.storeClassName",
                                                                 (defaultStoreClass == null ? defaultStoreClass = classLiteral("cydarex.ejipt.DefaultStore") : defaultStoreClass).getName()),
                                         true, Ejipt._beanLoader)
                          .getMethod("getStore", new Class[] {stringClass == null ? stringClass = classLiteral("java.lang.String") : stringClass})
                          .invoke(null, new Object[] {storeName});
        } else {
            return null;
        }
    }

    static Class javaLangObjectClass;
    static Class handleClass;
    static Class abstractHomeObjectClass;
    static Class propertiesClass;
    static Class defaultStoreClass;
    static Class stringClass;

    static final class _Revoker extends _Service {

        public boolean _isDelistable(Object object)
        {
            return _unexport(object, false);
        }
    }

    static
    {
        // Runs when the class initializes, before any home is constructed, so slot 0 is ready for
        // the constructors' callableSets.get(0).
        ArrayList callableSets = new ArrayList();
        _CallableStub._callableSets = callableSets;
        callableSets.add(new _CallableSet(101));
    }

    static Class classLiteral(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
