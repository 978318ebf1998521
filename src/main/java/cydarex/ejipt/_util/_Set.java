package cydarex.ejipt._util;

/**
 * An hashed set optimized for space and execution time.
 *
 */
public class _Set
{
    /**
     * The initial capacity.
     */
    protected final int _capacity;

    /**
     * The hashtable entries.
     */
    protected _Entry[] _entries;

    /**
     * The current size of this _Set.
     */
    protected int _size;

    /**
     * The maximum size of this _Set.
     */
    protected int _maxSize;

    /**
     * The minimum size of this _Set.
     */
    protected int _minSize;

    /**
     * Constructs an _Set.
     *
     * @param   capacity        The initial capacity of this _Set.
     */
    public _Set( int capacity) {
        // The starting capacity is kept as the minimum table length.
        _adjust( _capacity=capacity,0);
    }

    /**
     * Gets the size of this _Set.
     *
     * @return      The size of this Set.
     */
    public final int _size() { return _size; }

    /**
     * Gets an iterator for this set.
     *
     * @return      The iterator for this hashtable.
     */
    public final _Iterator _iterator() { return new _Iterator(); }

    /**
     * Gets whether or not this set contains the specified Object.
     *
     * @param   object          A Object which may be contained by this _Set.
     *
     * @return      true if this _Set contains the specified Object;
     *              false if the object is not contained.
     */
    public final boolean _contains( Object object) {
        // Null is never stored, so asking for it always gives false.
        if (object == null) return false;
        else {
            _Entry[] entries = _entries;
            // The mask keeps the bucket index non-negative even when the hash code is negative.
            _Entry entry = entries[(object.hashCode() & 0x7fffffff) % entries.length];
            while (entry != null) {
                if (entry._object.equals(object)) return true;
                else entry = entry._next;
            }
        }
        return false;
    }

    /**
     * Adds the specified Object to this set if it is not
     * already present.
     *
     * @param object    	The Object to be added to this _Set.
     *
     * @return      true if this set did not already contain the
     *              specified Object; false if this set already
     *              contains the specified Object.
     */
    public boolean _add( Object object) {
        // Null is refused and reported as not added.
        if (object == null) return false;
        else {
            _Entry[] entries = _entries;
            int index = (object.hashCode() & 0x7fffffff) % entries.length;
            for (_Entry entry = entries[index]; entry != null; entry = entry._next) {
                if (entry._object.equals(object)) return false;
            }
            // Grows past three quarters full, to twice the length plus one. For example, 11
            // becomes 23.
            if (++_size > _maxSize) {
                _adjust( (entries.length * 2) + 1, _size);
                // The larger empty array is installed first, then the old entries are moved into
                // it.
                entries = _rehash(entries);
                // The index has to be recomputed for the new table length.
                index = (object.hashCode() & 0x7fffffff) % entries.length;
            }
            // The wrapped object is stored at the head of the bucket chain, while lookups compare
            // against what the caller passes in.
            entries[index] = new _Entry(_wrap(object), entries[index]);
            return true;
        }
    }

