package cydarex.ejipt;

import cydarex.ejipt._ejb._RemoteResults;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <tt>_Results</tt> hands out finder results to remote clients as
 * batches of entity stubs.
 *
 */
final class _Results extends UnicastRemoteObject implements _RemoteResults, _Constants
{
  //---------------------------------------
  // Instance fields
  //---------------------------------------

  // Maintains the home context for result stubs
  private final _EntityHomeObject _home;
  // Enumeration reference
  private final Enumeration _enumerator;
  // Result keys
  private final Collection _keys;
  // Result key iterators indexed by position
  private final Map _iterators;
  // Result batch size
  private final int _size;

  //---------------------------------------
  // Methods
  //---------------------------------------

  /**
   * Constructor #1
   */
  _Results (_EntityHomeObject home, Enumeration enumeration, int size)
    throws RemoteException {
    // The results object is exported on the home's results port.
    super (home._resultsPort);
    _home = home;
    _enumerator = enumeration;
    // Only _getNextBatch() works with this form. The indexed form needs _keys and _iterators.
    _keys = null; _iterators = null;
    _size = size;
  }

  /**
   * Constructor #2
   */
  _Results (_EntityHomeObject home, Collection keys, Iterator iterator, int size)
    throws RemoteException {
    super (home._resultsPort);
    _home = home;
    _enumerator = null; _keys = keys;
    // The map is synchronized because remote calls may arrive concurrently. The caller's iterator
    // serves position 0.
    _iterators = Collections.synchronizedMap(new HashMap(11));
    _iterators.put(new Integer(0), iterator);
    _size = size;
  }

  // Returns a batch of result stubs.
  public Object[] _getNextBatch() throws RemoteException {
    ArrayList results = new ArrayList(_size);
    Enumeration enumeration = _enumerator;
    // A batch stops at _size stubs or when the results run out. An empty array means nothing is
    // left.
    for (int i = 0; i < _size && enumeration.hasMoreElements(); i++)
      results.add(((_CallableObject)_home._createObject
        (enumeration.nextElement()))._getStub());
    return results.toArray();
  }
  
  // Returns a batch of result stubs at the designated position
  public Object[] _getNextBatch(int index) throws RemoteException {
    Integer position = new Integer(index);
    Iterator iterator;
    synchronized(_iterators)
    {
      // When no iterator is cached for this position, a fresh one is built from the keys and then
      // cached.
      if((iterator = (Iterator)_iterators.get(position)) == null)
      {
        iterator = _keys.iterator();
        for (int i = 0; i < _size; i++) iterator.next();
        _iterators.put(position, iterator);
      }
    }
    ArrayList results = new ArrayList(_size);
    // The iterator is advanced outside the map lock.
    for (int i = 0; i < _size && iterator.hasNext(); i++)
      results.add(((_CallableObject)_home._createObject
        (iterator.next()))._getStub());
    // A short batch means the iterator is exhausted, so its entry is dropped. A later call at this
    // position rebuilds it.
    if (results.size() < _size) _iterators.remove(position);
    return results.toArray();
  }
}
