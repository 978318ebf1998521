package cydarex.jrun.db.jdbc.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cydarex.jrun.db.jdbc.sqlserver.SQLServerConnection;
import cydarex.jrun.db.jdbcx.base.BasePooledConnection;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.tds.Tds7Server;

/** The SQL Server driver's jobs against the TDS 7.0 stand-in, on connections opened behind the licence check. */
class SQLServerJobsTest {
    private static Tds7Server server;

    @BeforeAll
    static void start() throws Exception {
        server = new Tds7Server(0, "jobs" + System.nanoTime(), "sa", "secret");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    static BaseConnection open(String password) throws Exception {
        Properties p = new Properties();
        p.put("serverName", "127.0.0.1");
        p.put("portNumber", String.valueOf(server.getPort()));
        p.put("user", "sa");
        p.put("password", password);
        return BehindLicenceCheck.open(new SQLServerConnection(), p);
    }

    private static ResultSet row(Statement s, String sql) throws SQLException {
        ResultSet rs = s.executeQuery(sql);
        assertTrue(rs.next());
        return rs;
    }

    @Test
    void logsInAndRefusesAWrongPassword() throws Exception {
        Connection c = open("secret");
        assertEquals("PUBLIC", c.getCatalog());
        assertTrue(c.getWarnings().getMessage().endsWith("Database changed to PUBLIC"));
        c.close();
        SQLException e = assertThrows(SQLException.class, () -> open("wrong"));
        assertEquals("[Cydarex JRun][SQLServer JDBC Driver][SQLServer]Login failed for user 'sa'.", e.getMessage());
        assertEquals("28000", e.getSQLState());
    }

    @Test
    void runsDdlAndDmlWithTheirCounts() throws Exception {
        Connection c = open("secret");
        Statement s = c.createStatement();
        assertEquals(0, s.executeUpdate("create table dml (id int primary key, name varchar(20))"));
        assertEquals(1, s.executeUpdate("insert into dml values (1, 'a')"));
        assertEquals(1, s.executeUpdate("insert into dml select id + 1, name from dml"));
        assertEquals(2, s.executeUpdate("update dml set name = 'b'"));
        assertFalse(s.execute("delete from dml where id = 2"));
        assertEquals(1, s.getUpdateCount());
        assertEquals(0, s.executeUpdate("drop table dml"));
        SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("select * from dml"));
        assertTrue(e.getMessage().contains("Table \"dml\" not found"), e.getMessage());
        assertEquals("42S02", e.getSQLState());
        assertEquals(208, e.getErrorCode());
        c.close();
    }

