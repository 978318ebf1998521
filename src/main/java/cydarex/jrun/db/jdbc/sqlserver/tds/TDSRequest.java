package cydarex.jrun.db.jdbc.sqlserver.tds;

import cydarex.jrun.db.jdbc.base.BaseColumn;
import cydarex.jrun.db.jdbc.base.BaseColumns;
import cydarex.jrun.db.jdbc.base.BaseWarnings;
import cydarex.jrun.db.jdbc.sqlserver.SQLServerColumn;
import cydarex.jrun.db.jdbc.sqlserver.SQLServerImplConnection;
import cydarex.jrun.db.jdbc.sqlserver.SQLServerLongDataStream;
import cydarex.jrun.db.util.UtilDataConversions;
import cydarex.jrun.db.util.UtilDebug;
import cydarex.jrun.db.util.UtilException;
import cydarex.jrun.db.util.UtilLocalMessages;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
  * The TDSRequest class represents any request made to the server by the 
  * SQL Server driver.
  *
  * Any individual request that needs to handle a message in a different fashion
  * can extend this class to handle its specific needs.
  */
public class TDSRequest
{
  private static String footprint = "$Revision:   1.62  $";

  /** The connection associated with this request. */
  protected TDSConnection conn;

  /** The type of the message being sent to the server. */
  protected int messageType;

  /** The type of result received from the server.
    *   
    * <p>The possible values are:
    *
    *   <ul>
    * <li>0 There is no result at all being returned yet.
    * <li>1 The reply stream has been read to its end.
    * <li>2 A result set has been returned but no rows have yet been 
    * fetched.
    * <li>3 A non-SELECT statement has been completed and the count of rows 
    * affected is available.
    *   </ul>
    *   @see #getNumRowsAffected
    */
  private int resultType;

  /** This value is incremented and checked as rows are fetched. If it 
    * does not match the count returned by the server, an error is raised. 
    * 
    * <p>This value is set to zero each time column information is processed,
    * then incremented as rows are fetched.
    */   
  private int numRowsFetchedFromResultSet;

  /** The number of rows affected by the last DML statement, i.e. INSERT, 
   * UPDATE, DELETE commands, returned by the server. */
  protected int numRowsAffected;

  /** The value returned by the server in a RETURNSTATUS token. */
  public long returnValue;

  /** Collect column metadata here. */
  private BaseColumns columnDescriptions;

  /** Collect native column metadata here. Native column metadata holds the 
   * TDS type and the data of each column. 
   */
  private Vector nativeColumns;

  /** The number of columns of the current row whose data have already been 
   * read off the wire. The remaining ones must be read (or discarded) before
   * the next row can be read. */
  private int lastColumnProcessedForCurrentRow;

  /** If SQL Server reports an error while processing the batch, it is stored
   * here and the rest of the reply keeps being processed. Further errors are
   * chained to it. It is thrown once the reply tokens have been processed.
   */
  protected SQLException exception;

  /** Constructor for the TDSRequest class.
   * 
   * @param connObj The Connection that this request is associated with.
   * @param messageTypeArg A tag to identify the message type to the server.
   */
  public TDSRequest(TDSConnection connObj, int messageTypeArg)
  {
    // numRowsAffected starts at -1 so a request with no count reports the same value as a SELECT.
    conn = connObj;
    messageType = messageTypeArg;
    resultType = 0;
    numRowsAffected = -1;
    numRowsFetchedFromResultSet = 0;
    columnDescriptions = null;
    nativeColumns = null;
    exception = null;
    lastColumnProcessedForCurrentRow = 0;
  }

  /** This method will read (and discard) the bytes of the reply from SQL Server
   * without processing them in any way.
   * 
   * <p>To be used when the bytes of the reply don't matter.
   * <p>Bytes discarded will never be reused.
   */
  public void discardReplyBytes()
  {
    try
      { conn.reader.empty(); }
    catch (UtilException ue)
      { /* just discarding bytes, so failures are ignored */ }
  }

  /** Get the column descriptor for a particular column. 
   * 
   * <p>Note that the column index passed in is not zero based, as is the rest of 
   * Java, since we are used to JDBC.
   * @param columnNum column index not zero based.
   * @return the requested SQLServerColumn object
   */
  public SQLServerColumn getColumn(int columnNum)
  {
    // Column numbers start at 1, so 1 selects the first element.
    return (SQLServerColumn)nativeColumns.elementAt(columnNum - 1); //Off by one.
  }

  /** getColumnDataForRow is used to get data for the columns associated
   * with the current row.
   * 
   * <P>Normally, you will always want to call this method with the last column of 
   * the result set, because ALL column data for the row must be pulled from the 
   * wire to get to the next row.
   * 
   * <p>If a long column is accessed, calling getColumnDataForRow() will close the 
   * stream so the data can be discarded. A second call to this method will 
   * terminate if the column given has already been processed.
   * @param lastColumnToProcess The last column to process for the row. If 0, all 
   * columns for the row are processed.
   * @exception SQLException Some operation failed on the connection streams.
   */
  public void getColumnDataForRow(int lastColumnToProcess)
    throws SQLException
  {
    int numColumns;
    int endColumn;
    int columnNumber;
    SQLServerColumn        nativeColumn;
    BaseColumn         baseColumnDesc;
    Object                    returnedColumnValue;

    /* If they asked for a column that has already been processed, don't do 
     * anything.
     */
    if ((lastColumnToProcess > 0) && (lastColumnToProcess <= 
        lastColumnProcessedForCurrentRow))
      return;

    /* Part of this row has already been read. */
    if (lastColumnProcessedForCurrentRow != 0)
    {     
      nativeColumn = (SQLServerColumn)nativeColumns.elementAt(
        lastColumnProcessedForCurrentRow-1); //Vectors start at 0.

      if (nativeColumn.isLongColumn())
      {
        /* Close the active long stream, so we know the next column starts 
         * on a clean byte boundary. 
         * NOTE: There is only one active LongDataStream object at a given time,
         * so we know the one we need to close is the one for the current 
         * column.
         */
        SQLServerLongDataStream longDataStream = (SQLServerLongDataStream)
          nativeColumn.getData();

        if (longDataStream != null)
          longDataStream.close();
      }
    }

    numColumns =nativeColumns.size();

    /* Set the last column to process to the end, if the caller didn't specify 
     * which column to process to. 
     */
    endColumn = lastColumnToProcess;
    // Zero means the whole row, so every remaining column is read and the reader ends at the start
    // of the next token.
    if (lastColumnToProcess == 0)
      endColumn = numColumns;

    /* Now go ahead and process the data which is still waiting to be read. */
    for (columnNumber = lastColumnProcessedForCurrentRow+1; 
        columnNumber <= endColumn; 
        columnNumber++)
    {
      nativeColumn = (SQLServerColumn)nativeColumns.elementAt(columnNumber-1);
      baseColumnDesc = columnDescriptions.get(columnNumber);
      returnedColumnValue = getReturnedValue(nativeColumn.getTDSType(), 
          baseColumnDesc.precision, baseColumnDesc.scale);
      // The counter is advanced before the long stream check so it can be compared with endColumn
      // for the column just read.
      lastColumnProcessedForCurrentRow++;
      nativeColumn.setData(returnedColumnValue);

      // A long value is kept open only when it is the last column the caller asked for; otherwise
      // it is closed so the reader is past its bytes before the next column is read.
      if ((returnedColumnValue != null) && (nativeColumn.isLongColumn()) 
          && ((lastColumnProcessedForCurrentRow != endColumn)
            || (lastColumnToProcess == 0)))
      {
        // If there are more columns to be read, or the whole row is being
        // read, then close the long stream and discard the data. 
        ((SQLServerLongDataStream)returnedColumnValue).close();
      }
    }
  } /* getColumnDataForRow */

