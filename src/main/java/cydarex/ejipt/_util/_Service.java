package cydarex.ejipt._util;

/**
 * Produces a periodic review of resource for delisting.
 *
 */
public abstract class _Service extends Thread
{
    /**
     * The time interval between service reviews.
     */
    private final int _delay;
    
    /**
     * The first delistable Entry.
     */
    private _Entry _first;
    
    /**
     * The last Entry.
     */
    private _Entry _last;

    /**
     * Creates a new Service instance.
     */
    protected _Service() {
        // The default review interval is 60000 ms, which is one minute.
        _delay=60000;
        setDaemon(true);
        // The thread starts inside the constructor, before any subclass constructor has run, and
        // as a daemon it does not keep the JVM alive.
        start();
    }

    /**
     * Creates a new Service instance.
     *
     * @param delay     The milliseconds of wait between instance checks.
     */
    protected _Service( int delay) {
        _delay=delay;
        setDaemon(true);
        start();
    }

    /**
     * Services this thread.
     */
    public void run() {
        while (true) try {
            synchronized (this) {
                // With an empty list the thread waits until _enlist notifies it. Otherwise it
                // wakes after _delay milliseconds.
                wait((_first==null) ? 0 : _delay);
            }
            _Entry pred = null;
            _Entry curr = _first;
            while( curr != null) {
                // The list is walked without holding the lock. Only the changes to _first and
                // _last are synchronized, because those are the only fields _enlist touches.
                if (_isDelistable(curr._object)) {
                    if (pred == null) {
                        synchronized (this) {
                            _first = curr._next;
                            if (curr == _last) _last = null;
                        }
                    } else if (curr == _last) {
                        synchronized (this) {
                            // The check is repeated under the lock because _enlist may have
                            // appended a new entry after curr in the meantime.
                            if (curr == _last) _last = pred;
                            pred._next = curr._next;
                        }
                    } else pred._next = curr._next;
                } else pred = curr;
                // An unlinked entry keeps its _next pointer, so the walk can still move on from
                // it.
                curr = curr._next;
            }
        }
        catch (Throwable e) {
            // Any failure is printed and the loop starts over, so the service thread keeps
            // running.
            e.printStackTrace();
        }
    }

    /**
     * Lists the specified object.
     *
     * @param object        The object to list.
     */
    public synchronized void _enlist( Object object) {
        if (_last == null) {
            _first = _last = new _Entry(object);
            // Wakes the service thread only when the list goes from empty to non-empty, since that
            // is the only case where it waits with no timeout.
            notify();
        } else _last = _last._next = new _Entry(object);
    }

    /**
     * Gets whether or not the specified object is now delistable.
     *
     * @param object        The object to list.
     *
     * @return      true if the object should be delisted from this Service.
     */
    public abstract boolean _isDelistable( Object object);

    /**
     * A _Entry.
     */
    private static final class _Entry
    {
        /**
         * The stored object.
         */
        final Object _object;

        /**
         * The next _Entry.
         */
        _Entry _next;

        /**
         * Constructs an _Entry.
         *
         * @param object        The object to store in this _Entry.
         */
        _Entry( Object object) {
            _object = object;
        }
    }
}
