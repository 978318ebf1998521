/*
 * Serializable handle naming an entity by home key and object key, resolved back to an EJBObject
 * through the container's _getObject.
 */
package cydarex.ejipt;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

import javax.ejb.EJBObject;
import javax.ejb.Handle;

final class _Handle implements Handle, Serializable {

    private final Object _homeKey;
    private final Object _objectKey;
    private final _RemoteEjipt _ejipt;


    _Handle(Object homeKey, Object objectKey, boolean isClient)
	throws RemoteException {
	_homeKey = homeKey;
	_objectKey = objectKey;
	// A client handle carries an RMI stub of the container so it resolves from another JVM;
	// otherwise it is null and the local instance is used.
	_ejipt = isClient ? (_RemoteEjipt)RemoteObject.toStub(ContextFactory._ejipt) : null;
    }
    
    public EJBObject getEJBObject() throws RemoteException {
	if (_ejipt == null) {
	    return (EJBObject)ContextFactory._ejipt._getObject(_homeKey, _objectKey);
	} else {
	    return (EJBObject)_ejipt._getObject(_homeKey, _objectKey);
	}
    }


    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}

	if (obj instanceof _Handle) {
	    return _homeKey.equals(((_Handle)obj)._homeKey) &&
		   _objectKey.equals(((_Handle)obj)._objectKey);
	} else {
	    return false;
	}
    }


    /**
     * Hashing the object key alone agrees with equals, which also requires the object keys to
     * match.
     */
    public int hashCode() {
	return _objectKey.hashCode();
    }
}