  /** Return an object that holds information about all the columns of the 
   * request.
   *
   * <p>Basically, all values in this object are filled in after processColInfo()
   * is called when result sets are parsed.
   *  
   * @return BaseColumns object with all column information
   * @return null If the request type is not a result set.
   */
  public BaseColumns getColumnDescriptions() { return columnDescriptions;  }

  /** Converts a token of an incoming reply message to the name of that token,
   * for use in error messages.
   * 
   * @param token The token type to be resolved.
   * @return A string identifying which token this is.
   */
  public String getNameForTokenType(byte token)
  {
    switch (token)
    {
      // The cases are the signed byte values of the token codes, since tokens are read as Java
      // bytes.
      case TDSConstants.COLMETADATA: return new String("COLMETADATA");

      case TDSConstants.ALTMETADATA: return new String("ALTMETADATA");

      case TDSConstants.TABNAME: return new String("TABNAME");

      case TDSConstants.COLINFO: return new String("COLINFO");

      case TDSConstants.ORDER: return new String("ORDER");

      case TDSConstants.ERROR: return new String("ERROR");

      case TDSConstants.INFO: return new String("INFO");

      case TDSConstants.RETURNVALUE: return new String("RETURNVALUE");

      case TDSConstants.LOGINACK: return new String("LOGINACK");  

      case TDSConstants.RETURNSTATUS: return new String("RETURNSTATUS");

      case TDSConstants.ENVCHANGE: return new String("ENVCHANGE");

      case TDSConstants.ALTROW: return new String("ALTROW");

      case TDSConstants.ROW: return new String("ROW");

      case TDSConstants.DONE: return new String("DONE");

      case TDSConstants.DONEPROC: return new String("DONEPROC");

      case TDSConstants.DONEINPROC: return new String("DONEINPROC");

      case TDSConstants.OFFSET: return new String("OFFSET");

      default: return new String("Unknown token: 0x" + 
            UtilDataConversions.byteToHex(token));
    }
  }

  /** The method is provided for error processing only. When a data type is received
   * that is not supported, we return its name to the error handling mechanism.
   * 
   * @param dataType  A number passed representing the table data type.
   * @return The textual representation for the data type.
   */
  public String getNameOfUnhandledDataType(byte dataType)
  {
    switch(dataType)
    {
      case TDSConstants.TDS_INT8:
        return new String("TDS_INT8");

      case TDSConstants.TDS_CHAR:
        return new String("TDS_CHAR");

      case TDSConstants.TDS_VARCHAR:
        return new String("TDS_VARCHAR");

      case TDSConstants.TDS_VARBINARY:
        return new String("TDS_VARBINARY");

      case TDSConstants.TDS_BINARY: 
        return new String("TDS_BINARY");

      case TDSConstants.TDS_SQLVARIANT: 
        return new String("TDS_SQLVARIANT");

      case TDSConstants.TDS_MONEY: 
        return new String("TDS_MONEY");

      case TDSConstants.TDS_VOID: 
        return new String("TDS_VOID");

      case TDSConstants.TDS_SMALLDATETIME: 
        return new String("TDS_SMALLDATETIME");

      case TDSConstants.TDS_SMALLMONEY: 
        return new String("TDS_SMALLMONEY");
      
      case TDSConstants.TDS_SMALLFLOAT: 
        return new String("TDS_SMALLFLOAT");

      default: 
        return new String("Unknown: 0x" + 
            UtilDataConversions.byteToHex(dataType));
    }
  }

  /** Get the number of rows actually affected by this statement. If this 
   * statement was a select, -1 is returned.
   * 
   * @return the number of rows affected, or -1.
   * 
   */
  public int getNumRowsAffected()
  {
    return numRowsAffected;
  }

  /** Get the type of result that SQLServer returned.
   * 
   * <p>This method should be used to tell what sort of result we received from
   * the request.
   * 
   * @return The type of result.
   */
  public int getResultType()
  {
    return resultType;
  }

