/*
 * Part of the stand-in for a SQL Server 7.0 database server (see Tds7Server): the catalog procedures
 * that the driver's DatabaseMetaData calls, answered from H2's INFORMATION_SCHEMA in the ODBC column
 * layouts, with sp_server_info from H2's metadata and sp_datatype_info from the T-SQL type table.
 * A database is an H2 schema and every owner is dbo.
 */
package standin.tds;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import org.h2.tools.SimpleResultSet;

final class Tds7Catalog {
	private static final int V = Types.VARCHAR, S = Types.SMALLINT, I = Types.INTEGER;
	private static final Map<String, String[]> PARAMS = Map.of(
		"sp_tables", new String[] {"table_name", "table_owner", "table_qualifier", "table_type"},
		"sp_columns", new String[] {"table_name", "table_owner", "table_qualifier", "column_name", "odbcver"},
		"sp_pkeys", new String[] {"table_name", "table_owner", "table_qualifier"},
		"sp_fkeys", new String[] {"pktable_name", "pktable_owner", "pktable_qualifier", "fktable_name", "fktable_owner", "fktable_qualifier"},
		"sp_statistics", new String[] {"table_name", "table_owner", "table_qualifier", "index_name", "is_unique", "accuracy"},
		"sp_stored_procedures", new String[] {"sp_name", "sp_owner", "sp_qualifier"},
		"sp_sproc_columns", new String[] {"procedure_name", "procedure_owner", "procedure_qualifier", "column_name", "odbcver"},
		"sp_datatype_info", new String[] {"data_type", "odbcver"},
		"sp_server_info", new String[] {"attribute_id"});

	private Tds7Catalog() {
	}

	/** The parameter names of a catalog procedure, or null if there is none of that name. */
	static String[] params(String procedure) {
		return PARAMS.get(procedure);
	}

	static ResultSet call(Tds7Session s, String procedure, Object[] a) throws SQLException {
		Connection db = s.db;
		String database = a.length > 2 && a[2] != null ? a[2].toString() : db.getSchema();
		switch (procedure) {
			case "sp_tables": return tables(db, a, database);
			case "sp_columns": return columns(s, a, database);
			case "sp_pkeys": {
				SimpleResultSet r = result("TABLE_QUALIFIER", V, "TABLE_OWNER", V, "TABLE_NAME", V, "COLUMN_NAME", V, "KEY_SEQ", S, "PK_NAME", V);
				for (Object[] k : query(db, "SELECT c.TABLE_SCHEMA, c.TABLE_NAME, k.COLUMN_NAME, k.ORDINAL_POSITION, c.CONSTRAINT_NAME"
					+ " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS c JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE k"
					+ " ON k.CONSTRAINT_SCHEMA = c.CONSTRAINT_SCHEMA AND k.CONSTRAINT_NAME = c.CONSTRAINT_NAME"
					+ " WHERE c.CONSTRAINT_TYPE = 'PRIMARY KEY' AND c.TABLE_SCHEMA = ? AND c.TABLE_NAME = ? AND 'dbo' LIKE ? ESCAPE '\\'"
					+ " ORDER BY k.ORDINAL_POSITION", database, a[0], like(a[1])))
					r.addRow(k[0], "dbo", k[1], k[2], k[3], k[4]);
				return r;
			}
			case "sp_fkeys": return foreignKeys(db, a);
			case "sp_statistics": return statistics(db, a, database);
			case "sp_stored_procedures": case "sp_sproc_columns": return procedures(s, procedure, a, database);
			case "sp_datatype_info": return types(a);
			default: return serverInfo(db, a);
		}
	}

