package cydarex.jrun.db.jdbc.db2.ddm;

import cydarex.jrun.db.jdbc.base.BaseParameter;
import cydarex.jrun.db.jdbc.base.BaseParameters;
import cydarex.jrun.db.jdbc.db2.DB2BufferedDataProvider;
import cydarex.jrun.db.jdbc.db2.DB2Column;
import cydarex.jrun.db.jdbc.db2.DB2Columns;
import cydarex.jrun.db.jdbc.db2.DB2Com;
import cydarex.jrun.db.jdbc.db2.DB2Constants;
import cydarex.jrun.db.util.UtilByteOrderedDataReader;
import cydarex.jrun.db.util.UtilByteOrderedDataWriter;
import cydarex.jrun.db.util.UtilDataConversions;

import java.io.ByteArrayOutputStream;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One DRDA request and the DSSs of its reply. A request is built from DDM commands and command
 * data objects, each in its own DSS, sent as one chain with the same correlation id. The reply
 * is read one DSS at a time (continued segments joined), and its objects are taken in order
 * with nextObject. A reply message that reports an error is turned into the driver's
 * exception through the reason key, SQL state, native code and message tokens set here.
 */
public class DB2Packet implements DB2Constants
{
    private static String footprint = "$Revision:   1.0  $";

    protected DB2Com com;
    protected String dataEncoding;
    protected short gdsId;
    protected short dssType;
    protected int correlationId;

    // request: one ByteArrayOutputStream per DSS, each holding one object (LL CP body)
    protected Vector requestDss = new Vector();
    protected Vector requestType = new Vector();
    protected ByteArrayOutputStream current;

    // reply: the current DSS
    protected int replyFlags;
    protected byte[] replyData = new byte[0];
    protected int replyPos;
    protected int objectCodePoint;
    protected byte[] objectData;

    // error of a reply
    protected String xOpenState;
    protected int nativeCode;
    protected int reasonKey;
    protected String errorMsg;

    public DB2Packet(DB2Com com, String dataEncoding)
    {
        this.com = com;
        this.dataEncoding = dataEncoding;
        this.gdsId = DDMGDSID;
    }

    public DB2Packet(DB2Com com, short gdsId, short objId, int clientHandle, String dataEncoding)
    {
        this.com = com;
        this.gdsId = gdsId;
        this.dssType = objId;
        this.correlationId = clientHandle;
        this.dataEncoding = dataEncoding;
    }

    // ------------------------------------------------------------------------- request

    /** starts a request DSS holding the command cp */
    public void addCommand(int cp)
    {
        startDss(REQDSS, cp);
    }

    /** starts an object DSS holding the command data object cp */
    public void addObject(int cp)
    {
        startDss(OBJDSS, cp);
    }

    void startDss(int type, int cp)
    {
        current = new ByteArrayOutputStream();
        // These two placeholder bytes hold the object's LL. transmit overwrites them once the
        // object is complete.
        current.write(0);
        current.write(0);
        // cp goes out as two big-endian bytes, because ByteArrayOutputStream.write keeps only the
        // low 8 bits.
        current.write(cp >> 8);
        current.write(cp);
        requestDss.addElement(current);
        requestType.addElement(new Integer(type));
    }

    /** adds raw bytes to the current object, e.g. a ready-made parameter */
    public void addData(byte[] b)
    {
        // current must already have been started by addCommand or addObject. A null array adds
        // nothing.
        if (b != null)
            current.write(b, 0, b.length);
    }

    public void addParameter(int cp, byte[] value)
    {
        // A null value writes no parameter at all, not an empty one.
        if (value == null)
            return;
        // LL counts its own 4 header bytes, so a 3-byte value gives LL 7. The value may be at most
        // 65531 bytes for LL to fit in two bytes.
        current.write((value.length + 4) >> 8);
        current.write(value.length + 4);
        current.write(cp >> 8);
        current.write(cp);
        current.write(value, 0, value.length);
    }

