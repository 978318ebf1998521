package cydarex.ejipt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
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
    if (!serialFile.isEmpty())
      Files.writeString(home.resolve("lib/serial_number.properties"), serialFile + "\n");

    // _Runtime reads ejipt.home once, when it is loaded: load a fresh copy for this home.
    URL classes = _Runtime.class.getProtectionDomain().getCodeSource().getLocation();
    String before = System.setProperty("ejipt.home", home.toString());
    try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
      assertEquals(3, Class.forName("cydarex.ejipt._Runtime", true, loader).getField("_maxCallers").getInt(null));
    } finally {
      if (before == null) System.clearProperty("ejipt.home"); else System.setProperty("ejipt.home", before);
    }
  }
}
