/*
 * Static entry points that route persistence requests from entity bean code to the store of the
 * bean's home, reached through the entity context bound to the current thread. Each call checks
 * the context type first. When the thread is not running an entity bean, it throws
 * UnsupportedOperationException with a shared _Constants message. The instance-level calls take no
 * key and leave the context to supply what it acts on.
 */
package cydarex.ejipt;

import java.io.IOException;
import java.util.Iterator;

public final class StoreManager implements _Constants {

    public static Store getStore()
    {
        _BeanContext context = _LocalCaller._get()._getContext();
        if (context instanceof _EntityContext) {
            // Reads the home's _store field directly, which is null for an entity home configured
            // without a store name.
            return ((_AbstractHomeObject)((_EntityContext)context)._home)._store;
        }
        throw new UnsupportedOperationException(_NO$ENTITY$CONTEXT);
    }

    public static boolean isStored(Object primaryKey)
                           throws IOException
    {
        _BeanContext context = _LocalCaller._get()._getContext();
        if (context instanceof _EntityContext) {
            // Key lookups go through the context rather than straight to the store as getStore
            // does.
            return ((_EntityContext)context)._isStored(primaryKey);
        }
        throw new UnsupportedOperationException(_NO$ENTITY$CONTEXT);
    }

    public static Iterator keys()
                    throws ClassNotFoundException, IOException
    {
        _BeanContext context = _LocalCaller._get()._getContext();
        if (context instanceof _EntityContext) {
            return ((_EntityContext)context)._keys();
        }
        throw new UnsupportedOperationException(_NO$ENTITY$CONTEXT);
    }

    public static void loadInstance()
                       throws ClassNotFoundException, IOException
    {
        _BeanContext context = _LocalCaller._get()._getContext();
        if (context instanceof _EntityContext) {
            ((_EntityContext)context)._loadInstance();
            return;
        }
        throw new UnsupportedOperationException(_NO$ENTITY$CONTEXT);
    }

    public static void storeInstance()
                       throws IOException
    {
        _BeanContext context = _LocalCaller._get()._getContext();
        if (context instanceof _EntityContext) {
            ((_EntityContext)context)._storeInstance();
            return;
        }
        throw new UnsupportedOperationException(_NO$ENTITY$CONTEXT);
    }

    public static void remove()
               throws IOException
    {
        _BeanContext context = _LocalCaller._get()._getContext();
        if (context instanceof _EntityContext) {
            ((_EntityContext)context)._removeInstance();
            return;
        }
        throw new UnsupportedOperationException(_NO$ENTITY$CONTEXT);
    }

    private StoreManager()
    {
    }
}