  /** Read the value of a column that has been returned from SQL Server
   * 
   * <p>The returned value for each column (or parameter) depends on its type 
   * as defined by SQL Server: an Integer, Byte, Float, Double, BigDecimal,
   * String, byte array, timestamp or SQLServerLongDataStream.
   * 
   * @param type  The TDS type of the data item to be read.
   * @param precision Number of decimal digits used by a decimal value.
   * @param scale Number of digits to right of comma of a decimal value.
   * @return the extracted object or null if the value is NULL. 
   * @exception SQLException for any failed operation on the connection 
   * streams or an unhandled data type.
   */
  Object getReturnedValue(byte type, int precision, int scale) 
    throws SQLException
  {
    Object returnValue;

    try
    {
      returnValue = null;

      // Each case reads exactly the bytes of one value so the reader stays positioned at the next
      // column.
      switch (type)
      {
        case TDSConstants.TDS_INT1: // tinyint
          returnValue = new Integer(conn.reader.readUnsignedInt8());
          break;

        case TDSConstants.TDS_BIT: // bit
          returnValue = new Byte(conn.reader.readInt8());
          break;

        case TDSConstants.TDS_INT2: // smallint
          returnValue = new Integer(conn.reader.readInt16());
          break;

        case TDSConstants.TDS_INT4: // int
          returnValue = new Integer(conn.reader.readInt32());
          break;

        case TDSConstants.TDS_DATETIME: // datetime
        {
          int numDaysSince_1_1_1900 = conn.reader.readInt32();
          int num300thSecondsSinceMidnight = conn.reader.readInt32();
          TDSDateTime TDS_datetime = new TDSDateTime(numDaysSince_1_1_1900, 
              num300thSecondsSinceMidnight);
          returnValue = TDS_datetime.timestamp;
          break;
        }

        case TDSConstants.TDS_FLT8: // float
          returnValue = new Double(conn.reader.readIEEE64BitDouble());
          break;

        case TDSConstants.TDS_BIGVARBINARY: // varbinary
        case TDSConstants.TDS_BIGBINARY: // binary, padded with zeros up to the column precision
        {
          long actualDataLen = conn.reader.readUnsignedInt16();

          // a length of 0xFFFF means NULL
          if((short)actualDataLen != -1)
          {
            byte[] tmpBuff;
            if (type == TDSConstants.TDS_BIGBINARY)
            {
              // The buffer is sized to the column precision, so binary values shorter than the
              // column are padded with zeros up to that length.
              tmpBuff = new byte[precision];
              conn.reader.readBytes(tmpBuff, 0, (int)actualDataLen);
              // The loop writes zeros into every byte past the data that was read, from the last
              // byte back toward actualDataLen.
              for (long numZerosToAdd = tmpBuff.length - actualDataLen; 
                  numZerosToAdd > 0L; numZerosToAdd--)
                tmpBuff[(int)(actualDataLen + numZerosToAdd) - 1] = 0;
            }
            else
            {
              tmpBuff = new byte[(int)actualDataLen];
              conn.reader.readBytes(tmpBuff, 0, (int)actualDataLen);
            }
            returnValue = tmpBuff;
          }
          break;
        }

        case TDSConstants.TDS_BIGVARCHAR: // varchar
        case TDSConstants.TDS_BIGCHAR: // char
        {
          long actualDataLen = conn.reader.readUnsignedInt16();

          // a length of 0xFFFF means NULL
          if((short)actualDataLen != -1)
          {
            returnValue = conn.reader.readASCIIString(actualDataLen);

            // Add blanks to the end of a char string up to the column precision
            if (type == TDSConstants.TDS_BIGCHAR)
            {
              // Char values shorter than the column precision are padded with blanks; a value
              // already at full length gets none.
              for(long numBlanksToAdd = (precision - actualDataLen); 
                  numBlanksToAdd > 0L; numBlanksToAdd--)
                returnValue = ((String)returnValue).concat(" ");
            }
          }
          break;
        }

        case TDSConstants.TDS_NVARCHAR: // nvarchar
        case TDSConstants.TDS_NCHAR: // nchar
        {
          long actualDataLen = conn.reader.readUnsignedInt16();

          if((short)actualDataLen != -1)
            // The length is in bytes, two per character
            returnValue = conn.reader.readUCS2String(actualDataLen / 2L);

          break;
        }

        case TDSConstants.TDS_TEXT:  // text
        case TDSConstants.TDS_NTEXT:  // ntext
        case TDSConstants.TDS_IMAGE:  // image
        {
          short textPtrLen = conn.reader.readUnsignedInt8();

          // A text pointer length of zero means the value is NULL and no further bytes belong to
          // it.
          if(textPtrLen != 0x0)
          {
            // Read through the TEXTPTR
            conn.reader.readAndDiscardBytes(textPtrLen);

            // Read through the TEXTTIMESTAMP
            conn.reader.readAndDiscardBytes(8);

            long actualDataLen = conn.reader.readInt32();

            // The data bytes are left on the stream and read through the returned stream object,
            // so the row cannot advance until this stream has been closed.
            returnValue = new SQLServerLongDataStream(conn.reader, 
                type == TDSConstants.TDS_NTEXT, actualDataLen);
          }
          break;
        }

        case TDSConstants.TDS_DATETIMN:   // datetimn, 4 or 8 bytes long
        {
          long actualDataLen = conn.reader.readUnsignedInt8();

          if(actualDataLen != 0)
          {
            int numDaysSince_1_1_1900;
            int num300thSecondsSinceMidnight;
            if(actualDataLen == 4L)
            {
              numDaysSince_1_1_1900 = conn.reader.readUnsignedInt16();
              int numMinutes = conn.reader.readUnsignedInt16();
              // Smalldatetime stores minutes since midnight; one minute is 60 times 300 ticks, so
              // 18000 ticks. For example, 90 minutes is 1620000 ticks.
              num300thSecondsSinceMidnight = numMinutes * 18000;
            }
            else
            {
              numDaysSince_1_1_1900 = conn.reader.readInt32();
              num300thSecondsSinceMidnight = conn.reader.readInt32();
            }
            TDSDateTime TDS_datetime = new TDSDateTime(numDaysSince_1_1_1900, 
                num300thSecondsSinceMidnight);
            returnValue = TDS_datetime.timestamp;
          }
          break;
        }

        case TDSConstants.TDS_INTN:   // intn, 1, 2 or 4 bytes long
        {
          long actualDataLen = conn.reader.readUnsignedInt8();

          switch((int)actualDataLen)
          {
            case 4:
              returnValue = new Integer(conn.reader.readInt32()); 
              break;

            case 2:
              returnValue = new Integer(conn.reader.readInt16()); 
              break;

            case 1:
              returnValue = new Integer(conn.reader.readUnsignedInt8()); 
              break;
          }
          break;
        }

        case TDSConstants.TDS_DECIMALN:   // decimal and numeric are handled by the same code
        case TDSConstants.TDS_NUMERICN:
        {
          long actualDataLen = conn.reader.readUnsignedInt8();

          if(actualDataLen != 0)
          {
            int sign = conn.reader.readUnsignedInt8();

            // The sign byte is counted in the length, so it is removed before reading the
            // magnitude bytes.
            actualDataLen--;

            byte[] value = new byte[(int)actualDataLen];
            conn.reader.readBytes(value, 0, (int)actualDataLen);

            StringBuffer theAnswer = new StringBuffer(); 

            // Each pass divides the little endian magnitude by 10 and keeps the remainder,
            // producing one decimal digit from least to most significant. For example, bytes
            // {0x39, 0x30} are 12345, and with precision 5 this gives "12345".
            for (int index = precision; index > 0; index--)
            {
              /* Java has no unsigned bytes, so mask off the sign bit 
               * extension before dividing the little endian number by 10.
               */
              int digit = 0;
              for (int j = (int)actualDataLen; j > 0; j--)
              {
                int valueOfCurrentByte = value[j-1] & 0xFF ;
                int temp = (digit * 256)+ valueOfCurrentByte;
                digit = temp % 10;
                value[j-1] = (byte)(temp / 10);
              }
              theAnswer.insert(0, digit);          
            }
            // The point is placed after precision minus scale digits. For example, precision 5 and
            // scale 2 turn "12345" into "123.45"; leading zeros from unused precision are accepted
            // by BigDecimal.
            theAnswer.insert(precision - scale, '.');

            // A sign byte of zero marks a negative value; any other value is treated as positive.
            if (sign == 0)
              theAnswer.insert(0, '-');

            returnValue = new BigDecimal(theAnswer.toString());
          }
          break;
        }

        case TDSConstants.TDS_FLTN:   // fltn, real when actualDataLen = 4
        {
          long actualDataLen = conn.reader.readUnsignedInt8();

          if(actualDataLen != 0)
          {
            if(actualDataLen == 4L)
            {
              float value = conn.reader.readIEEE32BitFloat();
              returnValue = new Float(value);
            }
            else
            {
              double value = conn.reader.readIEEE64BitDouble();
              returnValue = new Double(value);
            }
          }
          break;
        }
        
        case TDSConstants.TDS_UNIQUEID: // uniqueidentifier
        {
          long actualDataLen = conn.reader.readUnsignedInt8();

          // if actualDataLen == 0 return a null, otherwise proceed
          if(actualDataLen != 0)
          {
            byte[] value = new byte[(int)actualDataLen];
            conn.reader.readBytes(value, 0, (int)actualDataLen);
            returnValue = value;
          }
          break;
        }

        case TDSConstants.TDS_BITN:   // bitn
        {
          // A length of zero means NULL; otherwise one byte holds the bit value.
          long actualDataLen = conn.reader.readInt8();

          // if actualDataLen == 0 return a null, otherwise proceed
          if(actualDataLen != 0)
            returnValue = new Byte(conn.reader.readInt8()) ; 

          break;
        }

        case TDSConstants.TDS_MONEYN: // moneyn, 4 or 8 bytes long
        {
          long actualDataLen = conn.reader.readUnsignedInt8();

          if(actualDataLen != 0)
          {
            if(actualDataLen == 4L)
            {
              long low = conn.reader.readInt32();
              // Smallmoney is a single signed 32 bit value; the high part is set to all ones or
              // zero to match its sign, so the shared formula below still applies.
              long high = low < 0 ? -1 : 0; //sign extend smallmoney
              // Adding the masked low word to the shifted high word gives the stored integer, which
              // is then scaled. With scale 4 a stored 123456 becomes 12.3456.
              double dblValue = (low & 0xffffffffL) + (high << 32);
              dblValue /= Math.pow(10, scale);
              returnValue = new Double(dblValue);        
            }
            else
            {
              long high = conn.reader.readInt32();
              long low = conn.reader.readUnsignedInt32();
              // The high word is shifted above the low word; the scale divides the sum by 10 to the
              // power of scale.
              double dblValue = (low & 0xffffffffL) + (high << 32);
              dblValue /= Math.pow(10, scale);
              returnValue = new Double(dblValue);        
            }
          }
          break;
        }
        default:
        {
          // An unknown type cannot be skipped because its length is not known, so reading stops
          // with an error.
          String[] msgs={getNameOfUnhandledDataType(type)};
          throw (conn.exceptions.getException(11007, msgs));
        }
      }
      return returnValue;
    }
    catch (UtilException ue)
       { throw (conn.exceptions.getException(ue)); }
  } /* getReturnedValue */

