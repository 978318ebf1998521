package cydarex.jrun.db.jdbc.base;

import static org.junit.jupiter.api.Assertions.*;

import cydarex.jrun.db.jdbc.db2.DB2BufferedDataConsumer;
import cydarex.jrun.db.jdbc.db2.DB2Connection;
import cydarex.jrun.db.jdbc.db2.DB2ImplConnection;
import cydarex.jrun.db.jdbc.db2.DB2ImplDatabaseMetaData;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.db2.DrdaServer;

class DB2StatementTest extends DB2Tries {
    static final String COLUMNS = "(I INTEGER, S SMALLINT, B BIGINT, D DECIMAL(9,2), F DOUBLE, C CHAR(5),"
        + " V VARCHAR(300), DT DATE, TM TIME, TS TIMESTAMP, N INTEGER NOT NULL)";
    static final String LONG = "x".repeat(280);

    DB2ImplConnection c;

    @BeforeEach
    void connect() throws Exception {
        c = open("SAMPLE", "secret");
    }

    @AfterEach
    void disconnect() throws Exception {
        c.close();
    }

    @Test
    void updatesReportTheRowCountOfTheSqlca() throws Exception {
        assertEquals(0, count(run(c, "CREATE TABLE U(K INTEGER, V VARCHAR(10))")));
        assertEquals(3, count(run(c, "INSERT INTO U SELECT X, 'a' FROM SYSTEM_RANGE(1, 3)")));
        assertEquals(2, count(run(c, "UPDATE U SET V = 'b' WHERE K > 1")));
        assertEquals(1, count(run(c, "DELETE FROM U WHERE K = 1")));
    }

    @Test
    void queryReturnsEachTypeAndNulls() throws Exception {
        run(c, "CREATE TABLE Q" + COLUMNS);
        run(c, "INSERT INTO Q VALUES (-7, -2, 3000000000, -123.45, 1.5, 'ab', '" + LONG + "', '2024-02-29',"
            + " '13:45:30', '2024-02-29 13:45:30.123456', -1)");
        run(c, "INSERT INTO Q (N) VALUES (5)");
        List<List<String>> rows = rows(run(c, "SELECT * FROM Q ORDER BY N"));
        assertEquals(Arrays.asList("-7", "-2", "3000000000", "-123.45", "1.5", "ab   ", LONG, "2024-02-29",
            "13:45:30", "2024-02-29 13:45:30.123456", "-1"), rows.get(0));
        assertEquals(Arrays.asList(null, null, null, null, null, null, null, null, null, null, "5"), rows.get(1));
    }

    @Test
    void queryFetchesSeveralBlocksEmptyResultsAndClosesEarly() throws Exception {
        run(c, "CREATE TABLE M(K INTEGER, V VARCHAR(300))");
        run(c, "INSERT INTO M SELECT X, REPEAT('y', 260) FROM SYSTEM_RANGE(1, 400)");
        List<List<String>> rows = rows(run(c, "SELECT K, V FROM M ORDER BY K"));
        assertEquals(400, rows.size());
        assertEquals(List.of("400", "y".repeat(260)), rows.get(399));
        assertEquals(List.of(), rows(run(c, "SELECT K FROM M WHERE K < 0")));

        BaseImplStatement s = run(c, "SELECT K FROM M ORDER BY K");
        s.getNextResultType();
        BaseImplResultSet rs = s.getNextResultSet();
        assertTrue(rs.positionCursor(0));
        rs.close();
        s.execute();
        assertEquals(400, rows(s).size());
    }

