package cydarex.jrun.db.jdbc.base;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import org.h2.tools.SimpleResultSet;

/**
 * Procedures for the DRDA stand-in's H2, as its header describes them: one row, column i being
 * parameter i after the call, further columns the SELECT of each cursor left to the caller.
 */
public class DB2Procedures {
    static SimpleResultSet row(Connection c, Object[][] columns) throws SQLException {
        SimpleResultSet rs = new SimpleResultSet();
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            rs.addColumn((String) columns[i][0], (Integer) columns[i][1], 20, 0);
            values[i] = columns[i][2];
        }
        if (!c.getMetaData().getURL().startsWith("jdbc:columnlist:"))
            rs.addRow(values);
        return rs;
    }

    /** (IN A INTEGER, OUT B INTEGER, INOUT C VARCHAR(20)): B = 2 * A, C = C followed by A */
    public static ResultSet twice(Connection c, Integer a, Integer b, String text) throws SQLException {
        return row(c, new Object[][] {{"A", Types.INTEGER, a}, {"B", Types.INTEGER, a == null ? null : 2 * a},
            {"C", Types.VARCHAR, text + a}});
    }

    /** (IN N INTEGER) with two result sets: 1 to N, and the packages of collection COLL */
    public static ResultSet twoSets(Connection c, Integer n) throws SQLException {
        return row(c, new Object[][] {{"N", Types.INTEGER, n},
            {"SET1", Types.VARCHAR, "SELECT X FROM SYSTEM_RANGE(1, " + n + ")"},
            {"SET2", Types.VARCHAR, "SELECT PKGNAME, ISOLATION FROM SYSCAT.PACKAGES WHERE PKGSCHEMA = 'COLL'"}});
    }
}