  /** This method is used to fetch a single row of a result set or a return 
   * parameter.
   * 
   * <P>It is used to get data out of the result set, and proceeds to the next
   * row if there is one. Since we have to have all the data for the row to get
   * to the next row, if the data has not been consumed from the row, it will 
   * be discarded.
   * @param warnings Any warnings for the request will be added to it. 
   * @return whether a row was found; false if there are no more rows
   */
  public boolean getRow(BaseWarnings warnings)
    throws SQLException
  {
    try
    {
      // The previous row may be partly read; all its columns must be consumed before the next
      // token can be read.
      if (numRowsFetchedFromResultSet > 0) 
        //This isn't the first row, so finish reading the previous one.
        getColumnDataForRow(0); //Get all columns

      byte b = conn.reader.readInt8();
      boolean assumptionOK;
      // An ORDER token can come before the first row; it is skipped so the next byte is a row or a
      // final token.
      if (b == TDSConstants.ORDER) // ORDER
      {
        processOrderToken();
        b = conn.reader.readInt8();
      }

      // Wait for either a result set row to show up, or for the result to 
      // finish.
      if (b == TDSConstants.ROW) // ROW
      {
        // A new row starts with no columns read, so getColumnDataForRow begins at column 1.
        lastColumnProcessedForCurrentRow = 0; //To keep track of how much 
        //has been processed in the row. Set to 0, for first column
        numRowsFetchedFromResultSet++;

        return true; //Found a row ok!
      }

      assumptionOK = true;

      if((b == TDSConstants.DONE) || 
          (b == TDSConstants.DONEINPROC)) // DONE or DONEINPROC
      {
        conn.reader.readUnsignedInt16();
        int currentCmd = conn.reader.readUnsignedInt16();

        // Only a SELECT is expected to end a result set here; any other command is reported as an
        // unexpected token.
        if (currentCmd != TDSConstants.SQLSELECT) // SELECT
          assumptionOK = false;

        int tmp = conn.reader.readInt32();

        // The server's row count must match the number of ROW tokens seen, or the reply is treated
        // as out of step.
        if (numRowsFetchedFromResultSet != tmp)
            // The server sends us the number of rows sent to us.
          assumptionOK = false;
      }
      else if (b == TDSConstants.INFO) // INFO
      {
        processInfoToken(warnings);
        assumptionOK = true;
      }
      else
        assumptionOK = false;

      if (!assumptionOK)
      {
        // Ran across an unexpected token we don't know how to handle.
        String[] msgs={getNameForTokenType(b)};
        throw(conn.exceptions.getException(11006, msgs));
      }
      else
        return false;  // Since we didn't process a ROW token, must 
        // be out of rows.
    }
    catch(UtilException ue)
    {
      // Running out of stream is reported as having no more rows; any other failure on the
      // connection streams is thrown.
      if (ue.getReason() == UtilLocalMessages.NO_MORE_DATA_TO_READ)
        return false;
      throw(conn.exceptions.getException(ue));
    }
  } /* getRow */

