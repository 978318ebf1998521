/*
 * Ties a transaction's SQL connections to the transaction manager as one XA resource, so they all
 * finish together. _createResource looks up the resource for a Transaction in a static map, and on
 * first use it creates one and enlists it. Nothing in this class writes the slots of the public
 * _connections array. When the manager calls commit or rollback, each non-null connection is
 * committed or rolled back, cleared of its transacted mark and closed, and then the map entry is
 * dropped. The map is changed only while holding the lock on the _SqlResource class object: the
 * static synchronized _createResource holds it, and commit and rollback take it through
 * sqlResourceClass.
 */
package cydarex.ejipt._ejb;

import cydarex.ejipt._Runtime;
import cydarex.ejipt._util.RB;
import cydarex.ejipt._util._Map;

import java.sql.SQLException;

import javax.transaction.RollbackException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/*
    _SqlResource
    <p>
    The _SqlResource implements an XAResource for SQL connections. Each
    transaction is associated with one _SqlResource, and each _SqlResource
    holds an array of connections sized by _DataSource._getConnectionCount(),
    all committed or rolled back together with the transaction.
*/
public final class _SqlResource implements XAResource
{
//////////////////////////////////////////////////////////////////////////////
//
//  Static
//
//////////////////////////////////////////////////////////////////////////////

    /*
        _createResource creates and registers a _SqlResource with
        the transaction if one has not yet been created.
    */
    public static synchronized _SqlResource _createResource(Transaction txn)
    throws SQLException
    {
        // Repeated calls with the same transaction return the same instance, because the map is
        // keyed by the Transaction and the method is synchronized on the class.
        _SqlResource res = (_SqlResource)
            _resources._get(txn);
        if (res == null) {
            res = new _SqlResource(txn);
            try {
                // Enlisting before the map put means a failed enlistment leaves no entry behind,
                // so a later call starts again with a new resource.
                txn.enlistResource(res);        
            }
            catch (RollbackException e) {
                // A RollbackException means the transaction is already marked for rollback; it is
                // turned into an SQLException whose localized message is looked up against this
                // class.
                throw new SQLException(RB.getString(
                    sqlResourceClass == null 
                    ? (sqlResourceClass = classForName("cydarex.ejipt._ejb._SqlResource"))
                    : sqlResourceClass, "_SqlResource.rollback"));
            }
            catch (Exception e) {
                // Any other failure, such as the IllegalStateException or SystemException that
                // enlistResource declares, is converted by _Runtime._createException and thrown.
                throw _Runtime._createException(e);
            }
            _resources._put(txn, res);
        }
        return res;
    }
    
    /**
     * Class object loaded lazily through classForName; it is the resource-bundle key and also the
     * lock shared with the static synchronized _createResource.
     */
    static Class sqlResourceClass;
    
    
//////////////////////////////////////////////////////////////////////////////
//
//  Attributes
//
//////////////////////////////////////////////////////////////////////////////
    
    public final _Connection[] _connections =
        new _Connection[_DataSource._getConnectionCount()];


//////////////////////////////////////////////////////////////////////////////
//
//  Member
//
//////////////////////////////////////////////////////////////////////////////
   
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
        No-Op Methods
    */
    public void start(Xid xid, int flag)
    throws XAException
        {}

    public void end(Xid xid, int flag)
    throws XAException
        {}

    /**
     * Always votes XA_OK (0), so a two-phase commit goes straight on to commit without any work
     * being done here.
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
        _Connection con;
        XAException failure = null;
        // Walks the slots from the last index down to 0 and skips empty ones.
        for (int i = _connections.length;i -->0; ) {
            if ((con = _connections[i]) != null) {
                try {
                    con._connection.commit();
                }
                catch (Exception e) {
                    _Runtime._logException(RB.getString(
                        this, "_SqlResource.caughtException"), e);
                    // Only the first failure is kept as the cause of the thrown XAException; later
                    // ones are only logged, and every remaining connection is still committed and
                    // closed.
                    if (failure == null) {
                        failure = new XAException(XAException.XAER_RMERR);
                        failure.initCause(e);
                    }
                }
                // Runs whether or not the commit failed, so each connection is released; errors
                // while clearing or closing are ignored.
                try {
                    con._clearTransacted();
                    con.close();                        
                }
                catch (Exception e) {
                }
            }   
        }
        // Removes the entry under the same lock that _createResource holds, so lookups, insertions
        // and removals on the shared map never overlap.
        synchronized (sqlResourceClass == null
        ? (sqlResourceClass = classForName("cydarex.ejipt._ejb._SqlResource"))
        : sqlResourceClass) {
            _resources._remove(_transaction);
        }
        // Thrown only after all connections are handled and the entry is removed, so a failed
        // commit leaves no map entry behind.
        if (failure != null) {
            throw failure;
        }
    }

    /*
        rollback
    */
    public void rollback(Xid xid)
    throws XAException
    {
        _Connection con;
        for (int i = _connections.length;i -->0; ) {
            if ((con = _connections[i]) != null) {
                try {
                    // Rollback failures are swallowed: each connection is still cleared and
                    // closed, and this method never throws because of them.
                    con._connection.rollback();
                }
                catch (Exception e) {}
                try {
                    con._clearTransacted();
                    con.close();                        
                }
                catch (Exception e) {}
            }   
        }
        synchronized (sqlResourceClass == null
        ? (sqlResourceClass = classForName("cydarex.ejipt._ejb._SqlResource"))
        : sqlResourceClass) {
            _resources._remove(_transaction);
        }
    }

    public void forget(Xid xid)
    throws XAException
        { throw new UnsupportedOperationException(); }

    private _SqlResource(Transaction txn)
        { _transaction = txn; }

    /**
     * Shared by all transactions; an entry lives from _createResource until commit or rollback
     * removes it.
     */
    private static final _Map _resources = new _Map(101);

    private final Transaction _transaction;
    
    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError, an unchecked error, so the inline
     * lazy class lookups need no try block.
     */
    static Class classForName(String cls) {
        try {
            return Class.forName(cls);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
