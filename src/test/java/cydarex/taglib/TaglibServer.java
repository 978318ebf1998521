package cydarex.taglib;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.jupiter.api.Assertions;

/**
 * Serves a web application directory from embedded Tomcat 9 on 127.0.0.1, with this library's
 * classes and TLD on the class path. Run: TaglibServer PORT DIR [naming] (port 0 takes a free one).
 */
public class TaglibServer {
    final Tomcat tomcat = new Tomcat();
    final Connector connector = new Connector();
    // Tomcat's naming sets JNDI properties for the whole JVM; stop restores them.
    final Properties properties = (Properties) System.getProperties().clone();

    TaglibServer(int port, String webapp) throws Exception {
        this(port, webapp, false);
    }

    /**
     * With naming, java:comp is Tomcat's, set up by the webapp's META-INF/context.xml, the webapp's
     * classes see those of the caller's context class loader (e.g. the container's stubs), and one
     * thread serves the requests.
     */
    TaglibServer(int port, String webapp, boolean naming) throws Exception {
        // A new work directory each time, so no page compiled against older classes is reused.
        tomcat.setBaseDir(Files.createTempDirectory(Files.createDirectories(Path.of("target")), "tomcat").toString());
        connector.setPort(port);
        // Only the loopback address listens, so the pages cannot be reached from other hosts.
        connector.setProperty("address", "127.0.0.1");
        tomcat.setConnector(connector);
        // An empty context path serves the webapp at the root, so a page is at /page.
        Context ctx = tomcat.addWebapp("", new File(webapp).getAbsolutePath());
        // The TLD is found in target/classes, a directory on the class path.
        ((StandardJarScanner) ctx.getJarScanner()).setScanAllDirectories(true);
        if (naming) {
            // One worker: the container counts each calling thread as a caller (3 at most without a licence).
            connector.setProperty("maxThreads", "1");
            tomcat.enableNaming();
            ctx.setParentClassLoader(Thread.currentThread().getContextClassLoader());
        }
        tomcat.start();
    }

    int port() {
        // getLocalPort gives the port actually bound, which differs from the one set when that was
        // 0.
        return connector.getLocalPort();
    }

    /** The body of a page (of the error page past 400), after checking the status; gives up after 20 s. */
    String get(String page, int status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + "/" + page).openConnection();
        // Only reads time out; connecting has no limit set.
        c.setReadTimeout(20000);
        Assertions.assertEquals(status, c.getResponseCode());
        return new String((status < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
        System.setProperties(properties);
    }

    public static void main(String[] args) throws Exception {
        // A third argument other than naming leaves naming off.
        TaglibServer server = new TaglibServer(Integer.parseInt(args[0]), args[1], args.length > 2 && args[2].equals("naming"));
        System.out.println("Serving " + args[1] + " on http://127.0.0.1:" + server.port() + "/");
        // Blocks the main thread, keeping the server up.
        server.tomcat.getServer().await();
    }
}
