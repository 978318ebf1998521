package cydarex.jrun.db.jdbc.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection;
import cydarex.jrun.db.jdbcx.base.BaseDataSource;
import cydarex.jrun.db.jdbcx.sqlserver.SQLServerDataSource;
import cydarex.jrun.db.jdbcx.sybase.SybaseDataSource;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Without a licence class or key every connection is refused before a socket opens; embedded ones stay locked. */
class BaseLicenseTest {

    private static void refused(String root, String text, Executable call) {
        SQLException e = assertThrows(SQLException.class, call);
        assertEquals("[Cydarex JRun][" + root + " JDBC Driver]" + text, e.getMessage());
    }

    @Test
    void connectionsAreRefusedOrLocked() throws Exception {
        assertNull(getClass().getResource("/cydarex/jrun/db/jdbc/base/connectjdbc.properties"));
        String expired = "The evaluation period for this driver has expired. Contact Example Support to purchase a valid license.";
        String locked = "This driver is locked for use with embedded applications.";
        Class.forName("cydarex.jrun.db.jdbc.sqlserver.SQLServerDriver");
        Class.forName("cydarex.jrun.db.jdbc.sybase.SybaseDriver");
        try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            int port = listener.getLocalPort();
            for (String root : new String[] { "SQLServer", "Sybase" }) {
                String url = "jdbc:" + root.toLowerCase() + "://127.0.0.1:" + port;
                BaseDataSource ds = root.equals("Sybase") ? new SybaseDataSource() : new SQLServerDataSource();
                ds.setServerName("127.0.0.1");
                ds.setPortNumber(port);
                refused(root, expired, () -> DriverManager.getConnection(url, "user", "secret"));
                refused(root, expired, () -> ds.getConnection());
                refused(root, expired, () -> ds.getPooledConnection("user", "secret"));

                Properties props = new Properties();
                props.put("embedded", "true");
                Connection embedded = DriverManager.getConnection(url, props);
                refused(root, locked, () -> embedded.createStatement());
                assertFalse(((ExtEmbeddedConnection) embedded).unlock("any key"));
                ds.setEmbedded(true);
                Connection pooled = ds.getPooledConnection().getConnection();
                assertFalse(((ExtEmbeddedConnection) pooled).unlock("any key"));
                refused(root, locked, () -> pooled.prepareStatement("select 1"));
            }
            listener.setSoTimeout(100);
            assertThrows(SocketTimeoutException.class, listener::accept);
        }
    }
}
