/*
 * Session object: it keeps an expiration deadline, is owned by one caller at a time through a lock
 * count, and routes EJBObject calls to its bean's context. _invoke grabs the object, checks it is
 * neither removed nor expired, renewing the deadline unless it is fixed at creation, then
 * activates the bean and registers synchronization before calling it; _release undoes each grab.
 * Overdue objects go to the shared _Expirer, which marks them expired and later grabs each one
 * without waiting and removes it under its creator's caller id.
 */
package cydarex.ejipt;

import cydarex.ejipt._jta._Caller;
import cydarex.ejipt._util._Id;
import cydarex.ejipt._util._Service;

import java.lang.reflect.InvocationTargetException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

import javax.ejb.EJBObject;

// _SessionObject class
public abstract class _SessionObject extends _AbstractObject {
  /**
   * Id of the creating caller, restored by _expire so ejbRemove runs as that caller; remove clears
   * it.
   */
  private _Id _callerId;

  boolean _isExpired;
  long _expiration; // ms

  protected _SessionObject(_SessionHomeObject home) throws RemoteException {
    super(home, null);
    // Deadline is creation time plus the home's timeout, e.g. t + 900000 ms with the default.
    _expiration = System.currentTimeMillis() + home._timeout;
  }

  protected _SessionObject(_SessionHomeObject home, Object[] factories) throws RemoteException {
    super(home, null, factories);
    _expiration = System.currentTimeMillis() + home._timeout;
  }

  // EJBObject implementation (cont.)
  public Object getPrimaryKey() throws RemoteException {
    throw new RemoteException("Session Beans May Not Invoke the Method getPrimaryKey");
  }

  public boolean isIdentical(EJBObject obj) throws RemoteException {
    _SessionHomeObject home = (_SessionHomeObject)super._home;
    // Stateless objects of the same home count as identical, so the homes are compared; stateful
    // objects must match by stub.
    if (!home._isStateful) {
      RemoteObject x = (RemoteObject)home;
      Object y = obj.getEJBHome();
      return x.equals(y);
    }
    else {
      RemoteObject x = (RemoteObject)((_CallableObject)this)._getStub();
      return x.equals(obj);
    }
  }

  /**
   * A free object can be taken when it has no transaction, the caller's transaction, or tx mode
   * with low four bits equal to 2 (e.g. 0x12). Taking it pushes the transaction, records it in the
   * caller's grabbed set and sets the lock count to 1. The owning caller may re-enter only if
   * reentrant, which adds a lock; otherwise IllegalStateException. In other cases it waits via
   * _grabbing, or returns false if not waiting.
   */
  final synchronized boolean _grab(_LocalCaller caller, int tx, boolean reentrant, boolean waiting) {
    if (super._caller == null) {
      if (super._transaction == null ||
          super._transaction.equals(((_Caller)caller)._transaction) ||
          (tx & 0xf) == 2) {
        super._transaction = caller._pushTransaction(tx, super._transaction);
        caller._grabbeds._add(this);
        super._caller = caller;
        super._locks = 1;
        return true;
      }
    }
    else if (super._caller == caller) {
      if (reentrant) {
        super._transaction = caller._pushTransaction(tx, super._transaction);
        super._locks++;
        return true;
      }
      else {
        throw new IllegalStateException(_Constants._BEAN$NOT$REENTRANT);
      }
    }
    return waiting ? super._grabbing(caller, tx, reentrant) : false;
  }

  final synchronized void _release() {
    // When the caller reports the pop emptied the transaction, the object leaves it; once the last
    // lock goes, ownership is dropped and one waiting thread is woken.
    if (super._caller._popTransaction()) super._transaction = null;
    if (--super._locks <= 0) {
      super._caller._grabbeds._remove(this);
      super._caller = null;
      this.notify();
    }
  }