  /**
   * Reports whether any column of the current result set is a long column; nativeColumns must
   * already be set by processColInfo.
   */
  public boolean hasLongColumns()
  {
    SQLServerColumn col;

    for (int i = 0; i < nativeColumns.size(); i++)
    {
      col = (SQLServerColumn)nativeColumns.elementAt(i);
      if (col.isLongColumn()) return true;
    }

    return false;
  }

  /** Process a column format token as sent from SQL Server.
   * 
   * <p>This method is used to turn the native column format into 
   * BaseColumn (JDBC like) and SQLServerColumn data.
   * @exception cydarex.jrun.db.util.UtilException when an operation on the 
   * connection streams fails.
   * @exception SQLException when a column format is found for a data type 
   * which isn't handled.
   */
  void processColInfo() throws UtilException, SQLException
  {
    int numColumns;              // Number of columns in the result set.
    int columnNameLen;           // Length of the column name.
    int userType;
    int i;
    int tableNameLen;
    int flags;
    int size;
    BaseColumn   baseColumnDesc;
    SQLServerColumn  nativeColumnDesc;

    numColumns = conn.reader.readUnsignedInt16();

    // A count of 0xFFFF means no column metadata follows; the previous column descriptions stay in
    // place.
    if (numColumns == 0xFFFF) // no column metadata
    {
      return;
    }

    columnDescriptions = new BaseColumns();
    nativeColumns      = new Vector();

    for (i=1; i<=numColumns; i++)
    {
      baseColumnDesc   = new BaseColumn();
      nativeColumnDesc = new SQLServerColumn();

      userType = conn.reader.readUnsignedInt16();

      flags = conn.reader.readUnsignedInt16();

      nativeColumnDesc.setTDSType( conn.reader.readInt8() );

      switch (nativeColumnDesc.getTDSType())
      {
        case TDSConstants.TDS_BIGVARCHAR: // varchar
          baseColumnDesc.displaySize = 
            baseColumnDesc.precision = conn.reader.readUnsignedInt16();
          baseColumnDesc.isSearchable    = true;
          baseColumnDesc.isSigned        = false;
          baseColumnDesc.setType( Types.VARCHAR );
          baseColumnDesc.typeName  = new String("varchar");
          break;
        case TDSConstants.TDS_NVARCHAR: // nvarchar
          // The length is in bytes, two per Unicode character.
          baseColumnDesc.displaySize = 
           baseColumnDesc.precision = conn.reader.readUnsignedInt16() / 2;
          baseColumnDesc.isSearchable    = true;
          baseColumnDesc.isSigned        = false;
          baseColumnDesc.setType( Types.VARCHAR );
          baseColumnDesc.typeName  = new String("nvarchar");
          break;
        case TDSConstants.TDS_IMAGE: // image
          baseColumnDesc.displaySize = 
            baseColumnDesc.precision = (int)conn.reader.readUnsignedInt32();
          tableNameLen = conn.reader.readUnsignedInt16();
          baseColumnDesc.tableName = conn.reader.readUCS2String(tableNameLen);
          baseColumnDesc.isSigned        = false;
          baseColumnDesc.isSearchable    = false;
          baseColumnDesc.setType( Types.LONGVARBINARY );
          baseColumnDesc.typeName  = new String("image");
          break;
        case TDSConstants.TDS_TEXT: // text
          baseColumnDesc.displaySize = 
            baseColumnDesc.precision = (int)conn.reader.readUnsignedInt32();
          tableNameLen = conn.reader.readUnsignedInt16();
          baseColumnDesc.tableName = conn.reader.readUCS2String(tableNameLen);
          baseColumnDesc.isSigned        = false;
          baseColumnDesc.isSearchable    = true;
          baseColumnDesc.setType( Types.LONGVARCHAR );
          baseColumnDesc.typeName  = new String("text");
          break;
        case TDSConstants.TDS_FLT8: // float
          baseColumnDesc.isSearchable    = true;
          baseColumnDesc.typeName  = new String("float");
          baseColumnDesc.setType( Types.FLOAT );
          break;
        case TDSConstants.TDS_NCHAR: // nchar
          // The length is in bytes, two per Unicode character.
          baseColumnDesc.displaySize = 
          baseColumnDesc.precision = conn.reader.readUnsignedInt16() / 2;
          baseColumnDesc.isSearchable    = true;
          baseColumnDesc.isSigned        = false;
          baseColumnDesc.setType( Types.CHAR );
          baseColumnDesc.typeName  = new String("nchar");
          break;
        case TDSConstants.TDS_NTEXT: // ntext
          baseColumnDesc.displaySize = 
            baseColumnDesc.precision = (int)conn.reader.readUnsignedInt32() / 2;
          tableNameLen = conn.reader.readUnsignedInt16();
          baseColumnDesc.tableName = conn.reader.readUCS2String(tableNameLen);
          baseColumnDesc.isSigned        = false;
          baseColumnDesc.isSearchable    = true;
          baseColumnDesc.setType( Types.LONGVARCHAR );
          baseColumnDesc.typeName  = new String("ntext");
          break;
        case TDSConstants.TDS_INT1: // tinyint
          baseColumnDesc.isSearchable    = true;
          baseColumnDesc.setType( Types.TINYINT );
          baseColumnDesc.typeName  = new String("tinyint");
          break;
        case TDSConstants.TDS_INT2: // smallint
          baseColumnDesc.isSearchable    = true;
          baseColumnDesc.setType( Types.SMALLINT );
          baseColumnDesc.typeName  = new String("smallint");
          break;
        case TDSConstants.TDS_INT4: // int
          baseColumnDesc.isSearchable    = true;
          baseColumnDesc.setType( Types.INTEGER );
          baseColumnDesc.typeName  = new String("int");
          break;
        case TDSConstants.TDS_DATETIME: // datetime
          baseColumnDesc.isSearchable    = true;
          baseColumnDesc.isSigned        = false;
          baseColumnDesc.typeName  = new String("datetime");
          baseColumnDesc.setType( Types.TIMESTAMP );
          baseColumnDesc.displaySize = 23;
          baseColumnDesc.precision   = 23; 
          baseColumnDesc.scale       = 3;
          break;
        case TDSConstants.TDS_INTN: // intn
          size = conn.reader.readUnsignedInt8();
          baseColumnDesc.isSearchable    = true;// this column can be used anywhere
          switch (size)
          {
            case 1:
              baseColumnDesc.typeName  = new String("tinyint");
              baseColumnDesc.setType( Types.TINYINT );
              baseColumnDesc.displaySize = 3;
              baseColumnDesc.isSigned    = false;
              break;
            case 2:
              baseColumnDesc.typeName  = new String("smallint"); 
              baseColumnDesc.setType( Types.SMALLINT );
              break;
            case 4:
              baseColumnDesc.typeName  = new String("int"); 
              baseColumnDesc.setType( Types.INTEGER );
              break;
            default:
              UtilDebug.assert_("Unexpected integer length returned", false);
              break;
          }
          break;
        case TDSConstants.TDS_BIGCHAR: // char
          baseColumnDesc.displaySize = baseColumnDesc.precision = 
            conn.reader.readUnsignedInt16();
          baseColumnDesc.isSearchable    = true;// this column can be used anywhere
          baseColumnDesc.isSigned        = false;
          baseColumnDesc.setType( Types.CHAR );
          baseColumnDesc.typeName  = new String("char");
          break;
        case TDSConstants.TDS_DATETIMN: // datetimn
          size = conn.reader.readUnsignedInt8();
          baseColumnDesc.isSearchable    = true;// this column can be used anywhere
          
          // the value length of a datetimn is 8 or 4
          baseColumnDesc.isSigned        = false;
          baseColumnDesc.setType( Types.TIMESTAMP );   
          if(size == 4)
          {
            baseColumnDesc.typeName  = new String("smalldatetime");
            baseColumnDesc.displaySize = 16;
            baseColumnDesc.precision   = 16; 
            baseColumnDesc.scale       = 0;
          }
          else if(size == 8)
          {
            baseColumnDesc.typeName  = new String("datetime");
            baseColumnDesc.displaySize = 23;
            baseColumnDesc.precision   = 23; 
            baseColumnDesc.scale       = 3;
          }
          break;
        case TDSConstants.TDS_FLTN: // fltn
          // For all types that have variable lengths, a length is provided

          size = conn.reader.readUnsignedInt8();

          baseColumnDesc.isSearchable    = true;// this column can be used anywhere

          if(size == 4)
          {
           baseColumnDesc.typeName  = new String("real");
           baseColumnDesc.setType( Types.REAL );
          }
          else if(size == 8)
          {
           baseColumnDesc.typeName  = new String("float");
           baseColumnDesc.setType( Types.FLOAT );
          }
          break;
        case TDSConstants.TDS_MONEYN: // moneyn
          size = conn.reader.readUnsignedInt8();

          baseColumnDesc.scale       = 4;
          baseColumnDesc.isCurrency      = true;
          baseColumnDesc.isSearchable    = true;// this column can be used anywhere
          baseColumnDesc.setType( Types.DECIMAL ); 
          if (size == 4)
          {
            baseColumnDesc.typeName  = new String("smallmoney");
            baseColumnDesc.displaySize = 12;
            baseColumnDesc.precision   = 10; 
          }
          else if (size == 8)
          {
            baseColumnDesc.typeName  = new String("money");
            baseColumnDesc.displaySize = 21;
            baseColumnDesc.precision   = 19; 
          }
          break;
        case TDSConstants.TDS_DECIMALN: // decimal
        case TDSConstants.TDS_NUMERICN: // numeric
          conn.reader.readUnsignedInt8();
          baseColumnDesc.precision = conn.reader.readUnsignedInt8();
          // Display size leaves room for a sign and a decimal point, and one more for a leading
          // zero when all digits are after the point.
          baseColumnDesc.displaySize = baseColumnDesc.precision + 2;
          baseColumnDesc.scale = conn.reader.readUnsignedInt8();
          /* add 1 if prec = scale */
          if(baseColumnDesc.precision == baseColumnDesc.scale)
            baseColumnDesc.displaySize++;
          baseColumnDesc.isSearchable = true;// this column can be used anywhere
          if(nativeColumnDesc.getTDSType() == TDSConstants.TDS_NUMERICN)
          {
            baseColumnDesc.setType( Types.NUMERIC );
            baseColumnDesc.typeName  = new String("numeric");
          }
          else
          {
            baseColumnDesc.setType( Types.DECIMAL );
            baseColumnDesc.typeName  = new String("decimal");
          }
          break;
        case TDSConstants.TDS_BIGVARBINARY: // varbinary
          baseColumnDesc.precision = conn.reader.readUnsignedInt16();
          baseColumnDesc.displaySize = baseColumnDesc.precision * 2;
          baseColumnDesc.isSearchable = true;
          baseColumnDesc.isSigned     = false;
          baseColumnDesc.setType( Types.VARBINARY );
          baseColumnDesc.typeName  = new String("varbinary");
          break;
        case TDSConstants.TDS_BIGBINARY: // binary
          baseColumnDesc.precision = conn.reader.readUnsignedInt16();
          baseColumnDesc.displaySize = baseColumnDesc.precision * 2;
          baseColumnDesc.isSearchable    = true;
          baseColumnDesc.isSigned        = false;
          baseColumnDesc.setType( Types.BINARY );
          baseColumnDesc.typeName  = new String("binary");

          // A user type of 0x50 on binary marks a timestamp column, so only its type name changes.
          if (userType == TDSConstants.UDT_TIMESTAMP)
          {
            // SQLServer represents timestamps as binary(8), so name it
            // as a timestamp. 
            baseColumnDesc.typeName  = new String("timestamp");
          }
          break;

        // Bitn carries a length byte that bit does not; it is read and then both share the same
        // setup.
        case TDSConstants.TDS_BITN: // bitn, skip its length
          conn.reader.readUnsignedInt8();
          // fall through
        case TDSConstants.TDS_BIT: // bit
          baseColumnDesc.isSearchable    = true;// this column can be used anywhere
          baseColumnDesc.isSigned        = false;
          baseColumnDesc.setType( Types.BIT );
          baseColumnDesc.typeName  = new String("bit");
          break;
        case TDSConstants.TDS_UNIQUEID: // uniqueidentifier
          baseColumnDesc.displaySize = baseColumnDesc.precision = 
            conn.reader.readUnsignedInt8();

          baseColumnDesc.isSearchable    = true;// this column can be used anywhere
          baseColumnDesc.isSigned        = false;
          baseColumnDesc.setType( Types.VARBINARY );
          baseColumnDesc.typeName  = new String("uniqueidentifier");
          break;

        default:
          String[] msgs={getNameOfUnhandledDataType(
              nativeColumnDesc.getTDSType())};
          throw(conn.exceptions.getException(11007, msgs));
      }  

      // Flag bit 0x01 marks a nullable column; isNullable is 1 when set and 0 when clear.
      if ((flags & TDSConstants.NULLABLE_BIT) == 0)
        baseColumnDesc.isNullable = 0;
      else
        baseColumnDesc.isNullable = 1;

      // Flag bit 0x10 marks an identity column, and " identity" is appended to the type name, such
      // as "int identity".
      if ((flags & TDSConstants.IDENTITY_BIT) == 0)
        baseColumnDesc.isAutoIncrement = false;
      else
      {
        baseColumnDesc.isAutoIncrement = true;

        // also change type
        baseColumnDesc.typeName = baseColumnDesc.typeName + " identity";
      }

      if ((flags & TDSConstants.CASESENSITIVE_BIT) == 0)
        baseColumnDesc.isCaseSensitive = false;
      else
        baseColumnDesc.isCaseSensitive = true;

      baseColumnDesc.isDefinitelyWritable = false;

      // Bits 0x0C hold the update mode; both 0x04 and 0x08 are reported as writable, and 0x0C only
      // trips the debug assertion with the previous values left.
      switch (flags & TDSConstants.UPDATABLE_BITS)
      {
        case TDSConstants.READONLY: //Read only
          baseColumnDesc.isReadOnly = true;
          baseColumnDesc.isWritable = false;
          break;
        case TDSConstants.READWRITE: //Read / write
          baseColumnDesc.isReadOnly = false;
          baseColumnDesc.isWritable = true;
          break;
        case TDSConstants.READWRITEUNKNOWN: //Updateable
          baseColumnDesc.isReadOnly = false;
          baseColumnDesc.isWritable = true;
          break;
        default:
          UtilDebug.assert_("Unexpected read flags", false);
          break;
      }

      /* Read the name of the column. */
      columnNameLen = conn.reader.readUnsignedInt8();
      baseColumnDesc.name = 
        conn.reader.readUCS2String(columnNameLen);

      // The label is the same thing as the column name.
      baseColumnDesc.label = baseColumnDesc.name;

      columnDescriptions.add(baseColumnDesc);
      nativeColumns.addElement(nativeColumnDesc);
    } /* Loop for each column. */

    /* No rows have been fetched yet; they are read when getRow is called. */
    resultType = 2;
    numRowsFetchedFromResultSet = 0;
  } /* processColInfo */

