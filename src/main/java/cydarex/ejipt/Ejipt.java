package cydarex.ejipt;

import cydarex.ejipt._ejb._DataSource;
import cydarex.ejipt._ejb._MetaData;
import cydarex.ejipt._jta._RM;
import cydarex.ejipt._jta._RManager;
import cydarex.ejipt._jta._TM;
import cydarex.ejipt._jta._TManager;
import cydarex.ejipt._jta._Transaction;
import cydarex.ejipt._jta._TransactionManager;
import cydarex.ejipt._jta._UserTransaction;
import cydarex.ejipt._util.RB;
import cydarex.ejipt._util._Id;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import compat.java.rmi.activation.ActivationID;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.naming.AuthenticationException;
import javax.naming.AuthenticationNotSupportedException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The Ejipt class provides a runtime environment for the execution of EJBeans.
 * 
 */
public class Ejipt extends _AbstractServer implements Logger, _RemoteEjipt, _TM, _RM, _Constants
{

// name of the runtime directory
private static final String RUNTIME = "runtime";

// name of the cache file inside the runtime directory
private static final String EJIPT_CACHE = RUNTIME + File.separator + "ejipt.cache";

// class loader used to load the bean classes
static ClassLoader _beanLoader;

// list of bean containers
private final ArrayList _containers = new ArrayList();

// reference to the class server (if any)
private final boolean _useClassServer;
private _ClassServer _classServer;

// references to the transaction and resource managers
private _TManager _tm;
private _RManager _rm;

/**
 * It starts this class as a stand-alone server.
 */
public static void main(String[] args)
{
try
	{
	if (args.length > 0)
		{
		// The only argument accepted is a single "-restart"; with it the deploy directory is not
		// copied again and the existing runtime copies are used.
		if (args.length > 1 || !"-restart".equals(args[0]))
			_Runtime._logErrorAndQuit(RB.getString(Ejipt.class, "Ejipt.usage"));

		Ejipt.prepareEnvironment(false);
		}
	else
		Ejipt.prepareEnvironment(true);

	Ejipt.prepareProperties(null);
	new _Standalone()._run();
	}
catch (Exception e)
	{
	_Runtime._logException(e);
	System.exit(1);
	}
}

// prepares the runtime environment to be used
public static void prepareEnvironment(boolean isStarting) throws IOException
{
// make sure no stale cache file exists
new File(_Runtime._getEjbDir(), EJIPT_CACHE).delete();

// update runtime directory according to the deploy directory (when starting up)
if (isStarting)
	{
	byte[] temp = new byte[8192];

	// copy the runtime properties and the content of the deploy directory into the runtime directory 
	_copyFile("runtime.properties", temp);
	_copyFile("ejipt_objects.jar", temp);
	_copyFile("ejipt_exports.jar", temp);

	// make sure the properties in the runtime directory are used
	_Runtime._initForRuntime();

	// copy all of the ejbJars listed in the property, so that corresponding beans can be deployed
	String jars = _Runtime._getProperties().getProperty("ejipt.ejbJars");
	// With no ejbJars property, only the fixed files are copied.
	if (jars == null) return;

	StringTokenizer tokenizer = new StringTokenizer(jars, ",");
	while (tokenizer.hasMoreTokens())
		_copyFile(tokenizer.nextToken().trim(), temp);
	}
}

// prepares the Properties used by Ejipt itself as well as by the Properties used by the runtime
public static Properties prepareProperties(Properties properties)
{
if (properties == null)
	properties = _Runtime._getProperties();

// use generic procedure to prepare properties to be shared with other servers
_AbstractServer._prepareProperties(properties);

// expand the "default" home names into the names of the standard homes
String name = properties.getProperty("ejipt.userHomeName");
// The value "default", in any case and with spaces allowed around it, is replaced by the name of
// the standard home; other values are left as they are.
if (name != null && "default".equalsIgnoreCase(name.trim())) properties.setProperty("ejipt.userHomeName", "default.UserHome");
name = properties.getProperty("ejipt.roleHomeName");
if (name != null && "default".equalsIgnoreCase(name.trim())) properties.setProperty("ejipt.roleHomeName", "default.RoleHome");
name = properties.getProperty("ejipt.loginSessionHomeName");
if (name != null && "default".equalsIgnoreCase(name.trim())) properties.setProperty("ejipt.loginSessionHomeName", "default.LoginSessionHome");

// save the host of the class server
String host = properties.getProperty("ejipt.classServer.host");

// set the field which tells where the class server can be reached
ContextFactory._host = host + ":" + properties.getProperty("ejipt.classServer.port");

// set the codebase from which the exported classes can be loaded
String codebase = "http://" + ContextFactory._host + "/" + RUNTIME + "/ejipt_exports.jar";

// initialize the bean ClassLoaders which will be used to define bean stubs and bean objects
_HomeObjectFactory._codebase = codebase;
// The stub loader has to exist before the bean loader, because the bean loader uses it as its
// parent.
_MetaData._stubLoader = new _StubLoader(_getSourceURLs(Boolean.TRUE), Ejipt.class.getClassLoader(), codebase);

// build the ClassLoader which will be used to instantiate the bean classes
_beanLoader = new _BeanLoader(_getSourceURLs(null), _MetaData._stubLoader);

// assign host's properties to be accessible from generic System.getProperty() calls
properties.setProperty("java.rmi.server.hostname", host);
// Both the given Properties and the system properties are set, so lookups through either source
// return the same values.
properties.setProperty("java.rmi.server.codebase", codebase);
System.setProperty("java.rmi.server.hostname", host);
System.setProperty("java.rmi.server.codebase", codebase);

// make sure that the InitialContextFactory used is ContextFactory
properties.setProperty(Context.INITIAL_CONTEXT_FACTORY, ContextFactory.class.getName());
System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ContextFactory.class.getName());

// set the desired rule regarding session scoping
properties.setProperty("ejipt.sessionScope", "thread");
System.setProperty("ejipt.sessionScope", "thread");

return properties;
}

