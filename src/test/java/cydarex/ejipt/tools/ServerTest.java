package cydarex.ejipt.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cydarex.ejipt._util.RB;
import cydarex.ejipt.ejbeans.UserHome;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.UserTransaction;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The managed server run as the README says: Server -start in its own JVM, which starts the server's
 * JVM through the activation stand-in, and the other options beside it.
 */
class ServerTest {

  @TempDir Path dir;
  final List<ProcessHandle> started = new ArrayList<>();
  final List<String> settings = new ArrayList<>();

  @AfterEach
  void stopAll() {
    for (ProcessHandle p : started) {
      // Descendants are killed first; once the launcher is gone, the server's JVM may no longer be
      // found among its descendants.
      p.descendants().forEach(ProcessHandle::destroyForcibly);
      p.destroyForcibly();
    }
  }

  /** java -Djava.security.manager=allow -Djava.security.policy=... -Dejipt.home=target/ejipt -Dejipt.ejbDirectory=dir -D(settings) ... Server option */
  Process server(String option) throws Exception {
    // The built jar comes first; of the test class path only jars follow, so the tool's classes
    // come from the built jar rather than from class directories.
    List<String> cp = new ArrayList<>(List.of(Path.of("target/cydarex-3.0.jar").toAbsolutePath().toString()));
    for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) {
      if (e.endsWith(".jar") && !e.contains("surefire")) cp.add(e);
    }
    List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Djava.security.manager=allow", "-Djava.security.policy=target/ejipt/lib/jrun.policy",
        "-Dejipt.home=" + Path.of("target/ejipt").toAbsolutePath(), "-Dejipt.ejbDirectory=" + dir));
    cmd.addAll(settings);
    cmd.addAll(List.of("-cp", String.join(File.pathSeparator, cp), "cydarex.ejipt.tools.Server", option));
    // Output goes to the option's name without its dash, e.g. -start → start.log; running an
    // option again overwrites its log.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(dir.resolve(option.substring(1) + ".log").toFile()).start();
    started.add(p.toHandle());
    return p;
  }

  /** Runs a command that ends by itself; its output. */
  String run(String option, int exit) throws Exception {
    Process p = server(option);
    // A command that has not ended within 30 s fails the test.
    assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    String out = Files.readString(dir.resolve(option.substring(1) + ".log"));
    assertEquals(exit, p.exitValue(), out);
    return out;
  }

  static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /** Waits until a client logs in through the class server, then finds a user and runs a transaction. */
  void useServer(int classPort) throws Exception {
    Hashtable<String, String> env = new Hashtable<>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "cydarex.ejipt.ContextFactory");
    env.put(Context.PROVIDER_URL, "ejipt://127.0.0.1:" + classPort);
    env.put(Context.SECURITY_PRINCIPAL, "ann");
    env.put(Context.SECURITY_CREDENTIALS, "secret");
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    // The exports jar lets the lookup load the beans' client classes; the previous loader is
    // restored in finally.
    Thread.currentThread().setContextClassLoader(new URLClassLoader(
        new URL[] {dir.resolve("deploy/ejipt_exports.jar").toUri().toURL()}, loader));
    Context context = null;
    try {
      // Only CommunicationException, meaning the server is not yet reachable, is retried: every
      // 200 ms for up to 60 s. Any other exception fails at once.
      for (long end = System.currentTimeMillis() + 60000; context == null; Thread.sleep(200)) {
        try {
          context = new InitialContext(env);
        } catch (CommunicationException e) {
          assertTrue(System.currentTimeMillis() < end, e.toString());
        }
      }
      assertEquals("bob", ((UserHome) context.lookup("default.UserHome")).findByPrimaryKey("bob").getName());
    } finally {
      Thread.currentThread().setContextClassLoader(loader);
    }
    UserTransaction tx = (UserTransaction) context.lookup("UserTransaction");
    tx.begin();
    assertEquals(Status.STATUS_ACTIVE, tx.getStatus());
    tx.commit();
    context.close();
  }

  /** -stop ends the launcher and the server's JVM within a few seconds. */
  void stop(Process launcher) throws Exception {
    List<ProcessHandle> jvms = new ArrayList<>(launcher.descendants().toList());
    // The launcher's one descendant is the server's JVM.
    assertEquals(1, jvms.size());
    jvms.add(launcher.toHandle());
    run("-stop", 0);
    // Each JVM must end within 10 s, or get() throws TimeoutException.
    for (ProcessHandle p : jvms) p.onExit().get(10, TimeUnit.SECONDS);
    assertEquals(0, launcher.exitValue());
  }

  @Test
  void startControlStopAndRestart() throws Exception {
    // The installation's deploy directory as built (the standard beans); the settings as -D options.
    Files.createDirectories(dir.resolve("runtime"));
    Files.createDirectories(dir.resolve("deploy"));
    try (var files = Files.newDirectoryStream(Path.of("target/ejipt/servers/default/deploy"))) {
      for (Path f : files) Files.copy(f, dir.resolve("deploy").resolve(f.getFileName()));
    }
    int classPort = freePort();
    settings.addAll(List.of("-Dejipt.classServer.host=127.0.0.1", "-Dejipt.classServer.port=" + classPort,
        "-Dejipt.serverPort=" + freePort(), "-Dejipt.users=ann:secret;bob:pw"));

    // -memory before -start fails with exit code 1.
    assertTrue(run("-memory", 1).contains(RB.getString(null, "Server.startFirst")));
    assertTrue(run("-go", 1).contains(RB.getString(null, "Server.usage", "-start", "-restart", "-reload", "-memory", "-gc", "-stop")));

    Process launcher = server("-start");
    useServer(classPort);
    assertTrue(launcher.isAlive());
    // The message is built with "\0" for its arguments, and only the text before the first one is
    // checked, because the figures vary.
    assertTrue(run("-memory", 0).contains(RB.getString(null, "Server.memory", "\0", "\0").split("\0")[0]));
    String gc = run("-gc", 0);
    assertTrue(gc.contains(RB.getString(null, "Server.runningGC", "\0").split("\0")[0]));
    assertFalse(gc.matches("(?s).*-\\d[\\d,]* KB.*"), gc);   // what was freed, not the heap's shrinking
    run("-reload", 0);
    useServer(classPort);   // served by the reloaded beans
    stop(launcher);
    // Once stopped, -gc fails with exit code 1.
    assertTrue(run("-gc", 1).contains(RB.getString(null, "Server.notRunninger")));

    // -restart runs from the runtime directory: the deploy directory's new port is not used.
    Files.writeString(dir.resolve("deploy/runtime.properties"), "ejipt.classServer.port=" + freePort() + "\n");
    launcher = server("-restart");
    // Still the first class server port, since -restart ignored the deploy directory's new one.
    useServer(classPort);
    stop(launcher);
  }
}
