/*
 * Part of the stand-in for a SQL Server 7.0 database server (see Tds7Server): the TDS 7.0 data
 * types, how each describes itself (TYPE_INFO), writes and reads its values, and which T-SQL type
 * it carries. The T-SQL type table below is this stand-in's own type catalog; H2 has no such types.
 */
package standin.tds;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

final class Tds7Type {
	static final int INT1 = 0x30, BIT = 0x32, INT2 = 0x34, INT4 = 0x38, DATETIME = 0x3D, FLT8 = 0x3E,
		INTN = 0x26, BITN = 0x68, DECIMALN = 0x6A, NUMERICN = 0x6C, FLTN = 0x6D, MONEYN = 0x6E, DATETIMN = 0x6F,
		IMAGE = 0x22, TEXT = 0x23, NTEXT = 0x63, BIGVARBINARY = 0xA5, BIGVARCHAR = 0xA7, BIGBINARY = 0xAD,
		BIGCHAR = 0xAF, NVARCHAR = 0xE7, NCHAR = 0xEF;

	/** T-SQL types: name, JDBC/ODBC type, precision, literal prefix and suffix, create params. */
	static final Object[][] TSQL = {
		{"bit", Types.BIT, 1, null, null, null}, {"tinyint", Types.TINYINT, 3, null, null, null},
		{"smallint", Types.SMALLINT, 5, null, null, null}, {"int", Types.INTEGER, 10, null, null, null},
		{"real", Types.REAL, 7, null, null, null}, {"float", Types.FLOAT, 15, null, null, null},
		{"decimal", Types.DECIMAL, 38, null, null, "precision,scale"},
		{"numeric", Types.NUMERIC, 38, null, null, "precision,scale"},
		{"money", Types.DECIMAL, 19, "$", null, null}, {"smallmoney", Types.DECIMAL, 10, "$", null, null},
		{"char", Types.CHAR, 8000, "'", "'", "length"}, {"varchar", Types.VARCHAR, 8000, "'", "'", "max length"},
		{"nchar", Types.CHAR, 4000, "N'", "'", "length"}, {"nvarchar", Types.VARCHAR, 4000, "N'", "'", "max length"},
		{"text", Types.LONGVARCHAR, 2147483647, "'", "'", null},
		{"ntext", Types.LONGVARCHAR, 1073741823, "N'", "'", null},
		{"binary", Types.BINARY, 8000, "0x", null, "length"}, {"varbinary", Types.VARBINARY, 8000, "0x", null, "max length"},
		{"image", Types.LONGVARBINARY, 2147483647, "0x", null, null}, {"datetime", Types.TIMESTAMP, 23, "'", "'", null}};

	private static final LocalDateTime EPOCH = LocalDateTime.of(1900, 1, 1, 0, 0);

	final int type;
	/** Length in TYPE_INFO: the value size of the N types, the maximum length of the others. */
	final int size;
	final int precision, scale;
	final String name;

	private Tds7Type(String name, int type, int size, int precision, int scale) {
		this.name = name;
		this.type = type;
		this.size = size;
		this.precision = precision;
		this.scale = scale;
	}

	static Object[] tsql(String name) {
		for (Object[] t : TSQL)
			if (t[0].equals(name))
				return t;
		return null;
	}

	/** The T-SQL type name of an H2 column; domain is the H2 domain standing for a T-SQL type. */
	static String nameOf(int jdbcType, String domain, long precision) {
		if (domain != null && tsql(domain.toLowerCase(Locale.ROOT)) != null)
			return domain.toLowerCase(Locale.ROOT);
		switch (jdbcType) {
			case Types.BOOLEAN: case Types.BIT: return "bit";
			case Types.TINYINT: return "tinyint";
			case Types.SMALLINT: return "smallint";
			case Types.INTEGER: return "int";
			case Types.REAL: return "real";
			case Types.FLOAT: case Types.DOUBLE: return "float";
			case Types.DECIMAL: return "decimal";
			case Types.NUMERIC: case Types.BIGINT: return "numeric";
			case Types.CHAR: return precision > 4000 ? "ntext" : "nchar";
			case Types.BINARY: return precision > 8000 ? "image" : "binary";
			case Types.VARBINARY: return precision > 8000 ? "image" : "varbinary";
			case Types.BLOB: case Types.LONGVARBINARY: return "image";
			case Types.CLOB: case Types.LONGVARCHAR: return "ntext";
			case Types.DATE: case Types.TIME: case Types.TIMESTAMP: return "datetime";
			default: return "nvarchar";
		}
	}