/**
 * It returns the list of URLs from which the enabled classes can be loaded.
 */
private static URL[] _getSourceURLs(Boolean exports)
{
try {

// prepare the list of URLs
ArrayList urls = new ArrayList();

// retrieve the reference to the runtime directory
File runtimeDir = new File(_Runtime._getEjbDir(), RUNTIME);

// when the value is known, prepare the collection of URLs which will be used
if (exports != null)
	{
	// Boolean.TRUE adds the runtime jars and Boolean.FALSE adds the classes directory; null adds
	// neither, leaving only the ejbJars and the default beans jar.
	if (exports.booleanValue())
		{
		// add the exports jar in the runtime directory, when present
		File jar = new File(runtimeDir, "ejipt_exports.jar");
		if (jar.exists())
			urls.add(jar.toURL());

		// add the objects jar in the runtime directory, when present
		jar = new File(runtimeDir, "ejipt_objects.jar");
		if (jar.exists())
			urls.add(jar.toURL());
		}
	else	// add the class dir with the compilation outcome
		{
		File dir = new File(runtimeDir, "classes/");

		// add the class directory in the runtime directory, when present
		if (dir.exists())
			urls.add(dir.toURL());
		}
	}

// read the current properties
Properties properties = _Runtime._getProperties();

// add the (possibly) deployed ejbJars (they can be several, spread by comma)
String jars = properties.getProperty("ejipt.ejbJars");
if (jars != null)
	{
	StringTokenizer tokenizer = new StringTokenizer(jars, ",");
	while (tokenizer.hasMoreTokens())
		urls.add(new File(runtimeDir, tokenizer.nextToken().trim()).toURL());
	}

// add the jar with the standard ejbeans (unless requested not to do so)
if (!"true".equalsIgnoreCase(properties.getProperty("ejipt.excludeDefaults")))
	urls.add(new File(_Runtime._getHomeDir(), "lib/ejipt_ejbeans.jar").toURL());

return (URL[])urls.toArray(new URL[urls.size()]);
}
catch (MalformedURLException e)
	{
	throw _Runtime._createException(e);
	}
}

/**
 * 
 * Creates the server.
 * 
 * @param useClassServer	true if a _ClassServer needs to be used
 */
