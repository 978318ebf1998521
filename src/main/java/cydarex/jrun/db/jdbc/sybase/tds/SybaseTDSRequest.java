package cydarex.jrun.db.jdbc.sybase.tds;

import cydarex.jrun.db.jdbc.base.BaseColumn;
import cydarex.jrun.db.jdbc.base.BaseColumns;
import cydarex.jrun.db.jdbc.base.BaseWarnings;
import cydarex.jrun.db.jdbc.sybase.SybaseColumn;
import cydarex.jrun.db.jdbc.sybase.SybaseDateTime;
import cydarex.jrun.db.jdbc.sybase.SybaseLongDataStream;
import cydarex.jrun.db.jdbc.sybase.SybaseParameter;
import cydarex.jrun.db.util.UtilByteOrderedDataReader;
import cydarex.jrun.db.util.UtilByteOrderedDataWriter;
import cydarex.jrun.db.util.UtilDataConversions;
import cydarex.jrun.db.util.UtilDebug;
import cydarex.jrun.db.util.UtilException;
import cydarex.jrun.db.util.UtilLocalMessages;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/******************************************************************************
 ******************************************************************************
 *
 *			       SybaseTDSRequest.java
 *
 *  The SybaseTDSRequest class represents the processing of a request from the
 *  client to the server.  The members and methods of this class encapsulate
 *  the communication of a request, processing of the reply, and parsing the
 *  results.
 *
 *  A single request can have a number of modes for processing.  For instance,
 *  for SELECT statements, a request can be processed until just the Column
 *  Information Tokens are processed, or further on through the reply.  The
 *  SybaseTDSRequest.PROCESS_xxxx constants specify these modes.
 *
 *  Each request can also take parameters and produce column descriptions and
 *  rows.  A parameter is defined by a SybaseParameter object.  The
 *  parameters are set with setParams() and the results are accessed using
 *  the getColumnDescriptions() and getColumnData() calls.
 *
 ******************************************************************************
 ******************************************************************************/

