package cydarex.jrun.db.jdbc.db2.ddm;

import cydarex.jrun.db.jdbc.base.BaseData;
import cydarex.jrun.db.jdbc.db2.DB2BufferedDataProvider;
import cydarex.jrun.db.jdbc.db2.DB2Columns;
import cydarex.jrun.db.jdbc.db2.DB2Com;
import cydarex.jrun.db.jdbc.db2.DB2Constants;
import cydarex.jrun.db.jdbc.db2.DB2ImplConnection;
import cydarex.jrun.db.jdbc.db2.DB2ImplResultSet;
import cydarex.jrun.db.jdbc.db2.DB2ImplStatement;
import cydarex.jrun.db.jdbc.db2.DB2JdbcPacket;
import cydarex.jrun.db.util.UtilByteOrderedDataReader;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The DRDA commands of the driver, one static method per flow. Each sends its request chain,
 * reads the whole reply chain and only then reports the first error found, so that the next
 * request starts on a clean stream. An SQLCA with a negative SQLCODE becomes the driver's
 * message for that SQLCODE; an error reply message becomes the message keyed by its code point.
 */
public class ddmDss implements DB2Constants
{
    private static String footprint = "$Revision:   1.0  $";

    /**
     * Sent as the release level in EXCSAT and as the product id in ACCRDB.
     */
    static final String PRDID = "JDB02000";
    /**
     * One block size serves both OPNQRY and CNTQRY.
     */
    static final int QUERY_BLOCK_SIZE = MAXLL;
    static final int CLIENT_SBCS = 819;      // parameters are written one byte per character
    static final int CLIENT_MBCS = 1208;     // statement text is sent as UTF-8

    // ------------------------------------------------------------------------- plumbing

    static DB2JdbcPacket request(DB2ImplConnection con, int cp)
    {
        DB2JdbcPacket p = con.getDb2Communication().createRequest();
        p.addCommand(cp);
        return p;
    }

    /** sends the request and collects every object of the reply as {Integer cp, byte[] data} */
    static Vector exchange(DB2JdbcPacket p) throws SQLException
    {
        // The whole reply chain is read here before any object is examined. A later throw in a
        // caller's loop therefore leaves no unread reply on the connection.
        Vector objects = new Vector();
        p.transmitJDBC();
        try {
            // nextObject gives -1 after the last object of the chain.
            for (int cp = p.nextObject(); cp != -1; cp = p.nextObject())
                objects.addElement(new Object[] {new Integer(cp), p.getObjectData()});
        } catch (Exception e) {
            // Any failure while reading the chain becomes SQLSTATE 08S01, a communication error.
            throw new SQLException(DRIVER_ERR + e.getMessage(), "08S01");
        }
        return objects;
    }

    static int cp(Object o)
    {
        return ((Integer)((Object[])o)[0]).intValue();
    }

    static byte[] data(Object o)
    {
        return (byte[])((Object[])o)[1];
    }

    static byte[] param(byte[] rm, int cp)
    {
        return (byte[])DB2Packet.parseParameters(rm).get(new Integer(cp));
    }

    /**
     * Unsigned big-endian value; null or empty gives 0. Example: {0x01, 0x2C} gives 300.
     */
    static int number(byte[] b)
    {
        int v = 0;
        for (int i = 0; b != null && i < b.length; i++)
            v = (v << 8) | (b[i] & 0xff);
        return v;
    }

    static String ebcdicString(byte[] b)
    {
        try {
            // Cp500 is an EBCDIC code page. Null gives "", so a missing parameter trims to an
            // empty string.
            return b == null ? "" : new String(b, "Cp500");
        } catch (UnsupportedEncodingException e) {
            return new String(b);
        }
    }

    static byte[] ebcdic(DB2ImplConnection con, String s)
    {
        return con.getStringBytes(s, true, false);
    }

    /** reads the SQLCA of an SQLCARD; null when the server sent it null */
    static ddmSqlCaGroup sqlCa(byte[] data) throws SQLException
    {
        try {
            UtilByteOrderedDataReader dr = new UtilByteOrderedDataReader(new DB2BufferedDataProvider(data));
            // A first byte of 0xff is the null indicator of the SQLCA group.
            if ((dr.readInt8() & 0xff) == 0xff)
                return null;
            return DB2Packet.processSqlCa(dr, DB2Com.dataEncoding);
        } catch (Exception e) {
            throw new SQLException(DRIVER_ERR + e.getMessage());
        }
    }

    /**
     * Keeps the first error of a reply: an SQLCA with a negative SQLCODE, or a reply message
     * with a severity code of ERROR (8) or more.
     */
    static class Reply
    {
        /**
         * Errors are recorded on the request's packet, and check turns them into the exception.
         */
        DB2JdbcPacket packet;
        boolean failed;

        Reply(DB2JdbcPacket packet)
        {
            this.packet = packet;
        }

        ddmSqlCaGroup sqlCa(byte[] data) throws SQLException
        {
            ddmSqlCaGroup ca = ddmDss.sqlCa(data);
            // Only the first negative SQLCODE is kept. Positive codes such as warnings or +100
            // record nothing, but the SQLCA is still returned.
            if (!failed && ca != null && ca.getSqlCode() < 0) {
                failed = true;
                packet.setError(ca.getSqlCode(), ca.getSqlState(), ca.getSqlCode(), ca.getTokens());
            }
            return ca;
        }