public Ejipt(boolean useClassServer) throws Exception
{
super("ejipt");

_useClassServer = useClassServer;

// route the runtime logging through this server
_Runtime._logger = this;

// register this server and a local context with the ContextFactory
ContextFactory._ejipt = this;
ContextFactory._context = new _LocalContext();

Properties properties = _Runtime._getProperties();

// create the transaction and resource managers and the naming facilities
_tm = new _TManager(this, _Runtime._getParameter(properties, null, "ejipt.defaultTransactionTimeout"));
_rm = new _RManager(this, _Runtime._getParameter(properties, null, "ejipt.defaultTransactionTimeout"));
_NamingContext._transactionManager = new _TransactionManager();
_NamingContext._userTransaction = new _UserTransaction();
_NamingContext._homes = new Hashtable();
// Marshalling stays on unless ejipt.isCompatible is exactly "true", ignoring case.
_NamingContext._marshal = !"true".equalsIgnoreCase(properties.getProperty("ejipt.isCompatible"));

// create the DataSources and initialize the local resources with the loaded homes
_DataSource[] dataSources = _DataSource._createSources();
// Loading the homes also fills _containers, so the containers exist before start() runs.
_LocalResource._init(_loadHomes(), dataSources);
}

/**
 * 
 * Activation constructor.
 * 
 * @param id			the "activation" id for this persistent object
 * @param data			the marshalled data for this persistent object
 * 
 * @throws Exception 
 */
public Ejipt(ActivationID id, MarshalledObject data) throws Exception
{
super(id, data, "ejipt");

// prepare the runtime properties
prepareProperties(null);

// this is not going to use a class server
_useClassServer = false;

try {

// route the runtime logging through this server
_Runtime._logger = this;

// register this server and a local context with the ContextFactory
ContextFactory._ejipt = this;
ContextFactory._context = new _LocalContext();

Properties properties = _Runtime._getProperties();

// create the transaction and resource managers and the naming facilities
_tm = new _TManager(this, _Runtime._getParameter(properties, null, "ejipt.defaultTransactionTimeout"));
_rm = new _RManager(this, _Runtime._getParameter(properties, null, "ejipt.defaultTransactionTimeout"));
_NamingContext._transactionManager = new _TransactionManager();
_NamingContext._userTransaction = new _UserTransaction();
_NamingContext._homes = new Hashtable();
_NamingContext._marshal = !"true".equalsIgnoreCase(properties.getProperty("ejipt.isCompatible"));

// create the DataSources and initialize the local resources with the loaded homes
_DataSource[] dataSources = _DataSource._createSources();
_LocalResource._init(_loadHomes(), dataSources);

// start automatically when we are really activating this unique class
if (Ejipt.class == getClass())
	{
	start();
	// Port 0 is used when ejipt.serverPort is missing.
	export(Integer.parseInt(properties.getProperty("ejipt.serverPort", "0")));
	}
}
catch (Exception e)
	{
	_Runtime._logException(e);
	_quit();
	}
}

/**
 * It returns the ClassLoader which can be used to load dynamically bean classes.
 */
public ClassLoader getStubLoader()
{
return _MetaData._stubLoader;
}

/**
 * It brings this object to started.
 */
public void start()
{
// get a class server accepting external connections
if (_useClassServer)
	{
	_classServer = new _ClassServer(this);
	_classServer._start();
	}

// start this object (and the servers it depends upon)
_start();

try {

// make sure to set the caller as the system (even if this is a thread spawned by us)
_LocalCaller caller = _LocalCaller._create(new _Id(), _User._SYSTEM._key, null);

try {

// then start the standalone EJB container
_DataSource._startPools();
ResourceManager._start();
_instantiateBeans();

// as all beans and pools are ready, start the containers
Iterator iterator = _containers.iterator();
// Containers start only after the pools, the resource manager and all bean homes are ready.
while (iterator.hasNext())
	((_Container)iterator.next())._start();
}
finally {
// restore the caller ID
caller._recycle();
}
}
catch (Exception e)
	{
	_Runtime._logException(e);
	_quit();
	}
}

/**
 * It exports this object on the given port.
 */
public void export(int serverPort) throws RemoteException
{
_export(serverPort);
}

/**
 * It pauses the containers, replaces the bean class loader and reloads the containers.
 */