	private static SimpleResultSet tables(Connection db, Object[] a, String database) throws SQLException {
		SimpleResultSet r = result("TABLE_QUALIFIER", V, "TABLE_OWNER", V, "TABLE_NAME", V, "TABLE_TYPE", V, "REMARKS", V);
		if ("%".equals(a[2]) && "".equals(a[0]) && "".equals(a[1])) {
			for (Object[] d : query(db, "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA"
				+ " WHERE SCHEMA_NAME <> 'INFORMATION_SCHEMA' ORDER BY SCHEMA_NAME"))
				r.addRow(d[0], null, null, null, null);
			return r;
		}
		String wanted = a[3] == null ? null : a[3].toString().toUpperCase(Locale.ROOT);
		// Every table is reported with owner dbo, unlike SQL Server, which gives the owning user.
		// The owner pattern only decides whether all matching rows come back or none.
		for (Object[] t : query(db, "SELECT TABLE_SCHEMA, TABLE_NAME, TABLE_TYPE, REMARKS FROM INFORMATION_SCHEMA.TABLES"
			+ " WHERE TABLE_SCHEMA = ? AND TABLE_NAME LIKE ? ESCAPE '\\' AND 'dbo' LIKE ? ESCAPE '\\' ORDER BY TABLE_TYPE, TABLE_NAME",
			database, like(a[0]), like(a[1]))) {
			String type = "VIEW".equals(t[2]) ? "VIEW" : "TABLE";
			if (wanted == null || wanted.contains("'" + type + "'"))
				r.addRow(t[0], "dbo", t[1], type, t[3]);
		}
		return r;
	}

	private static SimpleResultSet columns(Tds7Session s, Object[] a, String database) throws SQLException {
		SimpleResultSet r = result("TABLE_QUALIFIER", V, "TABLE_OWNER", V, "TABLE_NAME", V, "COLUMN_NAME", V, "DATA_TYPE", S,
			"TYPE_NAME", V, "PRECISION", I, "LENGTH", I, "SCALE", S, "RADIX", S, "NULLABLE", S, "REMARKS", V, "COLUMN_DEF", V,
			"SQL_DATA_TYPE", S, "SQL_DATETIME_SUB", S, "CHAR_OCTET_LENGTH", I, "ORDINAL_POSITION", I, "IS_NULLABLE", V);
		if (!matches(s.db, "dbo", like(a[1])))
			return r;
		try (ResultSet c = s.db.getMetaData().getColumns(null, database, like(a[0]), like(a[3]))) {
			while (c.next()) {
				String table = c.getString("TABLE_NAME"), column = c.getString("COLUMN_NAME");
				boolean nullable = c.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls;
				long size = c.getInt("DATA_TYPE") == Types.BIGINT ? 19 : c.getLong("COLUMN_SIZE");
				Tds7Type t = Tds7Type.of(Tds7Type.nameOf(c.getInt("DATA_TYPE"), s.domain(database, table, column), size), size,
					c.getInt("DECIMAL_DIGITS"), nullable);
				Object[] type = type(t);
				r.addRow(database, "dbo", table, column, type[0], type[1], type[2], type[3], type[4], type[5], nullable ? 1 : 0,
					c.getString("REMARKS"), c.getString("COLUMN_DEF"), t.name.equals("datetime") ? 9 : type[0],
					t.name.equals("datetime") ? 3 : null, t.name.matches(".*(char|binary|text|image)") ? type[3] : null,
					c.getInt("ORDINAL_POSITION"), nullable ? "YES" : "NO");
			}
		}
		return r;
	}

	/** DATA_TYPE, TYPE_NAME, PRECISION, LENGTH, SCALE and RADIX of a T-SQL type. */
	private static Object[] type(Tds7Type t) {
		Object[] tsql = Tds7Type.tsql(t.name);
		boolean decimal = t.type == Tds7Type.DECIMALN || t.type == Tds7Type.NUMERICN || t.type == Tds7Type.MONEYN;
		boolean number = decimal || tsql[3] == null && !t.name.matches("bit|.*binary|image");
		int length = t.isLong() ? t.size : decimal ? t.precision + 2 : t.size;
		return new Object[] {tsql[1], t.name, t.precision, length, number || t.name.equals("datetime") ? t.scale : null,
			number ? 10 : null};
	}