  /* Process the environmental change and build a warning message if
   * appropriate. Query database and language change packets are treated
   * from here as just another warning; the user can use the warning text
   * after executing a query itself.
   */
  void
  processEnvChange (BaseWarnings warnings) throws UtilException
  {
    /* Get the length of the envchange packet */
    int tokenLen = conn.reader.readUnsignedInt16 () - 1;

    /* Find out what part of the environment changed */
    byte envChangeType = conn.reader.readInt8 ();

    /* Build the warning message */
    String msg = new String();

    switch (envChangeType)
    {
      case TDSConstants.ENVCHANGE_DATABASE:
        msg += "Database changed";
        break;

      case TDSConstants.ENVCHANGE_LANG:
        msg += "Language changed";
        break;

      case TDSConstants.ENVCHANGE_CHARSET:
        msg += "Character set changed";
        break;

      case TDSConstants.ENVCHANGE_PACKETSIZE:
        msg += "Packet size changed";
        break;

      case TDSConstants.ENVCHANGE_UNICODELCID:
        msg += "Unicode LCID changed";
        break;

      case TDSConstants.ENVCHANGE_UNICODECOMP:
        msg += "Unicode data sorting comparison changed";
        break;
    }

    /* Get the length of the new value */
    int txtLen = conn.reader.readInt8 ();

    /* Read the new value */
    String newValue = conn.reader.readUCS2String (txtLen);
    msg += " to " + newValue;

    /* Get the length of the old value (which is no longer needed) */
    txtLen = conn.reader.readInt8 ();

    /* Read the old value (which is no longer needed) */
    conn.reader.readUCS2String (txtLen);

    /* Add the warning */
    if (envChangeType == TDSConstants.ENVCHANGE_DATABASE || envChangeType == TDSConstants.ENVCHANGE_LANG)
    {
      String[] msgs = {msg};
      warnings.add (6002, msgs);
    }
    else if (envChangeType == TDSConstants.ENVCHANGE_PACKETSIZE)
      /* If the packet size changed, then let the connection know about it */
      conn.setPacketSize (Integer.valueOf (newValue));
  }