public void reload()
{
// make sure to set the caller as the system (even if this is a thread spawned by us)
_LocalCaller caller = _LocalCaller._create(new _Id(), _User._SYSTEM._key, null);

try {

// pause all containers in a first loop
Iterator iterator = _containers.iterator();
while (iterator.hasNext())
	((_Container)iterator.next())._pause();

// replace the class loader which load the bean classes
_beanLoader = new _BeanLoader(_getSourceURLs(Boolean.FALSE), _MetaData._stubLoader);

// reload all containers
iterator = _containers.iterator();
while (iterator.hasNext())
	((_Container)iterator.next())._reload();
}
finally {
// restore the caller ID
caller._recycle();
}
}

/**
 * It is the implementation of _RemoteEjipt.reload().
 */
public void _reload() throws RemoteException
{
reload();
}

/**
 * It undoes the effect of the server exports.
 */
public void unexport()
{
// stop exporting this object
_unexport();
}

/**
 * It brings this object to its stopped state.
 */
public void stop()
{
// make sure to set the caller as the system (even if this is a thread spawned by us)
_LocalCaller caller = _LocalCaller._create(new _Id(), _User._SYSTEM._key, null);

try {

// shut down the standalone EJB container first
ResourceManager._stop();
Iterator iterator = _containers.iterator();
while (iterator.hasNext())
	((_Container)iterator.next())._stop();

// destroy the pools associated with the DataSources
_DataSource._stopPools();
}
finally {
// restore the caller ID
caller._recycle();
}

// do the generic actions performed by _stop() as well
_stop();

// stop the class server
if (_classServer != null)
	{
	_classServer._stop();
	_classServer = null;
	}
}

/**
 * It returns the File tied to the runtime directory.
 */
public File getRuntimeDir()
{
return new File(_Runtime._getEjbDir(), RUNTIME);
}

/**
 * It returns new Properties having the runtime Properties as defaults.
 */
public Properties getProperties()
{
return new Properties(_Runtime._getProperties());
}

/**
 * It prepares the Context to be used during the lookup calls.
 * 
 * @param namingContext		the client Context
 */
public void prepareNamingContext(Context namingContext)
{
}

/**
 * Methods of the Logger interface.
 */
public synchronized void logMessage(String message)
{
System.out.println(message);
}

public synchronized void logWarning(String message)
{
System.err.println(RB.getString(this, "Ejipt.warning", message));
}

public synchronized void logException(Throwable exception)
{
_Runtime._recordException(exception.toString(), exception);
}

public synchronized void logException(String message, Throwable exception)
{
_Runtime._recordException(message, exception);
}

public synchronized void logError(String message)
{
System.err.println(RB.getString(this, "Ejipt.error", message));
}

/**
 * It returns the Context used to access the facilities exported by the local server process.
 * 
 * @param namingId			the id of the current caller
 * @param environment		the Hashtable associated with the desired login context (or null)
 * 
 * @throws NamingException 
 * @throws AuthenticationNotSupportedException
 * @throws AuthenticationException
 * @throws RemoteException
 */
public final Context _getNamingContext(_Id namingId, Hashtable environment) throws NamingException, RemoteException
{
_ClientContext namingContext = new _ClientContext(namingId, environment);

// A login is attempted only when a security principal is given; without one the context is
// returned without logging in.
if (environment != null && environment.get(Context.SECURITY_PRINCIPAL) != null)
	{
	boolean removeId = _CallableStub._putCallerId(namingId);
	try {

	// attempt to login the user by creating a LoginSession from its LoginSessionHome
	EJBHome loginSessionHome = (EJBHome) _getObject(_Runtime._getProperties().getProperty("ejipt.loginSessionHomeName"), null);
	Class loginSessionHomeClass = loginSessionHome.getClass();
	namingContext._login = (EJBObject) loginSessionHomeClass.getMethod("create", Hashtable.class).invoke(loginSessionHome, new Object[] { environment });
	}
	catch (InvocationTargetException e)
		{
        Throwable cause = e.getTargetException();
		// CreateException and SecurityException from create() mean the credentials were rejected;
		// any other failure is reported as unsupported authentication.
		if (cause instanceof CreateException || cause instanceof SecurityException)
            {
            throw new AuthenticationException(cause.getMessage());
            }
        throw new AuthenticationNotSupportedException();
		}
	catch (Exception e)
		{
		throw new AuthenticationNotSupportedException();
		}
	finally {
	// The caller id is removed only when this call put it there.
	if (removeId)
		_CallableStub._removeCallerId();
	}
	}

// give the opportunity to fill up the context
prepareNamingContext(namingContext);

return namingContext;
}

