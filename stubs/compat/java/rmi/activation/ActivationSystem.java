/*
 * Stand-in for java.rmi.activation (removed in JDK 17): the activation system's registrations.
 * ActivationDaemon implements it.
 */
package compat.java.rmi.activation;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Declares fewer methods than the JDK's ActivationSystem.
 */
public interface ActivationSystem extends Remote {

    ActivationGroupID registerGroup(ActivationGroupDesc desc) throws ActivationException, RemoteException;

    ActivationID registerObject(ActivationDesc desc) throws ActivationException, RemoteException;

    void unregisterObject(ActivationID id) throws ActivationException, UnknownObjectException, RemoteException;

    /** Called from the group JVM once the object is exported: its stub is what activate returns. */
    void activeObject(ActivationID id, MarshalledObject<? extends Remote> stub)
        throws UnknownObjectException, RemoteException;
}
