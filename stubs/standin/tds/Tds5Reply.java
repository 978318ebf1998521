/*
 * Part of the TDS 5.0 stand-in for a Sybase SQL Server (see Tds5Server): builds the tokens of one
 * reply in the shapes the Sybase driver (cydarex.jrun.db.jdbc.sybase) reads, and sends them in
 * packets of the size the client logged in with.
 */
package standin.tds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

final class Tds5Reply {

    static final int DONE_MORE = 0x01, DONE_ERROR = 0x02, DONE_COUNT = 0x10;
    static final int INTN = 38, VARCHAR = 39, VARBINARY = 37, BIT = 50, DECN = 106, NUMN = 108,
            FLTN = 109, DATETIMN = 111, TEXT = 35, IMAGE = 34;
    static final LocalDateTime EPOCH = LocalDateTime.of(1900, 1, 1, 0, 0);

    /** One column (or parameter) format: TDS type, maximum length, precision, scale, user type. */
    static final class Col {
        String name = "";
        int type, len, prec, scale, userType;
        boolean nullable = true;

        Col(String name, int type, int len) {
            this.name = name == null ? "" : name;
            this.type = type;
            this.len = len;
        }

        /** The TDS format that stands for a JDBC type as H2 describes it. */
        static Col of(String name, int jdbcType, long precision, int scale) {
            switch (jdbcType) {
            case Types.TINYINT: return new Col(name, INTN, 1);
            case Types.SMALLINT: return new Col(name, INTN, 2);
            case Types.INTEGER: return new Col(name, INTN, 4);
            case Types.BIT:
            case Types.BOOLEAN: return new Col(name, BIT, 1);
            case Types.REAL: return new Col(name, FLTN, 4);
            case Types.FLOAT:
            case Types.DOUBLE: return new Col(name, FLTN, 8);
            case Types.BIGINT: return decimal(name, NUMN, 19, 0);
            case Types.NUMERIC:
            case Types.DECIMAL: return decimal(name, jdbcType == Types.DECIMAL ? DECN : NUMN, (int) Math.min(precision, 38), Math.min(scale, 38));
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP: return new Col(name, DATETIMN, 8);
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                if (precision > 0 && precision <= 255) {
                    Col c = new Col(name, VARBINARY, (int) precision);
                    c.userType = jdbcType == Types.BINARY ? 3 : 4;
                    return c;
                }
                return new Col(name, IMAGE, Integer.MAX_VALUE);
            default:
                if (precision > 0 && precision <= 255) {
                    Col c = new Col(name, VARCHAR, (int) precision);
                    c.userType = jdbcType == Types.CHAR ? 1 : 2;
                    return c;
                }
                return new Col(name, TEXT, Integer.MAX_VALUE);
            }
        }

        static Col decimal(String name, int type, int prec, int scale) {
            Col c = new Col(name, type, 1 + (int) Math.ceil(Math.max(prec, 1) * Math.log(10) / Math.log(2) / 8) + 1);
            c.prec = Math.max(prec, 1);
            c.scale = scale;
            return c;
        }

        static List<Col> of(ResultSetMetaData md) throws SQLException {
            List<Col> cols = new ArrayList<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                Col c = of(md.getColumnLabel(i), md.getColumnType(i), md.getPrecision(i), md.getScale(i));
                c.nullable = md.isNullable(i) != ResultSetMetaData.columnNoNulls;
                cols.add(c);
            }
            return cols;
        }

