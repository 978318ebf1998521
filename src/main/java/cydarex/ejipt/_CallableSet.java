/*
 * Thread-safe hash set of _CallableProxy entries, built on _Set's bucket table and its size
 * limits. Entries are bucketed by the owning object's key hash and found either by key equality or
 * by object id plus hash. Before each add or remove, proxies that reached _queue are unlinked and
 * released under the system identity, and the table shrinks when it falls below its minimum size.
 * _clear unexports every entry and then empties the table and drains the queue.
 */
package cydarex.ejipt;

import cydarex.ejipt._util._Set;

import java.lang.ref.ReferenceQueue;

final
class _CallableSet extends _Set
{

	/**
	 * Proxies polled from here are cast to _CallableProxy, so only proxies are expected on this
	 * queue.
	 */
	final ReferenceQueue _queue = new ReferenceQueue();

    _CallableSet(int size) {
        super(size);
    }

    synchronized
    Object _get(Object id) {
        _Entry[] entries = _entries;
        for (
            _Entry e = entries[(id.hashCode() & 0x7fffffff) % entries.length];
            e != null;
            e = e._next
	    ) {
            _CallableProxy p = (_CallableProxy)e._object;
            if (p.equals(id)) {
                // May return null when the object has already been collected but its proxy has not
                // been drained yet.
                return p.get();
            }
        }
        return null;
    }

	synchronized 
	Object _get(long id, int hash) {
        _Entry[] entries = _entries;
        for (
            _Entry e = entries[(hash & 0x7fffffff) % entries.length];
            e != null;
            e = e._next
	    ) {
            _CallableProxy p = (_CallableProxy)e._object;
            // Both values must match, because different objects can share a bucket and even a key
            // hash.
            if (hash == p._key.hashCode() && id == p._objectId) {
                return p.get();
            }
        }
        return null;
    }
 
	synchronized
	void _add(_CallableObject obj) {
		_processQueue();
        _Entry[] entries = _entries;
	    // Grows to 2n + 1 buckets once the count passes the maximum, before the bucket index is
	    // computed.
	    if (++_size > _maxSize) {
			_adjust(entries.length * 2 + 1, _size);
	        entries = _rehash(entries);
        }
        int index = (obj._key.hashCode() & 0x7fffffff) % entries.length;
        entries[index] = new _Entry(obj._proxy, entries[index]);
	}
 
   	synchronized 
	void _remove(_CallableObject obj) {
		_processQueue();
		super._remove(obj._proxy);
	}
	
	public synchronized
	void _clear() {
        _Set._Iterator i = _iterator();
        while (i._iterate()) {
	        // Unexports each entry before the table is emptied, while the iterator can still reach
	        // every entry.
	        _AbstractHomeObject._unexport(i._object(), true);
        }
        super._clear();
        ReferenceQueue queue = _queue;
        while (queue.poll() != null);
    }
	
	private 
	void _processQueue() {
        _Entry[] entries = _entries;
        ReferenceQueue queue = _queue;
        boolean hasReferences = false;
        _LocalCaller caller = null;
        _CallableProxy p;
        while ((p = (_CallableProxy)queue.poll()) != null) {
			if (!hasReferences) {
				// Switches to the system identity once, only if at least one proxy is queued, and
				// restores the previous caller after all are released.
				caller = _LocalCaller._useSystem();
				hasReferences = true;
			}
			int index = ((p._key.hashCode() & 0x7fffffff) % entries.length);

			_Entry previous = null;
			for (_Entry e = entries[index]; e != null; e = e._next) {
				if (p == e._object) {
					p._release();
					if (previous == null) {
						entries[index] = e._next;
					 } 
					 else {
						previous._next = e._next;
					}
					_size--;
				}
				previous = e;
			}
        }
		if (hasReferences) {
			_LocalCaller._restore(caller);
		}
		if (_size < _minSize)
		{
			// Shrinks to (n - 1) / 2 buckets whenever the count is below the minimum, checked even
			// when nothing was drained.
			_adjust((entries.length - 1) / 2, _size);
			_rehash(entries);
		}
	}
	

}