    /**
     * Removes the specified Object from this set if it is present.
     *
     * @param object        The Object to be removed from this set, if present.
     *
     * @return      true if this set contained the specified element.
     */
    public boolean _remove( Object object) {
        if (object == null) return false;
        else {
            _Entry[] entries = _entries;
            int index = (object.hashCode() & 0x7fffffff) % entries.length;
            _Entry pred = null;
            for (_Entry entry = entries[index]; entry != null; entry = (pred=entry)._next) {
                if (entry._object.equals(object)) {
                    if (pred == null) entries[index] = entry._next;
                    else pred._next = entry._next;
                    if (--_size < _minSize) {
                        // Shrinks to half the length, rounded down, once the count falls below a
                        // quarter. This never happens at or below the initial capacity.
                        _adjust( (entries.length - 1) / 2, _size);
                        _rehash(entries);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Removes all of the elements from this _Set.
     */
    public void _clear() { _adjust( _capacity,0); }

    /**
     * Adjusts the hashtable to accommodate the specified capacity.
     *
     * @param capacity      The capacity of this _Set.
     * @param size          The size of this _Set.
     */
    protected final void _adjust( int capacity, int size) {
        _entries = new _Entry[capacity];
        _size = size;
        _maxSize = (3 * capacity) / 4;
        // A table at or below the initial capacity has a minimum of 0, so it never shrinks below
        // its starting size.
        _minSize = capacity <= _capacity ? 0 : capacity / 4;
    }

    /**
     * Performs a load factor rehash of all entries for
     * the specified entries.
     *
     * @param entries       the entries.
     *
     * @return      The newly created hashtable.
     */
    protected final _Entry[] _rehash( _Entry[] entries) {
        // Fills the array that _adjust has just created, reusing the existing entry objects.
        _Entry[] rehash = _entries;
        for (int i=entries.length; i-->0; ) {
            _Entry entry = entries[i];
            while( entry != null) {
                int index = (entry._object.hashCode() & 0x7fffffff) % rehash.length;
                _Entry next = entry._next;
                entry._next = rehash[index];
                rehash[index] = entry;
                entry = next;
            }
        }
        return rehash;
    }

    /**
     * Wraps the object as necessary; default method is to return
     * the object as passed.
     *
     * @param object        The object that needs wrapping.
     *
     * @return      The wrapped object.
     */
    Object _wrap( Object object) { return object; }

    /**
     * An _Set.Entry.
     */
    public static final class _Entry
    {
        /**
         * The _Entry object.
         */
        public final Object _object;

        /**
         * The next _Set.Entry.
         */
        public _Entry _next;

        /**
         * Constructs an _Set.Entry.
         *
         * @param object        The Object from this _set.
         * @param next          The next Object._Set.Entry.
         */
        public _Entry( Object object, _Entry next) {
            _object = object;
            _next = next;
        }
    }
    
    /**
     * An iterator of an _Set.
     */
    public final class _Iterator
    {
        /**
         * The number of entries returned.
         */
        private int _count;
        
        /**
         * The next index.
         */
        private int _index = -1;
        
        /**
         * The current entry.
         */
        private _Entry _entry;
        
        /**
         * The previous entry item during a remove/next.
         */
        private _Entry _previous;
        
        /**
         * Iterates to the next entry.
         *
         * @return  true if there is a next entry; false when iterated
         *          to the end.
         */
        public boolean _iterate() {
            // Counting returned entries bounds the bucket scan, so it cannot run past the last
            // filled bucket.
            if (_count++ < _size) {
                // After a remove, the walk continues from the predecessor that was recorded.
                _Entry entry = _entry == null ? _previous : _entry;
                if (entry == null || entry._next == null) {
                    int i = _index;
                    _Entry[] entries = _entries;
                    do {i++;
                    } while ((entry = entries[i]) == null);
                    _index = i;
                    _entry = entry;
                } else _entry = entry._next;
                return true;
            }
            _entry = null;
            return false;
        }
        
        /**
         * Removes the current entry from the _Set.
         */
        public void _remove() {
            if (_entry == null) throw new IllegalStateException();
            else {
                _Entry entry = _entries[_index];
                if (entry == _entry) {
                    // Moving _index back makes the next scan revisit this bucket, whose head is
                    // now the removed entry's successor.
                    _entries[_index--] = _entry._next;
                    _previous = null;
                } else {
                    while (entry._next != _entry) entry = entry._next;
                    entry._next = _entry._next;
                    _previous = entry;
                }
                _entry = null;
                // Both counters drop together so iteration still ends after the remaining entries.
                // The table is not resized here.
                _count--;
                _size--;
            }
        }
        
        /**
         * Gets the current entry object.
         * 
         * @return  the current object.
         */
        public Object _object() {
            if (_entry == null) throw new IllegalStateException();
            return _entry._object;
        }
    }
}
