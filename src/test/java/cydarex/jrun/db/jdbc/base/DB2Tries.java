package cydarex.jrun.db.jdbc.base;

import cydarex.jrun.db.jdbc.db2.DB2Connection;
import cydarex.jrun.db.jdbc.db2.DB2EscapeTranslator;
import cydarex.jrun.db.jdbc.db2.DB2ImplConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import standin.db2.DrdaServer;

/**
 * Runs the DB2 driver from behind its licence check, as the notes describe: a DB2ImplConnection
 * opened directly against the DRDA stand-in, statements driven through the impl classes. The
 * tests live in package base because setSQL and setParameters are protected there.
 */
abstract class DB2Tries {
    static DrdaServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = new DrdaServer(0, "SAMPLE", "db2user", "secret").start();
        // the package the driver's connect looks up, as a bind would record it
        DB2ImplConnection c = open("SAMPLE", "secret");
        run(c, "INSERT INTO SYSCAT.PACKAGES(PKGSCHEMA, PKGNAME, ISOLATION, TOTAL_SECT) VALUES ('COLL', 'PKGA', 'UR', 32)");
        c.close();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /** opens a connection with the driver's default properties, then those given as name=value */
    static DB2ImplConnection open(String db, String password, String... props) throws Exception {
        DB2ImplConnection c = new DB2ImplConnection();
        BaseConnectionProperties p = new BaseConnectionProperties();
        p.putDefaults(new DB2Connection().getPropertyInfo());
        p.put("ServerName", "127.0.0.1");
        p.put("portNumber", String.valueOf(server.getPort()));
        p.put("databaseName", db);
        p.put("collectionId", "coll");
        p.put("packageName", "pkg");
        p.put("user", "db2user");
        p.put("password", password);
        for (String prop : props)
            p.put(prop.substring(0, prop.indexOf('=')), prop.substring(prop.indexOf('=') + 1));
        c.connectProps = p;
        c.exceptions = new BaseExceptions("DB2");
        c.warnings = new BaseWarnings("DB2");
        c.open();
        return c;
    }

    static BaseImplStatement statement(DB2ImplConnection c, String sql) throws Exception {
        BaseImplStatement s = c.createImplStatement(1003, 1007);
        s.setSQL(new BaseSQL(sql, '\'', new DB2EscapeTranslator(), c.exceptions));
        return s;
    }

    static BaseImplStatement run(DB2ImplConnection c, String sql) throws Exception {
        BaseImplStatement s = statement(c, sql);
        s.execute();
        return s;
    }

    /** prepares sql, binds the parameters {sqlType, value} and executes it */
    static BaseImplStatement prepared(DB2ImplConnection c, String sql, Object[]... params) throws Exception {
        BaseImplStatement s = statement(c, sql);
        s.prepare();
        BaseParameters set = new BaseParameters(params.length);
        for (int i = 0; i < params.length; i++)
            set.set(i + 1, BaseParameter.DIR_IN, new BaseParameter((Integer) params[i][0], params[i][1]));
        Vector<BaseParameters> sets = new Vector<>();
        sets.add(set);
        s.setParameters(sets);
        s.execute();
        return s;
    }

    static int count(BaseImplStatement s) throws Exception {
        return s.getNextResultType() == 3 ? s.getNextRowsAffectedCount() : -1;
    }

    /** all rows, each column as the driver's String conversion; the statement is closed */
    static List<List<String>> rows(BaseImplStatement s) throws Exception {
        if (s.getNextResultType() != 2)
            return null;
        List<List<String>> rows = read(s);
        s.close();
        return rows;
    }

    /** the rows of the statement's next result set */
    static List<List<String>> read(BaseImplStatement s) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        BaseImplResultSet rs = s.getNextResultSet();
        int n = s.describeColumns(null).count();
        while (rs.positionCursor(0)) {
            List<String> row = new ArrayList<>();
            for (int i = 1; i <= n; i++)
                row.add((String) rs.getData(i, 1010).getData(1010, null));
            rows.add(row);
        }
        rs.close();
        return rows;
    }
}
