/*
 * Stand-in for java.rmi.activation (removed in JDK 17): exporting and unregistering activatable
 * objects. An activated object is exported as an ordinary remote object.
 */
package compat.java.rmi.activation;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public abstract class Activatable {

    /** Exports the object with the given id on the port (0: any) and returns its stub. */
    public static Remote exportObject(Remote obj, ActivationID id, int port) throws RemoteException {
        return UnicastRemoteObject.exportObject(obj, port);
    }

    public static boolean unexportObject(Remote obj, boolean force) throws NoSuchObjectException {
        return UnicastRemoteObject.unexportObject(obj, force);
    }

    /** Removes the registration of the id from the activation system. */
    public static void unregister(ActivationID id) throws UnknownObjectException, ActivationException, RemoteException {
        ActivationGroup.getSystem().unregisterObject(id);
    }
}
