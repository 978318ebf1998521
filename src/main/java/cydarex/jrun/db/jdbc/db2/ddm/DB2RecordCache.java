/*
 * DB2RecordCache holds the raw bytes of one result row and turns each column's bytes into a Java
 * value. The constructor sizes the buffer through Init and copies the source bytes in. When a row
 * arrives in pieces, storeCompletedColumns appends more bytes and recounts the column descriptors
 * flagged complete, and clearRecord resets the descriptor offsets and drops the buffer before the
 * next row. Reading a column runs getData(DB2Column), which calls getCount (this also sets
 * bWasNull), copies the column's bytes, and passes them to the static getData, which decodes them
 * by SQL type. The descriptors are passed in and this class writes their offsets, complete flags
 * and, for decimals, displaySize.
 */
package cydarex.jrun.db.jdbc.db2.ddm;

import cydarex.jrun.db.jdbc.base.BaseParameter;
import cydarex.jrun.db.jdbc.db2.DB2BufferedDataProvider;
import cydarex.jrun.db.jdbc.db2.DB2Column;
import cydarex.jrun.db.jdbc.db2.DB2Columns;
import cydarex.jrun.db.jdbc.db2.DB2Com;
import cydarex.jrun.db.jdbc.db2.DB2ImplResultSet;
import cydarex.jrun.db.jdbc.db2.DB2ImplStatement;
import cydarex.jrun.db.util.UtilByteOrderedDataReader;
import cydarex.jrun.db.util.UtilDataConversions;
import cydarex.jrun.db.util.UtilException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

public
class DB2RecordCache
{
    private static String footprint = "$Revision:   1.18  $";

    private DB2ImplResultSet rs;
    private DB2ImplStatement stmt;

    // DB2ClientResultSet handle
    private int hrs;

    /**
     * Minus one means no cache number is assigned; Init and close both set it back to -1.
     */
    private int iCacheNum;

    protected String sEncoding;
    protected boolean bEncodedString;
    protected boolean bUnicodeString;

    // description of the current row
    private DB2Columns columns;

    private int iStride;

    private boolean bEOFNetwork;
    private boolean bOpen;
    private boolean bNoPrefetch;

    protected int iLastRequested;
    protected int iNextToFetch;
    protected int iBytesFree;
    protected int iBytesUsed;
    protected int iBegin;
    protected int iEnd;
    protected byte[] byarrayBuffer;

    protected int     iMaxRows;
    protected int     iNumFetchRows;

    private boolean bWasNull;

    private UtilByteOrderedDataReader recordReader;

    protected  boolean partialRecord;

    protected int completedColumns;

    private static final int MAX_PACKET_SIZE = 32768;

    /**
     * Init must run first because it allocates byarrayBuffer with exactly byarraySrc.length bytes,
     * which the copy then fills.
     */
    public
    DB2RecordCache(DB2ImplResultSet rsIn, DB2Columns cols,
                   byte[] byarraySrc)
    {
        Init(rsIn, cols, byarraySrc.length);
        System.arraycopy(byarraySrc, 0, byarrayBuffer, 0, byarraySrc.length);
    }

    /**
     * Resets every marker and flag for a fresh row; iBytesCached becomes both the buffer size and
     * iBytesUsed, so later appends land after those bytes.
     */
    public void
    Init(DB2ImplResultSet rsIn, DB2Columns cols, int iBytesCached)
    {
        rs = rsIn;
        // The statement is taken from the result set, so rsIn must not be null.
        stmt = rs.getStatement();

        // DB2ClientResultSet handle
        hrs = 0;

        iCacheNum = -1;

        // This has to come before setCompletedColumns at the end, which walks these descriptors.
        setColumnDesc(cols);

        bEOFNetwork = false;
        bOpen = true;
        bNoPrefetch = true;

        // init cache sizes and markers
        iBytesFree = 0;
        // With iBytesCached = 40, the buffer holds 40 bytes and a later storeCompletedColumns of
        // 24 bytes writes at positions 40 to 63.
        iBytesUsed = iBytesCached;
        iNextToFetch = 0;
        iLastRequested = 0;
        iBegin = 0;
        iEnd = 0;

        // alloc cache buffers
        byarrayBuffer = new byte[iBytesUsed];

        // give the following variables an initial value
        iMaxRows = 0;
        iNumFetchRows = 0;

        // valid only when getXXX() is called, always false initially
        bWasNull = false;
        // Descriptors already flagged complete when they are handed in are counted straight away.
        setCompletedColumns();
    }