	private static SimpleResultSet foreignKeys(Connection db, Object[] a) throws SQLException {
		SimpleResultSet r = result("PKTABLE_QUALIFIER", V, "PKTABLE_OWNER", V, "PKTABLE_NAME", V, "PKCOLUMN_NAME", V,
			"FKTABLE_QUALIFIER", V, "FKTABLE_OWNER", V, "FKTABLE_NAME", V, "FKCOLUMN_NAME", V, "KEY_SEQ", S, "UPDATE_RULE", S,
			"DELETE_RULE", S, "FK_NAME", V, "PK_NAME", V, "DEFERRABILITY", S);
		String database = db.getSchema();
		for (Object[] k : query(db, "SELECT p.TABLE_SCHEMA, p.TABLE_NAME, p.COLUMN_NAME, f.TABLE_SCHEMA, f.TABLE_NAME, f.COLUMN_NAME,"
			+ " f.ORDINAL_POSITION, c.UPDATE_RULE, c.DELETE_RULE, c.CONSTRAINT_NAME, c.UNIQUE_CONSTRAINT_NAME"
			+ " FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS c JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE f"
			+ " ON f.CONSTRAINT_SCHEMA = c.CONSTRAINT_SCHEMA AND f.CONSTRAINT_NAME = c.CONSTRAINT_NAME"
			+ " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE p ON p.CONSTRAINT_SCHEMA = c.UNIQUE_CONSTRAINT_SCHEMA"
			+ " AND p.CONSTRAINT_NAME = c.UNIQUE_CONSTRAINT_NAME AND p.ORDINAL_POSITION = f.POSITION_IN_UNIQUE_CONSTRAINT"
			+ " WHERE p.TABLE_NAME = COALESCE(?, p.TABLE_NAME) AND p.TABLE_SCHEMA = ? AND 'dbo' LIKE ? ESCAPE '\\'"
			+ " AND f.TABLE_NAME = COALESCE(?, f.TABLE_NAME) AND f.TABLE_SCHEMA = ? AND 'dbo' LIKE ? ESCAPE '\\'"
			+ " ORDER BY f.TABLE_NAME, c.CONSTRAINT_NAME, f.ORDINAL_POSITION", a[0], a[2] == null ? database : a[2], like(a[1]),
			a[3], a[5] == null ? database : a[5], like(a[4])))
			r.addRow(k[0], "dbo", k[1], k[2], k[3], "dbo", k[4], k[5], k[6], rule(k[7]), rule(k[8]), k[9], k[10],
				DatabaseMetaData.importedKeyNotDeferrable);
		return r;
	}

	private static int rule(Object rule) {
		switch (String.valueOf(rule)) {
			case "CASCADE": return DatabaseMetaData.importedKeyCascade;
			case "SET NULL": return DatabaseMetaData.importedKeySetNull;
			case "SET DEFAULT": return DatabaseMetaData.importedKeySetDefault;
			case "RESTRICT": return DatabaseMetaData.importedKeyRestrict;
			default: return DatabaseMetaData.importedKeyNoAction;
		}
	}

	/**
	 * The accuracy argument in a[5] is never read, and index rows leave CARDINALITY and PAGES
	 * null. SQL Server fills both for indexes.
	 */
	private static SimpleResultSet statistics(Connection db, Object[] a, String database) throws SQLException {
		SimpleResultSet r = result("TABLE_QUALIFIER", V, "TABLE_OWNER", V, "TABLE_NAME", V, "NON_UNIQUE", S,
			"INDEX_QUALIFIER", V, "INDEX_NAME", V, "TYPE", S, "SEQ_IN_INDEX", S, "COLUMN_NAME", V, "COLLATION", V,
			"CARDINALITY", I, "PAGES", I, "FILTER_CONDITION", V);
		for (Object[] t : query(db, "SELECT TABLE_NAME, CAST(ROW_COUNT_ESTIMATE AS INT) FROM INFORMATION_SCHEMA.TABLES"
			+ " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND 'dbo' LIKE ? ESCAPE '\\'", database, a[0], like(a[1])))
			r.addRow(database, "dbo", t[0], null, null, null, DatabaseMetaData.tableIndexStatistic, null, null, null, t[1], null, null);
		for (Object[] i : query(db, "SELECT x.TABLE_NAME, x.INDEX_NAME, x.INDEX_TYPE_NAME, c.ORDINAL_POSITION, c.COLUMN_NAME,"
			+ " c.ORDERING_SPECIFICATION, c.IS_UNIQUE FROM INFORMATION_SCHEMA.INDEXES x JOIN INFORMATION_SCHEMA.INDEX_COLUMNS c"
			+ " ON c.INDEX_SCHEMA = x.INDEX_SCHEMA AND c.INDEX_NAME = x.INDEX_NAME WHERE x.TABLE_SCHEMA = ? AND x.TABLE_NAME = ?"
			+ " AND 'dbo' LIKE ? ESCAPE '\\' AND x.INDEX_NAME LIKE ? ESCAPE '\\' AND (c.IS_UNIQUE OR ? <> 'Y')"
			+ " ORDER BY c.IS_UNIQUE DESC, x.INDEX_NAME, c.ORDINAL_POSITION", database, a[0], like(a[1]), like(a[3]),
			String.valueOf(a[4])))
			r.addRow(database, "dbo", i[0], Boolean.TRUE.equals(i[6]) ? 0 : 1, i[0], i[1],
				"PRIMARY KEY".equals(i[2]) ? DatabaseMetaData.tableIndexClustered : DatabaseMetaData.tableIndexOther, i[3], i[4],
				"DESC".equals(i[5]) ? "D" : "A", null, null, null);
		return r;
	}

