/*
 * Keeps one caller context per thread in the inherited _callers map and tracks nested bean calls
 * as a stack of frames. _create finds or makes the thread's caller and pushes a frame. _recycle
 * pops it and unregisters a local caller once the stack is empty. Each frame saves the caller's
 * transaction and mode. _pushTransaction picks the transaction for a call, _processTransaction
 * commits or rolls back what the frame created, and _popTransaction restores the saved one. Logins
 * are counted per caller id in the shared static _entries map, so every caller using one id sees
 * the same user.
 */
package cydarex.ejipt;

import cydarex.ejipt._jta._Caller;
import cydarex.ejipt._jta._Transaction;
import cydarex.ejipt._util.RB;
import cydarex.ejipt._util._Id;
import cydarex.ejipt._util._Set;
import cydarex.ejipt._util._WeakSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.Status;
import javax.transaction.TransactionRequiredException;
import javax.transaction.TransactionRolledbackException;

public final class _LocalCaller extends _Caller {

    /**
     * Maps a caller id to an _Entry holding the logged-in user and a login count. It is
     * synchronized and static because callers on different threads can share one id.
     */
    private static final Map _entries = Collections.synchronizedMap(new HashMap());
    /**
     * Holds ids of callers from other processes so their number can be capped at
     * _Runtime._maxCallers. It is null, which disables the check, when that limit is zero or less.
     */
    private static _Set _callingIds;
    /**
     * Created in this process; its _processId tells local callers apart from remote ones in _init.
     * It is non-null exactly when _callingIds is.
     */
    private static _Id  _localCallerId;

    static {

        // Sets the inherited _class field, loading the class by name only when _localCallerClass
        // is not yet cached.
        _class = _LocalCaller._localCallerClass != null
                ? _LocalCaller._localCallerClass : (_localCallerClass = _classForName("cydarex.ejipt._LocalCaller"));

        if (_Runtime._maxCallers > 0) {
            _callingIds      = new _WeakSet(131);
            _localCallerId   = new _Id();
        } else {
            _callingIds      = null;
            _localCallerId   = null;
        }
    }

    /**
     * Returns the current thread's caller, or null when none is registered.
     */
    static _LocalCaller _get() {
        synchronized (_callers) {
            return (_LocalCaller)_callers._get(Thread.currentThread());
        }
    }

    /**
     * Nested calls on a thread reuse its caller and only push a new frame. Identity and
     * transaction are taken from the arguments only when no frame is active.
     */
    static _LocalCaller _create(_Id callerId, Object aliasKey, Object transaction) {

        Thread       thread = Thread.currentThread();
        _LocalCaller sys    = null;

        synchronized (_callers) {
            if ((sys = ((_LocalCaller)_callers._get(thread))) == null) {
                _callers._put(thread, (sys = new _LocalCaller(true)));
            }
        }

        // A null frame means no call is active yet, so this is the outermost entry on the thread.
        if (sys._frame == null) {
            try {
                sys._init(callerId, aliasKey, (_Transaction)transaction);
            } catch (RuntimeException re) {
                // Unregisters a local caller whose init failed, such as when the caller limit is
                // exceeded, so the next _create on this thread starts afresh.
                if (sys._isLocal) {
                    synchronized (_callers) {
                        _callers._remove(thread);
                    }
                }
                throw re;
            }
        }

        // The frame starts with no bean context; _setContext fills it in later.
        sys._pushFrame(null);
        return sys;
    }

    /**
     * Installs a new caller acting as the system user, with a fresh id, no transaction and one
     * frame already pushed. The result of _callers._put is returned and can later be handed to
     * _restore.
     */
    static _LocalCaller _useSystem() {

        _LocalCaller ctx = new _LocalCaller(true);
        ctx._init(new _Id(), _User._SYSTEM._key, null);
        ctx._pushFrame(null);

        Thread thread = Thread.currentThread();
        synchronized (_callers) {
            return (_LocalCaller)_callers._put(thread, ctx);
        }
    }

    static void _restore(_LocalCaller ctx) {
        Thread thread = Thread.currentThread();
        synchronized (_callers) {
            _callers._put(thread, ctx);
        }
    }

    public _LocalCaller() {
    }

    public _LocalCaller(boolean isLocal) {
        super(isLocal);
    }

    final _Set _grabbeds = new _Set(11);
    Object _grabbing;

