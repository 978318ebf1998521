package cydarex.ejipt._ejb;

import cydarex.ejipt._util.RB;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumeration of a finder's result. It holds the first batch of elements; when _results is set,
 * the rest are fetched from the server in batches until an empty one comes back.
 */
public final class _Enumeration implements Enumeration, Serializable {
  private Object[] _objects;

  private int _index;

  private _RemoteResults _results;

  /**
   * A null first batch is an empty one.
   */
  public _Enumeration(Object[] objects, _RemoteResults results) {
    _objects = objects == null ? new Object[0] : objects;
    _results = results;
  }

  public synchronized boolean hasMoreElements() {
    // Loops until an element is in range or the source ends; a non-empty batch leaves the loop.
    while (_index >= _objects.length) {
      if (_results == null) {
        return false;
      }

      try {
        _objects = _results._getNextBatch();
        // Restarts at the head of each new batch.
        _index = 0;
      }
      catch (RemoteException ex) {
        // After a remote failure the enumeration is closed for good.
        _objects = new Object[0];
        _results = null;

        throw new RuntimeException(RB.getString(this, "_Collection.retrievalFailed"));
      }

      // An empty batch means the server has nothing more.
      if (_objects == null || _objects.length == 0) {
        _objects = new Object[0];
        _results = null;
      }
    }

    return true;
  }

  /**
   * Synchronized together with hasMoreElements, so the check and the read happen as one step.
   */
  public synchronized Object nextElement() {
    if (hasMoreElements()) {
      // hasMoreElements returned true, so _index is in range here.
      return _objects[_index++];
    }

    throw new NoSuchElementException();
  }
}
