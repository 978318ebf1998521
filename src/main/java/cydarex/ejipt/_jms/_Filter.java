/*
 * Decides whether a message reaches a subscriber and forwards it there. `_isMatching` first
 * applies the noLocal rule: it rejects a message whose destination reports the same connection id
 * as the filter's own destination. It then applies the selector, compiling it lazily because
 * `_selectorImpl` is transient and comes back null after deserialization. `_send` hands a matching
 * message to the dispatcher under the dispatch id. Equality covers destination, selector text and
 * noLocal, and hashCode uses only the destination, so equal filters hash alike.
 */
package cydarex.ejipt._jms;

import java.io.Serializable;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.jms.Message;

//
// _Filter implementation
//

public final class _Filter implements Serializable {

    /*
     * Public fields
     */
    public final _Destination _destination;
    public final String _identity;
    public String _selector;
    public transient _Selector _selectorImpl;
    public final boolean _noLocal;
    public _RemoteDispatcher _dispatcher;
    public Integer _dispatchId;
    public long _expiration;

    /*
     * Public methods
     */
    public boolean _isMatching(Message message) {
        // With noLocal, skip messages sent over this filter's own connection
        if (_noLocal) {
            // If the message's destination is not a `_Destination`, or a lookup throws, the
            // exception is swallowed and the message goes on to the selector check rather than
            // being rejected.
            try {
                _Destination destination = (_Destination)message.getJMSDestination();
                if (_destination._getConnectionId().equals(destination._getConnectionId())) {
                    return false;
                }
            } catch (Exception exception) {
            }
        }

        // Evaluate the selector
        if (_selectorImpl == null) {
            // A filter without a selector matches every message that passed the noLocal check.
            if (_selector == null) {
                return true;
            }
            try {
                // Rebuilds the compiled selector from its text when the transient field is null,
                // for example after the filter was serialized.
                _selectorImpl = new _Selector(_selector);
            } catch (InvalidSelectorException exception) {
                // An unparsable selector is dropped, so this call and all later ones match
                // everything without trying to compile it again.
                _selector = null;
                return true;
            }
        }
        return _selectorImpl._evaluate(message);
    }

    public boolean _send(Message message) {
        try {
            // Any exception during dispatch is reported as false, including an unset dispatcher,
            // which would throw a NullPointerException here.
            return _dispatcher._dispatch(_dispatchId, message);
        } catch (Exception exception) {
            return false;
        }
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof _Filter) {
            _Filter other = (_Filter)object;
            // `_identity`, `_dispatcher`, `_dispatchId` and `_expiration` play no part in
            // equality. Two filters differing only in those fields are equal.
            return _destination.equals(other._destination) &&
                   (_selector == other._selector || (_selector != null && _selector.equals(other._selector))) &&
                   _noLocal == other._noLocal;
        }
        return false;
    }

    public int hashCode() {
        return _destination.hashCode();
    }

    /*
     * Constructors
     */
    _Filter(_Destination destination, String selector) throws JMSException {
        _destination = destination;
        _identity = null;
        // The selector is compiled eagerly here, so an invalid selector fails at construction,
        // unlike the lazy path in `_isMatching`.
        if (selector != null) {
            _selectorImpl = new _Selector(selector);
        }
        _selector = selector;
        _noLocal = false;
    }

    _Filter(_Destination destination, String identity, String selector, boolean noLocal) throws JMSException {
        _destination = destination;
        _identity = identity;
        if (selector != null) {
            _selectorImpl = new _Selector(selector);
        }
        _selector = selector;
        _noLocal = noLocal;
    }
}