    /**
     * Prepares for the next row: descriptors are addressed 1-based, hence get(i+1). Leaving the
     * buffer null with iBytesUsed at 0 is consistent, because storeCompletedColumns copies old
     * bytes only when iBytesUsed is above zero.
     */
    public void
    clearRecord()
    {
        // We need to reset the column offsets since
        // we are moving the buffer forward
        for (int i=0; i<columns.count(); i++)
        {
            DB2Column desc = (DB2Column) columns.get(i+1);
            desc.db2DataOffset = 0;
            desc.db2CntOffset = 0;
            desc.complete = false;
        }

        // Reset the bytes array.
        completedColumns = 0;
        byarrayBuffer = null;
        iBytesUsed = 0;
    }

    /**
     * Setting the flags happens only once, but the release in finalize runs on every call;
     * afterwards the buffer and descriptors are null, so no getter or findColumn call may follow.
     */
    public synchronized void
    close()
    {
        if (bOpen)
        {
            bOpen = false;
            bEOFNetwork = true;
            bNoPrefetch = true;
        }

        // destroy the RecordCache
        if (iCacheNum >= 0)
        {
            iCacheNum = -1;
        }

        finalize();
    }

    protected void
    finalize()
    {
        try
        {
            byarrayBuffer = null;
            // after the complete read is done, the column desc
            // are no longer needed here but required by the resultset
            columns = null;
        }
        catch (Exception e){}
    }

    /**
     * Linear, case-insensitive search over 1-based positions; with duplicate names the first match
     * wins. For columns ID and NAME, "name" gives 2, and "x" runs the loop to iField = 3, which
     * equals iNumFields, so the result is -1.
     */
    public int
    findColumn(String sColumnName)
    {
        int iField;
        // One past the last 1-based index, so the loop stops after the final column.
        int iNumFields = columns.count() + 1;

        for(iField = 1; iField < iNumFields; iField++)
        {
            DB2Column col = (DB2Column) columns.get(iField);

            if(col.name.equalsIgnoreCase(sColumnName)==true)
                break;
        }
        return iField < iNumFields ? iField : -1;
    }

    public int
    getCompletedColumnCount()
    {
        return completedColumns;
    }

    /**
     * Returns the number of data bytes of a parameter value, or -1 when it is null. Unlike the
     * instance version, it always treats the byte at dataOffset as a null indicator and uses
     * precision, not a binary length, for fixed types.
     */
    public static int
    getCount(BaseParameter par, byte[] data)
    {
        short sCount = 0;
        int iCount;
        int sqlType = par.sqlType;
        boolean dNull;

        byte isNull = (data[par.dataOffset]);

        // a leading indicator byte of 0xFF marks a null column
        if((isNull&0xFF) == 0xFF)
        {
            dNull = true;
            iCount = -1;
        }
        else
        {
            dNull = false;

            // check size of varchar
            if(sqlType == Types.VARCHAR ||
               sqlType == Types.LONGVARCHAR ||
               sqlType == Types.VARBINARY ||
               sqlType == Types.LONGVARBINARY)
            {
                // The two bytes after the indicator form a big-endian length: 0x01 0x2C gives 300.
                // Because sCount is a short, values of 0x8000 and above come out negative.
                sCount |= ((data[par.dataOffset + 1]&0xFF) << 8);
                sCount |= (data[par.dataOffset + 2]&0xFF);
                iCount = sCount;
            }
            else if(sqlType == Types.DECIMAL ||
                    sqlType == Types.NUMERIC)
                iCount = (par.precision/2)+1;
            else
                iCount = par.precision;
        }
        return iCount;
    }

