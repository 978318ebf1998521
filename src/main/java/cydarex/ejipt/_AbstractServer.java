package cydarex.ejipt;

import cydarex.ejipt._util.RB;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import compat.java.rmi.activation.Activatable;
import compat.java.rmi.activation.ActivationID;
import java.rmi.server.RemoteServer;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

/**
 * Base class of the remote servers, exported either locally or through
 * RMI activation. An activated server stops as soon as the last-modified
 * time of its id file changes.
 */
public abstract class _AbstractServer
                            extends RemoteServer
                            implements _RemoteServer, _Constants {

    static {
        // The runtime is initialized before any server instance exists.
        _Runtime._initForRuntime();
        // While objects are exported, RMI collects the heap every minute, as JDK 1.2's did (JDK
        // 17's: every hour): the ids of ended callers, held weakly by _LocalCaller, are then freed.
        System.setProperty("sun.rmi.dgc.server.gcInterval", _Runtime._getProperties().getProperty("sun.rmi.dgc.server.gcInterval", "60000"));
    }

    /**
     * Changes the given Properties in place and returns the same object. Both values are always
     * overwritten with resolved ones.
     */
    static Properties _prepareProperties(Properties properties) {
        // any server assumes that it is also a classServer.
        properties.setProperty("ejipt.classServer.host",
                               _getHost(properties));
        properties.setProperty("ejipt.classServer.port",
                               _getPort(properties));
        return properties;
    }

    /**
     * Creates a local, non-activatable server.
     */
    _AbstractServer(String key) {
        _id = null;
        // The id file is <ejb dir>/runtime/<key>.id; key "naming" gives runtime/naming.id.
        _file = new File(_Runtime._getEjbDir(),
                         "runtime" + File.separator + key + ".id");
    }

    /**
     * Creates an activated server. Quits unless the activation id can be
     * stored in the id file.
     */
    _AbstractServer(ActivationID id, MarshalledObject mobject, String key) {
        _id = id;
        _file = new File(_Runtime._getEjbDir(),
                         "runtime" + File.separator + key + ".id");
        // The activation data carries the expected last-modified time as a Long. Unreadable data
        // yields -1.
        _time = _getTime(mobject);
        // The server continues only if the id file still has the expected time. The id is written
        // only into an empty file.
        if (_time == _file.lastModified()) {
            try {
                if (_file.length() == 0) {
                    ObjectOutputStream ostream
                        = new ObjectOutputStream(new BufferedOutputStream
                                                 (new FileOutputStream(_file)));
                    try {
                        ostream.writeObject(_id);
                    } finally {
                        ostream.close();
                    }
                    // Writing the file changes its time. Restoring it keeps the monitor from
                    // treating that write as a stop signal.
                    _file.setLastModified(_time);
                }
                return;
            } catch (Exception e) {
                _Runtime._logException(e);
            }
        }
        // On a time mismatch or write failure, an activated server unregisters and exits the VM.
        _quit();
    }

    /**
     * Start actions for any instance. Override these methods to provide
     * special needs.
     * An activated server quits if its id file has changed.
     */
    public void _start() {
        if (_id != null && _time != _file.lastModified())
            _quit();
        _Runtime._logMessage(RB.getString(this, "_AbstractServer.starting"));
    }

    /**
     * Exports the server Stub. This may be overriden by wrapping
     * subclasses.
     */
    public void _export(int port) throws RemoteException {
        if (_id == null)
            ref = _Runtime._getRef(UnicastRemoteObject
                   .exportObject(this, port));
        else
            try {
                // On a time mismatch no stub is exported. The monitor still starts, sees the
                // mismatch and shuts the server down.
                if (_time == _file.lastModified())
                    ref = _Runtime._getRef(Activatable.exportObject(this, _id,
                                                                  port));
            } finally {
                // Starts the monitor even if the export throws. A second _export on an activated
                // server would start the same thread twice and throw IllegalThreadStateException.
                _monitor.start();
            }
    }

    /**
     * Reload actions. Override for properties, transient objects and code.
     */
    public void _reload() throws RemoteException {
    }

    /**
     * Reports free and total memory.
     */
    public final long[] _getMemory() throws RemoteException {
        Runtime r = Runtime.getRuntime();

        // Both values are in bytes.
        return new long[]{ r.freeMemory(), r.totalMemory() };
    }

    /**
     * Runs gc() and returns the memory freed.
     */
    public final long _runGC() throws RemoteException {
        Runtime r = Runtime.getRuntime();
        long before = r.totalMemory() - r.freeMemory();
        r.gc();
        // The fall in used memory (a collection may also shrink the heap, and so the free memory).
        // May be zero or negative, because gc is only a request and other threads keep allocating.
        return before - (r.totalMemory() - r.freeMemory());
    }

    /**
     * Just reports, that the service is alive.
     */
    public final void _ping() throws RemoteException
        {}

    /**
     * Unexport actions. Unexports the server, ignoring any failure.
     */
    public void _unexport() {
        try {
            // The reference is cleared first. Passing true unexports even while calls are in
            // progress.
            ref = null;
            if (_id == null)
                UnicastRemoteObject.unexportObject(this, true);
            else
                Activatable.unexportObject(this, true);
        } catch (Exception e) {
        }
    }

    /**
     * Stop actions for a server.
     */
    public void _stop() {
        _Runtime._logMessage(RB.getString(this, "_AbstractServer.stopped"));
    }

    /**
     * Unregisters an activated server and exits the VM with exit(0).
     */
    protected final void _quit() {
        // For a local server this does nothing and the VM keeps running.
        if (_id != null) {
            try {
                Activatable.unregister(_id);
            } catch (Exception e) {
            }
            System.exit(0);
        }
    }

    /**
     * Gets host from properties
     */
    private static String _getHost(Properties properties) {
        String host = properties.getProperty("ejipt.classServer.host");
        try {
            // "defaultAddress" resolves to the local IP address and an absent value to the local
            // host name. Any other value is used as given.
            if ("defaultAddress".equalsIgnoreCase(host))
                host = InetAddress.getLocalHost().getHostAddress();
            else if (host == null)
                host = InetAddress.getLocalHost().getHostName();
            return host;
        } catch (Exception e) {
            throw _Runtime._createException(e);
        }
    }

    /**
     * Gets port from properties
     */
    private static String _getPort(Properties properties) {
        String port = properties.getProperty("ejipt.classServer.port");
        if (port == null) {
            _Runtime._logWarning(RB.getString(_serverClass == null ? (
                                              _serverClass =
                                              _loadClass
                                              ("cydarex.ejipt._AbstractServer"))
                                              : _serverClass,
                                              "_AbstractServer.noPortSpecified",
                                              "ejipt.classServer.port"));
            // Falls back to 2323 after logging a warning.
            port = "2323";
        }
        try {
            // The parse only validates. The string is returned unchanged, and a non-numeric port
            // becomes a runtime exception.
            Integer.parseInt(port);
            return port;
        } catch (Exception e) {
            throw _Runtime._createException(e);
        }
    }

    /**
     * Gets time from MarshalledObject
     */
    private long _getTime(MarshalledObject mobject) {
        try {
            return ((Long)mobject.get()).longValue();
        } catch (Exception e) {
            return -1;
        }
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        // the server may not be serialized.
        throw new NotSerializableException();
    }

    static Class _loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Daemon thread that stops the server once the last-modified time of
     * the id file no longer matches.
     */
    private static final class _Monitor extends Thread {

        _Monitor(_AbstractServer server) {
            _server = server;
            // One step above the creating thread's priority so checks are not starved. As a daemon
            // it does not keep the VM alive.
            setPriority(getPriority() + 1);
            setDaemon(true);
        }

        public void run() {
            // Polls once a second. Any change to the file's time, including deletion, triggers
            // unexport, stop and quit in that order.
            while (_server._time == _server._file.lastModified())
                try {
                    sleep(1000);
                } catch (Exception e) {
                }
            _server._unexport();
            _server._stop();
            _server._quit();
        }

        private final _AbstractServer _server;
    }

    /**
     * The expected last-modified time of the id file.
     */
    public long _time = -1;

    /**
     * Reference to the activatable Wrapper.
     */
    final ActivationID _id;

    /**
     * The file to check for the server's running state.
     */
    final File _file;

    /**
     * The monitor thread that is used to stop the server.
     */
    public final Thread _monitor = new _Monitor(this);

    static Class _serverClass;

}
