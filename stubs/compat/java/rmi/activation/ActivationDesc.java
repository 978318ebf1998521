/*
 * Stand-in for java.rmi.activation (removed in JDK 17): what the activation system needs to
 * activate an object: its group, class, code location and activation data.
 */
package compat.java.rmi.activation;

import java.io.Serializable;
import java.rmi.MarshalledObject;

public final class ActivationDesc implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ActivationGroupID groupID;

    private final String className;

    private final String location;

    private final MarshalledObject<?> data;

    public ActivationDesc(ActivationGroupID groupID, String className, String location, MarshalledObject<?> data, boolean restart) {
        this.groupID = groupID;
        this.className = className;
        this.location = location;
        this.data = data;   // restart: this system ends with its JVM and restarts nothing
    }

    public ActivationGroupID getGroupID() {
        return groupID;
    }

    public String getClassName() {
        return className;
    }

    public String getLocation() {
        return location;
    }

    public MarshalledObject<?> getData() {
        return data;
    }
}