    /**
     * One frame per nested call, linked through _next. _transaction and _mode hold the outer state
     * saved by _pushTransaction, and _localTransaction holds a transaction the frame created
     * itself.
     */
    private static final class _Frame {

        _Transaction _transaction;
        _Transaction _localTransaction;
        int          _mode;
        _BeanContext _context;
        _User        _alias;
        /**
         * Stays -1 unless _setContext(ctx, isolation) supplies a level.
         */
        int          _isolation = -1;
        Exception    _exception;
        _Frame       _next;
    }

    /**
     * The current frame is linked onto _stack and a new one becomes current. Example: with A
     * current and an empty stack, one push gives stack A and current B; a second push sets
     * B._next=A, stack B and current C. The alias is snapshotted so _recycle can undo alias
     * changes made during the call.
     */
    void _pushFrame(_BeanContext ctx) {

        if (_frame != null) {
            _frame._next = _stack;
        }

        _stack             = _frame;
        _frame             = new _Frame();
        _frame._context    = ctx;
        _frame._alias      = _alias;
    }

    /**
     * Reverses _pushFrame: from current C with stack B, the current frame becomes B and the stack
     * becomes A.
     */
    void _popFrame() {
        _frame = _stack;
        _stack = (_frame == null) ? null : _frame._next;
    }

    /**
     * Restores the alias saved when the frame was pushed, then pops. When the last frame goes, id
     * and user are cleared, and a local caller also drops its transaction and leaves the thread
     * map.
     */
    void _recycle() {

        _alias = _frame._alias;
        _popFrame();

        if (_frame == null) {

            _callerId = null;
            _user     = null;

            if (_isLocal) {
                _transaction = null;

                synchronized (_callers) {
                    _callers._remove(Thread.currentThread());
                }
            }
        }
    }

    /**
     * Prefers the run-as alias, then the logged-in user, otherwise null.
     */
    public Object _getAliasedKey() {
        return  (_alias != null) ? _alias._key :
               ((_user  != null) ? _user._key  : null);
    }

    /**
     * Falls back to the superclass value when no call is active.
     */
    public int _getTransactionMode() {
        return (_frame == null) ? super._getTransactionMode() : _frame._mode;
    }

    /**
     * Needs an active frame.
     */
    public int _getIsolation() {
        return _frame._isolation;
    }

    /**
     * Accepts only one transaction at a time. With no active call it is simply stored. Inside a
     * call, only a session bean context can take it; it is stored on the session object and then
     * registered. Any runtime failure rolls the transaction back, ignores rollback errors and
     * rethrows the original exception.
     */
    public void _attachTransaction(_Transaction trans) throws NotSupportedException {

        if (_transaction != null) {
            throw new NotSupportedException(_NESTING$NOT$SUPPORTED);
        }

        if (_frame == null) {
            _transaction = trans;
        } else {
            try {
                if (_frame._context instanceof _SessionContext) {
                    _SessionContext sc = (_SessionContext)_frame._context;
                    sc._object._transaction = trans;
                    _transaction = trans;

                    sc._register();

                } else {
                    throw new IllegalStateException(_NOT$BEAN$MANAGED);
                }
            } catch (RuntimeException re) {
                try {
                    trans.rollback();
                } catch (Exception ee) {
                }
                throw re;
            }
        }
    }

