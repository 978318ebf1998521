package cydarex.ejipt;

import cydarex.ejipt._jta._Transaction;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Iterator;

import javax.ejb.EnterpriseBean;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The entity bean context implementation.
 */
final class _EntityContext
    extends _BeanContext
    implements EntityContext, XAResource
{

    /**
     * The entity bean home interface.
     */
    final _EntityHomeObject _home;

    /**
     * The object proxy, or null if it's not in use.
     */
    _CallableProxy _proxy;

    // Operation constants.
    private static final int _UPDATE = 0;
    private static final int _CREATE = 1;
    private static final int _REMOVE = 2;

    /**
     * State at the time of the last update.
     */
    private final Object[] _values;

    /**
     * true if this bean has been cached.
     */
    private boolean _isCached;

    /**
     * true if this bean has been loaded.
     */
    private boolean _isLoaded;

    /**
     * true if this bean has been modified, or null if undetermined.
     */
    private Boolean _isDirty;

    /**
     * The number of nested calls.
     */
    private int _nestedCalls;

    /**
     * Ongoing operation.
     */
    private int _operation;

    /**
     * Constructs the context.
     */
    _EntityContext(_EntityHomeObject home,
                   EntityBean bean,
                   boolean isFirst)
    {
        super(bean);

        _home = home;
        _values = new Object[_home._fields.length];
        _isFirst = isFirst;

        // Set the context under the current local caller's stack.
        _LocalCaller localCaller = _LocalCaller._get();
        localCaller._pushFrame(this);
        try {
            // The bean callback runs in a frame with no transaction; both pops run in finally
            // blocks so the caller's stack stays balanced even if the bean throws.
            localCaller._pushTransaction(0, null);
            try {
                ((EntityBean) _bean).setEntityContext(this);
            } catch (Throwable e) {
                throw _Runtime._createException(e);
            } finally {
                localCaller._popTransaction();
            }
        } finally {
            localCaller._popFrame();
            // The first-context flag holds only while setEntityContext runs and is cleared in
            // every case.
            _isFirst = false;
        }
    }

    /* (non-Javadoc)
     * @see javax.ejb.EntityContext#getPrimaryKey()
     */
    public Object getPrimaryKey() {
        return _getKey();
    }

    /* (non-Javadoc)
     * @see javax.transaction.xa.XAResource#isSameRM(javax.transaction.xa.XAResource)
     */
    public boolean isSameRM(XAResource resource) throws XAException {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see javax.transaction.xa.XAResource#recover(int)
     */
    public Xid[] recover(int param) throws XAException {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see javax.transaction.xa.XAResource#getTransactionTimeout()
     */
    public int getTransactionTimeout() throws XAException {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see javax.transaction.xa.XAResource#setTransactionTimeout(int)
     */
    public boolean setTransactionTimeout(int param) throws XAException {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see javax.transaction.xa.XAResource#start(javax.transaction.xa.Xid, int)
     */
    public void start(Xid xid, int flags) throws XAException {
        // TMJOIN marks the outermost entry for this transaction and resets the nesting count to
        // zero; any other flag is a nested re-entry and only increments it, so end() must see the
        // count drop below zero before it stores.
        if (flags == TMJOIN) {
            _object = (_AbstractObject) _proxy.get();

            /*
             * Retrieve the bean's state unless this is a create or it has
             * been created or loaded in this transaction.
             */
            if (_operation != _CREATE) {

                // Always load a shared bean at transaction start.
                if (_home._isDataShared) {
                    _isLoaded = false;
                }

                // Always store a modified bean in a new transaction.
                _isDirty = null;
            }

            // Reset the number of nested calls.
            _nestedCalls = 0;
        } else {

            // Update the number of nested calls.
            ++_nestedCalls;
        }
    }

    /* (non-Javadoc)
     * @see javax.transaction.xa.XAResource#end(javax.transaction.xa.Xid, int)
     */
    public void end(Xid xid, int flags) throws XAException {

        // Update the number of nested calls.
        --_nestedCalls;

        // Store the bean's state.
        if (_nestedCalls < 0 && flags == TMSUCCESS &&
            _operation != _REMOVE && _isDirty())
        {
            try {
                ((EntityBean) _bean).ejbStore();
                if (_home._manager != null) {
                    _home._manager._store(this);
                }
                // Setting the flag back to undetermined and taking a fresh image means a later
                // end() in the same transaction stores again only if a field actually changes
                // after this store.
                _isDirty = null;
                _updateImage();
            } catch (Throwable e) {
                throw _Runtime._createException(e);
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.transaction.xa.XAResource#prepare(javax.transaction.xa.Xid)
     */
    public int prepare(Xid xid) throws XAException {

        // Finish a create or a removal.
        if (_operation != _UPDATE) {
            // Creates and removes answer XA_OK so they still reach commit() or rollback(), which
            // finish them; plain updates are read-only and detach here.
            return XA_OK;
        }

        /*
         * Detach the bean from the proxy, to ensure that no object
         * invocation can occur after the first transaction phase.
         */
        _AbstractObject object = _object;
        // The field is cleared before the transaction is released, so _getObject falls back to the
        // proxy from here on.
        _object = null;
        object._releaseTransaction();
        return XA_RDONLY;
    }

    /* (non-Javadoc)
     * @see javax.transaction.xa.XAResource#commit(javax.transaction.xa.Xid, boolean)
     */
    public void commit(Xid xid, boolean isOnePhase)
        throws XAException
    {
        _AbstractObject object = _object;
        if (object != null) {
            // An object with no transaction while the nesting count is still non-negative means
            // this resource is not being completed for its outermost call, so commit leaves all
            // state untouched.
            if (object._transaction == null && _nestedCalls >= 0) {
                return;
            }

            // Complete a removal.
            if (_operation == _REMOVE) {

                /*
                 * Notify the bean that it's been removed, and recycle
                 * the context.
                 */
                object._removed();
                // A removed bean's context goes back to the home's pool; _recycle clears the
                // proxy, so no key or object survives the commit.
                _recycle();
            } else {
                _object = null;
                _operation = _UPDATE;
            }
            object._releaseTransaction();
        }
    }

    /* (non-Javadoc)
     * @see javax.transaction.xa.XAResource#rollback(javax.transaction.xa.Xid)
     */
    public void rollback(Xid xid) throws XAException {
        _AbstractObject object = _object;
        // The test mirrors commit: rollback acts on a detached context, an object still in a
        // transaction, or a completed outermost call.
        if (object == null || object._transaction != null ||
            _nestedCalls < 0)
        {
            // Cancel a create.
            if (_operation == _CREATE) {
                // The object may already have been detached in prepare(), so the removal notice is
                // sent only while one is still attached.
                if (object != null) {

                    /*
                     * Notify the bean that it's been removed, and
                     * recycle the context.
                     */
                    object._removed();
                }
                _recycle();
            } else if (_calls < 0) {

                // Recycle the context.
                _recycle();
            } else {
                _object = null;

                // Invalidate the loaded bean's state.
                if (!_home._isDataCached) {
                    _isLoaded = false;
                }
                _operation = _UPDATE;
            }
            if (object != null) {
                object._releaseTransaction();
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.transaction.xa.XAResource#forget(javax.transaction.xa.Xid)
     */
    public void forget(Xid xid) throws XAException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the home interface object.
     */
    _AbstractHomeObject _getHome() {
        return _home;
    }

    /**
     * Returns the attached object.
     */
    _AbstractObject _getObject() {
        // An attached object wins; otherwise the proxy's referent is used, which may be null once
        // it has been reclaimed.
        return _object != null ? _object
                               : _proxy == null ? null
                                                : (_AbstractObject)
                                                  _proxy.get();
    }

    /**
     * Returns the primary key; throws an exception if the object is detached.
     */
    Object _getKey() {
        if (_proxy == null) {
            throw new IllegalStateException(_Constants._INACTIVE$CONTEXT);
        }
        return _proxy._key;
    }

    /**
     * Returns true if this bean has been cached; throws an exception if
     * the object is detached.
     */
    boolean _isCached() {
        if (_proxy == null) {
            throw new IllegalStateException(_Constants._INACTIVE$CONTEXT);
        }
        return _isCached;
    }

    /**
     * Sets whether this bean has been cached; throws an exception if the
     * object is detached.
     */
    void _setCached(boolean value) {
        if (_proxy == null) {
            throw new IllegalStateException(_Constants._INACTIVE$CONTEXT);
        }
        _isCached = value;
    }

    /**
     * Returns true if this bean is modified.
     */
    boolean _isDirty() {
        if (_proxy == null) {
            throw new IllegalStateException(_Constants._INACTIVE$CONTEXT);
        }
        // A null flag means no caller has set it, so dirtiness is found by comparing every field
        // with the image taken at the last load or store.
        return _isDirty == null ? _isImageChanged() : _isDirty.booleanValue();
    }

    /**
     * Sets whether this bean is modified.
     */
    void _setDirty(boolean value) {
        if (_proxy == null) {
            throw new IllegalStateException(_Constants._INACTIVE$CONTEXT);
        }
        _isDirty = value ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Attaches the object to the context.
     */
    void _attach(_EntityObject object) {
        // A newly created bean counts as loaded, and the create state makes start() skip the
        // shared-data reload and the dirty reset.
        _proxy = ((_CallableObject) object)._proxy;
        _isLoaded = true;
        _operation = _CREATE;
    }

    /**
     * Performs a post-create operation on the bean.
     */
    void _postCreate(Object[] keys)
    {
        try {
            if (_home._manager != null) {
                _home._manager._postCreate(this, keys);
            }
            _updateImage();
        } catch (Throwable e) {
            throw _Runtime._createException(e);
        }
    }

    /**
     * Activates the bean, attaching it to the object.
     */
    void _activate(_AbstractObject object) {
        _proxy = ((_CallableObject) object)._proxy;
        try {
            if (_home._manager != null) {
                _home._manager._activate(this, _proxy._key);
            }
            ((EntityBean) _bean).ejbActivate();

            // A cached bean keeps its loaded state.
            if (_home._isDataCached) {
                // With cached data, the bean counts as loaded only if it was marked cached, so any
                // other activation loads before use.
                _isLoaded = _isCached;
            }
        } catch (Throwable e) {
            throw _Runtime._createException(e);
        }
    }

    /**
     * Passivates the bean, detaching it from the object.
     */
    void _passivate() {
        try {
            ((EntityBean) _bean).ejbPassivate();
        } catch (DeadlockException e) {
            throw e;
        } catch (Throwable e) {
            _Runtime._logException(e);
        }
        _clear();
    }

    /**
     * Loads this bean.
     */
    void _load() {
        if (!_isLoaded) {
            try {
                if (_home._manager != null) {
                    _home._manager._load(this);
                }
                ((EntityBean) _bean).ejbLoad();
                _isLoaded = true;
                _updateImage();
            } catch (Throwable e) {
                throw _Runtime._createException(e);
            }
        }
    }

    /**
     * Removes this bean.
     */
    void _remove()
        throws RemoveException
    {
        try {
            ((EntityBean) _bean).ejbRemove();
            if (_home._manager != null) {
                _home._manager._remove(this);
            }
            // The remove state is set only after ejbRemove and the manager both succeed; a failure
            // leaves the operation unchanged.
            _operation = _REMOVE;
        } catch (RemoveException e) {
            throw e;
        } catch (Throwable e) {
            throw _Runtime._createException(e);
        }
    }

    /**
     * Recycles this context.
     */
    void _recycle() {
        // The context is cleared before it is pooled, so a reused context never keeps the previous
        // bean's key, flags or image.
        _clear();
        ((_AbstractHomeObject) _home)._contexts._recycle(this);
    }

    /**
     * Releases the context.
     */
    void _release(boolean isLast) {
        // The flag is set before unsetEntityContext runs, so the bean can see during that call
        // that this is the last release.
        _isLast = isLast;
        _LocalCaller localCaller = _LocalCaller._get();
        localCaller._pushFrame(this);
        try {
            localCaller._pushTransaction(0, null);
            try {
                ((EntityBean) _bean).unsetEntityContext();
            } catch (Throwable e) {
                _Runtime._logException(e);
            } finally {
                localCaller._popTransaction();
            }
        } finally {
            localCaller._popFrame();
        }
    }

    /**
     * Returns true if the bean is stored.
     */
    boolean _isStored(Object key)
        throws IOException
    {
        Store store = ((_AbstractHomeObject) _home)._store;
        if (store == null) {
            throw new UnsupportedOperationException(_Constants._NO$STORE$INSTALLED);
        }
        return store.isStored(key);
    }

    /**
     * Returns keys to the stored beans.
     */
    Iterator _keys()
        throws ClassNotFoundException, IOException
    {
        Store store = ((_AbstractHomeObject) _home)._store;
        if (store == null) {
            throw new UnsupportedOperationException(_Constants._NO$STORE$INSTALLED);
        }
        return store.keys();
    }

    /**
     * Loads the bean's instance from the store.
     */
    void _loadInstance()
        throws ClassNotFoundException, IOException
    {
        Store store = ((_AbstractHomeObject) _home)._store;
        if (store == null) {
            throw new UnsupportedOperationException(_Constants._NO$STORE$INSTALLED);
        }
        store.loadInstance(_getKey(), _bean);
    }

    /**
     * Stores the bean's instance in the store.
     */
    void _storeInstance()
        throws IOException
    {
        Store store = ((_AbstractHomeObject) _home)._store;
        if (store == null) {
            throw new UnsupportedOperationException(_Constants._NO$STORE$INSTALLED);
        }
        // A detached context has no transaction, so the bean is stored at once rather than through
        // the store's XA resource.
        _Transaction transaction =
            _object == null ? null : _object._transaction;

        // Store the bean immediately
        if (transaction == null) {
            store.storeInstance(_getKey(), _bean);
        } else {

            // Store the bean within the current transaction.
            XAResource resource = store.getXAResource();
            try {

                // Enlist a resource with the object's transaction.
                transaction.enlistResource(resource);
                boolean success = false;
                try {
                    store.storeInstance(_getKey(), _bean);
                    success = true;
                } finally {

                    // Delist the resource from the object's transaction.
                    transaction.delistResource(resource, 
                     success ? XAResource.TMSUCCESS : XAResource.TMFAIL);
                }
            } catch (IOException e) {
                throw e;
            } catch (Throwable e) {
                throw _Runtime._createException(e);
            }
        }
    }

    /**
     * Removes the bean's instance from the store.
     */
    void _removeInstance()
        throws IOException
    {
        Store store = ((_AbstractHomeObject) _home)._store;
        if (store == null) {
            throw new UnsupportedOperationException(_Constants._NO$STORE$INSTALLED);
        }
        // As in _storeInstance, a detached context has no transaction, so the bean is removed at
        // once rather than through the store's XA resource.
        _Transaction transaction =
            _object == null ? null : _object._transaction;

        // Remove the bean immediately
        if (transaction == null) {
            store.remove(_getKey());
        } else {

            // Remove the bean within the current transaction.
            XAResource resource = store.getXAResource();
            try {

                // Enlist a resource with the object's transaction.
                transaction.enlistResource(resource);
                boolean success = false;
                try {
                    store.remove(_getKey());
                    success = true;
                } finally {

                    // Delist the resource from the object's transaction.
                    transaction.delistResource(resource,
                        success ? XAResource.TMSUCCESS : XAResource.TMFAIL);
                }
            } catch (IOException e) {
                throw e;
            } catch (Throwable e) {
                throw _Runtime._createException(e);
            }
        }
    }

    /**
     * Clears this context to a known state.
     */
    private void _clear() {
        _object = null;
        _proxy = null;
        _isCached = false;
        _isLoaded = false;
        _operation = _UPDATE;
        _clearImage();
    }

    /**
     * Returns true if this bean has been modified.
     */
    private boolean _isImageChanged() {
        EnterpriseBean bean = _bean;
        Field[] fields = _home._fields;
        Object[] values = _values;
        int index = values.length;
        // Fields are walked from last to first and the loop stops at the first difference; a field
        // that cannot be read is logged and treated as unchanged.
        while (--index >= 0) {
            Object oldValue = values[index];
            Object newValue = null;
            try {
                newValue = fields[index].get(bean);
                // Two nulls, or the same reference, count as equal; otherwise equals() decides, so
                // a null image value against a non-null field counts as a change.
                if (!(oldValue == newValue ||
                      oldValue != null && oldValue.equals(newValue)))
                {
                    return true;
                }
            } catch (Exception e) {
                _Runtime._logException(e);
            }
        }
        return false;
    }

    /**
     * Updates the image of the bean's state.
     */
    private void _updateImage() {
        EnterpriseBean bean = _bean;
        Field[] fields = _home._fields;
        Object[] values = _values;
        int index = values.length;
        while (--index >= 0) {
            try {
                // A field that cannot be read is logged and keeps its previous image value, so it
                // is never reported as changed.
                values[index] = fields[index].get(bean);
            } catch (Exception e) {
                _Runtime._logException(e);
            }
        }
    }

    /**
     * Clears the image of the bean's state.
     */
    private void _clearImage() {
        Object[] values = _values;
        int index = values.length;
        while (--index >= 0) {
            values[index] = null;
        }
    }
}
