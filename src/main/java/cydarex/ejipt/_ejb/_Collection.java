/*
 * Read-only Collection over a first batch of objects plus a reported total size, which can pull
 * more batches from a _RemoteResults. When _results is null it is a plain local wrapper, and
 * contains, toArray and containsAll delegate to _objects; with _results set, those throw. Each
 * iterator gets its own id from _nextId, walks _objects, then asks _getNextBatch(id) for more.
 * Mutators always throw.
 */
package cydarex.ejipt._ejb;

import cydarex.ejipt._util.RB;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class _Collection implements Collection, Serializable {
  /**
   * Given by the creator rather than counted from _objects, so it can cover results not yet
   * fetched.
   */
  private int _size;

  private Collection _objects;

  private _RemoteResults _results;

  private int _nextId;

  public _Collection(int size, Collection objects, _RemoteResults results) {
    _size = size;
    _objects = objects;
    _results = results;
  }

  public int size() {
    return _size;
  }

  public boolean isEmpty() {
    return _size == 0;
  }

  public boolean contains(Object o) {
    if (_results == null) {
      return _objects.contains(o);
    }

    throw new UnsupportedOperationException();
  }

  public Object[] toArray() {
    if (_results == null) {
      return _objects.toArray();
    }

    throw new UnsupportedOperationException();
  }

  public Object[] toArray(Object[] a) {
    if (_results == null) {
      return _objects.toArray(a);
    }

    throw new UnsupportedOperationException();
  }

  public synchronized Iterator iterator() {
    // Synchronized so concurrent calls each get a distinct id.
    return new _Iterator(_nextId++);
  }

  public boolean add(Object o) {
    throw new UnsupportedOperationException();
  }

  public boolean remove(Object o) {
    throw new UnsupportedOperationException();
  }

  public boolean containsAll(Collection c) {
    if (_results == null) {
      return _objects.containsAll(c);
    }

    throw new UnsupportedOperationException();
  }

  public boolean addAll(Collection c) {
    throw new UnsupportedOperationException();
  }

  public boolean removeAll(Collection c) {
    throw new UnsupportedOperationException();
  }

  public boolean retainAll(Collection c) {
    throw new UnsupportedOperationException();
  }

  public void clear() {
    throw new UnsupportedOperationException();
  }
  
  private final class _Iterator implements Iterator {
    
    private Iterator _iterator;
    
    private int _id;
    
    _Iterator(int id) {
      _iterator = _objects.iterator();
      _id = id;
    }
    
    public boolean hasNext() {
      if (_iterator == null) {
        return false;
      }
      
      if (_iterator.hasNext() == true) {
        return true;
      }
      
      // An _id of -1 means the server has no more batches, so no further fetch is made.
      if (_results != null && _id >= 0) {
        try {
          Collection c = Arrays.asList(_results._getNextBatch(_id));
          
          // A batch the same size as the first one means more may follow. With a first batch of
          // 50, a fetched 50 keeps going, while 20 marks the last batch.
          if (c.size() != _objects.size()) {
            /*
             * No more results on server
             */
             
            _id = -1;
          }

          _iterator = c.iterator();
          
          // An empty fetched batch ends the iteration.
          return _iterator.hasNext();
        }
        catch (RemoteException ex) {
          // After a failed fetch the iterator is finished; later hasNext calls return false.
          _id = -1;
          _iterator = null;
          
          throw new RuntimeException(RB.getString(this, "_Collection.retrievalFailed"));
        }
      }
      
      // Clearing the iterator makes every later hasNext call return false at once.
      _iterator = null;
      return false;
    }

    public Object next() {
      if (hasNext() == true) {
        return _iterator.next();
      }
      
      throw new NoSuchElementException();
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
}
