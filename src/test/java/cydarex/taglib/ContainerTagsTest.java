package cydarex.taglib;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cydarex.ejipt.tools.DeployTest;

/**
 * The tags that use the container (jndi, transaction, sendmsg), on pages of src/test/resources/webapp: the standalone server with
 * target/taglib-ejb.jar deployed on a data source (an H2 file, which the pages read too), and Tomcat with
 * naming, whose environment (META-INF/context.xml) names the server's objects. Tomcat's one worker thread
 * and this thread are the server's callers.
 */
class ContainerTagsTest {
    @TempDir static Path dir;
    static Process container;
    static TaglibServer server;
    static ClassLoader loader;
    static int port;
    static String db;

    @BeforeAll
    static void start() throws Exception {
        Path deploy = Files.createDirectories(dir.resolve("server/deploy"));
        Files.createDirectories(dir.resolve("server/runtime"));
        Files.copy(Path.of("target/taglib-ejb.jar"), deploy.resolve("taglib-ejb.jar"));
        // AUTO_SERVER lets the container process and the pages open the same H2 file.
        // DB_CLOSE_DELAY=-1 keeps the database open while no connection holds it.
        db = "jdbc:h2:" + dir.resolve("db") + ";AUTO_SERVER=TRUE;DB_CLOSE_DELAY=-1;USER=sa";
        // The source named taglib points at the same database that the transaction page is given
        // below.
        Files.writeString(deploy.resolve("deploy.properties"), "ejipt.jdbcSources=taglib\ntaglib.ejipt.sourceURL=" + db + "\n");
        String out = DeployTest.deploy(dir.resolve("server"), false);
        // Deployment output begins with "0|" on success; on failure the output is shown.
        assertTrue(out.startsWith("0|"), out);
        port = DeployTest.freePort();
        // h2.bindAddress keeps the container's H2 auto server on the loopback address.
        container = DeployTest.start(dir.resolve("server"), port, "-Dh2.bindAddress=127.0.0.1");
        // Kept so that stop() can make it the context class loader before stopping the container.
        loader = DeployTest.exports(dir.resolve("server"));
        // The pages reach the server through this property, which stop() clears again.
        System.setProperty("taglib.container", "ejipt://127.0.0.1:" + port);
        server = new TaglibServer(0, "src/test/resources/webapp", true);
    }

    @AfterAll
    static void stop() throws Exception {
        // The web server is stopped first, because it calls the container.
        if (server != null) server.stop();
        System.clearProperty("taglib.container");
        if (loader != null) Thread.currentThread().setContextClassLoader(loader);
        DeployTest.stop(container);
    }

    @Test
    void jndiListsAndLooksUpTheContainersNamesAndAFailedLookupRemovesTheAttribute() throws Exception {
        String page = server.get("naming.jsp?port=" + port, 200);
        assertTrue(page.contains("name=TxnHome ") && page.contains("home=true none=null"), page);
    }

    @Test
    void transactionCommitsItsStatementsTogetherAndAFailedOneRollsAllBack() throws Exception {
        String page = "transaction.jsp?db=" + URLEncoder.encode(db, UTF_8);
        // id=1 writes rows 1 and 11 in a single transaction.
        assertTrue(server.get(page + "&id=1", 200).contains("row=1:pen row=11:ink"));
        // fail=1 makes one statement hit a primary key violation, and the page answers 500.
        assertTrue(server.get(page + "&id=2&fail=1", 500).contains("primary key violation"));
        String rows = server.get(page, 200);
        // Row 2 is absent, so the whole transaction was rolled back.
        assertTrue(rows.contains("row=1:pen row=11:ink") && !rows.contains("row=2:"), rows);
        // With caught=1 the page catches the failure and answers 200, yet row 3 is still rolled
        // back.
        rows = server.get(page + "&id=3&fail=1&caught=1", 200);
        assertTrue(rows.contains("row=1:pen row=11:ink") && !rows.contains("row=3:"), rows);
    }

    @Test
    void sendmsgPutsATextMessageWithPropertiesOnAQueueAndAnEmptyBodySendsNoText() throws Exception {
        // The server calls this receiver back on this host.
        if (System.getProperty("java.rmi.server.hostname") == null) System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        Context context = DeployTest.context(port, null, null);
        QueueConnection connection = ((QueueConnectionFactory) context.lookup("QueueConnectionFactory")).createQueueConnection();
        try {
            // A JMS connection delivers nothing to its receivers until it is started.
            connection.start();
            QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            QueueReceiver receiver = session.createReceiver(session.createQueue("orders"));
            assertTrue(server.get("sendmsg.jsp?queue=orders", 200).contains("sent"));
            // Waits up to 5000 ms and returns null if nothing arrives.
            TextMessage message = (TextMessage) receiver.receive(5000);
            assertEquals("Your order is on its way.", message.getText());
            // The order property arrives as the Integer 7, not as a string.
            assertEquals(7, message.getObjectProperty("order"));
            assertEquals("ann", message.getStringProperty("by"));
            assertEquals(7, message.getJMSPriority());
            // The page's second message has an empty body, so it carries no text.
            assertNull(((TextMessage) receiver.receive(5000)).getText());
        } finally {
            connection.close();
            context.close();
        }
    }
}
