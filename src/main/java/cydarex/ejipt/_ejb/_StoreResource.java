/*
 * Buffers object-store writes and removals for each XA transaction and applies them to the
 * _ObjectStore only on commit. start and end record which Xid the calling thread is working under,
 * and _getXid reads it back. _record appends pending operations to a list that this map keeps per
 * Xid. commit takes the list out and replays it in order, while rollback discards it. The per-Xid
 * lists are guarded by this object's lock, and the thread map by its own lock.
 */
package cydarex.ejipt._ejb;

import cydarex.ejipt._Runtime;
import cydarex.ejipt._util._Map;

import java.io.IOException;
import java.util.ArrayList;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/*
    _StoreResource
*/ 
final class _StoreResource
    extends _Map
    implements XAResource
{

//////////////////////////////////////////////////////////////////////////////
//
//  Static
//
//////////////////////////////////////////////////////////////////////////////

    /*
        XAResource Tokens
    */
    static final Object _STORE = new Object();
    /**
     * Identity tokens placed before each payload in a pending list; commit compares them with ==,
     * so only these exact objects select the operation.
     */
    static final Object _REMOVE = new Object();


//////////////////////////////////////////////////////////////////////////////
//
//  Member
//
//////////////////////////////////////////////////////////////////////////////

    /*
        _StoreResource Constructor
    */
    _StoreResource(_ObjectStore store)
    {
        super(101);
        _store = store;
    }

    /*
        Unsupported Methods
    */        
    public boolean isSameRM(XAResource xaRes)
    throws XAException
        { throw new UnsupportedOperationException(); }

    public Xid[] recover(int flag)
    throws XAException
        { throw new UnsupportedOperationException(); }

    public int getTransactionTimeout()
    throws XAException
        { throw new UnsupportedOperationException(); }

    public boolean setTransactionTimeout(int transactionTimeout)
    throws XAException
        { throw new UnsupportedOperationException(); }

    /*
        start
    */
    public void start(Xid xid, int flag)
    throws XAException
        { synchronized (_ids) { _ids._put(Thread.currentThread(), xid); }}

    /*
        end
    */
    public void end(Xid xid, int flag)
    throws XAException
        { synchronized (_ids) { _ids._remove(Thread.currentThread()); }}

    /*
        No-Op Methods
    */
    public int prepare(Xid xid)
    throws XAException
        { return 0; }

    /*
        commit
    */
    public void commit(Xid xid, boolean onePhase)
    throws XAException
    {
        ArrayList list;
        // The list is removed under the lock but replayed outside it, so store writes don't block
        // _record or rollback for other Xids.
        synchronized (this) {
            list = (ArrayList)_remove(xid);

        }
        if (list != null) {
            try {
                for (int i = 0, n = list.size(); i<n; i++) {
                    // Entries come in pairs, a token and then its payload, and the i++ in the test
                    // steps to the payload; for example [_STORE, {k,a,b}, _REMOVE, k2] calls
                    // _commitStore(k,a,b) and then _commitRemove(k2).
                    if (_STORE == list.get(i++)) {
                        Object[] id = (Object[])list.get(i);
                        _store._commitStore(id[0], (byte[])id[1], (byte[])id[2]);
                    }
                    else {
                        // Any token other than _STORE, not only _REMOVE, is treated as a removal
                        // of the payload that follows it.
                        _store._commitRemove(list.get(i));
                    }
                }
            }
            catch (IOException e) {
                // An IOException stops the replay: earlier operations stay applied and later ones
                // are not run. The exception is converted by _Runtime._createException.
                throw _Runtime._createException(e);
            }
        }      
    }

    /*
        rollback
    */
    public synchronized void rollback(Xid xid)
    throws XAException
        { _remove(xid); }

    public void forget(Xid xid)
    throws XAException
        { throw new UnsupportedOperationException(); }

    
//////////////////////////////////////////////////////////////////////////////
//
//  Member
//
//////////////////////////////////////////////////////////////////////////////


    /*
        _getXid
    */
    Xid _getXid()
    {
        // Returns null if the calling thread has no start that hasn't yet been matched by end.
        synchronized (_ids) { 
            return (Xid)_ids._get(Thread.currentThread());
        }
    }

    /*
        _record
    */
    synchronized void _record(Xid xid, Object id, Object bytes)
    {
        // The first record for an Xid creates its list, and later records are appended in call
        // order, which commit keeps.
        ArrayList list = (ArrayList)_get(xid);
        if (list == null) {
            list = new ArrayList();
            _put(xid, list);
        }
        // Adds two slots, the token and its payload, matching the pairs that commit reads.
        list.add(id);
        list.add(bytes);    
    }

   
//////////////////////////////////////////////////////////////////////////////
//
//  Private Member
//
//////////////////////////////////////////////////////////////////////////////


    private final _ObjectStore _store;
    private final _Map _ids = new _Map(101); // Map<Thread, XID>
}
