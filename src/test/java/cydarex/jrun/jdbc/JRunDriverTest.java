package cydarex.jrun.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.tds.Tds7Server;

/** The jdbc:jrun: wrapper as DriverManager reaches it; the host's licence service (a stand-in) refuses. */
class JRunDriverTest {
    private static Tds7Server server;

    @BeforeAll
    static void start() throws Exception {
        // The nanoTime suffix gives each run a distinct database name.
        server = new Tds7Server(0, "jrun" + System.nanoTime(), "sa", "secret");
        // Loading the class registers the wrappers with DriverManager, and every test below
        // depends on that.
        Class.forName("cydarex.jrun.jdbc.JRunDriver");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    @Test
    void loadingRegistersThreeWrappersThatAnswerThroughTheWrappedDriver() throws Exception {
        // Exactly three, one for each URL form below.
        assertEquals(3, Collections.list(DriverManager.getDrivers()).stream().filter(d -> d instanceof JRunDriver).count());
        // Port 1 is never dialled, because acceptsURL and getPropertyInfo work from the URL alone.
        for (String url : new String[] {"jdbc:jrun:sqlserver://127.0.0.1:1", "jdbc:jrun:sybase://127.0.0.1:1",
                "jdbc:jrun:db2://127.0.0.1:1;databaseName=S"}) {
            Driver d = DriverManager.getDriver(url);
            assertTrue(d instanceof JRunDriver && d.acceptsURL(url), url);
            assertTrue(d.getPropertyInfo(url, new Properties()).length > 0, url);
        }
    }

    @Test
    void wrapperRefusesWithoutHostLicence() {
        String url = "jdbc:jrun:sqlserver://127.0.0.1:" + server.getPort() + ";selectMethod=direct";
        JRunDriver.InvalidLicenseException e = assertThrows(JRunDriver.InvalidLicenseException.class,
            () -> DriverManager.getConnection(url, "sa", "secret"));
        assertEquals("The server holds no licence for the JRun JDBC drivers.", e.getMessage());
    }

    @Test
    void aPlainUrlStillReachesItsOwnDriver() {
        String url = "jdbc:sqlserver://127.0.0.1:" + server.getPort();
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "sa", "secret"));
        // Without the jrun prefix the wrapped driver answers, and its error is the
        // evaluation-period message, not the licence error.
        assertTrue(e.getMessage().contains("evaluation period"), e.getMessage());
    }
}