        void message(int cp, byte[] rm)
        {
            // A missing SVRCOD reads as 0 through number, so such a message falls below ERROR and
            // is ignored. Once an error is kept, later messages are ignored too.
            if (failed || number(param(rm, CPNT_SVRCOD)) < ERRORSVRCOD)
                return;
            failed = true;
            // A reply message not listed below keeps this generic code and state, with the
            // severity as its token, e.g. "SVRCOD 8".
            int code = DRDAERRRM;
            String state = "58009";
            String token = "SVRCOD " + number(param(rm, CPNT_SVRCOD));
            switch (cp) {
                case CPNT_RDBNFNRM:
                    code = DRDAERRRDBNF; state = "08004"; token = ebcdicString(param(rm, CPNT_RDBNAM)).trim(); break;
                case CPNT_RDBATHRM:
                    code = DRDAERRRDBAUTH; state = "08004"; token = ebcdicString(param(rm, CPNT_RDBNAM)).trim(); break;
                case CPNT_RDBAFLRM:
                    state = "08004"; token = ebcdicString(param(rm, CPNT_RDBNAM)).trim(); break;
                case CPNT_CMDNSPRM: code = DRDAERRCMD; token = hex(param(rm, CPNT_CODPNT)); break;
                case CPNT_OBJNSPRM: code = DRDAERROBJ; token = hex(param(rm, CPNT_CODPNT)); break;
                case CPNT_PRMNSPRM: code = DRDAERRPARMNSP; token = hex(param(rm, CPNT_CODPNT)); break;
                case CPNT_VALNSPRM: code = DRDAERRPARM; token = hex(param(rm, CPNT_CODPNT)); break;
                case CPNT_SYNTAXRM: token = "SYNERRCD " + hex(param(rm, CPNT_SYNERRCD)); break;
                case CPNT_CMDATHRM: code = DRDAERRCMDAUTH; break;
                case CPNT_MGRLVLRM: case CPNT_MGRDEPRM: code = DRDAERRMGR; break;
                case CPNT_PKGBPARM: code = DRDAERRBINDACT; break;
                case CPNT_PKGBNARM: code = DRDAERRBINDNA; break;
                case CPNT_AGNPRMRM: case CPNT_PRCCNVRM: code = DRDAERRDEALLOC; break;
                case CPNT_RDBNACRM: case CPNT_QRYNOPRM: case CPNT_OPNQFLRM: case CPNT_QRYPOPRM:
                    state = "24000"; break;
            }
            packet.setError(cp, state, code, token);
        }

        /** throws the error kept, as the driver's exception */
        void check(DB2ImplConnection con) throws SQLException
        {
            if (failed)
                DB2JdbcPacket.ExceptionMessage(packet, con);
        }
    }

