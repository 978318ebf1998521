/*
 * Stand-in for java.rmi.activation (removed in JDK 17): the remote side that activates an object
 * on demand; the activation system hands one with each ActivationID.
 */
package compat.java.rmi.activation;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Activator extends Remote {

    /** Activates the object (again, when force is true) and returns its marshalled stub. */
    MarshalledObject<? extends Remote> activate(ActivationID id, boolean force)
        throws ActivationException, UnknownObjectException, RemoteException;
}
