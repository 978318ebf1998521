/*
 * Part of the TDS 5.0 stand-in for a Sybase SQL Server (see Tds5Server): one client connection.
 * It reads the client's messages, hands each statement to its own H2 session and builds the reply
 * from what H2 returned.
 */
package standin.tds;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.tds.Tds5Reply.Col;

final class Tds5Session implements Runnable {

    private static final Pattern SET_ON_OFF = Pattern.compile("(?is)^\\s*set\\s+(\\w+)\\s+(on|off)\\b");
    private static final Pattern SET_ON_OFF_END = Pattern.compile("(?is)\\bset\\s+(\\w+)\\s+(on|off)\\s*$");
    private static final Pattern SET_NUMBER = Pattern.compile("(?is)^set\\s+(rowcount|textsize)\\s+(\\d+)$");
    private static final Pattern ISOLATION = Pattern.compile("(?is)^set\\s+transaction\\s+isolation\\s+level\\s+(.+)$");
    private static final Pattern USE = Pattern.compile("(?is)^use\\s+(\\S+)$");
    private static final Pattern TRAN = Pattern.compile("(?is)^(begin|commit|rollback)\\s+tran(saction)?$");
    private static final Pattern CATALOG_PROC = Pattern.compile("(?is)^(?:exec(?:ute)?\\s+)?(sp_\\w+)(.*)$");
    private static final Pattern PARAM = Pattern.compile("'[^']*(?:''[^']*)*'|\"[^\"]*(?:\"\"[^\"]*)*\"|@p\\d+\\b");

    /** A server cursor: its statement, the H2 rows while open, and the rows sent per fetch. */
    private static final class Cursor {
        String name, sql;
        PreparedStatement statement;
        ResultSet rows;
        List<Col> cols;
        int fetchSize = 1;
    }

    final Tds5Server server;
    private final Socket socket;
    private DataInputStream in;
    private OutputStream out;
    Connection h2;
    private int packetSize = 512;
    private int rowCount, tranCount;
    private boolean fmtOnly;
    final Tds5Reply reply = new Tds5Reply();
    private final Map<Integer, Cursor> cursors = new HashMap<>();
    private int nextCursorId = 1;

