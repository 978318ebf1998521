package cydarex.jrun.db.jdbc.db2.ddm;

import cydarex.jrun.db.jdbc.db2.DB2Columns;
import cydarex.jrun.db.jdbc.db2.DB2Constants;

import java.io.UnsupportedEncodingException;

/**
 * A package name with its consistency token and section number (PKGNAMCSN), or without the
 * section number for the bind commands (PKGNAMCT). The three names are EBCDIC, 18 bytes each.
 */
public class ddmPkgCsn
{
    private static String footprint = "$Revision:   1.0  $";

    protected short codePoint;
    protected String packageString;
    protected int section;
    protected byte[] rdbName;
    protected byte[] collId;
    protected byte[] packageId;
    protected byte[] token;
    /** the columns of the result set a procedure left open in this section */
    public DB2Columns columns;

    public ddmPkgCsn(short codePoint, String packageId, String set, int section)
    {
        this.codePoint = codePoint;
        // packageString is packageId followed directly by set, with no separator.
        this.packageString = packageId + set;
        this.section = section;
        try {
            // If the JVM lacks Cp500, the token is encoded in the platform default charset
            // instead, which need not be EBCDIC.
            token = DB2Constants.DEFAULT_CNSTKN.getBytes("Cp500");
        } catch (UnsupportedEncodingException e) {
            token = DB2Constants.DEFAULT_CNSTKN.getBytes();
        }
    }

    /**
     * Rebuilds a PKGNAMCSN from the bytes of its value (as listed in a PKGSNLST), without LL CP.
     */
    public ddmPkgCsn(byte[] value, int offset)
    {
        codePoint = DB2Constants.CPNT_PKGNAMCSN;
        // The value holds RDBNAM at 0, COLLID at 18, PKGID at 36, the 8-byte token at 54 and PKGSN
        // at 62, so at least 64 bytes must follow offset.
        rdbName = copy(value, offset, 18);
        collId = copy(value, offset + 18, 18);
        packageId = copy(value, offset + 36, 18);
        token = copy(value, offset + 54, 8);
        // PKGSN is big-endian; bytes 0x01 0x02 give 258. The 0xff masks stop bytes above 0x7f from
        // sign-extending.
        section = ((value[offset + 62] & 0xff) << 8) | (value[offset + 63] & 0xff);
    }

    static byte[] copy(byte[] b, int off, int len)
    {
        byte[] r = new byte[len];
        System.arraycopy(b, off, r, 0, len);
        return r;
    }

    public String getPackageString()
    {
        return packageString;
    }

    /**
     * LL CP RDBNAM COLLID PKGID PKGCNSTKN [PKGSN]: 68 bytes for PKGNAMCSN, 66 for PKGNAMCT.
     */
    public byte[] getPkgNameCsn()
    {
        boolean withSection = codePoint != DB2Constants.CPNT_PKGNAMCT;
        // CSN_SIZE must be at least 68, because the section goes into bytes 66 and 67. PKGNAMCT
        // leaves out those two bytes.
        int len = withSection ? DB2Constants.CSN_SIZE : DB2Constants.CSN_SIZE - 2;
        byte[] b = new byte[len];
        // LL counts the whole array, including LL and CP themselves.
        b[0] = (byte)(len >> 8);
        b[1] = (byte)len;
        b[2] = (byte)(codePoint >> 8);
        b[3] = (byte)codePoint;
        put(b, 4, rdbName, 18);
        put(b, 22, collId, 18);
        put(b, 40, packageId, 18);
        put(b, 58, token, 8);
        if (withSection) {
            b[66] = (byte)(section >> 8);
            b[67] = (byte)section;
        }
        return b;
    }

    /** copies a name, padded with EBCDIC blanks or cut to len */
    static void put(byte[] b, int off, byte[] value, int len)
    {
        for (int i = 0; i < len; i++) {
            // A null or short name is filled with 0x40 blanks, and a longer one is cut to len.
            b[off + i] = (value != null && i < value.length) ? value[i] : (byte)0x40;
        }
    }

    public void setCollId(byte[] collId)
    {
        this.collId = collId;
    }

    public void setPackageId(byte[] packageId)
    {
        this.packageId = packageId;
    }

    public void setRdbName(byte[] rdbName)
    {
        this.rdbName = rdbName;
    }
}
