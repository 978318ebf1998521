package cydarex.ejipt.tools;

import cydarex.ejipt._Constants;
import cydarex.ejipt._Runtime;
import cydarex.ejipt._ejb._BeanJar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/** DeployAdmin is a class useful in interactive deployment applications
 *   (such as the deployment wizard, included with EJIPT)  It is used to 
 *   list and edit deployment properties in an already installed EJB
 *   application.
 */
public class DeployAdmin implements _Constants {

	/** Retrieve the current deployment properties of the application.
   *  These properties are loaded from the application's deploy.properties file.
   *  @return the current deployment properties
   */
	public Properties getDeployProperties() {
		return deployProperties;
	}
	/** Set the deployment properties of the application.
   *  @param deployProperties the new deployment properties
   */
	public void setDeployProperties(Properties deployProperties) {
		this.deployProperties = deployProperties;
	}
	/** Create an instance of DeployAdmin to administer the deployment
   *  properties of an EJB application
	 * @param ejbDirectory the directory where the jar files for the 
   *   application are located.
	 */
	public DeployAdmin(String ejbDirectory) {
		// Runtime defaults are read only after _initForDeploy has run for this directory, so
		// getValue reflects the application's own settings.
		_ejbDir = new File(ejbDirectory);
  	_Runtime._initForDeploy(_ejbDir);
  	_defaults = _Runtime._getProperties();
		//open up the deploy.properties
		_deployDir = new File(ejbDirectory, "deploy");
		File propertyFile = new File(_deployDir, "deploy.properties");
		// A missing or unreadable deploy.properties is ignored and leaves deployProperties empty,
		// so a new application can still be edited and then saved.
		try {
			InputStream propStream = new BufferedInputStream(
				new FileInputStream(propertyFile));
			deployProperties.load(propStream);
			propStream.close();
		}
		catch (IOException e) {
		}
	}
  /** return the names of the jars used to deploy the EJB application.
   * The jar files are contained in the deployment directory 
   * (application EJB directory)/deploy.  EJIPT assumes that all jar files
   * in this directory are needed for the application.  To narrow down the
   * set of jar files used, an ejipt.ejbJars property may be added to the
   * deploy.properties file.
   * @return an array of all the jar files used to deploy the EJB application
   */
  public String[] getJars() {
  	// When ejipt.ejbJars is set, it fully replaces the directory listing, so a jar copied in by
  	// addJar is not used until it is named here too.
  	String ejbJarsProperty = deployProperties.getProperty("ejipt.ejbJars");
  	if (ejbJarsProperty != null) {
  		ArrayList jars = new ArrayList();
  		StringTokenizer tk = new StringTokenizer(ejbJarsProperty, ",");
  		while (tk.hasMoreTokens()) {
  			// Names are trimmed, so "a.jar, b.jar" yields "a.jar" and "b.jar"; an empty token such
  			// as in "a.jar,,b.jar" is skipped by the tokenizer.
  			jars.add(tk.nextToken().trim());
  		}
  		return (String[]) jars.toArray(new String[jars.size()]);
  	}
  	// This may be null if the deploy directory does not exist or cannot be read.
  	return _deployDir.list(Deploy._jarFilter); //list all jar files
  }
  /** return the enterprise beans contained in a jar file used to deploy 
   *  the EJB application.
   *  @param jarFileName the jar file to search for beans
   *  @return an array of all Beans contained in the jar file.
   */
  public Bean[] getBeans(String jarFileName) throws IOException {
  	ArrayList beans = new ArrayList();
  	_BeanJar jar = new _BeanJar(new File(_deployDir, jarFileName), _defaults);
  	Collection beanProperties = jar._getBeanProperties();
  	Iterator propertyIterator = beanProperties.iterator();
  	while (propertyIterator.hasNext()) {
  		Properties properties = (Properties) propertyIterator.next();
  		String homeName = properties.getProperty("ejb.beanHomeName");
  		String homeInterface = properties.getProperty("ejb.homeInterfaceClassName");
  		String remoteInterface = properties.getProperty("ejb.remoteInterfaceClassName");
  		String beanName = homeName;
  		// If the home name is null, the prefix becomes "null.", so only keys starting with that
  		// text would be copied.
  		String namePrefix = beanName + ".";
  		// copy properties prefixed with the bean name to their unprefixed keys
  		Enumeration keyEnum = properties.propertyNames();
  		// Prefixed values overwrite the unprefixed ones, so a per-bean override in the jar shows
  		// up under the plain key that Bean.getValue reads.
  		while (keyEnum.hasMoreElements()) {
  			String key = (String) keyEnum.nextElement();
  			if (key.startsWith(namePrefix)) {
  				properties.setProperty(key.substring(namePrefix.length()), properties.getProperty(key));
  			}
  		}
  		// A properties set with no home name, home interface or remote interface produces no Bean
  		// and is dropped silently.
  		if (beanName != null) {
  			beans.add(new Bean(beanName, properties));
  		}
  		else if (homeInterface != null) {
  			beans.add(new Bean(homeInterface, properties));
  		}
  		else if (remoteInterface != null) {
  			beans.add(new Bean(remoteInterface, properties));
  		}
  	}
  	// The jar is closed only on the normal path; an exception inside the loop leaves it open.
  	jar.close();
  	return (Bean[]) beans.toArray(new Bean[beans.size()]);
  }
  /** Save the changes to the deployment properties and recreate _defaults.
  */
  public void save() throws IOException {
  	final File propertyFile = new File(_deployDir, "deploy.properties");
  	// Opening the stream truncates the existing file at once, so a failure in store leaves
  	// deploy.properties empty or partial.
  	final OutputStream out = new FileOutputStream(propertyFile);
  	try {
  			deployProperties.store(out, "");
  	}
  	finally {
  			out.close();
  	}
  	// The runtime is reinitialised from disk so that _defaults picks up what was just written, and
  	// the values set in memory are replaced.
  	_Runtime._initForDeploy(_ejbDir);
  	_defaults = _Runtime._getProperties();
  }
  /** Copy a jar file into the 'deploy' directory for a 
  *  given application's EJB directory
  * @param jarPath the absolute path of the jar file to be added
  * @return false if the path contains no file separator
  */
  public boolean addJar(String jarPath) throws FileNotFoundException, IOException {
  	InputStream s = new FileInputStream(jarPath);
  	try {
  		int index = jarPath.lastIndexOf(File.separator);
  		// A bare file name with no separator is rejected before anything is copied, but the source
  		// stream has already been opened and is closed by the finally below.
  		if (index < 0) {
  			return false;
  		}
  		String jarName = jarPath.substring(index + 1);
  		File destFile = new File(_deployDir, jarName);
  		OutputStream destinationStream = new FileOutputStream(destFile);
  		try {
  			byte[] buffer = new byte[1024];
  			int bytesRead = 0;
  			// read returns -1 at end of stream; 0 would also stop the loop, which a blocking file
  			// stream does not return for a non-empty buffer.
  			while ((bytesRead = s.read(buffer)) > 0) {
  				destinationStream.write(buffer, 0, bytesRead);
  			}
  		}
  		finally {
  			destinationStream.close();
  		}
  		return true;
  	}
  	finally {
  		s.close();
  	}
  }
  /** Remove a given Jar file from the 'deploy' directory of a given
  *   application's EJB directory.
  * @param jarName the name of the jar file to remove
  */
  public boolean removeJar(String jarName) throws SecurityException {
  	return new File(_deployDir, jarName).delete();
  }
  /** Deploy the contents of a given application's EJB directory.
  * @param java the path of the java runtime to use to do the deploy
  * @param ejiptHome the path of the EJIPT product
  */
  public void deploy(String java, String ejiptHome) 
    throws InterruptedException, IOException, Exception
  {
  	// Pending edits are written first because the child process reads deploy.properties from disk,
  	// not this object's state.
  	save();
  	String javaPath = (java != null)? java: "java";
  	String ejiptHomePath = (ejiptHome != null)? ejiptHome: _defaults.getProperty("ejipt.home");
		// Each argument is passed to exec separately, so a path containing spaces stays a
		// single argument.
		String[] cmd = {javaPath, "-Djava.security.policy=" + 
			ejiptHomePath + File.separator + "lib" + File.separator + "jrun.policy", 
			"-D" + "ejipt.home" + "=" + ejiptHomePath, 
			"-D" + "ejipt.ejbDirectory" + "=" + _ejbDir.getPath(), 
			"-classpath", ejiptHomePath + File.separator + 
      "lib" + File.separator + "ejipt_tools.jar" + 
    	File.pathSeparator  + ejiptHomePath + File.separator + 
      "lib" + File.separator + "ejipt" + ".jar" + 
    	File.pathSeparator + System.getProperty("java.class.path"), "cydarex.ejipt.tools.Deploy"};
  	Process deployProcess = Runtime.getRuntime().exec(cmd);
  	// The monitor is started before waitFor so the child's output is consumed while it runs; an
  	// output pipe that is never read can stall the child.
  	_Monitor monitor = new _Monitor(deployProcess);
  	deployProcess.waitFor();
  	monitor._close();
  	// A non-zero exit status becomes an Exception whose message is the output collected by the
  	// monitor.
  	if (deployProcess.exitValue() != 0) {
  		throw new Exception(monitor._getMessage());
  	}
  }
  /** Retrieve the list of property names that can be edited
  */
  public String[] getPropertyNames() {
  	return editableServerProperties;
  }
  /** Retrieve the value of a property
  */
  public String getValue(String nm) {
  	return _defaults.getProperty(nm);
  }
  /** Set the value of a property.  All changes made in this program will be
  *  stored in the application's deploy.properties file.
  */
  public void setValue(String nm, String value) {
  	// The property is written to deployProperties only when the value actually changes, so reading
  	// a default and setting it back does not pin it in the file.
  	if (!same(value, getValue(nm))) {
  		_defaults.setProperty(nm, value);
  		deployProperties.setProperty(nm, value);
  	}
  }
  /**
   * Two nulls count as equal; a null against any non-null value counts as different.
   */
  private boolean same(String s1, String s2) {
  	if (s1 == null && s2 != null) {
  		return false;
  	}
  	if (s1 != null && s2 == null) {
  		return false;
  	}
  	if (s1 == null) {
  		return true;
  	}
  	return s1.equals(s2);
  }
  private Properties deployProperties = new Properties();
  private File _ejbDir;
  private File _deployDir;
  private Properties _defaults;  
  private String[] editableServerProperties = {
  	"ejipt.userHomeName",
  	"ejipt.users",
  	"ejipt.roleHomeName",
  	"ejipt.roles",
  	"ejipt.loginSessionHomeName",
  	"ejipt.classServer.host",
  	"ejipt.classServer.port",
  	"ejipt.serverPort",
  	"ejipt.logStackTrace",
  	"ejipt.logTransactionTrace",
    "ejipt.logSQLRequests", 
  	"ejipt.classServer.threadCount",
  	"ejipt.paramsByValue",
  	"ejipt.isDataShared",
  	"ejipt.connectionTimeout",
  	"ejipt.getContextRetries",
  	"ejipt.disableDeadlockDetection",
  	"ejipt.defaultTransactionTimeout",
  	"ejipt.defaultSessionTimeout",
  	"ejipt.maxContexts",
  	"ejipt.maxFreeContexts",
  	"ejipt.minFreeContexts",
  	"ejipt.storeName",
  	"ejipt.disableStmtPool",
   	"ejipt.isCompatible"
  };
  /**
   * Each Bean begins its editable list with these names, followed by its own environment entries.
   */
  private String[] editableBeanProperties = {
  	"ejb.beanHomeName",
  	"ejb.sessionTimeout",
  	"ejb.allowedIdentities",
  	"ejipt.storeName",
  	"ejipt.maxContexts",
  	"ejipt.maxFreeContexts",
  	"ejipt.minFreeContexts",
  	"ejipt.isDataShared",
  };

/** the Bean class represents an EJIPT application's enterprise bean 
 * @see getBeans
 */
public class Bean {
	/** the name of the bean (home name or remote name)
 	*/
	public final String name;
	/** the properties from the jar file corresponding to the bean,
	 *  including copies of the properties prefixed with the bean name
   *  under their unprefixed keys.
	 */
	public final Properties properties;
	public Bean(String name, Properties properties) {
		this.name = name;
		this.properties = properties;
		ArrayList propertyNames = new ArrayList();
		for (int i = 0; i < editableBeanProperties.length; i++) {
			propertyNames.add(editableBeanProperties[i]);
		}

    // ejipt.env_entries is a comma list; blank entries are skipped, so "a,,b" adds only a and b.
    String envEntries = properties.getProperty("ejipt.env_entries");
		if (envEntries != null) {
			StringTokenizer tk = new StringTokenizer(envEntries, ",");
			while (tk.hasMoreTokens()) {
				String entry = tk.nextToken().trim();
				if (entry.length() > 0) {
					propertyNames.add(entry);
				}
			}
		}
		this.propertyNames = new String[propertyNames.size()];
		propertyNames.toArray(this.propertyNames);
	}
	/** the names of all the properties of the bean that can be edited by
	 * the current deployment.  These include some of the standard bean
	 * properties, some of the EJIPT application properties, and all properties
   * corresponding to environment entries.
	 */
	public final String[] propertyNames;
	/** return's the value of a property.
	 *  @return the current value of the property.
	 */
	public String getValue(String name) {
		return properties.getProperty(name);
	}
	/** Set the value of a property.  All changes made in this program will be
	*  stored in the deploy.properties file for the application, prefixed
  *  with the bean name.
	*/
	public void setValue(String name, String value) {
		String oldValue = getValue(name);
		if (!same(value, oldValue)) {
			properties.setProperty(name, value);
			// The stored key carries the bean-name prefix, which getBeans strips again when it
			// reloads the jar properties.
			deployProperties.setProperty(this.name + "." + name, value);
		}
	}
	/** return the editable properties for this bean.
	*/
	public String[] getPropertyNames() {
		return propertyNames;
	}
	/** return the name of the bean (home name or remote name)
	*/
	public String getName() {
		return name;
	}
	/** return the name of the bean (home name or remote name)
	*/
	public String toString() {
		return name;
	}
}
}
