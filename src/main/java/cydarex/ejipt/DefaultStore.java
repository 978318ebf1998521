package cydarex.ejipt;

import cydarex.ejipt._ejb._ObjectStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The store that homes use unless ejipt.storeClassName names another: one file per name in the
 * runtime directory, shared by all homes that name it. Stored objects are read back with the bean
 * classes.
 */
public class DefaultStore extends _ObjectStore {

    /**
     * Stores by file name, so homes naming one file share a store; guarded by getStore's class
     * lock.
     */
    private static final Map _stores = new HashMap();

    /**
     * Returns the store of the given file name, opening it on first use.
     */
    public static synchronized Store getStore(String fileName) throws ClassNotFoundException, IOException {
        Store store = (Store)_stores.get(fileName);
        // A failing open throws before the put, so nothing is cached and the next call opens
        // again.
        if (store == null) {
            store = new DefaultStore(fileName);
            _stores.put(fileName, store);
        }
        return store;
    }

    protected DefaultStore(String fileName) throws ClassNotFoundException, IOException {
        super(fileName);
    }

    protected ObjectInputStream createObjectInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // the bean classes first, then those of the current thread and of the container
                ClassLoader loader = Ejipt._beanLoader != null ? Ejipt._beanLoader : Thread.currentThread().getContextClassLoader();
                // The bean loader wins when set; classes it cannot find go to ObjectInputStream's
                // default resolution.
                try {
                    // Not initialized here, so reading an object runs no static initializers
                    // early.
                    return Class.forName(desc.getName(), false, loader);
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        };
    }

    protected ObjectOutputStream createObjectOutputStream(OutputStream out) throws IOException {
        // Classes are written by name only; resolveClass above finds them again when reading.
        return new ObjectOutputStream(out);
    }
}
