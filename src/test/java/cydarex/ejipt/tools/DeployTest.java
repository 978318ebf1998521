package cydarex.ejipt.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cydarex.ejipt.Ejipt;
import cydarex.ejipt._util.RB;
import cydarex.ejipt.tools.beans.Counter;
import cydarex.ejipt.tools.beans.CounterHome;
import cydarex.ejipt.tools.beans.HelloHome;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.NoSuchObjectException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import javax.ejb.ObjectNotFoundException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Referenceable;
import javax.tools.ToolProvider;
import org.apache.naming.NamingContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Deploy run as the README says, on bean jars built here: a stateless session bean and a
 * bean-managed entity bean (cydarex.ejipt.tools.beans), described by the manifest and properties
 * form. The ordered tests share one server directory.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DeployTest {

  static final String BEANS = "cydarex/ejipt/tools/beans/";

  @TempDir static Path dir;
  static Process server;

  @AfterAll
  static void stopServer() throws Exception {
    stop(server);
  }

  /** Stops a server started here: q on its console. */
  public static void stop(Process server) throws Exception {
    if (server != null) {
      server.getOutputStream().write("q\n".getBytes());
      server.getOutputStream().flush();
      if (!server.waitFor(20, TimeUnit.SECONDS)) server.destroyForcibly();
    }
  }

  /** java -Dejipt.home=target/ejipt -Dejipt.ejbDirectory=server [options] -cp <jar and dependencies> main. */
  static ProcessBuilder java(Path server, String main, String... options) {
    // Only jars of this JVM's class path are kept, without surefire's, so target/test-classes is
    // not on it.
    List<String> cp = new ArrayList<>(List.of(Path.of("target/cydarex-3.0.jar").toAbsolutePath().toString()));
    for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) {
      if (e.endsWith(".jar") && !e.contains("surefire")) cp.add(e);
    }
    // Options come before -cp, so they become system properties of the child. ejipt.home is the
    // installation, and ejipt.ejbDirectory is the server directory.
    List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Dejipt.home=" + Path.of("target/ejipt").toAbsolutePath(), "-Dejipt.ejbDirectory=" + server));
    cmd.addAll(List.of(options));
    cmd.addAll(List.of("-cp", String.join(File.pathSeparator, cp), main));
    return new ProcessBuilder(cmd).redirectErrorStream(true);
  }

  /** Runs Deploy [-redeploy] on the server directory: "exit code|output". */
  public static String deploy(Path server, boolean redeploy, String... options) throws Exception {
    ProcessBuilder pb = java(server, "cydarex.ejipt.tools.Deploy", options);
    // Added after the main class, so -redeploy is a program argument, not a JVM option.
    if (redeploy) pb.command().add("-redeploy");
    Process p = pb.start();
    // All output is read before waitFor. A child whose output pipe fills up would otherwise block
    // and never exit.
    String out = new String(p.getInputStream().readAllBytes());
    return p.waitFor() + "|" + out;
  }

  static String bean(String name, String remote, String more) {
    String p = "cydarex.ejipt.tools.beans.";
    return "ejb.beanHomeName=" + name + "Home\nejb.enterpriseBeanClassName=" + p + name + "Bean\nejb.homeInterfaceClassName="
        + p + name + "Home\nejb.remoteInterfaceClassName=" + p + remote + "\nejb.allowedIdentities=unknown\n" + more;
  }

  static final String HELLO = bean("Hello", "Hello", "ejb.stateManagementType=stateless_session\n");
  static final String COUNTER = bean("Counter", "Counter", "ejb.primaryKeyClassName=java.lang.String\nejipt.storeName=default\n");
  static final List<String> CLASSES = List.of("Hello", "HelloHome", "HelloBean", "Counter", "CounterHome", "CounterBean");

  /** The server directory with deploy/beans.jar: the bean classes (Counter.class the one given), and the descriptors. */
  static Path beanJar(Path server, List<String> classes, Path counter, String... descriptors) throws Exception {
    Path deploy = Files.createDirectories(server.resolve("deploy"));
    Files.createDirectories(server.resolve("runtime"));
    Files.writeString(deploy.resolve("deploy.properties"), "ejipt.defaultSessionTimeout=600\n");
    Manifest mf = new Manifest();
    mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    Map<String, byte[]> entries = new TreeMap<>();
    // Each descriptor becomes bean<i>.properties and is marked Enterprise-Bean: True in its own
    // manifest section.
    for (int i = 0; i < descriptors.length; i++) {
      mf.getEntries().put("bean" + i + ".properties", new Attributes());
      mf.getAttributes("bean" + i + ".properties").putValue("Enterprise-Bean", "True");
      entries.put("bean" + i + ".properties", descriptors[i].getBytes());
    }
    for (String c : classes) {
      // Counter.class comes from the given path, so test 2 can put a recompiled one in its place.
      entries.put(BEANS + c + ".class", Files.readAllBytes(c.equals("Counter") ? counter : Path.of("target/test-classes", BEANS, c + ".class")));
    }
    entries.put("default.properties", new byte[0]);
    // Overwrites an existing beans.jar. The TreeMap writes the entries in sorted name order.
    try (OutputStream f = Files.newOutputStream(deploy.resolve("beans.jar")); JarOutputStream jar = new JarOutputStream(f, mf)) {
      for (Map.Entry<String, byte[]> e : entries.entrySet()) {
        jar.putNextEntry(new JarEntry(e.getKey()));
        jar.write(e.getValue());
      }
    }
    return deploy;
  }

  static final Path COUNTER_CLASS = Path.of("target/test-classes", BEANS, "Counter.class");

  /** Entry name -> CRC of the bean classes of a deployed jar (not the standard beans'), its manifest's Instance-hash under "". */
  static Map<String, Object> entries(String jar) throws Exception {
    Map<String, Object> crcs = new TreeMap<>();
    try (JarFile f = new JarFile(dir.resolve("server/deploy/" + jar).toFile())) {
      // The "" key sorts first, so the key lists the tests compare start with it. Class names lose
      // the BEANS prefix.
      crcs.put("", f.getManifest().getMainAttributes().getValue("Instance-hash"));
      f.stream().filter(e -> e.getName().startsWith(BEANS) && e.getName().endsWith(".class")).forEach(e -> crcs.put(e.getName().replace(BEANS, ""), e.getCrc()));
    }
    return crcs;
  }

  /** The Interface-hash of <i>Object.class in the objects jar is the CRC of i.class in the bean jar. */
  static void assertHash(String i) throws Exception {
    try (JarFile objects = new JarFile(dir.resolve("server/deploy/ejipt_objects.jar").toFile());
        JarFile beans = new JarFile(dir.resolve("server/deploy/beans.jar").toFile())) {
      assertEquals(String.valueOf(beans.getJarEntry(BEANS + i + ".class").getCrc()),
          objects.getManifest().getAttributes(BEANS + i + "Object.class").getValue("Interface-hash"), i);
    }
  }

  @Test
  @Order(1)
  void deployWritesTheJarsAndTheProperties() throws Exception {
    Files.createDirectories(dir.resolve("server/deploy"));
    Files.createDirectories(dir.resolve("server/runtime"));
    String out = deploy(dir.resolve("server"), false);
    // With no bean jar in deploy, Deploy exits with 1 and reports that no jars were found.
    assertTrue(out.startsWith("1|") && out.contains(RB.getString(this, "Deploy.jarsNotFound")), out);

    Path deploy = beanJar(dir.resolve("server"), CLASSES, COUNTER_CLASS, HELLO, COUNTER);
    out = deploy(dir.resolve("server"), false);
    assertTrue(out.startsWith("0|") && out.contains(RB.getString(this, "Deploy.compilingFiles")), out);
    Map<String, Object> objects = entries("ejipt_objects.jar");
    Map<String, Object> exports = entries("ejipt_exports.jar");
    // Both jars of one deploy carry the same Instance-hash.
    assertEquals(objects.get(""), exports.get(""));
    assertEquals(List.of("", "CounterHomeObject.class", "CounterObject.class", "HelloHomeObject.class", "HelloObject.class"),
        List.copyOf(objects.keySet()));
    assertEquals(List.of("", "CounterHomeObject_Stub.class", "CounterObject_Stub.class", "HelloHomeObject_Stub.class",
        "HelloObject_Stub.class"), List.copyOf(exports.keySet()));
    for (String i : List.of("Hello", "HelloHome", "Counter", "CounterHome")) assertHash(i);
    String properties = Files.readString(deploy.resolve("runtime.properties"));
    assertTrue(properties.contains("ejipt.ejbJars=beans.jar") && properties.contains("ejipt.defaultSessionTimeout=600"), properties);
    assertFalse(Files.exists(deploy.resolve("src")) || Files.exists(deploy.resolve("lib")));
  }

  @Test
  @Order(2)
  void redeployRegeneratesOnlyWhatChangedAndSkeletonsOnRequest() throws Exception {
    Map<String, Object> objects = entries("ejipt_objects.jar");
    Map<String, Object> exports = entries("ejipt_exports.jar");
    String out = deploy(dir.resolve("server"), true);
    assertTrue(out.startsWith("0|") && !out.contains(RB.getString(this, "Deploy.compilingFiles")), out);
    Map<String, Object> newObjects = entries("ejipt_objects.jar");
    // A redeploy without changes gives the jars a new Instance-hash but keeps every class's CRC.
    // remove("") takes the hash out, so the remaining maps compare class CRCs only.
    assertNotEquals(objects.remove(""), newObjects.remove(""));
    assertEquals(objects, newObjects);

    // The Counter interface changes (compiled again without debug data); ejipt.isCompatible=true adds skeletons.
    Path changed = Files.createDirectories(dir.resolve("changed"));
    // -g:none leaves out debug data, so Counter.class gets different bytes and a different CRC
    // from the same source. Redeploy must then treat the interface as changed. A return value of 0
    // means it compiled.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-g:none", "-cp",
        System.getProperty("java.class.path"), "-d", changed.toString(), "src/test/java/" + BEANS + "Counter.java"));
    beanJar(dir.resolve("server"), CLASSES, changed.resolve(BEANS + "Counter.class"), HELLO, COUNTER);
    // Passed as a JVM option of the Deploy process.
    out = deploy(dir.resolve("server"), true, "-Dejipt.isCompatible=true");
    assertTrue(out.startsWith("0|"), out);
    newObjects = entries("ejipt_objects.jar");
    Map<String, Object> newExports = entries("ejipt_exports.jar");
    assertHash("Counter");
    assertEquals(List.of("", "CounterHomeObject.class", "CounterObject.class", "CounterObject_Skel.class",
        "HelloHomeObject.class", "HelloObject.class"), List.copyOf(newObjects.keySet()));
    // Only the changed Counter interface gets new classes; the others keep their CRCs in both
    // jars. Only CounterObject gets a skeleton.
    for (String i : List.of("HelloObject.class", "HelloHomeObject.class", "CounterHomeObject.class")) {
      assertEquals(objects.get(i), newObjects.get(i), i);
      assertEquals(exports.get(i.replace(".", "_Stub.")), newExports.get(i.replace(".", "_Stub.")), i);
    }
    assertNotEquals(objects.get("CounterObject.class"), newObjects.get("CounterObject.class"));
    assertNotEquals(exports.get("CounterObject_Stub.class"), newExports.get("CounterObject_Stub.class"));
  }

  /** A remote interface that is no EJBObject (here the bean class) is reported and its classes left out. */
  @Test
  void anInterfaceTheGeneratorsSkipIsLeftOut() throws Exception {
    Path deploy = beanJar(dir.resolve("skip"), CLASSES, COUNTER_CLASS, bean("Hello", "HelloBean", "ejb.stateManagementType=stateless_session\n"));
    String out = deploy(dir.resolve("skip"), false);
    assertTrue(out.startsWith("0|") && out.contains(RB.getString(this, "_Generator.invalidInterface",
        "cydarex.ejipt.tools.beans.HelloBean", "javax.ejb.EJBObject")), out);
    try (JarFile objects = new JarFile(deploy.resolve("ejipt_objects.jar").toFile());
        JarFile exports = new JarFile(deploy.resolve("ejipt_exports.jar").toFile())) {
      assertTrue(objects.getJarEntry(BEANS + "HelloHomeObject.class") != null && objects.getJarEntry(BEANS + "HelloBeanObject.class") == null);
      assertTrue(exports.getJarEntry(BEANS + "HelloHomeObject_Stub.class") != null && exports.getJarEntry(BEANS + "HelloBeanObject_Stub.class") == null);
    }
  }

  /** DeployAdmin on a server directory: a jar added, its beans' values, one changed and saved, deployed, the jar removed. */
  @Test
  void deployAdminEditsAndDeploys() throws Exception {
    Path server = dir.resolve("admin");
    // The jar is built under admin/deploy and then moved out. The directory starts with no jar,
    // and addJar has to bring it back.
    Path jar = Files.move(beanJar(server, CLASSES, COUNTER_CLASS, bean("Hello", "Hello",
        "ejb.stateManagementType=stateless_session\nejipt.env_entries=greeting\ngreeting=Hello\n")).resolve("beans.jar"), dir.resolve("beans.jar"));
    DeployAdmin admin = new DeployAdmin(server.toString());
    assertEquals(0, admin.getJars().length);
    assertTrue(admin.addJar(jar.toString()));
    assertEquals(List.of("beans.jar"), List.of(admin.getJars()));
    DeployAdmin.Bean hello = admin.getBeans("beans.jar")[0];
    assertEquals("HelloHome", hello.getName());
    // The env entry greeting comes last among the bean's property names.
    assertEquals("greeting", hello.getPropertyNames()[hello.getPropertyNames().length - 1]);
    assertEquals("unknown", hello.getValue("ejb.allowedIdentities"));
    hello.setValue("greeting", "Hi");
    admin.setValue("ejipt.logStackTrace", "true");
    String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    admin.deploy(java, System.getProperty("ejipt.home"));
    String properties = Files.readString(server.resolve("deploy/runtime.properties"));
    assertTrue(properties.contains("HelloHome.greeting=Hi") && properties.contains("ejipt.logStackTrace=true"), properties);
    admin = new DeployAdmin(server.toString());
    assertEquals("Hi", admin.getBeans("beans.jar")[0].getValue("greeting"));
    assertEquals("true", admin.getValue("ejipt.logStackTrace"));
    assertTrue(admin.removeJar("beans.jar"));
    // Without its jar the directory no longer deploys, and the error message says why.
    Exception e = assertThrows(Exception.class, () -> new DeployAdmin(server.toString()).deploy(java, null));
    assertTrue(e.getMessage().contains(RB.getString(this, "Deploy.jarsNotFound")), e.getMessage());
  }

  /** DeployAdmin deploys a server directory whose path holds a space. */
  @Test
  void deployAdminDeploysADirectoryWithASpace() throws Exception {
    Path server = dir.resolve("admin space");
    beanJar(server, CLASSES, COUNTER_CLASS, HELLO);
    new DeployAdmin(server.toString()).deploy(Path.of(System.getProperty("java.home"), "bin", "java").toString(), System.getProperty("ejipt.home"));
    assertTrue(Files.exists(server.resolve("deploy/ejipt_objects.jar")));
  }

  /** The standalone server on that deploy directory serves the beans to this JVM; ejipt_exports.jar holds the stubs. */
  @Test
  @Order(3)
  void theServerServesTheDeployedBeans() throws Exception {
    // The server stays up after this test; stopServer ends it.
    int port = freePort();
    server = start(dir.resolve("server"), port);
    ClassLoader loader = exports(dir.resolve("server"));
    try {
      Context ctx = context(port, null, null);

      HelloHome hello = (HelloHome) ctx.lookup("HelloHome");
      assertEquals("Hello, Ann (3)", hello.create().hello("Ann"));
      // The home handle goes through serialization, as a stored handle would, and still yields a
      // working home.
      assertEquals("Hello, Bo (2)", ((HelloHome) copy(hello.getHomeHandle()).getEJBHome()).create().hello("Bo"));

      CounterHome counters = (CounterHome) ctx.lookup("CounterHome");
      Counter a = counters.create("a");
      assertEquals(5, a.add(5));
      assertEquals(7, counters.findByPrimaryKey("a").add(2));
      // The copied handle reaches the same entity: 7 + 3 = 10.
      Counter handled = (Counter) copy(a.getHandle()).getEJBObject();
      assertEquals(10, handled.add(3));
      assertThrows(ObjectNotFoundException.class, () -> counters.findByPrimaryKey("b"));
      a.remove();
      assertThrows(ObjectNotFoundException.class, () -> counters.findByPrimaryKey("a"));
      // After remove() the copied handle's object is gone on the server.
      assertThrows(NoSuchObjectException.class, () -> handled.add(1));
    } finally {
      Thread.currentThread().setContextClassLoader(loader);
    }
  }

  public static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /** Starts the standalone server on the server directory, its class server on 127.0.0.1:port; waits till it runs. */
  public static Process start(Path server, int port, String... options) throws Exception {
    List<String> all = new ArrayList<>(List.of("-Djava.security.manager=allow", "-Djava.security.policy=target/ejipt/lib/jrun.policy",
        "-Dejipt.classServer.host=127.0.0.1", "-Dejipt.classServer.port=" + port));
    all.addAll(List.of(options));
    // The output goes to server.log, which the loop below rereads whole each round for at most
    // about 30 s.
    Process p = java(server, "cydarex.ejipt.Ejipt", all.toArray(new String[0])).redirectOutput(server.resolve("server.log").toFile()).start();
    String log = "";
    for (int i = 0; i < 300 && p.isAlive() && !log.contains(RB.getString(null, "_Standalone.run")); i++) {
      Thread.sleep(100);
      log = Files.readString(server.resolve("server.log"));
    }
    assertTrue(log.contains(RB.getString(null, "_Standalone.run")), log);
    return p;
  }

  /** Puts the deployed ejipt_exports.jar (the stubs) on the thread's context class loader; returns the loader before. */
  public static ClassLoader exports(Path server) throws Exception {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader(new URLClassLoader(
        new URL[] {server.resolve("deploy/ejipt_exports.jar").toUri().toURL()}, loader));
    return loader;
  }

  /** A client's context of the server at 127.0.0.1:port, logged in as user when user is given. */
  public static Context context(int port, String user, String password) throws Exception {
    Hashtable<String, String> env = new Hashtable<>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "cydarex.ejipt.ContextFactory");
    env.put(Context.PROVIDER_URL, "ejipt://127.0.0.1:" + port);
    if (user != null) {
      env.put(Context.SECURITY_PRINCIPAL, user);
      env.put(Context.SECURITY_CREDENTIALS, password);
    }
    return new InitialContext(env);
  }

  /** The host of the README's "Embedding": it runs the server in its JVM and binds HelloHome in its own naming. */
  static class Host {
    public static void main(String[] args) throws Exception {
      try {
        run();
      } catch (Throwable t) {
        t.printStackTrace();
        System.exit(1);
      }
    }

    static void run() throws Exception {
      Ejipt.prepareEnvironment(true);
      Ejipt.prepareProperties(null);
      Ejipt ejipt = new Ejipt(true);
      ejipt.start();
      ejipt.export(0);
      Context naming = new NamingContext(new Hashtable<>(), "host");
      naming.bind("HelloHome", new InitialContext().lookup("HelloHome"));
      System.out.println(((HelloHome) naming.lookup("HelloHome")).create().hello("Ann"));
      System.in.read();
      ejipt.reload();
      System.out.println(((HelloHome) naming.lookup("HelloHome")).create().hello("Bo"));
      ejipt.unexport();
      ejipt.stop();
    }
  }

  /** The home bound by its Reference is called in the host's JVM, and in this one, whose naming holds the same Reference. */
  @Test
  void aHostEmbedsTheServerAndBindsAHomeByItsReference() throws Exception {
    Path server = dir.resolve("host");
    beanJar(server, CLASSES, COUNTER_CLASS, HELLO);
    assertTrue(deploy(server, false).startsWith("0|"));
    int port = freePort();
    ProcessBuilder pb = java(server, Host.class.getName(), "-Dejipt.classServer.host=127.0.0.1", "-Dejipt.classServer.port=" + port);
    // java() keeps only jar files on the class path, and Host is in target/test-classes. The -cp
    // value sits second from last, just before the main class, so the directory is appended there.
    pb.command().set(pb.command().size() - 2, pb.command().get(pb.command().size() - 2) + File.pathSeparator + "target/test-classes");
    Process host = pb.start();
    ClassLoader loader = exports(server);
    try {
      BufferedReader out = new BufferedReader(new InputStreamReader(host.getInputStream()));
      StringBuilder log = new StringBuilder();
      String line;
      while ((line = out.readLine()) != null && !line.equals("Hello, Ann (3)")) log.append(line).append('\n');
      assertNotNull(line, log.toString());
      Context naming = new NamingContext(new Hashtable<>(), "client");
      // The client's naming holds only the Reference of the home got from the server. The lookup
      // below has to turn it back into a working HelloHome.
      naming.bind("HelloHome", ((Referenceable) context(port, null, null).lookup("HelloHome")).getReference());
      assertEquals("Hello, Cy (2)", ((HelloHome) naming.lookup("HelloHome")).create().hello("Cy"), log.toString());
      // The newline ends the host's System.in.read, so it goes on to reload, call again and stop.
      host.getOutputStream().write('\n');
      host.getOutputStream().flush();
      String rest = new String(host.getInputStream().readAllBytes());
      assertTrue(host.waitFor(20, TimeUnit.SECONDS) && host.exitValue() == 0, rest);
      assertTrue(rest.contains("Hello, Bo (2)") && rest.contains(RB.getString(this, "_AbstractServer.stopped")), rest);
    } finally {
      Thread.currentThread().setContextClassLoader(loader);
      // In finally, so the host is ended even when an assertion failed first.
      host.destroyForcibly();
    }
  }

  @SuppressWarnings("unchecked")
  static <T> T copy(T o) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(o);
    }
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
      return (T) in.readObject();
    }
  }
}