    @Test
    void preparedStatementsBindParametersOfEachType() throws Exception {
        run(c, "CREATE TABLE P" + COLUMNS);
        BaseImplStatement insert = prepared(c, "INSERT INTO P VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            new Object[] {Types.INTEGER, 7}, new Object[] {Types.SMALLINT, (short) -3},
            new Object[] {Types.BIGINT, 5000000000L}, new Object[] {Types.DECIMAL, new BigDecimal("-12.34")},
            new Object[] {Types.DOUBLE, 2.25}, new Object[] {Types.VARCHAR, "cd"},
            new Object[] {Types.VARCHAR, LONG}, new Object[] {Types.DATE, java.sql.Date.valueOf("2001-02-03")},
            new Object[] {Types.TIME, java.sql.Time.valueOf("04:05:06")},
            new Object[] {Types.TIMESTAMP, java.sql.Timestamp.valueOf("2001-02-03 04:05:06.789")},
            new Object[] {Types.INTEGER, 0});
        assertEquals(1, count(insert));
        assertEquals(1, count(prepared(c, "INSERT INTO P (I, V, S, N) VALUES (?, ?, ?, ?)",
            new Object[] {Types.INTEGER, null}, new Object[] {Types.VARCHAR, null},
            new Object[] {Types.TINYINT, (byte) 9}, new Object[] {Types.BIT, true})));
        List<List<String>> rows = rows(prepared(c, "SELECT * FROM P WHERE S = ? OR I IS NULL ORDER BY N",
            new Object[] {Types.SMALLINT, (short) -3}));
        assertEquals(Arrays.asList("7", "-3", "5000000000", "-12.34", "2.25", "cd   ", LONG, "2001-02-03",
            "04:05:06", "2001-02-03 04:05:06.789", "0"), rows.get(0));
        assertEquals(Arrays.asList(null, "9", null, null, null, null, null, null, null, null, "1"), rows.get(1));

        // more than 84 parameters: the descriptor continues in a second, shorter group
        Object[][] keys = new Object[100][];
        for (int i = 0; i < keys.length; i++)
            keys[i] = new Object[] {Types.INTEGER, i + 1};
        assertEquals(List.of(List.of("100")), rows(prepared(c, "SELECT COUNT(*) FROM SYSTEM_RANGE(1, 200) WHERE X IN ("
            + "?, ".repeat(99) + "?)", keys)));
    }

    @Test
    void bufferedDataConsumerSendsItsBytesToTheConsumerGiven() throws Exception {
        java.io.ByteArrayOutputStream sent = new java.io.ByteArrayOutputStream();
        DB2BufferedDataConsumer dc = new DB2BufferedDataConsumer(new cydarex.jrun.db.util.UtilDataConsumer() {
            public void putByte(byte b) { sent.write(b); }
            public void putArrayOfBytes(byte[] b, int offset, int len) { sent.write(b, offset, len); }
            public void send() { sent.write('.'); }
        });
        dc.putArrayOfBytes(new byte[] {'a', 'b'}, 0, 2);
        dc.putByte((byte) 'c');
        dc.send();
        assertEquals("abc.", sent.toString());
    }

    @Test
    void sqlErrorGivesTheDriversMessageAndTheConnectionGoesOn() throws Exception {
        java.sql.SQLException e = assertThrows(java.sql.SQLException.class, () -> run(c, "SELECT * FROM NOPE"));
        assertEquals("42704", e.getSQLState());
        assertEquals(-204, e.getErrorCode());
        assertTrue(e.getMessage().endsWith("NOPE IS AN UNDEFINED NAME"), e.getMessage());
        assertEquals(List.of(List.of("1")), rows(run(c, "SELECT 1 FROM SYSCAT.PACKAGES WHERE PKGNAME = 'PKGA'")));
    }

    @Test
    void warningsGoToTheListTheStatementIsSetUpWith() throws Exception {
        BaseImplStatement s = statement(c, "SELECT 1 FROM SYSCAT.PACKAGES");
        BaseWarnings w = new BaseWarnings("DB2");
        s.setup(c, w);
        s.addWarning(6047, "01000", 7);
        assertEquals(List.of("01000", 7), List.of(w.get().getSQLState(), w.get().getErrorCode()));
    }

    @Test
    void manualTransactionsCommitAndRollBack() throws Exception {
        BaseImplConnection tx = c;
        run(c, "CREATE TABLE X(K INTEGER)");
        tx.startManualTransactionMode();
        run(c, "INSERT INTO X VALUES (1)");
        tx.rollbackTransaction();
        run(c, "INSERT INTO X VALUES (2)");
        tx.commitTransaction();
        run(c, "INSERT INTO X VALUES (3)");
        tx.rollbackTransaction();
        assertEquals(List.of(List.of("2")), rows(run(c, "SELECT K FROM X")));
    }

    @Test
    void escapesGoToTheServerInDb2Form() throws Exception {
        run(c, "CREATE TABLE E(D DATE, T TIME, TS TIMESTAMP, S VARCHAR(10))");
        assertEquals(1, count(run(c, "INSERT INTO E VALUES ({d '2001-02-03'}, {t '04:05:06'},"
            + " {ts '2001-02-03 04:05:06.789'}, 'abc')")));
        BaseImplStatement s = statement(c, "SELECT {fn ucase(S)}, {fn locate('c', S)}, D, T, TS FROM E WHERE"
            + " D = {d '2001-02-03'} AND T = {t '04:05:06'} AND TS = {ts '2001-02-03 04:05:06.789'} AND D < {fn curdate()}");
        assertEquals("SELECT ucase(S) , locate('c', S) , D, T, TS FROM E WHERE D = '2001-02-03' AND T = '04.05.06'"
            + " AND TS = '2001-02-03-04.05.06.789' AND D < curdate()", s.sql.getFormatted().replaceAll("\\s+", " ").trim());
        s.execute();
        assertEquals(List.of(List.of("ABC", "3", "2001-02-03", "04:05:06", "2001-02-03 04:05:06.789")), rows(s));
    }

