/*
 * Serves the EJBObject methods for an entity or session object from its home object and primary
 * key, and controls which caller may use the bean through a lock that subclasses take in _grab and
 * drop in _release. When the lock is taken, _grabbing is the waiting path: it sleeps on this
 * object's monitor and retries, and it throws DeadlockException when it finds a wait cycle. A
 * static map, shared by all instances, records which object each transaction is waiting for.
 * _activate and _passivate attach a pooled _BeanContext to the object's proxy and detach it.
 */
package cydarex.ejipt;

import cydarex.ejipt._jta._Caller;
import cydarex.ejipt._jta._Transaction;
import cydarex.ejipt._util._Map;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

/**
 * Abstract base class of all EJB object implementations.
 */
public abstract class _AbstractObject extends _CallableObject {

    static {
        // The map exists unless the property is "true" in any letter case; a null map turns off
        // all deadlock bookkeeping in _grabbing.
        String s = _Runtime._getProperties().
            getProperty("ejipt.disableDeadlockDetection");
        if ("true".equalsIgnoreCase(s))
            _grabbings = null;
        else
            _grabbings = new _Map(101);
    }

    /**
     * Each of the five EJBObject methods, matched by name and parameter types, gets a descriptor
     * bound to clazz: the flag is TRUE for getEJBHome, getPrimaryKey, getHandle and isIdentical
     * and FALSE for remove. Any other method gets a null class and a null flag.
     */
    protected static _BeanMethod _getMethod(Class clazz,
                                            String name,
                                            String[] parameters,
                                            Properties attributes,
                                            int id) {
        if (parameters.length == 0 && "getEJBHome".equals(name))
            return new _BeanMethod(clazz, name, parameters, id, attributes,
                                   Boolean.TRUE);
        if (parameters.length == 0 && "getPrimaryKey".equals(name))
            return new _BeanMethod(clazz, name, parameters, id, attributes,
                                   Boolean.TRUE);
        if (parameters.length == 0 && "getHandle".equals(name))
            return new _BeanMethod(clazz, name, parameters, id, attributes,
                                   Boolean.TRUE);
        // The parameter must name javax.ejb.EJBObject exactly. The class is loaded the first time
        // and then cached in _ejbObjectClass.
        if (parameters.length == 1
            && (_ejbObjectClass == null ? (_ejbObjectClass =
                _loadClass("javax.ejb.EJBObject"))
                                        : _ejbObjectClass).getName().
                        equals(parameters[0])
            && "isIdentical".equals(name))
            return new _BeanMethod(clazz, name, parameters, id, attributes,
                                   Boolean.TRUE);
        if (parameters.length == 0 && "remove".equals(name))
            return new _BeanMethod(clazz, name, parameters, id, attributes,
                                   Boolean.FALSE);
        return new _BeanMethod(null, name, parameters, id, attributes,
                               null);
    }

    protected _AbstractObject(_AbstractHomeObject homeObject, Object primaryKey)
                                                    throws RemoteException {
        super(homeObject._objectPort, primaryKey, homeObject._objects._queue,
              homeObject._homeId);
        _home = homeObject;
    }

    protected _AbstractObject(_AbstractHomeObject homeObject, Object primaryKey,
                              Object[] moreImports)
                                                    throws RemoteException {
        super(homeObject._objectPort, moreImports, primaryKey,
              homeObject._objects._queue, homeObject._homeId);
        _home = homeObject;
    }

    public final EJBHome getEJBHome() throws RemoteException {
        return (EJBHome)_home._getStub();
    }

    public Object getPrimaryKey() throws RemoteException {
        return _key;
    }

    public final Handle getHandle() throws RemoteException {
        return new _Handle(_home._key, _key, true);
    }

    /**
     * Both parts must match: the home's remote reference must equal the other object's home, and
     * the keys must be equal.
     */
    public boolean isIdentical(EJBObject other) throws RemoteException {
        return ((RemoteObject)_home).equals(other.getEJBHome())
            && _key.equals(other.getPrimaryKey());
    }

    /**
     * Method ids are numbered from the home's _objectBase, so an id of _objectBase + 3 selects
     * entry 3 of the home's method table.
     */
    final _BeanMethod _getMethod(long id) {
        return _home._objectMethods[(int)(id - _home._objectBase)];
    }

    final _CallableStub _getLocalStub() {
        return _home._objectStub;
    }

    final _SerialStub _getSerialStub() {
        return new _SerialStub(_home._key, _key);
    }

    /**
     * @returns true if the locks were grabbed.
     */
    abstract boolean _grab(_LocalCaller c, int n, boolean b,
                           boolean recursive);