  final Object _invoke(_LocalCaller caller, _BeanMethod method, Object[] args)
                       throws InvocationTargetException, RemoteException {
    // Records whether this call holds the lock, so only then is it released or the context cleared
    // on failure.
    boolean grab = false;
    try {
      // Adjust alias
      caller._adjustAlias(method);

      // Check out object
      grab = _grab(caller, method._txMode, method._isReentrant, true);

      // Set context
      caller._setContext(((_CallableObject)this)._proxy._context, method._isolation);

      // Validate object
      _validate();

      if (method._isDirect) {
        // Invoke the EJBObject method
        return method._invoke(this, args);
      }
      else {
        // Activate object
        _activate();

        // Register synchronization
        _SessionContext context = (_SessionContext)((_CallableObject)this)._proxy._context;
        // Synchronization is registered only while the object is in a transaction.
        if (super._transaction != null) context._register();

        // Invoke the EJBObject method
        return method._invoke(((_BeanContext)context)._bean, args);
      }
    }
    catch (InvocationTargetException ex) {
      caller._setException(ex);
      throw ex;
    }
    catch (Throwable t) {
      if (grab) ((_CallableObject)this)._proxy._context = null;
      _InternalException ex = _Runtime._createException(t);
      caller._setException(ex);
      throw ex;
    }
    finally {
      try {
        caller._processTransaction(false);
      }
      finally {
        // Release object
        if (grab) _release();
      }
    }
  }

  public final void remove() {
    // Activate session bean
    _activate();

    // Invoke ejbRemove
    ((_SessionContext)((_CallableObject)this)._proxy._context)._remove();
    // Dropping the caller id after ejbRemove succeeds.
    _callerId = null;

    // Mark object as removed
    super._removed();
  }

  final void _attach(_SessionContext context, _Id callerId) {
    ((_CallableObject)this)._proxy._context = context;
    _callerId = callerId;
    context._attach(this);
  }

  final boolean _expire() {
    // Runs on the expirer thread, which has its own _LocalCaller; the creator's id and the
    // object's context frame are set up so removal runs in that context.
    final _LocalCaller caller = _LocalCaller._get();
    caller._setCallerId(_callerId);
    try {
      caller._pushFrame(((_CallableObject)this)._proxy._context);
      try {
        // Does not wait: if another caller owns the object, expiry gives up and returns false.
        if (!_grab(caller, 0, false, false)) return false;
        try {
          try {
            if (!super._isRemoved) remove();
          }
          catch (DeadlockException ex) {
            // On deadlock the object stays unremoved and false is returned; the finally block
            // still releases the grab.
            return false;
          }
          catch (Throwable t) {
            // Discard the context even though the removal failed
            ((_CallableObject)this)._proxy._context._recycle();
            super._removed();
          }
        }
        finally {
          _release();
        }
        return true;
      }
      catch (Throwable t) {
        // Errors during expiration are not propagated
        return false;
      }
      finally {
        caller._popFrame();
      }
    }
    finally {
      caller._clearCallerId();
    }
  }

  private void _validate() {
    if (super._isRemoved) {
      throw new _InternalException(new NoSuchObjectException(_Constants._OBJECT$REMOVED), false);
    }
    else if (_isExpired) {
      throw new _InternalException(new NoSuchObjectException(_Constants._OBJECT$EXPIRED), false);
    }
    else {
      long now = System.currentTimeMillis();
      if (_expiration < now) {
        // Expiry noticed here hands the object to the expirer, which marks it expired, and fails
        // this call.
        _expirer._enlist(this);
        throw new _InternalException(new NoSuchObjectException(_Constants._OBJECT$EXPIRED), false);
      }
      _SessionHomeObject home = (_SessionHomeObject)super._home;
      // Sliding timeout: with 900000 ms a call at now moves the deadline to now + 900000.
      if (!home._isFromCreate) _expiration = now + home._timeout;
    }
  }

  // inner _Expirer class
  static final class _Expirer extends _Service {
    _Expirer() {
      super(500);
    }

    public void run() {
      // Gives the service thread a _LocalCaller, which _expire fetches with _LocalCaller._get().
      _LocalCaller._create(null, null, null);
      super.run();
    }

    public void _enlist(Object object) {
      _SessionObject sessionObject = (_SessionObject)object;
      // Marked expired before enlisting so _validate and _Manager reject it at once.
      sessionObject._isExpired = true;
      super._enlist(object);
    }

    public boolean _isDelistable(Object object) {
      _SessionObject sessionObject = (_SessionObject)object;
      return sessionObject._expire();
    }
  }

  static final _Expirer _expirer = new _Expirer();
}
