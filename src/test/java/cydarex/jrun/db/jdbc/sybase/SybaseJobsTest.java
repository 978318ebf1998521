package cydarex.jrun.db.jdbc.sybase;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cydarex.jrun.db.jdbc.base.BehindLicenceCheck;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.tds.Tds5Server;

/** The Sybase driver's jobs against the TDS 5.0 stand-in, on connections opened behind the licence check. */
public class SybaseJobsTest {

    /**
     * The server and both connections are shared by every test in the class. Each test therefore
     * creates tables under its own names (dml, ty, many, pt, lt, tx, mt) so that they never
     * collide.
     */
    static Tds5Server server;
    /**
     * These are the two selectMethod modes. A test that must see only committed rows reads through
     * the other connection.
     */
    static Connection cursor, direct;

    /** A procedure of the stand-in: [return status, first OUTPUT value]. */
    public static Integer[] twice(int a, Integer b) {
        // With a=20 and b=2 this gives {5, 42}; a null b counts as 0.
        return new Integer[] { 5, a * 2 + (b == null ? 0 : b) };
    }

    /** A procedure of the stand-in without parameters: its return status. */
    public static Integer five() {
        return 5;
    }

    static Connection open(String password, String selectMethod) throws SQLException {
        Properties p = new Properties();
        p.put("serverName", "127.0.0.1");
        p.put("portNumber", String.valueOf(server.getPort()));
        p.put("user", "sa");
        p.put("password", password);
        p.put("databaseName", "pubs2");
        p.put("selectMethod", selectMethod);
        return BehindLicenceCheck.open(new SybaseConnection(), p);
    }

    @BeforeAll
    static void start() throws Exception {
        server = new Tds5Server(0, "pubs2", "sa", "secret");
        cursor = open("secret", "cursor");
        direct = open("secret", "direct");
    }

    @AfterAll
    static void stop() throws Exception {
        // The connections are closed before the server that answers them.
        cursor.close();
        direct.close();
        server.close();
    }

