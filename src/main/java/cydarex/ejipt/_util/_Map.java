package cydarex.ejipt._util;

/**
 * An hashed map optimized for space and execution time.
 *
 * @see java.util.Hashtable
 */
public class _Map
{
    /**
     * The initial capacity.
     */
    protected final int _capacity;
    
    /**
     * The hashtables entries.
     */
    protected _Entry[] _entries;
    
    /**
     * The current size of this _Map.
     */
    protected int _size;
    
    /**
     * The maximum size of this _Map.
     */
    protected int _maxSize;
    
    /**
     * The minimum size of this _Map.
     */
    protected int _minSize;
    
    /**
     * Constructs an _Map.
     *
     * @param   capacity    The initial capacity of this _Map.
     */
    public _Map( int capacity) {
        // Records the starting capacity, which later serves as the floor below which the table
        // never shrinks.
        _adjust( _capacity=capacity, 0);
    }
    
    /**
     * Gets the size of this _Map.
     *
     * @return  The size of this hashtable.
     */
    public final int _size() { return _size; }
    
    /**
     * Gets an iterator for this hashtable.
     *
     * @return  The iterator for this hashtable.
     */
    public final _Iterator _iterator() { return new _Iterator(); }
    
    /**
     * Gets the value to which the specified key is mapped in this hashtable.
     *
     * @param   key a key in the hashtable.
     *
     * @return  the value to which the key is mapped in this hashtable;
     *          <code>null</code> if the key is not mapped to any value in
     *          this hashtable.
     */
    public Object _get( Object key) {
        // A null key is never stored, so looking one up always returns null.
        if (key != null) {
            _Entry[] entries = _entries;
            // The mask clears the sign bit so the modulo always gives a valid, non-negative bucket
            // index.
            _Entry entry = entries[(key.hashCode() & 0x7fffffff) % entries.length];
            while (entry != null)
            {
                if (entry._key.equals(key)) return entry._value;
                else entry = entry._next;
            }
        }
        return null;
    }
    
    /**
     * Adds the specified (key, value) pair in this hashtable.
     *
     * @param key   the hashtable key.
     * @param value the value.
     *
     * @return  the previous value of the specified key in this
     *          hashtable, or <code>null</code> if it did not have one.
     */
    public Object _put( Object key, Object value) {
        // A null key is silently ignored and the method returns null, as if nothing had been
        // mapped.
        if (key != null) {
            _Entry[] entries = _entries;
            int index = (key.hashCode() & 0x7fffffff) % entries.length;
            for (_Entry entry = entries[index]; entry != null; entry = entry._next) {
                if (entry._key.equals(key)) {
                    Object object = entry._value;
                    entry._value = value;
                    return object;
                }
            }
            // Grows when the count passes three quarters of the table length. For example, 11
            // buckets give a limit of 8, and the table then grows to 23 buckets.
            if (++_size > _maxSize) {
                // _adjust must run first: it installs the empty, larger array that _rehash then
                // fills from the old one.
                _adjust( (entries.length * 2) + 1, _size);
                entries = _rehash(entries);
                // The bucket index has to be recomputed because the table length has changed.
                index = (key.hashCode() & 0x7fffffff) % entries.length;
            }
            // New entries go at the head of the bucket chain. Only new keys are wrapped; lookups
            // still compare against the unwrapped key passed in.
            entries[index] = new _Entry(_wrap(key), value, entries[index]);
        }
        return null;
    }
    
    /**
     * Removes the specified key from this Map.  Does nothing
     * if the key is not present in this hashtable.
     *
     * @param   key the key that needs to be removed.
     *
     * @return  The previous value of the specified key in this
     *          hashtable, or <code>null</code> if it did not have
     *          one.
     */
    public Object _remove( Object key) {
        if (key != null) {
            _Entry[] entries = _entries;
            int index = (key.hashCode() & 0x7fffffff) % entries.length;
            _Entry prior = null;
            for (_Entry entry = entries[index]; entry != null; entry = (prior=entry)._next) {
                if (entry._key.equals(key)) {
                    // Removing the head of a chain replaces the bucket slot; any other entry is
                    // unlinked from its predecessor.
                    if (prior == null) entries[index] = entry._next;
                    else prior._next = entry._next;
                    if (--_size < _minSize) {
                        // Shrinks to about half the length once the count falls below a quarter of
                        // it. For example, 23 buckets shrink to 11.
                        _adjust( (entries.length - 1) / 2, _size);
                        _rehash(entries);
                    }
                    return entry._value;
                }
            }
        }
        return null;
    }
    
