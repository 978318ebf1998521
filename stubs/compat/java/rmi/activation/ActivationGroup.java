/*
 * Stand-in for java.rmi.activation (removed in JDK 17): access to the activation system.
 */
package compat.java.rmi.activation;

import java.rmi.Naming;

public abstract class ActivationGroup {

    private static ActivationSystem system;

    /**
     * The activation system, found in the registry on this host at java.rmi.activation.port.
     */
    public static synchronized ActivationSystem getSystem() throws ActivationException {
        if (system == null) {
            int port = Integer.getInteger("java.rmi.activation.port", ActivationSystem.SYSTEM_PORT);
            try {
                system = (ActivationSystem) Naming.lookup("//:" + port + "/" + ActivationSystem.class.getName());
            } catch (Exception e) {
                throw new ActivationException("unable to obtain ActivationSystem", e);
            }
        }
        return system;
    }
}
