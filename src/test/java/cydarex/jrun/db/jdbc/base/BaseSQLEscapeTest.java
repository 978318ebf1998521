package cydarex.jrun.db.jdbc.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cydarex.jrun.db.jdbc.sqlserver.SQLServerEscapeTranslator;
import cydarex.jrun.db.jdbc.sybase.SybaseEscapeTranslator;
import cydarex.jrun.db.util.UtilStringFunctions;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

/** Escape translation as the drivers run it on every statement: BaseSQL with each dialect's translator. */
class BaseSQLEscapeTest {

    private static String translate(BaseEscapeTranslator translator, String root, String sql) throws SQLException {
        translator.setWarnings(new BaseWarnings(root));
        String out = new BaseSQL(sql, '\'', translator, new BaseExceptions(root)).getFormatted();
        return out.replaceAll("\\s+", " ").trim();
    }

    private static String sqlServer(String sql) throws SQLException {
        return translate(new SQLServerEscapeTranslator(), "SQLServer", sql);
    }

    private static String sybase(int version, String sql) throws SQLException {
        return translate(new SybaseEscapeTranslator(version), "Sybase", sql);
    }

    @Test
    void translatesEscapesForBothDialects() throws SQLException {
        // SQL Server keeps what it understands and rewrites calls, CONVERT and long fractions.
        assertEquals("select {fn ucase(x)}, {d '2001-02-03'}, {t '12:30:45.123'} from t",
            sqlServer("select {fn ucase(x)}, {d '2001-02-03'}, {t '12:30:45.1234'} from t"));
        assertEquals("select {ts '2001-02-03 12:30:45.123'} , {fn CONVERT(x, SQL_INTEGER)} from t",
            sqlServer("select {ts '2001-02-03 12:30:45.123456'}, {fn convert(x, INTEGER)} from t"));
        assertEquals("EXEC ? = p ?,?", sqlServer("{?= call p(?,?)}"));
        assertEquals("select * from t where a like 'x\\_%' escape '\\'", sqlServer("select * from t where a like 'x\\_%' {escape '\\'}"));

        assertEquals("select upper(x) , lower(x) , difference(a,b) , bit_length (a) , stuff(a,1,2,'x') , getdate() from t",
            sybase(1100, "select {fn ucase(x)}, {fn LCASE(x)}, {fn difference(a,b)}, {fn bit_length(a)}, {fn insert(a,1,2,'x')}, {fn now()} from t"));
        assertEquals("select * from t where d = '2001-02-03' and t = '12:30:45' and ts = '2001-02-03 12:30:45.123'",
            sybase(1100, "select * from t where d = {d '2001-02-03'} and t = {t '12:30:45'} and ts = {ts '2001-02-03 12:30:45.123'}"));
        assertEquals("execute p ?,?", sybase(1100, "{call p(?,?)}"));
        assertEquals("select * from t where a like 'x\\_%' escape '\\'", sybase(1100, "select * from t where a like 'x\\_%' {escape '\\'}"));

        // Outer joins: ANSI syntax from 12.0, *= / =* in the WHERE clause before, keeping every join,
        // the user's condition and what follows the WHERE clause.
        String joins = "select * from {oj t1 left outer join t2 on t1.a=t2.a}, {oj t3 right outer join t4 on t3.a=t4.a} where t1.b = 1 order by 1";
        assertEquals("select * from t1 left outer join t2 on t1.a=t2.a , t3 right outer join t4 on t3.a=t4.a where t1.b = 1 order by 1",
            sybase(1200, joins));
        assertEquals("select * from t1, t2 , t3, t4 where ( (t1.b = 1 ) AND t1.a*=t2.a ) AND t3.a=*t4.a order by 1",
            sybase(1100, joins));
        assertEquals("select * from t1, t2 WHERE t1.a*=t2.a order by 1",
            sybase(1100, "select * from {oj t1 left outer join t2 on t1.a=t2.a} order by 1"));
        // A block comment ends at its slash however many stars come before it.
        assertEquals("select /** note **/ upper(x) from t", sybase(1100, "select /** note **/ {fn ucase(x)} from t"));
        // A sub-select's WHERE clause ends at its closing parenthesis.
        String sub = "select * from t where a in (select b from u where c = 1) and d = 2";
        assertEquals(sub, sybase(1100, sub));
    }

    @Test
    void placeholdersTakeTheirValuesWhereTheyStand() {
        // The DB2 driver fills its SQL and date texts this way.
        StringBuffer sb = new StringBuffer();
        UtilStringFunctions.replaceStringDelimiters("?-x-?", new String[] {"?", "1", "2"}, sb, false);
        UtilStringFunctions.replaceStringDelimiters(" a = ? b", new String[] {"?", "1", "2"}, sb, true);
        assertEquals("1-x-2 a = '1' b", sb.toString());
    }

    @Test
    void malformedEscapeGivesTheDriversSyntaxError() {
        SQLException e = assertThrows(SQLException.class, () -> sybase(1100, "select {fn nosuch(x)} from t"));
        assertEquals("42000", e.getSQLState());
        assertEquals("[Cydarex JRun][Sybase JDBC Driver]Syntax error at token n, line 0 offset 4.", e.getMessage());
        e = assertThrows(SQLException.class, () -> sqlServer("select {fn ucase(x} from t"));
        assertEquals("[Cydarex JRun][SQLServer JDBC Driver]Unexpected end of escape, line 0 offset 0.", e.getMessage());
    }
}
