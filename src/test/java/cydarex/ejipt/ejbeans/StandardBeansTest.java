package cydarex.ejipt.ejbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.security.auth.UserPrincipal;
import cydarex.ejipt.UserSession;
import cydarex.ejipt._util.RB;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The standalone server started as the README says on a copy of the installation (target/ejipt), with its
 * defaults: the standard homes of users, roles and logins, and the users and roles of its settings. The client
 * is this JVM, with the installation's stubs (the deploy directory's ejipt_exports.jar).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StandardBeansTest {

  /**
   * One temporary home for the whole class: the ordered tests share the one server started here.
   */
  @TempDir static Path home;
  static int port;
  static Process server;
  static ClassLoader loader;

  @BeforeAll
  static void startServer() throws Exception {
    Path install = Path.of("target/ejipt");
    for (String dir : List.of("lib", "servers/default/deploy")) {
      Files.createDirectories(home.resolve(dir));
      // Only the direct entries of each directory are copied. Files.copy fails on a name that
      // already exists, which the fresh temporary directory rules out.
      try (var files = Files.list(install.resolve(dir))) {
        for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, home.resolve(dir).resolve(f.getFileName()));
      }
    }
    Files.createDirectories(home.resolve("servers/default/runtime"));
    // Port 0 makes the system pick a free port. The socket is closed again so the server's class
    // server can bind that port.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    // Written after the copy, so it replaces any runtime.properties that came with the deploy
    // directory. The later tests log in as ann (secret) and bob (pw) and expect staff to hold
    // both. The empty last element ends the file with a newline.
    Files.writeString(home.resolve("servers/default/deploy/runtime.properties"), String.join("\n",
        "ejipt.classServer.host=127.0.0.1", "ejipt.classServer.port=" + port, "ejipt.users=ann:secret;bob:pw",
        "ejipt.roles=staff:ann,bob", ""));
    // The server runs in its own JVM, started from this JVM's java, with the built jar ahead of
    // the test class path. java.security.manager=allow lets a security manager be installed at run
    // time, under the copied jrun.policy.
    server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Djava.security.manager=allow", "-Djava.security.policy=" + home.resolve("lib/jrun.policy"), "-Dejipt.home=" + home,
        "-cp", Path.of("target/cydarex-3.0.jar").toAbsolutePath() + File.pathSeparator + System.getProperty("java.class.path"),
        "cydarex.ejipt.Ejipt")
        .redirectErrorStream(true).redirectOutput(home.resolve("server.log").toFile()).start();
    // Polls every 100 ms for at most 300 rounds, about 30 s, and stops early if the process dies.
    // The assertion then shows the whole log.
    for (int i = 0; i < 300 && server.isAlive() && !log().contains(RB.getString(null, "_Standalone.run")); i++) Thread.sleep(100);
    assertTrue(log().contains(RB.getString(null, "_Standalone.run")), log());

    // Kept so stopServer can restore it. The new loader adds the deployed stubs, with the previous
    // loader as its parent.
    loader = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader(new URLClassLoader(
        new URL[] {home.resolve("servers/default/deploy/ejipt_exports.jar").toUri().toURL()}, loader));
  }

  @AfterAll
  static void stopServer() throws Exception {
    Thread.currentThread().setContextClassLoader(loader);
    if (server != null) {
      // "q" on the console stops the server; if it has not exited after 20 s it is killed.
      server.getOutputStream().write("q\n".getBytes());
      server.getOutputStream().flush();
      if (!server.waitFor(20, TimeUnit.SECONDS)) server.destroyForcibly();
    }
  }

  static String log() throws Exception {
    return Files.readString(home.resolve("server.log"));
  }

  /** A client's context, logged in as user (password) when user is given. */
  static Context context(String user, String password) throws Exception {
    Hashtable<String, String> env = new Hashtable<>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "cydarex.ejipt.ContextFactory");
    env.put(Context.PROVIDER_URL, "ejipt://127.0.0.1:" + port);
    if (user != null) {
      env.put(Context.SECURITY_PRINCIPAL, user);
      env.put(Context.SECURITY_CREDENTIALS, password);
    }
    return new InitialContext(env);
  }

  static Set<String> names(Role role) throws Exception {
    Set<String> names = new HashSet<>();
    // Collected into a set, so the order of the members does not matter.
    for (Object p : Collections.list(role.members())) names.add(((java.security.Principal) p).getName());
    return names;
  }

  @Test
  @Order(1)
  void theServerStartsWithTheStandardHomes() throws Exception {
    for (String name : List.of("default.UserHome", "default.RoleHome", "default.LoginSessionHome"))
      assertTrue(log().contains(RB.getString(null, "_Container.loading", name)), log());
    Context context = context(null, null);
    Set<String> names = new HashSet<>();
    for (NameClassPair pair : Collections.list(context.list(""))) names.add(pair.getName());
    // Set equality: exactly these eight homes and no others.
    assertEquals(Set.of("default.UserHome", "default.RoleHome", "default.LoginSessionHome", "default.QueueConnectorHome",
        "default.TopicConnectorHome", "default.MessageQueueHome", "default.TopicDispatcherHome", "default.MulticasterHome"), names);
    assertTrue(context.lookup("default.UserHome") instanceof UserHome);
    assertTrue(context.lookup("default.RoleHome") instanceof RoleHome);
    assertTrue(context.lookup("default.LoginSessionHome") instanceof LoginSessionHome);
    context.close();
  }

  @Test
  @Order(2)
  void usersOfTheSettingsLogIn() throws Exception {
    AuthenticationException e = assertThrows(AuthenticationException.class, () -> context("ann", "wrong"));
    assertEquals(RB.getString(null, "UserBean.invalidPassword"), e.getMessage());
    e = assertThrows(AuthenticationException.class, () -> context("nobody", "secret"));
    assertEquals(RB.getString(null, "LoginSessionBean.unknownUser", "nobody"), e.getMessage());

    Context context = context("ann", "secret");
    UserHome users = (UserHome) context.lookup("default.UserHome");
    Role staff = ((RoleHome) context.lookup("default.RoleHome")).findByPrimaryKey("staff");
    UserSession session = (UserSession) context.lookup("UserSession");
    // Another thread calls as ann between begin() and end().
    Throwable[] failure = new Throwable[1];
    // JUnit sees only what the test thread throws. The thread therefore keeps its failure in a
    // one-slot array, because a lambda cannot assign a local variable, and the test rethrows it
    // after join.
    Thread thread = new Thread(() -> {
      try {
        session.begin();
        assertEquals("bob", users.findByPrimaryKey("bob").getName());
        assertEquals(Set.of("ann", "bob"), names(staff));
        session.end();
        // A second end() with no begin() in between throws IllegalStateException.
        assertThrows(IllegalStateException.class, session::end);
      } catch (Throwable t) {
        failure[0] = t;
      }
    });
    thread.start();
    thread.join();
    if (failure[0] != null) throw new AssertionError(failure[0]);
    context.close();
  }

  @Test
  @Order(3)
  void usersAndRolesMadeAtRunTime() throws Exception {
    Context context = context("ann", "secret");
    UserHome users = (UserHome) context.lookup("default.UserHome");
    RoleHome roles = (RoleHome) context.lookup("default.RoleHome");
    User carl = users.create("carl", "c4");
    assertEquals("carl", carl.getName());
    // ann and staff come from the settings, so creating them again fails.
    assertThrows(CreateException.class, () -> users.create("ann", "x"));
    assertThrows(FinderException.class, () -> users.findByPrimaryKey("dora"));

    Role ops = roles.create("ops");
    assertThrows(CreateException.class, () -> roles.create("staff"));
    UserPrincipal principal = new UserPrincipal("carl");
    assertFalse(ops.isMember(principal));
    assertTrue(ops.addMember(principal));
    assertTrue(ops.isMember(principal));
    assertEquals(Set.of("carl"), names(ops));
    assertTrue(roles.findByPrimaryKey("ops").isMember(principal));
    assertTrue(ops.removeMember(principal));
    assertFalse(ops.isMember(principal));
    assertEquals(Set.of(), names(ops));
    context.close();

    // Creating the context is the login. carl, made at run time, gets in with c4 and not with any
    // other password.
    context("carl", "c4").close();
    assertThrows(AuthenticationException.class, () -> context("carl", "c5"));
  }
}