  /** Process an ERROR token from the server. The error is chained to the
   * request's pending exception.
   * 
   * @exception SQLException when a failure occurs on the connection streams.
   */
  void processErrorToken() throws SQLException
  {
    try
    {
      conn.reader.readUnsignedInt16(); //Ignored
      int errNum = conn.reader.readInt32(); //Keep, and use it

      conn.reader.readUnsignedInt8(); //Ignored
      conn.reader.readUnsignedInt8(); //Ignored
      int len = conn.reader.readUnsignedInt16();
      String msgText = conn.reader.readUCS2String(len);

      // The server name, not used
      int svrNameLen = conn.reader.readUnsignedInt8(); 
      conn.reader.readUCS2String(svrNameLen);

      // The procedure name, not used
      int procNameLen = conn.reader.readUnsignedInt8();
      conn.reader.readUCS2String(procNameLen);

      conn.reader.readUnsignedInt16(); /* Line number, not used */

      String msgs[] = {msgText};
      // The new error is chained to any earlier one, so all errors of the batch are kept in order.
      exception = conn.exceptions.getException(exception, 6002, msgs, 
          SQLServerImplConnection.mapNativeErrorToSQLState(
        errNum), errNum);
    }
    catch (UtilException ue)
    { throw(conn.exceptions.getException(ue)); }
  } /* processErrorToken */

  
  /** Process the INFO token sent from the server.
   * 
   * <P>Anything implementing BaseWarnings may be sent in as the warnings 
   * parameter. A null may be used to simply discard the token.
   * @param warnings The warnings interface to add warnings to. 
   * @exception SQLException when a failure occurs on the connection streams.
   */
  void processInfoToken(BaseWarnings warnings) throws SQLException
  {
    try
    {
      int tokenLen = conn.reader.readUnsignedInt16();
      // With no warnings object, the whole token is skipped using its length prefix.
      if (warnings == null)
        conn.reader.readAndDiscardBytes(tokenLen);
      else
      {
        conn.reader.readInt32();  // info number
        conn.reader.readInt8();   // state
        conn.reader.readInt8();   // severity
        int nativeLen    = conn.reader.readUnsignedInt16();
        String msgText = conn.reader.readUCS2String(nativeLen);
        /* Server name, not used */
        conn.reader.readUCS2String(conn.reader.readInt8());
        /* Procedure name, not used */
        conn.reader.readUCS2String(conn.reader.readInt8());
        conn.reader.readUnsignedInt16(); // line number

        String msgs[] = {msgText};
        // Info messages become warnings with an empty SQL state and code 0; the info number is not
        // kept.
        warnings.add(6002, msgs, "", 0);
      }
    }
    catch (UtilException ue)
    { throw(conn.exceptions.getException(ue)); }
  } /* processInfoToken */

