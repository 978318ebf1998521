/*
 * Base class for server objects reachable through a single call entry point, either exported over
 * RMI or kept local. Each constructor exports the object when the port is non-negative; otherwise
 * ref stays null and _isLocal reports true. It then draws an object id from a process-wide
 * counter, sets a key (the given id, or a _SessionKey of server id and object id) and creates a
 * _CallableProxy, which is tied to a ReferenceQueue if one is given. call resolves a _BeanMethod
 * through the subclass's _getMethod, wraps the caller's identity in a _LocalCaller and dispatches
 * on the method code to one of five hooks. Subclasses override the hooks they support; the
 * defaults throw IllegalStateException.
 */
package cydarex.ejipt;

import cydarex.ejipt._util.RB;
import cydarex.ejipt._util._Id;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteServer;
import java.rmi.server.UnicastRemoteObject;

abstract
class _CallableObject 
	extends RemoteServer
	implements _RemoteCallable, _Constants
{

    /**
     * Low 32 bits of the clock at class initialization; every object created in this process
     * shares it.
     */
    static final int _serverId = (int)System.currentTimeMillis();
    final Object            _key;
    final _CallableProxy    _proxy;

    private static long _counter;

    _CallableObject(
        int serverPort, Object id, ReferenceQueue queue, int hash
    ) throws RemoteException {
    	// a negative port leaves the object unexported (local)
	    if (serverPort >= 0) {
			super.ref = _Runtime._getRef(UnicastRemoteObject.exportObject(
				this,
				serverPort
			));
        }
        long oid = _getNextId(hash);
        // The key supplies hashCode and decides the bucket in _CallableSet.
        _key = id == null ? new _SessionKey(_serverId, oid) : id;
        _proxy = queue == null
            ? new _CallableProxy(this, oid)
            : new _CallableProxy(this, queue, oid);
    }

    /**
     * Same as the other constructor, but exports with the given client and server socket
     * factories, in that order at indexes 0 and 1.
     */
    _CallableObject(
        int serverPort, Object[] socketFactories,
        Object id, ReferenceQueue queue, int hash
    ) throws RemoteException {
        if (serverPort >= 0) {
			super.ref = _Runtime._getRef(UnicastRemoteObject.exportObject(
				this,
				serverPort,
				(RMIClientSocketFactory)socketFactories[0],
				(RMIServerSocketFactory)socketFactories[1]
			));
        }
        long oid = _getNextId(hash);
        _key = id == null ? new _SessionKey(_serverId, oid) : id;
        _proxy = queue == null
            ? new _CallableProxy(this, oid)
            : new _CallableProxy(this, queue, oid);
    }

    /**
     * Checked InvocationTargetException and RemoteException propagate as thrown, while runtime
     * exceptions and errors are converted through _Runtime._createException. An
     * ArrayIndexOutOfBoundsException anywhere in the try is reported as a stub and method table
     * mismatch.
     */
    public final Object call(
        Long id, Object hash, Object oid, Object mid, Object[] params
    ) throws InvocationTargetException, RemoteException {
        try {
            _BeanMethod method = _getMethod(id.longValue());
        	_LocalCaller caller =
                _LocalCaller._create((_Id)hash, oid, mid);
            try {
                switch (method._code) {
                    case 0: {
                        return _find(caller, method, params);
                    }
                    case 1: {
                        return _create(caller, method, params);
                    }
                    case 2: {
                        return _invoke(caller, method, params);
                    }
		            case 3: {
                        return _findCollection(caller, method, params);
                    }
		            case 4: {
                        return _findEnumeration(caller, method, params);
                    }
                    default: {
                        throw new IllegalStateException();
                    }
                }
	        }
            finally {
		        // Runs whether or not the hook throws, so each _LocalCaller created here is
		        // recycled exactly once.
		        caller._recycle();
            }
        }        
        catch (ArrayIndexOutOfBoundsException e) {
	        // stub and method tables don't match
	        throw _Runtime._createException(RB.getString(this, "_CallableObject.mismatchedStub"));
        }
        catch (RuntimeException e) { 
            throw _Runtime._createException(e);
        }
	    catch (Error e) { 
            throw _Runtime._createException(e);
        }
    }

    /**
     * Derived from _key, so it stays consistent with the hash stamped into stubs and used by
     * _CallableSet.
     */
    public final int hashCode() {
        return _key.hashCode();
    }

    final boolean _isLocal() {
        return ref == null;
    }

    /**
     * Starts from the subclass's local stub when unexported, or from the RMI stub otherwise. The
     * clone is then stamped with server id, object id, key hash and this object, the fields
     * _CallableSet._get(long, int) matches on.
     */
    final _CallableStub _getStub() {
        try {
            _CallableStub stub = 
				(_CallableStub)(ref == null
					? _getLocalStub()
					: (_CallableStub)RemoteObject.toStub(this)).clone();
            stub._serverId = _serverId;
            stub._objectId = _proxy._objectId;
            stub._hashCode = _key.hashCode();
            stub._callable = this;
	        return stub;
        }
        catch (Exception e) {
            // shouldnt happen
            throw new IllegalStateException(e.getMessage());
        }
    }

    abstract _CallableStub _getLocalStub();

    abstract _SerialStub _getSerialStub();

    Object _create(
        _LocalCaller caller, _BeanMethod method, Object[] params
    ) throws InvocationTargetException, RemoteException {
        throw new IllegalStateException();
    }

    Object _invoke(
        _LocalCaller caller, _BeanMethod method, Object[] params
    ) throws InvocationTargetException, RemoteException {
        throw new IllegalStateException();
    }

    Object _find(
        _LocalCaller caller, _BeanMethod method, Object[] params
    ) throws InvocationTargetException, RemoteException {
        throw new IllegalStateException();
    }

    Object _findCollection(
        _LocalCaller caller, _BeanMethod method, Object[] params
    ) throws InvocationTargetException, RemoteException {
        throw new IllegalStateException();
    }

    Object _findEnumeration(
        _LocalCaller caller, _BeanMethod method, Object[] params
    ) throws InvocationTargetException, RemoteException {
        throw new IllegalStateException();
    }

    abstract _BeanMethod _getMethod(long id);

    // upper bits count objects, low 12 bits carry the hash
    private static synchronized long _getNextId(int hash) {
        _counter += 4096L;
        return _counter + (hash & 0xfff);
    }

    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        // Always throws, so the server object itself can never be written through Java
        // serialization.
        throw new NotSerializableException();
    }

}
