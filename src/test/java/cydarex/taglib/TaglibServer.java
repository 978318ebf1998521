package cydarex.taglib;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Serves a web application directory from embedded Tomcat 9 on 127.0.0.1, with this library's
 * classes and TLD on the class path. Run: TaglibServer PORT DIR (port 0 takes a free one).
 */
public class TaglibServer {
    final Tomcat tomcat = new Tomcat();
    final Connector connector = new Connector();

    TaglibServer(int port, String webapp) throws Exception {
        // A new work directory each time, so no page compiled against older classes is reused.
        tomcat.setBaseDir(Files.createTempDirectory(Files.createDirectories(Path.of("target")), "tomcat").toString());
        connector.setPort(port);
        connector.setProperty("address", "127.0.0.1");
        tomcat.setConnector(connector);
        Context ctx = tomcat.addWebapp("", new File(webapp).getAbsolutePath());
        // The TLD is found in target/classes, a directory on the class path.
        ((StandardJarScanner) ctx.getJarScanner()).setScanAllDirectories(true);
        tomcat.start();
    }

    int port() {
        return connector.getLocalPort();
    }

    void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    public static void main(String[] args) throws Exception {
        TaglibServer server = new TaglibServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("Serving " + args[1] + " on http://127.0.0.1:" + server.port() + "/");
        server.tomcat.getServer().await();
    }
}
