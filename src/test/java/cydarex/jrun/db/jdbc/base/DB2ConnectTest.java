package cydarex.jrun.db.jdbc.base;

import static org.junit.jupiter.api.Assertions.*;

import cydarex.jrun.db.jdbc.db2.DB2ImplConnection;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

class DB2ConnectTest extends DB2Tries {

    @Test
    void connectsWithCollectionPackageAndDatabaseName() throws Exception {
        DB2ImplConnection c = open("sample", "secret");
        assertEquals(java.sql.Connection.TRANSACTION_READ_UNCOMMITTED, ((BaseImplConnection) c).getTransactionIsolation());
        assertEquals(List.of(List.of("PKGA", "UR")),
            rows(run(c, "SELECT PKGNAME, ISOLATION FROM SYSCAT.PACKAGES WHERE PKGSCHEMA = 'COLL'")));
        c.close();
    }

    @Test
    void unknownDatabaseGivesRdbNotFound() {
        SQLException e = assertThrows(SQLException.class, () -> open("nosuch", "secret"));
        assertEquals("08004", e.getSQLState());
        assertEquals(-4061, e.getErrorCode());
        assertTrue(e.getMessage().contains("RDB Not Found, NOSUCH"), e.getMessage());
    }

    @Test
    void wrongPasswordGivesSecurityCheckError() {
        SQLException e = assertThrows(SQLException.class, () -> open("sample", "wrong"));
        assertEquals("08001", e.getSQLState());
        assertEquals(-4529, e.getErrorCode());
        assertTrue(e.getMessage().contains("Password invalid"), e.getMessage());
    }

    @Test
    void driverManagerIsRefusedByTheLicenceCheck() throws Exception {
        Class.forName("cydarex.jrun.db.jdbc.db2.DB2Driver");
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(
            "jdbc:DB2://127.0.0.1:" + server.getPort() + ";databaseName=SAMPLE;collectionId=COLL;packageName=PKG",
            "db2user", "secret"));
        assertTrue(e.getMessage().contains("evaluation period for this driver has expired"), e.getMessage());
    }
}
