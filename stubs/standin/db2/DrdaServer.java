/*
 * STAND-IN for an IBM DB2 UDB database server (a DRDA application server of the kind DB2 for AIX
 * reports as server class "QDB2/6000"). It is not DB2 and no part of the product.
 *
 * It listens on 127.0.0.1 at the port from the setting db2standin.port (0 = a free port) and
 * speaks the part of DRDA/DDM (SQLAM level 6) that the cydarex DB2 driver uses: EXCSAT, ACCSEC,
 * SECCHK, ACCRDB, PRPSQLSTT, DSCSQLSTT, OPNQRY, CNTQRY, CLSQRY, EXCSQLIMM, EXCSQLSTT, RDBCMM,
 * RDBRLLBCK, BGNBND, BNDSQLSTT and ENDBND. Every SQL statement goes to an embedded H2 database in
 * MODE=DB2, and every reply (SQLCARD, SQLDARD, QRYDSC/QRYDTA, ENDQRYRM, RDBUPDRM, the error reply
 * messages) is built from what H2 did with the request: H2 checks the user and password, H2
 * reports an unknown database, H2's result sets give the rows and H2's errors give the SQLCODE.
 *
 * The database holds the part of DB2's catalog the driver reads: SYSCAT.PACKAGES, STATEMENTS and
 * PACKAGEAUTH (filled by package binds and GRANT EXECUTE ON PACKAGE), SYSCAT.PROCEDURES and
 * PROCPARMS (filled by whoever creates a procedure) and views over H2's INFORMATION_SCHEMA named
 * SYSCAT.TABLES, COLUMNS, INDEXES, INDEXCOLUSE, KEYCOLUSE and DBAUTH.
 *
 * A procedure is an H2 Java function (CREATE ALIAS) returning one row: column i is parameter i
 * after the call (H2's own rule for OUT parameters); each further column holds the SELECT of a
 * cursor the procedure leaves open for its caller, a DB2 dynamic result set. PROCPARMS gives the
 * parameter modes; an EXCSQLSTT naming the procedure (PRCNAM) runs it.
 *
 * Settings (system properties, for main): db2standin.port, db2standin.database,
 * db2standin.user, db2standin.password.
 */