/**
 * A shareable implementation to cope with local lookups.
 */
public final Object _getObject(Object name, Object stub) throws RemoteException
{
// assume that we are always looking for HomeObjects in the first set
_CallableSet localSet = (_CallableSet) ((ArrayList) _CallableStub._callableSets).get(0);
_AbstractHomeObject abstractObject = (_AbstractHomeObject) localSet._get(name);
if (abstractObject == null) return null;

if (stub == null)
	{
	// return the default stub of the home
	return ((_CallableObject)abstractObject)._getStub();
	}
else
	{
	// return the stub of the home tied to the given argument
	return abstractObject._getStub(stub);
	}
}

/**
 * Access to the values of the local resources.
 */
public final Object _getValue(int id, String name) throws RemoteException
{
// The id must be a valid index into the local resources, otherwise an
// ArrayIndexOutOfBoundsException is thrown.
return _LocalResource._resources[id]._getValue(name);
}

public final void _setValue(int id, String name, Object object) throws RemoteException
{
_LocalResource._resources[id]._setValue(name, object);
}

/**
 * Methods of the _TM interface.
 */
public final Xid _begin(int timeout, boolean isFlat) throws RemoteException
{
return _tm._begin(timeout, isFlat);
}

public final Xid _beginBranch(Xid xid, XAResource branch) throws RollbackException, RemoteException
{
return _tm._beginBranch(xid, branch);
}

public final int _getStatus(Xid xid) throws RemoteException
{
return _tm._getStatus(xid);
}

public final void _setRollbackOnly(Xid xidArg) throws RemoteException
{
_tm._setRollbackOnly(xidArg);
}

public final void _commit(Xid xidArg) throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException, RemoteException
{
_tm._commit(xidArg);
}

public final void _rollback(Xid xidArg) throws RemoteException
{
_tm._rollback(xidArg);
}

/**
 * Methods of the _RM interface.
 */
public final XAResource _getResource() throws RemoteException
{
return _rm._getResource();
}

public final Xid[] _recover(int flags) throws XAException, RemoteException
{
return _rm._recover(flags);
}

public final boolean _start(Xid xidArg, XAResource resource) throws XAException, RemoteException
{
return _rm._start(xidArg, resource);
}

public final boolean _end(Xid xidArg, XAResource resource, int flags) throws XAException, RemoteException
{
return _rm._end(xidArg, resource, flags);
}

public final void _register(Xid xid, _Transaction tx, Synchronization synch) throws XAException, RemoteException
{
_rm._register(xid, tx, synch);
}

public final void _setBranchRollbackOnly(Xid xidArg) throws RemoteException
{
_rm._setBranchRollbackOnly(xidArg);
}

public final int _prepareBranch(Xid xidArg) throws XAException, RemoteException
{
return _rm._prepareBranch(xidArg);
}

public final void _commitBranch(Xid xidArg, boolean onePhase) throws XAException, RemoteException
{
_rm._commitBranch(xidArg, onePhase);
}

public final void _rollbackBranch(Xid xidArg) throws XAException, RemoteException
{
_rm._rollbackBranch(xidArg);
}

public final void _forgetBranch(Xid xidArg) throws XAException, RemoteException
{
_rm._forgetBranch(xidArg);
}

/**
 * It performs a copy from the deploy directory into the runtime directory.
 * 
 * @param fileName		the name of the file to be copied
 * @param temp			the temporary buffer to be used
 * 
 * @throws IOException 
 */
private static void _copyFile(String fileName, byte[] temp) throws IOException
{
File fileIn = new File(_Runtime._getEjbDir(), "deploy" + File.separator + fileName);
File fileOut = new File(_Runtime._getEjbDir(), RUNTIME + File.separator + fileName);
// When the deploy file is missing, the runtime copy is deleted, so a file removed from deploy does
// not linger in the runtime directory.
if (fileIn.exists())
	{
	InputStream in = new BufferedInputStream(new FileInputStream(fileIn));
	try {
	OutputStream out = new BufferedOutputStream(new FileOutputStream(fileOut));
	try {
	int howMany;
	// One shared buffer is reused for every copy; each read writes only the bytes it returned.
	while ((howMany = in.read(temp, 0, temp.length)) != -1)
		out.write(temp, 0, howMany);
	}
	finally {
	// The output stream is closed before the input stream, and both are closed even when the copy
	// fails.
	out.close();
	}
	}
	finally {
	in.close();
	}
	}
else
	{
	// make sure that no stale copies of the file exist
	fileOut.delete();
	}
}