    /**
     * Saves the outer transaction and mode in the frame, then chooses this call's transaction from
     * the low four bits of txnMode. Bit 16 is passed to _Transaction._create when a new
     * transaction is made. Example: mode 19 gives case 3 with the flag true.
     */
    _Transaction _pushTransaction(int txnMode, _Transaction txn) {

        // For mode 8 the frame keeps what it already holds; 8 & 15 also matches no case below, so
        // _transaction is unchanged.
        if (txnMode != 8) {
            _frame._transaction = _transaction;
            _frame._mode        = txnMode;
        }

        // the low four bits select the transaction mode
        switch (txnMode & 15) {
            // Requires an existing transaction.
            case 6 :

                if (_transaction == null) {
                    throw new _InternalException(new TransactionRequiredException(
                            RB.getString(this, "_LocalCaller.transactionRequired")), false);
                }
                break;

            // Keeps an existing transaction; with none it falls through into case 5 and creates
            // one.
            case 3 :

                if (_transaction != null) {
                    break;
                }

            // Always starts a new transaction, and rejects a transaction passed in as txn.
            case 5 :

                if (txn != null) {
                    throw _Runtime._createException(
                              new NotSupportedException(_NESTING$NOT$SUPPORTED));
                }

                try {

                    // Recorded as the frame's local transaction, so _processTransaction ends only
                    // transactions this frame created. If creation fails, the error is thrown to
                    // the caller and _transaction keeps its previous value.
                    _transaction = _frame._localTransaction = _Transaction._create(
                            null, _getTimeout(), (txnMode & 16) != 0);

                } catch (Exception e) {
                    throw _Runtime._createException(e);
                }

                break;

            // Adopts the given txn, which may be null.
            case 1 :
            case 2 :

                _transaction = txn;
                break;

            // Runs without a transaction; the outer one stays saved in the frame until
            // _popTransaction.
            case 0 :

                if (txn != null) {
                    throw _Runtime._createException(new NotSupportedException(_NESTING$NOT$SUPPORTED));
                }

                _transaction = null;
                break;

            // Refuses to run inside a transaction.
            case 7 :

                if (_transaction != null) {
                    throw _Runtime._createException(RB.getString(this, "_LocalCaller.transactionNotAllowed"));
                }
                break;
        }

        // Even an adopted or kept transaction is rejected once it is marked invalid.
        if ((_transaction != null) && _transaction._isInvalid) {
            throw new _InternalException(new InvalidTransactionException(_INVALID$TRANSACTION), false);
        }

        return _transaction;
    }

    /**
     * Ends the call's transaction work according to the exception recorded by _setException. When
     * recycle is true, the context is recycled in the finally block even if ending the transaction
     * fails.
     */
    void _processTransaction(boolean recycle) {

        final _Frame     frame = _frame;
        final _BeanContext ctx = frame._context;
        final boolean    error = (frame._exception != null);
        final boolean     rex  = frame._exception instanceof RuntimeException;

        // Only runtime exceptions set the context's _calls to Integer.MIN_VALUE; checked
        // exceptions leave it alone.
        if (rex && (ctx != null)) {
            ctx._calls = Integer.MIN_VALUE;
        }

        _Transaction transaction = _transaction;

        try {

            if (transaction == null) {

                // Without a transaction, an entity context is committed or rolled back directly.
                // Other contexts are recycled here only on a runtime exception and only when the
                // finally block will not do it.
                if (ctx instanceof _EntityContext) {
                    if (error) {
                        ((_EntityContext)ctx).rollback(null);
                    } else {
                        ((_EntityContext)ctx).commit(null, true);
                    }
                } else if (rex && !recycle && (ctx != null)) {
                    ctx._recycle();
                }

            } else {

                if (transaction._isInvalid) {
                    throw new _InternalException(
                        new InvalidTransactionException(_INVALID$TRANSACTION), false);
                }

                try {

                    // The identity check ensures a frame ends only a transaction it created
                    // itself.
                    if (transaction == frame._localTransaction) {

                        // A checked exception alone does not roll back; the transaction must also
                        // be marked rollback-only.
                        if ( rex || (error && (transaction.getStatus() == Status.STATUS_MARKED_ROLLBACK))) {
                            transaction.rollback();
                        } else {
                            transaction.commit();
                        }

                    } else if (rex) {

                        // An inherited transaction is not ended here. It is marked so its owner
                        // rolls back, and the caller is told through
                        // TransactionRolledbackException.
                        transaction.setRollbackOnly();
                        throw new _InternalException(new TransactionRolledbackException(
                                frame._exception.getMessage()), false);
                    }

                } catch (IllegalStateException se) {
                    // An IllegalStateException from the transaction is reported as an invalid
                    // transaction.
                    throw new _InternalException(
                              new InvalidTransactionException(_INVALID$TRANSACTION), false);
                }
            }

        } catch (Throwable t) {

            // Every failure, including the _InternalException instances thrown above, passes
            // through _Runtime._createException.
            throw _Runtime._createException(t);

        } finally {

            if (recycle && (ctx != null)) {
                ctx._recycle();
            }
        }
    }

    /**
     * Restores the transaction saved by _pushTransaction. It returns false only when the call ran
     * in the same valid, inherited transaction as its caller. Example: with outer T and mode 1
     * given T, T equals T, so the result is false; a mode-5 call returns true because its
     * transaction is frame-local.
     */
    boolean _popTransaction() {

       final _Transaction oldTxn = _transaction;

       _transaction = _frame._transaction;

       return  (oldTxn == null)                     ||
        oldTxn._isInvalid                           ||
        (oldTxn == _frame._localTransaction)        ||
       !oldTxn.equals(_transaction);
    }

