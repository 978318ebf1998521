/*
 * Stand-in for java.rmi.activation (removed in JDK 17): an activation group, that is a JVM that the
 * activation system starts with these system properties.
 */
package compat.java.rmi.activation;

import java.io.Serializable;
import java.util.Properties;

public final class ActivationGroupDesc implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Properties overrides;

    private final String[] command;

    /**
     * @param overrides the group JVM's system properties (-D)
     * @param command   the java command and its options for the group JVM; null: this JVM's java
     */
    public ActivationGroupDesc(Properties overrides, String[] command) {
        this.overrides = overrides;
        this.command = command;
    }

    public Properties getPropertyOverrides() {
        return overrides;
    }

    String[] getCommand() {
        return command;
    }
}