    /**
     * Reads from the row buffer at iBegin + db2DataOffset and records bWasNull as a side effect,
     * which getData(DB2Column) relies on right after. Fixed-size types take their byte count from
     * binaryLen.
     */
    public int
    getCount(DB2Column col)
    {
        short sCount = 0;
        int iCount;
        int sqlType = col.type;
        boolean isNullable = true;

        // Columns declared columnNoNulls carry no indicator byte, so their data, including any
        // length prefix, starts one byte earlier.
        if(col.isNullable==ResultSetMetaData.columnNoNulls)
            isNullable=false;

        // For a non-nullable column this is already the first data byte; it is read as an
        // indicator only when isNullable holds.
        byte isNull = byarrayBuffer[iBegin + col.db2DataOffset];

        // a leading indicator byte of 0xFF marks a null column; only nullable columns have one
        if(isNullable && (isNull&0xFF) == 0xFF)
        {
            bWasNull = true;
            iCount = -1;
        }
        else
        {
            bWasNull = false;

            // check size of varchar
            if(sqlType == Types.VARCHAR ||
               sqlType == Types.LONGVARCHAR ||
               sqlType == Types.VARBINARY ||
               sqlType == Types.LONGVARBINARY)
            {
                // A nullable VARCHAR at offset 10 with bytes 00 00 05 has indicator 0x00 and a
                // length of 5, read from offsets 11 and 12.
                if(isNullable==true)
                {
                    sCount |= ((byarrayBuffer[iBegin +
                                             col.db2DataOffset + 1]&0xFF) << 8);
                    sCount |= (byarrayBuffer[iBegin +
                                            col.db2DataOffset + 2]&0xFF);
                }
                else
                {
                    sCount |= ((byarrayBuffer[iBegin +
                                             col.db2DataOffset]&0xFF) << 8);
                    sCount |= (byarrayBuffer[iBegin +
                                            col.db2DataOffset + 1]&0xFF);
                }
                iCount = sCount;
            }
            else if(sqlType == Types.DECIMAL ||
                    sqlType == Types.NUMERIC)
                iCount = (col.precision/2)+1;
            else
                iCount = col.binaryLen;
        }
        return iCount;
    }

