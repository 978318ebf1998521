/*
 * Stand-in for java.rmi.activation (removed in JDK 17): the identity of a registered group.
 */
package compat.java.rmi.activation;

import java.io.Serializable;
import java.rmi.server.UID;

public final class ActivationGroupID implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds no system, unlike Java's.
     */
    private final UID uid = new UID();

    public int hashCode() {
        return uid.hashCode();
    }

    public boolean equals(Object obj) {
        return obj instanceof ActivationGroupID && uid.equals(((ActivationGroupID) obj).uid);
    }
}
