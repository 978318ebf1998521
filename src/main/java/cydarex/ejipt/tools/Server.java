/*
 * Command-line entry point and long-running process for an Ejipt server built on RMI activation.
 * main accepts one option, then either starts the server in this JVM or reaches an already
 * activated server through the ActivationID read from ejipt.id to reload it, report memory or run
 * garbage collection. Stopping only deletes server.id. Processes coordinate through lock files
 * made with File.createNewFile, which succeeds for one caller only, and each lock-taking method
 * except _activateServer retries ten times at one-second intervals. Once running, the object
 * forwards naming and transaction calls to the remote server in the inherited _server field.
 */
package cydarex.ejipt.tools;

import cydarex.ejipt.Ejipt;
import cydarex.ejipt._ClassServer;
import cydarex.ejipt._ClientContext;
import cydarex.ejipt._RemoteEjipt;
import cydarex.ejipt._RemoteServer;
import cydarex.ejipt._Runtime;
import cydarex.ejipt._ejb._MetaData;
import cydarex.ejipt._jta._TM;
import cydarex.ejipt._jta._UserTransaction;
import cydarex.ejipt._util.RB;
import cydarex.ejipt._util._Id;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.rmi.MarshalledObject;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import compat.java.rmi.activation.Activatable;
import compat.java.rmi.activation.ActivationDesc;
import compat.java.rmi.activation.ActivationGroup;
import compat.java.rmi.activation.ActivationGroupDesc;
import compat.java.rmi.activation.ActivationGroupID;
import compat.java.rmi.activation.ActivationID;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class Server extends _ClassServer implements _RemoteEjipt, _TM {
    /**
     * Five fixed files under the runtime folder of the EJB directory: the properties file that
     * marks an earlier start, two lock files used as cross-process mutexes, and two id files
     * guarded by them.
     */
    private static final File _props;
    private static final File _serverLock;
    private static final File _serverId;
    private static final File _ejiptLock;
    private static final File _ejiptId;
    private static final String _operationAborted;
    private static final String _notRunning;
    private static final int _INVALID = 0;
    private static final int _START = 1;
    private static final int _RESTART = 2;
    private static final int _STOP = 3;
    private Properties _properties;
    /**
     * Lazily cached Class objects, filled through classForName the first time a resource lookup or
     * the activation descriptor needs them.
     */
    static Class serverClass;
    static Class ejiptClass;
    
    static {
        _props = new File(_Runtime._getEjbDir(), "runtime" + File.separator + "runtime.properties");
        _serverLock = new File(_Runtime._getEjbDir(), "runtime" + File.separator + "server.lock");
        _serverId = new File(_Runtime._getEjbDir(), "runtime" + File.separator + "server.id");
        _ejiptLock = new File(_Runtime._getEjbDir(), "runtime" + File.separator + "ejipt.lock");
        _ejiptId = new File(_Runtime._getEjbDir(), "runtime" + File.separator + "ejipt.id");
        _operationAborted = RB.getString(Server.serverClass == null ? (Server.serverClass = classForName("cydarex.ejipt.tools.Server")) : Server.serverClass, "Server.operationAborted");
        _notRunning = RB.getString(Server.serverClass == null ? (Server.serverClass = classForName("cydarex.ejipt.tools.Server")) : Server.serverClass, "Server.notRunninger");
    }
    
    public static void main(final String[] args) {
        // The RMI security manager is installed before anything else, so class loading and socket
        // use below run under the configured policy.
        System.setSecurityManager(new RMISecurityManager());
        final String usage = RB.getString(Server.serverClass == null ? (Server.serverClass = classForName("cydarex.ejipt.tools.Server")) : Server.serverClass, "Server.usage", new Object[] { "-start", "-restart", "-reload", "-memory", "-gc", "-stop" });
        try {
            // Exactly one argument is accepted; _logErrorAndQuit is relied on not to return here.
            if (args.length != 1) {
                _Runtime._logErrorAndQuit(usage);
            }
            final String option = args[0];
            if (!"-start".equals(option) && !"-restart".equals(option) && !"-reload".equals(option) && !"-memory".equals(option) && !"-gc".equals(option) && !"-stop".equals(option)) {
                _Runtime._logErrorAndQuit(usage);
            }
            // Every option other than -start, including -restart, needs runtime.properties to
            // exist already.
            if (!"-start".equals(option) && !Server._props.exists()) {
                _Runtime._logErrorAndQuit(RB.getString(Server.serverClass == null ? (Server.serverClass = classForName("cydarex.ejipt.tools.Server")) : Server.serverClass, "Server.startFirst"));
            }
            if ("-reload".equals(option)) {
                _reloadServer();
            }
            else if ("-memory".equals(option)) {
                _getServerMemory();
            }
            else if ("-gc".equals(option)) {
                _runServerGC();
            }
            else {
                // -stop exits right after deleting server.id, so it never reaches the start path
                // below.
                if ("-stop".equals(option)) {
                    _stopServer();
                    System.exit(0);
                }
                // The flag is true only for -start and false for -restart.
                Ejipt.prepareEnvironment("-start".equals(option));
                // Properties are copied entry by entry into a new object that the next lines then
                // change; propertyNames also returns default entries, so defaults become plain
                // entries in the copy.
                final Properties newProps = new Properties();
                final Properties props = _Runtime._getProperties();
                Enumeration names = props.propertyNames();
                while (names.hasMoreElements()) {
                    final String name = (String) names.nextElement();
                    newProps.setProperty(name, props.getProperty(name));
                }
                // A policy path that names an existing file is made absolute, so the activation
                // group resolves it regardless of its working directory.
                newProps.setProperty("java.security.policy", _processPolicy(newProps));
                newProps.setProperty("ejipt.home", new File(_Runtime._getHomeDir(), "").getAbsolutePath());
                newProps.setProperty("ejipt.ejbDirectory", new File(_Runtime._getEjbDir(), "").getAbsolutePath());
                // Once the copy is final, the server object is created by name through the stub
                // loader, not with new. It is cast to Server, so that class must extend this one,
                // and _startServer then blocks until the server's threads end.
                Ejipt.prepareProperties(newProps);
                ((Server) Class.forName("cydarex.ejipt._stubs._Server", true, _MetaData._stubLoader).newInstance())._startServer(newProps);
            }
            System.exit(0);
        }
        catch (Exception e) {
            _Runtime._logException(e);
            System.exit(1);
        }
    }
    
    /**
     * The server is exported and started only when this call registered the activatable Ejipt
     * object. If another process holds ejipt.lock or ejipt.id already exists, nothing happens.
     */
    public final void _start() {
        try {
            if (_activateServer()) {
                _export(0);
                super._start();
            }
        }
        catch (Exception e) {
            throw _Runtime._createException(e);
        }
    }
    
    public final void _stop() {
        // After the inherited shutdown, ejipt.id is removed under ejipt.lock, and deleting the
        // lock file releases it. After ten failed attempts, about ten seconds, the call fails with
        // the aborted message.
        super._stop();
        try {
            for (int k = 0; k < 10; ++k) {
                if (Server._ejiptLock.createNewFile()) {
                    Server._ejiptId.delete();
                    Server._ejiptLock.delete();
                    return;
                }
                Thread.sleep(1000L);
            }
        }
        catch (Exception e) {
            throw _Runtime._createException(e);
        }
        throw _Runtime._createException(Server._operationAborted);
    }
    
    /**
     * The context comes from the remote server, but its user transaction is redirected to this
     * object, so a client's transaction calls pass through the _TM methods below.
     */
    public final Context _getNamingContext(final _Id information, final Hashtable properties) throws NamingException, RemoteException {
        final _ClientContext context = (_ClientContext) ((_RemoteEjipt) super._server)._getNamingContext(information, properties);
        ((_UserTransaction) (Object) context._transaction)._redirect(this);
        return context;
    }
    
    public final Object _getObject(final Object object, final Object name) throws RemoteException {
        return ((_RemoteEjipt) super._server)._getObject(object, name);
    }
    
    /**
     * Each transaction method below forwards unchanged to the remote server, cast to _TM.
     */
    public final Xid _begin(final int timeout, final boolean rollback) throws RemoteException {
        return ((_TM) super._server)._begin(timeout, rollback);
    }
    
    public final Xid _beginBranch(final Xid xid, final XAResource resource) throws RollbackException, RemoteException {
        return ((_TM) super._server)._beginBranch(xid, resource);
    }
    
    public final int _getStatus(final Xid xid) throws RemoteException {
        return ((_TM) super._server)._getStatus(xid);
    }
    
    public final void _setRollbackOnly(final Xid xid) throws RemoteException {
        ((_TM) super._server)._setRollbackOnly(xid);
    }
    
    public final void _commit(final Xid xid) throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException, RemoteException {
        ((_TM) super._server)._commit(xid);
    }
    
    public final void _rollback(final Xid xid) throws RemoteException {
        ((_TM) super._server)._rollback(xid);
    }
    
    /**
     * Instances are only meant to come from the stub class loaded in main; the superclass receives
     * null.
     */
    protected Server() {
        super(null);
    }
    
    /**
     * A policy value naming no existing file, or a null value, is returned unchanged.
     */
    private static String _processPolicy(final Properties props) {
        final String policy = props.getProperty("java.security.policy");
        if (policy != null) {
            final File f = new File(policy);
            if (f.exists()) {
                return f.getAbsolutePath();
            }
        }
        return policy;
    }
    
    /**
     * The pattern shared by the reload, memory and GC commands is to take server.lock and read the
     * ActivationID that ejipt.id holds. Activating it with force true returns a live reference, on
     * which the command is called. The lock is released in finally on every path.
     */
    private static void _reloadServer() {
        try {
            for (int k = 0; k < 10; ++k) {
                if (Server._serverLock.createNewFile()) {
                    try {
                        try {
                            final ActivationID id = (ActivationID) new ObjectInputStream(new BufferedInputStream(new FileInputStream(Server._ejiptId))).readObject();
                            final _RemoteServer server = (_RemoteServer) id.activate(true);
                            server._reload();
                        }
                        catch (FileNotFoundException e) {
                            throw _Runtime._createException(Server._notRunning);
                        }
                    }
                    finally {
                        Server._serverLock.delete();
                    }
                    return;
                }
                // An interrupted sleep is caught below and rethrown through _createException.
                Thread.sleep(1000L);
            }
        }
        catch (Exception e2) {
            throw _Runtime._createException(e2);
        }
        throw _Runtime._createException(Server._operationAborted);
    }
    
    private static void _getServerMemory() {
        try {
            for (int k = 0; k < 10; ++k) {
                if (Server._serverLock.createNewFile()) {
                    try {
                        try {
                            final ActivationID id = (ActivationID) new ObjectInputStream(new BufferedInputStream(new FileInputStream(Server._ejiptId))).readObject();
                            final _RemoteServer server = (_RemoteServer) id.activate(true);
                            final long[] memory = server._getMemory();
                            // Both values are divided by 1000 with integer division, so 2,048,500
                            // is shown as 2048.
                            _Runtime._logMessage(RB.getString(Server.serverClass == null ? (Server.serverClass = classForName("cydarex.ejipt.tools.Server")) : Server.serverClass, "Server.memory", new Long(memory[0] / 1000L), new Long(memory[1] / 1000L)));
                        }
                        catch (FileNotFoundException e) {
                            throw _Runtime._createException(Server._notRunning);
                        }
                    }
                    finally {
                        Server._serverLock.delete();
                    }
                    return;
                }
                Thread.sleep(1000L);
            }
        }
        catch (Exception e2) {
            throw _Runtime._createException(e2);
        }
        throw _Runtime._createException(Server._operationAborted);
    }
    
    private static void _runServerGC() {
        try {
            for (int k = 0; k < 10; ++k) {
                if (Server._serverLock.createNewFile()) {
                    try {
                        try {
                            final ActivationID id = (ActivationID) new ObjectInputStream(new BufferedInputStream(new FileInputStream(Server._ejiptId))).readObject();
                            final _RemoteServer server = (_RemoteServer) id.activate(true);
                            final long free = server._runGC();
                            // The freed amount is also divided by 1000, so 999 is shown as 0.
                            _Runtime._logMessage(RB.getString(Server.serverClass == null ? (Server.serverClass = classForName("cydarex.ejipt.tools.Server")) : Server.serverClass, "Server.runningGC", new Long(free / 1000L)));
                        }
                        catch (FileNotFoundException e) {
                            throw _Runtime._createException(Server._notRunning);
                        }
                    }
                    finally {
                        Server._serverLock.delete();
                    }
                    return;
                }
                Thread.sleep(1000L);
            }
        }
        catch (Exception e2) {
            throw _Runtime._createException(e2);
        }
        throw _Runtime._createException(Server._operationAborted);
    }
    
    /**
     * Stopping consists only of deleting server.id while holding server.lock; this method makes no
     * remote call.
     */
    private static void _stopServer() {
        try {
            for (int k = 0; k < 10; ++k) {
                if (Server._serverLock.createNewFile()) {
                    Server._serverId.delete();
                    Server._serverLock.delete();
                    return;
                }
                Thread.sleep(1000L);
            }
        }
        catch (Exception e) {
            throw _Runtime._createException(e);
        }
        throw _Runtime._createException(Server._operationAborted);
    }
    
    /**
     * The properties are stored first because _activateServer, reached through _start, builds the
     * activation group from them.
     */
    private void _startServer(final Properties properties) {
        this._properties = properties;
        try {
            for (int k = 0; k < 10; ++k) {
                if (Server._serverLock.createNewFile()) {
                    try {
                        // Only the process that creates server.id starts the server. Its
                        // modification time is kept in the inherited _time field.
                        if (Server._serverId.createNewFile()) {
                            this._time = Server._serverId.lastModified();
                            this._start();
                        }
                    }
                    finally {
                        // server.lock is released before the joins, so other commands can run
                        // while this process waits on its threads.
                        Server._serverLock.delete();
                    }
                    this._thread.join();
                    this._monitor.join();
                    return;
                }
                Thread.sleep(1000L);
            }
        }
        catch (Exception e) {
            throw _Runtime._createException(e);
        }
        throw _Runtime._createException(Server._operationAborted);
    }
    
    private boolean _activateServer() {
        try {
            // This lock is tried once, without retry; if it is held, the method returns false.
            if (Server._ejiptLock.createNewFile()) {
                try {
                    if (Server._ejiptId.createNewFile()) {
                        // The prepared properties become the activation group's property
                        // overrides.
                        final ActivationGroupDesc desc = new ActivationGroupDesc(this._properties, null);
                        final ActivationGroupID id = ActivationGroup.getSystem().registerGroup(desc);
                        // codebase URL of the Ejipt classes, with spaces replaced by '+'
                        final String url = ((Server.ejiptClass == null) ? (Server.ejiptClass = classForName("cydarex.ejipt.Ejipt")) : Server.ejiptClass).getProtectionDomain().getCodeSource().getLocation().toString().replace(' ', '+');
                        // The modification time of ejipt.id is passed to the activated object as
                        // its initialisation data.
                        final MarshalledObject lastMod = new MarshalledObject(new Long(Server._ejiptId.lastModified()));
                        // The last argument, true, asks the activation system to restart the
                        // object whenever the activator restarts.
                        final ActivationDesc desc2 = new ActivationDesc(id, ((Server.ejiptClass == null) ? (Server.ejiptClass = classForName("cydarex.ejipt.Ejipt")) : Server.ejiptClass).getName(), url, lastMod, true);
                        final _RemoteServer server = (_RemoteServer) Activatable.register(desc2);
                        // Pinging makes a first remote call, which activates the registered
                        // object.
                        server._ping();
                        return true;
                    }
                }
                finally {
                    // This method writes nothing into ejipt.id. The file survives only if it holds
                    // content by now; an empty file is deleted so a later start can create it
                    // again, for example after registration failed.
                    if (Server._ejiptId.length() == 0L) {
                        Server._ejiptId.delete();
                    }
                    Server._ejiptLock.delete();
                }
            }
        }
        catch (Exception e) {
            throw _Runtime._createException(e);
        }
        return false;
    }
    
    /**
     * A missing class is turned into NoClassDefFoundError, so the static initialiser and field
     * lookups need no checked-exception handling.
     */
    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
