/*
 * Binds one session bean instance to the home that owns it and relays the container's life-cycle
 * and transaction events to it. The constructor calls setSessionContext inside a pushed caller
 * frame and an empty transaction slot. As a transaction Synchronization, it forwards begin and
 * completion to the bean's SessionSynchronization callbacks when the home allows them. _attach,
 * _activate, _passivate and _remove switch the bound object and, for stateful homes, store, load
 * or delete the bean's state through the home's _store. _recycle hands the context back to the
 * home's _contexts pool.
 */
package cydarex.ejipt;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.SessionSynchronization;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.UserTransaction;
import javax.xml.rpc.handler.MessageContext;

final
class _SessionContext
    extends _BeanContext
    implements SessionContext, Synchronization {
	final _SessionHomeObject
	        _home;

	private boolean
	        _isSynchronized;

	/**
	 * The frame and transaction are popped in finally blocks, so the caller stacks are left
	 * balanced even when setSessionContext fails; _isFirst is true only during that call.
	 */
	_SessionContext(_SessionHomeObject home, SessionBean bean, boolean isFirst) {
		super(bean);

		_home = home;

		_isFirst = isFirst;

		// Initialize

		_LocalCaller caller = _LocalCaller._get();

		caller._pushFrame(this);

		try {
			caller._pushTransaction(0, null);

			try {
				((SessionBean)_bean).setSessionContext(this);
			} catch (Throwable throwable) {
				throw _Runtime._createException(throwable);
			} finally {
				caller._popTransaction();
			}
		} finally {
			caller._popFrame();

			_isFirst = false;
		}
	}

	public UserTransaction getUserTransaction() {
		if (_object == null) {
			throw new IllegalStateException(_Constants._INACTIVE$CONTEXT);
		}

		int mode = _LocalCaller._get()._getTransactionMode();

		// The low four bits of the caller's transaction mode must equal 2; any other value is
		// rejected with _NOT$BEAN$MANAGED.
		if ((mode & 0xf) != 2) {
			throw new IllegalStateException(_Constants._NOT$BEAN$MANAGED);
		}

		return _NamingContext._userTransaction;
	}

	// EJB 2.1 method: beans of EJB 1.1 are no web service endpoints.
	public MessageContext getMessageContext() { throw new IllegalStateException(); }

	void _register() {
		try {
			_object._transaction.registerSynchronization(this);

			// _isSynchronized ensures afterBegin runs once per transaction even when _register is
			// called repeatedly; beforeCompletion clears it.
			if (_home._isSynchronizable && !_isSynchronized) {
				_isSynchronized = true;

				((SessionSynchronization)_bean).afterBegin();
			}
		} catch (Throwable throwable) {
			throw _Runtime._createException(throwable);
		}
	}

	public void beforeCompletion() {
		if (_isSynchronized) {
			_isSynchronized = false;

			try {
				((SessionSynchronization)_bean).beforeCompletion();
			} catch (Throwable throwable) {
				throw _Runtime._createException(throwable);
			}
		}
	}

	public void afterCompletion(int status) {
		_AbstractObject object = _object;

		// A context with no bound object skips the callback and the release but can still be
		// recycled below.
		if (object != null) {
			if (_home._isSynchronizable) {
				// Failures here are logged rather than thrown, so the transaction is still
				// released.
				try {
					((SessionSynchronization)_bean).afterCompletion(status == Status.STATUS_COMMITTED);
				} catch (Throwable throwable) {
					_Runtime._logException(throwable);
				}
			}

			object._releaseTransaction();
		}

		// A negative _calls makes the completed transaction return this context to the pool.
		if (_calls < 0) {
			_recycle();
		}
	}

	_AbstractHomeObject _getHome() {
		return _home;
	}

	boolean _isExpired() {
		if (_object == null) {
			throw new IllegalStateException(_Constants._INACTIVE$CONTEXT);
		}

		return ((_SessionObject)_object)._isExpired;
	}

	void _attach(_SessionObject object) {
		_object = object;

		// Stateful homes store the bean's initial state under the object's key as soon as it is
		// attached.
		if (_home._isStateful) {
			try {
				((_AbstractHomeObject)_home)._store.storeInstance(((_CallableObject)object)._key, _bean);
			} catch (Throwable throwable) {
				throw _Runtime._createException(throwable);
			}
		}
	}

	void _activate(_AbstractObject object) {
		_object = object;

		try {
			// State is loaded before ejbActivate, so the bean sees its restored fields inside that
			// callback.
			if (_home._isStateful) {
				((_AbstractHomeObject)_home)._store.loadInstance(((_CallableObject)object)._key, _bean);
			}

			((SessionBean)_bean).ejbActivate();
		} catch (Throwable throwable) {
			throw _Runtime._createException(throwable);
		}
	}

	void _passivate() {
		// Ignore exceptions other than deadlocks

		try {
			((SessionBean)_bean).ejbPassivate();

			// Runs after ejbPassivate, so what is stored is the state the bean left after
			// passivation.
			if (_home._isStateful) {
				((_AbstractHomeObject)_home)._store.storeInstance(((_CallableObject)_object)._key, _bean);
			}
		} catch (DeadlockException exception) {
			// Only a DeadlockException propagates, and then _object stays bound; for any other
			// failure the context is still unbound below.
			throw exception;
		} catch (Throwable throwable) {
			_Runtime._logException(throwable);
		}

		_object = null;
	}

	void _remove() {
		try {
			((SessionBean)_bean).ejbRemove();

			if (_home._isStateful) {
				((_AbstractHomeObject)_home)._store.remove(((_CallableObject)_object)._key);
			}

			// Reached only when ejbRemove and the store removal succeed; a failure leaves the
			// context unrecycled.
			_recycle();
		} catch (Throwable throwable) {
			throw _Runtime._createException(throwable);
		}
	}

	void _recycle() {
		// The object is cleared before the context goes back to the pool.
		_object = null;

		((_AbstractHomeObject)_home)._contexts._recycle(this);
	}

}
