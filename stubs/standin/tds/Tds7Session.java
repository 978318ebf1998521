/*
 * Part of the stand-in for a SQL Server 7.0 database server (see Tds7Server): one client connection.
 * It reads TDS 7.0 messages (login, SQL batch, RPC, logout), hands each statement to H2 and writes
 * the reply tokens from what H2 returned. What T-SQL has and H2 lacks is done here: the session SET
 * options, USE, CREATE DATABASE, COMMIT/ROLLBACK, EXEC, sp_executesql, and CREATE PROCEDURE, whose
 * body is statements separated by ';' (SET or SELECT @v = ..., RETURN, and SQL with @variables for
 * H2). The statements of a batch are separated by ';'. The catalog procedures are in Tds7Catalog.
 */
package standin.tds;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Tds7Session implements Runnable {
	static final int PACKET_SIZE = 4096;
	private static final int DONE = 0xFD, DONEPROC = 0xFE, DONEINPROC = 0xFF, ERROR = 0xAA, INFO = 0xAB;
	private static final Pattern SET = Pattern.compile("(?is)SET\\s+(TRANSACTION\\s+ISOLATION\\s+LEVEL|\\w+)\\s+"
		+ "(READ\\s+(?:UN)?COMMITTED|REPEATABLE\\s+READ|SERIALIZABLE|ON|OFF|-?\\d+)\\b\\s*");
	private static final Pattern FMTONLY_END = Pattern.compile("(?is)\\s+SET\\s+FMTONLY\\s+(ON|OFF)\\s*$");
	private static final Pattern TRAN = Pattern.compile("(?is)(?:IF\\s+@@TRANCOUNT\\s*>\\s*0\\s+)?(COMMIT|ROLLBACK)(?:\\s+(?:TRAN|TRANSACTION|WORK))?");
	private static final Pattern ASSIGN = Pattern.compile("(?is)(?:SET|SELECT)\\s+@(\\w+)\\s*=\\s*(.*)");
	private static final Pattern CREATE_PROC = Pattern.compile("(?is)\\s*CREATE\\s+PROC(?:EDURE)?\\s+([\\w.\\[\\]]+)\\s*(.*?)\\s*\\bAS\\b(.*)");
	private static final Pattern PARAM = Pattern.compile("(?is)@(\\w+)\\s+(.+?)(?:\\s*=\\s*(.+?))?(\\s+OUT(?:PUT)?)?");
	private static final Pattern CALL = Pattern.compile("(?is)\\s*(?:@(\\w+)\\s*=\\s*)?([\\w.\\[\\]#]+)\\s*(.*)");
	private static final Map<String, Integer> COMMANDS = Map.of("SELECT", 193, "INSERT", 195, "DELETE", 196,
		"UPDATE", 197, "CREATE", 198, "DROP", 199, "ALTER", 216);

	/** A variable, a procedure parameter or an RPC parameter. */
	static final class Var {
		final String name;
		final Tds7Type type;
		Object value;
		boolean output;

		Var(String name, Tds7Type type, Object value, boolean output) {
			this.name = name;
			this.type = type;
			this.value = value;
			this.output = output;
		}
	}

	/** An argument of EXEC: a value or a @variable, by position or by name. */
	private static final class Arg {
		String name, var;
		Object value;
		boolean output;
	}

	static final class Procedure {
		final String name;
		final List<Var> params;
		final String body;

		Procedure(String name, List<Var> params, String body) {
			this.name = name;
			this.params = params;
			this.body = body;
		}
	}

	final Tds7Server server;
	Connection db;
	private final Socket socket;
	private final Tds7Type.Reply reply = new Tds7Type.Reply();
	private DataInputStream in;
	private int messageType, textSize = Integer.MAX_VALUE, rowCount;
	private boolean fmtOnly, noCount;

	Tds7Session(Tds7Server server, Socket socket) {
		this.server = server;
		this.socket = socket;
	}

	public void run() {
		try (Socket s = socket) {
			in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			for (byte[] m; (m = readMessage()) != null && messageType != 13;) {
				ByteBuffer b = ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN);
				if (messageType == 16)
					login(b);
				else if (db != null && messageType == 1)
					batch(new String(m, StandardCharsets.UTF_16LE));
				else if (db != null && messageType == 3)
					rpc(b);
				else
					break;
				reply.send(out, PACKET_SIZE);
				if (db == null)
					break;
			}
		} catch (IOException e) {
			// the client went away
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			server.closed(socket);
			try {
				if (db != null)
					db.close();
			} catch (SQLException e) {
				// already gone
			}
		}
	}

	/** Reads the packets of one message; null at the end of the stream. */
	private byte[] readMessage() throws IOException {
		ByteArrayOutputStream m = new ByteArrayOutputStream();
		int status;
		do {
			int type = in.read();
			if (type < 0)
				return null;
			messageType = type;
			status = in.readUnsignedByte();
			byte[] p = new byte[in.readUnsignedShort() - 8];
			in.skipNBytes(4);
			in.readFully(p);
			m.write(p);
		} while ((status & 1) == 0);
		return m.toByteArray();
	}

	/** LOGIN7: the login is an H2 user; the database, if given, is used at once. */
	private void login(ByteBuffer b) {
		String user = field(b, 40), database = field(b, 68);
		byte[] pw = new byte[2 * (b.getShort(46) & 0xFFFF)];
		b.position(b.getShort(44) & 0xFFFF);
		b.get(pw);
		for (int i = 0; i < pw.length; i++) {
			int x = pw[i] ^ 0xA5;
			pw[i] = (byte) (((x & 0x0F) << 4) | ((x & 0xF0) >> 4));
		}
		try {
			db = DriverManager.getConnection(server.url, user, new String(pw, StandardCharsets.UTF_16LE));
		} catch (SQLException e) {
			reply.message(ERROR, 18456, 14, "Login failed for user '" + user + "'.", "");
			reply.done(DONE, 2, 0, 0);
			return;
		}
		try {
			if (database.isEmpty())
				changed("");
			else
				use(database);
			DatabaseMetaData md = db.getMetaData();
			String program = md.getDatabaseProductName();
			reply.b(0xAD);
			reply.s(1 + 4 + 1 + 2 * program.length() + 4);
			reply.b(1);
			reply.bytes(new byte[] {7, 0, 0, 0});
			reply.bvar(program);
			// The LOGINACK names H2 and gives H2's version, where SQL Server 7.0 names itself and
			// reports version 7.00.
			reply.bytes(new byte[] {(byte) md.getDatabaseMajorVersion(), (byte) md.getDatabaseMinorVersion(), 0, 0});
			// The packet size is always 4096, and the size the client asks for in LOGIN7 is never
			// read; SQL Server grants the requested size within its limits.
			reply.envchange(4, String.valueOf(PACKET_SIZE), String.valueOf(PACKET_SIZE));
			reply.done(DONE, 0, 0, 0);
		} catch (SQLException e) {
			reply.message(ERROR, 4060, 11, "Cannot open database '" + database + "' requested by the login. " + text(e), "");
			reply.done(DONE, 2, 0, 0);
			try {
				db.close();
			} catch (SQLException x) {
				// nothing more to do
			}
			db = null;
		}
	}

	private static String field(ByteBuffer b, int at) {
		byte[] a = new byte[2 * (b.getShort(at + 2) & 0xFFFF)];
		b.position(b.getShort(at) & 0xFFFF);
		b.get(a);
		return new String(a, StandardCharsets.UTF_16LE);
	}

	private void batch(String text) {
		run(text, new HashMap<>(), false, true);
		if (!reply.hasDone())
			reply.done(DONE, 0, 0, 0);
	}

	/** An RPC: sp_executesql, a catalog procedure or a stored procedure, with its OUTPUT parameters. */
	private void rpc(ByteBuffer b) {
		String name = ucs2(b, b.getShort() & 0xFFFF);
		b.getShort(); // option flags
		List<Var> params = new ArrayList<>();
		while (b.hasRemaining()) {
			String pname = ucs2(b, b.get() & 0xFF);
			boolean output = (b.get() & 1) != 0;
			Tds7Type t = Tds7Type.readInfo(b);
			params.add(new Var(pname, t, t.readValue(b), output));
		}
		List<Var> outputs = new ArrayList<>();
		int status = 0;
		if (name.equalsIgnoreCase("sp_executesql")) {
			Map<String, Var> vars = new HashMap<>();
			List<Var> declared = params.size() > 1 ? declarations((String) params.get(1).value) : List.of();
			for (int i = 0; i < declared.size(); i++) {
				Var d = declared.get(i), p = i + 2 < params.size() ? params.get(i + 2) : null;
				d.value = p == null ? null : p.value;
				d.output &= p != null && p.output;
				vars.put(key(d.name), d);
				if (d.output)
					outputs.add(d);
			}
			run((String) params.get(0).value, vars, true, false);
		} else {
			List<Arg> args = new ArrayList<>();
			for (Var p : params) {
				Arg a = new Arg();
				a.name = p.name.isEmpty() ? null : p.name.substring(1);
				a.value = p.value;
				a.output = p.output;
				args.add(a);
			}
			try {
				status = call(name, args, new HashMap<>(), outputs);
			} catch (SQLException e) {
				error(e, DONEINPROC);
			}
		}
		reply.b(0x79);
		reply.i(status);
		int ordinal = 0;
		for (Var v : outputs) {
			reply.b(0xAC);
			reply.s(++ordinal);
			reply.bvar("@" + v.name);
			reply.b(1);
			reply.s(0);
			reply.s(1);
			v.type.writeInfo(reply, null);
			try {
				v.type.write(reply, v.value, textSize);
			} catch (SQLException | RuntimeException e) {
				throw new IllegalStateException("OUTPUT value of @" + v.name, e);
			}
		}
		reply.done(DONEPROC, 0, 0xE0, 0);
	}

	private static String ucs2(ByteBuffer b, int chars) {
		byte[] a = new byte[2 * chars];
		b.get(a);
		return new String(a, StandardCharsets.UTF_16LE);
	}

	private static String key(String name) {
		return (name.startsWith("@") ? name.substring(1) : name).toUpperCase(Locale.ROOT);
	}

	/** "@P1 int OUTPUT ,@P2 varchar(8000)" as variables. */
	private static List<Var> declarations(String decl) {
		List<Var> vars = new ArrayList<>();
		for (String d : split(decl, ',')) {
			Matcher m = PARAM.matcher(d.trim());
			if (m.matches())
				vars.add(new Var(m.group(1), Tds7Type.declared(m.group(2)), m.group(3) == null ? null : literal(m.group(3)),
					m.group(4) != null));
		}
		return vars;
	}

	/** Runs a batch or a procedure body; returns the value of RETURN, or null. */
	private Integer run(String text, Map<String, Var> vars, boolean inProc, boolean batch) {
		int token = inProc ? DONEINPROC : DONE;
		if (CREATE_PROC.matcher(text).matches()) {
			try {
				createProcedure(text, token);
			} catch (SQLException e) {
				error(e, token);
			}
			return null;
		}
		boolean first = batch;
		for (String stmt : split(text, ';')) {
			if (stmt.trim().isEmpty())
				continue;
			try {
				Integer r = statement(stmt.trim(), vars, inProc, first);
				if (r != null)
					return r;
			} catch (SQLException e) {
				error(e, token);
			}
			first = false;
		}
		return null;
	}

	private Integer statement(String s, Map<String, Var> vars, boolean inProc, boolean first) throws SQLException {
		for (Matcher m; (m = SET.matcher(s)).lookingAt();) {
			set(m.group(1).replaceAll("\\s+", " ").toUpperCase(Locale.ROOT), m.group(2).replaceAll("\\s+", " ").toUpperCase(Locale.ROOT));
			s = s.substring(m.end());
		}
		Matcher end = FMTONLY_END.matcher(s);
		String after = end.find() ? end.group(1) : null;
		try {
			return s.isEmpty() ? null : body((after == null ? s : s.substring(0, end.start())).trim(), vars, inProc, first);
		} finally {
			if (after != null)
				fmtOnly = after.equalsIgnoreCase("ON");
		}
	}

	private void set(String option, String value) throws SQLException {
		boolean on = value.equals("ON");
		switch (option) {
			// A TEXTSIZE of 0 or less lifts the limit here, while SQL Server resets TEXTSIZE 0 to
			// its default of 4 KB.
			case "TEXTSIZE": textSize = Integer.parseInt(value) <= 0 ? Integer.MAX_VALUE : Integer.parseInt(value); break;
			case "ROWCOUNT": rowCount = Integer.parseInt(value); break;
			case "FMTONLY": fmtOnly = on; break;
			case "NOCOUNT": noCount = on; break;
			case "IMPLICIT_TRANSACTIONS": db.setAutoCommit(!on); break;
			case "TRANSACTION ISOLATION LEVEL":
				db.setTransactionIsolation(value.equals("READ UNCOMMITTED") ? Connection.TRANSACTION_READ_UNCOMMITTED
					: value.equals("REPEATABLE READ") ? Connection.TRANSACTION_REPEATABLE_READ
					: value.equals("SERIALIZABLE") ? Connection.TRANSACTION_SERIALIZABLE : Connection.TRANSACTION_READ_COMMITTED);
				break;
			default: // QUOTED_IDENTIFIER, ANSI_NULLS and the like: H2 behaves so already
		}
	}

	private Integer body(String s, Map<String, Var> vars, boolean inProc, boolean first) throws SQLException {
		String[] w = s.split("\\s+", 3);
		String w0 = w[0].toUpperCase(Locale.ROOT), w1 = w.length > 1 ? w[1].toUpperCase(Locale.ROOT) : "";
		Matcher m;
		if (w0.equals("USE") && w.length == 2)
			use(unquote(w[1]));
		else if ((m = TRAN.matcher(s)).matches()) {
			// With autocommit on, COMMIT and ROLLBACK do nothing here. SQL Server answers a COMMIT
			// or ROLLBACK with no open transaction with error 3902 or 3903.
			if (!db.getAutoCommit()) {
				if (m.group(1).equalsIgnoreCase("COMMIT"))
					db.commit();
				else
					db.rollback();
			}
		} else if (w0.equals("CREATE") && w1.equals("DATABASE") && w.length == 3) {
			String name = unquote(w[2]);
			// A database here is a schema of the one H2 database behind server.url.
			db.createStatement().execute("CREATE SCHEMA \"" + name.replace("\"", "\"\"") + "\"");
			Tds7Server.createDomains(db, name);
		} else if (w0.equals("DROP") && (w1.equals("PROC") || w1.equals("PROCEDURE")) && w.length == 3) {
			if (server.procedures.remove(procedureKey(w[2])) == null)
				throw new SQLException("Cannot drop the procedure '" + w[2] + "', because it does not exist.", "42S02", 3701);
			reply.done(inProc ? DONEINPROC : DONE, 0, 223, 0);
		} else if (w0.equals("EXEC") || w0.equals("EXECUTE"))
			exec(s.substring(w[0].length()), vars, inProc);
		else if (first && !w0.equals("SELECT") && (Tds7Catalog.params(name(w[0]).toLowerCase(Locale.ROOT)) != null
			|| server.procedures.containsKey(procedureKey(w[0]))))
			exec(s, vars, inProc);
		else if (w0.equals("DECLARE"))
			for (Var v : declarations(s.substring(7)))
				vars.put(key(v.name), v);
		else if (w0.equals("RETURN"))
			return w.length == 1 ? 0 : ((Number) evaluate(s.substring(6), vars)).intValue();
		else if ((m = ASSIGN.matcher(s)).matches())
			variable(vars, m.group(1)).value = evaluate(m.group(2), vars);
		else
			h2(s, vars, inProc, w0);
		return null;
	}

	/** USE: switches to the H2 schema of that name and reports the change. */
	private void use(String name) throws SQLException {
		String found = null;
		try (PreparedStatement ps = db.prepareStatement("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next())
					found = rs.getString(1);
			}
		}
		if (found == null)
			throw new SQLException("Database '" + name + "' does not exist.", "42000", 911);
		String before = db.getSchema();
		db.setSchema(found);
		changed(before);
	}

	private void changed(String before) throws SQLException {
		String now = db.getSchema();
		reply.envchange(1, now, before);
		reply.message(INFO, 5701, 0, "Changed database context to '" + now + "'.", "");
	}

	/** Hands one statement to H2, @variables bound as parameters, and writes its result. */
	private void h2(String s, Map<String, Var> vars, boolean inProc, String verb) throws SQLException {
		List<Object> values = new ArrayList<>();
		String sql = bind(s.replaceAll("(?i)\\bdb_name\\s*\\(\\s*\\)", "CAST(CURRENT_SCHEMA AS VARCHAR(128))")
			.replaceAll("(?i)\\buser_name\\s*\\(\\s*\\)", "CAST(CURRENT_USER AS VARCHAR(128))"), vars, values);
		int cmd = COMMANDS.getOrDefault(verb, 0), token = inProc ? DONEINPROC : DONE;
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < values.size(); i++)
				ps.setObject(i + 1, values.get(i));
			if (fmtOnly) {
				ResultSetMetaData md = cmd == 193 ? ps.getMetaData() : null;
				if (md != null) {
					columns(md);
					reply.done(token, 0, 193, 0);
				}
				return;
			}
			// ROWCOUNT caps only the rows of a result set here; in SQL Server 7.0 it also stops
			// UPDATE and DELETE after that many rows.
			if (rowCount > 0)
				ps.setMaxRows(rowCount);
			if (ps.execute()) {
				try (ResultSet rs = ps.getResultSet()) {
					rows(rs, token);
				}
			} else {
				boolean dml = cmd >= 195 && cmd <= 197;
				reply.done(token, dml && !noCount ? 0x10 : 0, cmd, dml ? ps.getUpdateCount() : 0);
			}
			for (SQLWarning w = ps.getWarnings(); w != null; w = w.getNextWarning())
				reply.message(INFO, w.getErrorCode(), 10, text(w), "");
		}
	}

	/** SELECT expr with @variables bound: the first value of the first row, or null. */
	private Object evaluate(String expr, Map<String, Var> vars) throws SQLException {
		List<Object> values = new ArrayList<>();
		try (PreparedStatement ps = db.prepareStatement(bind("SELECT " + expr, vars, values))) {
			for (int i = 0; i < values.size(); i++)
				ps.setObject(i + 1, values.get(i));
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	/** Writes COLMETADATA, the ROWs and the DONE of a result. */
	void rows(ResultSet rs, int token) throws SQLException {
		Tds7Type[] types = columns(rs.getMetaData());
		int n = 0;
		while (rs.next()) {
			Object[] row = new Object[types.length];
			for (int c = 0; c < row.length; c++)
				row[c] = rs.getObject(c + 1);
			reply.b(0xD1);
			for (int c = 0; c < row.length; c++)
				types[c].write(reply, row[c], textSize);
			n++;
		}
		// The row count is sent even under SET NOCOUNT ON. In SQL Server, NOCOUNT drops the count
		// for SELECT as well as for INSERT, UPDATE and DELETE.
		reply.done(token, 0x10, 193, n);
	}

	private Tds7Type[] columns(ResultSetMetaData md) throws SQLException {
		Tds7Type[] types = new Tds7Type[md.getColumnCount()];
		reply.b(0x81);
		reply.s(types.length);
		for (int c = 1; c <= types.length; c++) {
			int jdbc = md.getColumnType(c);
			String table = md.getTableName(c);
			long precision = jdbc == Types.BIGINT ? 19 : md.getPrecision(c);
			boolean nullable = md.isNullable(c) != ResultSetMetaData.columnNoNulls;
			String name = Tds7Type.nameOf(jdbc, domain(md.getSchemaName(c), table, md.getColumnName(c)), precision);
			Tds7Type t = types[c - 1] = Tds7Type.of(name, precision, md.getScale(c), nullable);
			reply.s(0);
			reply.s((nullable ? 1 : 0) | (md.isAutoIncrement(c) ? 0x10 : 0) | (table == null || table.isEmpty() ? 0 : 0x08));
			t.writeInfo(reply, table);
			reply.bvar(md.getColumnLabel(c));
		}
		return types;
	}

	/** The H2 domain of a table column, which names its T-SQL type, or null. */
	String domain(String schema, String table, String column) throws SQLException {
		if (table == null || table.isEmpty())
			return null;
		try (PreparedStatement ps = db.prepareStatement("SELECT DOMAIN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
			+ " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?")) {
			ps.setString(1, schema);
			ps.setString(2, table);
			ps.setString(3, column);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** EXEC [@status =] procedure [arguments]. */
	private void exec(String text, Map<String, Var> vars, boolean inProc) throws SQLException {
		Matcher m = CALL.matcher(text);
		if (!m.matches())
			throw new SQLException("Incorrect syntax near 'EXEC'.", "42000", 102);
		int status = call(m.group(2), arguments(m.group(3)), vars, new ArrayList<>());
		if (m.group(1) != null)
			variable(vars, m.group(1)).value = status;
		if (!inProc) {
			reply.b(0x79);
			reply.i(status);
			reply.done(DONEPROC, 0, 0xE0, 0);
		}
	}

	/** Runs a catalog or stored procedure; its OUTPUT parameters that were passed as OUTPUT go to outputs. */
	private int call(String procedure, List<Arg> args, Map<String, Var> caller, List<Var> outputs) throws SQLException {
		String catalog = name(procedure).toLowerCase(Locale.ROOT);
		String[] names = Tds7Catalog.params(catalog);
		if (names != null) {
			Object[] values = new Object[names.length];
			int position = 0;
			for (Arg a : args) {
				int k = a.name == null ? position++ : List.of(names).indexOf(a.name.toLowerCase(Locale.ROOT));
				if (k >= 0 && k < values.length)
					values[k] = a.var == null ? a.value : variable(caller, a.var).value;
			}
			rows(Tds7Catalog.call(this, catalog, values), DONEINPROC);
			return 0;
		}
		Procedure p = server.procedures.get(procedureKey(procedure));
		if (p == null)
			throw new SQLException("Could not find stored procedure '" + procedure + "'.", "42000", 2812);
		Map<String, Var> locals = new LinkedHashMap<>();
		for (Var v : p.params)
			locals.put(key(v.name), new Var(v.name, v.type, v.value, v.output));
		List<Var> targets = new ArrayList<>();
		int position = 0;
		for (Arg a : args) {
			Var target = a.name != null ? locals.get(key(a.name))
				: position < p.params.size() ? locals.get(key(p.params.get(position++).name)) : null;
			if (target == null)
				throw new SQLException("Procedure " + p.name + " has too many arguments specified.", "42000", 8144);
			target.value = a.var == null ? a.value : variable(caller, a.var).value;
			targets.add(target);
		}
		Integer status = run(p.body, locals, true, false);
		for (int i = 0; i < args.size(); i++) {
			Arg a = args.get(i);
			Var target = targets.get(i);
			if (a.output && target.output) {
				if (a.var != null)
					variable(caller, a.var).value = target.value;
				outputs.add(target);
			}
		}
		return status == null ? 0 : status;
	}

	/** CREATE PROCEDURE name [(] @p type [= default] [OUTPUT], ... [)] AS body: kept by the server. */
	private void createProcedure(String text, int token) throws SQLException {
		Matcher m = CREATE_PROC.matcher(text);
		m.matches();
		String params = m.group(2).trim();
		if (params.startsWith("(") && params.endsWith(")"))
			params = params.substring(1, params.length() - 1);
		String key = procedureKey(m.group(1));
		Procedure p = new Procedure(name(m.group(1)), declarations(params), m.group(3).trim());
		if (server.procedures.putIfAbsent(key, p) != null)
			throw new SQLException("There is already an object named '" + p.name + "' in the database.", "42S01", 2714);
		reply.done(token, 0, 222, 0);
	}

	private String procedureKey(String qualified) throws SQLException {
		String[] parts = qualified.split("\\.");
		String database = parts.length == 3 && !parts[0].isEmpty() ? unquote(parts[0]) : db.getSchema();
		return (database + "." + name(qualified)).toUpperCase(Locale.ROOT);
	}

	/** The last part of a qualified name, without brackets or ;number. */
	private static String name(String qualified) {
		String n = qualified.substring(qualified.lastIndexOf('.') + 1);
		return unquote(n.replaceAll(";\\d+$", ""));
	}

	private static String unquote(String n) {
		return n.startsWith("[") || n.startsWith("\"") ? n.substring(1, n.length() - 1) : n;
	}

	private Var variable(Map<String, Var> vars, String name) throws SQLException {
		Var v = vars.get(key(name));
		if (v == null)
			throw new SQLException("Must declare the variable '@" + name + "'.", "42000", 137);
		return v;
	}

	/** Replaces each @variable outside literals and comments by a parameter marker. */
	private String bind(String sql, Map<String, Var> vars, List<Object> values) throws SQLException {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < sql.length();) {
			int j = skip(sql, i);
			if (j > i) {
				b.append(sql, i, j);
				i = j;
			} else if (sql.charAt(i) == '@' && i + 1 < sql.length() && Character.isLetter(sql.charAt(i + 1))) {
				for (j = i + 1; j < sql.length() && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_'); j++)
					;
				Var v = vars.get(key(sql.substring(i + 1, j)));
				if (v == null)
					throw new SQLException("Must declare the variable '" + sql.substring(i, j) + "'.", "42000", 137);
				values.add(v.value);
				b.append('?');
				i = j;
			} else
				b.append(sql.charAt(i++));
		}
		return b.toString();
	}

	/** Splits at the separator where it stands outside literals, brackets, parentheses and comments. */
	static List<String> split(String text, char separator) {
		List<String> parts = new ArrayList<>();
		int depth = 0, start = 0;
		for (int i = 0; i < text.length();) {
			int j = skip(text, i);
			if (j > i) {
				i = j;
				continue;
			}
			char c = text.charAt(i++);
			depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			if (c == separator && depth == 0) {
				parts.add(text.substring(start, i - 1));
				start = i;
			}
		}
		parts.add(text.substring(start));
		return parts;
	}

	/** The end of the literal, bracketed name or comment starting at i, or i if none starts there. */
	private static int skip(String s, int i) {
		char c = s.charAt(i);
		char close = c == '\'' ? '\'' : c == '"' ? '"' : c == '[' ? ']' : 0;
		if (close != 0) {
			for (int j = i + 1; j < s.length(); j++)
				if (s.charAt(j) == close) {
					if (j + 1 < s.length() && s.charAt(j + 1) == close)
						j++;
					else
						return j + 1;
				}
			return s.length();
		}
		if (s.startsWith("--", i)) {
			int j = s.indexOf('\n', i);
			return j < 0 ? s.length() : j;
		}
		if (s.startsWith("/*", i)) {
			int j = s.indexOf("*/", i + 2);
			return j < 0 ? s.length() : j + 2;
		}
		return i;
	}

	/** The arguments of EXEC: [@name =] value-or-@variable [OUTPUT], ... */
	private static List<Arg> arguments(String text) {
		List<Arg> args = new ArrayList<>();
		for (String part : split(text, ',')) {
			Matcher m = Pattern.compile("(?is)\\s*(?:@(\\w+)\\s*=\\s*)?(.*?)(?:\\s+(OUT|OUTPUT))?\\s*").matcher(part);
			if (!m.matches() || m.group(2).isEmpty())
				continue;
			Arg a = new Arg();
			a.name = m.group(1);
			a.output = m.group(3) != null;
			if (m.group(2).startsWith("@"))
				a.var = m.group(2).substring(1);
			else
				a.value = literal(m.group(2));
			args.add(a);
		}
		return args;
	}

	/** A literal of EXEC: 'text', N'text', "text", 0x.., a number, NULL or a bare word. */
	private static Object literal(String v) {
		if (v.matches("(?s)N?'.*'"))
			return v.substring(v.indexOf('\'') + 1, v.length() - 1).replace("''", "'");
		if (v.matches("(?s)\".*\""))
			return v.substring(1, v.length() - 1).replace("\"\"", "\"");
		if (v.equalsIgnoreCase("NULL"))
			return null;
		if (v.matches("(?i)0x[0-9a-f]*")) {
			byte[] a = new byte[(v.length() - 2) / 2];
			for (int i = 0; i < a.length; i++)
				a[i] = (byte) Integer.parseInt(v.substring(2 + 2 * i, 4 + 2 * i), 16);
			return a;
		}
		if (v.matches("[-+]?\\d+"))
			return new BigDecimal(v).intValueExact();
		if (v.matches("[-+]?\\d*\\.\\d*"))
			return new BigDecimal(v);
		if (v.matches("[-+]?[\\d.]+[eE][-+]?\\d+"))
			return Double.valueOf(v);
		return v;
	}

	/** ERROR from an exception (H2's, or one of this stand-in's with a native number), then DONE with the error bit. */
	private void error(SQLException e, int token) {
		// Every error goes out with severity 16. SQL Server gives some of these numbers other
		// classes, such as 13 for deadlock 1205 and 14 for 2627.
		reply.message(ERROR, number(e), 16, text(e), "");
		reply.done(token, 2, 0, 0);
	}

	private static int number(SQLException e) {
		if (!e.getClass().getName().startsWith("org.h2"))
			return e.getErrorCode();
		switch (String.valueOf(e.getSQLState())) {
			case "42S02": case "42S04": return 208;
			case "42S22": return 207;
			case "42S01": return 2714;
			case "23505": return 2627;
			case "23502": return 515;
			case "23503": case "23506": case "23513": return 547;
			case "22001": return 8152;
			case "22003": case "22004": return 220;
			case "22012": return 8134;
			case "22018": return 245;
			case "42000": case "42001": return 102;
			case "40001": return 1205;
			default: return e.getErrorCode();
		}
	}

	/** H2's message without the statement it quotes. */
	private static String text(SQLException e) {
		String t = String.valueOf(e.getMessage());
		int cut = t.indexOf("; SQL statement:");
		return (cut < 0 ? t : t.substring(0, cut)).replaceAll("\\s*\\[\\d+-\\d+\\]\\s*$", "");
	}
}
