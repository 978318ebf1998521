/*
 * Builds deployment jars from the bean jars in the deploy directory. It picks the bean jars and
 * finds each bean's home and remote interfaces whose class CRC differs from the one recorded in
 * the previous objects jar. For those interfaces it generates sources, stubs and optional
 * skeletons, compiles them with an external javac in two passes, and rebuilds the objects and
 * exports jars. Fields filled by _collectJars and _collectBeans drive every later step, and each
 * generator stores its output file in the bean's _Info for the compile and jar steps to read. Both
 * jars get the same Instance-hash, so a later run can tell whether they were built together.
 */
package cydarex.ejipt.tools;

import cydarex.ejipt._Constants;
import cydarex.ejipt._InternalException;
import cydarex.ejipt._Runtime;
import cydarex.ejipt._ejb._BeanJar;
import cydarex.ejipt._util.RB;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public class Deploy implements _Constants
{
    /**
     * Accepts .jar names except those starting with "ejipt", which covers the generated
     * ejipt_objects.jar and ejipt_exports.jar, and extra_exports.jar. Without this, the output
     * jars would be listed as bean jars when no jar list is configured.
     */
    static final FilenameFilter _jarFilter = new FilenameFilter() {
            public boolean
            accept(File dir, String name)
            {
                return name.endsWith(".jar")
                    && !name.startsWith("ejipt")
                    && !"extra_exports.jar".equals(name);
            }
        };

    /**
     * Base jars shipped under the home lib directory, used by _updateJar when the deploy-directory
     * jar does not exist yet.
     */
    private static final File _defaultObjects =
        new File(_Runtime._getHomeDir(), "lib/default_objects.jar");
    private static final File _defaultExports =
        new File(_Runtime._getHomeDir(), "lib/default_exports.jar");

    /**
     * Every other path below is resolved against this directory, as are the bean jar names.
     */
    private static final File _deployDir =
        new File(_Runtime._getEjbDir(), "deploy");
    private static final File _objects =
        new File(_deployDir, "ejipt_objects.jar");
    private static final File _exports =
        new File(_deployDir, "ejipt_exports.jar");
    /**
     * Optional jar whose entries are merged into the exports jar after the regenerated and
     * previously exported classes.
     */
    private static final File _extraExports =
        new File(_deployDir, "extra_exports.jar");
    /**
     * Holds generated sources and the javac file list; deleted at the end of each run.
     */
    private static final File _srcDir =
        new File(_deployDir, "src");
    /**
     * javac output directory and first classpath entry; also deleted at the end of each run, after
     * its classes have been copied into the jars.
     */
    private static final File _libDir =
        new File(_deployDir, "lib");

    /**
     * Shared with the runtime; _collectJars may set ejipt.ejbJars here, and _updateProperties
     * writes the whole set back out.
     */
    private final Properties _properties;
    /**
     * Construction time handed to every generator; separate from the versionID stamped into the
     * manifests.
     */
    private final long _hash = System.currentTimeMillis();
    private final ArrayList _jarNames = new ArrayList();
    /**
     * Holds only beans with at least one interface that is new or changed.
     */
    private final ArrayList _beans = new ArrayList();
    /**
     * Interface names already handled across all bean jars, so an interface shared by several
     * beans is generated only for the first one.
     */
    private final HashSet _interfaces = new HashSet();
    /**
     * Copy buffer reused by every _appendBytes call.
     */
    private final byte[] _buffer = new byte[8192];

    public
    Deploy()
    {
        // The runtime is set up for deployment before its properties are read into the final
        // field.
        _Runtime._initForDeploy();
        _properties = _Runtime._getProperties();
        // A missing default jar only logs a warning; _updateJar then starts from an empty manifest
        // and no base entries.
        if (!_defaultObjects.exists() || !_defaultExports.exists()) {
            _Runtime._logWarning(
                RB.getString(
                    (deployClass == null)?
                    (deployClass = classForName("cydarex.ejipt.tools.Deploy")):
                    deployClass,
                    "Deploy.defaultJarNotFound"));
        }
    }

    public static void
    main(String[] args)
    {
        Deploy tool = new Deploy();
        try {
            // No arguments runs a full deploy; "-redeploy" keeps the existing objects jar so that
            // only changed interfaces are regenerated. Any other arguments log the usage message.
            if (args.length == 0) {
                tool.deployJars();
            } else if (args.length == 1 && "-redeploy".equals(args[0])) {
                tool.redeployJars();
            } else {
                _Runtime._logErrorAndQuit(
                    RB.getString(
                        (deployClass == null)?
                        (deployClass = classForName("cydarex.ejipt.tools.Deploy")):
                        deployClass,
                        "Deploy.usage"));
            }
        } catch (Exception e) {
            // Any exception is logged and ends the process with status 1; a normal run exits with
            // 0.
            _Runtime._logException(e);
            System.exit(1);
        }
        System.exit(0);
    }

    public void
    deployJars()
        throws IOException
    {
        // Deleting the objects jar makes _checkJars fail to open it, so it deletes the exports jar
        // as well. _collectBeans then has no old CRCs, so every interface counts as changed and
        // both jars are rebuilt from the defaults.
        _objects.delete();
        if (!redeployJars()) {
            _Runtime._logWarning(RB.getString(this, "Deploy.noBeansFound"));
        }
    }

    public boolean
    redeployJars()
        throws IOException
    {
        // Returns true only when beans were generated and compiled. With no changed beans, both
        // jars are still rewritten with a fresh versionID and the properties are saved.
        boolean deployed = false;
        // Must run before _collectBeans, which reads the old CRCs from the objects jar. Mismatched
        // jars are deleted here, so everything is regenerated.
        _checkJars();
        try {
            _collectJars();
            _collectBeans();
            if (_beans.isEmpty()) {
                long versionID = System.currentTimeMillis();
                _updateJar(_objects, _defaultObjects, versionID);
                _updateJar(_exports, _defaultExports, versionID);
                _updateProperties();
            } else {
                // The class loader's first URL is _libDir, so classes compiled in the first pass
                // can be loaded from it while stubs and skeletons are generated. The second pass
                // compiles those stubs and skeletons against the same classpath.
                _srcDir.mkdir();
                _libDir.mkdir();
                ClassLoader classLoader = _getClassLoader();
                String classpath = _getClasspath();
                _generateSources(classLoader);
                _compileFiles(true, classpath);
                _generateStubs(classLoader);
                _generateSkels(classLoader);
                _compileFiles(false, classpath);
                // One versionID for both jars gives them equal Instance-hash values, which
                // _checkJars compares on the next run.
                long versionID = System.currentTimeMillis();
                _updateJar(_objects, _defaultObjects, versionID);
                _updateJar(_exports, _defaultExports, versionID);
                _updateProperties();
                deployed = true;
            }
        } finally {
            // Runs on failure too, so a failed compile leaves no temporary sources or classes
            // behind.
            _Runtime._deleteRecursive(_libDir);
            _Runtime._deleteRecursive(_srcDir);
        }
        return deployed;
    }

    private void
    _checkJars()
    {
        // Starts true so any failure counts as a mismatch, whether a jar is missing, a manifest or
        // attribute is absent (the null hash throws inside the try), or a read fails. For example,
        // if only the exports jar is missing, the objects jar is deleted too.
        boolean differentJars = true;
        try {
            JarFile objectsFile = new JarFile(_objects);
            try {
                JarFile exportsFile = new JarFile(_exports);
                try {
                    String objectsHash =
                        objectsFile.getManifest().getMainAttributes()
                        .getValue(
                            "Instance-hash");
                    String exportsHash =
                        exportsFile.getManifest().getMainAttributes()
                        .getValue(
                            "Instance-hash");
                    differentJars = !objectsHash.equals(exportsHash);
                } finally {
                    if (exportsFile != null)
                        exportsFile.close();
                }
            } finally {
                if (objectsFile != null)
                    objectsFile.close();
            }
        } catch (Exception e) {
        }
        if (differentJars) {
            _objects.delete();
            _exports.delete();
        }
    }

    private void
    _collectJars()
    {
        // A configured ejipt.ejbJars is a comma-separated list, for example "a.jar, b.jar". Each
        // name is trimmed and resolved in the deploy directory, and a missing file is a fatal
        // error.
        String jarNames = _properties.getProperty("ejipt.ejbJars");
        if (jarNames != null) {
            StringTokenizer tokenizer = new StringTokenizer(jarNames, ",");
            while (tokenizer.hasMoreTokens()) {
                String jarName = tokenizer.nextToken().trim();
                File jarFile = new File(_deployDir, jarName);
                if (!jarFile.exists()) {
                    _Runtime._logErrorAndQuit(
                        RB.getString(this, "Deploy.jarNotFound", jarName));
                }
                _jarNames.add(jarName);
            }
        } else {
            // Without the property, every jar accepted by _jarFilter is used in the order
            // File.list returns it. The joined list, for example "a.jar,b.jar", is stored back so
            // runtime.properties records it.
            String[] jarfiles = _deployDir.list(_jarFilter);
            if (jarfiles != null && jarfiles.length > 0) {
                _jarNames.add(jarfiles[0]);
                jarNames = jarfiles[0];
                for (int i=1; i<jarfiles.length; i++) {
                    _jarNames.add(jarfiles[i]);
                    jarNames = jarNames + "," + jarfiles[i];
                }
                _properties.setProperty("ejipt.ejbJars", jarNames);
            }
        }
        // Ending with no jar names at all, from either branch, is a fatal error.
        if (_jarNames.isEmpty()) {
            _Runtime._logErrorAndQuit(RB.getString(this, "Deploy.jarsNotFound"));
        }
    }

    private void
    _collectBeans()
        throws IOException
    {
        // The previous objects jar is opened once and holds the Interface-hash attributes that
        // _getCrc compares against; with no such jar, every interface counts as new.
        JarFile objectsFile = _objects.exists()? new JarFile(_objects): null;
        Map homeNames = new HashMap();
        for (Iterator i=_jarNames.iterator(); i.hasNext();) {
            _BeanJar beanJar = new _BeanJar(new File(_deployDir, (String) i.next()));
            for (Iterator j=beanJar._getBeanProperties().iterator(); j.hasNext();) {
                Properties properties = (Properties) j.next();
                String beanHomeName =
                    properties.getProperty("ejb.beanHomeName");
                // Beans are deduplicated by home name, so when two jars define the same home name
                // only the one from the earlier jar in _jarNames is considered.
                if (homeNames.containsKey(beanHomeName))
                    continue;
                else
                    homeNames.put(beanHomeName, beanHomeName);
                String homeName =
                    properties.getProperty("ejb.homeInterfaceClassName");
                Long homeCrc = _getCrc(homeName, beanJar, objectsFile);
                String remoteName =
                    properties.getProperty("ejb.remoteInterfaceClassName");
                Long remoteCrc = _getCrc(remoteName, beanJar, objectsFile);
                // A bean is kept when either interface is new or changed. An interface with a null
                // CRC is skipped by every later step.
                if (homeCrc != null || remoteCrc != null) {
                    _beans.add(new _Bean(properties, homeName, homeCrc, remoteName, remoteCrc));
                }
            }
            beanJar.close();
        }
        if (objectsFile != null)
            objectsFile.close();
    }

    // Returns null if the interface was already seen or is unchanged since the last deployment.
    private Long
    _getCrc(String className, JarFile beanJar, JarFile objectsJar)
    {
        // The name is recorded before the CRC check, so a second bean using the same interface
        // gets null for it, and the interface's classes are generated only once.
        if (_interfaces.contains(className))
            return null;
        else
            _interfaces.add(className);
        // For example, a.b.Home is read from a/b/Home.class in the bean jar, and its old CRC from
        // the a/b/HomeObject.class section of the objects jar's manifest, written by
        // _updateManifest.
        String classEntry = className.replace('.', '/');
        ZipEntry entry = beanJar.getJarEntry(classEntry + ".class");
        if (entry == null) {
            _Runtime._logErrorAndQuit(
                RB.getString(this, "Deploy.noEntryFound",
                             classEntry, beanJar.getName()));
        }
        // This is the zip CRC-32 of the interface's class bytes, so any change to the compiled
        // interface gives a new value.
        long newCrc = entry.getCrc();
        if (objectsJar != null) {
            JarEntry objectEntry = objectsJar.getJarEntry(classEntry + "Object.class");
            if (objectEntry != null) {
                try {
                    Attributes attributes = objectEntry.getAttributes();
                    if (attributes != null) {
                        String oldCrc = attributes.getValue("Interface-hash");
                        if (oldCrc != null && newCrc == Long.parseLong(oldCrc))
                            return null;
                    }
                } catch (Exception e) {
                }
            }
        }
        return new Long(newCrc);
    }

    private ClassLoader
    _getClassLoader()
    {
        // The lib directory comes first, then each bean jar; a URL that cannot be formed is logged
        // and left out. The loader's parent is the system class loader.
        ArrayList urlList = new ArrayList();
        try {
            urlList.add(_libDir.toURL());
        } catch (MalformedURLException e) {
            _Runtime._logException(e);
        }
        for (Iterator i=_jarNames.iterator(); i.hasNext();) {
            try {
                urlList.add(new File(_deployDir, (String) i.next()).toURL());
            } catch (MalformedURLException e) {
                _Runtime._logException(e);
            }
        }
        return new URLClassLoader((URL[]) urlList.toArray(new URL[urlList.size()]));
    }

    private String
    _getClasspath()
    {
        // Builds, for example, "<deploy>/lib:<deploy>/a.jar:lib/ejipt.jar:<java.class.path>" with
        // the platform path separator, plus ejipt.javac.extraClasspath when it is set. Backslashes
        // become slashes, and lib/ejipt.jar is relative to the working directory.
        String sep =
            _libDir.getPath().replace(File.separatorChar, '/')
            + File.pathSeparator;
        for (Iterator i=_jarNames.iterator(); i.hasNext();) {
            sep +=
                new File(_deployDir, (String) i.next())
                .getPath().replace(File.separatorChar, '/')
                + File.pathSeparator;
        }
        sep +=
            "lib/ejipt.jar" + File.pathSeparator;
        sep += _properties.getProperty("java.class.path");
        String extraClasspath =
            _properties.getProperty("ejipt.javac.extraClasspath");
        if (extraClasspath != null) {
            sep +=  File.pathSeparator + extraClasspath;
        }
        return sep;
    }

    private void
    _generateSources(ClassLoader classLoader)
        throws IOException
    {
        // Index 0 is the home interface, handled by _HomeGenerator, and index 1 the remote
        // interface, handled by _ObjectGenerator; only changed interfaces are generated. Classes
        // are loaded and initialized through the deploy class loader.
        for (Iterator i = _beans.iterator(); i.hasNext();) {
            _Bean bean = (_Bean) i.next();
            Properties properties = bean._properties;
            if (bean._info[0]._crc != null) {
                String className = bean._info[0]._name;
                try {
                    _Generator homeGenerator =
                        new _HomeGenerator(
                            Class.forName(className, true, classLoader),
                            properties, _hash);
                    bean._info[0]._source =
                        homeGenerator._generate(_srcDir);
                } catch (ClassNotFoundException e) {
                    _Runtime._logErrorAndQuit(
                        RB.getString(this, "Deploy.classNotFound", className));
                } catch (_InternalException e) {
                }
            }
            if (bean._info[1]._crc != null) {
                String className = bean._info[1]._name;
                try {
                    _Generator objectGenerator =
                        new _ObjectGenerator(
                            Class.forName(className, true, classLoader),
                            properties, _hash);
                    bean._info[1]._source =
                        objectGenerator._generate(_srcDir);
                } catch (ClassNotFoundException e) {
                    _Runtime._logErrorAndQuit(
                        RB.getString(this, "Deploy.classNotFound", className));
                } catch (_InternalException e) {
                }
            }
        }
    }

    private void
    _generateStubs(ClassLoader classLoader)
        throws IOException
    {
        // Stubs are generated for both changed interfaces of each bean; a skipped generation
        // leaves _stub null.
        for (Iterator i = _beans.iterator(); i.hasNext();) {
            _Bean bean = (_Bean) i.next();
            for (int k=0; k < 2; k++) {
                if (bean._info[k]._crc != null) {
                    String className = bean._info[k]._name;
                    try {
                        _StubGenerator stubGenerator =
                            new _StubGenerator(
                                Class.forName(className, true, classLoader),
                                _hash);
                        bean._info[k]._stub =
                            stubGenerator._generate(_srcDir);
                    } catch (ClassNotFoundException e) {
                        _Runtime._logErrorAndQuit(
                            RB.getString(this, "Deploy.classNotFound", className));
                    } catch (_InternalException e) {
                    }
                }
            }
        }
    }

    private void
    _generateSkels(ClassLoader classLoader)
        throws IOException
    {
        // Skeletons are produced only when ejipt.isCompatible is "true" in any letter case;
        // otherwise every _skel stays null, and no skeleton is compiled or put in a jar.
        if ("true".equalsIgnoreCase(
                _properties.getProperty("ejipt.isCompatible"))) {
            for (Iterator i = _beans.iterator(); i.hasNext();) {
                _Bean bean = (_Bean) i.next();
                for (int k=0; k < 2; k++) {
                    if (bean._info[k]._crc != null) {
                        String className = bean._info[k]._name;
                        try {
                            _SkelGenerator skelGenerator =
                                new _SkelGenerator(
                                    Class.forName(className, true, classLoader),
                                    _hash);
                            bean._info[k]._skel =
                                skelGenerator._generate(_srcDir);
                        } catch (ClassNotFoundException e) {
                            _Runtime._logErrorAndQuit(
                                RB.getString(this, "Deploy.classObjectNotFound", className));
                        } catch (_InternalException e) {
                        }
                    }
                }
            }
        }
    }

    private void
    _compileFiles(boolean compileSources, String classpath)
        throws IOException
    {
        _Runtime._logMessage(RB.getString(this, "Deploy.compilingFiles"));
        // Each file to compile is written as a quoted, slash-separated path on its own line of
        // src/list, which is passed to javac as an @ argument file.
        File filelist = new File(_srcDir, "list");
        PrintWriter writer = new PrintWriter(
            new BufferedWriter(new FileWriter(filelist)));
        for (Iterator i = _beans.iterator(); i.hasNext();) {
            _Bean bean = (_Bean) i.next();
            for (int k=0; k < 2; k++) {
                if (bean._info[k]._crc != null) {
                    // The first pass compiles the generated sources, and the second compiles the
                    // stubs and skeletons.
                    if (compileSources) {
                        if (bean._info[k]._source != null) {
                            writer.println("'"
                                + bean._info[k]._source.getPath()
                                .replace('\\', '/') + "'");
                        }
                    } else {
                        if (bean._info[k]._stub != null) {
                            writer.println("'"
                                + bean._info[k]._stub.getPath()
                                .replace('\\', '/') + "'");
                        }
                        if (bean._info[k]._skel != null) {
                            writer.println("'"
                                + bean._info[k]._skel.getPath()
                                .replace('\\', '/') + "'");
                        }
                    }
                }
            }
        }
        writer.close();
        // With the defaults the command is: javac [ejipt.javac.options] -classpath <classpath> -d
        // <deploy>/lib @<deploy>/src/list. Properties can replace the compiler and each flag name.
        ArrayList command = new ArrayList();
        command.add(_properties.getProperty("ejipt.javac", "javac"));
        StringTokenizer tokenizer =
            new StringTokenizer(_properties.getProperty("ejipt.javac.options", ""));
        while (tokenizer.hasMoreTokens()) {
            command.add(tokenizer.nextToken());
        }
        command.add(_properties.getProperty("ejipt.javac.classpath", "-classpath"));
        command.add(classpath.replace('\\', '/'));
        command.add(_properties.getProperty("ejipt.javac.dir", "-d"));
        command.add(_libDir.getPath().replace('\\', '/'));
        command.add(("@" + filelist.getPath()).replace('\\', '/'));
        String[] cmdArray = (String[]) command.toArray(new String[command.size()]);
        Process compiler = Runtime.getRuntime().exec(cmdArray);
        // The monitor is attached before waiting; its collected message becomes the exception text
        // when javac exits with a non-zero status.
        _Monitor monitor = new _Monitor(compiler);
        try {
            compiler.waitFor();
        } catch (InterruptedException e) {
            throw _Runtime._createException(e);
        }
        monitor._close();
        if (compiler.exitValue() != 0) {
            throw _Runtime._createException(monitor._getMessage());
        }
        // The list file is deleted only after a successful compile; otherwise the src cleanup in
        // redeployJars removes it.
        filelist.delete();
    }

    private void
    _updateJar(File jar, File defaultJar, long versionID)
        throws IOException
    {
        // Picks the base jar: the existing deploy jar first, then the default, then none. For
        // example, on a first deploy ejipt_objects.jar is missing, so default_objects.jar is the
        // base.
        JarFile jarFile =
            jar.exists()?
            new JarFile(jar):
            defaultJar != null && defaultJar.exists()?
            new JarFile(defaultJar):
            null;
        Manifest manifest =
            jarFile == null? new Manifest(): jarFile.getManifest();

        // The jar is compared by identity with the static field, so per-interface CRC sections are
        // written only when called with _objects itself.
        _updateManifest(manifest, versionID, jar == _objects);

        // Both calls use the same temporary name, which works because they run one after the
        // other.
        File newJar = new File(_deployDir, "ejipt_tmp.jar");
        JarOutputStream jarOS = new JarOutputStream(
            new BufferedOutputStream(new FileOutputStream(newJar)),
            manifest);

        // Holds base names such as a/b/HomeObject for every changed interface, even where a
        // generator skipped a file, so _appendJar drops the old Object class, stub and skeleton
        // for those names.
        Set jarFileEntries = new HashSet();
        for (Iterator i = _beans.iterator(); i.hasNext();) {
            _Bean bean = (_Bean) i.next();
            boolean isLocalBean =
                "true".equalsIgnoreCase(
                    bean._properties.getProperty("ejipt.isLocal"));
            for (int k=0; k < 2; k++) {
                if (bean._info[k]._crc != null) {
                    String jarFileEntry =
                        bean._info[k]._name.replace('.', '/') + "Object";
                    // Jar layout: the objects jar gets the Object class, plus its stub only for
                    // local beans and its skeleton only when one was generated. The exports jar
                    // gets the stub only for non-local beans. A class a generator skipped is left
                    // out.
                    if (jar == _objects) {
                        if (bean._info[k]._source != null) {
                            _appendFile(jarOS, jarFileEntry + ".class");
                        }
                        if (isLocalBean && bean._info[k]._stub != null) {
                            _appendFile(jarOS, jarFileEntry + "_Stub.class");
                        }
                        if (bean._info[k]._skel != null) {
                            _appendFile(jarOS, jarFileEntry + "_Skel.class");
                        }
                    } else if (!isLocalBean && bean._info[k]._stub != null) {
                        _appendFile(jarOS, jarFileEntry + "_Stub.class");
                    }
                    jarFileEntries.add(jarFileEntry);
                }
            }
        }

        // Entries from the base jar are copied after the new classes and skip any name already
        // written.
        if (jarFile != null) {
            _appendJar(jarOS, jarFile, jarFileEntries);
            jarFile.close();
        }

        // Extra exports come last, so they cannot replace a class already written or copied from
        // the old exports jar.
        if (jar == _exports && _extraExports.exists()) {
            JarFile extraExports = new JarFile(_extraExports);
            _appendJar(jarOS, extraExports, jarFileEntries);
            extraExports.close();
        }

        // The output is closed before the swap; the old jar is deleted so the temporary jar can be
        // renamed to its name.
        jarOS.close();
        jar.delete();
        newJar.renameTo(jar);
    }

    private void
    _updateManifest(Manifest manifest, long versionID, boolean updateList)
        throws IOException
    {
        // Manifest.read merges into the existing manifest, so Instance-hash is replaced and other
        // attributes kept. Both jars get the same versionID, which is what _checkJars compares.
        // The values read again are removed first: the JDK logs a warning for each duplicate.
        String manifestStr = "Instance-hash: " + versionID + "\r\n";
        manifest.getMainAttributes().remove(Attributes.Name.MANIFEST_VERSION);
        manifest.getMainAttributes().remove(new Attributes.Name("Instance-hash"));
        manifest.read(
            new ByteArrayInputStream(
                ("Manifest-Version: 1.0\r\n" + manifestStr).getBytes()));
        // Only the objects jar gets a per-entry section, for example "Name: a/b/HomeObject.class"
        // with "Interface-hash: 123", which _getCrc reads next run. The leading blank line ends an
        // empty main section, so Manifest.read treats the Name block as a per-entry section.
        if (updateList) {
            for (Iterator i = _beans.iterator(); i.hasNext();) {
                _Bean bean = (_Bean) i.next();
                for (int k=0; k < 2; k++) {
                    if (bean._info[k]._crc != null) {
                        String entry =
                            "\r\nName: "
                            + bean._info[k]._name.replace('.', '/')
                            + "Object.class\r\n";
                        manifest.getEntries().remove(
                            bean._info[k]._name.replace('.', '/') + "Object.class");
                        String attribute = "Interface-hash: "
                            + bean._info[k]._crc.longValue() + "\r\n";
                        manifest.read(
                            new ByteArrayInputStream(
                                (entry + attribute).getBytes()));
                    }
                }
            }
        }
    }

    private void
    _appendFile(JarOutputStream jarOS, String jarFileName)
        throws IOException
    {
        // The class is read from the javac output directory; the entry name keeps '/', while the
        // file path uses the platform separator.
        File classFile = new File(_libDir, jarFileName.replace('/', File.separatorChar));
        JarEntry jarEntry = new JarEntry(jarFileName);
        // The entry size is taken from the file length before the bytes are written.
        jarEntry.setSize(classFile.length());
        jarOS.putNextEntry(jarEntry);
        _appendBytes(jarOS, new FileInputStream(classFile));
    }

    private void
    _appendJar(JarOutputStream jarOS, JarFile jarFile, Set jarFileEntries)
        throws IOException
    {
        // Names copied from this jar are added to the skip set only after the loop, so an Object
        // class and its stub from the same jar are both kept, while a later jar with the same base
        // name is skipped.
        Set newFileEntries = new HashSet();
        for (Enumeration e = jarFile.entries(); e.hasMoreElements();) {
            JarEntry jarEntry = (JarEntry) e.nextElement();
            String entryName = jarEntry.getName();
            String stripName = entryName;
            // Stub, skeleton and class suffixes are stripped to a base name; for example
            // a/b/HomeObject_Stub.class becomes a/b/HomeObject.
            if (stripName.endsWith("_Stub.class")) {
                stripName = stripName.substring(0, stripName.length()
                                              - "_Stub.class".length());
            } else if (stripName.endsWith("_Skel.class")) {
                stripName = stripName.substring(0, stripName.length()
                                              - "_Skel.class".length());
            } else if (stripName.endsWith(".class")) {
                stripName = stripName.substring(0, stripName.length()
                                              - ".class".length());
            }
            // The manifest is skipped because JarOutputStream has already written the updated one.
            if (!entryName.startsWith("META-INF/MANIFEST.MF")
                && !jarFileEntries.contains(stripName)) {
                jarOS.putNextEntry(jarEntry);
                _appendBytes(jarOS, jarFile.getInputStream(jarEntry));
                newFileEntries.add(stripName);
            }
        }
        jarFileEntries.addAll(newFileEntries);
    }

    private void
    _appendBytes(JarOutputStream jarOS, InputStream inputStream)
        throws IOException
    {
        // Copies in chunks of the buffer's length until end of stream and closes only the input,
        // leaving the jar stream open for the next entry.
        InputStream is = new BufferedInputStream(inputStream);
        int bytesRead;
        while ((bytesRead = is.read(_buffer, 0, _buffer.length)) != -1) {
            jarOS.write(_buffer, 0, bytesRead);
        }
        is.close();
    }

    private void
    _updateProperties()
        throws IOException
    {
        // Writes every property, including an ejipt.ejbJars list set by _collectJars, to
        // runtime.properties in the deploy directory.
        OutputStream out =
            new BufferedOutputStream(
                new FileOutputStream(
                    new File(_deployDir, "runtime.properties")));
        _properties.store(out, "Generated properties, do not modify");
        out.close();
    }

    /**
     * Per-interface deployment state. A null _crc means the interface is unchanged or already
     * handled, and every step skips it; a null _source, _stub or _skel means that file was not
     * generated.
     */
    private static final class _Info
    {
        final String _name;
        final Long _crc;
        File _source;
        File _stub;
        File _skel;
        _Info(String name, Long crc)
        {
            _name = name;
            _crc = crc;
        }
    }

    /**
     * A bean from a bean jar. Every loop over _info treats index 0 as the home interface and index
     * 1 as the remote interface.
     */
    private static final class _Bean
    {
        final Properties _properties;
        final _Info[] _info = new _Info[2];
        _Bean(Properties properties, String homeName, Long homeCrc,
              String remoteName, Long remoteCrc)
        {
            _properties = properties;
            _info[0] = new _Info(homeName, homeCrc);
            _info[1] = new _Info(remoteName, remoteCrc);
        }
    }

    /**
     * Cached by the lazy lookups in the constructor and main.
     */
    static Class deployClass;

    /**
     * Turns the checked ClassNotFoundException into an error so the lookup can be used inside an
     * expression.
     */
    static Class
    classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