    Tds5Session(Tds5Server server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    public void run() {
        try {
            in = new DataInputStream(socket.getInputStream());
            socket.setTcpNoDelay(true);
            out = new BufferedOutputStream(socket.getOutputStream(), 8192);
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            for (int type; (type = readMessage(message)) >= 0; message.reset()) {
                ByteBuffer m = ByteBuffer.wrap(message.toByteArray());
                if (type == 2 ? !login(m) : !tokens(m)) {
                    break;
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            close();
        }
    }

    void close() {
        try {
            socket.close();
            if (h2 != null) {
                h2.close();
            }
        } catch (IOException | SQLException e) {
            // nothing more to release
        }
    }

    /** Reads the packets of one message, up to the one marked last; -1 at the end of the stream. */
    private int readMessage(ByteArrayOutputStream body) throws IOException {
        int type = -1;
        byte[] header = new byte[8];
        while (true) {
            if (in.read(header, 0, 1) < 1) {
                return -1;
            }
            in.readFully(header, 1, 7);
            type = type < 0 ? header[0] & 0xff : type;
            byte[] data = new byte[(((header[2] & 0xff) << 8) | (header[3] & 0xff)) - 8];
            in.readFully(data);
            body.write(data, 0, data.length);
            if ((header[1] & 1) != 0) {
                return type;
            }
        }
    }

    private static String text(ByteBuffer m, int len) {
        byte[] b = new byte[len];
        m.get(b);
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    private static String field(ByteBuffer m, int offset, int width) {
        int len = Math.min(m.get(offset + width) & 0xff, width);
        return new String(m.array(), offset, len, StandardCharsets.ISO_8859_1);
    }

    /** The login record: user and password open an H2 session; H2's refusal refuses the login. */
    private boolean login(ByteBuffer m) throws IOException {
        String user = field(m, 31, 30), password = field(m, 62, 30), size = field(m, 557, 6);
        packetSize = size.isEmpty() ? 512 : Integer.parseInt(size.trim());
        m.position(568);
        byte[] capabilities = new byte[0];
        if (m.remaining() > 3 && (m.get() & 0xff) == 0xE2) {
            capabilities = new byte[m.getShort() & 0xffff];
            m.get(capabilities);
        }
        try {
            h2 = DriverManager.getConnection(server.h2Url(), user, password);
        } catch (SQLException e) {
            reply.b(0xAD).s2(21).b(6).bytes(new byte[] { 5, 0, 0, 0 }).str1("H2 stand-in").bytes(new byte[4]);
            reply.eed(4002, 14, "08001", "Login failed.").done(Tds5Reply.DONE_ERROR, 0).send(out, packetSize);
            return false;
        }
        reply.b(0xAD).s2(21).b(5).bytes(new byte[] { 5, 0, 0, 0 }).str1("H2 stand-in")
            .b(org.h2.engine.Constants.VERSION_MAJOR).b(org.h2.engine.Constants.VERSION_MINOR).s2(org.h2.engine.Constants.BUILD_ID);
        reply.envChange(1, server.database, "master").eed(5701, 10, "ZZZZZ", "Changed database context to '" + server.database + "'.");
        // The client's capability token goes back unchanged, so every capability it asked for is
        // reported as granted; a real server answers with the capabilities it supports.
        reply.b(0xE2).s2(capabilities.length).bytes(capabilities).done(0, 0).send(out, packetSize);
        return true;
    }

    /** The tokens of one normal message, each with the parameters that follow it. */
    private boolean tokens(ByteBuffer m) throws IOException {
        boolean open = true;
        while (m.hasRemaining() && open) {
            int token = m.get() & 0xff;
            switch (token) {
            case 0x21: { // LANGUAGE
                int len = m.getInt();
                m.get();
                String sql = text(m, len - 1);
                language(sql, params(m));
                break;
            }
            case 0xE6: { // DBRPC
                m.getShort();
                String name = text(m, m.get() & 0xff);
                m.getShort();
                rpc(name, params(m));
                break;
            }
            case 0xA6: // OPTIONCMD: the options change nothing that H2 does
                int skip = m.getShort() & 0xffff;
                m.position(m.position() + skip);
                reply.done(0, 0);
                break;
            case 0x86: { // CURDECLARE
                m.getShort();
                Cursor c = new Cursor();
                c.name = text(m, m.get() & 0xff);
                m.get();
                m.get();
                c.sql = text(m, m.getShort() & 0xffff);
                m.get();
                params(m);
                int id = nextCursorId++;
                cursors.put(id, c);
                reply.curInfo(id, 2, 0x01, 0).done(0, 0);
                break;
            }
            case 0x84: { // CUROPEN
                m.getShort();
                int id = cursorId(m);
                m.get();
                openCursor(id, params(m));
                break;
            }
            case 0x83: { // CURINFO: sets the rows per fetch
                int end = m.getShort() & 0xffff;
                end += m.position();
                int id = cursorId(m);
                m.get();
                m.getShort();
                Cursor c = cursors.get(id);
                if (m.position() + 4 <= end && c != null) {
                    c.fetchSize = Math.max(1, m.getInt());
                }
                m.position(end);
                reply.curInfo(id, 2, 0x20, c == null ? 0 : c.fetchSize).done(0, 0);
                break;
            }
            case 0x82: { // CURFETCH
                int end = m.getShort() & 0xffff;
                end += m.position();
                int id = cursorId(m);
                m.position(end);
                fetch(id);
                break;
            }
            case 0x80: { // CURCLOSE
                m.getShort();
                int id = cursorId(m);
                boolean deallocate = (m.get() & 1) != 0;
                Cursor c = deallocate ? cursors.remove(id) : cursors.get(id);
                closeQuietly(c);
                reply.curInfo(id, 2, deallocate ? 0x44 : 0x04, 0).done(0, 0);
                break;
            }
            case 0x71: // LOGOUT
                m.get();
                reply.done(0, 0);
                open = false;
                break;
            default:
                reply.eed(102, 15, "42000", "Unexpected token 0x" + Integer.toHexString(token) + ".").done(Tds5Reply.DONE_ERROR, 0);
                m.position(m.limit());
            }
        }
        reply.send(out, packetSize);
        return open;
    }

    private int cursorId(ByteBuffer m) {
        int id = m.getInt();
        if (id == 0) {
            String name = text(m, m.get() & 0xff);
            for (Map.Entry<Integer, Cursor> e : cursors.entrySet()) {
                id = e.getValue().name.equals(name) ? e.getKey() : id;
            }
        }
        return id;
    }

    /** PARAMFMT and PARAMS following a command: the formats, and the values when they were sent. */
    private static final class Params {
        final List<Col> formats = new ArrayList<>();
        final List<Boolean> output = new ArrayList<>();
        final List<Object> values = new ArrayList<>();
    }

    private Params params(ByteBuffer m) {
        Params p = new Params();
        if (m.hasRemaining() && (m.get(m.position()) & 0xff) == 0xEC) {
            m.get();
            m.getShort();
            for (int n = m.getShort(); n > 0; n--) {
                String name = text(m, m.get() & 0xff);
                p.output.add((m.get() & 1) != 0);
                int userType = m.getInt();
                Col c = new Col(name, m.get() & 0xff, 0);
                c.userType = userType;
                if (c.type == Tds5Reply.DECN || c.type == Tds5Reply.NUMN) {
                    c.len = m.get() & 0xff;
                    c.prec = m.get() & 0xff;
                    c.scale = m.get() & 0xff;
                } else if (c.type == Tds5Reply.TEXT || c.type == Tds5Reply.IMAGE || c.type == 0xAF || c.type == 0xE1) {
                    c.len = m.getInt();
                } else if (c.type != Tds5Reply.BIT) {
                    c.len = m.get() & 0xff;
                }
                text(m, m.get() & 0xff); // locale
                p.formats.add(c);
            }
        }
        if (m.hasRemaining() && (m.get(m.position()) & 0xff) == 0xD7) {
            m.get();
            for (Col c : p.formats) {
                p.values.add(value(m, c));
            }
        }
        return p;
    }

    private static Object value(ByteBuffer m, Col c) {
        if (c.type == Tds5Reply.BIT) {
            return m.get() != 0;
        }
        int len = c.type == 0xAF || c.type == 0xE1 ? m.getInt() : m.get() & 0xff;
        if (len == 0) {
            return null;
        }
        switch (c.type) {
        case Tds5Reply.INTN:
            return len == 1 ? m.get() & 0xff : len == 2 ? (int) m.getShort() : len == 4 ? m.getInt() : m.getLong();
        case Tds5Reply.FLTN:
            return len == 4 ? (double) m.getFloat() : m.getDouble();
        case Tds5Reply.DECN:
        case Tds5Reply.NUMN:
            boolean negative = m.get() != 0;
            byte[] mag = new byte[len - 1];
            m.get(mag);
            return new BigDecimal(new BigInteger(negative ? -1 : 1, mag), c.scale);
        case Tds5Reply.DATETIMN:
            int days = m.getInt();
            long ticks = len == 8 ? m.getInt() : (m.getShort() & 0xffff) * 18000L;
            return Tds5Reply.EPOCH.plusDays(days).plusNanos(Math.round(ticks * 1e9 / 300 / 1e6) * 1000000);
        case Tds5Reply.VARBINARY:
        case 0xE1:
            byte[] b = new byte[len];
            m.get(b);
            return b;
        default:
            return text(m, len);
        }
    }

    /** Replaces the @pN markers outside quotes with ?; the values bind in the order of the markers. */
    private static String markers(String sql) {
        Matcher mt = PARAM.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (mt.find()) {
            mt.appendReplacement(sb, mt.group().startsWith("@") ? "?" : Matcher.quoteReplacement(mt.group()));
        }
        return mt.appendTail(sb).toString();
    }

    private PreparedStatement prepare(String sql, List<Object> values) throws SQLException {
        PreparedStatement ps = h2.prepareStatement(markers(sql));
        for (int i = 0; i < values.size(); i++) {
            ps.setObject(i + 1, values.get(i));
        }
        // setMaxRows limits only the rows of a result; a real server's set rowcount also limits
        // the rows an update or delete touches.
        ps.setMaxRows(rowCount);
        return ps;
    }

    void error(SQLException e, int doneToken) {
        String text = e instanceof org.h2.jdbc.JdbcException ? ((org.h2.jdbc.JdbcException) e).getOriginalMessage() : e.getMessage();
        String state = e.getSQLState() == null ? "ZZZZZ" : e.getSQLState();
        // Severity is always 16 whatever the error, unlike a real server, whose severities differ
        // by error; an H2 error with no mapping gets number 0 unless its state starts with 42.
        reply.eed(sybaseNumber(e.getErrorCode(), state), 16, state, text).done(doneToken, Tds5Reply.DONE_ERROR, 0);
    }

    /** Sybase's message number for the H2 errors whose number the driver maps to a SQL state. */
    private static int sybaseNumber(int code, String state) {
        switch (code) {
        case 42101: return 2714;
        case 42102: case 42103: case 42104: return 208;
        case 42122: return 207;
        case 42000: case 42001: return 102;
        case 23505: return 2601;
        case 23502: return 515;
        case 22012: return 3607;
        case 22018: return 257;
        case 90022: return 2812;
        default: return state.startsWith("42") ? 102 : 0;
        }
    }

    /** A language batch: the session commands of this dialect, the catalog procedures, else H2. */
    private void language(String sql, Params p) {
        String s = sql.trim();
        for (Matcher m = SET_ON_OFF.matcher(s); m.lookingAt(); m = SET_ON_OFF.matcher(s)) {
            option(m.group(1), m.group(2));
            s = s.substring(m.end()).trim();
        }
        Matcher after = SET_ON_OFF_END.matcher(s);
        String[] later = null;
        if (after.find() && after.start() > 0) {
            later = new String[] { after.group(1), after.group(2) };
            s = s.substring(0, after.start()).trim();
        }
        Matcher m;
        try {
            if (s.isEmpty()) {
                reply.done(0, 0);
            } else if ((m = SET_NUMBER.matcher(s)).matches()) {
                int n = Integer.parseInt(m.group(2));
                if (m.group(1).equalsIgnoreCase("rowcount")) {
                    rowCount = n;
                } else {
                    reply.textSize = n == 0 ? Integer.MAX_VALUE : n;
                }
                reply.done(0, 0);
            } else if ((m = ISOLATION.matcher(s)).matches()) {
                String level = m.group(1).trim().toLowerCase().replaceAll("\\s+", " ");
                h2.setTransactionIsolation(level.equals("read uncommitted") ? Connection.TRANSACTION_READ_UNCOMMITTED
                    : level.equals("repeatable read") ? Connection.TRANSACTION_REPEATABLE_READ
                    : level.equals("serializable") ? Connection.TRANSACTION_SERIALIZABLE : Connection.TRANSACTION_READ_COMMITTED);
                reply.done(0, 0);
            } else if ((m = USE.matcher(s)).matches()) {
                if (!m.group(1).equals(server.database)) {
                    reply.eed(911, 11, "08004", "Attempt to locate entry in sysdatabases for database '" + m.group(1) + "' by name failed.")
                        .done(Tds5Reply.DONE_ERROR, 0);
                } else {
                    reply.envChange(1, server.database, server.database)
                        .eed(5701, 10, "ZZZZZ", "Changed database context to '" + server.database + "'.").done(0, 0);
                }
            } else if ((m = TRAN.matcher(s)).matches()) {
                transaction(m.group(1).toLowerCase());
            } else if ((m = CATALOG_PROC.matcher(s)).matches()) {
                Tds5Catalog.run(this, m.group(1).toLowerCase(), Tds5Catalog.arguments(m.group(2), p.values));
            } else {
                execute(s, p.values);
            }
        } catch (SQLException e) {
            error(e, 0xFD);
        }
        if (later != null) {
            option(later[0], later[1]);
        }
    }

    private void option(String name, String value) {
        // Only fmtonly takes effect here; every other set option given as on or off is accepted
        // and ignored, where a real server applies it.
        if (name.equalsIgnoreCase("fmtonly")) {
            fmtOnly = value.equalsIgnoreCase("on");
        }
    }

    /** Unchained transactions: H2 commits each statement unless a begin transaction is open. */
    private void transaction(String verb) throws SQLException {
        if (verb.equals("begin")) {
            h2.setAutoCommit(false);
            tranCount++;
        } else if (tranCount == 0) {
            reply.eed(3902, 16, "25000", "The " + verb.toUpperCase() + " TRANSACTION request has no corresponding BEGIN TRANSACTION.")
                .done(Tds5Reply.DONE_ERROR, 0);
            return;
        } else {
            if (verb.equals("commit")) {
                h2.commit();
            } else {
                h2.rollback();
            }
            // Any commit or rollback ends all open begins at once; in a real server a commit
            // inside nested begins only lowers the transaction count and commits nothing until the
            // outermost one.
            tranCount = 0;
            h2.setAutoCommit(true);
        }
        reply.done(0, 0);
    }

    /** One statement through H2: its rows or its update count; under fmtonly the row format alone. */
    private void execute(String sql, List<Object> values) throws SQLException {
        try (PreparedStatement ps = prepare(sql, values)) {
            if (fmtOnly) {
                ResultSetMetaData md = ps.getMetaData();
                if (md != null) {
                    reply.rowFmt(Col.of(md));
                }
                reply.done(0, 0);
            } else if (ps.execute()) {
                rows(ps.getResultSet(), Integer.MAX_VALUE, 0xFD);
            } else {
                reply.done(Tds5Reply.DONE_COUNT, ps.getUpdateCount());
            }
        }
    }

    /** ROWFMT and up to max rows, ended by the given DONE token with the row count. */
    private void rows(ResultSet rs, int max, int doneToken) throws SQLException {
        List<Col> cols = Col.of(rs.getMetaData());
        reply.rowFmt(cols);
        int n = 0;
        while (n < max && rs.next()) {
            Object[] row = new Object[cols.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = cols.get(i).get(rs, i + 1);
            }
            reply.row(cols, row);
            n++;
        }
        reply.done(doneToken, Tds5Reply.DONE_COUNT, n);
    }

    /** A result built by a catalog procedure, sent the way a procedure's select is. */
    void result(List<Col> cols, List<Object[]> rows) {
        reply.rowFmt(cols);
        for (Object[] row : rows) {
            reply.row(cols, row);
        }
        reply.done(0xFF, Tds5Reply.DONE_COUNT | Tds5Reply.DONE_MORE, rows.size());
    }

    /** The end of a catalog procedure: its return status, and a message when it has one. */
    void procedureEnd(int status, String message) {
        if (message != null) {
            reply.eed(18039, 16, "ZZZZZ", message);
        }
        reply.b(0x79).i4(status).done(0xFE, 0, 0);
    }

    /**
     * A remote procedure call runs H2's function of that name with the parameters in order. An
     * array result is [return status, OUTPUT values in order], each sent in its parameter's format
     * (a String[] spells numbers and datetimes as text); a number is the return status; a result
     * set is sent as rows and the status is 0.
     */
    private void rpc(String name, Params p) {
        StringBuilder call = new StringBuilder("CALL ").append(name).append('(');
        for (int i = 0; i < p.values.size(); i++) {
            call.append(i == 0 ? "?" : ", ?");
        }
        try (PreparedStatement ps = prepare(call.append(')').toString(), p.values)) {
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            Object[] result = { 0 };
            if (md.getColumnCount() == 1 && md.getColumnType(1) == java.sql.Types.ARRAY) {
                rs.next();
                Array a = rs.getArray(1);
                result = a == null ? result : (Object[]) a.getArray();
            } else if (md.getColumnCount() == 1 && isInteger(md.getColumnType(1))) {
                rs.next();
                result[0] = rs.getInt(1);
            } else {
                rows(rs, Integer.MAX_VALUE, 0xFF);
            }
            reply.b(0x79).i4(result[0] == null ? 0 : Tds5Reply.number(result[0]).intValue());
            for (int i = 0, k = 1; i < p.formats.size(); i++) {
                if (p.output.get(i)) {
                    reply.returnValue(p.formats.get(i), k < result.length ? result[k++] : p.values.get(i));
                }
            }
            reply.done(0xFE, 0, 0);
        } catch (SQLException e) {
            error(e, 0xFE);
        }
    }

    private static boolean isInteger(int jdbcType) {
        return jdbcType == java.sql.Types.INTEGER || jdbcType == java.sql.Types.SMALLINT || jdbcType == java.sql.Types.TINYINT;
    }

    private void openCursor(int id, Params p) {
        Cursor c = cursors.get(id);
        try {
            closeQuietly(c);
            c.statement = prepare(c.sql, p.values);
            c.rows = c.statement.executeQuery();
            c.cols = Col.of(c.rows.getMetaData());
            reply.curInfo(id, 2, 0x02, 0).rowFmt(c.cols).done(0, 0);
        } catch (SQLException e) {
            closeQuietly(c);
            error(e, 0xFD);
        }
    }

    private void fetch(int id) {
        Cursor c = cursors.get(id);
        try {
            if (c == null || c.rows == null) {
                reply.eed(559, 16, "24000", "Attempt to use a cursor which is not open.").done(Tds5Reply.DONE_ERROR, 0);
            } else {
                int n = 0;
                while (n < c.fetchSize && c.rows.next()) {
                    Object[] row = new Object[c.cols.size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = c.cols.get(i).get(c.rows, i + 1);
                    }
                    reply.row(c.cols, row);
                    n++;
                }
                reply.done(Tds5Reply.DONE_COUNT, n);
            }
        } catch (SQLException e) {
            error(e, 0xFD);
        }
    }

    private static void closeQuietly(Cursor c) {
        if (c != null && c.statement != null) {
            try {
                c.statement.close();
            } catch (SQLException e) {
                // already gone
            }
            c.statement = null;
            c.rows = null;
        }
    }
}