    /**
     * Decodes colData, which starts at the first data byte with the indicator stripped, according
     * to sqlType; iCount is the payload length without any length prefix. Types with no case leave
     * the result null. desc may be null and is used only to widen displaySize for decimals; reader
     * failures surface as IOException.
     */
    public static Object
    getData(int sqlType, int iScale, int iCount, byte[] colData,
            DB2Column desc) throws IOException
    {
        UtilByteOrderedDataReader recordReader =
                new UtilByteOrderedDataReader(new DB2BufferedDataProvider(colData));   

        UtilDataConversions conv = new UtilDataConversions();

        Object data = null;

        // The reader is switched to little endian only on this flag; REAL and DOUBLE set big
        // endian explicitly in the other case.
        if(DB2Com.isInBigEndian==false)
            recordReader.setToLittleEndian();

        try
        {
            switch(sqlType)
            {
               case Types.CHAR:
               {
                  byte[] byarrayBuffer;
                  String sReturn = null;

                  byarrayBuffer = new byte[iCount];

                  recordReader.readBytes(byarrayBuffer,0,iCount);

                  if(byarrayBuffer != null)
                  {
                     try
                     {
                        // An unsupported encoding is swallowed, which leaves sReturn null so the
                        // value comes back as null.
                        sReturn = conv.BytesToChars(DB2Com.dataEncoding,byarrayBuffer);
                     }
                     catch(UnsupportedEncodingException ex){}
                  }

                  data = sReturn;
                  
                  break;
               }
               case Types.VARCHAR:
               case Types.LONGVARCHAR:
               {
                  byte[] byarrayBuffer;
                  String sReturn = null;

                  byarrayBuffer = new byte[iCount];

                  // skip the 2 byte length prefix
                  recordReader.readInt16();

                  recordReader.readBytes(byarrayBuffer,0,iCount);

                  if(byarrayBuffer != null)
                  {
                     try
                     {
                        sReturn = conv.BytesToChars(DB2Com.dataEncoding,byarrayBuffer);
                     }
                     catch(UnsupportedEncodingException ex){}
                  }

                  if(sqlType == Types.LONGVARCHAR)
                  {
                     // The long text is handed out as a stream over the decoded string, re-encoded
                     // with the platform default charset by the no-argument getBytes.
                     data = new ByteArrayInputStream(sReturn.getBytes());
                  }
                  else
                     data = sReturn;
                  
                  break;
               }

               // Each byte holds two digit nibbles, except the last, which holds the final digit
               // in its high nibble and the sign in its low nibble. With iCount 3, scale 2 and
               // bytes 0x01 0x23 0x4D, the sign 13 adds "-", then "01" and "23", then the digit 4,
               // giving "-01234", which becomes -1234 and then -12.34 after movePointLeft(2).
               case Types.DECIMAL:
               case Types.NUMERIC:
               {
                  byte[] decBytes;
                  int iH = 0;
                  int iL = 0;
                  StringBuffer sb = new StringBuffer();
                  String decStr;
                  byte b;
                  boolean negative = false;
                  int lastDigit = 0;
                  int singInd = 0;

                  decBytes = new byte[iCount];

                  // store the packed decimal bytes from the socket
                  recordReader.readBytes(decBytes, 0, iCount);

                  // Parse out the parts of the packed decimal number
                  b = decBytes[iCount-1];
                  lastDigit = (b >>> 4) & 0x000f;
                  singInd = b & 0x000f;

                  // Any sign nibble other than 13 is treated as positive.
                  if(singInd == 13)
                     sb.append('-');

                  for(int i=0; i<(iCount-1); i++)
                  {
                     b = decBytes[i];
                     iH = (b >>> 4) & 0x000f;
                     iL = b & 0x000f;

                     sb.append(""+iH+iL);
                  }

                  // We do this last because the last byte also
                  // carries the sign indicator
                  sb.append(lastDigit);

                  decStr = sb.toString();

                  BigDecimal dec = new BigDecimal(decStr);
                  dec = dec.movePointLeft(iScale);

                  // Grows displaySize to fit the decoded text, for example to 6 for "-12.34"; it
                  // never shrinks it.
                  if((desc != null) && (dec != null))
                  {
                     int sizeReset = dec.toString().length();
                     if(sizeReset > desc.displaySize)
                        desc.displaySize = sizeReset;
                  }

                  data = dec;
                  break;
               }
               case Types.BINARY:
               {
                  byte[] byteData = new byte[iCount];

                  recordReader.readBytes(byteData, 0, iCount);

                  data = byteData;

                  break;
               }
               case Types.LONGVARBINARY:
               case Types.VARBINARY:
               {
                  byte[] byteData = new byte[iCount];

                  // The length prefix is skipped as for VARCHAR; LONGVARBINARY comes back as a
                  // stream and VARBINARY as a byte array.
                  recordReader.readInt16();
                  recordReader.readBytes(byteData, 0, iCount);

                  if (sqlType == Types.VARBINARY)
                  {
                     data = byteData;
                     break;
                  }
                  data = new ByteArrayInputStream(byteData);

                  break;
               }
               case Types.INTEGER:
               {
                  int iData;

                  iData = recordReader.readInt32();

                  data = new Integer(iData);

                  break;
               }
               case Types.BIGINT:
               {
                  data = new Long(recordReader.readInt64());

                  break;
               }
               case Types.SMALLINT:
               {
                  int iData;

                  // The 16-bit value is widened to an Integer, following the reader's byte order.
                  iData = recordReader.readInt16();

                  data = new Integer(iData);

                  break;
               }
               case Types.REAL:
               {
                  float realReturn = 0;
                  int Exp = 0;
                  int unS = 0;
                  int fraction = 0;
                  int expMask = 0x0000007F;
                  int signMask = 0x80000000;
                  int fractMask = ~(signMask | expMask);
                  boolean isNegative = false;
                  byte[] floatData = new byte[iCount];

                  // In the other case the reader was already set to little endian above.
                  if(DB2Com.isInBigEndian)
                  {
                     recordReader.setToBigEndian();
                     realReturn = recordReader.readIEEE32BitFloat();
                  }
                  else
                  {
                     realReturn = recordReader.readIEEE32BitFloat();
                  }
                  data = new Float(realReturn);

                  break;
               }
               case Types.FLOAT:
               case Types.DOUBLE:
               {
                  double dReturn = 0;
                  byte[] doubleData = new byte[iCount];
                  byte[] doubleData2 = new byte[iCount];
                  byte[] doubleData3 = new byte[iCount];
                  BigDecimal hexDec = null;

                  if(DB2Com.isInBigEndian)
                  {
                     recordReader.setToBigEndian();
                     dReturn = recordReader.readIEEE64BitDouble();
                  }
                  else
                     dReturn = recordReader.readIEEE64BitDouble();

                  data = new Double(dReturn);

                  break;
               }
               case Types.DATE:
               {
                  String sValue=null;
                  StringBuffer sb;
                  byte[] byteValue = new byte[iCount];

                  recordReader.readBytes(byteValue, 0, iCount);
                  sb = new StringBuffer();

                  // The text is decoded with the platform default charset, since no charset is
                  // named.
                  sValue = new String(byteValue);
                  // Only a 10-character value with a slash after position 0 is rearranged:
                  // characters 6 to 9 come first, then 0 to 1, then 3 to 4. Any other text goes to
                  // Date.valueOf unchanged, which throws IllegalArgumentException unless it
                  // already has the yyyy-mm-dd form.
                  if((sValue.indexOf("/") > 0) && (sValue.length() == 10))
                  {
                     // Convert a mm/dd/yyyy date into the yyyy-mm-dd
                     // form that the JDBC Date object expects.
                     sb.append(sValue.substring(6));
                     sb.append('-');
                     sb.append(sValue.substring(0,2));
                     sb.append('-');
                     sb.append(sValue.substring(3,5));
                  }
                  else
                     sb.append(sValue);
                  
                  sValue = sb.toString();
                  data = Date.valueOf(sValue);
                  break;
               }
               case Types.TIME:
               {
                  String sValue=null;
                  byte[] byteValue = new byte[iCount];

                  recordReader.readBytes(byteValue, 0, iCount);

                  sValue = new String(byteValue);
                  // Whatever separators sit at positions 2 and 5 are replaced with ':' for
                  // Time.valueOf, so the text must be at least 6 characters long or setCharAt
                  // throws.
                  StringBuffer sb = new StringBuffer(sValue);
                  sb.setCharAt(2,':');
                  sb.setCharAt(5,':');
                  sValue = sb.toString();
                  data = Time.valueOf(sValue);
                  break;
               }

               case Types.TIMESTAMP:
               {
                  String sValue=null;
                  byte[] byteValue = new byte[iCount];

                  recordReader.readBytes(byteValue, 0, iCount);

                  sValue = new String(byteValue);
                  // Position 10 becomes a space and 13 and 16 become ':', the layout
                  // Timestamp.valueOf expects; the date dashes and any fraction are left as sent.
                  StringBuffer sb = new StringBuffer(sValue);
                  sb.setCharAt(10,' ');
                  sb.setCharAt(13,':');
                  sb.setCharAt(16,':');
                  sValue = sb.toString();
                  data = Timestamp.valueOf(sValue);
                  break;
               }
            }

            return data;
        }
        catch(UtilException ue)
        {
            throw new IOException(ue.getMessage());
        }

    }