    /**
     * Takes count(*) from the single row. The table name is concatenated as given, so callers pass
     * literal names only.
     */
    static int count(Connection c, String table) throws SQLException {
        try (ResultSet rs = c.createStatement().executeQuery("select count(*) from " + table)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void logsInAndRefusesAWrongPassword() throws Exception {
        assertEquals("pubs2", cursor.getCatalog());
        // A wrong password fails at login with the driver's own fixed message, not with a server
        // message.
        SQLException e = assertThrows(SQLException.class, () -> open("wrong", "cursor"));
        assertEquals("[Cydarex JRun][Sybase JDBC Driver]An error occured while attempting to log onto the database.", e.getMessage());
    }

    @Test
    void countsUpdatesAndReportsServerErrors() throws Exception {
        Statement st = cursor.createStatement();
        assertEquals(0, st.executeUpdate("create table dml (a int, b varchar(10))"));
        assertEquals(1, st.executeUpdate("insert into dml values (1, 'x')"));
        // The insert-select copies the one existing row, so exactly one row is counted.
        assertEquals(1, st.executeUpdate("insert into dml select a + 1, b from dml"));
        // Both rows match: a=1 and the copied a=2.
        assertEquals(2, st.executeUpdate("update dml set b = 'y' where a > 0"));
        // execute returns false when the result is an update count, which getUpdateCount then
        // reports.
        assertFalse(st.execute("delete from dml where a = 2"));
        assertEquals(1, st.getUpdateCount());
        SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("select * from nosuch"));
        // 42S02 is the SQLState for an unknown table. Server errors get a [Sybase] tag after the
        // driver prefix.
        assertEquals("42S02", e.getSQLState());
        assertEquals("[Cydarex JRun][Sybase JDBC Driver][Sybase]Table \"nosuch\" not found", e.getMessage());
    }

    @Test
    void selectsTypesAndNullsAndInterleavesCursors() throws Exception {
        Statement st = direct.createStatement();
        st.executeUpdate("create table ty (i int, n numeric(10,2), f float, v varchar(9), c char(4), d datetime, b bit, x varbinary(4))");
        st.executeUpdate("insert into ty values (-7, -12.34, 1.5, 'abc', 'ab', '2001-02-03 04:05:06.789', 1, 0x01FF)");
        // Only b is given, so every other column of this row is NULL.
        st.executeUpdate("insert into ty (b) values (0)");
        // Ordering by b desc puts the fully filled row (b=1) first.
        ResultSet rs = st.executeQuery("select * from ty order by b desc");
        assertTrue(rs.next());
        assertEquals(-7, rs.getInt(1));
        assertEquals(new BigDecimal("-12.34"), rs.getBigDecimal(2));
        assertEquals(1.5, rs.getDouble(3));
        assertEquals("abc", rs.getString(4));
        // char(4) pads 'ab' with two trailing spaces.
        assertEquals("ab  ", rs.getString(5));
        // The stored .789 seconds are expected back as .79.
        assertEquals(Timestamp.valueOf("2001-02-03 04:05:06.79"), rs.getTimestamp(6));
        assertTrue(rs.getBoolean(7));
        assertArrayEquals(new byte[] { 1, (byte) 0xFF }, rs.getBytes(8));
        assertTrue(rs.next());
        for (int i = 1; i <= 8; i++) {
            // In the second row only column 7 (b = 0) is non-null.
            assertEquals(i == 7, rs.getObject(i) != null, "column " + i);
        }
        assertFalse(rs.next());

        // Two statements on one cursor-mode connection will hold open result sets at the same
        // time.
        Statement one = cursor.createStatement(), two = cursor.createStatement();
        one.executeUpdate("create table many (k int)");
        PreparedStatement insert = cursor.prepareStatement("insert into many values (?)");
        // Rows 0 to 119. The loop below advances both result sets in turn, one row each.
        for (int i = 0; i < 120; i++) {
            insert.setInt(1, i);
            insert.executeUpdate();
        }
        ResultSet up = one.executeQuery("select k from many order by k"), down = two.executeQuery("select k from many order by k desc");
        for (int i = 0; i < 120; i++) {
            assertTrue(up.next() && down.next());
            assertEquals(i, up.getInt(1));
            // down counts from 119 while up counts from 0.
            assertEquals(119 - i, down.getInt(1));
        }
        assertFalse(up.next() || down.next());
    }

    @Test
    void bindsParametersAndCallsProcedures() throws Exception {
        cursor.createStatement().executeUpdate("create table pt (i int, v varchar(9), n numeric(6,2), t datetime)");
        PreparedStatement ps = cursor.prepareStatement("insert into pt values (?, ?, ?, ?)");
        ps.setInt(1, 1);
        // The apostrophe checks that a bound string is sent without breaking the SQL quoting.
        ps.setString(2, "it's");
        ps.setBigDecimal(3, new BigDecimal("-3.25"));
        ps.setTimestamp(4, Timestamp.valueOf("2020-05-06 07:08:09.5"));
        assertEquals(1, ps.executeUpdate());
        ps.setInt(1, 2);
        // An empty string, which is read back below as a single space.
        ps.setString(2, "");
        ps.setNull(3, Types.NUMERIC);
        ps.setNull(4, Types.TIMESTAMP);
        assertEquals(1, ps.executeUpdate());
        PreparedStatement q = cursor.prepareStatement("select v, n, t from pt where i = ?");
        // Column metadata is available before the statement has run.
        assertEquals(3, q.getMetaData().getColumnCount());
        q.setInt(1, 1);
        ResultSet rs = q.executeQuery();
        assertTrue(rs.next());
        assertEquals("it's", rs.getString(1));
        assertEquals(new BigDecimal("-3.25"), rs.getBigDecimal(2));
        assertEquals(Timestamp.valueOf("2020-05-06 07:08:09.5"), rs.getTimestamp(3));
        q.setInt(1, 2);
        rs = q.executeQuery();
        assertTrue(rs.next());
        assertEquals(" ", rs.getString(1), "an empty string is kept as Sybase keeps it, not as NULL");
        assertNull(rs.getBigDecimal(2));

        cursor.createStatement().executeUpdate("create alias twice for \"" + getClass().getName() + ".twice\"");
        CallableStatement cs = cursor.prepareCall("{?=call twice(?,?)}");
        cs.registerOutParameter(1, Types.INTEGER);
        cs.setInt(2, 20);
        cs.setInt(3, 2);
        // Parameter 3 is both input (2) and output: 20 * 2 + 2 = 42.
        cs.registerOutParameter(3, Types.INTEGER);
        cs.execute();
        assertEquals(5, cs.getInt(1));
        assertEquals(42, cs.getInt(3));
        cs.setInt(2, 3);
        cs.setInt(3, 4);
        cs.execute();
        // 3 * 2 + 4 = 10.
        assertEquals(10, cs.getInt(3), "executed again, the call goes as an RPC again");

        cursor.createStatement().executeUpdate("create alias five for \"" + getClass().getName() + ".five\"");
        Statement st = cursor.createStatement();
        st.execute("exec five");
        // pt holds two rows, i=1 and i=2.
        assertEquals(2, st.executeUpdate("update pt set v = v"), "after an exec the same statement runs plain SQL again");
    }

    @Test
    void readsLongTextAndImageThroughStreams() throws Exception {
        StringBuilder text = new StringBuilder();
        byte[] image = new byte[2000];
        for (int i = 0; i < image.length; i++) {
            // Cast to byte, i*7+0x80 runs through high and low values. For example, i=0 gives 0x80
            // and i=1 gives 0x87.
            image[i] = (byte) (i * 7 + 0x80);
            text.append((char) ('a' + i % 26));
        }
        // read() must return this byte as 255. If it came back as -1, the read loop below would
        // stop after five bytes and the comparison would fail.
        image[5] = (byte) 0xFF;
        cursor.createStatement().executeUpdate("create table lt (t text, im image)");
        PreparedStatement ps = cursor.prepareStatement("insert into lt values (?, ?)");
        ps.setString(1, text.toString());
        ps.setBytes(2, image);
        assertEquals(1, ps.executeUpdate());
        // t is selected twice so it can be read once as characters and once as ASCII bytes.
        ResultSet rs = cursor.createStatement().executeQuery("select t, im, t from lt");
        assertTrue(rs.next());
        Reader r = rs.getCharacterStream(1);
        StringBuilder got = new StringBuilder();
        for (int c; (c = r.read()) >= 0;) {
            got.append((char) c);
        }
        assertEquals(text.toString(), got.toString());
        InputStream in = rs.getBinaryStream(2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;) {
            bytes.write(b);
        }
        assertArrayEquals(image, bytes.toByteArray());
        // ISO-8859-1 maps each byte to the same char, and the text is only a to z.
        assertEquals(text.toString(), new String(rs.getAsciiStream(3).readAllBytes(), "ISO-8859-1"));
    }

    @Test
    void commitsAndRollsBack() throws Exception {
        Statement st = cursor.createStatement();
        st.executeUpdate("create table tx (k int)");
        cursor.setAutoCommit(false);
        try {
            st.executeUpdate("insert into tx values (1)");
            assertEquals(1, count(cursor, "tx"));
            cursor.rollback();
            // Counted through the other connection, so the rolled-back row must not show.
            assertEquals(0, count(direct, "tx"));
            st.executeUpdate("insert into tx values (2)");
            cursor.commit();
            assertEquals(1, count(direct, "tx"));
        } finally {
            // Autocommit is restored so later tests on the shared connection do not run inside a
            // transaction.
            cursor.setAutoCommit(true);
        }
    }

    /**
     * Collects column i of every row as strings, then closes the result set.
     */
    static List<String> column(ResultSet rs, int i) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(i));
        }
        rs.close();
        return values;
    }

    @Test
    void answersMetaDataFromTheCatalog() throws Exception {
        cursor.createStatement().executeUpdate("create table mt (k int not null, name varchar(20))");
        cursor.createStatement().executeUpdate("create alias mp for \"" + getClass().getName() + ".twice\"");
        DatabaseMetaData md = cursor.getMetaData();
        // '_' matches exactly one character, so the pattern matches two-letter names starting with
        // m; column 3 is TABLE_NAME.
        assertEquals(List.of("mt"), column(md.getTables("pubs2", null, "m_", new String[] { "TABLE" }), 3));
        // Column 4 is COLUMN_NAME, in table order.
        assertEquals(List.of("k", "name"), column(md.getColumns(null, null, "mt", "%"), 4));
        ResultSet columns = md.getColumns(null, null, "mt", "name");
        assertTrue(columns.next());
        assertEquals(Types.VARCHAR, columns.getInt("DATA_TYPE"));
        assertEquals(20, columns.getInt("COLUMN_SIZE"));
        assertEquals(List.of("mp"), column(md.getProcedures(null, null, "mp"), 3));
        assertTrue(column(md.getTypeInfo(), 1).contains("INTEGER"));

        // A catalog other than the connected pubs2 gives no rows and a warning on the statement
        // instead of an error.
        ResultSet other = md.getTables("otherdb", null, "%", null);
        assertFalse(other.next());
        assertNotNull(other.getStatement().getWarnings());
    }
}
