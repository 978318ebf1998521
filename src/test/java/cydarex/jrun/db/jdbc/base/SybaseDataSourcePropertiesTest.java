package cydarex.jrun.db.jdbc.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cydarex.jrun.db.jdbcx.sybase.SybaseDataSource;
import org.junit.jupiter.api.Test;

/** The Sybase DataSource hands its selectMethod to the connection, alone or after databaseName. */
class SybaseDataSourcePropertiesTest {

    /**
     * The same DataSource is asked twice, first without and then with databaseName, so
     * selectMethod has to reach the connection in both cases.
     */
    @Test
    void selectMethodReachesTheConnection() throws Exception {
        SybaseDataSource ds = new SybaseDataSource();
        ds.setServerName("127.0.0.1");
        ds.setPortNumber(1);
        ds.setEmbedded(true); // created locked, so nothing connects
        ds.setSelectMethod("direct");
        // No databaseName is set yet, so selectMethod must arrive on its own.
        assertEquals("direct", ((BaseConnection) ds.getConnection()).connectProps.get("selectMethod"));
        ds.setDatabaseName("pubs2");
        // With databaseName now set, both properties must be carried together.
        BaseConnection c = (BaseConnection) ds.getConnection();
        assertEquals("direct", c.connectProps.get("selectMethod"));
        assertEquals("pubs2", c.connectProps.get("databaseName"));
    }
}