    /**
     * getCount must run first because it sets bWasNull for this column; a null column returns null
     * with no copy. The copy takes the payload plus, for varying types, its 2-byte prefix, and
     * starts one byte later for nullable columns. A nullable VARCHAR of 5 bytes gives a stride of
     * 7, copied from offset+1.
     */
    public Object
    getData(DB2Column desc) throws IOException
    {
        int iCount;
        int sqlType = desc.type;
        int iOffset;
        Object data = null;
        iCount = getCount(desc);
        iOffset = desc.db2DataOffset;

        int iScale;
        iScale = desc.scale;
        boolean isNullable = true;

        if(desc.isNullable==ResultSetMetaData.columnNoNulls)
           isNullable=false;

        if(bWasNull==true)
           return data;

        int stride = iCount;

        if(sqlType == Types.VARCHAR ||
           sqlType == Types.LONGVARCHAR ||
           sqlType == Types.VARBINARY ||
           sqlType == Types.LONGVARBINARY)
           stride += 2;

        byte[] colData = new byte[stride];
        if(isNullable==true)
        {
            // Server sends an extra byte for nullable columns
           System.arraycopy(byarrayBuffer, iOffset+1, colData, 0, stride);
        }
        else
        {
           System.arraycopy(byarrayBuffer, iOffset, colData, 0, stride);
        }

        return getData(sqlType, iScale, iCount, colData, desc);
    }

