/*
 * Hands messages to receivers blocked in _Connection. _register gives a waiting filter a fresh
 * dispatch id and this exported remote object, and maps that id to the session's _State.
 * _dispatch, called with that id, stores the message in the state and wakes one waiting thread.
 * _unregister removes the mapping and clears the filter's dispatch fields. Each access to the map
 * holds its lock.
 */
package cydarex.ejipt._jms;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Message;

final
class _Dispatcher
  extends UnicastRemoteObject
  implements _RemoteDispatcher
{
    private static final Map _states =
        Collections.synchronizedMap(new HashMap());

    /**
     * There is one dispatcher per JVM, exported when the class loads. If export fails, it is null
     * and filters receive a null dispatcher.
     */
    private static
    final _RemoteDispatcher _dispatcher = _createDispatcher();

    private static volatile int _nextDispatchId = 1;

    public boolean
    _dispatch(Integer dispatchId, Message message)
      throws RemoteException {

        synchronized (_states) {

            _State state = (_State)_states.get(dispatchId);

            if (state != null) {

                synchronized (state) {

                    state._message = message;
                    // notify needs the state's monitor and wakes only one waiting thread.
                    state.notify();

                    return true;

                }

            }

        }

        // false means no receiver is waiting under that id, for example because it has already
        // unregistered.
        return false;

    }

    static
    boolean
    _register(_Filter filter, _State state) {

        // receiveNoWait's -1 fails this test, so such filters get no id and the caller never
        // waits.
        if (filter._expiration >= 0) {

            filter._dispatcher = _dispatcher;
            synchronized (_states) {

                filter._dispatchId = new Integer(_nextDispatchId++);

                // Dispatch ids come from an increment made under the map lock, so concurrent
                // registrations get distinct keys in this map.
                _states.put(filter._dispatchId, state);

            }

            return true;

        }

        return false;

    }

    static
    void
    _unregister(_Filter filter) {

        synchronized (_states) {

            _State state = (_State)_states.remove(filter._dispatchId);

            if (state != null) {
            	// A message handed over after the wait ended is discarded here.
            	state._message = null;
            }

        }

        filter._dispatcher = null;
        filter._dispatchId = null;
        filter._expiration = 0;

    }

    private
    static
    _Dispatcher
    _createDispatcher() {

        try {

            return new _Dispatcher();

        } catch (RemoteException exception) {

            return null;

        }

    }

    private
    _Dispatcher()
      throws RemoteException {

        super();

    }

}