package standin.db2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrdaServer {

    // DDM code points (public facts of the DRDA/DDM specification)
    static final int EXCSAT = 0x1041, EXCSATRD = 0x1443, ACCSEC = 0x106D, ACCSECRD = 0x14AC,
        SECCHK = 0x106E, SECCHKRM = 0x1219, ACCRDB = 0x2001, ACCRDBRM = 0x2201,
        PRPSQLSTT = 0x200D, DSCSQLSTT = 0x2008, OPNQRY = 0x200C, CNTQRY = 0x2006, CLSQRY = 0x2005,
        EXCSQLIMM = 0x200A, EXCSQLSTT = 0x200B, RDBCMM = 0x200E, RDBRLLBCK = 0x200F;
    static final int EXTNAM = 0x115E, SRVNAM = 0x116D, SRVRLSLV = 0x115A, SRVCLSNM = 0x1147,
        MGRLVLLS = 0x1404, SECMEC = 0x11A2, SECCHKCD = 0x11A4, USRID = 0x11A0, PASSWORD = 0x11A1,
        RDBNAM = 0x2110, SVRCOD = 0x1149, PRDID = 0x112E, TYPDEFNAM = 0x002F, TYPDEFOVR = 0x0035,
        CCSIDSBC = 0x119C, CCSIDDBC = 0x119D, CCSIDMBC = 0x119E, PKGNAMCSN = 0x2113,
        QRYBLKSZ = 0x2114, QRYPRCTYP = 0x2102, LMTBLKPRC = 0x2417, RTNSQLDA = 0x2116,
        UOWDSP = 0x2115, CODPNT = 0x000C, SQLCSRHLD = 0x211F;
    static final int SQLCARD = 0x2408, SQLDARD = 0x2411, SQLDTA = 0x2412, SQLSTT = 0x2414,
        QRYDSC = 0x241A, QRYDTA = 0x241B, FDODSC = 0x0010, FDODTA = 0x147A;
    static final int OPNQRYRM = 0x2205, ENDQRYRM = 0x220B, ENDUOWRM = 0x220C, RDBUPDRM = 0x2218,
        RDBNFNRM = 0x2211, RDBATHRM = 0x2203, RDBNACRM = 0x2204, QRYNOPRM = 0x2202,
        OPNQFLRM = 0x2212, CMDNSPRM = 0x1250, DTAMCHRM = 0x220E, VALNSPRM = 0x1252, RSLSETRM = 0x2219,
        PKGBPARM = 0x2209, PKGBNARM = 0x2206;
    static final int BGNBND = 0x2002, BNDSQLSTT = 0x2004, ENDBND = 0x2009, PKGNAMCT = 0x2112,
        MAXSCTNBR = 0x2127, PRCNAM = 0x2138, PKGSNLST = 0x2139, SQLCINRD = 0x240B, SQLDTARD = 0x2413,
        VRSNAM = 0x1144, PKGOWNID = 0x2131, PKGISOLVL = 0x2124, PKGRPLOPT = 0x211C, PKGATHOPT = 0x211E,
        BNDCRTCTL = 0x211D, STTSTRDEL = 0x2120, STTDECDEL = 0x2121, STTDATFMT = 0x2122, STTTIMFMT = 0x2123,
        PKGDFTCST = 0x2125, RDBRLSOPT = 0x2129, DECPRC = 0x2106;
    /** the values of the bind options, from 0x241D on, by the DDM term each names (isolation as the catalog codes) */
    static final Map<Integer, String> TERMS = new HashMap<>();
    static {
        String[] names = {"PKGATHRVK", "PKGATHKP", "PKGRPLALW", "PKGRPLNA", "BNDCHKONL", "BNDNERALW",
            "BNDERRALW", "", "", "STRDELAP", "STRDELDQ", "", "ISODATFMT", "USADATFMT", "EURDATFMT",
            "JISDATFMT", "", "ISOTIMFMT", "USATIMFMT", "EURTIMFMT", "JISTIMFMT", "CSTSYSDFT", "CSTBITS",
            "CSTSBCS", "CSTMBCS", "", "", "RDBRLSCMM", "RDBRLSCNV", "", "", "DECDELPRD", "DECDELCMA",
            "", "", "", "UR", "CS", "RS", "RR", "NC"};
        for (int i = 0; i < names.length; i++) TERMS.put(0x241D + i, names[i]);
    }
    static final int AGENT = 0x1403, SQLAM = 0x2407, RDB = 0x240F, SECMGR = 0x1440, CMNTCPIP = 0x1474;

    static final String DDM_ENCODING = "Cp500";    // DDM character parameters are EBCDIC
    static final String SERVER_CLASS = "QDB2/6000";
    static final String SERVER_LEVEL = "SQL08020";
    static final int SERVER_CCSID = 1208;          // character data goes out as UTF-8
    static final int MAX_BLOCK = 32757;            // one QRYDTA object fits one DSS segment

    private final ServerSocket listener;
    private final Connection keeper;
    private final List<Session> sessions = new ArrayList<>();

    /** Creates the H2 database {@code database} with its owner and SYSCAT.PACKAGES, and binds. */
    public DrdaServer(int port, String database, String user, String password)
            throws IOException, SQLException {
        keeper = DriverManager.getConnection(h2Url(database.trim().toUpperCase(), false), user, password);
        try (Statement s = keeper.createStatement()) {
            for (String ddl : CATALOG) s.execute(ddl);
        }
        // Connections are accepted from the local host only, while a DB2 instance listens on all
        // interfaces at its service port.
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    static final String NAME = " VARCHAR(128)";
    /**
     * These are ordinary writable tables and views holding a few of DB2's columns. In DB2 the
     * SYSCAT views are read-only and much wider, and DEFINER is the creating authorization ID, not
     * the schema.
     */
    static final String[] CATALOG = {
        "CREATE SCHEMA IF NOT EXISTS SYSCAT",
        "CREATE TABLE IF NOT EXISTS SYSCAT.PACKAGES(PKGSCHEMA" + NAME + " NOT NULL, PKGNAME" + NAME + " NOT NULL,"
            + " VALID CHAR(1) DEFAULT 'Y', ISOLATION CHAR(2), TOTAL_SECT SMALLINT, FORMAT CHAR(1) DEFAULT '0',"
            + " BOUNDBY" + NAME + ", OWNER" + NAME + ", PKGVERSION VARCHAR(64), RELEASE VARCHAR(9), DECPRC SMALLINT,"
            + " STRDEL VARCHAR(9), DECDEL VARCHAR(9), DATEFMT VARCHAR(9), TIMEFMT VARCHAR(9), CHARSUBTYPE VARCHAR(9),"
            + " PRIMARY KEY(PKGSCHEMA, PKGNAME))",
        "CREATE TABLE IF NOT EXISTS SYSCAT.STATEMENTS(PKGSCHEMA" + NAME + ", PKGNAME" + NAME + ", STMTNO INTEGER,"
            + " SECTNO SMALLINT, TEXT VARCHAR(32672))",
        "CREATE TABLE IF NOT EXISTS SYSCAT.PACKAGEAUTH(GRANTOR" + NAME + ", GRANTEE" + NAME + ", PKGSCHEMA" + NAME
            + ", PKGNAME" + NAME + ", EXECUTEAUTH CHAR(1))",
        "CREATE TABLE IF NOT EXISTS SYSCAT.PROCEDURES(PROCSCHEMA" + NAME + ", PROCNAME" + NAME
            + ", RESULT_SETS SMALLINT DEFAULT 0, REMARKS VARCHAR(254))",
        "CREATE TABLE IF NOT EXISTS SYSCAT.PROCPARMS(PROCSCHEMA" + NAME + ", PROCNAME" + NAME + ", PARMNAME" + NAME
            + ", ORDINAL SMALLINT, PARM_MODE VARCHAR(5), TYPENAME VARCHAR(18), LENGTH INTEGER, SCALE SMALLINT DEFAULT 0,"
            + " NULLS CHAR(1) DEFAULT 'Y')",
        "CREATE OR REPLACE VIEW SYSCAT.TABLES AS SELECT TABLE_SCHEMA TABSCHEMA, TABLE_NAME TABNAME, CASE WHEN"
            + " TABLE_SCHEMA IN ('INFORMATION_SCHEMA', 'SYSCAT') THEN 'SYSIBM' ELSE TABLE_SCHEMA END DEFINER,"
            + " CASE TABLE_TYPE WHEN 'VIEW' THEN 'V' ELSE 'T' END TYPE, REMARKS FROM INFORMATION_SCHEMA.TABLES",
        "CREATE OR REPLACE VIEW SYSCAT.COLUMNS AS SELECT TABLE_SCHEMA TABSCHEMA, TABLE_NAME TABNAME,"
            + " COLUMN_NAME COLNAME, ORDINAL_POSITION - 1 COLNO, CASE DATA_TYPE WHEN 'CHARACTER VARYING' THEN 'VARCHAR'"
            + " WHEN 'DOUBLE PRECISION' THEN 'DOUBLE' WHEN 'NUMERIC' THEN 'DECIMAL' ELSE DATA_TYPE END TYPENAME,"
            + " CASE DATA_TYPE WHEN 'INTEGER' THEN 4 WHEN 'SMALLINT' THEN 2 WHEN 'BIGINT' THEN 8 WHEN 'REAL' THEN 4"
            + " WHEN 'DOUBLE PRECISION' THEN 8 WHEN 'DATE' THEN 4 WHEN 'TIME' THEN 3 WHEN 'TIMESTAMP' THEN 10"
            + " ELSE COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION) END LENGTH,"
            + " CASE DATA_TYPE WHEN 'NUMERIC' THEN NUMERIC_SCALE ELSE 0 END SCALE, REMARKS,"
            + " COLUMN_DEFAULT \"DEFAULT\", CASE IS_NULLABLE WHEN 'YES' THEN 'Y' ELSE 'N' END NULLS"
            + " FROM INFORMATION_SCHEMA.COLUMNS",
        "CREATE OR REPLACE VIEW SYSCAT.INDEXES AS SELECT I.INDEX_SCHEMA INDSCHEMA, I.INDEX_NAME INDNAME,"
            + " I.TABLE_SCHEMA DEFINER, I.TABLE_SCHEMA TABSCHEMA, I.TABLE_NAME TABNAME, CASE I.INDEX_TYPE_NAME"
            + " WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE INDEX' THEN 'U' ELSE 'D' END UNIQUERULE, 'REG' INDEXTYPE,"
            + " CASE WHEN I.INDEX_TYPE_NAME = 'INDEX' THEN -1 ELSE (SELECT COUNT(*) FROM INFORMATION_SCHEMA.INDEX_COLUMNS C"
            + " WHERE C.INDEX_SCHEMA = I.INDEX_SCHEMA AND C.INDEX_NAME = I.INDEX_NAME) END UNIQUE_COLCOUNT,"
            + " 0 SEQUENTIAL_PAGES FROM INFORMATION_SCHEMA.INDEXES I",
        "CREATE OR REPLACE VIEW SYSCAT.INDEXCOLUSE AS SELECT INDEX_SCHEMA INDSCHEMA, INDEX_NAME INDNAME,"
            + " COLUMN_NAME COLNAME, ORDINAL_POSITION COLSEQ, LEFT(ORDERING_SPECIFICATION, 1) COLORDER"
            + " FROM INFORMATION_SCHEMA.INDEX_COLUMNS",
        "CREATE OR REPLACE VIEW SYSCAT.KEYCOLUSE AS SELECT CONSTRAINT_NAME CONSTNAME, TABLE_SCHEMA TABSCHEMA,"
            + " TABLE_NAME TABNAME, COLUMN_NAME COLNAME, ORDINAL_POSITION COLSEQ FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE",
        "CREATE OR REPLACE VIEW SYSCAT.DBAUTH AS SELECT USER_NAME GRANTEE FROM INFORMATION_SCHEMA.USERS",
    };

    static String h2Url(String rdb, boolean mustExist) {
        // This is an in-memory H2 database, so stop discards all data, where a DB2 database
        // persists on disk.
        return "jdbc:h2:mem:db2standin_" + rdb + ";MODE=DB2;NON_KEYWORDS=DEFAULT;DB_CLOSE_DELAY=-1"
            + (mustExist ? ";IFEXISTS=TRUE" : "");
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public DrdaServer start() {
        Thread t = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Session s = new Session(listener.accept());
                    synchronized (sessions) { sessions.add(s); }
                    Thread st = new Thread(s, "db2standin-session");
                    st.setDaemon(true);
                    st.start();
                } catch (IOException e) {
                    // listener closed
                }
            }
        }, "db2standin-accept");
        t.setDaemon(true);
        t.start();
        return this;
    }

    /** Closes the listener and every session, and drops the H2 database. */
    public void stop() {
        try { listener.close(); } catch (IOException e) { }
        synchronized (sessions) {
            for (Session s : sessions) s.close();
            sessions.clear();
        }
        try (Statement s = keeper.createStatement()) {
            s.execute("SHUTDOWN");
        } catch (SQLException e) { }
    }

    public static void main(String[] args) throws Exception {
        DrdaServer server = new DrdaServer(Integer.getInteger("db2standin.port", 50000),
            System.getProperty("db2standin.database", "SAMPLE"),
            System.getProperty("db2standin.user", "db2user"),
            System.getProperty("db2standin.password", "db2pass")).start();
        System.out.println("DRDA stand-in listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------
    // byte helpers

    static int u16(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    static byte[] ebcdic(String s) {
        return s.getBytes(java.nio.charset.Charset.forName(DDM_ENCODING));
    }

    static String str(byte[] b, String enc) {
        return b == null ? null : new String(b, java.nio.charset.Charset.forName(enc));
    }

    /** DDM objects and scalars: LL CP data, one after the other. */
    static Map<Integer, byte[]> params(byte[] body) {
        Map<Integer, byte[]> m = new HashMap<>();
        for (int pos = 0; pos + 4 <= body.length; ) {
            int ll = u16(body, pos);
            if (ll < 4) break;
            byte[] v = new byte[ll - 4];
            System.arraycopy(body, pos + 4, v, 0, v.length);
            m.put(u16(body, pos + 2), v);
            pos += ll;
        }
        return m;
    }

    /** Builder for DDM parameters and FD:OCA data; multi-byte numbers follow {@code big}. */
    static class Buf extends ByteArrayOutputStream {
        boolean big = true;
        Buf i1(int v) { write(v); return this; }
        Buf i2(int v) {
            if (big) { write(v >> 8); write(v); } else { write(v); write(v >> 8); }
            return this;
        }
        Buf i4(int v) {
            if (big) { i2(v >>> 16); i2(v); } else { i2(v); i2(v >>> 16); }
            return this;
        }
        Buf i8(long v) {
            if (big) { i4((int) (v >>> 32)); i4((int) v); } else { i4((int) v); i4((int) (v >>> 32)); }
            return this;
        }
        Buf raw(byte[] b) { write(b, 0, b.length); return this; }
        Buf ddm(int cp, byte[] v) {
            write((v.length + 4) >> 8); write(v.length + 4); write(cp >> 8); write(cp);
            return raw(v);
        }
        Buf ddm2(int cp, int v) { return ddm(cp, new byte[] {(byte) (v >> 8), (byte) v}); }
        Buf ddmStr(int cp, String s) { return ddm(cp, ebcdic(s)); }
        /** fixed-length character field, blank padded or cut to n bytes */
        Buf fcs(String s, int n) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < n; i++) write(i < b.length ? b[i] : ' ');
            return this;
        }
        /** variable-length character field with its two-byte length */
        Buf vcs(byte[] b) {
            write(b.length >> 8); write(b.length);
            return raw(b);
        }
    }

    // ---------------------------------------------------------------------------------------
    // result columns, described the same way in SQLDARD, QRYDSC and QRYDTA

    static class Col {
        String name;
        int sqlType;      // DB2 SQLTYPE, base (even) value
        int drdaType;     // FD:OCA type, base (even) value
        int length;       // SQLLENGTH and the FD:OCA length
        int precision, scale, ccsid;
        boolean nullable;

        Col(ResultSetMetaData md, int i) throws SQLException {
            name = md.getColumnLabel(i);
            nullable = md.isNullable(i) != ResultSetMetaData.columnNoNulls;
            int p = md.getPrecision(i);
            switch (md.getColumnType(i)) {
                case Types.INTEGER: set(496, 0x02, 4); precision = 10; break;
                case Types.SMALLINT: case Types.TINYINT: case Types.BOOLEAN: case Types.BIT:
                    set(500, 0x04, 2); precision = 5; break;
                case Types.BIGINT: set(492, 0x16, 8); precision = 19; break;
                case Types.DECIMAL: case Types.NUMERIC:
                    precision = Math.min(Math.max(p, 1), 31);
                    scale = Math.max(md.getScale(i), 0);
                    set(484, 0x0E, precision);
                    break;
                case Types.REAL: set(480, 0x0C, 4); precision = 7; break;
                case Types.FLOAT: case Types.DOUBLE: set(480, 0x0A, 8); precision = 15; break;
                case Types.DATE: set(384, 0x20, 10); break;
                case Types.TIME: set(388, 0x22, 8); break;
                case Types.TIMESTAMP: set(392, 0x24, 26); break;
                case Types.CHAR:
                    if (p <= 254) { set(452, 0x30, Math.max(p, 1)); ccsid = SERVER_CCSID; break; }
                    // longer fixed strings go out as VARCHAR
                default:
                    set(448, 0x32, p <= 0 || p > 32672 ? 32672 : p);
                    ccsid = SERVER_CCSID;
            }
        }

        void set(int sqlType, int drdaType, int length) {
            this.sqlType = sqlType;
            this.drdaType = drdaType;
            this.length = length;
        }

        /** writes one column of a QRYDTA row */
        void write(Buf b, ResultSet rs, int i) throws SQLException {
            Object v = rs.getObject(i);
            if (nullable) b.i1(v == null ? 0xFF : 0);
            if (v == null) {
                if (!nullable) throw new SQLException("null in a column described NOT NULL");
                return;
            }
            switch (drdaType) {
                case 0x02: b.i4(rs.getInt(i)); break;
                case 0x04: b.i2(rs.getShort(i)); break;
                case 0x16: b.i8(rs.getLong(i)); break;
                case 0x0A: b.i8(Double.doubleToLongBits(rs.getDouble(i))); break;
                case 0x0C: b.i4(Float.floatToIntBits(rs.getFloat(i))); break;
                case 0x0E: b.raw(packed(rs.getBigDecimal(i), precision, scale)); break;
                case 0x20: b.fcs(rs.getDate(i).toString(), 10); break;
                case 0x22: b.fcs(rs.getTime(i).toString().replace(':', '.'), 8); break;
                case 0x24: b.fcs(timestamp(rs.getTimestamp(i)), 26); break;
                case 0x30: b.fcs(rs.getString(i), length); break;
                default: {
                    byte[] s = rs.getString(i).getBytes(StandardCharsets.UTF_8);
                    if (s.length > length) s = java.util.Arrays.copyOf(s, length);
                    b.vcs(s);
                }
            }
        }
    }

    static String timestamp(Timestamp ts) {
        String s = ts.toString();                          // yyyy-mm-dd hh:mm:ss.f...
        String nanos = String.valueOf(1000000000 + ts.getNanos()).substring(1, 7);
        return s.substring(0, 10) + "-" + s.substring(11, 19).replace(':', '.') + "." + nanos;
    }

    /** packed decimal: precision digits, sign nibble C or D */
    static byte[] packed(BigDecimal d, int precision, int scale) {
        BigInteger u = d.setScale(scale, java.math.RoundingMode.HALF_UP).unscaledValue();
        String digits = u.abs().toString();
        int n = precision / 2 + 1;
        StringBuilder sb = new StringBuilder();
        for (int i = digits.length(); i < n * 2 - 1; i++) sb.append('0');
        sb.append(digits);
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            int hi = sb.charAt(2 * i) - '0';
            int lo = i == n - 1 ? (u.signum() < 0 ? 0x0D : 0x0C) : sb.charAt(2 * i + 1) - '0';
            b[i] = (byte) ((hi << 4) | lo);
        }
        return b;
    }

    static BigDecimal unpacked(byte[] b, int off, int len, int scale) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append((b[off + i] >> 4) & 0x0F);
            if (i < len - 1) sb.append(b[off + i] & 0x0F);
        }
        int sign = b[off + len - 1] & 0x0F;
        BigDecimal d = new BigDecimal(new BigInteger(sb.toString()), scale);
        return sign == 0x0D || sign == 0x0B ? d.negate() : d;
    }

    // ---------------------------------------------------------------------------------------

    /** a prepared section of a package, with its open cursor */
    static class Section {
        String sql;
        PreparedStatement ps;
        ResultSet rs;
        Col[] cols;
        byte[] remainder;     // rest of a row longer than one block
        byte[] pendingRow;    // whole row that did not fit the last block
        boolean ended;        // the end-of-data SQLCA has been sent

        void closeCursor() {
            if (rs != null) {
                try { rs.close(); } catch (SQLException e) { }
            }
            rs = null;
            remainder = null;
            pendingRow = null;
            ended = false;
        }
    }

    /** one DDM command with its parameters and command data objects */
    static class Request {
        int cp, corr;
        Map<Integer, byte[]> p;
        List<byte[][]> objects = new ArrayList<>();   // {cp as 2 bytes, data}

        byte[] object(int cp) {
            for (byte[][] o : objects)
                if (u16(o[0], 0) == cp) return o[1];
            return null;
        }
    }

    class Session implements Runnable {
        final Socket socket;
        DataInputStream in;
        OutputStream out;
        List<byte[]> replies = new ArrayList<>();   // {type, corr hi, corr lo, payload...}
        String rdbRaw = "", rdb = "";
        Connection conn;
        boolean rdbNotFound, accessed;
        String clientSbcs = "ISO8859_1", clientMbcs = "UTF-8";
        boolean clientBig = true;
        Map<String, Section> sections = new HashMap<>();
        String user;
        Map<Integer, byte[]> bind;                          // the BGNBND of the bind in progress
        List<Object[]> bound = new ArrayList<>();          // its statements {section, text}
        int resultSets;                                    // sections given to procedure cursors

        Session(Socket s) throws IOException {
            socket = s;
            in = new DataInputStream(new java.io.BufferedInputStream(s.getInputStream()));
            out = s.getOutputStream();
        }

        void close() {
            try { socket.close(); } catch (IOException e) { }
            try { if (conn != null) conn.close(); } catch (SQLException e) { }
        }

        public void run() {
            try {
                while (true) {
                    List<Request> chain = readChain();
                    for (Request r : chain) {
                        try {
                            dispatch(r);
                        } catch (SQLException e) {
                            reply(r, 3, SQLCARD, sqlca(e, null));
                        } catch (RuntimeException e) {
                            // data that does not match its descriptor
                            reply(r, 2, DTAMCHRM, new Buf().ddm2(SVRCOD, 8).ddmStr(RDBNAM, rdbRaw).toByteArray());
                        }
                    }
                    flushReplies();
                }
            } catch (IOException e) {
                // client gone
            } finally {
                close();
                synchronized (sessions) { sessions.remove(this); }
            }
        }

        /** reads DSSs up to the one without the chain bit; continued segments are joined */
        List<Request> readChain() throws IOException {
            List<Request> chain = new ArrayList<>();
            boolean chained = true;
            while (chained) {
                int ll = in.readUnsignedShort();
                in.readUnsignedByte();                       // D0
                int flags = in.readUnsignedByte();
                int corr = in.readUnsignedShort();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] seg = new byte[(ll & 0x7FFF) - 6];
                in.readFully(seg);
                body.write(seg, 0, seg.length);
                for (boolean cont = (ll & 0x8000) != 0; cont; ) {
                    int l2 = in.readUnsignedShort();
                    cont = (l2 & 0x8000) != 0;
                    seg = new byte[(l2 & 0x7FFF) - 2];
                    in.readFully(seg);
                    body.write(seg, 0, seg.length);
                }
                chained = (flags & 0x40) != 0;
                byte[] b = body.toByteArray();
                if ((flags & 0x0F) == 3 && !chain.isEmpty()) {
                    Request r = chain.get(chain.size() - 1);
                    for (int pos = 0; pos + 4 <= b.length; pos += u16(b, pos)) {
                        byte[] data = new byte[u16(b, pos) - 4];
                        System.arraycopy(b, pos + 4, data, 0, data.length);
                        r.objects.add(new byte[][] {{b[pos + 2], b[pos + 3]}, data});
                    }
                } else {
                    Request r = new Request();
                    r.corr = corr;
                    r.cp = u16(b, 2);
                    byte[] body2 = new byte[u16(b, 0) - 4];
                    System.arraycopy(b, 4, body2, 0, body2.length);
                    r.p = params(body2);
                    chain.add(r);
                }
            }
            return chain;
        }

        /** queues one reply DSS (type 2 = reply, 3 = object) holding one object */
        void reply(Request r, int type, int cp, byte[] body) {
            Buf b = new Buf();
            b.i1(type).i2(r.corr).ddm(cp, body);
            replies.add(b.toByteArray());
        }

        void flushReplies() throws IOException {
            Buf all = new Buf();
            for (int i = 0; i < replies.size(); i++) {
                byte[] d = replies.get(i);
                int flags = d[0];
                if (i < replies.size() - 1) {
                    flags |= 0x40;
                    byte[] next = replies.get(i + 1);
                    if (next[1] == d[1] && next[2] == d[2]) flags |= 0x10;
                }
                all.i2(d.length - 3 + 6).i1(0xD0).i1(flags).i1(d[1]).i1(d[2]);
                all.write(d, 3, d.length - 3);
            }
            replies.clear();
            out.write(all.toByteArray());
            out.flush();
        }

        void dispatch(Request r) throws SQLException, IOException {
            switch (r.cp) {
                case EXCSAT: excsat(r); return;
                case ACCSEC: accsec(r); return;
                case SECCHK: secchk(r); return;
                case ACCRDB: accrdb(r); return;
            }
            if (!accessed) {
                reply(r, 2, RDBNACRM, new Buf().ddm2(SVRCOD, 8).ddmStr(RDBNAM, rdbRaw).toByteArray());
                return;
            }
            byte[] csn = r.p.get(PKGNAMCSN);
            if (csn != null && u16(csn, csn.length - 2) == 0) {         // sections count from 1
                reply(r, 2, VALNSPRM, new Buf().ddm2(SVRCOD, 8).ddm2(CODPNT, PKGNAMCSN).toByteArray());
                return;
            }
            switch (r.cp) {
                case PRPSQLSTT: prepare(r); break;
                case DSCSQLSTT: describe(r); break;
                case OPNQRY: openQuery(r); break;
                case CNTQRY: continueQuery(r); break;
                case CLSQRY: closeQuery(r); break;
                case EXCSQLIMM: executeImmediate(r); break;
                case EXCSQLSTT: executeStatement(r); break;
                case RDBCMM: endUnitOfWork(r, true); break;
                case RDBRLLBCK: endUnitOfWork(r, false); break;
                case BGNBND: beginBind(r); break;
                case BNDSQLSTT: bindStatement(r); break;
                case ENDBND: endBind(r); break;
                default:
                    reply(r, 2, CMDNSPRM, new Buf().ddm2(SVRCOD, 8).ddm2(CODPNT, r.cp).toByteArray());
            }
        }

        // ----------------------------------------------------------------- logon

        void excsat(Request r) {
            Map<Integer, Integer> ours = Map.of(AGENT, 3, SQLAM, 6, RDB, 3, SECMGR, 5, CMNTCPIP, 5);
            Buf levels = new Buf();
            byte[] asked = r.p.get(MGRLVLLS);
            for (int i = 0; asked != null && i + 4 <= asked.length; i += 4) {
                int mgr = u16(asked, i);
                levels.i2(mgr).i2(Math.min(u16(asked, i + 2), ours.getOrDefault(mgr, 0)));
            }
            reply(r, 2, EXCSATRD, new Buf().ddmStr(EXTNAM, "DB2STANDIN").ddmStr(SRVCLSNM, SERVER_CLASS)
                .ddmStr(SRVNAM, "STANDIN").ddmStr(SRVRLSLV, SERVER_LEVEL)
                .ddm(MGRLVLLS, levels.toByteArray()).toByteArray());
        }

        void accsec(Request r) {
            byte[] name = r.p.get(RDBNAM);
            rdbRaw = name == null ? "" : str(name, DDM_ENCODING);
            rdb = rdbRaw.trim();
            int mec = r.p.get(SECMEC) == null ? 0 : u16(r.p.get(SECMEC), 0);
            Buf b = new Buf();
            // Only user and password (3) and user only (4) are accepted. Any other mechanism is
            // refused with 3 offered, while DB2 also supports encrypted mechanisms.
            if (mec == 3 || mec == 4) {
                b.ddm2(SECMEC, mec);
            } else {
                b.ddm2(SECMEC, 3).ddm(SECCHKCD, new byte[] {1});
            }
            reply(r, 2, ACCSECRD, b.toByteArray());
        }

        void secchk(Request r) {
            String user = str(r.p.get(USRID), DDM_ENCODING);
            String pw = str(r.p.get(PASSWORD), DDM_ENCODING);
            int code = 0;
            if (user == null) {
                code = 0x12;                               // user id missing
            } else if (pw == null && u16(r.p.get(SECMEC), 0) == 3) {
                code = 0x10;                               // password missing
            } else if (!rdb.matches("[A-Z0-9_]+")) {
                rdbNotFound = true;
            } else {
                try {
                    // The user and password are checked against H2's users, not against the
                    // operating system as DB2 does by default.
                    conn = DriverManager.getConnection(h2Url(rdb, true), user.trim(), pw == null ? "" : pw);
                    this.user = user.trim().toUpperCase();
                    conn.setAutoCommit(false);
                } catch (SQLException e) {
                    if (e.getErrorCode() == 90146) rdbNotFound = true;     // no such database
                    else if (e.getErrorCode() == 28000) code = 0x0F;        // H2 refused the login
                    else code = 0x0A;
                }
            }
            reply(r, 2, SECCHKRM, new Buf().ddm2(SVRCOD, code == 0 ? 0 : 8)
                .ddm(SECCHKCD, new byte[] {(byte) code}).toByteArray());
        }

        void accrdb(Request r) {
            byte[] name = r.p.get(RDBNAM);
            if (name != null) rdbRaw = str(name, DDM_ENCODING);
            if (rdbNotFound || !rdb.equals(rdbRaw.trim())) {
                reply(r, 2, RDBNFNRM, new Buf().ddm2(SVRCOD, 8).ddmStr(RDBNAM, rdbRaw).toByteArray());
                return;
            }
            if (conn == null) {
                reply(r, 2, RDBATHRM, new Buf().ddm2(SVRCOD, 8).ddmStr(RDBNAM, rdbRaw).toByteArray());
                return;
            }
            String typdef = str(r.p.get(TYPDEFNAM), DDM_ENCODING);
            clientBig = !"QTDSQLX86".equals(typdef);
            byte[] ovr = r.p.get(TYPDEFOVR);
            if (ovr != null) {
                Map<Integer, byte[]> o = params(ovr);
                if (o.get(CCSIDSBC) != null) clientSbcs = javaEncoding(u16(o.get(CCSIDSBC), 0));
                if (o.get(CCSIDMBC) != null) clientMbcs = javaEncoding(u16(o.get(CCSIDMBC), 0));
            }
            accessed = true;
            // These CCSIDs are fixed whatever the database, where DB2 reports the code page of the
            // database it opens.
            Buf ovrOut = new Buf().ddm2(CCSIDSBC, SERVER_CCSID).ddm2(CCSIDDBC, 1200).ddm2(CCSIDMBC, SERVER_CCSID);
            reply(r, 2, ACCRDBRM, new Buf().ddm2(SVRCOD, 0).ddmStr(PRDID, SERVER_LEVEL)
                .ddmStr(TYPDEFNAM, "QTDSQLASC").ddm(TYPDEFOVR, ovrOut.toByteArray()).toByteArray());
        }

        String javaEncoding(int ccsid) {
            switch (ccsid) {
                case 1208: return "UTF-8";
                case 819: return "ISO8859_1";
                case 367: return "US-ASCII";
                case 1200: return "UTF-16BE";
                default: return "Cp" + ccsid;
            }
        }

        // ----------------------------------------------------------------- SQL

        String sectionKey(Request r) {
            return sectionKey(r.p.get(PKGNAMCSN));
        }

        /**
         * Only collection, package and section number identify a section, so the package need not
         * exist and its consistency token is never compared. DB2 answers a missing package with
         * SQLCODE -805 and a token mismatch with -818.
         */
        String sectionKey(byte[] p) {
            // collection, package and section number; the RDB name and token are left out
            return p == null ? "" : str(java.util.Arrays.copyOfRange(p, 18, 54), DDM_ENCODING).trim()
                + "#" + u16(p, p.length - 2);
        }

        Section section(Request r) {
            return sections.computeIfAbsent(sectionKey(r), k -> new Section());
        }

        /** the statement text: a mixed and a single-byte string, each with a two-byte length */
        String statementText(Request r) {
            byte[] s = r.object(SQLSTT);
            if (s == null) return "";
            int lm = u16(s, 0);
            String text = new String(s, 2, lm, java.nio.charset.Charset.forName(clientMbcs));
            if (s.length >= 4 + lm) {
                int ls = u16(s, 2 + lm);
                text += new String(s, 4 + lm, ls, java.nio.charset.Charset.forName(clientSbcs));
            }
            return text;
        }

        void prepare(Request r) throws SQLException {
            Section s = section(r);
            s.closeCursor();
            if (s.ps != null) s.ps.close();
            s.ps = null;
            s.sql = statementText(r);
            s.ps = conn.prepareStatement(s.sql);
            byte[] rtn = r.p.get(RTNSQLDA);
            if (rtn != null && (rtn[0] & 0xFF) == 0xF1) reply(r, 3, SQLDARD, sqldard(s.ps.getMetaData()));
            else reply(r, 3, SQLCARD, sqlca(0, "00000", 0, ""));
        }

        void describe(Request r) throws SQLException {
            Section s = sections.get(sectionKey(r));
            if (s == null || s.ps == null) {
                reply(r, 3, SQLCARD, sqlca(-518, "07003", 0, ""));
                return;
            }
            reply(r, 3, SQLDARD, sqldard(s.ps.getMetaData()));
        }

        byte[] sqldard(ResultSetMetaData md) throws SQLException {
            return new Buf().raw(sqlca(0, "00000", 0, "")).raw(columns(md)).toByteArray();
        }

        /** the column count and an SQLDAGRP per column: an SQLDARD less its SQLCA, or an SQLCINRD */
        byte[] columns(ResultSetMetaData md) throws SQLException {
            int n = md == null ? 0 : md.getColumnCount();
            Buf b = new Buf();
            b.i2(n);
            for (int i = 1; i <= n; i++) {
                Col c = new Col(md, i);
                b.i2(c.precision).i2(c.scale).i8(c.length).i2(c.sqlType + (c.nullable ? 1 : 0));
                b.i1(c.ccsid >> 8).i1(c.ccsid);
                b.vcs(c.name.getBytes(StandardCharsets.UTF_8)).i2(0);   // SQLNAME mixed, single
                b.i2(0).i2(0).i2(0).i2(0);                               // label, comments
                b.i1(0xFF);                                              // no user-defined type
            }
            return b.toByteArray();
        }

        void openQuery(Request r) throws SQLException {
            Section s = sections.get(sectionKey(r));
            if (s == null || s.ps == null) {
                reply(r, 2, OPNQFLRM, new Buf().ddm2(SVRCOD, 8).ddmStr(RDBNAM, rdbRaw).toByteArray());
                reply(r, 3, SQLCARD, sqlca(-518, "07003", 0, ""));
                return;
            }
            if (s.rs != null) {
                reply(r, 2, 0x220F /* QRYPOPRM */, new Buf().ddm2(SVRCOD, 8).ddmStr(RDBNAM, rdbRaw)
                    .ddm(PKGNAMCSN, r.p.get(PKGNAMCSN)).toByteArray());
                return;
            }
            try {
                bind(s.ps, r.object(SQLDTA));
                s.rs = s.ps.executeQuery();
                ResultSetMetaData md = s.rs.getMetaData();
                s.cols = new Col[md.getColumnCount()];
                for (int i = 0; i < s.cols.length; i++) s.cols[i] = new Col(md, i + 1);
            } catch (SQLException e) {
                s.closeCursor();
                reply(r, 2, OPNQFLRM, new Buf().ddm2(SVRCOD, 8).ddmStr(RDBNAM, rdbRaw).toByteArray());
                reply(r, 3, SQLCARD, sqlca(e, s));
                return;
            }
            reply(r, 2, OPNQRYRM, new Buf().ddm2(SVRCOD, 0).ddm2(QRYPRCTYP, LMTBLKPRC)
                .ddm(SQLCSRHLD, new byte[] {(byte) 0xF0}).toByteArray());
            reply(r, 3, QRYDSC, qrydsc(s.cols));
            block(r, s);
        }

        void continueQuery(Request r) throws SQLException {
            Section s = sections.get(sectionKey(r));
            if (s == null || s.rs == null) {
                reply(r, 2, QRYNOPRM, new Buf().ddm2(SVRCOD, 8).ddmStr(RDBNAM, rdbRaw)
                    .ddm(PKGNAMCSN, r.p.get(PKGNAMCSN)).toByteArray());
                return;
            }
            block(r, s);
        }

        void closeQuery(Request r) {
            Section s = sections.get(sectionKey(r));
            if (s == null || s.rs == null) {
                reply(r, 2, QRYNOPRM, new Buf().ddm2(SVRCOD, 8).ddmStr(RDBNAM, rdbRaw)
                    .ddm(PKGNAMCSN, r.p.get(PKGNAMCSN)).toByteArray());
                return;
            }
            s.closeCursor();
            reply(r, 3, SQLCARD, sqlca(0, "00000", 0, ""));
        }

        byte[] qrydsc(Col[] cols) {
            Buf b = new Buf();
            for (int start = 0; start == 0 || start < cols.length; start += 84) {
                int n = Math.min(84, cols.length - start);
                b.i1(3 + 3 * n).i1(start == 0 ? 0x76 : 0x7F).i1(start == 0 ? 0xD0 : 0x00);
                for (int i = start; i < start + n; i++) {
                    Col c = cols[i];
                    b.i1(c.drdaType + (c.nullable ? 1 : 0));
                    if (c.drdaType == 0x0E) b.i1(c.precision).i1(c.scale);
                    else b.i2(c.length);
                }
                if (cols.length == 0) break;
            }
            b.raw(new byte[] {9, 0x71, (byte) 0xE0, 0x54, 0, 1, (byte) 0xD0, 0, 1});
            b.raw(new byte[] {6, 0x71, (byte) 0xF0, (byte) 0xE0, 0, 0});
            return b.toByteArray();
        }

        /**
         * Sends one QRYDTA block of whole rows (a row longer than a block is split), each row
         * as FF (no SQLCA) 00 (data) and its columns. At the end of the data it adds the SQLCA
         * with SQLCODE +100, then ENDQRYRM and an SQLCARD, and closes the cursor.
         */
        void block(Request r, Section s) throws SQLException {
            byte[] sz = r.p.get(QRYBLKSZ);
            int limit = sz == null ? MAX_BLOCK : (int) Math.min(MAX_BLOCK,
                ((long) u16(sz, 0) << 16 | u16(sz, 2)));
            Buf b = new Buf();
            if (s.remainder != null) {
                int n = Math.min(limit, s.remainder.length);
                b.write(s.remainder, 0, n);
                s.remainder = n < s.remainder.length ? java.util.Arrays.copyOfRange(s.remainder, n, s.remainder.length) : null;
            }
            while (s.remainder == null && !s.ended) {
                if (s.pendingRow == null) {
                    if (!s.rs.next()) {
                        byte[] end = new Buf().raw(sqlca(100, "02000", 0, "")).i1(0xFF).toByteArray();
                        if (b.size() > 0 && b.size() + end.length > limit) break;
                        b.raw(end);
                        s.ended = true;
                        break;
                    }
                    Buf row = new Buf().i1(0xFF).i1(0);
                    for (int i = 0; i < s.cols.length; i++) s.cols[i].write(row, s.rs, i + 1);
                    s.pendingRow = row.toByteArray();
                }
                if (b.size() + s.pendingRow.length <= limit) {
                    b.raw(s.pendingRow);
                    s.pendingRow = null;
                } else if (b.size() == 0) {
                    b.write(s.pendingRow, 0, limit);
                    s.remainder = java.util.Arrays.copyOfRange(s.pendingRow, limit, s.pendingRow.length);
                    s.pendingRow = null;
                } else {
                    break;
                }
            }
            reply(r, 3, QRYDTA, b.toByteArray());
            if (s.ended) {
                s.closeCursor();
                reply(r, 2, ENDQRYRM, new Buf().ddm2(SVRCOD, 4).toByteArray());
                reply(r, 3, SQLCARD, sqlca(100, "02000", 0, ""));
            }
        }

        void executeImmediate(Request r) throws SQLException {
            java.util.regex.Matcher grant = java.util.regex.Pattern.compile(
                "\\s*GRANT\\s+EXECUTE\\s+ON\\s+PACKAGE\\s+(\\w+)\\.(\\w+)\\s+TO\\s+(\\w+)\\s*",
                java.util.regex.Pattern.CASE_INSENSITIVE).matcher(statementText(r));
            if (grant.matches()) {
                // H2 has no packages: the grant goes into the catalog, as DB2 records it
                try (PreparedStatement ps = conn.prepareStatement("INSERT INTO SYSCAT.PACKAGEAUTH SELECT ?, ?,"
                        + " PKGSCHEMA, PKGNAME, 'Y' FROM SYSCAT.PACKAGES WHERE PKGSCHEMA = ? AND PKGNAME = ?")) {
                    // The session user is recorded as grantor without any check of its authority
                    // over the package, which DB2 does check.
                    ps.setString(1, user);
                    ps.setString(2, grant.group(3).toUpperCase());
                    ps.setString(3, grant.group(1).toUpperCase());
                    ps.setString(4, grant.group(2).toUpperCase());
                    boolean found = ps.executeUpdate() > 0;
                    reply(r, 3, SQLCARD, found ? sqlca(0, "00000", 0, "")
                        : sqlca(-204, "42704", 0, (grant.group(1) + "." + grant.group(2)).toUpperCase()));
                }
                return;
            }
            try (Statement st = conn.createStatement()) {
                st.execute(statementText(r));
                int count = Math.max(st.getUpdateCount(), 0);
                reply(r, 2, RDBUPDRM, new Buf().ddm2(SVRCOD, 0).toByteArray());
                reply(r, 3, SQLCARD, sqlca(0, "00000", count, ""));
            }
        }

        void executeStatement(Request r) throws SQLException {
            if (r.p.get(PRCNAM) != null) {
                call(r);
                return;
            }
            Section s = sections.get(sectionKey(r));
            // A section filled only by BNDSQLSTT cannot run here, since nothing prepares it. DB2
            // runs a bound static section without a prepare.
            if (s == null || s.ps == null) {
                reply(r, 3, SQLCARD, sqlca(-518, "07003", 0, ""));
                return;
            }
            bind(s.ps, r.object(SQLDTA));
            s.ps.execute();
            int count = Math.max(s.ps.getUpdateCount(), 0);
            reply(r, 2, RDBUPDRM, new Buf().ddm2(SVRCOD, 0).toByteArray());
            reply(r, 3, SQLCARD, sqlca(0, "00000", count, ""));
        }

        /**
         * EXCSQLSTT naming a procedure: H2 runs its Java function on the parameters of the SQLDTA.
         * The SQLDTARD holds every parameter, null for IN ones. Each cursor the procedure leaves
         * open gets a section of its own: RSLSETRM lists them, then OPNQRYRM, SQLCINRD and QRYDSC
         * describe each; the rows follow on CNTQRY.
         */
        void call(Request r) throws SQLException {
            String name = str(r.p.get(PRCNAM), DDM_ENCODING).trim();
            byte[] sqldta = r.object(SQLDTA);
            int n = types(sqldta).size();
            Map<Integer, String> modes = new HashMap<>();
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT ORDINAL, PARM_MODE FROM SYSCAT.PROCPARMS WHERE PROCNAME = ?")) {
                ps.setString(1, name);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) modes.put(rs.getInt(1), rs.getString(2).trim());
            }
            String marks = String.join(", ", java.util.Collections.nCopies(n, "?"));
            try (PreparedStatement ps = conn.prepareStatement("CALL " + name + "(" + marks + ")")) {
                bind(ps, sqldta);
                ResultSet res = ps.executeQuery();
                ResultSetMetaData md = res.getMetaData();
                boolean row = res.next();
                Buf dsc = new Buf().i1(3 + 3 * n).i1(0x76).i1(0xD0);
                Buf dta = new Buf().i1(0xFF).i1(0);                 // no SQLCA, then the row
                for (int i = 1; i <= n; i++) {
                    Col c = new Col(md, i);
                    c.nullable = true;
                    dsc.i1(c.drdaType + 1);
                    if (c.drdaType == 0x0E) dsc.i1(c.precision).i1(c.scale);
                    else dsc.i2(c.length);
                    if (!row || modes.getOrDefault(i, "IN").equals("IN")) dta.i1(0xFF);
                    else c.write(dta, res, i);
                }
                dsc.raw(new byte[] {6, 0x71, (byte) 0xE4, (byte) 0xD0, 0, 1});
                Buf list = new Buf();
                List<Section> opened = new ArrayList<>();
                for (int k = n + 1; row && k <= md.getColumnCount(); k++) {
                    if (res.getString(k) == null) continue;
                    Section s = new Section();
                    s.sql = res.getString(k);
                    s.ps = conn.prepareStatement(s.sql);
                    s.rs = s.ps.executeQuery();
                    s.cols = new Col[s.rs.getMetaData().getColumnCount()];
                    for (int i = 0; i < s.cols.length; i++) s.cols[i] = new Col(s.rs.getMetaData(), i + 1);
                    byte[] csn = new Buf().raw(ebcdic(String.format("%-18.18s%-18.18s%-18.18s", rdb, "NULLID", name)))
                        .raw(java.util.Arrays.copyOfRange(r.p.get(PKGNAMCSN), 54, 62)).i2(++resultSets).toByteArray();
                    sections.put(sectionKey(csn), s);
                    list.ddm(PKGNAMCSN, csn);
                    opened.add(s);
                }
                if (!opened.isEmpty())
                    reply(r, 2, RSLSETRM, new Buf().ddm2(SVRCOD, 0).ddm(PKGSNLST, list.toByteArray()).toByteArray());
                reply(r, 3, SQLDTARD, new Buf().ddm(FDODSC, dsc.toByteArray()).ddm(FDODTA, dta.toByteArray())
                    .toByteArray());
                for (Section s : opened) {
                    reply(r, 2, OPNQRYRM, new Buf().ddm2(SVRCOD, 0).ddm2(QRYPRCTYP, LMTBLKPRC).toByteArray());
                    reply(r, 3, SQLCINRD, columns(s.rs.getMetaData()));
                    reply(r, 3, QRYDSC, qrydsc(s.cols));
                }
            }
        }

        // ----------------------------------------------------------------- package binds

        void bindNotActive(Request r) {
            reply(r, 2, PKGBNARM, new Buf().ddm2(SVRCOD, 8).ddmStr(RDBNAM, rdbRaw).toByteArray());
        }

        /** BGNBND: starts the bind of the package named by PKGNAMCT, keeping its options */
        void beginBind(Request r) {
            if (bind != null) {
                reply(r, 2, PKGBPARM, new Buf().ddm2(SVRCOD, 8).ddmStr(RDBNAM, rdbRaw).toByteArray());
                return;
            }
            bind = r.p;
            bound.clear();
            reply(r, 3, SQLCARD, sqlca(0, "00000", 0, ""));
        }

        /** BNDSQLSTT: adds a statement to the package as the section of its PKGNAMCSN */
        void bindStatement(Request r) {
            if (bind == null) {
                bindNotActive(r);
                return;
            }
            byte[] csn = r.p.get(PKGNAMCSN);
            // The text is recorded without being checked or compiled. DB2 compiles each statement
            // at bind time and reports its errors there.
            bound.add(new Object[] {u16(csn, csn.length - 2), statementText(r)});
            reply(r, 3, SQLCARD, sqlca(0, "00000", 0, ""));
        }

        String term(Map<Integer, byte[]> options, int cp, String dflt) {
            byte[] v = options.get(cp);
            return v == null ? dflt : TERMS.get(u16(v, 0));
        }

        /**
         * ENDBND: records the package, its options and statements in the catalog, replacing one
         * of the same name unless PKGRPLOPT forbids it, and dropping its grants when PKGATHOPT
         * revokes them. A check-only bind (BNDCRTCTL) records nothing.
         */
        void endBind(Request r) throws SQLException {
            if (bind == null) {
                bindNotActive(r);
                return;
            }
            Map<Integer, byte[]> b = bind;
            bind = null;
            byte[] ct = b.get(PKGNAMCT);
            String schema = str(java.util.Arrays.copyOfRange(ct, 18, 36), DDM_ENCODING).trim();
            String name = str(java.util.Arrays.copyOfRange(ct, 36, 54), DDM_ENCODING).trim();
            if (!"BNDCHKONL".equals(term(b, BNDCRTCTL, null))) {
                List<String> replaced = new ArrayList<>();
                if (!"PKGRPLNA".equals(term(b, PKGRPLOPT, null))) replaced.addAll(List.of("PACKAGES", "STATEMENTS"));
                if ("PKGATHRVK".equals(term(b, PKGATHOPT, null))) replaced.add("PACKAGEAUTH");
                for (String table : replaced)
                    update("DELETE FROM SYSCAT." + table + " WHERE PKGSCHEMA = ? AND PKGNAME = ?", schema, name);
                update("INSERT INTO SYSCAT.PACKAGES(PKGSCHEMA, PKGNAME, ISOLATION, TOTAL_SECT, BOUNDBY, OWNER,"
                    + " PKGVERSION, RELEASE, DECPRC, STRDEL, DECDEL, DATEFMT, TIMEFMT, CHARSUBTYPE)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", schema, name, term(b, PKGISOLVL, "CS"),
                    u16(r.p.get(MAXSCTNBR), 0), user, b.get(PKGOWNID) == null ? user : str(b.get(PKGOWNID), DDM_ENCODING),
                    str(b.get(VRSNAM), DDM_ENCODING), term(b, RDBRLSOPT, null),
                    b.get(DECPRC) == null ? null : u16(b.get(DECPRC), 0), term(b, STTSTRDEL, null),
                    term(b, STTDECDEL, null), term(b, STTDATFMT, null), term(b, STTTIMFMT, null),
                    term(b, PKGDFTCST, null));
                for (int i = 0; i < bound.size(); i++)
                    update("INSERT INTO SYSCAT.STATEMENTS VALUES (?, ?, ?, ?, ?)", schema, name, i + 1,
                        bound.get(i)[0], bound.get(i)[1]);
            }
            reply(r, 3, SQLCARD, sqlca(0, "00000", 0, ""));
        }

        void update(String sql, Object... values) throws SQLException {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
                ps.executeUpdate();
            }
        }

        void endUnitOfWork(Request r, boolean commit) throws SQLException {
            if (commit) conn.commit(); else conn.rollback();
            // Every open cursor closes on commit as well as on rollback, and OPNQRYRM always
            // reports SQLCSRHLD false. DB2 keeps cursors declared WITH HOLD open across a commit.
            for (Section s : sections.values()) s.closeCursor();
            reply(r, 2, ENDUOWRM, new Buf().ddm2(SVRCOD, 4).ddm(UOWDSP, new byte[] {(byte) (commit ? 1 : 2)})
                .toByteArray());
            reply(r, 3, SQLCARD, sqlca(0, "00000", 0, ""));
        }

        /**
         * Binds the SQLDTA (FDODSC triplets, then FDODTA) to the statement's parameters. The
         * data starts with the group's null indicator; each nullable value has its own.
         */
        void bind(PreparedStatement ps, byte[] sqldta) throws SQLException {
            if (sqldta == null) return;
            byte[] data = params(sqldta).get(FDODTA);
            List<int[]> types = types(sqldta);
            Buf order = new Buf();
            int pos = 1;
            for (int i = 0; i < types.size(); i++) {
                int type = types.get(i)[0], lenHi = types.get(i)[1], lenLo = types.get(i)[2];
                int len = lenHi << 8 | lenLo;
                if ((type & 1) == 1 && (data[pos++] & 0xFF) == 0xFF) {
                    ps.setNull(i + 1, Types.NULL);
                    continue;
                }
                Object v;
                switch (type & ~1) {
                    case 0x02: v = (int) num(data, pos, 4); pos += 4; break;
                    case 0x04: v = (short) num(data, pos, 2); pos += 2; break;
                    case 0x16: v = num(data, pos, 8); pos += 8; break;
                    case 0x0A: v = Double.longBitsToDouble(num(data, pos, 8)); pos += 8; break;
                    case 0x0C: v = Float.intBitsToFloat((int) num(data, pos, 4)); pos += 4; break;
                    case 0x0E: {
                        int n = lenHi / 2 + 1;
                        v = unpacked(data, pos, n, lenLo);
                        pos += n;
                        break;
                    }
                    case 0x20: v = java.sql.Date.valueOf(text(data, pos, 10)); pos += 10; break;
                    case 0x22: v = java.sql.Time.valueOf(text(data, pos, 8).replace('.', ':')); pos += 8; break;
                    case 0x24: {
                        String t = text(data, pos, 26);
                        v = Timestamp.valueOf(t.substring(0, 10) + " " + t.substring(11, 19).replace('.', ':')
                            + t.substring(19));
                        pos += 26;
                        break;
                    }
                    case 0x30: v = new String(data, pos, len, java.nio.charset.Charset.forName(clientSbcs)); pos += len; break;
                    case 0x26: v = java.util.Arrays.copyOfRange(data, pos, pos + len); pos += len; break;
                    case 0x28: case 0x2A: {
                        int n = u16(data, pos);
                        v = java.util.Arrays.copyOfRange(data, pos + 2, pos + 2 + n);
                        pos += 2 + n;
                        break;
                    }
                    default: {                                   // VCS, LVCS, VCM, LVCM
                        int n = u16(data, pos);
                        String enc = (type & ~1) >= 0x3C ? clientMbcs : clientSbcs;
                        v = new String(data, pos + 2, n, java.nio.charset.Charset.forName(enc));
                        pos += 2 + n;
                    }
                }
                ps.setObject(i + 1, v);
            }
        }

        /** the FD:OCA triplets {type, length high, length low} of an SQLDTA's parameters */
        List<int[]> types(byte[] sqldta) {
            List<int[]> types = new ArrayList<>();
            byte[] dsc = sqldta == null ? new byte[0] : params(sqldta).get(FDODSC);
            for (int pos = 0; pos < dsc.length; ) {
                int len = dsc[pos] & 0xFF, kind = dsc[pos + 1] & 0xFF;
                if (kind == 0x76 || kind == 0x7F)
                    for (int i = pos + 3; i + 3 <= pos + len; i += 3)
                        types.add(new int[] {dsc[i] & 0xFF, dsc[i + 1] & 0xFF, dsc[i + 2] & 0xFF});
                pos += len;
            }
            return types;
        }

        long num(byte[] b, int off, int n) {
            long v = 0;
            for (int i = 0; i < n; i++) {
                int by = b[off + (clientBig ? i : n - 1 - i)] & 0xFF;
                v = (v << 8) | by;
            }
            return v << (64 - 8 * n) >> (64 - 8 * n);      // sign extend
        }

        String text(byte[] b, int off, int n) {
            return new String(b, off, n, java.nio.charset.Charset.forName(clientSbcs));
        }

        // ----------------------------------------------------------------- SQLCA

        /**
         * SQLCAGRP at SQLAM 6: indicator, SQLCODE, SQLSTATE, SQLERRPROC, then SQLCAXGRP
         * (indicator, SQLRDBNAME, SQLERRD1-6, SQLWARN0-A, SQLERRMSG mixed and single-byte).
         */
        byte[] sqlca(int code, String state, int updated, String tokens) {
            Buf b = new Buf();
            b.i1(0).i4(code).fcs(state, 5).fcs("SQLSTAND", 8);
            b.i1(0).fcs(rdb, 18);
            // Only SQLERRD3, the row count, is ever set. DB2 also fills others, such as SQLERRD4
            // with a cost estimate after a prepare.
            b.i4(0).i4(0).i4(updated).i4(0).i4(0).i4(0);
            // All SQLWARN flags go out blank, even after an H2 warning. DB2 sets them, for example
            // SQLWARN1 for a truncated string.
            b.fcs("", 11);
            b.i2(0).vcs(tokens.getBytes(StandardCharsets.UTF_8));
            return b.toByteArray();
        }

        /** H2's error as a DB2 SQLCODE and SQLSTATE; the quoted name in H2's text is the token */
        byte[] sqlca(SQLException e, Section s) {
            int code;
            String state;
            switch (e.getErrorCode()) {
                case 42102: case 42103: case 42104: case 90079: code = -204; state = "42704"; break;
                case 42122: code = -206; state = "42703"; break;
                case 42000: case 42001: code = -104; state = "42601"; break;
                case 42101: case 90078: code = -601; state = "42710"; break;
                case 23505: code = -803; state = "23505"; break;
                case 23502: code = -407; state = "23502"; break;
                case 22007: code = -180; state = "22007"; break;
                case 22001: case 22003: code = -302; state = "22001"; break;
                // Every H2 error not listed becomes -901 with SQLSTATE 58004, DB2's code for a
                // system error, where DB2 itself would give the specific SQLCODE.
                default: code = -901; state = "58004";
            }
            String msg = String.valueOf(e.getMessage());
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"").matcher(msg);
            // Only one token is passed: the first quoted name in H2's message, or else the whole
            // message. DB2 gives every message token, separated by X'FF'.
            String token = m.find() ? m.group(1) : msg;
            return sqlca(code, state, 0, token);
        }
    }
}
