/*
 * Manages a random-access file as a sequence of variable-size blocks holding serialized key and
 * value bytes. Each block is laid out as an int size, a flag byte, the key length and key bytes,
 * the value length and value bytes, and a trailing copy of the size. The trailing copy lets
 * `_expand` step back to the previous block. Free blocks are kept in `_freeBlocks` sorted by size:
 * `_allocate` takes from that list or appends to the file, and `_expand` returns blocks to it,
 * merging with free neighbours. `_Item` and `_Reference` remember file addresses and hold loaded
 * keys and values through soft references, so either can be reloaded from the file after the
 * collector clears it.
 */
package cydarex.ejipt._ejb;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;

abstract class _RawStore
  extends RandomAccessFile {

    /**
     * Width of the int length fields, of the key and value lengths, and of the trailing size copy.
     */
    private static final int _SIZE   = 4;
    /**
     * Header width is the int size plus the one-byte free/used flag, so a block's key length
     * starts `_HEADER` bytes after the block address.
     */
    private static final int _HEADER = 4+1;
    private static final int _FOOTER = 4;
    private static final byte _FREE  = (byte) 0x0;
    private static final byte _USED  = (byte)((char) -1);

    /**
     * Free blocks in ascending size order. Blocks of equal size may appear in any order, which is
     * why `_remove` searches both ways from a match.
     */
    private final ArrayList _freeBlocks = new ArrayList();

    _RawStore(final File file)
    throws IOException {
        super(file, "rw");
    }

    protected abstract ObjectInputStream createObjectInputStream(InputStream in)
        throws IOException, StreamCorruptedException;

    protected abstract ObjectOutputStream createObjectOutputStream(OutputStream out)
        throws IOException;

    /**
     * Must run once on an open file before any other use. It walks the blocks from offset 0 by
     * their header sizes, which relies on the sizes tiling the file exactly. Free blocks go into
     * the free list, and each used block becomes an item whose key address points just past the
     * header.
     */
    final ArrayList _init()
    throws ClassNotFoundException, IOException {
        // Read block headers to determine free and used blocks.
        final ArrayList itemList = new ArrayList(1000);
        int size;
        for (long address = 0; address < length(); address += size) {
            seek(address);
            size = readInt();
            if (_FREE == readByte()) {
                _insert(new _Block(address, size));
            } else {
                final long key = getFilePointer();
                // After `_retrieve` reads the key, the file pointer sits on the value length,
                // which becomes the item's value address. The value itself is not read.
                itemList.add(new _Item
                    (key, _retrieve(key, true), getFilePointer()));
            }
        }
        return itemList;
    }

    // Store raw item
    final _Item _create(final Object key, final byte[] keyBuffer,
    final byte[] valueBuffer, final _Item oldItem) throws IOException {
        // Builds the item with both objects held in memory and then fills in the file addresses.
        // The value address is the key address plus 4 plus the key length, which is where the
        // value's length field begins.
        final _Item item = new _Item(key, valueBuffer);
        item._key._address =
            _store(keyBuffer, valueBuffer, oldItem == null ? -1 : oldItem._key._address);
        item._value._address = item._key._address + _SIZE + keyBuffer.length;
        return item;
    }

    // Clears the contents of the store.
    void _clear() throws IOException {
        // Truncating to zero length leaves no blocks, so the free list must be emptied too or
        // `_allocate` would hand out addresses past the end of the file.
        setLength(0);
        _freeBlocks.clear();
        _freeBlocks.trimToSize();
    }

    /** Allocates a used block with the specified size and returns its address. */
    private long _allocate(final int size)
    throws IOException {
        // A probe of the requested size finds either an equal-size block or the insertion point of
        // the smallest larger one, so the block chosen is at least as big as requested.
        int index = Collections.binarySearch(_freeBlocks, new _Block(size));
        if (index < 0) {
            index = -index - 1;
        }
        if (index < _freeBlocks.size()) {
            final _Block block = (_Block) _freeBlocks.remove(index);
            final long address = block._address;
            // Splits only when the remainder is at least as big as the request. For a request of
            // 137 from a 400-byte block, the front 137 bytes become used and 263 stay free. A
            // 200-byte block would be used whole.
            if (block._size >= 2 * size) { // split block
                seek(address);
                // The sequence writes the used part's header and its trailing size. The pointer
                // then sits exactly at the remainder's start, so its header follows directly, and
                // finally the remainder's trailing size is written before the remainder goes back
                // on the free list.
                writeInt(size);
                writeByte(_USED);
                seek(address + size - _SIZE);
                writeInt(size);
                block._address += size;
                block._size -= size;
                writeInt(block._size);
                writeByte(_FREE);
                seek(block._address + block._size - _SIZE);
                writeInt(block._size);
                _insert(block);
            } else { // use entire block
                // A whole block keeps its recorded size. Writing -1 from the flag byte onward
                // makes the flag no longer read as `_FREE`, and the three bytes after it are
                // overwritten by the key length that `_store` writes next.
                seek(address + _HEADER - 1);
                writeInt(-1);
            }
            return address;
        } else { // create new block
            // With no free block large enough, the new block is appended at the end of the file
            // with its header and trailing size.
            final long address = length();
            seek(address);
            writeInt(size);
            writeByte(_USED);
            seek(address + size - _SIZE);
            writeInt(size);
            return address;
        }
    }

    /** Stores key and value bytes and returns the address of the key. */
    private synchronized long _store(final byte[] keyBuffer,
    final byte[] valueBuffer, final long address)
    throws IOException {
        // Total block size. For a 20-byte key and a 100-byte value this is 5 + 4 + 20 + 4 + 100 +
        // 4 = 137.
        final int size = _HEADER + _SIZE + keyBuffer.length + _SIZE + valueBuffer.length + _FOOTER;
        long result = -1;
        _Block block = null;
        // `address` is the old key address, or -1 for a new item. The old block starts `_HEADER`
        // bytes before it, and its recorded size decides whether the new bytes fit in place.
        if (address > 0) {
            block = new _Block(address - _HEADER, 0);
            seek(block._address);
            block._size = readInt();
            if (size <= block._size) {
                result = address;
                block = null;
            }
        }
        if (result < 0) {
            result = _allocate(size) + _HEADER;
        }
        // Store key and value
        seek(result);
        writeInt(keyBuffer.length);
        write(keyBuffer);
        writeInt(valueBuffer.length);
        write(valueBuffer);
        // When the data moved to a new block, the old block is freed only after the new bytes are
        // written.
        if (block != null) {
            _expand(block._address);
        }
        return result;
    }

    // Retrieves key or value bytes from specified address.
    private synchronized Object _retrieve(final long address, final boolean isKey)
    throws ClassNotFoundException, IOException {
        // Reads a length-prefixed byte array. Keys are deserialized through the subclass stream,
        // while values come back as the raw bytes for the caller to deserialize.
        seek(address);
        final byte[] buffer = new byte[readInt()];
        readFully(buffer);
        return isKey ? createObjectInputStream(new ByteArrayInputStream(buffer)).readObject() : 
            (Object) buffer;
    }

    // Frees the block at specified address, merging it with free neighbours.
    private synchronized void _expand(long address)
    throws IOException {
        // Merges the freed block with a free block directly before or after it, so adjacent free
        // space does not stay split. The previous block is found through its trailing size just
        // before `address`.
        seek(address);
        int size = readInt();
        // Merge with previous block.
        if (address > 0) { // not the first block
            seek(address - _SIZE);
            final int prevSize = readInt();
            final long prevAddress = address - prevSize;
            // The flag byte is the last header byte, at the block address plus 4.
            seek(prevAddress + _HEADER - 1);
            if (_FREE == readByte()) {
                _remove(new _Block(prevAddress, prevSize));
                address = prevAddress;
                size += prevSize;
            }
        }
        // Merge with following block.
        if (address + size < length()) { // not the last block
            final long nextAddress = address + size;
            seek(nextAddress);
            final int nextSize = readInt();
            // Each merged neighbour is taken off the free list before the combined block is added,
            // so the list never holds overlapping blocks.
            if (_FREE == readByte()) {
                _remove(new _Block(nextAddress, nextSize));
                size += nextSize;
            }
        }
        // Set new size.
        seek(address);
        // Both the header and the trailing copy must carry the merged size so that walks in either
        // direction stay consistent.
        writeInt(size);
        writeByte(_FREE);
        seek(address + size - _SIZE);
        writeInt(size);
        _insert(new _Block(address, size));
    }

    /**
     * Inserts at the binary-search position, so the list stays sorted by size.
     */
    private void _insert(final _Block block) {
        int index = Collections.binarySearch(_freeBlocks, block);
        if (index < 0) {
            index = -index - 1;
        }
        if (index < _freeBlocks.size()) {
            _freeBlocks.add(index, block);
        } else {
            _freeBlocks.add(block);
        }
    }

    /**
     * A size-only binary search can land on any block of that size, so the exact block is found by
     * comparing addresses among its equal-size neighbours. A block that is not in the list is
     * ignored.
     */
    private void _remove(final _Block block) {
        // Find free block.
        final int index = Collections.binarySearch(_freeBlocks, block);
        if (index < 0) {
            return;
        }
        // Search backwards for duplicates.
        for (int i = index; i-- > 0; ) {
            final _Block found = (_Block) _freeBlocks.get(i);
            if (block._size != found._size) {
                break;
            }
            if (block._address == found._address) {
                _freeBlocks.remove(i);
                return;
            }
        }
        // Search forwards for duplicates.
        for (int i = index, capacity = _freeBlocks.size(); i < capacity; i++) {
            final _Block found = (_Block) _freeBlocks.get(i);
            if (block._size != found._size) {
                break;
            }
            if (block._address == found._address) {
                _freeBlocks.remove(i);
                return;
            }
        }
    }

    

    /**
     * Table entry for one stored pair. The hash is cached at creation so bucket placement never
     * needs the key to be loaded, and `_remove` sets both references to null to mark the item as
     * gone.
     */
    final class _Item {

        // Item hashcode
        final int _hashCode;

        _Item _next;
        private _Reference _key;
        private _Reference _value;

        _Item(final Object key, final Object value) {
            _hashCode = key.hashCode();
            _key   = new _Reference(-1, key);
            _value = new _Reference(-1, value);
        }

        /**
         * Used when loading from the file. Here `value` is the already deserialized key, and the
         * value is left to be read later from `valueLocation`.
         */
        _Item(final long key, final Object value, final long valueLocation) {
            _hashCode = value.hashCode();
            _key   = new _Reference(key, value);
            _value = new _Reference(valueLocation, null);
        }

        synchronized Object _getKey()
        throws ClassNotFoundException, IOException {
            // Returns null once `_remove` has run, which is how the key iterator recognises
            // removed items.
            return _key == null ? null : _key._get(_RawStore.this, true);
        }

        synchronized Object _getValue()
        throws ClassNotFoundException, IOException {
            return _value == null ? null : _value._get(_RawStore.this, false);
        }

        /**
         * Frees the item's whole block, which starts `_HEADER` bytes before the key address. A
         * second call finds a null key and does nothing.
         */
        synchronized void _remove() throws IOException {
            if (_key != null) {
                _expand(_key._address - _HEADER);
                _key = null;
                _value = null;
            }
        }

        /**
         * Matches another item or a bare key object: the hashes must agree and the keys must be
         * equal, which loads this item's key if needed. When the keys are equal but distinct
         * objects, the caller's key replaces the soft reference. Checked exceptions from loading
         * are rethrown as `RuntimeException`.
         */
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            try {
                Object key = null;
                if (obj instanceof _Item) {
                    final _Item item = (_Item) obj;
                    if (_hashCode == item._hashCode) {
                        key = item._getKey();
                    }
                } else {
                    if (obj != null && _hashCode == obj.hashCode()) {
                        key = obj;
                    }
                }
                if (key != null) {
                    synchronized (this) {
                        final Object thisKey = _getKey();
                        if (key.equals(thisKey)) {
                            if (key != thisKey) {
                                _key._reference = new SoftReference(key);
                            }
                            return true;
                        }
                    }
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e.toString());
            }
            return false;
        }
    }

    private static final class _Reference {
        long _address;
        Reference _reference;
        _Reference(final long address, final Object object) {
            _address = address;
            if (object != null) {
                _reference = new SoftReference(object);
            }
        }
        /**
         * Returns the cached object if the soft reference still holds it, or otherwise re-reads it
         * from `_address` and caches it again. `shouldLoad` selects deserialization for keys and
         * raw bytes for values.
         */
        Object _get(final _RawStore store, final boolean shouldLoad)
        throws ClassNotFoundException, IOException {
            Object object = _reference == null ? null : _reference.get();
            if (object == null) {
                object = store._retrieve(_address, shouldLoad);
                _reference = new SoftReference(object);
            }
            return object;
        }
    }

    private static final class _Block
    implements Comparable {
        long _address;
        int  _size;
        _Block(final long address, final int size) {
            _address = address;
            _size = size;
        }
        _Block(final int size) {
            _size = size;
        }
        /**
         * Orders blocks by size only. Two blocks of the same size compare as equal even at
         * different addresses.
         */
        public int compareTo(final Object obj) {
            return _size - ((_Block) obj)._size;
        }
    }
}
