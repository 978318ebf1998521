package cydarex.ejipt;

import cydarex.ejipt._util.RB;

import java.io.BufferedInputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * <code>ContextFactory</code> is the initial context factory of Ejipt
 * (<code>java.naming.factory.initial=cydarex.ejipt.ContextFactory</code>).
 *
 * Inside a bean call it returns the bean's own context (<code>java:comp/...</code>); elsewhere in
 * the server process, the naming context of the server. A client names the server by
 * <code>java.naming.provider.url=ejipt://host:port</code>, the address of its class server, from
 * which the server's reference is read.
 */
public final class ContextFactory implements InitialContextFactory, _Constants {

    // the server of this process (null in a client)
    static _RemoteEjipt _ejipt;

    // the context of the beans of this process
    static Context _context;

    // host:port of the class server of this process
    static String _host;

    // the servers reached from this process, by host:port
    private static final Map _ejipts = Collections.synchronizedMap(new HashMap(11));

    /**
     * Beans inside a call get their own context. Elsewhere in the server, or when no address is
     * given, the server of this process is used. Any other address is reached through its class
     * server.
     */
    public Context getInitialContext(Hashtable environment) throws NamingException {
        // Environment may be null; then no provider URL is given and the local server or the
        // default address applies.
        String address = _getAddress(environment == null ? null : (String)environment.get(Context.PROVIDER_URL));

        // At most two passes: the second runs only after a cached remote reference failed and was
        // dropped.
        for (int i = 0; ; i++) {
            _RemoteEjipt ejipt = null;
            try {
                // The local server serves an absent address or one equal to this process's own
                // class server.
                if (_ejipt != null && (address == null || address.equals(_host))) {
                    // a bean uses its own context
                    _LocalCaller caller = _LocalCaller._get();
                    // A caller with a bean context is inside a bean call and gets java:comp
                    // instead of the server's naming.
                    if (caller != null && caller._getContext() != null) {
                        return _context;
                    }
                    ejipt = _ejipt;
                } else {
                    // Without an address or a local class server, the default is "localhost:2323".
                    ejipt = _getEjipt(address == null ? (_host == null ? "localhost:2323" : _host) : address);
                }
                return ejipt._getNamingContext(_CallableStub._getCallerId(), environment);
            } catch (java.rmi.RemoteException e) {
                // a server that went away may have been started again: read its reference anew
                if (ejipt == _ejipt || !_ejipts.values().remove(ejipt) || i > 0) {
                    // A failure is final for the local server, for a reference already dropped by
                    // another thread, or on the retry.
                    CommunicationException ce = new CommunicationException(RB.getString(this, "ContextFactory.communicationFailure", address));
                    ce.setRootCause(e);
                    throw ce;
                }
            }
        }
    }

    /**
     * Returns the host:port of an ejipt://host[:port] URL, or null for none.
     */
    private static String _getAddress(String url) {
        // Null means no provider URL, so the caller picks the address.
        if (url == null) {
            return null;
        }
        if (url.startsWith("ejipt://")) {
            url = url.substring("ejipt://".length());
        }
        int slash = url.indexOf('/');
        if (slash >= 0) {
            url = url.substring(0, slash);
        }
        return url.indexOf(':') < 0 ? url + ":2323" : url;
    }

    /**
     * Returns the server at the given class server address, reading its reference once.
     */
    private _RemoteEjipt _getEjipt(String address) throws NamingException {
        // Held across the fetch, so concurrent callers for one address wait for a single read of
        // the reference.
        synchronized (_ejipts) {
            _RemoteEjipt ejipt = (_RemoteEjipt)_ejipts.get(address);
            if (ejipt == null) {
                try {
                    HttpURLConnection huc = (HttpURLConnection)new URL("http://" + address + "/reference").openConnection();
                    try {
                        ObjectInputStream input = new ObjectInputStream(new BufferedInputStream(huc.getInputStream()));
                        try {
                            ejipt = (_RemoteEjipt)input.readObject();
                        } finally {
                            input.close();
                        }
                    } finally {
                        huc.disconnect();
                    }
                } catch (Exception e) {
                    // A failed read is not cached, so the next lookup tries the class server
                    // again.
                    CommunicationException ce = new CommunicationException(RB.getString(this, "ContextFactory.communicationFailure", address));
                    ce.setRootCause(e);
                    throw ce;
                }
                _ejipts.put(address, ejipt);
            }
            return ejipt;
        }
    }
}
