/*
 * Holds the process-wide configuration, home and EJB directories, logging and exception wrapping
 * for the server. The static initializer runs in order: it checks the ejipt.home directory, loads
 * lib/ejipt.properties, overlays the system properties, validates the result and resolves the EJB
 * directory. _initForDeploy or _initForRuntime then replaces _properties with a set loaded from
 * deploy/deploy.properties or runtime/runtime.properties under that directory. Every logging
 * method writes to _logger when one is set and otherwise prints to System.out or System.err.
 * Message texts come from RB resource keys, with the _Runtime class obtained lazily through
 * loadClass and cached in runtimeClass.
 */
package cydarex.ejipt;

import cydarex.ejipt._util.RB;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.ejb.EJBException;

/**
 * Static holder for runtime properties, logging and exception handling.
 */
public final
class _Runtime
implements _Constants
{

  /**
   * Comes from _License._getMaxCallers() during class initialization; a negative value makes
   * _initForRuntime log an error and exit.
   */
  public static final int
    _maxCallers;

  /**
   * While this is null, every log method prints to System.out or System.err instead.
   */
  static Logger
    _logger;

  private static final SimpleDateFormat
    _formatter = new SimpleDateFormat("HH:mm:ss");

  /**
   * _homeDir stays null when ejipt.home is not set, and lookups of files under it then resolve
   * against the working directory.
   */
  private static File
    _homeDir,
    _ejbDir;

  private static Properties
    _defaults,
    _properties;

  /**
   * Reloaded from ejipt.logStackTrace every time _properties is replaced, and read by
   * _recordException to decide whether stack traces are printed.
   */
  private static boolean
    _logStackTrace;

  //------------------------------------------------------------------------
  // Static initialization

  static
  {
    String
      home = System.getProperty("ejipt.home");

    if (home != null)
    {
      // A home directory that does not exist ends the process through _logErrorAndQuit.
      _homeDir = new File(home.trim());

      if (!_homeDir.exists())
        _logErrorAndQuit(RB.getString(_Runtime.runtimeClass == null ? (runtimeClass = loadClass("cydarex.ejipt._Runtime")) : _Runtime.runtimeClass, "_Runtime.homeDirectoryNotFound", _homeDir));
    }

    //--------------------
    //Load defaults from lib/ejipt.properties

    _defaults = new _NamedProperties("Ejipt");
    // A missing lib/ejipt.properties only produces a warning, because this overload reports with
    // report set to true and does not quit.
    _loadProperties(new File(_homeDir, "lib/ejipt.properties"), _defaults);

    //--------------------
    //Set defaults

    _defaults = new _NamedProperties("System", _defaults);

    // System properties are put directly into the new set, so getProperty returns them ahead of
    // anything it would fall back to, and a -D setting overrides ejipt.properties.
    for (Iterator i = System.getProperties().entrySet().iterator(); i.hasNext(); )
    {
      Map.Entry
        entry = (Map.Entry)i.next();

      _defaults.put(entry.getKey(), entry.getValue());
    }

    // Validates the combined set, so system properties whose names contain "ejb." or "ejipt." are
    // checked too.
    _validate(_defaults);

    //--------------------
    //EJB directory

    String
      dir = _defaults.getProperty("ejipt.ejbDirectory", home == null ? "servers/default" : home + "/servers/default");

    if (dir != null)
    {
      // Without an ejipt.ejbDirectory setting this is servers/default, relative to ejipt.home when
      // that is set and to the working directory otherwise.
      _ejbDir = new File(dir.trim());

      if (!_ejbDir.exists())
        _logErrorAndQuit(RB.getString(_Runtime.runtimeClass == null ? (runtimeClass = loadClass("cydarex.ejipt._Runtime")) : _Runtime.runtimeClass, "_Runtime.ejbDirectoryNotFound", _ejbDir));
    }

    //--------------------
    //Init runtime properties to defaults

    _properties = _defaults;
    // Only the value "true", in any letter case, turns stack traces on; an absent or other value
    // leaves them off.
    _logStackTrace = "true".equalsIgnoreCase(_properties.getProperty("ejipt.logStackTrace"));

    //--------------------
    //Init configuration

    _maxCallers = _License._getMaxCallers();
  }

  public static File _getHomeDir()
  {
    return _homeDir;
  }

  public static File _getEjbDir()
  {
    return _ejbDir;
  }

  public static Properties _getProperties()
  {
    return _properties;
  }

  //------------------------------------------------------------------------
  // Mappings of DTDs to local copies

  public static Properties _getDtdMappings()
  {
    // Maps each key of the form ejipt.dtd-mapping.X to X, with the value resolved as a path under
    // the home directory.
    Properties
      properties = new Properties();

    Iterator
      i = System.getProperties().entrySet().iterator();

    if (_properties != null)
    {
      String
        prefix = "ejipt.dtd-mapping.";

      Enumeration
        enumeration = _properties.propertyNames();

      while (enumeration.hasMoreElements())
      {
        String
          key = (String)enumeration.nextElement();

        if (key.startsWith(prefix))
        {
          // With home "/opt/e" and value "/dtd/ejb.dtd", the leading slash is dropped and the
          // result is "/opt/e/dtd/ejb.dtd"; with no home it becomes "./dtd/ejb.dtd".
          String
            home = _getHomeDir() == null ? "." : _getHomeDir().toString();

          if (!home.endsWith("/") && !home.endsWith("\\"))
            home += "/";

          String
            value = _properties.getProperty(key);

          if (value.startsWith("/") || value.startsWith("\\"))
            value = value.substring(1);

          value = home + value;

          properties.put(key.substring(prefix.length()), value);
        }
      }
    }

    return properties;
  }

  //------------------------------------------------------------------------
  // Ensure that the properties are recognizable

  private static Class
    runtimeClass,
    ejiptPropertiesClass;

  /**
   * Logs a warning for each string key containing "ejb." or "ejipt." that matches no value of a
   * public field of EjiptProperties, and never throws or removes entries.
   */
  public static void _validate(Properties properties)
  {
    Set
      knownProperties = new HashSet();

    //--------------------
    //Use reflection to obtain available properties

    Field[]
      fields = (ejiptPropertiesClass == null ? (ejiptPropertiesClass = loadClass("cydarex.ejipt.EjiptProperties")) : ejiptPropertiesClass).getFields();

    for (int i = fields.length; i-- > 0; )
    {
      try
      {
        // Reads the fields as statics; any that cannot be accessed are silently left out of the
        // known set.
        Object
          value = fields[i].get(null);

        knownProperties.add(value);
      }
      catch (IllegalAccessException E)
      {
      }
    }

    //--------------------
    //Look for unrecognized properties

    for (Iterator i = properties.entrySet().iterator(); i.hasNext(); )
    {
      Map.Entry
        entry = (Map.Entry)i.next();

      Object
        key = entry.getKey();

      if (key instanceof String)
      {
        String
          string = (String)key;

        String[]
          modifiers = new String[]{"ejb.", "ejipt."};

        for (int j = modifiers.length; j-- > 0; )
        {
          String
            modifier = modifiers[j];

          int
            pos = string.indexOf(modifier);

          if (pos >= 0)
          {
            // The key is cut to start at the marker, so "x.ejb.bean1.name" is checked as
            // "ejb.bean1.name".
            string = string.substring(pos);

            // Any key beginning with ejipt.find is accepted without a lookup.
            boolean
              valid = string.startsWith("ejipt.find");

            //Check successively longer dot-separated prefixes

            while (!valid && pos >= 0)
            {
              String
                candidate = string;

              // Each pass extends the candidate by one more dot-separated segment:
              // "ejb.bean1.name" is tried as "ejb.bean1" (tested as "ejb.bean" after digit
              // stripping), then as the whole key "ejb.bean1.name", where pos becomes -1 and the
              // loop ends.
              pos = string.indexOf('.', modifier.length());

              if (pos >= 0)
              {
                candidate = string.substring(0, pos);
                // Moving modifier past the found dot makes the next indexOf search start after it.
                modifier = string.substring(0, pos + 1);
              }

              //Remove trailing digits

              for (int n = candidate.length(); n-- > 0 && Character.isDigit(candidate.charAt(n)); )
              {
                // Strips trailing digits so numbered keys match one known name, e.g. "ejb.bean12"
                // is looked up as "ejb.bean".
                candidate = candidate.substring(0, n);
              }

              valid = knownProperties.contains(candidate);
            }

            if (!valid)
            {
              _logWarning(RB.getString(runtimeClass == null ? (runtimeClass = loadClass("cydarex.ejipt._Runtime")) : runtimeClass, "_Runtime.unrecognizedProperty", key, entry.getValue()));
            }
          }
        }
      }
    }
  }

  //------------------------------------------------------------------------
  // Enter deployment mode (loads deploy.properties)

  public static void _initForDeploy()
  {
    _initForDeploy(_ejbDir);
  }

  public static void _initForDeploy(File ejbDir)
  {
    File
      deployDir = new File(ejbDir, "deploy");

    if (!deployDir.exists())
      _logErrorAndQuit(RB.getString(runtimeClass == null ? (runtimeClass = loadClass("cydarex.ejipt._Runtime")) : runtimeClass, "_Runtime.deploymentDirectoryNotFound", deployDir));

    // Deploy settings replace the current set and sit on top of _defaults; a missing
    // deploy.properties is reported as a warning.
    _properties = new _NamedProperties("Deploy", _defaults);
    _loadProperties(new File(deployDir, "deploy.properties"), _properties);
    _logStackTrace = "true".equalsIgnoreCase(_properties.getProperty("ejipt.logStackTrace"));
  }

  //------------------------------------------------------------------------
  // Enter runtime mode (loads runtime.properties)

  public static void _initForRuntime()
  {
    _initForRuntime(_ejbDir);
  }

  public static void _initForRuntime(File ejbDir)
  {
    // Runtime mode cannot start while _maxCallers is negative.
    if (_maxCallers < 0)
      _logErrorAndQuit(RB.getString(runtimeClass == null ? (runtimeClass = loadClass("cydarex.ejipt._Runtime")) : runtimeClass, "_Runtime.noValidLicenseKeyFound"));

    File
      runtimeDir = new File(ejbDir, "runtime");

    if (!runtimeDir.exists())
      _logErrorAndQuit(RB.getString(runtimeClass == null ? (runtimeClass = loadClass("cydarex.ejipt._Runtime")) : runtimeClass, "_Runtime.runtimeDirectoryNotFound", runtimeDir));

    _properties = new _NamedProperties("Runtime", _defaults);
    // Passing report=false lets runtime.properties be absent without a warning; read errors are
    // still reported.
    _loadProperties(new File(runtimeDir, "runtime.properties"), _properties, false);
    _logStackTrace = "true".equalsIgnoreCase(_properties.getProperty("ejipt.logStackTrace"));
  }

  //------------------------------------------------------------------------
  // Remote references

  /**
   * Returns the reference held by an exported object's stub: a generated stub, or the dynamic
   * proxy that exportObject returns where no stub class exists.
   */
  public static RemoteRef _getRef(Remote stub)
  {
    // A proxy whose invocation handler is not a RemoteObject causes a ClassCastException here.
    return stub instanceof RemoteObject ? ((RemoteObject)stub).getRef() : ((RemoteObject)Proxy.getInvocationHandler(stub)).getRef();
  }

  //------------------------------------------------------------------------
  // Exception Handling

  public static _InternalException _createException(String string)
  {
    // Wraps the message in a RuntimeException so the result carries a detail throwable like the
    // other overloads.
    return new _InternalException(new RuntimeException(string), true);
  }

  public static _InternalException _createException(Throwable throwable)
  {
    // An existing _InternalException is returned as is, so wrapping twice has no effect.
    if (throwable instanceof _InternalException)
      return (_InternalException)throwable;

    // Unwraps InvocationTargetException recursively, so the wrapper holds the exception the
    // reflected method threw rather than the reflection wrapper.
    if (throwable instanceof InvocationTargetException)
      return _Runtime._createException(((InvocationTargetException)throwable).getTargetException());

    return new _InternalException(throwable, true);
  }

  public static _InternalException _createException(String string, Throwable throwable)
  {
    // Keeps the inner detail of an existing _InternalException and attaches the new message to it,
    // avoiding a nested wrapper.
    if (throwable instanceof _InternalException)
      return new _InternalException(string, ((_InternalException)throwable)._detail);

    if (throwable instanceof InvocationTargetException)
      return _Runtime._createException(string, ((InvocationTargetException)throwable).getTargetException());

    return new _InternalException(string, throwable);
  }

  //------------------------------------------------------------------------
  // Exception Logging

  public static void _logMessage(String string)
  {
    if (_logger == null)
      System.out.println(string);
    else
      _logger.logMessage(string);
  }

  public static void _logWarning(String string)
  {
    if (_logger == null)
      System.err.println(RB.getString(runtimeClass == null ? (runtimeClass = loadClass("cydarex.ejipt._Runtime")) : runtimeClass, "_Runtime.warning", string));
    else
      _logger.logWarning(string);
  }

  public static void _logException(Throwable throwable)
  {
    // _InternalException instances are skipped entirely; only other throwables are logged.
    if (!(throwable instanceof _InternalException))
    {
      if (_logger == null)
        _recordException(throwable.toString(), throwable);
      else
        _logger.logException(throwable);
    }
  }

  public static void _logException(String string, Throwable throwable)
  {
    if (!(throwable instanceof _InternalException))
    {
      if (_logger == null)
        _recordException(string, throwable);
      else
        _logger.logException(string, throwable);
    }
  }

  public static void _logError(String string)
  {
    if (_logger == null)
      System.err.println(RB.getString(runtimeClass == null ? (runtimeClass = loadClass("cydarex.ejipt._Runtime")) : runtimeClass, "_Runtime.error", string));
    else
      _logger.logError(string);
  }

  public static void _logErrorAndQuit(String string)
  {
    _logError(string);

    // Ends the process with status 1 right after logging; callers get no chance to recover.
    System.exit(1);
  }

  //------------------------------------------------------------------------
  // Retrieve a property

  public static String _getProperty(Properties properties, String prefix, String key)
  {
    String
      value = null;

    // A prefixed key wins over the plain one: prefix "Bean" and key "poolSize" look up
    // "Bean.poolSize" first and then "poolSize".
    if (prefix != null)
      value = properties.getProperty(prefix + "." + key);

    if (value == null)
      value = properties.getProperty(key);

    return value;
  }

  //------------------------------------------------------------------------
  // Retrieve a parameter

  public static int _getParameter(Properties properties, String prefix, String key)
  {
    String
      value = _getProperty(properties, prefix, key);

    // Returns -1 when the value is absent, "default" or "unspecified" in any case, without a
    // warning.
    if (value != null && !"default".equalsIgnoreCase(value) && !"unspecified".equalsIgnoreCase(value))
    {
      try
      {
        int
          param = Integer.parseInt(value);

        // Zero and positive numbers are returned; "-5" or "abc" fall through to a warning and -1.
        if (param > -1)
          return param;
      }
      catch (NumberFormatException E)
      {
      }

      _logWarning(RB.getString(runtimeClass == null ? (runtimeClass = loadClass("cydarex.ejipt._Runtime")) : runtimeClass, "_Runtime.invalidProperty", key, value));
    }

    return -1;
  }

  //------------------------------------------------------------------------
  // Recursively delete a directory and its contents

  public static void _deleteRecursive(File directory)
  {
    // listFiles returns null for a plain file or a missing path, so recursion stops there and only
    // the delete below runs.
    File[]
      files = directory.listFiles();

    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
        _deleteRecursive(files[i]);
    }

    // Children are deleted first because a directory must be empty before File.delete can remove
    // it.
    directory.delete(); //Returns false if file does not exist
  }

  //------------------------------------------------------------------------
  // Record an exception

  static void _recordException(String string, Throwable throwable)
  {
    Throwable
      cause = null;

    // For an EJBException the nested cause is printed instead of the wrapper, and the header line
    // notes it with ", caused by:".
    if (throwable instanceof EJBException)
      cause = ((EJBException)throwable).getCausedByException();

    System.err.println(RB.getString(runtimeClass == null ? (runtimeClass = loadClass("cydarex.ejipt._Runtime")) : runtimeClass, "_Runtime.exception", _formatter.format(new Date(System.currentTimeMillis())), string, cause == null ? "" : ", caused by:"));

    if (_logStackTrace)
    {
      if (cause == null)
        throwable.printStackTrace(System.err);
      else
        cause.printStackTrace(System.err);
    }
  }

  //------------------------------------------------------------------------
  // Utilities

  private _Runtime()
  {
  }

  private static void _loadProperties(File file, Properties properties)
  {
    _loadProperties(file, properties, true);
  }

  /**
   * Loads the file into the given set and validates it; a missing file warns only when report is
   * true, while any other failure always warns, and neither case throws.
   */
  private static void _loadProperties(File file, Properties properties, boolean report)
  {
    try
    {
      InputStream
        stream = new BufferedInputStream(new FileInputStream(file));

      properties.load(stream);

      stream.close();

      _validate(properties);
    }
    catch (FileNotFoundException E)
    {
      if (report)
        _logWarning(RB.getString(runtimeClass == null ? (runtimeClass = loadClass("cydarex.ejipt._Runtime")) : runtimeClass, "_Runtime.notFound", file));
    }
    catch (Exception E)
    {
      _logWarning(RB.getString(runtimeClass == null ? (runtimeClass = loadClass("cydarex.ejipt._Runtime")) : runtimeClass, "_Runtime.unableToRead", file));
    }
  }

  static Class loadClass(String string)
  {
    try
    {
      return Class.forName(string);
    }
    catch (ClassNotFoundException E)
    {
      // Turns the checked ClassNotFoundException into an Error so that the inline class lookups
      // need no try block.
      throw new NoClassDefFoundError(E.getMessage());
    }
  }

}