    static String hex(byte[] b)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; b != null && i < b.length; i++)
            sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1).toUpperCase());
        return sb.toString();
    }

    /** the statement text: mixed-byte string (UTF-8) then an empty single-byte string */
    static byte[] sqlStatement(String sql)
    {
        byte[] b;
        try {
            // UTF-8 matches CLIENT_MBCS, which ACCRDB declares for mixed-byte data.
            b = sql.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            b = sql.getBytes();
        }
        // The layout is a two-byte length, the UTF-8 bytes, then two zero bytes that are the
        // length of the empty single-byte string. Example: "SELECT 1" is 8 bytes, so it becomes 00
        // 08, the text, 00 00, 12 bytes in all.
        byte[] s = new byte[b.length + 4];
        s[0] = (byte)(b.length >> 8);
        s[1] = (byte)b.length;
        System.arraycopy(b, 0, s, 2, b.length);
        return s;
    }

    // ------------------------------------------------------------------------- logon

    /**
     * EXCSAT: returns the server class, the server name and the server release level.
     */
    public static String[] logonExcSat(DB2ImplConnection con) throws SQLException
    {
        DB2JdbcPacket p = request(con, CPNT_EXCSAT);
        p.addParameter(CPNT_EXTNAM, ebcdic(con, "JDBCDB2"));
        // Each entry is a two-byte manager code point followed by its two-byte level.
        byte[] levels = {
            0x14, 0x03, 0x00, 0x03,      // AGENT 3
            0x24, 0x07, 0x00, 0x06,      // SQLAM 6
            0x24, 0x0f, 0x00, 0x03,      // RDB 3
            0x14, 0x40, 0x00, 0x05,      // SECMGR 5
            0x14, 0x74, 0x00, 0x05 };    // CMNTCPIP 5
        p.addParameter(CPNT_MGRLVLLS, levels);
        p.addParameter(CPNT_SRVCLSNM, ebcdic(con, "QDB2/JVM"));
        p.addParameter(CPNT_SRVRLSLV, ebcdic(con, PRDID));
        Vector reply = exchange(p);
        Reply r = new Reply(p);
        String[] info = { "", "", "" };
        for (int i = 0; i < reply.size(); i++) {
            Object o = reply.elementAt(i);
            if (cp(o) == CPNT_EXCSATRD) {
                info[0] = ebcdicString(param(data(o), CPNT_SRVCLSNM)).trim();
                info[1] = ebcdicString(param(data(o), CPNT_SRVNAM)).trim();
                info[2] = ebcdicString(param(data(o), CPNT_SRVRLSLV)).trim();
                byte[] mgr = param(data(o), CPNT_MGRLVLLS);
                // The server's list uses the same 4-byte entries of code point and level. An SQLAM
                // level below 6, the level asked for above, fails the logon with SQLSTATE 58010.
                for (int j = 0; mgr != null && j + 4 <= mgr.length; j += 4) {
                    if (DB2Packet.u16(mgr, j) == CPNT_SQLAM && DB2Packet.u16(mgr, j + 2) < 6) {
                        r.failed = true;
                        p.setError(CPNT_MGRLVLRM, "58010", DRDAERRMGR, "SQLAM " + DB2Packet.u16(mgr, j + 2));
                    }
                }
            } else {
                r.message(cp(o), data(o));
            }
        }
        r.check(con);
        return info;
    }

    /**
     * ACCSEC: user id and password security (user id only when there is no password).
     */
    public static void logonAccSec(DB2ImplConnection con, String rdb, String srvType)
    throws SQLException
    {
        // The mechanism depends only on whether a PASSWORD property exists. logonSecchk chooses
        // the same way, and the reply must name the same mechanism.
        int secmec = con.getStringProperty("PASSWORD") == null ? SECMEC_USRIDONL : SECMEC_USRIDPWD;
        DB2JdbcPacket p = request(con, CPNT_ACCSEC);
        p.addParameter(CPNT_SECMEC, secmec, 2);
        p.addParameter(CPNT_RDBNAM, ebcdic(con, rdb));
        Vector reply = exchange(p);
        Reply r = new Reply(p);
        for (int i = 0; i < reply.size(); i++) {
            Object o = reply.elementAt(i);
            if (cp(o) == CPNT_ACCSECRD) {
                // A different mechanism in the reply, or any SECCHKCD at all, means the one asked
                // for was refused. Both cases give -4515 with SQLSTATE 08001.
                if (number(param(data(o), CPNT_SECMEC)) != secmec || param(data(o), CPNT_SECCHKCD) != null) {
                    r.failed = true;
                    p.setError(-4515, "08001", -4515, "");
                }
            } else {
                r.message(cp(o), data(o));
            }
        }
        r.check(con);
    }

    /**
     * SECCHK: a security check code other than 0 gives the SECCHK message -(4514 + code).
     */
    public static void logonSecchk(DB2ImplConnection con, String srvType) throws SQLException
    {
        String user = con.getStringProperty("USER");
        String password = con.getStringProperty("PASSWORD");
        DB2JdbcPacket p = request(con, CPNT_SECCHK);
        p.addParameter(CPNT_SECMEC, password == null ? SECMEC_USRIDONL : SECMEC_USRIDPWD, 2);
        p.addParameter(CPNT_RDBNAM, ebcdic(con, con.getStringProperty("LOCATION")));
        p.addParameter(CPNT_USRID, ebcdic(con, user));
        p.addParameter(CPNT_PASSWORD, ebcdic(con, password));
        Vector reply = exchange(p);
        Reply r = new Reply(p);
        for (int i = 0; i < reply.size(); i++) {
            Object o = reply.elementAt(i);
            if (cp(o) == CPNT_SECCHKRM) {
                // A missing SECCHKCD reads as 0, which is success. Example: code 1 gives -4515 and
                // code 0x0F gives -4529.
                int code = number(param(data(o), CPNT_SECCHKCD));
                // Only the first failing check code is kept.
                if (code != 0 && !r.failed) {
                    r.failed = true;
                    p.setError(-(4514 + code), "08001", -(4514 + code), "");
                }
            } else {
                r.message(cp(o), data(o));
            }
        }
        r.check(con);
    }

    /**
     * ACCRDB: opens the database for SQL. The server's type definition override gives the
     * CCSIDs of its character data, from which the data encoding is set.
     */
    public static void logonAccrDb(DB2ImplConnection con, String rdb, String srvType)
    throws SQLException
    {
        String typdef = "QTDSQLASC";
        // QDB2/NT uses QTDSQLX86. QDB2/6000, and any class not starting with QDB2, keep QTDSQLASC.
        // Every other QDB2 class gets QTDSQL370. Case is ignored.
        if (srvType.equalsIgnoreCase("QDB2/NT"))
            typdef = "QTDSQLX86";
        else if (!srvType.equalsIgnoreCase("QDB2/6000") && srvType.toUpperCase().startsWith("QDB2"))
            typdef = "QTDSQL370";
        // Two 6-byte overrides, each made of a two-byte length 6, a two-byte code point and a
        // two-byte CCSID. 819 is written 03 33 and 1208 is written 04 B8.
        byte[] ovr = {
            0x00, 0x06, 0x11, (byte)0x9c, (byte)(CLIENT_SBCS >> 8), (byte)CLIENT_SBCS,
            0x00, 0x06, 0x11, (byte)0x9e, (byte)(CLIENT_MBCS >> 8), (byte)CLIENT_MBCS };
        DB2JdbcPacket p = request(con, CPNT_ACCRDB);
        p.addParameter(CPNT_RDBNAM, ebcdic(con, rdb));
        p.addParameter(CPNT_RDBACCCL, CPNT_SQLAM, 2);
        p.addParameter(CPNT_PRDID, ebcdic(con, PRDID));
        p.addParameter(CPNT_TYPDEFNAM, ebcdic(con, typdef));
        p.addParameter(CPNT_TYPDEFOVR, ovr);
        p.addParameter(CPNT_CRRTKN, ebcdic(con, con.getDb2Communication().getAddressToken()));
        Vector reply = exchange(p);
        Reply r = new Reply(p);
        for (int i = 0; i < reply.size(); i++) {
            Object o = reply.elementAt(i);
            if (cp(o) == CPNT_ACCRDBRM) {
                byte[] server = param(data(o), CPNT_TYPDEFOVR);
                // Without an override in the reply the data encoding stays as it was. A zero or
                // missing single-byte CCSID only records the character set.
                if (server != null) {
                    con.setSupportedCharSet(server);
                    int ccsid = number(param(server, CPNT_CCSIDSBC));
                    if (ccsid > 0)
                        con.getDb2Communication().setDataEncoding(javaEncoding(ccsid), null);
                }
            } else if (cp(o) == CPNT_SQLCARD) {
                r.sqlCa(data(o));
            } else {
                r.message(cp(o), data(o));
            }
        }
        r.check(con);
    }

    /** the Java name of a CCSID */
    static String javaEncoding(int ccsid)
    {
        // Example: 500 gives "Cp500". 1200 and 13488 both give big-endian UTF-16 without a byte
        // order mark.
        switch (ccsid) {
            case 1208: return "UTF8";
            case 819: return "ISO8859_1";
            case 367: return "ASCII";
            case 1200: case 13488: return "UnicodeBigUnmarked";
            default: return "Cp" + ccsid;
        }
    }

    // ------------------------------------------------------------------------- transactions

    public static void DrdaRdbcommit(DB2ImplConnection con, String rdb) throws SQLException
    {
        endUnitOfWork(con, CPNT_RDBCMM);
    }

    public static void DrdaRdbRollback(DB2ImplConnection con, String rdb) throws SQLException
    {
        endUnitOfWork(con, CPNT_RDBRLLBCK);
    }

    static void endUnitOfWork(DB2ImplConnection con, int cp) throws SQLException
    {
        DB2JdbcPacket p = request(con, cp);
        Vector reply = exchange(p);
        Reply r = new Reply(p);
        for (int i = 0; i < reply.size(); i++) {
            Object o = reply.elementAt(i);
            if (cp(o) == CPNT_SQLCARD)
                r.sqlCa(data(o));
            else
                r.message(cp(o), data(o));
        }
        r.check(con);
    }

    // ------------------------------------------------------------------------- package binding

    // values of the bind options (DDM terms)
    static final int PKGATHRVK = 0x241D, PKGATHKP = 0x241E, PKGRPLALW = 0x241F, PKGRPLNA = 0x2420,
        BNDCHKONL = 0x2421, BNDNERALW = 0x2422, BNDERRALW = 0x2423, STRDELDQ = 0x2427,
        ISODATFMT = 0x2429, ISOTIMFMT = 0x242E, CSTSYSDFT = 0x2432, RDBRLSCMM = 0x2438,
        RDBRLSCNV = 0x2439, DECDELCMA = 0x243D;

    /** the term for a property value: the value's place in names, counted from first */
    static int term(String value, String[] names, int first)
    {
        // The terms must be consecutive in the order of names. Example: DATEFORMAT "eur" is at
        // index 2, so ISODATFMT + 2 gives 0x242B. Null or an unknown value gives -1, and callers
        // then leave the option out. Values are trimmed and case is ignored.
        for (int i = 0; value != null && i < names.length; i++)
            if (names[i].equalsIgnoreCase(value.trim()))
                return first + i;
        return -1;
    }

    /**
     * BGNBND: begins binding package set "set" with the options of the connection properties
     * (those not set are left to the server). Returns the PKGNAMCT that ENDBND repeats.
     */
    public static byte[] DrdaBeginBind(DB2ImplConnection con, String set, String rdb, String srvType)
    throws SQLException
    {
        // These same PKGNAMCT bytes must be passed unchanged to DrdaEndBind.
        byte[] pkgnamct = con.createPakageName(CPNT_PKGNAMCT, set, 0);
        DB2JdbcPacket p = request(con, CPNT_BGNBND);
        p.addData(pkgnamct);
        String version = con.getStringProperty("VERSIONNAME");
        if (version != null)
            p.addParameter(CPNT_VRSNAM, ebcdic(con, version));
        int control = term(con.getStringProperty("CREATECONTROL"), new String[] {"CHK", "NE", "ERR"}, BNDCHKONL);
        if (control > 0)
            p.addParameter(CPNT_BNDCRTCTL, control, 2);
        // Replace, authorization and release options are always sent, taken from the boolean
        // property. A false value picks the second term.
        p.addParameter(CPNT_PKGRPLOPT, con.getBooleanProperty("REPLACEPACKAGE") ? PKGRPLALW : PKGRPLNA, 2);
        p.addParameter(CPNT_PKGATHOPT, con.getBooleanProperty("REVOKEAUTH") ? PKGATHRVK : PKGATHKP, 2);
        int delimiter = term(con.getStringProperty("STRINGDELIMITER"), new String[] {"'", "\""}, CPNT_STRDELAP);
        if (delimiter > 0)
            p.addParameter(CPNT_STTSTRDEL, delimiter, 2);
        int decimal = term(con.getStringProperty("DECIMALDELIMITER"), new String[] {".", ","}, CPNT_DECDELPRD);
        if (decimal > 0)
            p.addParameter(CPNT_STTDECDEL, decimal, 2);
        String[] formats = {"ISO", "USA", "EUR", "JIS"};
        int date = term(con.getStringProperty("DATEFORMAT"), formats, ISODATFMT);
        if (date > 0)
            p.addParameter(CPNT_STTDATFMT, date, 2);
        int time = term(con.getStringProperty("TIMEFORMAT"), formats, ISOTIMFMT);
        if (time > 0)
            p.addParameter(CPNT_STTTIMFMT, time, 2);
        int isolation = term(con.getStringProperty("ISOLATIONLEVEL"), new String[] {"UR", "CS", "RS", "RR", "NC"},
                             CPNT_ISOLVLCHG);
        // Isolation is always sent, as CPNT_ISOLVLCS when ISOLATIONLEVEL is absent or unknown.
        p.addParameter(CPNT_PKGISOLVL, isolation > 0 ? isolation : CPNT_ISOLVLCS, 2);
        int subtype = term(con.getStringProperty("DEFAULTCHARSUBTYPE"), new String[] {"SYSD", "BIT", "SBCS", "MBCS"},
                           CSTSYSDFT);
        if (subtype > 0)
            p.addParameter(CPNT_PKGDFTCST, subtype, 2);
        p.addParameter(CPNT_RDBRLSOPT, con.getBooleanProperty("RELEASEATCOMMIT") ? RDBRLSCMM : RDBRLSCNV, 2);
        int precision = con.getNumberProperty("decimalPrecision");
        if (precision > 0)
            p.addParameter(CPNT_DECPRC, precision, 2);
        String owner = con.getStringProperty("OWNERID");
        if (owner != null)
            p.addParameter(CPNT_PKGOWNID, ebcdic(con, owner));
        simple(con, p);
        return pkgnamct;
    }

    /**
     * BNDSQLSTT: binds one statement as the given section, with its host variable
     * descriptors when there are any.
     */
    public static void DrdaBndSqlStt(DB2ImplConnection con, String set, String sql, int section,
                                     byte[] fdoDesc)
    throws SQLException
    {
        DB2JdbcPacket p = request(con, CPNT_BNDSQLSTT);
        p.addData(con.createPakageName(CPNT_PKGNAMCSN, set, section));
        p.addParameter(CPNT_SQLSTTNBR, section, 4);
        p.addObject(CPNT_SQLSTT);
        p.addData(sqlStatement(sql));
        // SQLSTTVRB is added only when there are host variable descriptors.
        if (fdoDesc != null) {
            p.addObject(CPNT_SQLSTTVRB);
            p.addData(fdoDesc);
        }
        simple(con, p);
    }

    /**
     * ENDBND: ends the bind of the package, giving its highest section number.
     */
    public static void DrdaEndBind(DB2ImplConnection con, byte[] pkgnamct, int maxSection, String rdb)
    throws SQLException
    {
        DB2JdbcPacket p = request(con, CPNT_ENDBND);
        p.addData(pkgnamct);
        p.addParameter(CPNT_MAXSCTNBR, maxSection, 2);
        simple(con, p);
    }

    /** a request answered by reply messages and SQLCARDs only */
    static ddmSqlCaGroup simple(DB2ImplConnection con, DB2JdbcPacket p) throws SQLException
    {
        Vector reply = exchange(p);
        Reply r = new Reply(p);
        // With several SQLCARDs the last one is returned, and null when there is none. The return
        // is reached only when no error was kept.
        ddmSqlCaGroup ca = null;
        for (int i = 0; i < reply.size(); i++) {
            Object o = reply.elementAt(i);
            if (cp(o) == CPNT_SQLCARD)
                ca = r.sqlCa(data(o));
            else
                r.message(cp(o), data(o));
        }
        r.check(con);
        return ca;
    }

    // ------------------------------------------------------------------------- statements

    /**
     * PRPSQLSTT: prepares sql in the statement's section; returns the section's PKGNAMCSN.
     */
    public static byte[] DrdaPrepareStmt(DB2ImplStatement stmt, String sql, int section)
    throws SQLException
    {
        DB2ImplConnection con = stmt.getConnection();
        byte[] pkg = con.createPakageName(CPNT_PKGNAMCSN, stmt.cursorType, section);
        DB2JdbcPacket p = request(con, CPNT_PRPSQLSTT);
        p.addData(pkg);
        p.addObject(CPNT_SQLSTT);
        p.addData(sqlStatement(sql));
        stmt.setSqlCa(simple(con, p));
        return pkg;
    }

    /**
     * DSCSQLSTT: describes the prepared statement's result columns into the statement's
     * column list; returns their number.
     */
    public static int DrdaDescribeStmt(DB2ImplStatement stmt, byte[] pkg) throws SQLException
    {
        DB2ImplConnection con = stmt.getConnection();
        DB2JdbcPacket p = request(con, CPNT_DSCSQLSTT);
        p.addData(pkg);
        Vector reply = exchange(p);
        Reply r = new Reply(p);
        for (int i = 0; i < reply.size(); i++) {
            Object o = reply.elementAt(i);
            if (cp(o) == CPNT_SQLDARD) {
                try {
                    ddmSqlCaGroup ca = DB2Packet.processSqlDard(data(o), stmt.getColumnsDesc(), DB2Com.dataEncoding);
                    if (ca != null && ca.getSqlCode() < 0 && !r.failed) {
                        r.failed = true;
                        p.setError(ca.getSqlCode(), ca.getSqlState(), ca.getSqlCode(), ca.getTokens());
                    }
                } catch (Exception e) {
                    throw new SQLException(DRIVER_ERR + e.getMessage());
                }
            } else if (cp(o) == CPNT_SQLCARD) {
                r.sqlCa(data(o));
            } else {
                r.message(cp(o), data(o));
            }
        }
        r.check(con);
        return stmt.getColumnsDesc().count();
    }

    /** adds the SQLDTA of the statement's parameters: FDODSC, then FDODTA */
    static void addParameterData(DB2JdbcPacket p, DB2ImplStatement stmt, int paramCount)
    throws SQLException
    {
        // A count of zero or less sends no SQLDTA. FDODSC comes before FDODTA because the
        // descriptors lay out the data that follows.
        if (paramCount <= 0)
            return;
        p.addObject(CPNT_SQLDTA);
        p.addParameter(CPNT_FDODSC, stmt.writeFdoDescriptors());
        p.addParameter(CPNT_FDODTA, stmt.writeFdoParamerterData());
    }

    /**
     * OPNQRY: opens the query of the section. The reply gives the query protocol, the row
     * layout (QRYDSC) and, with limited block protocol, the first block of rows, which goes to
     * the statement's result set. Returns true when the query is open.
     */
    public static boolean DrdaOpenQuery(DB2ImplStatement stmt, byte[] pkg, int paramCount)
    throws SQLException
    {
        DB2ImplConnection con = stmt.getConnection();
        DB2JdbcPacket p = request(con, CPNT_OPNQRY);
        p.addData(pkg);
        // OPNQRY and CNTQRY ask for the same block size.
        p.addParameter(CPNT_QRYBLKSZ, QUERY_BLOCK_SIZE, 4);
        addParameterData(p, stmt, paramCount);
        Vector reply = exchange(p);
        Reply r = new Reply(p);
        boolean opened = false;
        boolean ended = false;
        DB2ImplResultSet rs = null;
        for (int i = 0; i < reply.size(); i++) {
            Object o = reply.elementAt(i);
            switch (cp(o)) {
                case CPNT_OPNQRYRM:
                    opened = true;
                    // Only limited block protocol sets blockCursor. Any other protocol clears it.
                    stmt.blockCursor = number(param(data(o), CPNT_QRYPRCTYP)) == CPNT_LMTBLKPRC;
                    break;
                case CPNT_QRYDSC:
                    DB2Packet.applyQryDsc(data(o), stmt.getColumnsDesc());
                    break;
                case CPNT_QRYDTA:
                    stmt.hasResultSet = true;
                    rs = stmt.initResultSet(pkg);
                    deliver(rs, data(o), false, r);
                    break;
                case CPNT_ENDQRYRM:
                    ended = true;
                    break;
                case CPNT_SQLCARD:
                    stmt.setSqlCa(r.sqlCa(data(o)));
                    break;
                default:
                    r.message(cp(o), data(o));
            }
        }
        r.check(con);
        // A query opened and ended in the same reply still gets a result set, which is marked
        // closed at once.
        if (opened && ended) {
            stmt.hasResultSet = true;
            stmt.initResultSet(pkg).setCloseState(true);
        }
        return opened;
    }

    /**
     * Hands a QRYDTA block to the result set. A block that starts a row loses the row's two
     * indicators (no SQLCA, data follows), as the result set reads them only for later rows.
     * A block that starts with an SQLCA holds no rows: SQLCODE +100 ends the data, a negative
     * one is an error. A block continuing a row (readFully) is passed on whole.
     */
    static boolean deliver(DB2ImplResultSet rs, byte[] block, boolean readFully, Reply r)
    throws SQLException
    {
        // An empty block delivers nothing and is not handed to the result set.
        if (block.length == 0)
            return false;
        if (!readFully) {
            // Any first byte other than 0xff means the block opens with an SQLCA and carries no
            // rows. Its SQLCODE goes through the Reply, so +100 records nothing and a negative
            // code is kept as the error.
            if ((block[0] & 0xff) != 0xff) {
                byte[] ca = new byte[block.length];
                System.arraycopy(block, 0, ca, 0, block.length);
                r.sqlCa(ca);
                return false;
            }
            // A row block opens with two indicator bytes, the first 0xff. They are cut off here
            // because the result set reads them only for the rows after the first. Example: a
            // 40-byte block reaches the result set as 38 bytes.
            byte[] rows = new byte[block.length - 2];
            System.arraycopy(block, 2, rows, 0, rows.length);
            block = rows;
        }
        rs.setResultSetCache(block, false);
        return true;
    }

    /**
     * CNTQRY: fetches the next block of the query into the result set; at the end of the
     * data the server closes the query (ENDQRYRM) and so does the result set.
     */
    public static boolean DrdaCntQry(DB2ImplResultSet rs, byte[] pkg, boolean scroll,
                                     boolean readFully, int ordinal)
    throws SQLException
    {
        DB2ImplStatement stmt = rs.getStatement();
        DB2ImplConnection con = stmt.getConnection();
        DB2JdbcPacket p = request(con, CPNT_CNTQRY);
        p.addData(pkg);
        p.addParameter(CPNT_QRYBLKSZ, QUERY_BLOCK_SIZE, 4);
        Vector reply = exchange(p);
        Reply r = new Reply(p);
        boolean delivered = false;
        for (int i = 0; i < reply.size(); i++) {
            Object o = reply.elementAt(i);
            switch (cp(o)) {
                case CPNT_QRYDTA:
                    // One reply may hold several QRYDTA objects, and the result is true if any of
                    // them delivered rows.
                    delivered |= deliver(rs, data(o), readFully, r);
                    break;
                case CPNT_ENDQRYRM:
                    rs.setCloseState(true);
                    break;
                case CPNT_SQLCARD:
                    stmt.setSqlCa(r.sqlCa(data(o)));
                    break;
                // QRYNOPRM closes the result set first. Then message decides, by severity, whether
                // it is also an error.
                case CPNT_QRYNOPRM:
                    rs.setCloseState(true);
                    r.message(cp(o), data(o));
                    break;
                default:
                    r.message(cp(o), data(o));
            }
        }
        r.check(con);
        return delivered;
    }

    /**
     * CLSQRY: closes the query; a query the server has already closed is no error.
     */
    public static void DrdaCloseQuery(DB2ImplResultSet rs, DB2ImplStatement stmt, byte[] pkg)
    throws SQLException
    {
        // Without a statement or a communication object nothing is sent and nothing fails.
        if (stmt == null || stmt.getConnection().getDb2Communication() == null)
            return;
        DB2ImplConnection con = stmt.getConnection();
        DB2JdbcPacket p = request(con, CPNT_CLSQRY);
        p.addData(pkg);
        Vector reply = exchange(p);
        Reply r = new Reply(p);
        for (int i = 0; i < reply.size(); i++) {
            Object o = reply.elementAt(i);
            if (cp(o) == CPNT_SQLCARD)
                r.sqlCa(data(o));
            else if (cp(o) != CPNT_QRYNOPRM)
                r.message(cp(o), data(o));
        }
        r.check(con);
    }

    /**
     * EXCSQLIMM: executes sql at once in the given section; the SQLCA (with the number of
     * rows changed) always goes to the statement. Returns 0.
     */
    public static int DrdaExcSqlImm(DB2ImplStatement stmt, String sql, int section, int usePkg)
    throws SQLException
    {
        DB2ImplConnection con = stmt.getConnection();
        DB2JdbcPacket p = request(con, CPNT_EXCSQLIMM);
        p.addData(con.createPakageName(CPNT_PKGNAMCSN, stmt.cursorType, section));
        p.addObject(CPNT_SQLSTT);
        p.addData(sqlStatement(sql));
        stmt.setSqlCa(simple(con, p));
        // The return is always 0. The count of changed rows is in the SQLCA given to the
        // statement.
        return 0;
    }

    /**
     * EXCSQLSTT: executes the prepared statement (or, for a call, the procedure named) with
     * its parameters. Output parameters come back in an SQLDTARD; result sets of a procedure
     * are announced by RSLSETRM with their package sections. Returns 1 when there are result
     * sets, otherwise 0.
     */
    public static int DrdaExcSqlStt(DB2ImplStatement stmt, byte[] pkg, int paramCount)
    throws SQLException
    {
        DB2ImplConnection con = stmt.getConnection();
        DB2JdbcPacket p = request(con, CPNT_EXCSQLSTT);
        p.addData(pkg);
        // The procedure name, output expectation and result set count are sent only for a callable
        // statement with a procedure name.
        if (stmt.getStmtType() == DB2ImplStatement.CSR_CALLABLE && stmt.ProcedureName != null) {
            p.addParameter(CPNT_PRCNAM, ebcdic(con, stmt.ProcedureName));
            p.addParameter(CPNT_OUTEXP, 0xf1, 1);
            // 0xffff is the largest count a two-byte field can hold.
            p.addParameter(CPNT_MAXRSLCNT, 0xffff, 2);
        }
        addParameterData(p, stmt, paramCount);
        Vector reply = exchange(p);
        Reply r = new Reply(p);
        int ret = 0;
        ddmSqlCaGroup ca = null;
        ddmPkgCsn[] packSet = null;
        ddmPkgCsn current = null;
        for (int i = 0, opened = 0; i < reply.size(); i++) {
            Object o = reply.elementAt(i);
            switch (cp(o)) {
                case CPNT_SQLCARD:
                    ca = r.sqlCa(data(o));
                    break;
                case CPNT_OPNQRYRM:
                    // the result sets come in the order of the PKGSNLST
                    current = packSet != null && opened < packSet.length ? packSet[opened++] : null;
                    stmt.blockCursor = number(param(data(o), CPNT_QRYPRCTYP)) == CPNT_LMTBLKPRC;
                    break;
                case CPNT_SQLCINRD:
                    // Before any RSLSETRM, or with more open queries than PKGSNLST entries,
                    // current is null and this description is dropped.
                    if (current != null) {
                        // the column information of an SQLDARD, with no SQLCA before it
                        byte[] dard = new byte[data(o).length + 1];
                        dard[0] = (byte)0xff;
                        System.arraycopy(data(o), 0, dard, 1, data(o).length);
                        current.columns = new DB2Columns();
                        try {
                            DB2Packet.processSqlDard(dard, current.columns, DB2Com.dataEncoding);
                        } catch (Exception e) {
                            throw new SQLException(DRIVER_ERR + e.getMessage());
                        }
                    }
                    break;
                case CPNT_QRYDSC:
                    // A QRYDSC is applied only to a query whose columns came from an SQLCINRD.
                    if (current != null && current.columns != null)
                        DB2Packet.applyQryDsc(data(o), current.columns);
                    break;
                case CPNT_SQLDTARD: {
                    Hashtable h = DB2Packet.parseParameters(data(o));
                    byte[] dsc = (byte[])h.get(new Integer(CPNT_FDODSC));
                    byte[] dta = (byte[])h.get(new Integer(CPNT_FDODTA));
                    if (dsc != null)
                        stmt.readFdoDescriptions(dsc);
                    if (dta != null)
                        stmt.readFdoParameterData(dta);
                    break;
                }
                case CPNT_RSLSETRM: {
                    byte[] list = param(data(o), CPNT_PKGSNLST);
                    Vector sets = new Vector();
                    // Each PKGSNLST entry starts with its two-byte length, which is also the step
                    // to the next entry. The section is read from 4 bytes into the entry, and a
                    // tail shorter than 4 bytes is not read.
                    for (int j = 0; list != null && j + 4 <= list.length; j += DB2Packet.u16(list, j))
                        sets.addElement(new ddmPkgCsn(list, j + 4));
                    packSet = new ddmPkgCsn[sets.size()];
                    sets.copyInto(packSet);
                    stmt.setPackageSet(packSet);
                    ret = 1;
                    break;
                }
                // RDBUPDRM only reports that the database was updated, so it is neither an error
                // nor passed to message.
                case CPNT_RDBUPDRM:
                    break;
                default:
                    r.message(cp(o), data(o));
            }
        }
        r.check(con);
        // The SQLCA reaches the statement only when check has not thrown. When the reply holds
        // several, the last one wins.
        if (ca != null)
            stmt.setSqlCa(ca);
        return ret;
    }

    // ------------------------------------------------------------------------- type maps

    /** the JDBC type of a BaseData object type (1001 to 1019) */
    public static int Base2JdbcType(int baseDataType)
    {
        switch (baseDataType) {
            case BaseData.BYTE: return Types.TINYINT;
            case BaseData.BYTE_ARRAY: return Types.VARBINARY;
            case BaseData.SHORT: return Types.SMALLINT;
            case BaseData.INTEGER: return Types.INTEGER;
            case BaseData.LONG: return Types.BIGINT;
            case BaseData.FLOAT: return Types.REAL;
            case BaseData.DOUBLE: return Types.DOUBLE;
            case BaseData.BIGDECIMAL: return Types.DECIMAL;
            case BaseData.BOOLEAN: return Types.BIT;
            case BaseData.STRING: return Types.VARCHAR;
            case BaseData.DATE: return Types.DATE;
            case BaseData.TIME: return Types.TIME;
            case BaseData.TIMESTAMP: return Types.TIMESTAMP;
            case BaseData.BINARYINPUTSTREAM: return Types.LONGVARBINARY;
            case BaseData.ASCIIINPUTSTREAM: case BaseData.UTF8INPUTSTREAM: case BaseData.UCS2INPUTSTREAM: case BaseData.CHARACTERSTREAMREADER: return Types.LONGVARCHAR;
            case BaseData.NULL: return Types.NULL;
            // A BaseData type not listed maps to Types.OTHER.
            default: return Types.OTHER;
        }
    }

    /** the DB2 SQLTYPE of a JDBC type, in its nullable form when asked */
    public static int JdbcToDB2Type(int jdbcType, boolean nullable)
    {
        int t;
        switch (jdbcType) {
            case Types.CHAR: case Types.BINARY: t = DB2_CHAR; break;
            case Types.VARCHAR: case Types.VARBINARY: t = DB2_VARCHAR; break;
            case Types.LONGVARCHAR: case Types.LONGVARBINARY: t = DB2_LONGVARCHAR; break;
            case Types.DATE: t = DB2_DATE; break;
            case Types.TIME: t = DB2_TIME; break;
            case Types.TIMESTAMP: t = DB2_TIMESTAMP; break;
            case Types.DECIMAL: case Types.NUMERIC: t = DB2_DECIMAL; break;
            case Types.INTEGER: t = DB2_INTEGER; break;
            case Types.BIT: case Types.TINYINT: case Types.SMALLINT: t = DB2_SMALLINTEGER; break;
            case Types.BIGINT: t = DB2_LARGEINTEGER; break;
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: t = DB2_FLOAT; break;
            // OTHER maps to DB2_FDODESC. Any type not listed falls back to VARCHAR.
            case Types.OTHER: t = DB2_FDODESC; break;
            default: t = DB2_VARCHAR;
        }
        // A nullable SQLTYPE is the base type plus 1.
        return nullable ? t + 1 : t;
    }

    /** {FD:OCA type, length} of a JDBC type, in the nullable form when asked */
    public static int[] jdbc2DrdaType(int jdbcType, boolean nullable)
    {
        int type;
        int len;
        switch (jdbcType) {
            case Types.INTEGER: type = DRDA_I4; len = DRDA_I4_SIZE; break;
            case Types.BIT: case Types.TINYINT: case Types.SMALLINT: type = DRDA_I2; len = DRDA_I2_SIZE; break;
            case Types.BIGINT: type = DRDA_I8; len = 8; break;
            case Types.REAL: type = DRDA_BF4; len = DRDA_BF4_SIZE; break;
            case Types.FLOAT: case Types.DOUBLE: type = DRDA_BF8; len = DRDA_BF8_SIZE; break;
            // DECIMAL and NUMERIC are always described with length 31, whatever the value.
            case Types.DECIMAL: case Types.NUMERIC: type = DRDA_FD; len = 31; break;
            case Types.DATE: type = DRDA_D; len = DRDA_D_SIZE; break;
            case Types.TIME: type = DRDA_T; len = DRDA_T_SIZE; break;
            case Types.TIMESTAMP: type = DRDA_TS; len = DRDA_TS_SIZE; break;
            case Types.BINARY: type = DRDA_FB; len = DRDA_FCS_SIZE; break;
            case Types.VARBINARY: type = DRDA_VB; len = DRDA_VCS_SIZE; break;
            case Types.LONGVARBINARY: type = DRDA_LVB; len = DRDA_LVCS_SIZE; break;
            case Types.VARCHAR: type = DRDA_VCS; len = DRDA_VCS_SIZE; break;
            case Types.LONGVARCHAR: type = DRDA_LVCS; len = DRDA_LVCS_SIZE; break;
            default: type = DRDA_FCS; len = DRDA_FCS_SIZE;
        }
        // The nullable FD:OCA type is the base type plus 1.
        return new int[] { nullable ? type + 1 : type, len };
    }
}