	/** The wire type for a T-SQL type; nullable columns of fixed-size types use the N forms. */
	static Tds7Type of(String name, long precision, int scale, boolean nullable) {
		int p = (int) Math.min(precision, Integer.MAX_VALUE);
		switch (name) {
			case "bit": return nullable ? new Tds7Type(name, BITN, 1, 1, 0) : new Tds7Type(name, BIT, 1, 1, 0);
			case "tinyint": return nullable ? new Tds7Type(name, INTN, 1, 3, 0) : new Tds7Type(name, INT1, 1, 3, 0);
			case "smallint": return nullable ? new Tds7Type(name, INTN, 2, 5, 0) : new Tds7Type(name, INT2, 2, 5, 0);
			case "int": return nullable ? new Tds7Type(name, INTN, 4, 10, 0) : new Tds7Type(name, INT4, 4, 10, 0);
			// real always goes as FLTN of 4 bytes, even when NOT NULL; SQL Server 7.0 sends a NOT
			// NULL real as FLT4 (0x3B).
			case "real": return new Tds7Type(name, FLTN, 4, 7, 0);
			case "float": return nullable ? new Tds7Type(name, FLTN, 8, 15, 0) : new Tds7Type(name, FLT8, 8, 15, 0);
			case "datetime": return nullable ? new Tds7Type(name, DATETIMN, 8, 23, 3) : new Tds7Type(name, DATETIME, 8, 23, 3);
			// money and smallmoney always go as MONEYN, even when NOT NULL; SQL Server 7.0 sends
			// those as MONEY (0x3C) and MONEY4 (0x7A).
			case "money": return new Tds7Type(name, MONEYN, 8, 19, 4);
			case "smallmoney": return new Tds7Type(name, MONEYN, 4, 10, 4);
			case "decimal": case "numeric": {
				p = p <= 0 ? 18 : Math.min(p, 38);
				int s = Math.max(0, Math.min(scale, p));
				int size = p <= 9 ? 5 : p <= 19 ? 9 : p <= 28 ? 13 : 17;
				return new Tds7Type(name, name.equals("decimal") ? DECIMALN : NUMERICN, size, p, s);
			}
			case "char": return new Tds7Type(name, BIGCHAR, clamp(p, 8000), clamp(p, 8000), 0);
			case "varchar": return new Tds7Type(name, BIGVARCHAR, clamp(p, 8000), clamp(p, 8000), 0);
			case "binary": return new Tds7Type(name, BIGBINARY, clamp(p, 8000), clamp(p, 8000), 0);
			case "varbinary": return new Tds7Type(name, BIGVARBINARY, clamp(p, 8000), clamp(p, 8000), 0);
			case "nchar": return new Tds7Type(name, NCHAR, 2 * clamp(p, 4000), clamp(p, 4000), 0);
			case "text": return new Tds7Type(name, TEXT, 0x7FFFFFFF, 0x7FFFFFFF, 0);
			case "ntext": return new Tds7Type(name, NTEXT, 0x7FFFFFFE, 0x3FFFFFFF, 0);
			case "image": return new Tds7Type(name, IMAGE, 0x7FFFFFFF, 0x7FFFFFFF, 0);
			default: return new Tds7Type("nvarchar", NVARCHAR, 2 * clamp(p, 4000), clamp(p, 4000), 0);
		}
	}

