package cydarex.ejipt._ejb;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The server side of a finder result handed out in batches: each call returns the next stubs, and
 * an empty array when none are left.
 */
public interface _RemoteResults extends Remote {

  /**
   * Returns the next batch of an enumeration.
   */
  Object[] _getNextBatch() throws RemoteException;

  /**
   * Returns the next batch of the iterator with the given id over a collection.
   */
  Object[] _getNextBatch(int index) throws RemoteException;
}