/**
 * It returns the array of all the available abstract homes.
 */
private _AbstractHomeObject[] _loadHomes() throws Exception
{
Properties properties = _Runtime._getProperties();

// add the (possibly) deployed ejbJars (they can be several, spread by comma) so to make new beans available
String jars = properties.getProperty("ejipt.ejbJars");
if (jars != null)
	{
	StringTokenizer tokenizer = new StringTokenizer(jars, ",");
	// One container is created for each ejbJar, in property order, and the container for the
	// default beans is added last.
	while (tokenizer.hasMoreTokens())
		_containers.add(new _Container(tokenizer.nextToken().trim()));
	}

// add a container with the standard ejbeans (unless requested not to do so)
if (!"true".equalsIgnoreCase(properties.getProperty("ejipt.excludeDefaults")))
	_containers.add(new _Container(null));

// return all of the loaded homes
Collection homes = _HomeObjectFactory._homes.values();
return (_AbstractHomeObject[]) homes.toArray(new _AbstractHomeObject[homes.size()]);
}

/**
 * It starts the homes listed in the instantiation order property, followed by the user and role homes when not listed there.
 */
 private void _instantiateBeans() throws Exception
{
Properties properties = _Runtime._getProperties();

// keep track of the name of the homes
String uhomeName = properties.getProperty("ejipt.userHomeName");
// A missing property only logs a warning and the home is skipped, but a name that is set yet has
// no loaded home stops startup.
if (uhomeName == null)
	_Runtime._logWarning(RB.getString(this, "Ejipt.noPropertyFound", "ejipt.userHomeName"));
else if (_HomeObjectFactory._homes.get(uhomeName) == null)
	// it has no sense to continue because we would be missing a required element
	throw new IllegalStateException(RB.getString(this, "Ejipt.noFound", uhomeName));

String rhomeName = properties.getProperty("ejipt.roleHomeName");
if (rhomeName == null)
	_Runtime._logWarning(RB.getString(this, "Ejipt.noPropertyFound", "ejipt.roleHomeName"));
else if (_HomeObjectFactory._homes.get(rhomeName) == null)
	// it has no sense to continue because we would be missing a required element
	throw new IllegalStateException(RB.getString(this, "Ejipt.noFound", rhomeName));

// assemble all the names to explore
ArrayList names = new ArrayList();

// add the names of the instantiation order first
String string = properties.getProperty("ejipt.instantiationOrder");
if (string != null)
	{
	StringTokenizer tokenizer = new StringTokenizer(string, ",");
	while (tokenizer.hasMoreTokens())
		{
		string = tokenizer.nextToken().trim();

		// disregard blank names
		if (string.length() <= 0) continue;

		names.add(string);

		// disregard the already handled names (the user home has to come before the role home)
		if (string.equals(uhomeName)) uhomeName = null;
		// The role home may appear in the order only after the user home; seeing it while the user
		// home is still pending throws IllegalStateException.
		if (string.equals(rhomeName))
			{
			if (uhomeName != null)
				throw new IllegalStateException(RB.getString(this, "Ejipt.hasToBeInstantiated", uhomeName, rhomeName));

			rhomeName = null;
			}
		}
	}

// add the names not yet handled
if (uhomeName != null)
	names.add(uhomeName);
if (rhomeName != null)
	names.add(rhomeName);

// start the contexts of the homes tied to the names
Iterator iterator = names.iterator();
while (iterator.hasNext())
	{
	string = (String)iterator.next();
	// A name in the instantiation order with no matching loaded home is fatal, just like a missing
	// user or role home.
	_AbstractHomeObject homeObject = (_AbstractHomeObject) _HomeObjectFactory._homes.get(string);
	if (homeObject == null)
		// it has no sense to continue when we are missing a required element
		throw new IllegalStateException(RB.getString(this, "Ejipt.noFound", string));

	homeObject._contexts._start();

	// recycle a context straight away
	homeObject._contexts._getContext()._recycle();
	}
}

