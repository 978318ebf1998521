package cydarex.ejipt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cydarex.ejipt._util.RB;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.rmi.RemoteException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.naming.Context;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Without a valid lib/serial_number.properties the container serves at most 3 concurrent callers. */
class LicenseLimitTest {

  @TempDir Path home;

  @ParameterizedTest
  @ValueSource(strings = {"", "serial.serial_number=not a key", "serial.serial_number=XXXXXXX-0000-0000-0000"})
  void withoutAValidSerialTheLimitIsThree(String serialFile) throws Exception {
    Files.createDirectories(home.resolve("lib"));
    Files.createDirectories(home.resolve("servers/default"));
    // The empty case writes no file at all. The three cases are therefore no file, a malformed
    // value and a value that is not a valid serial.
    if (!serialFile.isEmpty())
      Files.writeString(home.resolve("lib/serial_number.properties"), serialFile + "\n");

    // _Runtime reads ejipt.home once, when it is loaded: load a fresh copy for this home.
    URL classes = _Runtime.class.getProtectionDomain().getCodeSource().getLocation();
    // setProperty returns the old value so the finally block can restore it. Null means the
    // property was unset, and it must be cleared because setProperty rejects null.
    String before = System.setProperty("ejipt.home", home.toString());
    // The parent is the platform loader, not this test's loader, so _Runtime is loaded anew and
    // its static initializer reads this home. Closing the loader drops that copy.
    try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
      // getInt(null) reads a static field.
      assertEquals(3, Class.forName("cydarex.ejipt._Runtime", true, loader).getField("_maxCallers").getInt(null));
    } finally {
      if (before == null) System.clearProperty("ejipt.home"); else System.setProperty("ejipt.home", before);
    }
  }

  /** Each thread of this JVM is a caller of the standalone server; a caller that has logged out is freed by the server's next full collection. */
  @Test
  void aFourthConcurrentCallerIsRefusedAndEndedCallersAreFreed() throws Exception {
    int port = StandaloneServerTest.freePort();
    StandaloneServerTest.installation(home, "ejipt.classServer.host=127.0.0.1", "ejipt.classServer.port=" + port, "ejipt.users=ann:secret;bob:pw");
    // A setting of the server (the README's programs collect every minute); a second here.
    Files.writeString(home.resolve("lib/ejipt.properties"), "sun.rmi.dgc.server.gcInterval=1000\n", StandardOpenOption.APPEND);
    StandaloneServerTest.Server server = new StandaloneServerTest.Server(home);
    // Each thread is one caller. A login is made and closed on the same thread, so each caller has
    // its own single-thread executor.
    ExecutorService[] callers = {Executors.newSingleThreadExecutor(), Executors.newSingleThreadExecutor(),
        Executors.newSingleThreadExecutor(), Executors.newSingleThreadExecutor()};
    try {
      server.await(RB.getString(null, "_Standalone.run"));
      Context[] logins = new Context[3];
      // Three callers log in and keep their contexts open, which fills the limit.
      for (int i = 0; i < 3; i++)
        logins[i] = callers[i].submit(() -> StandaloneServerTest.findBob(home, port, "secret")).get();
      // The fourth caller, not logged in, is refused before its access is checked.
      String limit = RB.getString(null, "_LocalCaller.connectionLimitExceeded");
      // assertThrows returns the exception, and its message must carry the limit text.
      assertTrue(callers[3].submit(() -> assertThrows(RemoteException.class, () -> StandaloneServerTest.findBob(home, port, null))).get().getMessage().contains(limit));
      for (int i = 0; i < 3; i++) {
        Context login = logins[i];
        callers[i].submit(() -> { login.close(); return null; }).get();
      }
      // The freed callers are reclaimed only by a later server collection (every 1000 ms above).
      // The test polls every 200 ms for up to 10 seconds. The fourth caller still fails, because
      // it has no login, but once a place is free its message no longer names the limit.
      for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(200)) {
        String answer = callers[3].submit(() -> assertThrows(RemoteException.class, () -> StandaloneServerTest.findBob(home, port, null))).get().getMessage();
        if (!answer.contains(limit)) break;
        assertTrue(System.currentTimeMillis() < end, answer);
      }
    } finally {
      for (ExecutorService caller : callers) caller.shutdownNow();
      server.process.destroyForcibly();
    }
  }
}