	/** sp_stored_procedures and sp_sproc_columns over the server's stored procedures. */
	private static SimpleResultSet procedures(Tds7Session s, String procedure, Object[] a, String database) throws SQLException {
		boolean columns = procedure.equals("sp_sproc_columns");
		SimpleResultSet r = columns
			? result("PROCEDURE_QUALIFIER", V, "PROCEDURE_OWNER", V, "PROCEDURE_NAME", V, "COLUMN_NAME", V, "COLUMN_TYPE", S,
				"DATA_TYPE", S, "TYPE_NAME", V, "PRECISION", I, "LENGTH", I, "SCALE", S, "RADIX", S, "NULLABLE", S, "REMARKS", V)
			: result("PROCEDURE_QUALIFIER", V, "PROCEDURE_OWNER", V, "PROCEDURE_NAME", V, "NUM_INPUT_PARAMS", I,
				"NUM_OUTPUT_PARAMS", I, "NUM_RESULT_SETS", I, "REMARKS", V, "PROCEDURE_TYPE", S);
		Map<String, Tds7Session.Procedure> found = new TreeMap<>();
		for (Map.Entry<String, Tds7Session.Procedure> e : s.server.procedures.entrySet())
			if (e.getKey().equals((database + "." + e.getValue().name).toUpperCase(Locale.ROOT))
				&& matches(s.db, e.getValue().name, like(a[0])) && matches(s.db, "dbo", like(a[1])))
				found.put(e.getValue().name, e.getValue());
		for (Tds7Session.Procedure p : found.values()) {
			if (!columns) {
				r.addRow(database, "dbo", p.name + ";1", -1, -1, -1, null, DatabaseMetaData.procedureReturnsResult);
				continue;
			}
			List<Object[]> params = new ArrayList<>();
			params.add(new Object[] {"@RETURN_VALUE", DatabaseMetaData.procedureColumnReturn, Tds7Type.declared("int")});
			for (Tds7Session.Var v : p.params)
				params.add(new Object[] {"@" + v.name, v.output ? DatabaseMetaData.procedureColumnInOut : DatabaseMetaData.procedureColumnIn, v.type});
			for (Object[] c : params)
				if (matches(s.db, c[0].toString(), like(a[3]))) {
					Object[] t = type((Tds7Type) c[2]);
					r.addRow(database, "dbo", p.name + ";1", c[0], c[1], t[0], t[1], t[2], t[3], t[4], t[5],
						DatabaseMetaData.procedureNullable, null);
				}
		}
		return r;
	}

