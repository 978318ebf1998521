package cydarex.ejipt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cydarex.ejipt._util.RB;
import cydarex.ejipt.ejbeans.UserHome;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The standalone server run as the README says (java ... cydarex.ejipt.Ejipt, commands on its standard input)
 * on an installation without the built-in beans, and a client in this JVM.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StandaloneServerTest {

  @TempDir static Path home;
  static int classPort, serverPort;
  static Server server;
  static final List<Process> started = new ArrayList<>();

  /** A server process; its output is collected as it comes. */
  static final class Server {
    final Process process;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final Thread reader;

    Server(String... args) throws Exception {
      this(home, args);
    }

    Server(Path home, String... args) throws Exception {
      List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
          "-Dejipt.home=" + home, "-cp", jar() + java.io.File.pathSeparator + System.getProperty("java.class.path"),
          "cydarex.ejipt.Ejipt"));
      cmd.addAll(List.of(args));
      process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      started.add(process);
      reader = new Thread(() -> {
        try (InputStream in = process.getInputStream()) {
          in.transferTo(new OutputStream() {
            public void write(int b) { synchronized (out) { out.write(b); } }
          });
        } catch (Exception e) {
        }
      });
      reader.setDaemon(true);
      reader.start();
    }

    String output() {
      synchronized (out) { return out.toString(); }
    }

    /** Waits until the output holds the text (after what it held before the last command). */
    void await(String text) throws Exception {
      for (long end = System.currentTimeMillis() + 30000; !output().contains(text); Thread.sleep(50))
        assertTrue(System.currentTimeMillis() < end, "no '" + text + "' in:\n" + output());
    }

    String command(char c, String answer) throws Exception {
      int from = output().length();
      process.getOutputStream().write((c + "\n").getBytes());
      process.getOutputStream().flush();
      for (long end = System.currentTimeMillis() + 30000; !output().substring(from).contains(answer); Thread.sleep(50))
        assertTrue(System.currentTimeMillis() < end, "no '" + answer + "' after " + c + " in:\n" + output());
      return output().substring(from);
    }

    int exit() throws Exception {
      int rc = process.waitFor();
      reader.join();
      return rc;
    }
  }

  static Path jar() throws Exception {
    try (var jars = Files.newDirectoryStream(Path.of("target"), "cydarex-*.jar")) {
      return jars.iterator().next().toAbsolutePath();
    }
  }

  static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /** What Deploy would write: the server's settings, with a data source. */
  static void deploySettings(String sourceURL) throws Exception {
    Files.writeString(home.resolve("servers/default/deploy/runtime.properties"), String.join("\n",
        "ejipt.excludeDefaults=true", "ejipt.classServer.host=127.0.0.1", "ejipt.classServer.port=" + classPort,
        "ejipt.serverPort=" + serverPort, "ejipt.jdbcSources=db", "db.ejipt.sourceURL=" + sourceURL, ""));
  }

  /** The installation as built (the standard beans) in dir, with the server's settings. */
  static void installation(Path dir, String... settings) throws Exception {
    for (String d : List.of("lib", "servers/default/deploy")) {
      Files.createDirectories(dir.resolve(d));
      try (var files = Files.newDirectoryStream(Path.of("target/ejipt", d))) {
        for (Path f : files) Files.copy(f, dir.resolve(d).resolve(f.getFileName()));
      }
    }
    Files.createDirectories(dir.resolve("servers/default/runtime"));
    Files.write(dir.resolve("servers/default/deploy/runtime.properties"), List.of(settings));
  }

  /** A client of that installation's server: logs in as ann if a password is given, and finds bob. */
  static Context findBob(Path dir, int port, String password) throws Exception {
    Hashtable<String, String> env = new Hashtable<>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "cydarex.ejipt.ContextFactory");
    env.put(Context.PROVIDER_URL, "ejipt://127.0.0.1:" + port);
    if (password != null) {
      env.put(Context.SECURITY_PRINCIPAL, "ann");
      env.put(Context.SECURITY_CREDENTIALS, password);
    }
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader(new URLClassLoader(
        new URL[] {dir.resolve("servers/default/deploy/ejipt_exports.jar").toUri().toURL()}, loader));
    try {
      Context context = new InitialContext(env);
      assertEquals("bob", ((UserHome) ((UserHome) context.lookup("default.UserHome")).getEJBMetaData().getEJBHome())
          .findByPrimaryKey("bob").getName());
      return context;
    } finally {
      Thread.currentThread().setContextClassLoader(loader);
    }
  }

  @BeforeAll
  static void startServer() throws Exception {
    Files.createDirectories(home.resolve("lib"));
    // Without the standard beans no home of users, roles or logins is named.
    Files.write(home.resolve("lib/ejipt.properties"), Files.readAllLines(Path.of("target/ejipt/lib/ejipt.properties")).stream()
        .filter(line -> !line.matches("ejipt\\.\\w+HomeName=.*")).toList());
    Files.createDirectories(home.resolve("servers/default/deploy"));
    Files.createDirectories(home.resolve("servers/default/runtime"));
    classPort = freePort();
    serverPort = freePort();
    deploySettings("jdbc:h2:" + home.resolve("db").toUri().getPath());
    server = new Server();
    server.await(RB.getString(null, "_Standalone.run"));
  }

  @AfterAll
  static void stopServer() {
    started.forEach(Process::destroyForcibly);
  }

  static byte[] get(String path) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + classPort + path).openConnection();
    try {
      assertEquals(200, c.getResponseCode());
      return c.getInputStream().readAllBytes();
    } finally {
      c.disconnect();
    }
  }

  @Test
  @Order(1)
  void dataSourceIsOpenedAtStart() {
    assertTrue(Files.exists(home.resolve("db.mv.db")), server.output());
  }

  @Test
  @Order(2)
  void clientLooksUpTheServerServices() throws Exception {
    Hashtable<String, String> env = new Hashtable<>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "cydarex.ejipt.ContextFactory");
    env.put(Context.PROVIDER_URL, "ejipt://127.0.0.1:" + classPort);
    Context context = new InitialContext(env);

    UserTransaction tx = (UserTransaction) context.lookup("UserTransaction");
    tx.begin();
    assertEquals(Status.STATUS_ACTIVE, tx.getStatus());
    tx.commit();
    assertEquals(Status.STATUS_NO_TRANSACTION, tx.getStatus());
    assertTrue(context.lookup("javax.transaction.UserTransaction") instanceof UserTransaction);

    UserSession session = (UserSession) context.lookup("UserSession");
    session.begin();
    session.end();
    assertThrows(IllegalStateException.class, session::end);

    // Without the built-in beans there are no connector homes behind the JMS factories.
    assertThrows(NameNotFoundException.class, () -> context.lookup("QueueConnectionFactory"));
    assertThrows(NameNotFoundException.class, () -> context.lookup("TopicConnectionFactory"));
    assertFalse(context.list("").hasMore());
    assertThrows(NameNotFoundException.class, () -> context.lookup("nothing"));
    context.close();

    // No server at that address.
    env.put(Context.PROVIDER_URL, "ejipt://127.0.0.1:" + freePort());
    assertThrows(CommunicationException.class, () -> new InitialContext(env));
  }

  @Test
  void aHomeReferenceReadsNothingButTheServersStubFromItsCodebase() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new java.io.ObjectOutputStream(bytes).writeObject(new ArrayList<>(List.of("a")));
    com.sun.net.httpserver.HttpServer other = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
    other.createContext("/reference", exchange -> {
      exchange.sendResponseHeaders(200, bytes.size());
      exchange.getResponseBody().write(bytes.toByteArray());
      exchange.close();
    });
    other.start();
    try {
      javax.naming.Reference reference = new javax.naming.Reference("cydarex.ejipt.EJBHome", new javax.naming.StringRefAddr("home", "AHome"),
          "cydarex.ejipt._HomeObjectFactory", "http://127.0.0.1:" + other.getAddress().getPort() + "/runtime/ejipt_exports.jar");
      // The list is refused as it is read, before any of it is made.
      CommunicationException e = assertThrows(CommunicationException.class, () -> javax.naming.spi.NamingManager.getObjectInstance(reference, null, null, null));
      assertTrue(e.getRootCause() instanceof java.io.InvalidClassException, String.valueOf(e.getRootCause()));
    } finally {
      other.stop(0);
    }
  }

  @Test
  @Order(3)
  void consoleAnswersItsCommands() throws Exception {
    byte[] reference = get("/reference");
    assertEquals((byte) 0xac, reference[0]);   // a serialized object: the server's stub

    assertTrue(server.command('h', RB.getString(null, "_Standalone.quit")).contains(RB.getString(null, "_Standalone.help")));
    server.command('v', "Ejipt 3.0");
    server.command('m', RB.getString(null, "_Standalone.memoryUsage", "\0", "\0").split("\0")[0]);
    // what the collection freed: never the heap's shrinking taken as a negative figure
    String freed = server.command('g', RB.getString(null, "_Standalone.memoryFreed", "").trim());
    assertFalse(freed.matches("(?s).*-\\d[\\d,]* KB.*"), freed);
    server.command('s', RB.getString(null, "_AbstractServer.stopped"));
    server.command('s', RB.getString(null, "_Standalone.stopped"));
    server.command('r', RB.getString(null, "_Standalone.running"));
    // started again, on the server port of its settings
    new Socket("127.0.0.1", serverPort).close();
    assertTrue(get("/reference").length > 0);
    server.command('x', RB.getString(null, "_Standalone.invalid", 'x'));
    server.command('q', RB.getString(null, "_AbstractServer.stopped"));
    assertEquals(0, server.exit());
  }

  @Test
  @Order(4)
  void restartUsesTheRuntimeDirectory() throws Exception {
    // The deploy directory now names a data source that cannot be opened; -restart keeps the runtime copy.
    deploySettings("jdbc:nosuch:db");
    server = new Server("-restart");
    server.await(RB.getString(null, "_Standalone.run"));
    // At the end of its input the server goes on serving, and idles.
    server.process.getOutputStream().close();
    Thread.sleep(500);
    Duration cpu = server.process.info().totalCpuDuration().orElseThrow();
    Thread.sleep(1000);
    assertTrue(server.process.info().totalCpuDuration().orElseThrow().minus(cpu).toMillis() < 500);
    assertTrue(get("/reference").length > 0);
    server.process.destroy();
    server.exit();

    // Started afresh, it copies the deploy directory and reports the bad source as it fails.
    server = new Server();
    assertEquals(1, server.exit());
    assertTrue(server.output().contains("No suitable driver found for jdbc:nosuch:db"), server.output());

    server = new Server("-x");
    assertEquals(1, server.exit());
    assertTrue(server.output().contains(RB.getString(null, "Ejipt.usage")), server.output());
  }

  @Test
  @Order(5)
  void afterStopAndRestartTheBeansServeAsBefore(@TempDir Path beans) throws Exception {
    int port = freePort();
    installation(beans, "ejipt.classServer.host=127.0.0.1", "ejipt.classServer.port=" + port, "ejipt.users=ann:secret;bob:pw");
    server = new Server(beans);
    server.await(RB.getString(null, "_Standalone.run"));
    findBob(beans, port, "secret").close();
    server.command('s', RB.getString(null, "_AbstractServer.stopped"));
    server.command('r', RB.getString(null, "_Standalone.running"));
    // a login, and a call of a home that the new context hands out
    findBob(beans, port, "secret").close();
  }
}
