package cydarex.jrun.db.jdbcx.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cydarex.jrun.db.jdbcx.sqlserver.SQLServerDataSource;
import cydarex.jrun.db.jdbcx.sqlserver.SQLServerDataSourceFactory;
import cydarex.jrun.db.jdbcx.sybase.SybaseDataSource;
import cydarex.jrun.db.jdbcx.sybase.SybaseDataSourceFactory;
import java.util.Enumeration;
import javax.naming.RefAddr;
import javax.naming.Reference;
import org.junit.jupiter.api.Test;

/** DataSource settings survive getReference() and the driver's ObjectFactory. */
class BaseDataSourceFactoryTest {

    /**
     * Rebuilds ds from its Reference through the factory. Every address of the original must come
     * back equal on the rebuilt object's Reference; addresses found only on the rebuilt one are
     * not checked.
     */
    private static void assertRebuilt(BaseDataSource ds, BaseDataSourceFactory factory) throws Exception {
        Reference ref = ds.getReference();
        // Name, context and environment are all null, so the factory has only the Reference to
        // work from.
        BaseDataSource rebuilt = (BaseDataSource) factory.getObjectInstance(ref, null, null, null);
        assertEquals(ds.getClass(), rebuilt.getClass());
        Reference again = rebuilt.getReference();
        for (Enumeration<RefAddr> e = ref.getAll(); e.hasMoreElements();) {
            RefAddr addr = e.nextElement();
            assertEquals(addr, again.get(addr.getType()));
        }
    }

    @Test
    void referenceRoundTrip() throws Exception {
        SQLServerDataSource sqlServer = new SQLServerDataSource();
        sqlServer.setServerName("db.example");
        sqlServer.setPortNumber(1433);
        sqlServer.setUser("sa");
        sqlServer.setPassword("pw");
        sqlServer.setDatabaseName("pubs");
        sqlServer.setDescription("orders");
        sqlServer.setDataSourceName("ds1");
        sqlServer.setRoleName("reader");
        // Non-string settings, the timeout and the embedded flag, must survive the round trip as
        // well.
        sqlServer.setLoginTimeout(7);
        sqlServer.setEmbedded(true);
        assertRebuilt(sqlServer, new SQLServerDataSourceFactory());

        SybaseDataSource sybase = new SybaseDataSource();
        sybase.setServerName("h");
        sybase.setPortNumber(5000);
        sybase.setDatabaseName("d");
        // selectMethod exists only on the Sybase source, so its factory must carry it too.
        sybase.setSelectMethod("direct");
        assertRebuilt(sybase, new SybaseDataSourceFactory());
        // A factory leaves other drivers' references alone.
        assertNull(new SybaseDataSourceFactory().getObjectInstance(sqlServer.getReference(), null, null, null));
    }
}