    @Test
    void readsBackEachType() throws Exception {
        Connection c = open("secret");
        Statement s = c.createStatement();
        s.executeUpdate("create table types (i int, ti tinyint not null, si smallint, bi bigint, b bit, d decimal(10,2),"
            + " m money, sm smallmoney, f float, r real, dt datetime, ch char(4), vc varchar(10), nv nvarchar(10),"
            + " tx text, nt ntext, bn binary(3), vb varbinary(5), im image)");
        s.executeUpdate("insert into types values (-5, 200, -300, 9223372036854775807, 1, -12345678.91, 1234567.8912,"
            + " -214748.3648, 1.5e300, 2.5, '2001-02-03 04:05:06.787', 'ab', 'vc', N'\u00e9\u4e2d', 'text', N'n\u00e9',"
            + " 0x010203, 0xff00, 0xcafe)");
        s.executeUpdate("insert into types (ti) values (0)");
        ResultSet rs = row(s, "select * from types order by ti desc");
        assertEquals(-5, rs.getInt("i"));
        assertEquals(200, rs.getInt("ti"));
        assertEquals(-300, rs.getShort("si"));
        assertEquals(Long.MAX_VALUE, rs.getLong("bi"));
        assertTrue(rs.getBoolean("b"));
        assertEquals(new BigDecimal("-12345678.91"), rs.getBigDecimal("d"));
        assertEquals(1234567.8912, rs.getDouble("m"));
        assertEquals(-214748.3648, rs.getDouble("sm"));
        assertEquals(1.5e300, rs.getDouble("f"));
        assertEquals(2.5f, rs.getFloat("r"));
        assertEquals(Timestamp.valueOf("2001-02-03 04:05:06.787"), rs.getTimestamp("dt"));
        assertEquals("ab  ", rs.getString("ch"));
        assertEquals("vc", rs.getString("vc"));
        assertEquals("\u00e9\u4e2d", rs.getString("nv"));
        assertEquals("text", rs.getString("tx"));
        assertEquals("n\u00e9", rs.getString("nt"));
        assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes("bn"));
        assertArrayEquals(new byte[] {-1, 0}, rs.getBytes("vb"));
        assertArrayEquals(new byte[] {(byte) 0xca, (byte) 0xfe}, rs.getBytes("im"));
        assertTrue(rs.next());
        for (int i = 1; i <= 19; i++)
            assertEquals(i == 2, rs.getObject(i) != null, "column " + i);
        c.close();
    }

    @Test
    void bindsParametersCallsProceduresAndReadsSeveralResults() throws Exception {
        Connection c = open("secret");
        Statement s = c.createStatement();
        s.executeUpdate("create table params (i int, ti tinyint, si smallint, bi bigint, b bit, d decimal(10,2), f float,"
            + " r real, dt datetime, vc varchar(20), vb varbinary(10), tx text)");
        PreparedStatement ps = c.prepareStatement("insert into params values (?,?,?,?,?,?,?,?,?,?,?,?)");
        Timestamp ts = Timestamp.valueOf("2002-03-04 05:06:07.123");
        ps.setInt(1, 42);
        ps.setByte(2, (byte) 100);
        ps.setShort(3, (short) -7);
        ps.setLong(4, 1L << 40);
        ps.setBoolean(5, true);
        ps.setBigDecimal(6, new BigDecimal("-3.25"));
        ps.setDouble(7, 1.25);
        ps.setFloat(8, 0.5f);
        ps.setTimestamp(9, ts);
        ps.setString(10, "it's");
        ps.setBytes(11, new byte[] {1, -1});
        ps.setString(12, "x".repeat(9000));
        assertEquals(1, ps.executeUpdate());
        ps.setInt(1, 43);
        ps.setNull(10, Types.VARCHAR);
        assertEquals(1, ps.executeUpdate());
        PreparedStatement q = c.prepareStatement("select ti, si, bi, b, d, f, r, dt, vb, len(tx) from params where i = ? and vc = ?");
        assertEquals(10, q.getMetaData().getColumnCount());
        q.setInt(1, 42);
        q.setString(2, "it's");
        ResultSet rs = q.executeQuery();
        assertTrue(rs.next());
        assertEquals("100 -7 1099511627776 true -3.25 1.25 0.5", rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getLong(3) + " "
            + rs.getBoolean(4) + " " + rs.getBigDecimal(5) + " " + rs.getDouble(6) + " " + rs.getFloat(7));
        assertEquals(ts, rs.getTimestamp(8));
        assertArrayEquals(new byte[] {1, -1}, rs.getBytes(9));
        assertEquals(9000, rs.getInt(10));
        assertFalse(rs.next());
        q.close();

        s.executeUpdate("create procedure twice @a int, @b int output, @c varchar(20) = 'none' output as"
            + " set @b = @a * 2; set @c = @c || '!'; select @a as a; return @a + 1");
        CallableStatement cs = c.prepareCall("{? = call twice(?, ?, ?)}");
        cs.registerOutParameter(1, Types.INTEGER);
        cs.setInt(2, 21);
        cs.registerOutParameter(3, Types.INTEGER);
        cs.setString(4, "hi");
        cs.registerOutParameter(4, Types.VARCHAR);
        assertTrue(cs.execute());
        ResultSet a = cs.getResultSet();
        assertTrue(a.next());
        assertEquals(21, a.getInt(1));
        assertFalse(cs.getMoreResults());
        assertEquals(-1, cs.getUpdateCount());
        assertEquals("22 42 hi!", cs.getInt(1) + " " + cs.getInt(3) + " " + cs.getString(4));
        cs.close();

        assertTrue(s.execute("select 1 as one; update params set i = i; select vc from params order by i"));
        assertEquals(1, s.getResultSet().getMetaData().getColumnCount());
        assertFalse(s.getMoreResults());
        assertEquals(2, s.getUpdateCount());
        assertTrue(s.getMoreResults());
        ResultSet last = s.getResultSet();
        assertTrue(last.next());
        assertEquals("it's", last.getString(1));
        c.close();
    }

    @Test
    void readsLongDataOverSeveralPackets() throws Exception {
        Connection c = open("secret");
        Statement s = c.createStatement();
        s.executeUpdate("create table lob (tx text, nt ntext, im image)");
        StringBuilder text = new StringBuilder(), latin = new StringBuilder();
        byte[] image = new byte[20000];
        for (int i = 0; i < image.length; i++) {
            text.append((char) ('a' + i % 26));
            latin.append((char) (0xC0 + i % 60));
            image[i] = (byte) (i * 7);
        }
        PreparedStatement ps = c.prepareStatement("insert into lob values (?, ?, ?)");
        ps.setString(1, text.toString());
        ps.setString(2, latin.toString());
        ps.setBytes(3, image);
        assertEquals(1, ps.executeUpdate());
        ResultSet rs = row(s, "select tx, nt, im from lob");
        assertEquals(text.toString(), rs.getString(1));
        assertEquals(latin.toString(), rs.getString(2));
        assertArrayEquals(image, rs.getBytes(3));
        rs = row(s, "select tx, nt, im from lob");
        assertEquals(text.toString(), new String(rs.getAsciiStream(1).readAllBytes(), "ISO-8859-1"));
        assertEquals(latin.toString(), read(rs.getCharacterStream(2)));
        assertArrayEquals(image, rs.getBinaryStream(3).readAllBytes());
        String unicode = "\u4e2d\u6587".repeat(3000);
        s.executeUpdate("update lob set nt = N'" + unicode + "'");
        assertEquals(unicode, read(row(s, "select nt from lob").getCharacterStream(1)));
        c.close();
    }

    private static String read(Reader r) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int ch; (ch = r.read()) != -1;)
            b.append((char) ch);
        return b.toString();
    }

    @Test
    void bindsDatesAfterACenturyYear() throws Exception {
        Connection c = open("secret");
        c.createStatement().executeUpdate("create table dates (dt datetime)");
        PreparedStatement ps = c.prepareStatement("insert into dates values (?)");
        Timestamp ts = Timestamp.valueOf("1930-06-15 12:00:00");
        ps.setTimestamp(1, ts);
        assertEquals(1, ps.executeUpdate());
        assertEquals(ts, row(c.createStatement(), "select dt from dates").getTimestamp(1));
        c.close();
    }

    @Test
    void aPooledConnectionClosedTwiceStaysBusyForItsNextHolder() throws Exception {
        BaseConnection real = open("secret");
        BasePooledConnection pooled = new BasePooledConnection(real, new BaseExceptions("SQLServer"));
        Connection first = pooled.getConnection();
        first.close();
        Connection second = pooled.getConnection();
        first.close();
        assertTrue(first.isClosed());
        assertThrows(SQLException.class, pooled::getConnection);
        second.close();
        real.close();
    }

    @Test
    void commitsRollsBackChangesCatalogAndClosesEarly() throws Exception {
        Connection c = open("secret"), other = open("secret");
        Statement s = c.createStatement(), o = other.createStatement();
        s.executeUpdate("create table tx (a int)");
        c.setAutoCommit(false);
        s.executeUpdate("insert into tx values (1)");
        assertEquals(0, row(o, "select count(*) from tx").getInt(1));
        c.commit();
        assertEquals(1, row(o, "select count(*) from tx").getInt(1));
        s.executeUpdate("insert into tx values (2)");
        c.rollback();
        assertEquals(1, row(s, "select count(*) from tx").getInt(1));
        c.setAutoCommit(true);

        s.executeUpdate("create database other");
        c.setCatalog("other");
        assertEquals("other", c.getCatalog());
        s = c.createStatement();
        assertEquals(0, row(s, "select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = db_name()").getInt(1));
        c.setCatalog("PUBLIC");

        Statement t = c.createStatement();
        t.executeUpdate("create table big (a int not null)");
        t.executeUpdate("insert into big select x from system_range(1, 820)");
        // For some n here the first result ends in the last bytes of a packet and the second one in a short last packet.
        for (int n = 800; n <= 820; n++) {
            PreparedStatement q = c.prepareStatement("select a from big where a <= ?; select 1");
            q.setInt(1, n);
            assertTrue(q.executeQuery().next());
            assertTimeoutPreemptively(Duration.ofSeconds(5), q::close, "closing after one of " + n + " rows");
        }
        assertEquals(820, row(t, "select count(*) from big").getInt(1));
        c.close();
        other.close();
    }

    @Test
    void aSecondaryConnectionRunsAtTheIsolationLevelSet() throws Exception {
        Connection c = open("secret");
        c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        String level = "select ISOLATION_LEVEL from INFORMATION_SCHEMA.SESSIONS where SESSION_ID = SESSION_ID()";
        // The first statement holds the primary connection, so the second one runs on a new secondary connection.
        Statement first = c.createStatement(), second = c.createStatement();
        assertEquals("SERIALIZABLE", row(first, level).getString(1));
        assertEquals("SERIALIZABLE", row(second, level).getString(1));
        c.close();
    }

    @Test
    void describesTheCatalog() throws Exception {
        Connection c = open("secret");
        Statement s = c.createStatement();
        s.executeUpdate("create table parent (id int not null primary key, amount money)");
        s.executeUpdate("create table child (cid int primary key, pid int references parent(id) on delete cascade, tag char(3))");
        s.executeUpdate("create unique index child_tag on child(tag desc)");
        s.executeUpdate("create procedure addup @a int, @b int output as set @b = @a + 1");
        s.close();
        DatabaseMetaData md = c.getMetaData();
        ResultSet rs = md.getTables(null, null, "pa_e%", new String[] {"TABLE"});
        assertTrue(rs.next());
        assertEquals("PUBLIC dbo parent TABLE", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
        assertFalse(rs.next());
        rs = md.getColumns(null, null, "parent", "%");
        assertTrue(rs.next());
        assertEquals("id 4 int 10 0", rs.getString(4) + " " + rs.getInt(5) + " " + rs.getString(6) + " " + rs.getInt(7) + " " + rs.getInt(11));
        assertTrue(rs.next());
        assertEquals("amount money 19 4", rs.getString(4) + " " + rs.getString(6) + " " + rs.getInt(7) + " " + rs.getInt(9));
        assertFalse(rs.next());
        rs = md.getPrimaryKeys(null, null, "child");
        assertTrue(rs.next());
        assertEquals("cid 1", rs.getString(4) + " " + rs.getInt(5));
        rs = md.getImportedKeys(null, null, "child");
        assertTrue(rs.next());
        assertEquals("parent id child pid 1", rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(7) + " " + rs.getString(8) + " " + rs.getInt(9));
        assertEquals(DatabaseMetaData.importedKeyCascade, rs.getInt(11));
        rs = md.getIndexInfo(null, null, "child", true, false);
        assertTrue(rs.next()); // the table's statistic
        assertEquals(DatabaseMetaData.tableIndexStatistic, rs.getInt(7));
        assertTrue(rs.next());
        assertTrue(rs.next());
        assertEquals("false child_tag 1 tag D", rs.getBoolean(4) + " " + rs.getString(6) + " " + rs.getInt(8) + " " + rs.getString(9) + " " + rs.getString(10));
        assertFalse(rs.next());
        rs = md.getProcedures(null, null, "add%");
        assertTrue(rs.next());
        assertEquals("addup", rs.getString(3));
        rs = md.getTypeInfo();
        String tinyint = null;
        while (rs.next())
            if (rs.getString(1).equals("tinyint"))
                tinyint = rs.getInt(2) + " " + rs.getInt(3) + " " + rs.getBoolean(10);
        assertEquals("-6 3 true", tinyint);
        c.close();
    }
}