        /** Reads column i of the current row in the Java form that write() takes for this format. */
        Object get(ResultSet rs, int i) throws SQLException {
            Object v;
            switch (type) {
            case BIT: return rs.getBoolean(i);
            case DATETIMN: v = rs.getTimestamp(i); break;
            case VARCHAR:
            case TEXT: v = rs.getString(i); break;
            case VARBINARY:
            case IMAGE: v = rs.getBytes(i); break;
            default: v = rs.getObject(i);
            }
            return rs.wasNull() ? null : v;
        }
    }

    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    int textSize = Integer.MAX_VALUE;

    Tds5Reply b(int v) { buf.write(v); return this; }
    Tds5Reply s2(int v) { buf.write(v >> 8); buf.write(v); return this; }
    Tds5Reply i4(int v) { s2(v >>> 16); s2(v & 0xffff); return this; }
    Tds5Reply bytes(byte[] v) { buf.write(v, 0, v.length); return this; }
    Tds5Reply str1(String v) { byte[] s = ascii(v); b(s.length); return bytes(s); }

    static byte[] ascii(String s) { return s == null ? new byte[0] : s.getBytes(StandardCharsets.ISO_8859_1); }

    Tds5Reply done(int token, int status, int count) { return b(token).s2(status).s2(0).i4(count); }
    Tds5Reply done(int status, int count) { return done(0xFD, status, count); }

    /** EED: message number, severity, SQL state and text; severity 10 and below is informational. */
    Tds5Reply eed(int number, int severity, String sqlState, String text) {
        byte[] st = ascii(sqlState), msg = ascii(text), srv = ascii("standin");
        b(0xE5).s2(4 + 1 + 1 + 1 + st.length + 1 + 2 + 2 + msg.length + 1 + srv.length + 1 + 2);
        i4(number).b(1).b(severity).b(st.length).bytes(st).b(0).s2(0);
        s2(msg.length).bytes(msg).b(srv.length).bytes(srv).b(0);
        return s2(1);
    }

    Tds5Reply envChange(int type, String newValue, String oldValue) {
        byte[] n = ascii(newValue), o = ascii(oldValue);
        return b(0xE3).s2(3 + n.length + o.length).b(type).b(n.length).bytes(n).b(o.length).bytes(o);
    }

    Tds5Reply curInfo(int id, int command, int status, int rows) {
        return b(0x83).s2(11).i4(id).b(command).s2(status).i4(rows);
    }

    Tds5Reply rowFmt(List<Col> cols) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (Col c : cols) {
            Tds5Reply f = new Tds5Reply();
            f.str1(c.name).b(c.nullable ? 0x20 : 0).i4(c.userType).b(c.type).format(c, true).b(0);
            all.write(f.buf.toByteArray(), 0, f.buf.size());
        }
        return b(0xEE).s2(2 + all.size()).s2(cols.size()).bytes(all.toByteArray());
    }

    /** The length (and precision, scale) part of a format; a row format also names the table of text and image. */
    Tds5Reply format(Col c, boolean inRowFmt) {
        switch (c.type) {
        case BIT: return this;
        case DECN:
        case NUMN: return b(c.len).b(c.prec).b(c.scale);
        case TEXT:
        case IMAGE: i4(c.len); return inRowFmt ? s2(0) : this;
        default: return b(c.len);
        }
    }

    Tds5Reply row(List<Col> cols, Object[] values) {
        b(0xD1);
        for (int i = 0; i < cols.size(); i++) {
            value(cols.get(i), values[i]);
        }
        return this;
    }

    /** Writes one value in the data format of the column; a length of 0 marks NULL. */
    Tds5Reply value(Col c, Object v) {
        if (v == null) {
            return b(0);
        }
        switch (c.type) {
        case INTN:
            long n = number(v).longValue();
            b(c.len);
            return c.len == 1 ? b((int) n) : c.len == 2 ? s2((int) n) : i4((int) n);
        case BIT:
            return b(Boolean.TRUE.equals(v) || (v instanceof Number && ((Number) v).intValue() != 0) ? 1 : 0);
        case FLTN:
            if (c.len == 4) {
                return b(4).i4(Float.floatToIntBits(number(v).floatValue()));
            }
            long bits = Double.doubleToLongBits(number(v).doubleValue());
            return b(8).i4((int) (bits >>> 32)).i4((int) bits);
        case DECN:
        case NUMN:
            BigDecimal d = new BigDecimal(v.toString()).setScale(c.scale, RoundingMode.HALF_UP);
            byte[] mag = d.unscaledValue().abs().toByteArray();
            return b(1 + mag.length).b(d.signum() < 0 ? 1 : 0).bytes(mag);
        case DATETIMN:
            LocalDateTime t = v instanceof String ? Timestamp.valueOf((String) v).toLocalDateTime()
                : v instanceof Timestamp ? ((Timestamp) v).toLocalDateTime() : (LocalDateTime) v;
            long days = ChronoUnit.DAYS.between(EPOCH.toLocalDate(), t.toLocalDate());
            return b(8).i4((int) days).i4((int) Math.round(t.toLocalTime().toNanoOfDay() * 300 / 1e9));
        case VARCHAR:
            byte[] s = ascii(v.toString());
            // A Sybase varchar has no empty value: '' is stored and sent as one blank.
            s = s.length == 0 ? new byte[] { ' ' } : s;
            return b(Math.min(s.length, 255)).bytes(java.util.Arrays.copyOf(s, Math.min(s.length, 255)));
        case VARBINARY:
            byte[] x = (byte[]) v;
            x = x.length == 0 ? new byte[1] : x;
            return b(Math.min(x.length, 255)).bytes(java.util.Arrays.copyOf(x, Math.min(x.length, 255)));
        default: // TEXT, IMAGE: text pointer, timestamp, then the data cut to the session's textsize
            byte[] data = v instanceof byte[] ? (byte[]) v : ascii(v.toString());
            data = java.util.Arrays.copyOf(data, Math.min(data.length, textSize));
            // The 16-byte text pointer and the 8-byte timestamp are always zeros here, whereas a
            // real server sends ones that can be handed back to update the value in place.
            return b(16).bytes(new byte[16]).bytes(new byte[8]).i4(data.length).bytes(data);
        }
    }

    /** A number, or the number that a text spells (the OUTPUT values of a procedure's String[] result). */
    static Number number(Object v) {
        return v instanceof Number ? (Number) v : new BigDecimal(v.toString());
    }

    Tds5Reply returnValue(Col c, Object v) {
        Tds5Reply body = new Tds5Reply();
        body.b(0).b(1).i4(c.userType).b(c.type).format(c, false).value(c, v);
        return b(0xAC).s2(body.buf.size()).bytes(body.buf.toByteArray());
    }

    /** Sends the reply as a response message (type 4) cut into packets of packetSize bytes. */
    void send(OutputStream out, int packetSize) throws IOException {
        byte[] all = buf.toByteArray();
        int room = packetSize - 8, pos = 0, packet = 1;
        do {
            int n = Math.min(room, all.length - pos);
            boolean last = pos + n == all.length;
            out.write(new byte[] { 4, (byte) (last ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, (byte) packet++, 0 });
            out.write(all, pos, n);
            pos += n;
        } while (pos < all.length);
        out.flush();
        buf.reset();
    }
}
