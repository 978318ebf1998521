/*
 * Persistence contract keyed by primary key: an existence check, key iteration, whole-object
 * retrieve and store, loading state into or saving state from an existing instance, removal and
 * clearing, plus an XAResource for taking part in distributed transactions.
 */
package cydarex.ejipt;

import java.io.IOException;
import java.util.Iterator;

import javax.transaction.xa.XAResource;

public interface Store {

    public XAResource getXAResource();

    public boolean isStored(Object primaryKey)
                        throws IOException;

    public Iterator keys()
                    throws ClassNotFoundException, IOException;

    public Object retrieve(Object primaryKey)
                      throws ClassNotFoundException, IOException;

    public void store(Object primaryKey, Object instance)
                  throws IOException;

    public void loadInstance(Object primaryKey, Object instance)
                        throws ClassNotFoundException, IOException;

    public void storeInstance(Object primaryKey, Object instance)
                         throws IOException;

    public void remove(Object primaryKey)
               throws IOException;

    public void clear()
           throws IOException;
}