    _BeanContext _getContext() {
        return (_frame == null) ? null : _frame._context;
    }

    void _setContext(_BeanContext ctx) {
        _frame._context = ctx;
    }

    void _setContext(_BeanContext ctx, int isolation) {
        _frame._context   = ctx;
        _frame._isolation = isolation;
    }

    /**
     * Read by _processTransaction to choose between commit and rollback.
     */
    void _setException(Exception e) {
        _frame._exception = e;
    }

    /**
     * Pairs a user with the number of _setUser logins under one caller id; a new entry starts at
     * 1.
     */
    private static final class _Entry {

        final _User _user;
              int   _count = 1;

        _Entry(_User user) {
            _user = user;
        }
    }

    private _Id     _callerId;
    private _Frame  _stack;
    /**
     * Null when no call is active on this caller.
     */
    private _Frame  _frame;
    private _User   _user;
    private _User   _alias;

    _User _getUser() {
        return _user;
    }

    /**
     * A null user means logout: it decrements the entry's count and, at zero, clears aliases in
     * every frame, removes the entry and sets _UNKNOWN. Logging in from _UNKNOWN registers a new
     * entry, a different user is refused, and the same user raises the count. Example: logging U
     * in twice gives count 2; one logout leaves U with count 1, and a second removes the entry.
     */
    void _setUser(_User user) {

        if (user == null) {

            if (_user != _User._UNKNOWN) {

                _Entry entry = (_Entry)_entries.get(_callerId);

                if (entry == null) {
                    _user = _User._UNKNOWN;

                } else if (--entry._count <= 0) {

                    _frame._alias = null;

                    for (_Frame f = _stack; f != null; f = f._next) {
                        f._alias = null;
                    }

                    _entries.remove(_callerId);
                    _user = _User._UNKNOWN;
                }
            }

        } else if (_user == _User._UNKNOWN) {

            _user = user;
            if (_callerId != null) {
                _entries.put(_callerId, new _Entry(user));
            }

        } else if (user != _user) {

            throw new SecurityException(_ALREADY$LOGGED$IN);

        } else if (_callerId != null) {

            ((_Entry)_entries.get(_callerId))._count++;
        }
    }

    /**
     * Asks the method for the run-as user of the current alias, or of the user when there is no
     * alias. A null answer keeps the current alias.
     */
    void _adjustAlias(_BeanMethod method) {

        _User newAlias = method._getAliasFor((_alias != null) ? _alias : _user);

        if (newAlias != null) {
            _alias = newAlias;
        }
    }

    _Id _getCallerId() {
        return _callerId;
    }

    /**
     * Adopts whatever user is logged in under that id, otherwise _UNKNOWN.
     */
    void _setCallerId(_Id id) {

        _callerId = id;

        _Entry entry = (_Entry)_entries.get(id);

        if (entry != null) {
            _user = entry._user;
        } else {
            _user = _User._UNKNOWN;
        }
    }

    /**
     * Leaves _user null, which _setUser treats differently from _UNKNOWN.
     */
    void _clearCallerId() {
        _user     = null;
        _callerId = null;
    }

    /**
     * An alias key resolves the user directly, skipping both the caller limit and the _entries
     * lookup. Otherwise a remote id is counted against the limit and its user is read from
     * _entries. Example: with _maxCallers 2 and two remote ids held, a third gives size 3, so it
     * is removed and the call fails.
     */
    private void _init(_Id id, Object aliasKey, _Transaction transaction) {

        _callerId = id;

        if (aliasKey != null) {

            _user = _User._getUser(aliasKey, true);

        } else {

            if (id != null) {
                if (_callingIds != null && id._processId != _localCallerId._processId) {
                    synchronized (_callingIds) {
                        _callingIds._add(id);
                        if (_callingIds._size() > _Runtime._maxCallers) {
                            _callingIds._remove(id);
                            throw new RuntimeException(
                                RB.getString(this, "_LocalCaller.connectionLimitExceeded"));
                        }
                    }
                }
                _Entry entry = (_Entry)_entries.get(id);
                if (entry != null) {
                    _user = entry._user;
                } else {
                    _user = _User._UNKNOWN;
                }
            }
        }

        _transaction = transaction;
    }

    static Class _localCallerClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError.
     */
    static Class _classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
