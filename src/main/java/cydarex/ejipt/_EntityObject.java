/*
 * Proxies calls to an entity bean while letting only one caller hold the object at a time. _invoke
 * takes the object's lock through _grab, which ties the object to the caller's transaction. It
 * then calls the method directly or through the private _invoke, where _prepare activates the bean
 * context and starts or enlists it before the bean is loaded and called. Each path ends or delists
 * the context with TMSUCCESS, or TMFAIL for non-application failures, and the caller's transaction
 * is processed before _release gives the lock back.
 */
package cydarex.ejipt;

import cydarex.ejipt._jta._Caller;

import java.lang.reflect.InvocationTargetException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.RemoveException;
import javax.transaction.xa.XAResource;

/**
 * <code>_EntityObject</code> is the base class for static, compiler-generated
 * entity beans.
 */
public abstract class _EntityObject extends _AbstractObject {

    /**
     * Creates a proxy for an entity bean.
     *
     * @param home the entity home proxy.
     * @param key the entity key.
     *
     * @exception RemoteException if a remote exception occurs.
     */
    protected _EntityObject(_EntityHomeObject home, Object key)
        throws RemoteException {
	super(home, key);
    }


    /**
     * Creates a proxy for an entity bean.
     *
     * @param home the entity home proxy.
     * @param key the entity key.
     * @param ekey the <code>EJBObject</code> keys.
     *
     * @exception RemoteException if a remote exception occurs.
     */
    protected _EntityObject(_EntityHomeObject home, Object key, Object[] ekey)
        throws RemoteException {
	super(home, key, ekey);
    }


    /**
     * Returns true once caller holds the lock, or false when wait is off and another caller has
     * it. A free object is taken only if it has no transaction or the caller's transaction equals
     * it. The holder may nest only for reentrant methods, each nesting adding one to _locks; a
     * non-reentrant nested call throws IllegalStateException. Other cases go to _grabbing when
     * wait is set.
     */
    final synchronized boolean _grab(_LocalCaller caller, int tx,
                                     boolean reentrant, boolean wait) {

	if (_caller == null) {
	    if (_transaction == null || _transaction.equals(((_Caller)caller)._transaction)) {
		_transaction = caller._pushTransaction(tx, _transaction);
		caller._grabbeds._add(this);

		_caller = caller;
		_locks = 1;
		return true;
	    }
	} else if (_caller == caller) {
	    if (reentrant) {
		_transaction = caller._pushTransaction(tx, _transaction);
		_locks++;
		return true;
	    } else {
		throw new IllegalStateException(_Constants._BEAN$NOT$REENTRANT);
	    }
	}

	return wait ? _grabbing(caller, tx, reentrant) : false;
    }


    /**
     * Must be called by the current holder, since _caller is read without a null check. Each call
     * undoes one grab: two reentrant grabs give _locks 2, the first release leaves 1, and the
     * second reaches 0 and frees the object. A waiter is notified only when no transaction still
     * binds it.
     */
    final synchronized void _release() {

	if (_caller._popTransaction()) {
	    _transaction = null;
	}

	if (--_locks <= 0) {
	    _caller._grabbeds._remove(this);
	    _caller = null;

	    if (_transaction == null) {
		notify();
	    }
	}
    }


    /**
     * The lock is taken before the context is set and the removed flag is read, so both are seen
     * while owning the object. Application exceptions are recorded on the caller and rethrown as
     * they are. Other failures are wrapped, and the bean context is dropped only if this call
     * holds the lock.
     */
    final Object _invoke(_LocalCaller caller, _BeanMethod method,
			 Object[] args) throws InvocationTargetException,
			 RemoteException {
	Object retval = null;
        boolean grabbed = false;
	try {
            caller._adjustAlias(method);
            grabbed = _grab(caller, method._txMode, method._isReentrant, true);
            caller._setContext(_proxy._context, method._isolation);

            if (_isRemoved) {
                throw new _InternalException(new NoSuchObjectException(_Constants._OBJECT$REMOVED), false);
            }

            _proxy.get();

            if (method._isDirect) {
                retval = method._invoke(this, args);
            } else {
                retval = _invoke(method, args);
            }
	} catch (InvocationTargetException ex) {
	    caller._setException(ex);
	    throw ex;
	} catch (Throwable ex) {
            if (grabbed) {
                _proxy._context = null;
            }

	    _InternalException iex = _Runtime._createException(ex);  // wraps
	    caller._setException(iex);
	    throw iex;
	} finally {
	    // The caller's transaction is processed first; the inner finally still releases the lock
	    // if that processing throws.
	    try {
		caller._processTransaction(false);
	    } finally {
		if (grabbed) {
		    _release();
		}
	    }
        }

	return retval;
    }