	/** The wire type for a declaration such as "varchar(8000)" or "decimal(10,2)". */
	static Tds7Type declared(String decl) {
		String d = decl.trim().toLowerCase(Locale.ROOT);
		int open = d.indexOf('(');
		String name = (open < 0 ? d : d.substring(0, open)).trim();
		long p = 0;
		int s = 0;
		if (open >= 0) {
			String[] args = d.substring(open + 1, d.indexOf(')')).split(",");
			p = Long.parseLong(args[0].trim());
			s = args.length > 1 ? Integer.parseInt(args[1].trim()) : 0;
		} else if (tsql(name) != null)
			p = name.contains("char") || name.contains("binary") ? 1 : name.endsWith("al") || name.endsWith("ic") ? 18 : (Integer) tsql(name)[2];
		return of(name, p, s, true);
	}

	private static int clamp(int p, int max) {
		return p <= 0 ? 1 : Math.min(p, max);
	}

	boolean isLong() {
		return type == TEXT || type == NTEXT || type == IMAGE;
	}

	/** TYPE_INFO: the length, precision and scale that follow the type byte. */
	void writeInfo(Reply r, String table) {
		r.b(type);
		switch (type) {
			case INTN: case BITN: case FLTN: case MONEYN: case DATETIMN: r.b(size); break;
			case DECIMALN: case NUMERICN: r.b(size); r.b(precision); r.b(scale); break;
			case BIGVARCHAR: case BIGCHAR: case BIGVARBINARY: case BIGBINARY: case NVARCHAR: case NCHAR: r.s(size); break;
			case TEXT: case NTEXT: case IMAGE: r.i(size); r.usvar(table == null ? "" : table); break;
			default: break;
		}
	}

	/** Writes one value; textSize cuts long values as SET TEXTSIZE asks. */
	void write(Reply r, Object v, int textSize) throws SQLException {
		if (v instanceof Clob)
			v = ((Clob) v).getSubString(1, (int) ((Clob) v).length());
		else if (v instanceof Blob)
			v = ((Blob) v).getBytes(1, (int) ((Blob) v).length());
		switch (type) {
			case INT1: r.b(((Number) v).intValue()); return;
			case INT2: r.s(((Number) v).intValue()); return;
			case INT4: r.i(((Number) v).intValue()); return;
			case BIT: r.b(bool(v) ? 1 : 0); return;
			case FLT8: r.l(Double.doubleToLongBits(((Number) v).doubleValue())); return;
			case DATETIME: datetime(r, v); return;
			case BIGVARCHAR: case BIGCHAR: case BIGVARBINARY: case BIGBINARY: case NVARCHAR: case NCHAR: {
				if (v == null) {
					r.s(0xFFFF);
					return;
				}
				byte[] b = bytes(v);
				if (b.length > size)
					throw new SQLException("String or binary data would be truncated.", "22001", 8152);
				r.s(b.length);
				r.bytes(b);
				return;
			}
			case TEXT: case NTEXT: case IMAGE: {
				if (v == null) {
					r.b(0);
					return;
				}
				byte[] b = bytes(v);
				int n = Math.min(b.length, type == NTEXT ? textSize & ~1 : textSize);
				r.b(16);
				// The text pointer and timestamp are all zero bytes here. SQL Server sends a
				// pointer that READTEXT, WRITETEXT and UPDATETEXT can use.
				r.bytes(new byte[16 + 8]);
				r.i(n);
				r.bytes(n == b.length ? b : java.util.Arrays.copyOf(b, n));
				return;
			}
			default:
				break;
		}
		if (v == null) {
			r.b(0);
			return;
		}
		r.b(size);
		switch (type) {
			case INTN: if (size == 1) r.b(((Number) v).intValue()); else if (size == 2) r.s(((Number) v).intValue()); else r.i(((Number) v).intValue()); break;
			case BITN: r.b(bool(v) ? 1 : 0); break;
			case FLTN: if (size == 4) r.i(Float.floatToIntBits(((Number) v).floatValue())); else r.l(Double.doubleToLongBits(((Number) v).doubleValue())); break;
			case DATETIMN: datetime(r, v); break;
			case MONEYN: {
				long u = decimal(v).setScale(4, java.math.RoundingMode.HALF_UP).unscaledValue().longValueExact();
				if (size == 8)
					r.i((int) (u >> 32));
				r.i((int) u);
				break;
			}
			default: { // DECIMALN, NUMERICN: sign (1 = positive), then the magnitude, little-endian
				BigInteger u = decimal(v).setScale(scale, java.math.RoundingMode.HALF_UP).unscaledValue();
				r.b(u.signum() < 0 ? 0 : 1);
				byte[] be = u.abs().toByteArray();
				for (int i = 0; i < size - 1; i++)
					r.b(i < be.length ? be[be.length - 1 - i] : 0);
			}
		}
	}

