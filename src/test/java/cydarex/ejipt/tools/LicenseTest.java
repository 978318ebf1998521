package cydarex.ejipt.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cydarex.ejipt._util.RB;
import java.net.InetAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The License tool run as the README says: java -Dejipt.home=... -cp <jar> cydarex.ejipt.tools.License. */
class LicenseTest {

  @TempDir Path home;

  private String[] run(String... args) throws Exception {
    Path jar;
    // Takes the first jar matching cydarex-*.jar in target, so the package must be built; next()
    // throws if there is none.
    try (DirectoryStream<Path> jars = Files.newDirectoryStream(Path.of("target"), "cydarex-*.jar")) {
      jar = jars.iterator().next();
    }
    List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Dejipt.home=" + home, "-cp", jar.toString(), "cydarex.ejipt.tools.License"));
    cmd.addAll(List.of(args));
    // Standard error goes to a file and standard output is read to its end before waitFor, so
    // neither pipe can fill and block the tool.
    Process p = new ProcessBuilder(cmd).redirectError(home.resolve("err").toFile()).start();
    String out = new String(p.getInputStream().readAllBytes()).trim();
    int rc = p.waitFor();
    // The exit code, standard output and standard error, each trimmed.
    return new String[] {String.valueOf(rc), out, Files.readString(home.resolve("err")).trim()};
  }

  @Test
  void statusRequestAndUsage() throws Exception {
    // The installation the build makes, without a serial number.
    Files.createDirectories(home.resolve("lib"));
    Files.copy(Path.of("target/ejipt/lib/ejipt.properties"), home.resolve("lib/ejipt.properties"));
    Files.createDirectories(home.resolve("servers/default/deploy"));
    Files.createDirectories(home.resolve("servers/default/runtime"));
    String nl = System.lineSeparator();

    // The jar's title is not the evaluation title, so the status is reported, with no warning.
    assertEquals(String.join("|", "0", RB.getString(this, "License.licensed", "Ejipt", "3.0"), ""),
        String.join("|", run()));

    InetAddress local = InetAddress.getLocalHost();
    String[] byAddress = run("-request");
    String form = RB.getString(this, "License.form", nl, "Ejipt", "3.0", local.getHostAddress());
    assertEquals("0", byAddress[0]);
    assertEquals(RB.getString(this, "License.text", nl) + form, byAddress[1]);
    assertEquals(form + nl, Files.readString(home.resolve("request")));

    run("-requestByName");
    assertEquals(RB.getString(this, "License.form", nl, "Ejipt", "3.0", local.getHostName()) + nl,
        Files.readString(home.resolve("request")));

    // The two request options together are a usage error with exit code 1.
    String[] wrong = run("-request", "-requestByName");
    assertEquals("1", wrong[0]);
    assertTrue(wrong[2].contains(RB.getString(this, "License.usage")), wrong[2]);
  }
}