    /**
     * Binds a new bean context, then runs its post-create step and the method's. An
     * InvocationTargetException leaves ok true, so only system failures end the context with
     * TMFAIL.
     */
    final void _postCreate(_EntityContext bean, _BeanMethod create,
			   Object[] args) throws InvocationTargetException {
	// application exceptions still count as success
	boolean ok = true;

	_attach(bean);

	try {
	    bean._postCreate(args);
	    create._postCreate(bean._bean, args);
	} catch (InvocationTargetException ex) {
	    throw ex;
	} catch (Throwable ex) {
	    ok = false;
	    throw _Runtime._createException(ex);  // wraps
	} finally {
	    try {
		if (_transaction == null) {
		    bean.end(null, ok ? XAResource.TMSUCCESS : XAResource.TMFAIL);
		} else {
		    _transaction.delistResource(bean, ok ? XAResource.TMSUCCESS : XAResource.TMFAIL);
		}
	    } catch (Throwable ex) {
		throw _Runtime._createException(ex);  // wraps
	    }
	}
    }


    private Object _invoke(_BeanMethod method, Object[] args)
	throws InvocationTargetException {
	Object retval = null;
	// application exceptions still count as success
	boolean ok = true;

	_prepare();

	_EntityContext bean = (_EntityContext)_proxy._context;

	try {
	    bean._load();
	    retval = method._invoke(bean._bean, args);
	} catch (InvocationTargetException ex) {
	    throw ex;
	} catch (Throwable ex) {
	    ok = false;
	    throw _Runtime._createException(ex);  // wraps
	} finally {
	    try {
		if (_transaction == null) {
		    bean.end(null, ok ? XAResource.TMSUCCESS : XAResource.TMFAIL);
		} else {
		    _transaction.delistResource(bean, ok ? XAResource.TMSUCCESS : XAResource.TMFAIL);
		}
	    } catch (Throwable ex) {
		throw _Runtime._createException(ex);  // wraps
	    }
	}

	return retval;
    }


    public final void remove() throws RemoveException {
	// application exceptions still count as success
	boolean ok = true;

	_prepare();

	_EntityContext bean = (_EntityContext)_proxy._context;

	try {
	    bean._load();
	    bean._remove();
	} catch (RemoveException ex) {
	    throw ex;
	} catch (Throwable ex) {
	    ok = false;
	    throw _Runtime._createException(ex);  // wraps
	} finally {
	    try {
		if (_transaction == null) {
		    bean.end(null, ok ? XAResource.TMSUCCESS : XAResource.TMFAIL);
		} else {
		    _transaction.delistResource(bean, ok ? XAResource.TMSUCCESS : XAResource.TMFAIL);
		}
	    } catch (Throwable ex) {
		throw _Runtime._createException(ex);  // wraps
	    }
	}
    }


    private void _attach(_EntityContext bean) {
	_proxy._context = bean;
	bean._attach(this);

	try {
	    if (_transaction == null) {
		bean.start(null, XAResource.TMJOIN);
	    } else {
		_transaction.enlistResource(bean);
	    }
	} catch (Throwable ex) {
	    throw _Runtime._createException(ex);  // wraps
	}
    }


    /**
     * A first-level call (_locks 1) without a transaction starts the context with TMJOIN, and a
     * nested reentrant call (_locks 2 or more) with TMNOFLAGS; with a transaction the context is
     * enlisted instead.
     */
    private void _prepare() {
	_activate();

	_EntityContext bean = (_EntityContext)_proxy._context;

	try {
	    if (_transaction == null) {
		bean.start(null, _locks == 1 ? XAResource.TMJOIN : XAResource.TMNOFLAGS);
	    } else {
		_transaction.enlistResource(bean);
	    }
	} catch (Throwable ex) {
	    throw _Runtime._createException(ex);  // wraps
	}
    }
}