/**
 * Specialization of the URLClassLoader so to allow this to load required bean classes from several locations.
 *
 */
static final class _BeanLoader extends URLClassLoader
{

/**
 * 
 * @param urls		the list of urls owned by the ClassLoader
 * @param parent	the StubLoader to which lookup requests will be referred
 */
_BeanLoader(URL[] urls, ClassLoader parent)
{
super(urls, parent);
}

/**
 * Improves the method so to force the use of the parent loader whenever a class is located in the parent.
 * It also avoids defineClass() calls, when a class is already defined by the StubLoader.
 * 
 * @param className 	the class to be loaded
 * @param resolve		true when the resolution needs to be performed
 */
protected synchronized Class loadClass(String className, boolean resolve) throws ClassNotFoundException
{
// Classes already defined by this loader are returned at once, and findClass() then runs at most
// once per name.
Class clazz = findLoadedClass(className);
if (clazz == null)
	{
	// always use the parent for classes it can load
	try {
	// The stub loader is asked first, so a class it has already defined, or that its parent can
	// load, is never defined a second time by this loader; a ClassCastException follows if the
	// parent is not a _StubLoader.
	clazz = ((_StubLoader)getParent())._lookupClass(className);
	}
	catch (ClassNotFoundException e)
		{
		// attempt a regular class find (without using the parent) 
		clazz = findClass(className);
		}
	}

// resolve the class when requested
if (resolve)
	resolveClass(clazz);

return clazz;
}

}

/**
 * Specialization of the URLClassLoader used to define the bean stub classes.
 *
 */
static final class _StubLoader extends URLClassLoader
{

// the codebase URLs reported by getURLs() (null when no codebase is given)
private final URL[] _codebase;

/**
 * Creates a StubLoader which will be used to define bean stub classes and which will include the main runtime jar.
 * 
 * @param urls		the list of urls owned by the ClassLoader
 * @param parent	the parent ClassLoader
 * @param codebase	the codebase property to be used
 */
_StubLoader(URL[] urls, ClassLoader parent, String codebase)
{
super(urls, parent);

try {
_codebase = codebase == null ? null : new URL[] { new URL(codebase) };

// preload the classes of the first two jars and resolve the parameter and return types of their public methods
if (urls != null)
	for (int i = 0; i < 2 && i < urls.length; i++)
		{
		// The first two URLs must be file URLs naming jar files; a class directory or a missing
		// file makes JarFile throw and construction fails.
		Enumeration entries = new JarFile(urls[i].getFile()).entries();
		while (entries.hasMoreElements())
			{
			String entryName = ((JarEntry)entries.nextElement()).getName();
			// A name such as "a/B.class" becomes "a.B" by removing the 6-character ".class" suffix
			// and turning slashes into dots.
			if (!entryName.endsWith(".class")) continue;

			// convert JarEntry name to class name
			String className = entryName.substring(0, entryName.length() - 6).replace('/', '.');

			try {

			Method[] methods = loadClass(className).getMethods();
			for (int j = 0; j < methods.length; j++)
				{
				Method method = methods[j];

				// force the loading of the parameters and return type
				method.getParameterTypes();
				method.getReturnType();
				}
			}
			catch (Throwable e)
				{
				// failures are tolerated for the internal classes only
				if (!className.startsWith("cydarex.ejipt._")) throw e;
				}
			}
		}
}
catch (Throwable e)
	{
	throw _Runtime._createException(e);
	}
}

/**
 * It returns the codebase URL when one was given, otherwise the URLs of this loader.
 */
public URL[] getURLs()
{
// When a codebase was given, getURLs() reports the HTTP codebase URL instead of the local jar
// URLs, so anything annotating classes from this loader sees the class server address.
return _codebase == null ? super.getURLs() : _codebase;
}

/**
 * It returns the class already loaded by this ClassLoader, otherwise it queries the parent ClassLoader.
 * 
 * @param className 	the class to be loaded
 */
synchronized Class _lookupClass(String className) throws ClassNotFoundException
{
Class clazz = findLoadedClass(className);
// Only classes this loader has already defined are returned from here; anything else goes straight
// to the parent, so a stub class not yet preloaded is not found through this path.
if (clazz == null)
	return getParent().loadClass(className);

return clazz;
}

}

}
