/*
 * Gives bean code in the same process access to server resources: local homes by bind name,
 * handles built from in-process stubs, pooled database connections, the runtime logger and timed
 * method calls. Timed calls are _AutoCaller daemon threads kept in _callers under integer ids.
 * createAutoCaller hands out ids only after _start has run. _stop deactivates and discards every
 * registered thread, and from then on creation returns null until the next _start.
 */
package cydarex.ejipt;

import cydarex.ejipt._ejb._DataSource;
import cydarex.ejipt._util.RB;
import cydarex.ejipt._util._Id;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;

public final class ResourceManager {

    public static EJBHome getLocalEJBHome(String bindName)
    {
        // Returns null when nothing is bound under the name.
        _CallableObject object = (_AbstractHomeObject)_HomeObjectFactory._homes.get(bindName);
        return object == null ? null : (EJBHome)object._getStub();
    }

    public static HomeHandle getLocalHomeHandle(EJBHome ejbHome)
    {
        // Only a _CallableStub with a non-null _callable counts as local; a remote stub, or any
        // other EJBHome implementation, falls through to the exception below.
        if (ejbHome instanceof _CallableStub) {
            _CallableStub stub = (_CallableStub)ejbHome;
            if (stub._callable != null) {
                _CallableObject object = (_AbstractHomeObject)stub._callable;
                try {
                    return new _HomeHandle(object._key, false);
                } catch (RemoteException x) {
                    // Falls through to the IllegalArgumentException below
                }
            }
        }
        throw new IllegalArgumentException(RB.getString(
            resourceManagerClass == null
                ? resourceManagerClass = classLiteral("cydarex.ejipt.ResourceManager") : resourceManagerClass,
            "ResourceManager.ejbHomeNotLocal"));
    }

    public static Handle getLocalHandle(EJBObject ejbObject)
    {
        if (ejbObject instanceof _CallableStub) {
            _CallableStub stub = (_CallableStub)ejbObject;
            if (stub._callable != null) {
                _AbstractObject object = (_AbstractObject)stub._callable;
                try {
                    // The handle pairs the home's key with the object's own key, so it names both
                    // the home and the instance within it.
                    return new _Handle(((_CallableObject)object._home)._key,
                                       ((_CallableObject)object)._key, false);
                } catch (RemoteException x) {
                    // Falls through to the IllegalArgumentException below
                }
            }
        }
        throw new IllegalArgumentException(RB.getString(
            resourceManagerClass == null
                ? resourceManagerClass = classLiteral("cydarex.ejipt.ResourceManager") : resourceManagerClass,
            "ResourceManager.ejbObjectNotLocal"));
    }

    public static Connection getConnection(String jndiName)
                        throws SQLException, TimeoutException
    {
        return _DataSource._getConnection(jndiName);
    }

    public static Logger getLogger()
    {
        return _Runtime._logger;
    }

    public static Integer createAutoCaller(Object instance, Method method,
                                           Object[] params, long interval)
    {
        // The _isRunning check and the registration run under the same lock that _stop takes, so
        // no thread can be added after _stop has swept the map. Ids count up from 1 and are not
        // reused: the third caller created gets 3.
        synchronized (_callers) {
            if (_isRunning) {
                Integer id = new Integer(++_id);
                _callers.put(id, new _AutoCaller(instance, method,
                                                 params, interval));
                return id;
            } else {
                return null;
            }
        }
    }

    public static boolean removeAutoCaller(Integer id)
    {
        // Returns false for an unknown or already removed id; otherwise _deactivate signals the
        // thread and waits up to 500 ms for it to finish.
        _AutoCaller caller = (_AutoCaller)_callers.remove(id);
        if (caller != null) {
            caller._deactivate();
            return true;
        } else {
            return false;
        }
    }

    private ResourceManager()
    {
    }

    /**
     * Maps each id handed out by createAutoCaller to its running _AutoCaller.
     */
    private static final Map _callers =
        Collections.synchronizedMap(new HashMap());
    private static boolean _isRunning;
    private static int _id;

    static Class resourceManagerClass;

    static Class classLiteral(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

    static void _start()
    {
        _isRunning = true;
    }

    static void _stop()
    {
        synchronized (_callers) {
            _isRunning = false;
            Iterator it = _callers.values().iterator();
            while (it.hasNext()) {
                ((_AutoCaller)it.next())._deactivate();
            }
            _callers.clear();
        }
    }

    /**
     * Daemon thread that calls a method reflectively on an instance once per interval, until it is
     * deactivated or until a call throws.
     */
    private static final class _AutoCaller extends Thread {

        _AutoCaller(Object object, Method method, Object[] params, long interval)
        {
            _object = object;
            _method = method;
            _params = params;
            _interval = interval;

            // Started last in the constructor, so all fields are assigned before run sees them;
            // being a daemon, it never keeps the JVM alive. It is active from here, so a _deactivate
            // that comes before run begins still ends it.
            _isActive = true;
            setDaemon(true);
            start();
        }

        public synchronized void run()
        {
            // The thread runs under a fresh _LocalCaller built from the creating thread's aliased
            // key, and recycles it once the loop ends.
            _LocalCaller caller = _LocalCaller._create(new _Id(), _key, null);
            while (_isActive) {
                try {
                    // wait releases this monitor, so _deactivate can get in. The interval is in
                    // milliseconds, so 1000 gives about one call per second plus the call's own
                    // run time. A negative interval makes wait throw IllegalArgumentException,
                    // which the general catch logs before ending the thread.
                    wait(_interval);
                    if (_isActive) {
                        _method.invoke(_object, _params);
                    } else {
                        break;
                    }
                } catch (InterruptedException x) {
                    // Loop back and process deactivate command
                } catch (Exception x) {
                    // Can not recover
                    _Runtime._logException(x);
                    _isActive = false;
                    break;
                }
            }
            caller._recycle();
            // Wakes a _deactivate that is waiting for the loop to finish.
            notify();
        }

        synchronized void _deactivate()
        {
            if (_isActive) {
                _isActive = false;
                notify();
                try {
                    // Bounded wait for run to reach its final notify; after 500 ms this returns
                    // even if the current call has not finished.
                    wait(500);
                } catch (InterruptedException x) {
                    // Ignored
                }
            }
        }

        /**
         * Initialized before the constructor body runs, so it captures the key of the thread
         * calling createAutoCaller, not the key of the new thread.
         */
        private final Object _key = _LocalCaller._get()._getAliasedKey();
        private final Object _object;
        private final Method _method;
        private final Object[] _params;
        private final long _interval;
        private boolean _isActive;
    }
}
