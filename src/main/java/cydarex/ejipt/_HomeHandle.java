/*
 * Serializable handle that resolves a home key back to an EJBHome by asking _getObject with a null
 * object key.
 */
package cydarex.ejipt;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

import javax.ejb.EJBHome;
import javax.ejb.HomeHandle;

final class _HomeHandle implements HomeHandle, Serializable {

    private final Object _homeKey;
    private final _RemoteEjipt _ejipt;


    _HomeHandle(Object homeKey, boolean isClient) throws RemoteException {
	_homeKey = homeKey;
	// Only client handles hold an RMI stub of the container, so a copy read in another JVM can
	// call back; null here means the local instance.
	_ejipt = isClient ? (_RemoteEjipt)RemoteObject.toStub(ContextFactory._ejipt) : null;
    }


    public EJBHome getEJBHome() throws RemoteException {
	if (_ejipt == null) {
	    return (EJBHome)ContextFactory._ejipt._getObject(_homeKey, null);
	} else {
	    return (EJBHome)_ejipt._getObject(_homeKey, null);
	}
    }


    public boolean equals(Object obj) {
	return this == obj ||
               (obj instanceof _HomeHandle &&
		_homeKey.equals(((_HomeHandle)obj)._homeKey));
    }


    public int hashCode() {
	return _homeKey.hashCode();
    }
}
