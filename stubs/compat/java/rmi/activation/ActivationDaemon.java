/*
 * Stand-in for the RMI activation daemon (rmid), which JDK 17 no longer has. It plays the daemon
 * plainly, for tools.Server, and is no general activation system: it runs inside the JVM that
 * first asks for the activation system (ActivationGroup.getSystem) and ends with it; it keeps its
 * registrations in memory only; each activated object gets a JVM of its own, started with its
 * group's properties and this JVM's class path, and an object is activated again only when that
 * JVM has ended. Other JVMs reach it through the Activator that each ActivationID carries.
 */
package compat.java.rmi.activation;

import java.io.File;
import java.io.ObjectOutputStream;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class ActivationDaemon implements ActivationSystem, Activator {

    private final Map<ActivationGroupID, ActivationGroupDesc> groups = new HashMap<>();

    private final Map<ActivationID, ActivationDesc> objects = new HashMap<>();

    private final Map<ActivationID, Process> processes = new HashMap<>();

    private final Map<ActivationID, MarshalledObject<? extends Remote>> active = new HashMap<>();

    private Remote stub;

    /** Exports a new daemon on an anonymous port. */
    static ActivationDaemon start() throws ActivationException {
        ActivationDaemon daemon = new ActivationDaemon();
        try {
            daemon.stub = UnicastRemoteObject.exportObject(daemon, 0);
        } catch (RemoteException e) {
            throw new ActivationException("unable to export the activation system", e);
        }
        return daemon;
    }

    public synchronized ActivationGroupID registerGroup(ActivationGroupDesc desc) {
        ActivationGroupID id = new ActivationGroupID();
        groups.put(id, desc);
        return id;
    }

    public synchronized ActivationID registerObject(ActivationDesc desc) throws ActivationException {
        // An unknown group gives a plain ActivationException here, where rmid's system throws
        // UnknownGroupException, a subclass of it.
        if (!groups.containsKey(desc.getGroupID())) {
            throw new ActivationException("unknown activation group");
        }
        ActivationID id = new ActivationID((Activator) stub);
        objects.put(id, desc);
        return id;
    }

    public synchronized void unregisterObject(ActivationID id) throws UnknownObjectException {
        if (objects.remove(id) == null) {
            throw new UnknownObjectException("object not registered");
        }
        processes.remove(id);
        active.remove(id);
    }

    public synchronized void activeObject(ActivationID id, MarshalledObject<? extends Remote> stub) throws UnknownObjectException {
        if (!objects.containsKey(id)) {
            throw new UnknownObjectException("object not registered");
        }
        active.put(id, stub);
        notifyAll();
    }

    /**
     * Returns the object's stub while its JVM runs; otherwise starts that JVM and waits until the
     * object there is exported, or the JVM ends. Forced or not, whether that JVM runs decides.
     */
    public synchronized MarshalledObject<? extends Remote> activate(ActivationID id, boolean force) throws ActivationException {
        ActivationDesc desc = objects.get(id);
        if (desc == null) {
            throw new UnknownObjectException("object not registered");
        }
        Process process = processes.get(id);
        try {
            if (process == null || !process.isAlive()) {
                active.remove(id);
                process = startGroup(id, desc);
                processes.put(id, process);
            }
            while (active.get(id) == null) {
                if (!process.isAlive()) {
                    throw new ActivationException("the activation group's JVM ended with " + process.exitValue());
                }
                wait(1000);
            }
        } catch (ActivationException e) {
            throw e;
        } catch (Exception e) {
            throw new ActivationException("unable to activate " + desc.getClassName(), e);
        }
        return active.get(id);
    }

    /**
     * java [-cp this class path] -D(group properties) ActivationGroup, with this JVM's standard
     * output and error; the group reads the system, the id and the descriptor from its input.
     */
    private Process startGroup(ActivationID id, ActivationDesc desc) throws Exception {
        ActivationGroupDesc group = groups.get(desc.getGroupID());
        List<String> command = new ArrayList<>();
        if (group.getCommand() == null) {
            command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
            command.add("-cp");
            command.add(System.getProperty("java.class.path"));
        } else {
            command.addAll(Arrays.asList(group.getCommand()));
        }
        Properties properties = group.getPropertyOverrides();
        if (properties != null) {
            for (String name : properties.stringPropertyNames()) {
                command.add("-D" + name + "=" + properties.getProperty(name));
            }
        }
        command.add(ActivationGroup.class.getName());
        Process process = new ProcessBuilder(command)
            .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (ObjectOutputStream out = new ObjectOutputStream(process.getOutputStream())) {
            out.writeObject(stub);
            out.writeObject(id);
            out.writeObject(desc);
        }
        return process;
    }
}
