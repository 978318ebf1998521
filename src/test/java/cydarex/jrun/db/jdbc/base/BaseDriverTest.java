package cydarex.jrun.db.jdbc.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cydarex.jrun.db.jdbc.sqlserver.SQLServerDriver;
import cydarex.jrun.db.jdbc.sybase.SybaseDriver;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** Driver registration with DriverManager, URL acceptance, property info, versions and the main. */
class BaseDriverTest {

    @Test
    void driversRegisterAndDescribeThemselves() throws Exception {
        Class.forName("cydarex.jrun.db.jdbc.sqlserver.SQLServerDriver");
        Class.forName("cydarex.jrun.db.jdbc.sybase.SybaseDriver");

        Driver sqlServer = DriverManager.getDriver("jdbc:SQLServer://localhost:1433;databaseName=pubs");
        Driver sybase = DriverManager.getDriver("jdbc:sybase://localhost:5000");
        assertTrue(sqlServer instanceof SQLServerDriver);
        assertTrue(sybase instanceof SybaseDriver);
        assertFalse(sqlServer.acceptsURL("jdbc:sybase://localhost:5000"));
        assertFalse(sybase.acceptsURL("jdbc:odbc:pubs"));

        DriverPropertyInfo[] info = sybase.getPropertyInfo("jdbc:sybase://localhost:5000", new Properties());
        assertEquals("user password databaseName selectMethod",
            info[0].name + " " + info[1].name + " " + info[2].name + " " + info[3].name);
        assertEquals("cursor", info[3].value);
        assertArrayEquals(new String[] { "cursor", "direct" }, info[3].choices);
        assertEquals("databaseName", sqlServer.getPropertyInfo("jdbc:sqlserver://h:1", null)[0].name);
        assertNull(sqlServer.getPropertyInfo("jdbc:sybase://h:1", null));

        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            SQLServerDriver.main(new String[0]);
            SybaseDriver.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("[Cydarex JRun][SQLServer JDBC Driver]Driver Version: 2.0\n"
            + "[Cydarex JRun][Sybase JDBC Driver]Driver Version: 2.0\n", buf.toString().replace("\r", ""));
    }
}
