/*
 * Part of the TDS 5.0 stand-in for a Sybase SQL Server (see Tds5Server): the catalog procedures
 * that the Sybase driver's DatabaseMetaData calls, answered from H2's own catalog through its
 * JDBC DatabaseMetaData, in the column layouts the driver reads.
 */
package standin.tds;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.tds.Tds5Reply.Col;

final class Tds5Catalog {

    private static final Pattern ARGUMENT = Pattern.compile("\\s*('[^']*(?:''[^']*)*'|[^,\\s']+)\\s*(,|$)");

    private Tds5Catalog() {
    }

    /** The argument list of a procedure call: quoted strings, null, numbers, and @pN parameters. */
    static List<Object> arguments(String text, List<Object> params) throws SQLException {
        List<Object> args = new ArrayList<>();
        String rest = text.trim();
        int param = 0;
        while (!rest.isEmpty()) {
            Matcher m = ARGUMENT.matcher(rest);
            if (!m.lookingAt()) {
                throw new SQLException("Incorrect syntax near '" + rest + "'.", "42000", 42000);
            }
            String a = m.group(1);
            if (a.startsWith("'")) {
                args.add(a.substring(1, a.length() - 1).replace("''", "'"));
            } else if (a.equalsIgnoreCase("null")) {
                args.add(null);
            } else if (a.startsWith("@p")) {
                args.add(params.get(param++));
            } else {
                args.add(a);
            }
            rest = rest.substring(m.end()).trim();
        }
        return args;
    }

    private static String arg(List<Object> args, int i) {
        return i < args.size() && args.get(i) != null ? args.get(i).toString() : null;
    }

