/*
 * Stand-in for java.rmi.activation (removed in JDK 17): the identity of an activatable object,
 * carrying the activator that brings it up.
 */
package compat.java.rmi.activation;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UID;

public class ActivationID implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Activator activator;

    private final UID uid = new UID();

    public ActivationID(Activator activator) {
        this.activator = activator;
    }

    /** Activates the object through its activator and returns its stub. */
    public Remote activate(boolean force) throws ActivationException, UnknownObjectException, RemoteException {
        try {
            return activator.activate(this, force).get();
        } catch (RemoteException | ActivationException e) {
            throw e;
        } catch (Exception e) {
            throw new ActivationException("unable to activate object", e);
        }
    }

    public int hashCode() {
        return uid.hashCode();
    }

    public boolean equals(Object obj) {
        // Compares the uids only; the JDK class also compares the activators.
        return obj instanceof ActivationID && uid.equals(((ActivationID) obj).uid);
    }
}
