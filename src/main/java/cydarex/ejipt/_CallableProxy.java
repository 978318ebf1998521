package cydarex.ejipt;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * The weak entry of a home or object in its _CallableSet. It keeps the object's key and id, so the
 * entry can be found and purged once the object has been collected, and the bean context bound to
 * the object, which then goes back to its home's pool.
 */
final class _CallableProxy extends WeakReference
{
    final Object _key;
    final long _objectId;
    _BeanContext _context;

    _CallableProxy(_CallableObject object, long objectId) {
        super(object);
        // Copied now because the referent may already be collected when the entry is found or
        // purged.
        _key = object._key;
        _objectId = objectId;
    }

    _CallableProxy(_CallableObject object, ReferenceQueue queue, long objectId) {
        super(object, queue);
        _key = object._key;
        _objectId = objectId;
    }

    /**
     * Called, under the system caller, once the object has been collected: the bean still bound to
     * it is passivated and its context recycled.
     */
    void _release() {
        _BeanContext context = _context;
        if (context != null) {
            // Cleared before passivating, so a repeated _release finds nothing to do.
            _context = null;
            try {
                context._passivate();
            } catch (Throwable e) {
                _Runtime._logException(e);
            }
            // Recycled even when passivation threw, so the context still returns to the pool.
            context._recycle();
        }
    }

    /**
     * Equal to the key of its object, and to the proxy of the same object.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof _CallableProxy) {
            _CallableProxy p = (_CallableProxy)obj;
            return _objectId == p._objectId && _key.equals(p._key);
        }
        // A bare key matches too, so a set can be searched by key; hashCode uses only the key to
        // agree with this.
        return _key.equals(obj);
    }

    public int hashCode() {
        return _key.hashCode();
    }
}
