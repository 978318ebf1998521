/*
 * Stand-in for java.rmi.activation (removed in JDK 17): the activation system's registrations.
 */
package compat.java.rmi.activation;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ActivationSystem extends Remote {

    /** The port on which the system's registry listens, unless java.rmi.activation.port says. */
    int SYSTEM_PORT = 1098;

    void unregisterObject(ActivationID id) throws ActivationException, UnknownObjectException, RemoteException;
}