    /** A name pattern of the procedures ([c] quotes c) as a pattern of JDBC metadata (\ quotes). */
    private static String pattern(String p) {
        if (p == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (c == '[' && i + 2 < p.length() && p.charAt(i + 2) == ']') {
                c = p.charAt(i + 1);
                sb.append(c == '%' || c == '_' || c == '\\' ? "\\" : "").append(c);
                i += 2;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static Col col(String name, int jdbcType) {
        return Col.of(name, jdbcType, jdbcType == Types.VARCHAR ? 255 : 0, 0);
    }

    private static List<Col> cols(Object... nameAndType) {
        List<Col> cols = new ArrayList<>();
        for (int i = 0; i < nameAndType.length; i += 2) {
            cols.add(col((String) nameAndType[i], (Integer) nameAndType[i + 1]));
        }
        return cols;
    }

    /** Column i of the current row, booleans as 1 and 0 the way the procedures report flags. */
    private static Object get(ResultSet rs, int i) throws SQLException {
        Object v = rs.getObject(i);
        return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : v;
    }

    static void run(Tds5Session s, String proc, List<Object> args) throws SQLException {
        DatabaseMetaData md = s.h2.getMetaData();
        List<Object[]> rows = new ArrayList<>();
        String qualifier = arg(args, proc.equals("sp_tables") || proc.equals("sp_columns") || proc.equals("sp_stored_procedures") ? 2 : 99);
        if (qualifier != null && !qualifier.equals(s.server.database)) {
            s.procedureEnd(1, (proc.equals("sp_stored_procedures") ? "Procedure" : "Table") + " qualifier must be name of current database.");
            return;
        }
        switch (proc) {
        case "sp_server_info": {
            String[] names = { "DBMS_NAME", "DBMS_VER", "OWNER_TERM", "TABLE_TERM", "MAX_OWNER_NAME_LENGTH", "TABLE_LENGTH",
                "MAX_QUAL_LENGTH", "COLUMN_LENGTH", "IDENTIFIER_CASE", "TX_ISOLATION", "MULTI_RESULT_SETS", "ACCESSIBLE_TABLES",
                "USERID_LENGTH", "QUALIFIER_TERM", "ACCESSIBLE_SPROC", "MAX_INDEX_COLS", "DROP_COLUMN", "DDL_IN_TRANSACTION" };
            int[] ids = { 1, 2, 10, 11, 12, 13, 14, 15, 16, 17, 20, 22, 100, 101, 104, 105, 108, 110 };
            // The version after the first '/' is the dialect spoken: 12.0 brings ANSI outer joins, which H2 takes.
            Object[] values = { md.getDatabaseProductName(), "H2 stand-in/12.0.0/H2 " + md.getDatabaseProductVersion(),
                md.getSchemaTerm(), "table", md.getMaxSchemaNameLength(), md.getMaxTableNameLength(), md.getMaxCatalogNameLength(),
                md.getMaxColumnNameLength(), "MIXED", md.getDefaultTransactionIsolation(), md.supportsMultipleResultSets(),
                md.allTablesAreSelectable(), md.getMaxUserNameLength(), md.getCatalogTerm(), md.allProceduresAreCallable(),
                md.getMaxColumnsInIndex(), md.supportsAlterTableWithDropColumn(), md.supportsDataDefinitionAndDataManipulationTransactions() };
            // The attribute values come from H2's own metadata, so DBMS_NAME and DBMS_VER name H2
            // in this stub, unlike a real Sybase server, which reports its own product name and
            // version.
            for (int i = 0; i < ids.length; i++) {
                Object v = values[i];
                rows.add(new Object[] { ids[i], names[i], v instanceof Boolean ? ((Boolean) v ? "Y" : "N") : String.valueOf(v) });
            }
            s.result(cols("attribute_id", Types.INTEGER, "attribute_name", Types.VARCHAR, "attribute_value", Types.VARCHAR), rows);
            break;
        }
        case "sp_datatype_info": {
            List<Col> cols = cols("type_name", Types.VARCHAR, "data_type", Types.SMALLINT, "precision", Types.INTEGER,
                "literal_prefix", Types.VARCHAR, "literal_suffix", Types.VARCHAR, "create_params", Types.VARCHAR,
                "nullable", Types.SMALLINT, "case_sensitive", Types.SMALLINT, "searchable", Types.SMALLINT,
                "unsigned_attribute", Types.SMALLINT, "money", Types.SMALLINT, "auto_increment", Types.SMALLINT,
                "local_type_name", Types.VARCHAR, "minimum_scale", Types.SMALLINT, "maximum_scale", Types.SMALLINT,
                "sql_data_type", Types.SMALLINT, "sql_datetime_sub", Types.SMALLINT, "num_prec_radix", Types.SMALLINT);
            // The rows are H2's types as its getTypeInfo lists them, unlike a real Sybase server,
            // which answers with its own data types.
            try (ResultSet rs = md.getTypeInfo()) {
                while (rs.next()) {
                    Object[] row = new Object[cols.size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = get(rs, i + 1);
                    }
                    rows.add(row);
                }
            }
            s.result(cols, rows);
            break;
        }
        case "sp_tables": {
            String types = arg(args, 3);
            try (ResultSet rs = md.getTables(null, pattern(arg(args, 1)), pattern(arg(args, 0)), null)) {
                while (rs.next()) {
                    String type = "INFORMATION_SCHEMA".equals(rs.getString(2)) ? "SYSTEM TABLE"
                        : "BASE TABLE".equals(rs.getString(4)) ? "TABLE" : rs.getString(4);
                    if (types == null || types.contains("'" + type + "'")) {
                        rows.add(new Object[] { rs.getString(1), rs.getString(2), rs.getString(3), type, rs.getString(5) });
                    }
                }
            }
            s.result(cols("table_qualifier", Types.VARCHAR, "table_owner", Types.VARCHAR, "table_name", Types.VARCHAR,
                "table_type", Types.VARCHAR, "remarks", Types.VARCHAR), rows);
            break;
        }
        case "sp_columns": {
            List<Col> cols = cols("table_qualifier", Types.VARCHAR, "table_owner", Types.VARCHAR, "table_name", Types.VARCHAR,
                "column_name", Types.VARCHAR, "data_type", Types.SMALLINT, "type_name", Types.VARCHAR, "precision", Types.INTEGER,
                "length", Types.INTEGER, "scale", Types.SMALLINT, "radix", Types.SMALLINT, "nullable", Types.SMALLINT,
                "remarks", Types.VARCHAR, "ss_data_type", Types.SMALLINT, "colid", Types.SMALLINT, "column_def", Types.VARCHAR,
                "sql_data_type", Types.SMALLINT, "sql_datetime_sub", Types.SMALLINT, "char_octet_length", Types.INTEGER,
                "ordinal_position", Types.INTEGER, "is_nullable", Types.VARCHAR);
            try (ResultSet rs = md.getColumns(null, pattern(arg(args, 1)), pattern(arg(args, 0)), pattern(arg(args, 3)))) {
                while (rs.next()) {
                    Object[] row = new Object[cols.size()];
                    for (int i = 0; i < 12; i++) {
                        row[i] = get(rs, i + 1);
                    }
                    row[7] = row[7] == null ? row[6] : row[7];
                    row[12] = Col.of("", rs.getInt(5), rs.getInt(7), rs.getInt(9)).type;
                    row[13] = rs.getInt(17);
                    for (int i = 14; i < 20; i++) {
                        row[i] = get(rs, i - 1);
                    }
                    row[15] = rs.getInt(5);
                    rows.add(row);
                }
            }
            s.result(cols, rows);
            break;
        }
        case "sp_stored_procedures": {
            try (ResultSet rs = md.getProcedures(null, pattern(arg(args, 1)), pattern(arg(args, 0)))) {
                while (rs.next()) {
                    rows.add(new Object[] { rs.getString(1), rs.getString(2), rs.getString(3) + ";1", null, null, null,
                        rs.getString(7), rs.getShort(8) });
                }
            }
            s.result(cols("procedure_qualifier", Types.VARCHAR, "procedure_owner", Types.VARCHAR, "procedure_name", Types.VARCHAR,
                "num_input_params", Types.INTEGER, "num_output_params", Types.INTEGER, "num_result_sets", Types.INTEGER,
                "remarks", Types.VARCHAR, "procedure_type", Types.SMALLINT), rows);
            break;
        }
        default:
            s.reply.eed(2812, 16, "42000", "Stored procedure '" + proc + "' not found.").done(Tds5Reply.DONE_ERROR, 0);
            return;
        }
        s.procedureEnd(0, null);
    }
}
