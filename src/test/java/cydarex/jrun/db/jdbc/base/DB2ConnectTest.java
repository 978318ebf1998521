package cydarex.jrun.db.jdbc.base;

import static org.junit.jupiter.api.Assertions.*;

import cydarex.jrun.db.jdbc.db2.DB2ImplConnection;
import cydarex.jrun.db.jdbcx.db2.DB2DataSource;
import cydarex.jrun.db.jdbcx.db2.DB2DataSourceFactory;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import javax.naming.RefAddr;
import javax.naming.Reference;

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
    void defaultPackagesAreBoundWithThePropertiesOptionsAndFoundByALaterConnect() throws Exception {
        open("sample", "secret", "collectionId=bndc", "packageName=jdbc", "createDefaultPackage=true",
            "isolationLevel=RS", "dynamicSections=2", "decimalPrecision=15", "dateFormat=USA", "versionName=V1",
            "grantee=ALICE").close();
        DB2ImplConnection later = open("sample", "secret", "collectionId=bndc", "packageName=jdbc");
        assertEquals(java.sql.Connection.TRANSACTION_REPEATABLE_READ, ((BaseImplConnection) later).getTransactionIsolation());
        assertEquals(List.of(List.of("JDBCA", "RS", "2", "V1", "15", "USADATFMT", "ALICE"),
                List.of("JDBCB", "RS", "2", "V1", "15", "USADATFMT", "ALICE"),
                List.of("JDBCC", "RS", "1", "V1", "15", "USADATFMT", "ALICE")),
            rows(run(later, "SELECT P.PKGNAME, ISOLATION, TOTAL_SECT, PKGVERSION, DECPRC, DATEFMT, GRANTEE"
                + " FROM SYSCAT.PACKAGES P JOIN SYSCAT.PACKAGEAUTH A ON A.PKGNAME = P.PKGNAME WHERE P.PKGSCHEMA = 'BNDC'"
                + " ORDER BY 1")));
        assertEquals(List.of(List.of("JDBCA", "1", "DECLARE C01 CURSOR FOR S01"),
                List.of("JDBCA", "2", "DECLARE C02 CURSOR FOR S02"),
                List.of("JDBCB", "1", "DECLARE C01 CURSOR WITH HOLD FOR S01"),
                List.of("JDBCB", "2", "DECLARE C02 CURSOR WITH HOLD FOR S02"),
                List.of("JDBCC", "1", "CALL :H USING DESCRIPTOR :H")),
            rows(run(later, "SELECT PKGNAME, SECTNO, TEXT FROM SYSCAT.STATEMENTS WHERE PKGSCHEMA = 'BNDC' ORDER BY 1, 2")));
        later.close();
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

    @Test
    void dataSourceKeepsEveryPropertyThroughItsReferenceAndIsRefusedByTheLicenceCheck() throws Exception {
        DB2DataSource ds = new DB2DataSource();
        ds.setServerName("127.0.0.1");
        ds.setPortNumber(server.getPort());
        ds.setUser("db2user");
        ds.setPassword("secret");
        ds.setDatabaseName("SAMPLE");
        ds.setLocationName("LOC");
        ds.setCollectionId("COLL");
        ds.setPackageName("PKG");
        ds.setBufferSize(64);
        ds.setConversationType("t");
        ds.setMaxCachedBlobLen(5);
        ds.setWithHoldCursors(true);
        ds.setForceFixRow(true);
        ds.setCreateDefaultPackage(true);
        ds.setDropDefaultPackage(true);
        ds.setGrantExecute(true);
        ds.setGgrantee("PUBLIC");
        ds.setDecimalDelimiter(",");
        ds.setDecimalPrecision(15);
        ds.setStringDelimiter("\"");
        ds.setIsolationLevel("RR");
        ds.setResourceRelease("COMMIT");
        ds.setDynamicSections(4);
        Reference ref = ds.getReference();
        Reference again = ((DB2DataSource) new DB2DataSourceFactory().getObjectInstance(ref, null, null, null))
            .getReference();
        assertEquals(23, ref.size());
        for (RefAddr addr : Collections.list(ref.getAll()))
            assertEquals(addr, again.get(addr.getType()));

        String expired = "evaluation period for this driver has expired";
        assertTrue(assertThrows(SQLException.class, ds::getConnection).getMessage().contains(expired));
        assertTrue(assertThrows(SQLException.class, ds::getPooledConnection).getMessage().contains(expired));
    }
}