    /**
     * Removes all of the mappings from this _Map.
     */
    public void _clear() { _adjust( _capacity, 0); }
    
    /**
     * Adjusts the hash table to accommodate the specified capacity.
     *
     * @param capacity      The capacity of this _Map.
     * @param size          The size of this _Map.
     */
    protected final void _adjust( int capacity, int size) {
        _entries = new _Entry[capacity];
        _size = size;
        _maxSize = (3 * capacity) / 4;
        // Tables at or below the initial capacity never shrink, so the table cannot drop below its
        // starting size.
        _minSize = capacity <= _capacity ? 0 : capacity / 4;
    }
    
    /**
     * Performs a load factor rehash of all entries for
     * the specified entities.
     *
     * @param entries   the entities.
     *
     * @return  The newly created hash table.
     */
    protected final _Entry[] _rehash( _Entry[] entries) {
        // Moves each old entry into the array that _adjust just installed, reusing the entry
        // objects instead of creating new ones.
        _Entry[] rehash = _entries;
        for (int i=entries.length; i-->0; ) {
            _Entry entry = entries[i];
            while( entry != null) {
                int index = (entry._key.hashCode() & 0x7fffffff) % rehash.length;
                _Entry next = entry._next;
                entry._next = rehash[index];
                rehash[index] = entry;
                entry = next;
            }
        }
        return rehash;
    }
    
    /**
     * Wraps the key as necessary; default method is to return
     * the key as passed.
     *
     * @param key   The key that needs wrapping.
     *
     * @return      The wrapped key.
     */
    Object _wrap( Object key) { return key; }
    
    /**
     * An _Map.Entry.
     */
    public static final class _Entry
    {
        /**
         * The key.
         */
        public final Object _key;
        
        /**
         * The optional value.
         */
        public Object _value;
        
        /**
         * The next Object._Entry.
         */
        public _Entry _next;
        
        /**
         * Constructs an _Map.Entry.
         *
         * @param key       The Object._Map.Entry key.
         * @param value     The Object._Map.Entry value (optional).
         * @param next      The next Object._Map.Entry.
         */
        public _Entry( Object key, Object value, _Entry next) {
            _key = key;
            _value = value;
            _next = next;
        }
    }
    
    /**
     * An iterator of an _Map.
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
            // Stops after _size entries. Because of this, the bucket scan below never runs past
            // the last filled bucket.
            if (_count++ < _size) {
                // After a remove, _entry is null and _previous marks where to continue along the
                // chain.
                _Entry entry = _entry == null ? _previous : _entry;
                if (entry == null || entry._next == null) {
                    int i = _index;
                    _Entry[] entries = _entries;
                    // Skips empty buckets until the next non-null chain head is found.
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
         * Removes the current entry from the _Map.
         */
        public void _remove() {
            if (_entry == null) throw new IllegalStateException();
            else {
                _Entry entry = _entries[_index];
                if (entry == _entry) {
                    // Decrementing _index makes the next call scan this same bucket again, where
                    // the removed entry's successor is now the head.
                    _entries[_index--] = _entry._next;
                    _previous = null;
                } else {
                    while (entry._next != _entry) entry = entry._next;
                    entry._next = _entry._next;
                    _previous = entry;
                }
                _entry = null;
                // Both counts drop so the iterator still stops correctly at the new size. Removing
                // through the iterator never shrinks the table.
                _count--;
                _size--;
            }
        }

        /**
         * Gets the current entry key.
         * 
         * @return  the current key.
         */
        public Object _key() {
            if (_entry == null) throw new IllegalStateException();
            return _entry._key;
        }
        
        /**
         * Gets the current entry value.
         * 
         * @return  the current value.
         */
        public Object _value() {
            if (_entry == null) throw new IllegalStateException();
            return _entry._value;
        }
    }
}