	/** sp_datatype_info from the T-SQL type table. */
	private static SimpleResultSet types(Object[] a) {
		SimpleResultSet r = result("TYPE_NAME", V, "DATA_TYPE", S, "PRECISION", I, "LITERAL_PREFIX", V, "LITERAL_SUFFIX", V,
			"CREATE_PARAMS", V, "NULLABLE", S, "CASE_SENSITIVE", S, "SEARCHABLE", S, "UNSIGNED_ATTRIBUTE", S, "MONEY", S,
			"AUTO_INCREMENT", S, "LOCAL_TYPE_NAME", V, "MINIMUM_SCALE", S, "MAXIMUM_SCALE", S, "SQL_DATA_TYPE", S,
			"SQL_DATETIME_SUB", S, "NUM_PREC_RADIX", I, "INTERVAL_PRECISION", S, "USERTYPE", S);
		List<Object[]> sorted = new ArrayList<>(List.of(Tds7Type.TSQL));
		sorted.sort((x, y) -> (Integer) x[1] - (Integer) y[1]);
		for (Object[] t : sorted) {
			if (a[0] != null && ((Number) a[0]).intValue() != 0 && ((Number) a[0]).intValue() != (Integer) t[1])
				continue;
			Object[] info = type(Tds7Type.of((String) t[0], (Integer) t[2], 0, true));
			boolean text = t[0].toString().matches(".*(char|text)");
			boolean money = t[0].toString().endsWith("money");
			Integer scale = info[4] == null || money ? (Integer) info[4] : Integer.valueOf(0);
			r.addRow(t[0], t[1], t[2], t[3], t[4], t[5], DatabaseMetaData.typeNullable, text ? 1 : 0,
				t[0].toString().matches("text|ntext|image") ? DatabaseMetaData.typePredChar : DatabaseMetaData.typeSearchable,
				info[5] == null ? null : t[0].equals("tinyint") ? 1 : 0, money ? 1 : 0, info[5] == null ? null : 0, t[0],
				scale, scale == null ? null : t[5] != null ? 38 : info[4], t[0].equals("datetime") ? 9 : t[1],
				t[0].equals("datetime") ? 3 : null, info[5], null, null);
		}
		return r;
	}

	/** sp_server_info from H2's metadata and settings. */
	private static SimpleResultSet serverInfo(Connection db, Object[] a) throws SQLException {
		DatabaseMetaData md = db.getMetaData();
		// Only these nine attributes exist here, and DBMS_NAME and DBMS_VER describe H2. SQL
		// Server reports its own name and version and many more attributes.
		Object[][] rows = {{1, "DBMS_NAME", "SQL Server stand-in on " + md.getDatabaseProductName()},
			{2, "DBMS_VER", md.getDatabaseProductVersion()}, {10, "OWNER_TERM", "owner"}, {11, "TABLE_TERM", "table"},
			{16, "IDENTIFIER_CASE", md.storesMixedCaseIdentifiers() ? "MIXED" : "SENSITIVE"},
			{17, "TX_ISOLATION", String.valueOf(db.getTransactionIsolation())},
			{20, "MULTI_RESULT_SETS", md.supportsMultipleResultSets() ? "Y" : "N"}, {101, "QUALIFIER_TERM", "database"},
			{110, "DDL_IN_TRANSACTION", md.dataDefinitionCausesTransactionCommit() ? "N" : "Y"}};
		SimpleResultSet r = result("attribute_id", I, "attribute_name", V, "attribute_value", V);
		for (Object[] row : rows)
			if (a[0] == null || a[0].equals(row[0]))
				r.addRow(row);
		return r;
	}

	private static SimpleResultSet result(Object... columns) {
		SimpleResultSet r = new SimpleResultSet();
		for (int i = 0; i < columns.length; i += 2)
			r.addColumn((String) columns[i], (Integer) columns[i + 1], (Integer) columns[i + 1] == V ? 128 : 0, 0);
		return r;
	}

	private static List<Object[]> query(Connection db, String sql, Object... values) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Object[] row = new Object[rs.getMetaData().getColumnCount()];
					for (int i = 0; i < row.length; i++)
						row[i] = rs.getObject(i + 1);
					rows.add(row);
				}
			}
		}
		return rows;
	}

	private static boolean matches(Connection db, String value, String pattern) throws SQLException {
		return !query(db, "SELECT 1 WHERE CAST(? AS VARCHAR) LIKE ? ESCAPE '\\'", value, pattern).isEmpty();
	}

	/** A T-SQL LIKE pattern ([_] and [%] stand for the characters) as one for H2 with \ as escape; null is %. */
	private static String like(Object pattern) {
		return pattern == null ? "%" : pattern.toString().replace("\\", "\\\\").replace("[_]", "\\_").replace("[%]", "\\%");
	}
}
