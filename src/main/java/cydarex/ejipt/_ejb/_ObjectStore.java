/*
 * Keeps serialized key/value pairs in a file-backed store, with an in-memory chained hash table of
 * items over the blocks that `_RawStore` manages in the file. The constructor reads every used
 * block from the file through `_init` and links each item into the table, so lookups never scan
 * the file. Writes serialize the key and value into byte arrays first. They then either commit at
 * once through `_commitStore` and `_commitRemove`, or, while `_resource` reports a current `Xid`,
 * hand the buffers to that resource to commit later. Table growth and shrinkage go through
 * `_adjust` followed by `_rehash`, which must run in that order because `_adjust` replaces
 * `_items` before the old chains are moved.
 */
package cydarex.ejipt._ejb;

import cydarex.ejipt.Store;
import cydarex.ejipt._Constants;
import cydarex.ejipt._Runtime;
import cydarex.ejipt._util.RB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 *  <code>_ObjectStore</code> is an internal implementation of Store
 *  that uses a chained hash table to hold objects of type <code>Item</code>.
 *   The table grows when more than 3/4 full and shrinks when less
 *   than 1/4 full.
 */
public abstract class _ObjectStore extends _RawStore
  implements Store, _Constants {

    ////////////////////////////////////////////////////////////////////////
    //                                                                    //
    //                  ****   Instance variables   ****                  //
    //                                                                    //
    ////////////////////////////////////////////////////////////////////////
    
    /**
     * XA-capable store resource. While a transaction is active, store and
     * remove operations are recorded with this resource, which commits
     * them as appropriate.
     */
    private final _StoreResource _resource;

    /**
     * Intial capacity (must be prime).
     */
    private final int _capacity = 1031;

    /**
     * Bucket array. Each slot heads a singly linked chain through `_Item._next`, and a slot is
     * chosen by `(hashCode & 0x7FFFFFFF) % length`. For hash -5 at capacity 1031 that is
     * 2147483643 % 1031 = 340.
     */
    private _RawStore._Item[] _items;

    /**
     * Instance is rehashed when size &gt; maxSize.
     */
    private int _maxSize;

    /**
     * Instance is rehashed when size &lt; minSize.
     */
    private int _minSize;

    /**
     * Current size.
     */
    private int _size;

    
    ////////////////////////////////////////////////////////////////////////
    //                                                                    //
    //                    ****   Initialization   ****                    //
    //                                                                    //
    ////////////////////////////////////////////////////////////////////////

    protected _ObjectStore(final String fileName)
    throws ClassNotFoundException, IOException {
        // The backing file lives in a `runtime` subdirectory of the EJB directory, and `_RawStore`
        // opens it for reading and writing.
        super(new File(_Runtime._getEjbDir(),
            "runtime" + File.separator + fileName));
        // The resource must exist before any public write can run, because `store`,
        // `storeInstance` and `remove` ask it for the current `Xid`.
        _resource = new _StoreResource(this);
        // Sets up an empty table of the initial capacity before loading, so `_addItem` has buckets
        // and limits to work with. At 1031 that gives `_maxSize` 773 and `_minSize` 0.
        _adjust(_capacity, 0);
        // `_init` walks the file's blocks, rebuilds the free list and returns one item per used
        // block, each with its key already deserialized.
        final ArrayList itemList = _init();
        final int length = itemList.size();
        for (int i = 0; i < length; i++) {
            // Loading more than 773 stored items makes `_addItem` grow the table during
            // construction, exactly as later inserts would.
            _addItem((_RawStore._Item) itemList.get(i));
        }
    }


    ////////////////////////////////////////////////////////////////////////
    //                                                                    //
    //                    ****   Store interface   ****                   //
    //                                                                    //
    //        This section describes the public Store interface.          //
    ////////////////////////////////////////////////////////////////////////

    /**
     * @inheritDoc
     */
    public XAResource getXAResource() {
        // Callers enlist this resource in a transaction, and while it reports an `Xid`, writes are
        // only recorded rather than applied.
        return _resource;
    }

    /**
     * @inheritDoc
     */
    public boolean isStored(final Object key) throws IOException {
        // True only when a key equal to this one is in the table. A null key, or a stored key
        // whose class can no longer be loaded, counts as absent.
        return _getItem(key) != null;
    }

    /**
     * @inheritDoc
     */
    public Iterator keys() throws ClassNotFoundException, IOException {
        // Pre-load all keys while holding the lock.
        final ArrayList itemList = new ArrayList(_size);
        // The snapshot is taken under the store lock, so concurrent adds, removes or rehashes
        // cannot change the chains while they are walked.
        synchronized (this) {
            final _RawStore._Item[] items = _items;
            for (int i = 0, length = items.length; i < length; i++) {
                for (_RawStore._Item item = items[i]; item != null; item = item._next) {
                    itemList.add(item);
                    item._getKey();
                }
            }
        }
        // The iterator works on this array copy, so later changes to the table do not alter which
        // items it visits.
        return new _Iterator((_RawStore._Item[])
            itemList.toArray(new _RawStore._Item[itemList.size()]));
    }

    /**
     * @inheritDoc
     */
    public Object retrieve(final Object key)
    throws ClassNotFoundException, IOException {
        // A missing key yields null here rather than an exception, unlike `loadInstance`.
        final _RawStore._Item item = _getItem(key);
        if (item != null) {
            // The value comes back as the raw serialized bytes, loaded from the file if its soft
            // reference was cleared, and only now is it deserialized through the subclass's input
            // stream.
            final byte[] value = (byte[]) item._getValue();
            if (value != null) {
                return createObjectInputStream
                    (new ByteArrayInputStream(value)).readObject();
            }
        }
        return null;
    }

    /**
     * @inheritDoc
     */
    public void store(Object key, final Object value) throws IOException {
        // Null keys are rejected because the table hashes on `key.hashCode()` and `_getItem`
        // treats a null key as never stored.
        if (key == null) {
            throw new IllegalArgumentException(
                RB.getString(this, "_ObjectStore.nullKey"));
        }
        // The key and the value are both serialized into this one buffer in turn. The key bytes
        // are copied out with `toByteArray` before `reset` empties the buffer for the value.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Serialize the key with a plain ObjectOutputStream.
        new ObjectOutputStream(bytes).writeObject(key);
        final byte[] keyBuffer = bytes.toByteArray();
        // Serialize the value.
        bytes.reset();
        // The value, unlike the key, goes through the subclass's stream hook, which may change how
        // objects are written.
        createObjectOutputStream(bytes).writeObject(value);

        // If transaction, save key/value and don't commit until transaction.
        final Xid xid = _resource._getXid();
        // Without a transaction the write lands in the table and the file at once. Otherwise the
        // key object and both byte arrays are recorded for the resource to pass to `_commitStore`
        // later.
        if (xid == null) {
            _commitStore(key, keyBuffer, bytes.toByteArray());
        } else {
            _resource._record(xid, _StoreResource._STORE,
                new Object[]{key, keyBuffer, bytes.toByteArray()});
        }
    }

    /**
     * @inheritDoc
     */
    public void loadInstance(final Object key, final Object instance)
    throws ClassNotFoundException, IOException {
        // Refills an existing object's persistent fields from the stored bytes, reading one object
        // per field in the order `_FieldManager` returns them. That order must match the order
        // `storeInstance` wrote them in.
        final _RawStore._Item item = _getItem(key);
        if (item != null) {
            final byte[] value = (byte[]) item._getValue();
            if (value != null) {
                final ObjectInputStream ois = createObjectInputStream
                    (new ByteArrayInputStream(value));
                final Field[] fields =
                    _FieldManager._getPersistentFields(instance.getClass());
                try {
                    for (int i = 0, length = fields.length; i < length; i++) {
                        fields[i].set(instance, ois.readObject());
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e.toString());
                }
                return;
            }
        }
        // Reached when the key is absent or the item has no value, so loading a missing instance
        // fails instead of leaving the fields untouched.
        throw new IllegalArgumentException(
            RB.getString(this, "_ObjectStore.notStored", key));
    }

    /**
     * @inheritDoc
     */
    public void storeInstance(Object key, final Object instance)
    throws IOException {
        if (key == null) {
            throw new IllegalArgumentException(
                RB.getString(this, "_ObjectStore.nullKey"));
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Serialize the key with a plain ObjectOutputStream.
        new ObjectOutputStream(bytes).writeObject(key);
        final byte[] keyBuffer = bytes.toByteArray();
        // Serialize the value.
        bytes.reset();
        // Writes each persistent field value as its own object on one stream rather than the
        // instance as a whole. This makes the stored form a plain sequence of field values.
        final ObjectOutputStream oos = createObjectOutputStream(bytes);
        // Serialize the value.
        final Field[] fields =
            _FieldManager._getPersistentFields(instance.getClass());
        try {
            for (int i = 0, length = fields.length; i < length; i++) {
                oos.writeObject(fields[i].get(instance));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e.toString());
        }

        // If transaction, save key/value and don't commit until transaction.
        final Xid xid = _resource._getXid();
        if (xid == null) {
            _commitStore(key, keyBuffer, bytes.toByteArray());
        } else {
            _resource._record(xid, _StoreResource._STORE,
                new Object[]{key, keyBuffer, bytes.toByteArray()});
        }
    }

    /**
     * @inheritDoc
     */
    public void remove(final Object key) throws IOException {
        // If transaction, save key and don't commit until transaction.
        final Xid xid = _resource._getXid();
        // Outside a transaction the removal happens immediately and fails for an unknown key.
        // Inside one, only the key is recorded, so that check is deferred until commit.
        if (xid == null) {
            _commitRemove(key);
        } else {
            _resource._record(xid, _StoreResource._REMOVE, key);
        }
    }

    /**
     * @inheritDoc
     */
    public synchronized void clear() throws IOException {
        // Resets the table to the initial 1031 buckets with size 0, then truncates the file and
        // empties the free-block list.
        _adjust(_capacity, 0);
        super._clear();
    }

    /**
     * Applies a store. A new key gets a fresh item and block. An existing key gets a new item
     * whose block may reuse the old item's file space, and that item takes the old one's place in
     * its chain.
     */
    final synchronized void _commitStore(final Object key, final byte[] keyBuffer,
    final byte[] valueBuffer) throws IOException {
        // The lookup, the file write and the chain update all happen under the store lock, so two
        // commits for the same key cannot both add an item.
        final _RawStore._Item item = _getItem(key);
        if (item == null) {
            _addItem(_create(key, keyBuffer, valueBuffer, null));
        } else {
            _replaceItem(item, _create(key, keyBuffer, valueBuffer, item));
        }
    }

    /**
     * Unlinks the item from the table, then frees its file block and drops its key and value
     * references. An unknown key raises `IllegalArgumentException` before anything changes.
     */
    final void _commitRemove(final Object key) throws IOException {
        final _RawStore._Item item = _removeItem(key);
        if (item == null) {
            throw new IllegalArgumentException(
                RB.getString(this, "_ObjectStore.notStored", key));
        }
        item._remove();
    }

    /**
     * Walks one chain, comparing keys with `equals`. An item whose key fails to deserialize with
     * `ClassNotFoundException` is skipped rather than aborting the lookup.
     */
    private synchronized _RawStore._Item _getItem(final Object key)
    throws IOException {
        if (key != null) {
            final _RawStore._Item[] items = _items;
            _RawStore._Item item =
                items[(key.hashCode() & 0x7FFFFFFF) % items.length];
            for (; item != null; item = item._next) {
                try {
                    if (item._getKey().equals(key)) {
                        return item;
                    }
                } catch (ClassNotFoundException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Counts the item first. Past `_maxSize` the table grows to `2n+1` buckets, for example 1031
     * to 2063 with new limits 1547 and 515, and the old chains are rehashed before the item is
     * linked in.
     */
    private void _addItem(final _RawStore._Item item) {
        _RawStore._Item[] items = _items;
        if (++_size > _maxSize) {
            // `_adjust` receives the already incremented size because it overwrites `_size`.
            _adjust(items.length * 2 + 1, _size);
            items = _rehash(items);
        }
        // The item's cached hash is used here, so inserting it never needs to deserialize its key.
        final int index = (item._hashCode & 0x7FFFFFFF) % items.length;
        item._next = items[index];
        items[index] = item;
    }

    /**
     * Swaps the new item into the old item's chain position and keeps the rest of the chain after
     * it. Both items hash alike because they share the same key, so the old item's bucket is the
     * right one.
     */
    private void _replaceItem(final _RawStore._Item oldItem,
    final _RawStore._Item newItem) {
        final _RawStore._Item[] items = _items;
        final int index = (oldItem._hashCode & 0x7FFFFFFF) % items.length;
        for (_RawStore._Item item = items[index], preItem = null;
        item != null; preItem = item, item = item._next) {
            if (item == oldItem) {
                if (preItem == null) {
                    items[index] = newItem;
                } else {
                    preItem._next = newItem;
                }
                newItem._next = oldItem._next;
                break;
            }
        }
    }

    /**
     * Unlinks the first item whose key equals this one. When the count drops below `_minSize`, the
     * table halves to `(n-1)/2` buckets, for example 2063 back to 1031, and the old chains are
     * rehashed into it.
     */
    private synchronized _RawStore._Item _removeItem(final Object key)
    throws IOException {
        if (key != null) {
            final _RawStore._Item[] items = _items;
            final int index = (key.hashCode() & 0x7FFFFFFF) % items.length;
            for (_RawStore._Item item = items[index], preItem = null;
            item != null; preItem = item, item = item._next) {
                try {
                    if (item._getKey().equals(key)) {
                        if (preItem == null) {
                            items[index] = item._next;
                        } else {
                            preItem._next = item._next;
                        }
                        // `_minSize` is 0 at the initial capacity, so the table never shrinks
                        // below 1031 buckets.
                        if (--_size < _minSize) {
                            _adjust((items.length - 1) / 2, _size);
                            _rehash(items);
                        }
                        return item;
                    }
                } catch (ClassNotFoundException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Replaces the bucket array with an empty one of the given capacity and derives the grow limit
     * as 3/4 and the shrink limit as 1/4 of it. For example, capacity 2063 gives 1547 and 515. At
     * or below the initial capacity the shrink limit is 0.
     */
    private void _adjust(final int capacity, final int size) {
        _items   = new _RawStore._Item[capacity];
        _size    = size;
        _maxSize = 3 * capacity / 4;
        _minSize = capacity <= _capacity ? 0 :
            capacity / 4;
    }

    /**
     * Moves every item from the old buckets into the array `_adjust` just installed, recomputing
     * each index from the cached hash. Each item's `_next` is saved before it is relinked, because
     * relinking overwrites that field.
     */
    private _RawStore._Item[] _rehash(final _RawStore._Item[] oldItems) {
        _RawStore._Item[] newItems = _items;
        int length = oldItems.length;
        while (length-- > 0) {
            _RawStore._Item item = oldItems[length];
            while (item != null) {
                final int index =
                    (item._hashCode & 0x7FFFFFFF) % newItems.length;
                final _RawStore._Item nextItem = item._next;
                item._next = newItems[index];
                newItems[index] = item;
                item = nextItem;
            }
        }
        return newItems;
    }

    /**
     * <code>_Iterator</code> is the default <code>Iterator</code>
     * for keys.  It is returned by <code>keys()</code>.
     */
    private static final class _Iterator
    implements Iterator {

        /**
         * The items used by the store.
         */
        private _RawStore._Item[] _items;

        /**
         * The next object to be returned by this iterator.
         */
        private Object _next;

        /**
         * Current index into keys.
         */
        private int _count;

        /**
         * The array may include items removed after the snapshot; their keys read back as null and
         * `hasNext` skips them.
         */
        _Iterator(final _RawStore._Item[] items) {
            _items = items;
        }

        /**
         * Advances over the snapshot until an item yields a non-null key and holds it in `_next`.
         * Any failure while loading a key is rethrown as an unchecked `RuntimeException`. Once the
         * snapshot is used up, `_items` is dropped so later calls return false quickly.
         */
        public boolean hasNext() {
            if (_next != null) {
                return true;
            }
            if (_items != null) {
                while (_count < _items.length) {
                    try {
                        _next = _items[_count++]._getKey();
                    } catch (Exception e) {
                        throw new RuntimeException(e.toString());
                    }
                    if (_next != null) {
                        return true;
                    }
                }
                _items = null;
            }
            return false;
        }

        /**
         * The key is returned and `_next` is cleared in the `finally` block, so each key is handed
         * out once and the following call to `hasNext` looks further on.
         */
        public Object next() {
            try {
                if (_next != null || hasNext()) {
                    return _next;
                }
                throw new NoSuchElementException();
            } finally {
                _next = null;
            }
        }

        /**
         * Removal is not supported through the iterator; callers use the store's `remove` instead.
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
