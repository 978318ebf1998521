/*
 * Stand-in for java.rmi.activation (removed in JDK 17): access to the activation system, and the
 * main class of a group JVM that ActivationDaemon starts.
 */
package compat.java.rmi.activation;

import java.io.ObjectInputStream;
import java.rmi.MarshalledObject;
import java.rmi.server.RMIClassLoader;

public abstract class ActivationGroup {

    private static ActivationSystem system;

    /**
     * The activation system: in a group JVM the one that started it, elsewhere one that this JVM
     * runs itself (see ActivationDaemon).
     */
    public static synchronized ActivationSystem getSystem() throws ActivationException {
        if (system == null) {
            system = ActivationDaemon.start();
        }
        return system;
    }

    /**
     * A group JVM: reads the system's stub, the object's id and its descriptor from standard input,
     * then creates the object through its activation constructor (ActivationID, MarshalledObject),
     * which exports it. The exported object keeps the JVM running.
     */
    public static void main(String[] args) throws Exception {
        ObjectInputStream in = new ObjectInputStream(System.in);
        system = (ActivationSystem) in.readObject();
        ActivationID id = (ActivationID) in.readObject();
        ActivationDesc desc = (ActivationDesc) in.readObject();
        RMIClassLoader.loadClass(desc.getLocation(), desc.getClassName())
            .getConstructor(ActivationID.class, MarshalledObject.class).newInstance(id, desc.getData());
    }
}
