/*
 * Stand-in for java.rmi.activation (removed in JDK 17): registering, exporting and unregistering
 * activatable objects. An activated object is exported as an ordinary remote object.
 */
package compat.java.rmi.activation;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.MarshalledObject;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClassLoader;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class Activatable {

    /**
     * Registers the descriptor with the activation system and returns a reference that implements
     * the remote interfaces of the descriptor's class; each call through it activates the object
     * (the system starts its group JVM when none runs) and is passed on to it.
     */
    public static Remote register(ActivationDesc desc) throws ActivationException, RemoteException {
        ActivationID id = ActivationGroup.getSystem().registerObject(desc);
        Class<?> cls;
        try {
            cls = RMIClassLoader.loadClass(desc.getLocation(), desc.getClassName());
        } catch (Exception e) {
            throw new ActivationException("unable to load " + desc.getClassName(), e);
        }
        Set<Class<?>> remotes = new LinkedHashSet<>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (Remote.class.isAssignableFrom(i)) {
                    remotes.add(i);
                }
            }
        }
        // The handler is a lambda, so this proxy cannot be serialized, unlike the stubs that
        // Java's register returns.
        InvocationHandler ref = (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? id.hashCode() : "Activatable[" + desc.getClassName() + "]";
            }
            try {
                return method.invoke(id.activate(false), args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return (Remote) Proxy.newProxyInstance(cls.getClassLoader(), remotes.toArray(new Class<?>[0]), ref);
    }

    /**
     * Exports the object with the given id on the port (0: any), tells the activation system that
     * it is active, and returns its stub.
     */
    public static Remote exportObject(Remote obj, ActivationID id, int port) throws RemoteException {
        Remote stub = UnicastRemoteObject.exportObject(obj, port);
        try {
            ActivationGroup.getSystem().activeObject(id, new MarshalledObject<>(stub));
        } catch (Exception e) {
            UnicastRemoteObject.unexportObject(obj, true);
            throw new RemoteException("unable to report the activated object", e);
        }
        return stub;
    }

    public static boolean unexportObject(Remote obj, boolean force) throws NoSuchObjectException {
        return UnicastRemoteObject.unexportObject(obj, force);
    }

    /** Removes the registration of the id from the activation system. */
    public static void unregister(ActivationID id) throws UnknownObjectException, ActivationException, RemoteException {
        ActivationGroup.getSystem().unregisterObject(id);
    }
}