    @Test
    void callableStatementsReturnOutValuesAndSeveralResultSets() throws Exception {
        run(c, "CREATE ALIAS TWICE FOR \"cydarex.jrun.db.jdbc.base.DB2Procedures.twice\"");
        run(c, "CREATE ALIAS TWOSETS FOR \"cydarex.jrun.db.jdbc.base.DB2Procedures.twoSets\"");
        run(c, "INSERT INTO SYSCAT.PROCPARMS(PROCSCHEMA, PROCNAME, PARMNAME, ORDINAL, PARM_MODE) VALUES"
            + " ('PUBLIC', 'TWICE', 'A', 1, 'IN'), ('PUBLIC', 'TWICE', 'B', 2, 'OUT'),"
            + " ('PUBLIC', 'TWICE', 'C', 3, 'INOUT'), ('PUBLIC', 'TWOSETS', 'N', 1, 'IN')");
        BaseImplStatement twice = statement(c, "{call TWICE(?, ?, ?)}");
        BaseImplStatement twoSets = statement(c, "{call TWOSETS(?)}");
        twice.prepare();
        twoSets.prepare();
        BaseParameters p = new BaseParameters(3);
        p.set(1, BaseParameter.DIR_IN, new BaseParameter(Types.INTEGER, 21));
        p.set(2, BaseParameter.DIR_OUT, new BaseParameter(Types.INTEGER, null));
        p.set(3, BaseParameter.DIR_IN, new BaseParameter(Types.VARCHAR, "x"));
        p.set(3, BaseParameter.DIR_OUT, new BaseParameter(Types.VARCHAR, null));
        twice.setParameters(new Vector<>(List.of(p)));
        twice.execute();
        assertEquals(List.of(42, "x21"), List.of(p.get(2, 2).getData(1004, null), p.get(3, 2).getData(1010, null)));

        BaseParameters n = new BaseParameters(1);
        n.set(1, BaseParameter.DIR_IN, new BaseParameter(Types.INTEGER, 3));
        twoSets.setParameters(new Vector<>(List.of(n)));
        twoSets.execute();
        List<List<List<String>>> sets = new ArrayList<>();
        while (twoSets.getNextResultType() == 2)
            sets.add(read(twoSets));
        assertEquals(List.of(List.of(List.of("1"), List.of("2"), List.of("3")), List.of(List.of("PKGA", "UR"))), sets);

        p.get(1, 1).setData(5);
        twice.execute();
        assertEquals(List.of(10, "x5"), List.of(p.get(2, 2).getData(1004, null), p.get(3, 2).getData(1010, null)));
    }

    /** the rows of a catalog query the metadata builds from restrictions 1, 2, ... */
    List<List<String>> catalog(DB2ImplDatabaseMetaData md, int query, boolean[] patterns, int[] sort, Object... values)
            throws Exception {
        int[] ids = new int[values.length];
        for (int i = 0; i < ids.length; i++)
            ids[i] = i + 1;
        return rows(run(c, md.getResultSetSQL(query, new BaseResultSetFilterDescriptor(ids, values, patterns),
            new BaseResultSetSortDescriptor(sort))));
    }