    /** a big-endian number parameter of size 1, 2 or 4 bytes */
    public void addParameter(int cp, int value, int size)
    {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++)
            b[i] = (byte)(value >> (8 * (size - 1 - i)));
        addParameter(cp, b);
    }

    /**
     * Sends the request chain and reads the first DSS of the reply.
     */
    public DB2Packet transmit(boolean readFully) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = requestDss.size();
        for (int i = 0; i < n; i++) {
            byte[] obj = ((ByteArrayOutputStream)requestDss.elementAt(i)).toByteArray();
            // This fills the placeholder LL with the object's full length, its 4 header bytes
            // included.
            obj[0] = (byte)(obj.length >> 8);
            obj[1] = (byte)obj.length;
            int flags = ((Integer)requestType.elementAt(i)).intValue();
            // Every DSS but the last is flagged CHNMASK and CORMASK, so the server reads the list
            // as one chain.
            if (i < n - 1)
                flags |= CHNMASK | CORMASK;
            // A DSS is the 6-byte header (LL, GDS id, flags, correlation id) plus the object. For
            // example, a 10-byte object gives LL 16.
            int ll = obj.length + 6;
            out.write(ll >> 8);
            out.write(ll);
            out.write(gdsId);
            out.write(flags);
            out.write(correlationId >> 8);
            out.write(correlationId);
            out.write(obj, 0, obj.length);
        }
        // The lists are emptied before the write, so they are cleared even if sending throws, and
        // the packet can build its next request.
        requestDss.removeAllElements();
        requestType.removeAllElements();
        com.write(out.toByteArray());
        replyFlags = CHNMASK;
        return getNextPacket(readFully);
    }

    // ------------------------------------------------------------------------- reply

    /**
     * Reads the next DSS of the reply; a segment whose length has the high bit set is
     * continued by segments with a two-byte length.
     */
    public DB2Packet getNextPacket(boolean readFully) throws Exception
    {
        byte[] header = new byte[6];
        com.read(header);
        // The first segment's LL includes the 6 header bytes. A continuation carries only its
        // 2-byte length, hence the - 2 below.
        int ll = ((header[0] & 0xff) << 8) | (header[1] & 0xff);
        // Byte 3 is the flags byte, as transmit writes it. Byte 2 is the GDS id.
        replyFlags = header[3] & 0xff;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] seg = new byte[(ll & MAXLL) - 6];
        com.read(seg);
        body.write(seg, 0, seg.length);
        while ((ll & LLHIBIT) != 0) {
            byte[] cont = new byte[2];
            com.read(cont);
            ll = ((cont[0] & 0xff) << 8) | (cont[1] & 0xff);
            seg = new byte[(ll & MAXLL) - 2];
            com.read(seg);
            body.write(seg, 0, seg.length);
        }
        replyData = body.toByteArray();
        // Replacing replyData drops any unread objects of the previous DSS.
        replyPos = 0;
        return this;
    }

    public boolean isChained()
    {
        return (replyFlags & CHNMASK) != 0;
    }

    /**
     * Moves to the next object of the reply, reading further DSSs of the chain as needed.
     * Returns its code point, or -1 at the end of the reply. An object longer than 32767
     * bytes has an extended length after its code point.
     */
    public int nextObject() throws Exception
    {
        // An object header needs 4 bytes. While fewer remain, the next chained DSS replaces the
        // buffer, and the leftover bytes of the old one are discarded.
        while (replyPos + 4 > replyData.length) {
            // The result is -1 once the last DSS of the chain is used up.
            if (!isChained())
                return -1;
            getNextPacket(true);
        }
        int ll = u16(replyData, replyPos);
        objectCodePoint = u16(replyData, replyPos + 2);
        int start = replyPos + 4;
        int len = ll - 4;
        // With the high bit set, (ll & MAXLL) - 4 is the number of length bytes that follow the
        // code point. They are read big-endian.
        if ((ll & LLHIBIT) != 0) {
            int ext = (ll & MAXLL) - 4;
            len = 0;
            for (int i = 0; i < ext; i++)
                len = (len << 8) | (replyData[start + i] & 0xff);
            start += ext;
        }
        // An object longer than what remains of the DSS makes arraycopy throw
        // IndexOutOfBoundsException.
        objectData = new byte[len];
        System.arraycopy(replyData, start, objectData, 0, len);
        replyPos = start + len;
        return objectCodePoint;
    }

    public byte[] getObjectData()
    {
        return objectData;
    }

    /** the parameters (LL CP value) of the current object, by code point */
    public Hashtable getParameters()
    {
        return parseParameters(objectData);
    }

    public static Hashtable parseParameters(byte[] b)
    {
        Hashtable h = new Hashtable();
        // Parsing stops at the first LL under 4 or one running past the end, and what was parsed
        // is kept. A null array gives an empty table. A repeated code point keeps its last value.
        for (int pos = 0; b != null && pos + 4 <= b.length; ) {
            int ll = u16(b, pos);
            if (ll < 4 || pos + ll > b.length)
                break;
            byte[] v = new byte[ll - 4];
            System.arraycopy(b, pos + 4, v, 0, v.length);
            // Keys are Integer code points, so look-ups must use Integer keys.
            h.put(new Integer(u16(b, pos + 2)), v);
            pos += ll;
        }
        return h;
    }

    static int u16(byte[] b, int off)
    {
        return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
    }

    // ------------------------------------------------------------------------- errors

    protected void setError(int reasonKey, String xOpenState, int nativeCode, String errorMsg)
    {
        this.reasonKey = reasonKey;
        this.xOpenState = xOpenState;
        this.nativeCode = nativeCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

    public int getNativeCode()
    {
        return nativeCode;
    }

    public int getReasonKey()
    {
        return reasonKey;
    }

    public String getXOpenState()
    {
        return xOpenState;
    }

    // ------------------------------------------------------------------------- SQLCA, SQLDA

    /**
     * Reads an SQLCAGRP whose null indicator has been read: SQLCODE, SQLSTATE, SQLERRPROC and
     * the SQLCAXGRP (RDB name, SQLERRD1-6, SQLWARN0-A, message tokens, mixed then single-byte,
     * separated by X'FF'). Numbers follow the server's byte order.
     */
    public static ddmSqlCaGroup processSqlCa(UtilByteOrderedDataReader dr, String enc)
    throws Exception
    {
        // The reader is switched to the server's byte order for the SQLCA. The caller's order is
        // restored in finally, even on an exception.
        boolean wasBig = dr.isInBigEndian();
        if (DB2Com.isInBigEndian) dr.setToBigEndian(); else dr.setToLittleEndian();
        try {
            int code = dr.readInt32();
            String state = chars(dr, 5, enc);
            String proc = chars(dr, 8, enc);
            ddmSqlCaGroup ca = new ddmSqlCaGroup(code, state, proc);
            // X'FF' here is the SQLCAXGRP null indicator. In that case sqlCaXGroup stays unset.
            if ((dr.readInt8() & 0xff) != 0xff) {
                String rdb = chars(dr, 18, enc).trim();
                int[] errd = new int[6];
                for (int i = 0; i < 6; i++)
                    errd[i] = dr.readInt32();
                String warn = chars(dr, 11, enc);
                ByteArrayOutputStream msg = new ByteArrayOutputStream();
                // The mixed-byte and the single-byte tokens are two length-prefixed parts, joined
                // before splitting.
                for (int part = 0; part < 2; part++) {
                    int len = dr.readInt16();
                    byte[] b = new byte[len];
                    if (len > 0)
                        dr.readBytes(b, 0, len);
                    msg.write(b, 0, len);
                }
                StringBuffer tokens = new StringBuffer();
                byte[] m = msg.toByteArray();
                int start = 0;
                // i == m.length flushes the last token, and each X'FF' ends one. Tokens are joined
                // with '?', so A FF B gives "A?B".
                for (int i = 0; i <= m.length; i++) {
                    if (i == m.length || (m[i] & 0xff) == 0xff) {
                        // start > 0 keeps the '?' after an empty first token, so FF B gives "?B".
                        // No bytes at all gives "".
                        if (tokens.length() > 0 || start > 0)
                            tokens.append('?');
                        byte[] t = new byte[i - start];
                        System.arraycopy(m, start, t, 0, t.length);
                        tokens.append(UtilDataConversions.BytesToChars(enc, t));
                        start = i + 1;
                    }
                }
                ca.sqlCaXGroup = new ddmSqlCaXGroup(rdb, errd, warn, tokens.toString());
            }
            return ca;
        } finally {
            if (wasBig) dr.setToBigEndian(); else dr.setToLittleEndian();
        }
    }

    static String chars(UtilByteOrderedDataReader dr, int len, String enc) throws Exception
    {
        byte[] b = new byte[len];
        dr.readBytes(b, 0, len);
        return UtilDataConversions.BytesToChars(enc, b);
    }

    /**
     * Reads an SQLDARD (SQLCAGRP, SQLD, then one SQLDAGRP per column) into cols, which is
     * reset first. Returns the SQLCA; the column count is cols.count().
     */
    public static ddmSqlCaGroup processSqlDard(byte[] data, DB2Columns cols, String enc)
    throws Exception
    {
        UtilByteOrderedDataReader dr = new UtilByteOrderedDataReader(new DB2BufferedDataProvider(data));
        // The reader is switched only when the server is little-endian. processSqlCa sets and
        // restores its own order.
        if (!DB2Com.isInBigEndian) dr.setToLittleEndian();
        ddmSqlCaGroup ca = null;
        // X'FF' is the SQLCA null indicator, in which case ca stays null.
        if ((dr.readInt8() & 0xff) != 0xff)
            ca = processSqlCa(dr, enc);
        // cols is reset before the error check, so a failed describe leaves no columns.
        cols.resetCount();
        if (ca != null && ca.getSqlCode() < 0)
            return ca;
        int n = dr.readInt16();
        for (int i = 0; i < n; i++) {
            int precision = dr.readInt16();
            int scale = dr.readInt16();
            long length = dr.readInt64();
            // The mask keeps the type unsigned. Its low bit is the nullable flag that newColumn
            // reads.
            int sqlType = dr.readInt16() & 0xffff;
            int ccsid = dr.readUnsignedInt16();
            String name = null;
            // Six length-prefixed strings follow. The name comes from the first two, and the later
            // non-empty one wins. The other four are read only to skip them.
            for (int part = 0; part < 6; part++) {
                int len = dr.readInt16();
                byte[] b = new byte[len];
                if (len > 0)
                    dr.readBytes(b, 0, len);
                if (part < 2 && len > 0)
                    name = UtilDataConversions.BytesToChars(enc, b);
            }
            dr.readInt8();                                  // SQLUDTGRP, null
            // The cast keeps only the low 32 bits of the 8-byte length.
            cols.add(newColumn(sqlType, (int)length, precision, scale, ccsid, name));
        }
        return ca;
    }

    /** a column as an SQLDA describes it */
    static DB2Column newColumn(int sqlType, int length, int precision, int scale, int ccsid, String name)
    {
        // The column is binary only when the CCSID equals FOR_BIT_DATA, and only the character
        // types look at this.
        boolean bitData = ccsid == FOR_BIT_DATA;
        int type;
        String typeName;
        int binaryLen = length;
        // The low bit is the nullable flag, so it is cleared to match the type and read again for
        // isNullable below.
        switch (sqlType & ~1) {
            // Date and time lengths come from the DRDA size constants, not from the SQLDA length.
            case DB2_DATE: type = Types.DATE; typeName = "DATE"; binaryLen = DRDA_D_SIZE; break;
            case DB2_TIME: type = Types.TIME; typeName = "TIME"; binaryLen = DRDA_T_SIZE; break;
            case DB2_TIMESTAMP: type = Types.TIMESTAMP; typeName = "TIMESTAMP"; binaryLen = DRDA_TS_SIZE; break;
            case DB2_CHAR:
                type = bitData ? Types.BINARY : Types.CHAR;
                typeName = bitData ? "CHAR () FOR BIT DATA" : "CHAR";
                break;
            case DB2_VARCHAR:
                type = bitData ? Types.VARBINARY : Types.VARCHAR;
                typeName = bitData ? "VARCHAR () FOR BIT DATA" : "VARCHAR";
                break;
            case DB2_LONGVARCHAR:
                type = bitData ? Types.LONGVARBINARY : Types.LONGVARCHAR;
                typeName = bitData ? "LONG VARCHAR FOR BIT DATA" : "LONG VARCHAR";
                break;
            case DB2_FLOAT:
                // A 4-byte float is REAL; any other length is DOUBLE.
                type = length == 4 ? Types.REAL : Types.DOUBLE;
                typeName = length == 4 ? "REAL" : "DOUBLE";
                break;
            case DB2_DECIMAL: type = Types.DECIMAL; typeName = "DECIMAL"; break;
            case DB2_LARGEINTEGER: type = Types.BIGINT; typeName = "BIGINT"; break;
            case DB2_INTEGER: type = Types.INTEGER; typeName = "INTEGER"; break;
            case DB2_SMALLINTEGER: type = Types.SMALLINT; typeName = "SMALLINT"; break;
            default: type = Types.OTHER; typeName = "OTHER";
        }
        DB2Column col = new DB2Column(type);
        col.name = name;
        col.label = name;
        col.typeName = typeName;
        col.binaryLen = binaryLen;
        col.isNullable = (sqlType & 1) != 0 ? ResultSetMetaData.columnNullable
                                             : ResultSetMetaData.columnNoNulls;
        if (type == Types.DECIMAL) {
            col.precision = precision;
            col.scale = scale;
            // For example, DECIMAL(7,2) gets display size 9, room for a sign and a point. For
            // types outside these branches, precision and display size are not set here.
            col.displaySize = precision + 2;
        } else if (type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR
                   || type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY) {
            col.precision = length;
            col.displaySize = length;
        }
        return col;
    }

    /**
     * Applies a QRYDSC to the columns: the row layout of QRYDTA follows its FD:OCA triplets,
     * so each column takes its length and its null indicator from there.
     */
    public static void applyQryDsc(byte[] dsc, DB2Columns cols)
    {
        int col = 0;
        for (int pos = 0; pos + 3 <= dsc.length; ) {
            int len = dsc[pos] & 0xff;
            int kind = dsc[pos + 1] & 0xff;
            // A group length under 3 would not advance pos, so parsing stops.
            if (len < 3)
                break;
            if (kind == 0x76 || kind == 0x7f) {
                // Only groups of kind 0x76 or 0x7f are read, as 3-byte column entries (a type byte
                // and a 2-byte length). Columns are counted from 1, and entries beyond
                // cols.count() are ignored.
                for (int i = pos + 3; i + 3 <= pos + len && col < cols.count(); i += 3) {
                    DB2Column c = (DB2Column)cols.get(++col);
                    int type = dsc[i] & 0xff;
                    int l = u16(dsc, i + 1);
                    c.isNullable = (type & 1) != 0 ? ResultSetMetaData.columnNullable
                                                  : ResultSetMetaData.columnNoNulls;
                    // For packed decimal, the first length byte is the precision: precision 7
                    // takes 7/2 + 1 = 4 bytes.
                    c.binaryLen = (type & ~1) == DRDA_FD ? (dsc[i + 1] & 0xff) / 2 + 1 : l;
                }
            }
            pos += len;
        }
    }

    /**
     * Reads an FD:OCA descriptor of output parameters into the OUT parameters: SQL type,
     * precision (the byte length for fixed types) and scale.
     */
    public static void setDesc(UtilByteOrderedDataReader dr, BaseParameters params, int paramCount)
    throws Exception
    {
        // p counts output parameters from 1. Groups are read until paramCount entries are set or a
        // group length is under 3.
        int p = 0;
        while (p < paramCount) {
            int len = dr.readInt8() & 0xff;
            int kind = dr.readInt8() & 0xff;
            dr.readInt8();
            if (len < 3)
                break;
            for (int i = 3; i < len; i += 3) {
                int type = dr.readInt8() & 0xff;
                int hi = dr.readInt8() & 0xff;
                int lo = dr.readInt8() & 0xff;
                // Entries of other kinds are still read in full, so the stream stays aligned on
                // the next triplet.
                if (kind != 0x76 && kind != 0x7f)
                    continue;
                p++;
                BaseParameter param = params.get(p, BaseParameter.DIR_OUT);
                // A missing OUT parameter is created here, so every described slot ends up set.
                if (param == null) {
                    param = new BaseParameter(Types.NULL, null);
                    params.set(p, BaseParameter.DIR_OUT, param);
                }
                param.sqlType = drdaToJdbcType(type & ~1);
                // Packed decimal gives precision and scale as separate bytes: hi 7 and lo 2 mean
                // DECIMAL(7,2). Other types give one two-byte length, for example 00 0A for 10
                // bytes.
                param.precision = (type & ~1) == DRDA_FD ? hi : (hi << 8) | lo;
                param.scale = (type & ~1) == DRDA_FD ? lo : 0;
            }
        }
    }

    static int drdaToJdbcType(int type)
    {
        switch (type) {
            case DRDA_I4: return Types.INTEGER;
            case DRDA_I2: return Types.SMALLINT;
            case DRDA_I8: return Types.BIGINT;
            case DRDA_BF8: return Types.DOUBLE;
            case DRDA_BF4: return Types.REAL;
            case DRDA_FD: return Types.DECIMAL;
            case DRDA_D: return Types.DATE;
            case DRDA_T: return Types.TIME;
            case DRDA_TS: return Types.TIMESTAMP;
            case DRDA_FCS: case DRDA_FCM: return Types.CHAR;
            case DRDA_FB: return Types.BINARY;
            case DRDA_VB: case DRDA_LVB: return Types.VARBINARY;
            // Any DRDA type not listed is read as VARCHAR.
            default: return Types.VARCHAR;
        }
    }

    // ------------------------------------------------------------------------- row layout

    /**
     * Copies the columns startAt..count-1 of the current row from the cache to dw and sets
     * each column's offset in the row (db2DataOffset; db2CntOffset is the end). A nullable
     * column starts with its indicator; variable-length data has a two-byte length. When the
     * block ends inside a column, the bytes read of it are kept as a partial column, and the
     * result is false.
     */
    public static boolean computeColumnOffSets(DB2Columns cols, DB2ResultSetCache cache,
                                               UtilByteOrderedDataWriter dw, int count, int startAt)
    throws Exception
    {
        // Resuming at startAt continues from the end of the previous column, its db2CntOffset.
        int offset = startAt > 0 ? ((DB2Column)cols.get(startAt)).db2CntOffset : 0;
        for (int i = startAt; i < count; i++) {
            DB2Column col = (DB2Column)cols.get(i + 1);
            boolean nullable = col.isNullable != ResultSetMetaData.columnNoNulls;
            byte[] b = readColumn(cache, col.type, col.precision, col.binaryLen, nullable);
            // The block ended inside this column. Earlier columns keep their offsets, and this one
            // is not marked complete.
            if (b == null)
                return false;
            col.db2DataOffset = offset;
            dw.writeBytes(b);
            offset += b.length;
            col.db2CntOffset = offset;
            col.complete = true;
        }
        return true;
    }

    /**
     * Parameter form of the above, for the output parameters in an SQLDTARD row: each is
     * nullable, sized by its SQL type and precision, and gets its dataOffset.
     */
    public static boolean computeColumnOffSets(BaseParameters params, DB2ResultSetCache cache,
                                               UtilByteOrderedDataWriter dw, int count, int startAt)
    throws Exception
    {
        // Offsets count from 0 whatever startAt is.
        int offset = 0;
        for (int i = startAt; i < count; i++) {
            BaseParameter param = params.get(i + 1, BaseParameter.DIR_OUT);
            // A slot with no OUT parameter reads no bytes from the row.
            if (param == null)
                continue;
            // precision also serves as binaryLen, so a fixed-length parameter reads as many bytes
            // as setDesc's precision.
            byte[] b = readColumn(cache, param.sqlType, param.precision, param.precision, true);
            if (b == null)
                return false;
            param.dataOffset = offset;
            dw.writeBytes(b);
            offset += b.length;
        }
        return true;
    }

    /** reads one column; null (and a stored partial column) if the block ends inside it */
    static byte[] readColumn(DB2ResultSetCache cache, int type, int precision,
                             int binaryLen, boolean nullable)
    throws Exception
    {
        ByteArrayOutputStream col = new ByteArrayOutputStream();
        if (nullable) {
            if (!take(cache, col, 1))
                return partial(cache, col);
            // An indicator of X'FF' is SQL NULL, and then the column is just that one byte.
            if ((col.toByteArray()[0] & 0xff) == 0xff)
                return col.toByteArray();
        }
        int len;
        if (type == Types.VARCHAR || type == Types.LONGVARCHAR
            || type == Types.VARBINARY || type == Types.LONGVARBINARY) {
            if (!take(cache, col, 2))
                return partial(cache, col);
            byte[] b = col.toByteArray();
            // The two bytes just read are the big-endian data length, not counting themselves. For
            // example, 00 05 is followed by 5 data bytes.
            len = u16(b, b.length - 2);
        } else if (type == Types.DECIMAL || type == Types.NUMERIC) {
            // Packed decimal with precision 7 takes 7/2 + 1 = 4 bytes.
            len = precision / 2 + 1;
        } else {
            len = binaryLen;
        }
        if (!take(cache, col, len))
            return partial(cache, col);
        return col.toByteArray();
    }

    static byte[] partial(DB2ResultSetCache cache, ByteArrayOutputStream col) throws Exception
    {
        // The cache keeps the bytes read so far, indicator and length included, as the start of
        // the column.
        cache.storePartialColumn(col.toByteArray());
        return null;
    }

    static boolean take(DB2ResultSetCache cache, ByteArrayOutputStream col, int n) throws Exception
    {
        byte[] b = new byte[n];
        int got = 0;
        // Reading stops early when the cache has no more rows or a read returns nothing. The bytes
        // read are still written, so partial can keep them.
        while (got < n && cache.hasMoreRows()) {
            int r = cache.readBytes(b, got, n - got);
            if (r <= 0)
                break;
            got += r;
        }
        col.write(b, 0, got);
        return got == n;
    }
}
