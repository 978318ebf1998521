/*
 * Answers EJBContext queries for a bean from its home, from the _AbstractObject bound to it (null
 * while the context is inactive) and from the current thread's _LocalCaller. Caller identity and
 * role checks use that caller's user, and rollback queries go to the bound object's transaction.
 * Subclasses supply the home and the activate, passivate and recycle steps that _AbstractObject
 * drives.
 */
package cydarex.ejipt;

import java.security.Identity;
import java.security.Principal;
import compat.java.security.acl.Group;
import java.util.Properties;

import javax.ejb.EJBContext;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EnterpriseBean;
import javax.ejb.TimerService;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

abstract class _BeanContext implements EJBContext, _Constants {

    _BeanContext(EnterpriseBean bean) {
        _bean = bean;
    }

    public final Properties getEnvironment() {
        return _getHome()._environment;
    }

    public final EJBHome getEJBHome() {
        return (EJBHome)_getHome()._getStub();
    }

    /**
     * Returns null while no object is bound.
     */
    public final EJBObject getEJBObject() {
        _CallableObject object = (_CallableObject)_getObject();

        return object == null ? null : (EJBObject)object._getStub();
    }

    // EJB 2.x methods: beans of EJB 1.1 have no local views and no timers.
    public final EJBLocalHome getEJBLocalHome() { throw new IllegalStateException(); }

    public final TimerService getTimerService() { throw new IllegalStateException(); }

    public final EJBLocalObject getEJBLocalObject() { throw new IllegalStateException(); }

    public final Principal getCallerPrincipal() {
        return _LocalCaller._get()._getUser();
    }

    /**
     * Identity is abstract, so an empty anonymous subclass wraps the caller principal's name.
     */
    public final Identity getCallerIdentity() {
        return new Identity(getCallerPrincipal().getName()){};
    }

    /**
     * An unknown role gives false. A Group role checks membership of the caller's user, and any
     * other principal must equal that user.
     */
    public final boolean isCallerInRole(String name) {
        Principal role = _Role._lookupUser(name);

        if (role == null)
            return false;
        if (role instanceof Group) {
            return ((Group)role).isMember(_LocalCaller._get()._getUser());
        }
        return role.equals(_LocalCaller._get()._getUser());
    }

    public final boolean isCallerInRole(Identity identity) {
        return isCallerInRole(identity.getName());
    }

    public UserTransaction getUserTransaction() {
        throw new IllegalStateException(_NOT$BEAN$MANAGED);
    }

    /**
     * True only for STATUS_MARKED_ROLLBACK. With no bound object or no transaction it throws
     * IllegalStateException. Checked exceptions from the transaction are rethrown as
     * RuntimeException with their message text, and runtime exceptions pass through unchanged.
     */
    public final boolean getRollbackOnly() {
        _AbstractObject object = _getObject();

        if (object != null) {
            if (object._transaction != null)
                try {
                    return object._transaction.getStatus()
                        == Status.STATUS_MARKED_ROLLBACK;
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e.toString());
                }
        }
        throw new IllegalStateException(_NO$TRANSACTION$CONTEXT);
    }

    public final void setRollbackOnly() {
        _AbstractObject object = _getObject();

        if (object != null) {
            if (object._transaction != null)
                try {
                    object._transaction.setRollbackOnly();
                    return;
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e.toString());
                }
        }
        throw new IllegalStateException(_NO$TRANSACTION$CONTEXT);
    }

    abstract _AbstractHomeObject _getHome();

    _AbstractObject _getObject() {
        return _object;
    }

    /**
     * Reading the key of an inactive context is an error, not a null.
     */
    Object _getKey() {
        if (_object == null)
            throw new IllegalStateException(_INACTIVE$CONTEXT);
        return ((_CallableObject)_object)._key;
    }

    abstract void _activate(_AbstractObject object);

    abstract void _passivate();

    abstract void _recycle();

    /**
     * Does nothing by default; subclasses that need to react to the release override it.
     */
    void _release(boolean failure) {
    }

    final EnterpriseBean _bean;
    _AbstractObject _object;
    _BeanContext _next;
    _BeanContext _prev;
    boolean _isFirst;
    boolean _isLast;
    /**
     * Incremented by _AbstractObject._activate each time an already attached context is used
     * again.
     */
    int _calls;
}