    @Test
    void metaDataGivesTheServersValuesAndCatalog() throws Exception {
        run(c, "CREATE TABLE MD(K INTEGER PRIMARY KEY, V VARCHAR(10) NOT NULL DEFAULT 'x', D DECIMAL(9,2))");
        run(c, "CREATE VIEW MDV AS SELECT K FROM MD");
        run(c, "INSERT INTO SYSCAT.PROCEDURES(PROCSCHEMA, PROCNAME, RESULT_SETS) VALUES ('PUBLIC', 'MDPROC', 1)");
        run(c, "INSERT INTO SYSCAT.PROCPARMS(PROCSCHEMA, PROCNAME, PARMNAME, ORDINAL, PARM_MODE, TYPENAME, LENGTH)"
            + " VALUES ('PUBLIC', 'MDPROC', 'X', 1, 'INOUT', 'INTEGER', 4)");
        BaseConnection holder = new DB2Connection();
        holder.primaryImplConnection = c;       // the metadata's way to the connection opened above
        DB2ImplDatabaseMetaData md = new DB2ImplDatabaseMetaData();
        md.setup(holder);
        assertEquals(List.of("DB2/6000", "SQL08020", 32, true, false), List.of(md.databaseProductName,
            md.databaseProductVersion, md.maxStatements, md.supportsTransactionIsolationLevelReadUncommited,
            md.supportsTransactionIsolationLevelReadCommited));

        boolean[] tablePatterns = {false, true, true, false};
        assertEquals(List.of(Arrays.asList("SAMPLE", "PUBLIC", "MD", "TABLE", null),
                Arrays.asList("SAMPLE", "PUBLIC", "MDV", "VIEW", null)),
            catalog(md, 1, tablePatterns, new int[] {4, 2, 3}, null, "PUBLIC", "MD%", null));
        assertEquals(List.of(Arrays.asList(" ", "PUBLIC", "MD", "K", "0", "INTEGER", "4", "0", "0", "10", "0", null,
                null, "0", "0", "0", "0", "NO"), Arrays.asList(" ", "PUBLIC", "MD", "V", "0", "VARCHAR", "10", "0", "0",
                "10", "0", null, "'x'", "0", "0", "0", "1", "NO"), Arrays.asList(" ", "PUBLIC", "MD", "D", "0", "DECIMAL",
                "9", "0", "2", "10", "1", null, null, "0", "0", "0", "2", "YES")),
            catalog(md, 2, new boolean[] {false, true, true, true}, new int[] {2, 3, 17}, null, "PUBLIC", "MD", "%"));
        assertEquals(List.of(" ", "PUBLIC", "MD", "K", "1"), catalog(md, 14, new boolean[3], new int[] {4},
            null, "PUBLIC", "MD").get(0).subList(0, 5));
        assertEquals(List.of(Arrays.asList(" ", "PUBLIC", "MDPROC", "0", "0", "0", null, "2")),
            catalog(md, 5, tablePatterns, new int[] {2, 3}, null, null, "MDPROC"));
        assertEquals(List.of(List.of(" ", "PUBLIC", "MDPROC", "X", "2", "0", "INTEGER", "4", "4", "0", "10", "1", " ")),
            catalog(md, 6, tablePatterns, new int[] {2, 3}, null, null, "MDPROC", null));
        assertEquals("X", catalog(md, 6, tablePatterns, new int[] {2, 3}, null, null, "MDPROC", "X").get(0).get(3));
        // best row identifier with no schema: the table's NOT NULL columns
        List<List<String>> best = rows(run(c, md.getResultSetSQL(7, new BaseResultSetFilterDescriptor(
            new int[] {9, 10, 11, 1, 12}, new Object[] {null, null, "MD", 0, false}, new boolean[5]),
            new BaseResultSetSortDescriptor(new int[0]))));
        assertEquals(List.of("K", "V"), best.stream().map(r -> r.get(1)).sorted().toList());
    }

    @Test
    void eachConnectionKeepsItsOwnCatalogAndPackageIsolation() throws Exception {
        DrdaServer second = new DrdaServer(0, "OTHER", "db2user", "secret");    // a second database beside SAMPLE
        DB2ImplConnection other = open("OTHER", "secret");                     // no packages there: CS
        try {
            DB2ImplDatabaseMetaData md = new DB2ImplDatabaseMetaData(), otherMd = new DB2ImplDatabaseMetaData();
            BaseConnection holder = new DB2Connection(), otherHolder = new DB2Connection();
            holder.primaryImplConnection = c;
            otherHolder.primaryImplConnection = other;
            md.setup(holder);
            otherMd.setup(otherHolder);
            run(c, "CREATE TABLE CAT(K INTEGER)");
            assertEquals(List.of(java.sql.Connection.TRANSACTION_READ_UNCOMMITTED, true, "SAMPLE"),
                List.of(((BaseImplConnection) c).getTransactionIsolation(),
                    md.supportsTransactionIsolationLevelReadUncommited,
                    catalog(md, 1, new boolean[] {false, true, true, false}, new int[] {2, 3}, null, "PUBLIC", "CAT", null)
                        .get(0).get(0)));
            assertNotNull(md.getResultSetSQL(13, new BaseResultSetFilterDescriptor(new int[] {1, 2, 3, 4},
                new Object[] {"SAMPLE", "PUBLIC", "CAT", false}, new boolean[4]), new BaseResultSetSortDescriptor(new int[0])));
        } finally {
            other.close();
            second.stop();
        }
    }
}