  /** Process an ORDER token as sent by the server. Its contents are not
   * needed, so they are discarded and we move on to the next token.
   * 
   * @exception cydarex.jrun.db.util.UtilException when a failure occurs on 
   * the connection streams
   */
  void processOrderToken() throws UtilException, SQLException
  {
    // The token is skipped using its two byte length prefix.
    int len = conn.reader.readUnsignedInt16();
    conn.reader.readAndDiscardBytes(len);
  } /* processOrderToken */

  
 /** Process a reply from the server.
  * <p>Receives the reply, switches the reader to little endian byte order and
  * processes the tokens of the reply.
  * @exception SQLException when an error is reported by the server or the
  * connection streams fail
  * @see TDSRequest#processReplyToken
  */
  public void processReply(BaseWarnings warnings)
    throws SQLException
  {
    try
    {
      conn.reader.receive();
      // Reply values are little endian, so the byte order is set after receiving and before any
      // token is read.
      conn.reader.setToLittleEndian();

      // Continue to read the reply until all the stuff we care about has been 
      // consumed.
      processTokensInReply(warnings);
    }
    catch (UtilException ue) 
    { 
      /* If we ran out of stream, just stop. */
      if (ue.getReason() != UtilLocalMessages.NO_MORE_DATA_TO_READ)
        throw(conn.exceptions.getException(ue)); 
    }    
  } /* processReply */

  /** Process a single token of the reply.
   *
   * @param token The token read from the reply.
   * @param warnings Any warnings found in the token are added to it.
   * @return false when a row count has been reached and processing should
   * stop, true otherwise.
   * @exception SQLException when the token is unexpected or the connection
   * streams fail.
   */
  public boolean processReplyToken(byte token, BaseWarnings warnings)
    throws SQLException
  {
    try
    {
      switch (token)
      {
        case TDSConstants.TABNAME: // TABNAME, skipped
        {
          // The TABNAME token is skipped using its two byte length prefix.
          int tmpInt = conn.reader.readUnsignedInt16();
          conn.reader.readAndDiscardBytes(tmpInt);
          break;
        }

        case TDSConstants.ORDER: // ORDER
          processOrderToken();
          break;

        case TDSConstants.ERROR: // ERROR
          processErrorToken();
          break;

        case TDSConstants.INFO: // INFO
          processInfoToken(warnings);
          break;

        case TDSConstants.ENVCHANGE: // ENVCHANGE
          processEnvChange(warnings);
          break;

        case TDSConstants.DONE:  // DONE
        case TDSConstants.DONEPROC:  // DONEPROC
        case TDSConstants.DONEINPROC:  // DONEINPROC
        {
          int status = conn.reader.readUnsignedInt16();
          int currentCmd = conn.reader.readUnsignedInt16();

          // An error was reported without an ERROR token.
          if ((status & TDSConstants.DONE_ERROR) != 0 && exception == null)
          {
            exception = conn.exceptions.getException(exception, 11009);
            conn.reader.readInt32();
            break;
          }

          // The row count is valid for statements other than SELECT.
          if ((status & TDSConstants.DONE_COUNT) != 0 && currentCmd != TDSConstants.SQLSELECT)
          {
            // A DONE token with a valid count for a non-SELECT command ends the reply processing
            // here, so later tokens are left unread on the stream until the next read.
            resultType = 3;
            numRowsAffected = conn.reader.readInt32();
            return false;
          }

          // Only these command codes reach here with a row count that is zero; any other command
          // skips its row count, reports -1 and lets token reading continue.
          if (currentCmd != TDSConstants.SQLCREATETABLE && currentCmd != TDSConstants.SQLALTERTABLE && currentCmd != TDSConstants.SQLDROPTABLE 
              && currentCmd != TDSConstants.SQLCREATEPROCEDURE && currentCmd != TDSConstants.SQLDROPPROCEDURE)
          {
            conn.reader.readInt32();
            numRowsAffected = -1;
            break;
          }

          conn.reader.readInt32();
          resultType = 3;
          numRowsAffected = 0;
          return false;
        }

        case TDSConstants.RETURNSTATUS: // RETURNSTATUS
          returnValue = conn.reader.readInt32();
          break;

        default:
        {
          String[] msgs={getNameForTokenType(token)};
          // Any token this request does not handle stops processing with an error naming that
          // token.
          throw(conn.exceptions.getException(11005, msgs));
        }
      }
      return true;
    }
    catch (UtilException ue)
    { throw(conn.exceptions.getException(ue)); }
  } /* processReplyToken */

  
  /** Parse tokens from the reply, retrieving values from the reply's bytes 
   * when necessary.
   *
   * <p>This method is a helper method, not responsible for reading the 
   * messages off of the wire, from the input stream.
   *
   * <p>Tokens are read until processReplyToken asks to stop or the stream
   * runs out. Any error collected from the reply is thrown at the end.
   *
   * @param warnings A BaseWarnings object to which any sqlserver warnings 
   * found in the reply are added
   * @exception SQLException This exception is thrown if the server reported
   * an error or an operation on the connection streams fails.
   * @see TDSRequest#processReply
   */
  public void processTokensInReply(BaseWarnings warnings)
    throws SQLException
  {
    byte b; // Place to hold the current response token
    boolean continueWithReply;

    try 
    {
      // Loop until all the relevant stuff in the response (reply) buffer is 
      // processed.
      continueWithReply = true;

      while (continueWithReply)
      {  
        // Get the first byte of the (next) response token.
        b = conn.reader.readInt8();

        // Based on the type of the response, choose the next action (method 
        // invocation) 
        continueWithReply = processReplyToken(b, warnings);
      }
    }
    catch (UtilException ue)
    {
      // Running out of stream marks the reply as fully read rather than as an error.
      if (ue.getReason() == UtilLocalMessages.NO_MORE_DATA_TO_READ) 
      {
        /* We ran out of stream. */
        resultType = 1;
      }
      else
      throw(conn.exceptions.getException(ue));
    }
    finally
    {
      // A server error collected during processing is thrown here even when the loop ended
      // normally, and it replaces any exception already being thrown.
      if (exception != null)
        throw exception;
    }  
  } /* processTokensInReply */

  /** This method is overridden by requests that send themselves to the 
   * server.
   */
  public void submitRequest()
    throws SQLException
  {
    // The exception is created but not thrown, so calling this does nothing visible.
    conn.exceptions.getException(6002, "No implementation provided for submitRequest");
  }
}