public class SybaseTDSRequest extends SybaseTDS
  {
      //***********************************************************************
      //*****			   Class Footprint		       *****
      //***********************************************************************

      private static String footprint =
	  "$Revision:   1.43  $";


      //***********************************************************************
      //*****		      Class Members/Constants		       *****
      //***********************************************************************

      int messageType;
      SybaseTDSCommunication comm;    // Packetized communication with server
      SQLException exception;         // Exception returned from processing
      BaseWarnings warnings;          // Object for warnings
      BaseColumns columnDescriptions; // Base column descriptions
      Vector nativeColumns;	   // Database-specific native column info
      SybaseParameter[] params;	// Object encapsulating parameter info

      Vector outParams;		// Output parameters from RETURNVALUE token

      int resultType;		// Type of result available
      int numRowsAffected;	// Number of rows affected by request
      int numRowsFetched;	// Number of rows retrieved by request

      int numColumnsProcessed;   // Number of columns already retrieved
            			 // -1 = last column processed


      String database;		// Database to use for context
      String procedureName;	// Name of procedure to call

      int returnStatus;
      //***********************************************************************
      //*****			   Defines and Macros		       *****
      //***********************************************************************

      // Values for the processMode argument to processReply calls
      public static final short PROCESS_NORMAL = 0;
      public static final short PROCESS_TIL_ROW = 2;
      public static final short PROCESS_TIL_END = 1;

      int processMode;	// Contains the processMode specified in
      			// a processReply call

      boolean skipFinalDoneToken;	// Skip the final Done token
      UtilByteOrderedDataReader reader;	// Data reader
      UtilByteOrderedDataWriter writer; // Data writer



	// This flag is true if we can do random Get* access to the
	// columns of a row; this generally is true only as long as
	// we have not encountered a TEXT/IMAGE column in the row.


    boolean randomColumnAccess;


      //***********************************************************************
      //*****			     Constructor		       *****
      //***********************************************************************

      //** SybaseTDSRequest() **********************************************/
      //**								      **/
      //**   This constructor initializes the request object.		      **/
      //**							   	      **/
      //*********************************************************************/
      public SybaseTDSRequest(SybaseTDSCommunication commObj,
	      int messageTypeArg)
	{
	  messageType = messageTypeArg;
	  comm = commObj;

	  numRowsAffected = 0;
	  numRowsFetched = 0;
	  numColumnsProcessed = 0;
	  resultType = 0;
	  params = null;
	  outParams = null;

	  processMode = 0;
	  skipFinalDoneToken = false;
	  exception = null;

	  reader = comm.getReader();
	  writer = comm.getWriter();
	  randomColumnAccess = true;
	}


//**************************************************************************
//*****			      Public Calls			       *****
//**************************************************************************


      //** discardNextToken() **********************************************/
      //**								      **/
      //**   This call reads the next token and discards it's data.	      **/
      //**							   	      **/
      //*********************************************************************/
      public void discardNextToken () throws SQLException
	{
	  try
	    {
	      int token = reader.readInt8 ();
	      int tokenLen;

	      //***********************************************************
	      //**   If the token is a DONE, DONEPROC or DONEINPROC, then
	      //**  read the last 8 bytes; otherwise, read tokenLen bytes
	      //***********************************************************
	      if ((token == -3) ||
		  (token == -2) ||
		  (token == -1))
		tokenLen = 8;
	      else tokenLen = reader.readInt16 ();

	      //***********************************************************
	      //*****	   Read the token's data and discard it	 *****
	      //***********************************************************
	      reader.readAndDiscardBytes (tokenLen);
	    }
	  catch (UtilException ue)
	    {throw comm.exceptions.getException (ue);}
	}

      //** discardReplyBytes() ********************************************/
      //**							      **/
      //**   This call discards any bytes still remaining in the buffer.    **/
      //**   This is used in cases where we know that there should not	   **/
      //**   be any bytes remaining	in the input buffer, but need to      **/
      //**   discard any which may be there.                                **/
      //*********************************************************************/

      public void discardReplyBytes ()
        {
	    try
	      {reader.empty ();}
	    catch (UtilException ue) {}

        }





      //**  getColumn() **************************************************/
      //**								      **/
      //**   Returns the SybaseColumn object associated with the column.    **/
      //**							   	      **/
      //*********************************************************************/
      public SybaseColumn getColumn (int columnNum)
        {

	    // Get the column data and return it
	    return ((SybaseColumn) nativeColumns.elementAt (columnNum-1));
        }

      //** getColumnData() ************************************************/
      //**								      **/
      //**   Returns the object associated with the column.		      **/
      //**							   	      **/
      //*********************************************************************/
      public Object getColumnData (int columnNum)
      	throws SQLException
        {
	  SybaseColumn column;

	  column = getColumn (columnNum);
	  return (column.data);
        }

      //** getColumnDataForRow() ******************************************/
      //**								      **/
      //**   If the columnIndex specifies a value to which we haven't	   **/
      //**   yet advanced, this call advances to that column, getting the  **/
      //**   data for each column along the way.			      **/
      //**							   	      **/
      //*********************************************************************/
      public void getColumnDataForRow (int columnIndex)
      	throws SQLException
        {

	  int i;
          Object colValue;
      	  // A getRow call can reach this method before any COLINFO has been seen; in that case
      	  // nativeColumns is null.
      	  int numColumns = nativeColumns.size ();
      	  SybaseColumn nativeColumn;
      	  BaseColumn baseColumnDesc;

	  // If we are at the end of the row, just return

	  if (numColumnsProcessed == -1) return;

	  // If we need any columns that we've already read in, don't
	  // attempt to read any more data

	  if ((columnIndex > 0) &&
	      (columnIndex <= numColumnsProcessed))
	      return;

	  // If we have read in a column already and are asking for values
	  // that have not been accessed yet, the user has "skipped" the
	  // column w/o closing it.  Close it now for him.

	  if (numColumnsProcessed > 0)
	    {
      	      nativeColumn = ((SybaseColumn)nativeColumns.elementAt
      		(numColumnsProcessed-1));

      	      // Close the stream / free the data if necessary

      	      ((SybaseLongDataStream) nativeColumn.data).close ();
	    }

	  // Read in each column until the final column has been read
	  // or we hit a TEXT/IMAGE column.  If we hit a TEXT/IMAGE
	  // column before the requested column (or the columnIndex is 0,
	  // not supplied), close its stream and go on; otherwise, stop
	  // at that column.

          for (i=numColumnsProcessed+1; i<=numColumns; i++)
      	    {
      	      nativeColumn =
      		(SybaseColumn)nativeColumns.elementAt(i-1);
      	      baseColumnDesc = columnDescriptions.get (i);

	      // Get the column data and save it

	      colValue = getDataValue (nativeColumn.nativeType,
		baseColumnDesc.precision, baseColumnDesc.scale);
              nativeColumn.setData (colValue);

      	      numColumnsProcessed++;

      	      // If we are processing a stream, we are done, unless
      	      // the user asked us to get data beyond this column.

      	      if (colValue instanceof InputStream)
      		{
      		  // An index of 0 means the rest of the row is being drained, so every stream is
      		  // closed and the loop runs on to the end of the row.
      		  if ((columnIndex == 0) ||
      		      (i < columnIndex))
      		    {
      		      ((SybaseLongDataStream)colValue).close ();
      		    }
      		  else break;
      		}
      	    }

      	  // If we reached the final column, set the numColumnsProcessed
      	  // to -1

      	  if (i > numColumns)
      	    {numColumnsProcessed = -1;}

        }

      //** getColumnDescriptions() ****************************************/
      //**							      **/
      //**   Returns the list of descriptions for a result set.	      **/
      //**							   	      **/
      //*********************************************************************/
      public BaseColumns getColumnDescriptions ()
        {
	  return (columnDescriptions);
	}

      //** getDataValue *********************************************************/
      //**								     **/
      //**   This routine retrieves a data value of the specified type.   	     **/
      //**							   	     **/
      //************************************************************************/

      Object getDataValue (short type, int precision, int scale)
      	throws SQLException
	{
	  try
	    {
	      long value32 = 0;
	      long value64 = 0;
	      Object dataValue = null;
	      long actualDataLen = 0;
	      int numDaysSince_1_1_1900;
	      int num300thSecondsSinceMidnight;

	      // Get the data value based on the data type
	      switch (type)
		{

		  // For TEXT/IMAGE data, we first read in the textPtr,
		  // and then we read in the size.

		  case 34:	// image
		  case 35:	// text
		    short textPtrLen = reader.readUnsignedInt8 ();
		    // A zero-length text pointer is the NULL marker for text and image, and in that case
		    // no timestamp or data length follows.
		    if (textPtrLen == 0) return (null);

		    // Read in the textPtr and timeStamp

		    reader.readAndDiscardBytes (textPtrLen+8);

		  // Text and image fall through into this case after skipping their text pointer and
		  // 8-byte timestamp, so all four long types share the 4-byte length read and the stream
		  // wrapper below.
		  case -81:	// long char
		  case -31:	// long binary

		    // Read in the stream data length.  If the length is
		    // 0xFFFFFFFF, then the value is NULL.

		    actualDataLen = reader.readInt32 ();
		    // readInt32 yields a signed int widened to long, so an all-ones length arrives here as
		    // -1 and never equals 0xFFFFFFFF, which as a Java int literal is also -1; the
		    // comparison therefore matches the all-ones NULL marker through sign extension.
		    if (actualDataLen == 0xFFFFFFFF) return (null);

		    // Encapsulate the stream into a
		    // SybaseLongDataStream object.

		    dataValue = new SybaseLongDataStream (reader, actualDataLen);
		    break;

		  case 37:	// varbinary
		  case 45:	// binary

		    // Read in the size of the data

		    actualDataLen = (long)reader.readUnsignedInt8 ();
		    if (actualDataLen == 0) return (null);

		    byte[] tmpBuff;

		    // For binary types, right pad with binary zero's

		    if (type == 45)
		      {
			tmpBuff = new byte [precision];
			reader.readBytes (tmpBuff, 0, (int) actualDataLen);
			// Worked example: with precision 5 and 3 bytes received, indexes 3 and 4 are zeroed,
			// so binary values always come back with exactly the declared width.
			for (int i=(int)actualDataLen; i<precision; i++)
			  tmpBuff[i] = 0x00;
		      }
		    else
		      {
			tmpBuff = new byte [(int) actualDataLen];
			reader.readBytes (tmpBuff, 0, (int) actualDataLen);
		      }

		    dataValue = tmpBuff;

		    break;

		  case 38:	// nullable integer

		    // Read in the length (which is a one byte value) and
		    // switch on the length to read the data value

		    actualDataLen = (long)reader.readUnsignedInt8 ();

		    // Get the data and put into the row

		    switch ((int)actualDataLen)
		      {
		        case 0:

			  // If the data length is 0, the value is NULL
			  return (null);

		        case 1:
			  // A 1-byte value is unsigned, from 0 to 255, so it is widened to Short rather than
			  // kept in a Byte.
			  dataValue = new Short (reader.readUnsignedInt8 ());
			  break;
		        case 2:
			  dataValue = new Short (reader.readInt16 ());
			  break;
		        case 4:
			  dataValue = new Integer (reader.readInt32 ());
			  break;
		        case 8:
			  dataValue = new Long (reader.readInt64 ());
			  break;
		      }
		    break;

		  case 39:	// varchar
		  case 47:	// char

		    // Read in the one-byte data length

		    actualDataLen = (long)reader.readUnsignedInt8 ();
		    if (actualDataLen == 0) return (null);

		    dataValue = reader.readASCIIString (actualDataLen);

		    // For char types, right pad with blanks

		    if (type == 47)
		      {
		        // Worked example: with precision 5 and the value "ab", three blanks are appended,
		        // giving "ab   ".
		        for (int i=0;i<(precision-actualDataLen); i++)
			  dataValue =
			    new StringBuffer( (String) dataValue).append(" ").toString();
		      }

		    break;

		  case 50:	// bit
		    dataValue = new Byte (reader.readInt8 ());
		    break;

		  case 56:	// int
		    dataValue = new Integer (reader.readInt32 ());
		    break;

		  case 52:	// smallint
		    dataValue = new Short (reader.readInt16 ());
		    break;

		  case 48:	// tinyint
		    dataValue = new Short (reader.readUnsignedInt8 ());
		    break;

	          case 59:	// real
		    float fltvalue = reader.readIEEE32BitFloat ();
		    dataValue = new Float (fltvalue);
		    break;

		  case 106:	// decimal
		  case 108:	// numeric

		    // The first byte is the value length.

		    actualDataLen = (long)reader.readUnsignedInt8 ();
		    if (actualDataLen == 0) return (null);

		    // The next TDS value is the sign (1 is negative)

		    int sign = reader.readUnsignedInt8();
		    // The length byte includes the sign byte, so only the remaining bytes are the
		    // magnitude, read in big-endian order.
		    actualDataLen--;

		    // Read in the data bytes

		    byte rawBytes[] = new byte[(int)actualDataLen];
		    reader.readBytes (rawBytes, 0, (int)actualDataLen);

		    // Create the big decimal value

		    BigInteger bigInt = new BigInteger ((sign==1) ? -1:1,
							rawBytes);
		    // The unscaled magnitude is placed at the column's scale; for example, raw value 12345
		    // at scale 2 becomes 123.45.
		    dataValue = new BigDecimal (bigInt, scale);

		    break;

	          case 109:	// nullable float

		    // Read in the length

		    actualDataLen = (long)reader.readUnsignedInt8 ();
		    if (actualDataLen == 0) return (null);

		    // Switch on the length to read the appropriate data value.

		    if (actualDataLen == 4)
		      {
			float fltvalue2 = reader.readIEEE32BitFloat ();
			dataValue = new Float (fltvalue2);
		      }
		    else
		      {
			double dblvalue = reader.readIEEE64BitDouble ();
			dataValue = new Double (dblvalue);
		      }

		    break;

		case 62:	// float
		    double dblvalue = reader.readIEEE64BitDouble ();
		    dataValue = new Double (dblvalue);
		    break;

		case 110:	// nullable money

		    // Read the length of the data

		    actualDataLen = (long)reader.readUnsignedInt8 ();
		    if (actualDataLen == 0) return (null);

		    // The MONEY data is composed of 4 or 8 bytes with
		    // the first value being the most significant 4 bytes,
		    // and the 4 following values being the least significant
		    // values.

		    if (actualDataLen == 4)
		      {
		        value64 = reader.readInt32 ();

		        // The value is signed, so sign extend the most
		        // significant part if the value is negative.

		        value32 = (value64 >= 0) ? 0 : -1;
		      }
		    else
		      {
			value32 = reader.readInt32 ();
			value64 = reader.readUnsignedInt32 ();
		      }

		    // The money value is now composed of the two values

		    value64 &= 0xFFFFFFFFL;
		    // Worked example: a money value of 12.3456 is sent as 123456, with high half 0 and low
		    // half 123456, so the result is (0 << 32) + 123456 = 123456.0, and dividing by 10^4
		    // gives 12.3456.
		    double dblValue = (double) ((value32 << 32) + value64);

		    // The amount was actually stored as the amount x 10,000,
		    // so divide by 10,000 to get the actual amount.

		    dblValue /=  (Math.pow(10, scale));
		    dataValue = new Double (dblValue);

		    break;

		  case 122:	// smallmoney
		  case 60:	// money

		    // The floating point value is composed of the most significant
		    // 4 bytes followed by the least significant 4 bytes.

	            if (type == 122)
	              {
		        value64 = reader.readInt32 ();

		        // The value is signed, so sign extend the most
		        // significant part if the value is negative.

		        value32 = (value64 >= 0) ? 0 : -1;
		      }
		     else
		      {
			value32 = reader.readInt32 ();
			value64 = reader.readUnsignedInt32 ();
		      }

		    // The money value is now composed of the two values

		    value64 &= 0xFFFFFFFFL;
		    double dblValue2 = (double) ((value32 << 32) + value64);

		    // The amount was actually stored as the amount x 10,000,
		    // so divide by 10,000 to get the actual amount.

		    dblValue2 /= (Math.pow(10, scale));
		    dataValue = new Double (dblValue2);

		    break;

		  case 111:	// nullable datetime

		    actualDataLen = (long)reader.readUnsignedInt8 ();
		    break;

		  case 58:	// smalldatetime
		    actualDataLen = 4;
		    break;

		  case 61:	// datetime
		    actualDataLen = 8;
		    break;
		  default:
		    // For an unknown type no bytes are consumed, so the reader is out of step with the row
		    // that follows.
		    UtilDebug.assert_ ("Unexpected data type", false);
		    break;
		}

	      // Only the three date/time cases fall through to here; their switch cases set just
	      // actualDataLen, and the value itself is decoded once, in this block.
	      if (type == 111 ||
	          type == 61 ||
	          type == 58)
	        {

		  // For 4-byte data, we read in the number of days since the
		  // epoch for the date (Jan 1, 1900) and the number of minutes
		  // after midnight; 8-byte data holds the number of days and
		  // how many 300ths of a second after midnight.

	          if (actualDataLen == 0) return (null);
                  // Any length other than 4, including values other than 8, takes the 8-byte path.
                  if (actualDataLen == 4)
		    {
		      numDaysSince_1_1_1900 = reader.readUnsignedInt16 ();

		      // This is actually the number of minutes after
		      // midnight, so multiply by 60, and then by 300 to
		      // compute the number of 300ths of a second after midnight.

		      int numMinutes= reader.readUnsignedInt16 ();
		      // Worked example: 90 minutes after midnight becomes 90 * 60 * 300 = 1,620,000
		      // three-hundredths of a second, which is the same unit the 8-byte form sends.
		      num300thSecondsSinceMidnight = numMinutes * 60 * 300;
		    }
		  else
		    {
		      numDaysSince_1_1_1900 = reader.readInt32 ();
		      num300thSecondsSinceMidnight = reader.readInt32 ();
		    }

		  // Get the timestamp value of the date/time value

		  SybaseDateTime sybDateTime =
		   new SybaseDateTime (numDaysSince_1_1_1900,
		   num300thSecondsSinceMidnight);

		  dataValue = sybDateTime.timestamp;

	        }

	      // Return the data value

	      return (dataValue);

	    }
          catch (UtilException ue)
	    {throw comm.exceptions.getException (ue);}
	}

      //** getDatabase() **************************************************/
      //**							      **/
      //**   This call returns the Database name that this connection is   **/
      //**   using.							      **/
      //*********************************************************************/
      public String getDatabase ()
      	{
      	  return (this.database);
      	}

      //** getNameForTokenType() ******************************************/
      //**							      **/
      //**   This call returns the name of a token type.		      **/
      //*********************************************************************/
      public String getNameForTokenType (byte token)
        {
	  switch (token)
	    {
	      case -45: return ("ALTROW");
	      case -91: return ("COLINFO");
	      case -3: return ("DONE");
	      case -1: return ("DONEINPROC");
	      case -2: return ("DONEPROC");
      	      case -29: return ("ENVCHANGE");
      	      case -86: return ("ERROR");
      	      case -85: return ("INFO");
      	      case -83: return ("LOGINACK");
      	      case 120: return ("OFFSET");
      	      case 121: return ("RETURNSTATUS");
      	      case -84: return ("RETURNVALUE");
      	      case -47: return ("ROW");
      	      case -92: return ("TABNAME");
      	      default: return ("Unknown token: 0x"+
      	        UtilDataConversions.byteToHex (token));
      	    }
        }

      //** getNumRowsAffected() *******************************************/
      //**							      **/
      //**   Returns the number of rows affected for a database request.   **/
      //*********************************************************************/
      public int getNumRowsAffected ()
        {return (this.numRowsAffected);}

      //** getOutParams () ************************************************/
      //**							      **/
      //**   This call returns the output parameter values read from	   **/
      //**   RETURNVALUE tokens.					   **/
      //*********************************************************************/
      public Vector getOutParams ()
      	{
      	  return (this.outParams);
      	}

      //** getParams () ****************************************************/
      //**								      **/
      //**   This call returns the objects previously supplied in a	   **/
      //**   setParams() call.						   **/
      //*********************************************************************/
      public SybaseParameter[] getParams ()
      	{
      	  return (this.params);
      	}

      //** getResultType() ************************************************/
      //**							      **/
      //**   Returns the type of result available for the request.	   **/
      //*********************************************************************/
      public int getResultType ()
	{
	  return (resultType);
	}

      //** getReturnStatus()************************************************/
      //**							      **/
      //**   Returns the return status from a stored procedure.		   **/
      //*********************************************************************/
      public int getReturnStatus ()
	{
	  return (returnStatus);
	}

      //** getRow() ********************************************************/
      //**							      **/
      //**  Reads a row of data into the column objects.		      **/
      //*********************************************************************/
      public boolean getRow ()
        throws SQLException
	{
	  byte token;
	  int tokenLen;
	  int numColumns;

	  try
	    {
	      // If we've sent back at least one row and have not yet retrieved
	      // all of the columns for the row, then get the data of the
	      // rest of the columns.

	      if (numRowsFetched > 0) getColumnDataForRow (0);

	      // Read in the token: this should be a ROW token.  If it is one of
	      // the tokens that may precede it, then skip the data and get the next.

	      token = reader.readInt8 ();
	      // This token is skipped using its unsigned 2-byte length.
	      if (token == -82)
		{
		  tokenLen = reader.readUnsignedInt16 ();
		  reader.readAndDiscardBytes (tokenLen);
		  token = reader.readInt8 ();
		}

	      // Here the 2-byte count is used directly as the number of bytes to skip.
	      if (token == -87)
		{
		  numColumns = (int) reader.readInt16 ();
		  reader.readAndDiscardBytes (numColumns);
		  token = reader.readInt8 ();
		}

	      // If the token is ROW, then just return true; otherwise, skip
	      // any remaining tokens and return false.

              if (token == -47)
	        {
		  numColumnsProcessed = 0;
		  // Columns are read up to the first stream column, or to the end of the row if there is
		  // none.
		  getColumnDataForRow (1);
	          numRowsFetched++;
	          return (true);
	        }
              else
              if ((token != -3) && (token != -1))
	  	UtilDebug.assert_ ("Unexpected token after result set.", false);
              else
	        {

		  // Read in the number of rows affected, etc.

		  reader.readUnsignedInt16 ();
		  reader.readUnsignedInt16 ();
		  numRowsAffected = reader.readInt32 ();
	        }

	      // A DONEINPROC means another DONE will follow, and processReplyToken uses this flag to
	      // pass over that final DONE when its status is 0.
	      skipFinalDoneToken = (token == -1);
	    }
          catch (UtilException ue)
	    {
	      if (ue.getReason () != UtilLocalMessages.NO_MORE_DATA_TO_READ)
		throw comm.exceptions.getException (ue);
	      return (false);
	    }

	  return (false);
	}

      //** isRandomColumnAccess() *****************************************/
      //**							      **/
      //**   Returns true if the data for a column can be accessed at any   **/
      //**   time, regardless of which column was accessed last.	   **/
      //**			                                      **/
      //*********************************************************************/
      public boolean isRandomColumnAccess ()
	{
	  return (randomColumnAccess);
	}

      //** processColInfo() ************************************************/
      //**								      **/
      //**   This call parses the column information returning a parallel   **/
      //**   arrays "columnDescriptions" and "nativeColumns".  These arrays **/
      //**   are used to retrieve data from the row.			      **/
      //**							   	      **/
      //*********************************************************************/

      void processColInfo () throws UtilException
        {
	  BaseColumn baseColumnDesc;
	  SybaseColumn nativeColumnDesc;

	  // Temporary variables

	  short nativeType;
	  int nameLength;
	  String columnName;

	  short localeLen;

	  int numColumns;
	  int i,flags;
	  int userType;

 	  int maxLength = 0;
 	  int tableNameLen;
 	  String tableName;


	  // Read in the data length of the COLINFO (not used)

	  reader.readUnsignedInt16 ();

	  // Read in the number of columns

	  numColumns = reader.readUnsignedInt16 ();
	  // When there are zero columns the method returns early, so columnDescriptions and
	  // nativeColumns keep whatever they held before and resultType is left unchanged.
	  if (numColumns == 0) return;

	  // Create vectors and objects to hold the column descriptions

	  columnDescriptions = new BaseColumns ();
	  nativeColumns = new Vector ();

	  // Read in the descriptions for each column

	  for (i=1; i<= numColumns; i++)
	    {

	      // Allocate a column description

	      baseColumnDesc = new BaseColumn ();
	      nativeColumnDesc  = new SybaseColumn ();

	      // Get the name of the column

	      nameLength = (int) reader.readUnsignedInt8 ();
	      columnName = reader.readASCIIString (nameLength);

	      // Read in the flags (nullable, identity, hidden)

	      flags = reader.readUnsignedInt8 ();

	      // Read in the userType

	      userType = reader.readInt32 ();

	      // Read in the native type

	      nativeType = (short) reader.readInt8 ();
	      nativeColumnDesc.nativeType = nativeType;

	      // Set the name and label for the column

	      baseColumnDesc.name = columnName;
	      baseColumnDesc.label = columnName;

	      // Read in the data length based on the type

	      switch (nativeType)
		{

		  case -81:	// long char
		    baseColumnDesc.precision = baseColumnDesc.displaySize = reader.readInt32 ();

		    baseColumnDesc.isSigned = false;
		    baseColumnDesc.isSearchable = true;
		    baseColumnDesc.isCaseSensitive = true;
		    baseColumnDesc.setType (Types.LONGVARCHAR);
		    baseColumnDesc.typeName = "text";
		    // Once any long column appears, random column access is switched off; it is never set
		    // back to true within this request.
		    randomColumnAccess = false;
		    break;

		  case 34:	// image
		  case 35:	// text
		    baseColumnDesc.precision = (int) reader.readUnsignedInt32 ();
		    // The length read just above only moves the reader past the field; the declared size
		    // is replaced by an unbounded one.
		    baseColumnDesc.precision = Integer.MAX_VALUE;
		    baseColumnDesc.displaySize = Integer.MAX_VALUE;

		    // Get the name of the table to which the column belongs
	            tableNameLen = reader.readUnsignedInt16 ();
	            tableName = reader.readASCIIString (tableNameLen);
	            baseColumnDesc.tableName = tableName;

		    // Fill in the other info in the column description
		    baseColumnDesc.isSigned = false;
		    randomColumnAccess = false;

		    if (nativeColumnDesc.nativeType == 34)
		      {
		        baseColumnDesc.setType (Types.LONGVARBINARY);
		        baseColumnDesc.isSearchable = false;
		        baseColumnDesc.isCaseSensitive = false;
	                baseColumnDesc.typeName = "image";
		      }
		    else
		      {
		        baseColumnDesc.setType (Types.LONGVARCHAR);
		        baseColumnDesc.isSearchable = true;
		        baseColumnDesc.isCaseSensitive = true;
	                baseColumnDesc.typeName = "text";
		      }
		    break;

	          case -31:	// long binary
		    baseColumnDesc.precision = reader.readInt32 ();
		    baseColumnDesc.displaySize = baseColumnDesc.precision * 2;

	            baseColumnDesc.isSigned = false;
	            baseColumnDesc.isSearchable = true;
	            baseColumnDesc.setType (Types.LONGVARBINARY);
	            baseColumnDesc.typeName = "image";
	            randomColumnAccess = false;
		    break;

		  case 37:	// varbinary
		    baseColumnDesc.precision = reader.readUnsignedInt8 ();
		    baseColumnDesc.displaySize = baseColumnDesc.precision * 2;
                    baseColumnDesc.isSigned = false;
                    baseColumnDesc.isSearchable = true;

		    // A varbinary column with user type 3 is treated as fixed-width binary, so
		    // getDataValue will pad it to the declared precision.
		    if (userType == 3)
		      {
		        nativeColumnDesc.nativeType = 45;
		        baseColumnDesc.setType (Types.BINARY);
	                baseColumnDesc.typeName = "binary";
		      }
		    else
		      {
		        baseColumnDesc.setType (Types.VARBINARY);
	                baseColumnDesc.typeName = "varbinary";
		      }
		    break;

		  case 45:	// binary
		    baseColumnDesc.precision = reader.readUnsignedInt8 ();
		    baseColumnDesc.displaySize = baseColumnDesc.precision * 2;
                    baseColumnDesc.isSigned = false;
                    baseColumnDesc.isSearchable = true;
		    baseColumnDesc.setType (Types.BINARY);
	            baseColumnDesc.typeName = "binary";
		    break;

		  // For nullable integers, the one-byte maximum length
		  // tells the size of the integer.

		  case 38:

		    maxLength = reader.readUnsignedInt8 ();
		    baseColumnDesc.isSearchable = true;

		    if (maxLength == 1)
		      {
		        baseColumnDesc.isSigned = false;
		        baseColumnDesc.typeName = "tinyint";
		        baseColumnDesc.setType (Types.TINYINT);
		      }
		    else
          	    if (maxLength == 2)
		      {
           	        baseColumnDesc.isSigned = true;
		        baseColumnDesc.typeName = "smallint";
		        baseColumnDesc.setType (Types.SMALLINT);
		      }
		    else
		    if (maxLength == 4)
	              {
		        baseColumnDesc.isSigned = true;
		        baseColumnDesc.typeName = "int";
		        baseColumnDesc.setType (Types.INTEGER);
		      }
		    else UtilDebug.assert_ (
		      "Unexpected integer length returned",  false);
		    break;

		  case 39:	// varchar
		    baseColumnDesc.precision = reader.readUnsignedInt8 ();
                    baseColumnDesc.displaySize = baseColumnDesc.precision;

                    baseColumnDesc.isSigned = false;
                    baseColumnDesc.isSearchable = true;
                    baseColumnDesc.isCaseSensitive = true;
                    // A varchar column with user type 1 is treated as char, so getDataValue will
                    // pad it with blanks to the declared precision.
                    if (userType == 1)
		      {
		        nativeColumnDesc.nativeType = 47;
		        baseColumnDesc.setType (Types.CHAR);
		        baseColumnDesc.typeName = "char";
	      	      }
		     else
		      {
			baseColumnDesc.setType (Types.VARCHAR);
		        baseColumnDesc.typeName = "varchar";
		      }
		    break;

		  case 47:	// char
		    baseColumnDesc.precision = reader.readUnsignedInt8 ();
                    baseColumnDesc.displaySize = baseColumnDesc.precision;

                    baseColumnDesc.isSigned = false;
                    baseColumnDesc.isSearchable = true;
                    baseColumnDesc.isCaseSensitive = true;
		    baseColumnDesc.setType (Types.CHAR);
		    baseColumnDesc.typeName = "char";
		    break;

		  case 50:	// bit
		    baseColumnDesc.displaySize = 1;
	      	    baseColumnDesc.isSigned = false;
	            baseColumnDesc.isSearchable = true;
	            baseColumnDesc.setType (Types.BIT);
	            baseColumnDesc.typeName = "bit";
		    break;

		  case 56:	// int
		    baseColumnDesc.isSearchable = true;
		    baseColumnDesc.setType (Types.INTEGER);
	            baseColumnDesc.typeName = "int";
		    break;

		  case 52:	// smallint
		    baseColumnDesc.isSearchable = true;
		    baseColumnDesc.setType (Types.SMALLINT);
	            baseColumnDesc.typeName = "smallint";
		    break;

		  case 48:	// tinyint
		    baseColumnDesc.isSigned = false;
		    baseColumnDesc.isSearchable = true;
		    baseColumnDesc.setType (Types.TINYINT);
	            baseColumnDesc.typeName = "tinyint";
		    break;

	          case 59:	// real
		    baseColumnDesc.isSearchable = true;
		    baseColumnDesc.setType (Types.REAL);
	            baseColumnDesc.typeName = "real";
		    break;

	          case 62:	// float
		    baseColumnDesc.isSearchable = true;
		    baseColumnDesc.setType (Types.FLOAT);
	            baseColumnDesc.typeName = "float";
		    break;

	          case 106:	// decimal
	          case 108:	// numeric
		    maxLength = (int)reader.readUnsignedInt8 ();
		    baseColumnDesc.precision = reader.readUnsignedInt8 ();
		    baseColumnDesc.scale = reader.readUnsignedInt8 ();
		    // Worked example: decimal(5,2) gives 5 + 1 for the sign + 1 for the point, which is 7;
		    // decimal(2,2) adds one more, giving 8.
		    baseColumnDesc.displaySize = baseColumnDesc.precision + 1;
		    if (baseColumnDesc.scale > 0) baseColumnDesc.displaySize++;
		    if ((nativeColumnDesc.nativeType == 106) &&
		        (baseColumnDesc.precision == baseColumnDesc.scale))
		      baseColumnDesc.displaySize++;
		    baseColumnDesc.isSearchable = true;

		    if (nativeColumnDesc.nativeType == 106)
		      {
	                baseColumnDesc.setType (Types.DECIMAL);
	                baseColumnDesc.typeName = "decimal";
		      }
		    else
	              {
	                baseColumnDesc.setType (Types.NUMERIC);
	                baseColumnDesc.typeName = "numeric";
		      }

		    break;

		  case 109:	// nullable float
		    maxLength = (int)reader.readUnsignedInt8 ();
		    baseColumnDesc.isSearchable = true;
	            if (maxLength == 4)
		      {
	                baseColumnDesc.setType (Types.REAL);
	                baseColumnDesc.typeName = "real";
		      }
		    else
		    if (maxLength == 8)
	              {
	                baseColumnDesc.setType (Types.FLOAT);
	                baseColumnDesc.typeName = "float";
	              }
		    break;

		  case 110:	// nullable money
		    maxLength = (int)reader.readUnsignedInt8 ();
		    baseColumnDesc.scale = 4;
		    baseColumnDesc.isCurrency = true;
		    baseColumnDesc.isSearchable = true;
	            baseColumnDesc.setType (Types.DECIMAL);

		    if (maxLength == 4)
	              {
		        baseColumnDesc.displaySize = 12;
		        baseColumnDesc.precision = 10;
	                baseColumnDesc.typeName = "smallmoney";
		      }
		    else
	              {
		        baseColumnDesc.displaySize = 21;
		        baseColumnDesc.precision = 19;
	                baseColumnDesc.typeName = "money";
		      }
		    break;

		  case 122:	// smallmoney
		    baseColumnDesc.displaySize = 12;
		    baseColumnDesc.precision = 10;
		    baseColumnDesc.scale = 4;
		    baseColumnDesc.isCurrency = true;
		    baseColumnDesc.isSearchable = true;
	            baseColumnDesc.setType (Types.DECIMAL);
	            baseColumnDesc.typeName = "smallmoney";
		    break;

		  case 60:	// money
		    baseColumnDesc.displaySize = 21;
		    baseColumnDesc.precision = 19;
		    baseColumnDesc.scale = 4;
		    baseColumnDesc.isCurrency = true;
		    baseColumnDesc.isSearchable = true;
	            baseColumnDesc.setType (Types.DECIMAL);
	            baseColumnDesc.typeName = "money";
		    break;

		  case 111:	// nullable datetime
		    maxLength = (int)reader.readUnsignedInt8 ();
		    baseColumnDesc.isSigned = false;
		    baseColumnDesc.isSearchable = true;

	            baseColumnDesc.setType (Types.TIMESTAMP);
		    if (maxLength == 4)
		      {
	                baseColumnDesc.typeName = "smalldatetime";
		        baseColumnDesc.precision = 19;
		        baseColumnDesc.scale = 0;
		        baseColumnDesc.displaySize = 19;
		      }
		    else
	            if (maxLength == 8)
		      {
	                baseColumnDesc.typeName = "datetime";
		        baseColumnDesc.precision = 23;
		        baseColumnDesc.scale = 3;
		        baseColumnDesc.displaySize = 23;
		      }
		    break;

		  case 58:	// smalldatetime
		    baseColumnDesc.isSigned = false;
		    baseColumnDesc.isSearchable = true;

	            baseColumnDesc.setType (Types.TIMESTAMP);
		    baseColumnDesc.typeName = "smalldatetime";
		    baseColumnDesc.precision = 19;
		    baseColumnDesc.scale = 0;
		    baseColumnDesc.displaySize = 19;
		    break;

		  case 61:	// datetime
		    baseColumnDesc.isSigned = false;
		    baseColumnDesc.isSearchable = true;

	            baseColumnDesc.setType (Types.TIMESTAMP);
		    baseColumnDesc.typeName = "datetime";
		    baseColumnDesc.precision = 23;
		    baseColumnDesc.scale = 3;
		    baseColumnDesc.displaySize = 23;
		    break;

		  default:
		    UtilDebug.assert_ ("Unexpected data type", false);
		    break;
		}

	      // Read the len of the locale and skip it

	      localeLen = reader.readUnsignedInt8 ();
	      if (localeLen > 0)
	        reader.readAndDiscardBytes (localeLen);

	      // Set other flags: 0x20 = nullable, 0x40 = identity, 0x01 = hidden

	      if ((flags & 0x20) == 0)
		baseColumnDesc.isNullable = 0;
              else baseColumnDesc.isNullable = 1;

	      if ((flags & 0x40) == 0)
	        baseColumnDesc.isAutoIncrement = false;
	      else baseColumnDesc.isAutoIncrement = true;

	      if ((flags & 1) == 0)
	        baseColumnDesc.isHidden = false;
	      else baseColumnDesc.isHidden = true;

	      baseColumnDesc.isReadOnly = false;

	      baseColumnDesc.isWritable = true;
	      baseColumnDesc.isDefinitelyWritable = false;

	      // Add the column description into the list of result columns

              columnDescriptions.add (baseColumnDesc);
              nativeColumns.addElement (nativeColumnDesc);

              // Set the number of rows fetched and the result type of
	      // this request

	      resultType = 2;
	      numRowsFetched = 0;
	    }
        }

      //** processEnvChange() **********************************************/
      //**								      **/
      //**   This token changes the database, language, character set or   **/
      //**   packet size.						      **/
      //**							   	      **/
      //*********************************************************************/

      void processEnvChange ()
        throws UtilException
        {
	  int txtLen;
          byte envChangeType;
          String msg = new String ();

          // Read in the length (not used)

          reader.readUnsignedInt16 ();
          envChangeType = reader.readInt8 ();

          switch (envChangeType)
          	{
          	  case 1:
          	    msg = new StringBuffer(msg).append("Database changed").toString();
          	    break;
          	  case 2:
          	    msg = new StringBuffer(msg).append("Language changed").toString();
          	    break;
                  case 3:
		    msg = new StringBuffer(msg).append("Character set changed").toString();
          	    break;
                  case 4:
          	    msg = new StringBuffer(msg).append("Packet size changed").toString();
          	    break;
          	  default:
          	    UtilDebug.assert_ ("Unexpected ENVCHANGE type", false);
          	    break;
          	}

          // Get the text for the ENVCHANGE

          txtLen = reader.readInt8 ();
          String newValue = reader.readASCIIString (txtLen);

          msg = new StringBuffer(msg).append(" to ").append(newValue).toString();

          // Skip the old text

	  txtLen = reader.readInt8 ();
	  // The old value is read only to advance past it in the stream.
	  reader.readASCIIString (txtLen);

	  // Put the msg in the warnings list, and save any changed parameters

	  if (envChangeType == 1)
	    {
	      // form the warnings message
	      String[] msgs = { msg };
              comm.warnings.add (6002, msgs);

	      this.database = newValue;
	    }
          else
          if (envChangeType == 2)
            {
	      // form the warnings message
	      String[] msgs = { msg };
              comm.warnings.add (6002, msgs);
            }
	  else
	  if (envChangeType == 4)
	    {
	      // Set the packet size for future transactions
	      comm.packetizer.setPacketSize (
		  Integer.valueOf(newValue).intValue());
	    }
        }

      //** processErrorToken() ********************************************/
      //**								      **/
      //**  This routine determines if the error is warning or an	      **/
      //**  exception.								      **/
      //**							   	      **/
      //*********************************************************************/

      void processErrorToken (byte token)
      	throws SQLException
        {
          int status;

	  int errNum;
	  int severity;
	  String SQLState;
	  int SQLStateLen;
	  String msgText;
	  int msgLen;
	  int svrNameLen;
	  int procNameLen;

	  boolean isWarning;
	  boolean ignore;


	  try
	    {
	      reader.readUnsignedInt16 ();

	      errNum = reader.readInt32 ();
	      reader.readUnsignedInt8 ();
	      severity = reader.readUnsignedInt8 ();
	      SQLStateLen = reader.readUnsignedInt8 ();
	      SQLState = reader.readASCIIString (SQLStateLen);
	      status = reader.readUnsignedInt8 ();
	      reader.readUnsignedInt16 ();
	      msgLen = (int) reader.readInt16 ();
	      msgText = reader.readASCIIString (msgLen);
	      svrNameLen = reader.readUnsignedInt8 ();
	      reader.readASCIIString (svrNameLen);
	      procNameLen = reader.readUnsignedInt8 ();
	      reader.readASCIIString (procNameLen);
	      reader.readUnsignedInt16 ();

	      // Severity of 10 or below, or any error number of 17000 or above, is treated as a
	      // warning unless the switch below changes it.
	      isWarning = ((severity <= 10) || (errNum >= 17000));
	    }
	  catch (UtilException ue)
	    {throw comm.exceptions.getException (ue);}

          ignore = false;
          switch (errNum)
	    {
              case 1805:
              case 2403:
              case 2409:
              case 2411:
              case 4023:
	      	SQLState = "01000";
	      	isWarning = true;
              	break;

	      // These message numbers produce neither a warning nor an exception, though their status
	      // bits are still honoured below.
	      case 5701: case 5703: case 5704:
	      	ignore = true;
              	break;

	      case 2714:
	      	SQLState = "42S01";
		break;

	      case 2760:
		SQLState = "42S22";
		break;

	      case 208:
	      case 3701:
	      case 4902:
	      case 1906:
		SQLState = "42S02";
		break;

	      case 1205:
	      	SQLState = "40001";
		break;

	      case 213:
		SQLState = "21S01";
		break;

	      case 102:
	      case 156:
	      case 2812:
		SQLState = "42000";
	        break;

	      case 257:
		SQLState = "22018";
		break;

	      case 247:
	      case 3606:
		SQLState = "22003";
		break;

	      case 3607:
		SQLState = "22012";
		break;

	      case 233:
	      case 546:
	      case 2601:
		SQLState = "23000";
		break;

	      case 2705:
	      case 11049:
		SQLState = "42S21";
		break;

	      case 911:
		SQLState = "08004";
		break;

	      case 4002:
		SQLState = "08001";
		break;

	      case 1913:
		SQLState = "42S11";
		break;

	      case 207:
		SQLState = "42S22";
		break;

	      case 4604:
		SQLState = "42000";
		break;

	      case 4501: case 4502:
		SQLState = "21S02";
		break;

	      case 4901:
		SQLState = "42S21";
		break;

	      default:
	        break;
	    }

	  if (!ignore)
	    {
              String[] msgs = { msgText };

              if (!isWarning)
		{
	          // A SQLState of ZZZZZ is replaced with the general error class before the exception
	          // is formed.
	          if (SQLState.equals ("ZZZZZ")) SQLState = "HY000";

      	          // Form the exception
		  SQLException ex =
	            comm.exceptions.getException (
		        null,
			6002,
		        msgs,
		        SQLState,
			errNum);
		  // The exception is recorded before the throw, so that it can still be retrieved after
		  // the remaining reply bytes have been discarded.
		  exception = ex;

		  // Discard the rest of the reply

		  discardReplyBytes ();
		  throw (ex);
		}
	      else
	        {
	          if (SQLState.equals ("ZZZZZ")) SQLState = "01000";
		  // This call requires setWarnings to have supplied a list first.
		  warnings.add (6002, msgs, SQLState, errNum);
		}
           }

           // If the status asks for it, skip the next two tokens

            if ((status & 1) != 0)
              {
                discardNextToken ();
                discardNextToken ();
              }
        }

//**************************************************************************
//*****		SybaseTDSRequest Exported Functions		       *****
//**************************************************************************


      //** processReply() **************************************************/
      //**								      **/
      //**   This call processes the reply for a "control stream" submitted **/
      //**  to the server.  In some cases, only part of the control stream  **/
      //**  is processed, with the remaining steps done later.  The 	      **/
      //**  processMode specifies how much of the control stream is 	      **/
      //**  processed.  These modes are: (PROCESS_NORMAL) which stops at    **/
      //**  the column information or a DONE token, (PROCESS_TIL_ROW)       **/
      //**  which stops at the column information, or (PROCESS_TIL_END)     **/
      //**  which processes until the end of the reply.                     **/
      //**							   	      **/
      //*********************************************************************/

      public void processReply () throws SQLException
	{
	  byte token;
	  boolean continueWithReply = true;

	  try
	    {

	      // Read replies until there is a break to exit the loop

              while (continueWithReply)
	        {
	          token = reader.readInt8 ();
	          continueWithReply = processReplyToken (token);
	        }
	    }
	  catch (UtilException ue)
	    {
              // If the error was "end of input", we expected to hit an
              // end condition, so we just return

              if (ue.getReason () != UtilLocalMessages.NO_MORE_DATA_TO_READ)
		throw comm.exceptions.getException (ue);

              // Otherwise, set the status to end of data

	      resultType = 1;
	    }
	}

      //** processReply() **************************************************/
      //**								      **/
      //**   Processes the token stream for an SQL request.		      **/
      //**							   	      **/
      //*********************************************************************/

      public void processReply (short mode) throws SQLException
	{
	  processMode = mode;
          // The mode is kept after this call and governs every later processReply() until it is
          // changed.
          processReply ();
	}

      //** processReplyToken() *********************************************/
      //**								      **/
      //**   Processes the request for a token type.		      **/
      //**							   	      **/
      //*********************************************************************/

      public boolean processReplyToken (byte token)
      	throws SQLException
        {
          int tokenLen;

	  try
	    {
	      switch (token)
		{
		  case -87:
		  case -82:
		    tokenLen = (int) reader.readInt16 ();
		    reader.readAndDiscardBytes (tokenLen);
      	    	    break;

                  case -18:
                    processColInfo ();

		    // If the mode is PROCESS_NORMAL or PROCESS_TIL_ROW, then
		    // stop processing the stream here

      	    	    if ((processMode == PROCESS_NORMAL) ||
      	    	        (processMode == PROCESS_TIL_ROW))
	      	      return (false);

		    break;

                  case -86:
                  case -85:
                  case -27:
                    processErrorToken (token);
                    break;

		  case -3:
		  case -2:
		  case -1:
		    int status = reader.readUnsignedInt16 ();
		    reader.readUnsignedInt16 ();
		    numRowsAffected = reader.readInt32 ();

		    // The status for the final DONE token will be 0.  

		    resultType = 3;
      	    	    // When the previous DONE was a DONEINPROC, a trailing DONE with status 0 is
      	    	    // consumed without stopping and without reporting the end of processing.
      	    	    if ((status == 0) && skipFinalDoneToken)
			{
		  	  skipFinalDoneToken = false;
		  	  break;
			}

      	    	    // Make note if we are processing the next token
      	    	    // and have already returned a DONEINPROC token

	  	    skipFinalDoneToken = (token==-1);

		    // A DONEPROC token never stops the processing

		    if (token==-2) break;

      	    	    // In the normal mode, stop here

      	    	    if (processMode == PROCESS_NORMAL)
		      return (false);

		    break;

		  case 121:
		    returnStatus = reader.readInt32 ();
		    break;

		  case -84:
		    processReturnValue ();
		    break;

	      	  case -29:
    	    	    processEnvChange ();
      	    	    break;

     	    	  default:
	      	    // An unknown token is reported but not skipped, so its body is then parsed as
	      	    // though it were the next tokens.
	      	    System.out.println (
	      	       "Unexpected token 0x"+UtilDataConversions.byteToHex (token));
      	    }
	    }
	  catch (UtilException ue)
	    {throw comm.exceptions.getException (ue);}

	  return (true);
        }

      //** processReturnValue() ******************************************/
      //**								      **/
      //**   This routine processes a RETURNVALUE token (for a stored	   **/
      //**   procedure call.						   **/
      //**							   	      **/
      //*********************************************************************/

      void processReturnValue ()
      	throws SQLException
        {
      	  short type;
      	  Object returnedValue;
      	  try
	    {

	      // We must read this field, but we just ignore it.

	      reader.readInt16 ();

	      // The next value is a byte which gives the length of the following
              // string.  Read this count and the string value.

              int len = reader.readInt8 ();

	      // Read in the string value.

	      reader.readASCIIString (len);

	      // The next values are the status byte, the user type and the
	      // native type.  Only the native type is used.

	      reader.readInt8 ();
	      reader.readInt32 ();
	      type = (short)reader.readInt8 ();

	      // Read the size and format information for the type

	      int maxLength = 0;
	      int precision = 0;
	      int scale = 0;

	      // Only the types listed here have their format bytes consumed; a return value of any
	      // other type that carries format bytes would leave the reader out of step before
	      // getDataValue runs.
	      switch (type)
		{
	          case 37:
	          case 39:
		    maxLength = reader.readUnsignedInt8 ();
		    break;

	          case 38:
	          case 109:
	          case 111:
		    maxLength = reader.readUnsignedInt8 ();
		    break;

	          case 106:
	          case 108:
		    maxLength = (int)reader.readUnsignedInt8 ();
		    precision = (int)reader.readUnsignedInt8 ();
		    scale = (int)reader.readUnsignedInt8 ();
		    break;

	          case 110:
		    maxLength = reader.readUnsignedInt8 ();
		    scale = 4;
		    break;
		}

      	      // Read the value of the return parameter

      	      returnedValue = getDataValue (type, precision, scale);

              // Save the returned value for later retrieval

              if (outParams == null) outParams = new Vector ();
              outParams.addElement (returnedValue);
	    }
	  catch (UtilException e) {throw comm.exceptions.getException (e);}
        }

      //** setParams () ****************************************************/
      //**								      **/
      //**   This call accepts a list of Sybase parameters to use in the    **/
      //**   execution of a SQL statement.				      **/
      //**							   	      **/
      //*********************************************************************/
      public void setParams (SybaseParameter[] params)
        {
	  this.params = params;
	}

      //** setProcessMode() ************************************************/
      //**							      **/
      //**   This method sets the process mode, which tells how much of a   **/
      //**   reply from a server is processed in a processReply() call.     **/
      //*********************************************************************/
      public void setProcessMode (int mode)
        {this.processMode = mode;}

      //** setWarnings() ***************************************************/
      //**							      **/
      //**   This call sets the list of warnings for an exception. 	      **/
      //*********************************************************************/
      public void setWarnings (BaseWarnings warnings)
      	{
      	  this.warnings = warnings;
      	}

      //** submitRequest() *************************************************/
      //**							      **/
      //**   This routine sends the request to the Database Server and then **/
      //**   gets a reply                                                   **/
      //*********************************************************************/
      public void submitRequest() throws SQLException
        {
          try
            {

              // Empty the data from the reader and send the writer's data

	      reader.empty ();
	      writer.send ();

	      // Get the reply to the data sent

	      reader.receive ();
            }
          catch (UtilException ue)
            {throw comm.exceptions.getException (ue);}
        }
  }
