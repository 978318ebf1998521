package cydarex.ejipt;

/**
 * <code>_InternalException</code> is a wrapper for a system-level exception.
 */
public final class _InternalException extends RuntimeException {

    final Throwable _detail;

    /**
     * Constructs a new exception with the original exception.
     *
     * @param ex the original exception to wrap.
     * @param debug <code>true</code> to log the original exception;
     *              otherwise, <code>false</code>.
     */
    public _InternalException(Throwable ex, boolean debug) {
	// ex must be non-null; its message becomes this exception's message.
	super(ex.getMessage());

	_detail = ex;

	if (debug) {
	    _Runtime._logException(ex);
	}
    }


    /**
     * Constructs a new exception with the original message and exception.
     *
     * @param msg the original message to wrap.
     * @param ex the original exception to wrap.
     */
    public _InternalException(String msg, Throwable ex) {
	super(msg);

	_detail = ex;

	// This constructor always logs, unlike the other, which logs only on debug.
	_Runtime._logException(msg, ex);
    }


    public String toString() {
	// Printing shows the wrapped exception, not this wrapper.
	return _detail.toString();
    }
}