    /**
     * Can end only by returning true or by throwing DeadlockException. wait(500) needs this
     * object's monitor, so the caller must already hold it. Registering the transaction and
     * setting c._grabbing first lets other waiters see that this caller is blocked on this object.
     */
    final boolean _grabbing(_LocalCaller c, int n, boolean b) {
        _Transaction deadlockTransaction = null;

        if (_grabbings != null)
            deadlockTransaction = ((_Caller)c)._transaction;

        if (deadlockTransaction != null)
            synchronized (_grabbings) {
                _grabbings._put(deadlockTransaction, this);
            }
        c._grabbing = this;

        try {
            int k = 0;

            // Each round is three waits of at least 500 ms, each followed by a non-recursive
            // _grab. If all three fail, the deadlock checks run and the round starts again.
            for (;;) {
                while (k++ < 3) {
                    try {
                        wait(500);
                    } catch (InterruptedException e) {
                        // An interrupt does not stop the wait; it is logged and the retry goes
                        // ahead.
                        _Runtime._logException(e);
                    }
                    if (_grab(c, n, b, false))
                        return true;
                }

                // Detects a two-party cycle: the transaction holding this object is itself waiting
                // for an object p, and p is held by our transaction.
                if (deadlockTransaction != null) {
                    _Transaction cleanupTransaction = _transaction;

                    if (cleanupTransaction != null) {
                        _AbstractObject p = null;

                        synchronized (_grabbings) {
                            p = (_AbstractObject)
                                _grabbings._get(cleanupTransaction);
                        }
                        if (p != null && deadlockTransaction.
                                         equals(p._transaction))
                            throw new DeadlockException();
                    }
                }

                // the current holder waits for an object this caller
                // has already grabbed
                if (_caller != null && c._grabbeds._contains(_caller._grabbing))
                    throw new DeadlockException();

                // stay in loop for this thread and try again
                k = 0;
            }
        } finally {
            // Clearing the wait marks in finally ensures that a throw or a success never leaves a
            // stale entry for cycle checks.
            c._grabbing = null;
            if (deadlockTransaction != null)
                synchronized (_grabbings) {
                    _grabbings._remove(deadlockTransaction);
                }
        }
    }

    /**
     * The first call takes a context from the home's pool and runs its activation inside a pushed
     * frame and a pushed transaction entry, which are popped in reverse order even if activation
     * throws. A later call only counts the use on the context it already has.
     */
    final void _activate() {
        if (_proxy._context == null) {
            _BeanContext context = _proxy._context
                = _home._contexts._getContext();
            _LocalCaller c = _caller;

            c._setContext(context);
            c._pushFrame(context);
            try {
                c._pushTransaction(0, null);
                try {
                    context._activate(this);
                } finally {
                    c._popTransaction();
                }
            } finally {
                c._popFrame();
            }
        } else
            _proxy._context._calls++;
    }

    /**
     * Returns false when the lock cannot be taken at once or anything throws. If the object has
     * since been given a different context, that context is left in place but the result is still
     * true.
     */
    final boolean _passivate(_BeanContext context) {
        boolean result = false;
        _LocalCaller c = _LocalCaller._get();

        c._pushFrame(_proxy._context);
        try {
            if (!_grab(c, 0, false, false))
                return false;
            try {
                if (context == _proxy._context) {
                    context._passivate();
                    _proxy._context = null;
                }
                result = true;
            } finally {
                _release();
            }
        } catch (Throwable e) {
            // any failure reports the object as not passivated
            result = false;
        } finally {
            c._popFrame();
        }
        return result;
    }

    final void _removed() {
        _proxy._context = null;
        _isRemoved = true;
        _home._release(this);
    }

    /**
     * Marking the old transaction invalid detaches it from the object. notify needs the monitor
     * that this synchronized method holds, and it wakes a waiter in _grabbing only when no caller
     * owns the object.
     */
    final synchronized void _releaseTransaction() {
        if (_transaction != null) {
            _transaction._isInvalid = true;
            _transaction = null;
        }
        if (_caller == null)
            notify();
    }

    abstract void _release();

    /**
     * Turns a missing class into an error so that the static lookups need no checked exception.
     */
    static Class _loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    final _AbstractHomeObject _home;
    /**
     * The transaction that currently holds the object; _grabbing reads it to look for cycles.
     */
    _Transaction _transaction;
    /**
     * The caller holding the object; null means free, which lets _releaseTransaction wake a
     * waiter.
     */
    _LocalCaller _caller;
    boolean _isRemoved;
    int _locks;

    /**
     * Maps each waiting transaction to the object it is blocked on; access is synchronized on the
     * map itself.
     */
    private static _Map _grabbings;
    static Class _ejbObjectClass;
}