	private byte[] bytes(Object v) {
		if (v instanceof byte[])
			return (byte[]) v;
		String s = v.toString();
		return type == NVARCHAR || type == NCHAR || type == NTEXT ? s.getBytes(StandardCharsets.UTF_16LE)
			: s.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static boolean bool(Object v) {
		return v instanceof Boolean ? (Boolean) v : ((Number) v).intValue() != 0;
	}

	private static BigDecimal decimal(Object v) {
		return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
	}

	private static void datetime(Reply r, Object v) {
		LocalDateTime t = v instanceof Timestamp ? ((Timestamp) v).toLocalDateTime()
			: v instanceof java.sql.Date ? ((java.sql.Date) v).toLocalDate().atStartOfDay()
			: v instanceof java.sql.Time ? EPOCH.with(((java.sql.Time) v).toLocalTime()) : LocalDateTime.parse(v.toString().replace(' ', 'T'));
		long days = ChronoUnit.DAYS.between(EPOCH.toLocalDate(), t.toLocalDate());
		long ticks = Math.round(t.toLocalTime().toNanoOfDay() * 300 / 1e9);
		if (ticks == 300L * 86400) {
			days++;
			ticks = 0;
		}
		r.i((int) days);
		r.i((int) ticks);
	}

	/** Reads TYPE_INFO as an RPC parameter carries it. */
	static Tds7Type readInfo(ByteBuffer b) {
		int t = b.get() & 0xFF;
		switch (t) {
			case INT1: return new Tds7Type("tinyint", t, 1, 3, 0);
			case BIT: return new Tds7Type("bit", t, 1, 1, 0);
			case INT2: return new Tds7Type("smallint", t, 2, 5, 0);
			case INT4: return new Tds7Type("int", t, 4, 10, 0);
			case FLT8: return new Tds7Type("float", t, 8, 15, 0);
			case DATETIME: return new Tds7Type("datetime", t, 8, 23, 3);
			case INTN: case BITN: case FLTN: case MONEYN: case DATETIMN: return new Tds7Type("", t, b.get() & 0xFF, 0, 0);
			case DECIMALN: case NUMERICN: return new Tds7Type("decimal", t, b.get() & 0xFF, b.get() & 0xFF, b.get() & 0xFF);
			case TEXT: case NTEXT: case IMAGE: return new Tds7Type("", t, b.getInt(), 0, 0);
			default: return new Tds7Type("", t, b.getShort() & 0xFFFF, 0, 0);
		}
	}

	/** Reads an RPC parameter's value, after readInfo. */
	Object readValue(ByteBuffer b) {
		switch (type) {
			case INT1: return b.get() & 0xFF;
			case BIT: return b.get() != 0;
			case INT2: return (int) b.getShort();
			case INT4: return b.getInt();
			case FLT8: return b.getDouble();
			case DATETIME: return readDatetime(b);
			case TEXT: case NTEXT: case IMAGE: {
				int n = b.getInt();
				return n == -1 ? null : text(b, n);
			}
			case BIGVARCHAR: case BIGCHAR: case BIGVARBINARY: case BIGBINARY: case NVARCHAR: case NCHAR: {
				int n = b.getShort() & 0xFFFF;
				return n == 0xFFFF ? null : text(b, n);
			}
			default:
				break;
		}
		int n = b.get() & 0xFF;
		if (n == 0)
			return null;
		switch (type) {
			case INTN: return n == 1 ? b.get() & 0xFF : n == 2 ? (int) b.getShort() : n == 4 ? (Object) b.getInt() : (Object) b.getLong();
			case BITN: return b.get() != 0;
			case FLTN: return n == 4 ? (Object) b.getFloat() : (Object) b.getDouble();
			case DATETIMN: return readDatetime(b);
			case MONEYN: return BigDecimal.valueOf(n == 4 ? b.getInt() : ((long) b.getInt() << 32) | (b.getInt() & 0xFFFFFFFFL), 4);
			default: { // DECIMALN, NUMERICN
				boolean positive = b.get() != 0;
				byte[] be = new byte[n - 1];
				for (int i = n - 2; i >= 0; i--)
					be[i] = b.get();
				BigInteger u = new BigInteger(1, be);
				return new BigDecimal(positive ? u : u.negate(), scale);
			}
		}
	}

	private Object text(ByteBuffer b, int n) {
		byte[] a = new byte[n];
		b.get(a);
		if (type == IMAGE || type == BIGVARBINARY || type == BIGBINARY)
			return a;
		return new String(a, type == NVARCHAR || type == NCHAR || type == NTEXT ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
	}

	private static Timestamp readDatetime(ByteBuffer b) {
		int days = b.getInt();
		long ticks = b.getInt() & 0xFFFFFFFFL;
		return Timestamp.valueOf(EPOCH.plusDays(days).plus(Math.round(ticks * 10 / 3.0), ChronoUnit.MILLIS));
	}

	/** A reply under construction: TDS tokens written little-endian, sent as packets of type 4. */
	static final class Reply {
		private byte[] data = new byte[4096];
		private int length;
		private int lastDone = -1;

		void b(int v) {
			if (length == data.length)
				data = java.util.Arrays.copyOf(data, 2 * length);
			data[length++] = (byte) v;
		}

		void s(int v) {
			b(v);
			b(v >> 8);
		}

		void i(int v) {
			s(v);
			s(v >> 16);
		}

		void l(long v) {
			i((int) v);
			i((int) (v >> 32));
		}

		void bytes(byte[] a) {
			for (byte x : a)
				b(x);
		}

		void ucs2(String s) {
			for (int k = 0; k < s.length(); k++)
				s(s.charAt(k));
		}

		void bvar(String s) {
			b(s.length());
			ucs2(s);
		}

		void usvar(String s) {
			s(s.length());
			ucs2(s);
		}

		/** DONE, DONEPROC or DONEINPROC; an earlier one of this reply gets its DONE_MORE bit. */
		void done(int token, int status, int cmd, int count) {
			if (lastDone >= 0)
				data[lastDone] |= 1;
			b(token);
			lastDone = length;
			s(status);
			s(cmd);
			i(count);
		}

		boolean hasDone() {
			return lastDone >= 0;
		}

		/** ERROR (0xAA) or INFO (0xAB). */
		void message(int token, int number, int severity, String text, String proc) {
			b(token);
			s(4 + 1 + 1 + 2 + 2 * text.length() + 1 + 1 + 2 * proc.length() + 2);
			i(number);
			b(1);
			b(severity);
			usvar(text);
			bvar("");
			bvar(proc);
			// The line number is always 1 here; SQL Server gives the line of the batch where the
			// message arose.
			s(1);
		}

		void envchange(int kind, String now, String before) {
			b(0xE3);
			s(1 + 1 + 2 * now.length() + 1 + 2 * before.length());
			b(kind);
			bvar(now);
			bvar(before);
		}

		/** Sends the reply in packets of packetSize bytes, the last one flagged end of message. */
		void send(java.io.OutputStream out, int packetSize) throws java.io.IOException {
			ByteArrayOutputStream packets = new ByteArrayOutputStream();
			int pos = 0, number = 1;
			do {
				int n = Math.min(packetSize - 8, length - pos);
				int total = n + 8;
				packets.write(4);
				packets.write(pos + n == length ? 1 : 0);
				packets.write(total >> 8);
				packets.write(total);
				// The SPID bytes are always 0 here, where SQL Server puts the server process id of
				// the session.
				packets.write(0);
				packets.write(0);
				packets.write(number++);
				packets.write(0);
				packets.write(data, pos, n);
				pos += n;
			} while (pos < length);
			out.write(packets.toByteArray());
			out.flush();
			length = 0;
			lastDone = -1;
		}
	}
}