    public DB2Columns getDesc()
    {
        return columns;
    }

    public DB2Columns getDescRef()
    {
        return columns;
    }

    public DB2Columns
    getExtendedDesc()
    throws IOException
    {
        return columns;
    }

    /**
     * Returns -1 in every case; nothing here advances a row.
     */
    public int
    next()
    {
        int iReturn = -1;

        return iReturn;
    }

    public void setColumnDesc(DB2Columns cols)
    {
        columns = cols;
    }

    /**
     * Counts the 1-based descriptors flagged complete; called from Init and after each append.
     */
    protected void
    setCompletedColumns()
    {
        DB2Column desc;
        completedColumns = 0;

        for(int i = 0; i < columns.count(); i++)
        {
           desc = (DB2Column) columns.get(i+1);
           if(desc.complete==true)
              completedColumns++;
        }
    }

    public void
    setPartialRecordState(boolean isPartial)
    {
        partialRecord = isPartial;
    }

    /**
     * Appends a piece of a row after the iBytesUsed bytes already held. A cleared cache
     * (iBytesUsed 0) starts over from the new bytes alone. With 40 bytes held and 24 appended, the
     * buffer becomes 64 bytes, and the recount picks up any complete flags set on descriptors in
     * the meantime.
     */
    public void
    storeCompletedColumns(byte[] byarraySrc)
    {
        byte[] temp = new byte[iBytesUsed + byarraySrc.length];

        if(iBytesUsed>0)
            System.arraycopy(byarrayBuffer, 0, temp, 0, iBytesUsed);

        System.arraycopy(byarraySrc, 0, temp, iBytesUsed, byarraySrc.length);

        byarrayBuffer = new byte[temp.length];
        System.arraycopy(temp, 0, byarrayBuffer, 0, temp.length);
        iBytesUsed = byarrayBuffer.length;

        setCompletedColumns();
    }

    /**
     * Reflects the last getCount, which getData(DB2Column) calls for each column read.
     */
    public boolean wasNull()
    {
        return bWasNull;
    }
}
