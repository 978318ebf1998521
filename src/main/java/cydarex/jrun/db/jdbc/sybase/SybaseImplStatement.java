package cydarex.jrun.db.jdbc.sybase;

import cydarex.jrun.db.jdbc.base.BaseColumns;
import cydarex.jrun.db.jdbc.base.BaseData;
import cydarex.jrun.db.jdbc.base.BaseImplResultSet;
import cydarex.jrun.db.jdbc.base.BaseImplStatement;
import cydarex.jrun.db.jdbc.base.BaseParameter;
import cydarex.jrun.db.jdbc.base.BaseParameters;
import cydarex.jrun.db.jdbc.base.BaseSQLScanner;
import cydarex.jrun.db.jdbc.base.BaseSQLToken;
import cydarex.jrun.db.jdbc.sybase.tds.SybaseTDSCommunication;
import cydarex.jrun.db.jdbc.sybase.tds.SybaseTDSCursorRequest;
import cydarex.jrun.db.jdbc.sybase.tds.SybaseTDSExecuteRequest;
import cydarex.jrun.db.jdbc.sybase.tds.SybaseTDSRPCRequest;
import cydarex.jrun.db.jdbc.sybase.tds.SybaseTDSRequest;
import cydarex.jrun.db.util.UtilDataConversions;
import cydarex.jrun.db.util.UtilStringFunctions;

import java.sql.SQLException;
import java.util.Vector;

/**
 The Sybase implementation of BaseImplStatement
*/
public class SybaseImplStatement extends BaseImplStatement {

    private static String footprint = "$Revision:   1.28  $";

    /**
     (Non-API)
    */
    SybaseTDSCommunication comm;

    /**
     (Non-API)
    */
    SybaseTDSRequest request;

    /**
     (Non-API)
    */
    SybaseImplResultSet resultSet;

    /**
     (Non-API)
    */
    int resultType;

    /**
     The native SQL string
     @serial
    */
    String nativeSql;

    /**
     The array of SybaseParameter objects which correspond to the current
     BaseParameters object
     @serial
    */
    SybaseParameter params[];

    /**
     (Non-API)
     Set to true in execute() if the SELECT statement is executed as a
     server-side cursor.
    */
    boolean isCursorSelect;

    /**
     Set to true if the stored procedure has a result parameter with
     the syntax ? = procedure_call
    */
    boolean procedureHasReturnParam;

    /**
     Set to the procedure name if the SQL string is an exec sql string at
     execute time. This is used to execute the sql via RPC.
     @serial
    */
    String procedureName;


    private Vector columnSpecification;
    private int columnTokenPosition;

/**
 Constructor.
*/
public SybaseImplStatement(SybaseTDSCommunication communication)
{
    comm = communication;

    // Set the TDS request to null.
    request = null;

    resultSet = null;

    resultType = 0;
    nativeSql = "";
    isCursorSelect = false;
    procedureHasReturnParam = false;
    procedureName = null;
    params = null;
}

/**
 (Non-API)
 Checks whether the SQL string is an exec statement of the form
 [? =] exec procedure_name [?, ...] and records the procedure name
 and whether it has a return parameter.
*/
public void checkProcedureParameters() throws SQLException
{
    procedureName = null;
    procedureHasReturnParam = false;

    // An earlier execute replaced the markers (processParameters); scan them as written.
    for (int i = 0; i < sql.getParameterCount(); i++)
    {
        sql.setParameter(i, "?");
    }

    // Single and double quotes are passed as quote characters so that the scanner treats quoted
    // text as one token.
    BaseSQLScanner scanner = new BaseSQLScanner(sql.getFormatted(), (char)39, (char)34);
    int dState = 0;

    for ( ; ; )
    {
        // Pick apart the line and see if it fits our criteria.
        BaseSQLToken token = scanner.getNextToken();
        // Token type 8: end of input
        if (token.type == 8)
        {
            break;
        }

        // Token type 7: whitespace
        if (token.type == 7)
        {
            continue;
        }
        
        // Only the first non-whitespace token decides whether the string is an exec call; any
        // other leading word stops the scan with procedureName left null.
        if (dState == 0)
        {
            // Check for execute
            dState = 1;
            if (!token.value.equalsIgnoreCase("execute") && 
                !token.value.equalsIgnoreCase("exec"))
            {
                // Get out.  It's not a line we can handle.
                break;
            }
        }
        else if (token.value.charAt(0) == '?')
        {
            // A '?' seen before the name is the return parameter marker; later '?' tokens are
            // argument markers and are skipped.
            if (dState == 1)
            {
                // Got the ?
                dState = 2;
            }
            // else just keep looping.
        }
        else if (token.value.charAt(0) == '=' && dState == 2)  
        {
            // Got the assignment of the return parameter.
            dState = 3;

            // Need to make a note of this.
            procedureHasReturnParam = true;
        }
        // Token type 2: identifier
        else if (token.type == 2 &&
            (dState == 1 || dState == 3))
        {
            // Got the procedure name.
            procedureName = token.value;
            // After the name only '?' and ',' tokens are accepted; anything else, such as a
            // literal argument, clears procedureName so the statement goes as plain SQL.
            dState = 4;
        }
        else if (token.value.charAt(0) == ',' && dState == 4)
        {
            // Advance to the next token.
        }
        else
        {
            // We are facing something we don't care about
            // anymore. Get out of the loop.
            procedureName = null;
            // Clearing the name here makes execute() fall back to a language request instead of
            // RPC.
            break;
        }

    }

}


/**
 Closes this statement.
 @exception SQLException throws a generic SQLException.
*/
public void close() throws SQLException
{
    // If previously-allocated communication structures still exist
    // then free them.
    if (request != null)
    {
        // Reply bytes still pending from the server are drained so the next request on the shared
        // connection starts on a clean stream.
        request.discardReplyBytes();
        request = null;
    }
}

/**
 (Non-API)
 Fetch the row description for a SELECT statement.
 @exception SQLException throws a generic SQLException.
 @return the description of the columns for the SELECT statement.
*/
public BaseColumns describeColumns(BaseColumns databaseMetaDataColumns) throws SQLException
{
    // Metadata result sets carry their column descriptions from the caller instead of from a
    // server reply.
    if (databaseMetaDataResultSet != 0)
    {
        return databaseMetaDataColumns;
    }

    if (request == null)
    {
        return null;
    }

    return request.getColumnDescriptions();
}

/**
 (Non-API)
 Executes the statement as a cursor, an RPC or a language request.
*/
public void execute() throws SQLException
{
    SybaseImplConnection implConn = (SybaseImplConnection)this.implConnection;

    // processSQL must run first: it fixes nativeSql, params and procedureName, which choose the
    // request type below.
    processSQL();

    if(isSimpleSelect() && useServerSideCursor())
    {
        isCursorSelect = true;
    }
    else
    {
        isCursorSelect = false;
    }

    // Set the maximum number of rows.
    if(maxRows != implConn.maxRows)
    {
        executeSQL(new StringBuffer("set rowcount ").append(maxRows).toString());

        // set the value on the connection object.
        implConn.maxRows = maxRows;
    }

    // Deal with the maxFieldSize.
    if (maxFieldSize == 0)
    {
        // Max, which really isn't max. !!!
        maxFieldSize = 1048576; 
    }

    // The text size is cached on the connection the same way; 0 was replaced above, so a value of
    // 1048576 is what the server receives.
    if (maxFieldSize != implConn.maxFieldSize)
    {
        executeSQL(new StringBuffer("set textsize ").append(maxFieldSize).toString());

        // set the value on the connection object.
        implConn.maxFieldSize = maxFieldSize;
    }



    // Create the new TDS request. 
    if (isCursorSelect)
    {
        // Cursor mode takes precedence over RPC; it applies only to simple selects.
        this.request = new SybaseTDSCursorRequest(comm, nativeSql);
    }
    else if (procedureName != null)
    {
        this.request = new SybaseTDSRPCRequest(comm, procedureName);
    }
    else
    {
        this.request = new SybaseTDSExecuteRequest(comm, nativeSql);
    }

    this.request.setWarnings(this.warnings);

    // Set the parameters
    this.request.setParams(params);

    // Send the query and process the reply.
    if (isCursorSelect)
    {
        // Create and open a cursor.
        ((SybaseTDSCursorRequest)request).openCursor();
    }
    else
    {
        request.submitRequest();

        if (databaseMetaDataResultSet != 0)
        {
            // Metadata replies are switched to a different processing mode after submission.
            request.setProcessMode(2);
        }
    }

    // 0 marks a fresh request so that the first getNextResultType call reports rows for a cursor.
    resultType = 0;

}

/**
 (Non-API)
 Submits an SQL request to the server through the connection.
 @param sql the String containing the SQL to be executed.
 @return the response from the server.
*/
SybaseTDSRequest executeSQL(String sql) throws SQLException
{
    SybaseImplConnection ic = (SybaseImplConnection) this.implConnection;
    return ic.executeSQL(sql, warnings);
}

/**
 * Returns the next token whose first character is above a space, skipping whitespace tokens; null
 * once the column specification is exhausted.
 */
private String getNextColumnToken()
{
    int numTokens = columnSpecification.size();
    String token = null;
    for( ; ; )
    {
        if (columnTokenPosition >= numTokens)
        {
            return null;
        }
        token = (String)columnSpecification.elementAt(columnTokenPosition);
        ++columnTokenPosition;
        // if value > space, it's not ws
        if (token.charAt(0) > 0x20)
        {
            break;
        }
    }
    return token;
}

/**
 (Non-API)
 Get the next result set.
 @return The next result set.
*/
public BaseImplResultSet getNextResultSet() throws SQLException
{
    resultSet = new SybaseImplResultSet(this.request);
    return resultSet;
}

/**
 (Non-API)
 Get the type of the next response from the server (i.e., rowcount, rows, or result params).
 @return The type of the next result.
*/
public int getNextResultType() throws SQLException
{
    // If no requests to be processed then return immediately.
    if (this.resultType == 1)
    {
        // 1 means the reply is finished; repeated calls keep returning it without touching the
        // request.
        return 1;
    }

    // Was the last result a set of rows?
    if (this.resultType == 2)
    {
        // Need create a result set just so that we can close it
        if (this.resultSet == null)
        {
            // Rows from the previous result that were never read must be consumed through a result
            // set before the next reply token can be processed.
            this.resultSet = new SybaseImplResultSet(this.request);
        }
        this.resultSet.close();
        this.resultSet = null;
    }

    // A cursor yields exactly one row result: 0 becomes 2, then anything else becomes 1.
    if (isCursorSelect)
    {
        // If the cursor has just been opened, report the rows.
        if (this.resultType == 0)
        {
            this.resultType = 2;
        }
        else
        {
            // If we have already reported the rows, then we are done.
            this.resultType = 1;
        }
    }
    else
    {
        request.setWarnings(this.warnings);
        request.processReply();
        this.resultType = request.getResultType();

        // Are we done the reply?
        if (this.resultType == 1)
        {
           // Output parameters and return status are available only after the whole reply has been
           // processed.
           returnOutputParams();
        }

        // Database metadata requests always report rows.
        if (databaseMetaDataResultSet != 0)
        {
            // Metadata requests report rows even when the server reply says otherwise.
            this.resultType = 2;
        }
    }

    return resultType;

}

/**
 (Non-API)
 Get the next row update count.
 @return The next update count.
*/
public int getNextRowsAffectedCount() throws SQLException
{
    return request.getNumRowsAffected();
}

private void initColumnTokens(Vector colSpec)
{
    columnSpecification = colSpec;
    columnTokenPosition = 0;
}

/**
 (Non-API)
 Checks to see if this is a simple select.<BR>
 If the statement is a simple select, it may be executed as a cursor.
 @return true or false.
*/
public boolean isSimpleSelect()
{
    return (sql.getType() == 1);
}

/**
 (Non-API)
 Appends an explicit null or not null to column specifications of a
 CREATE TABLE statement which don't have any column options.
*/
public void modifyCreateTableStatement()
{                    
    // Type 2 is treated as CREATE TABLE; other statements are left unchanged.
    if (sql.getType() != 2)
    {
        return;
    }
    int numColumns = sql.getCreateTableColumnSpecificationCount();
    if (numColumns == 0)
    {
        return;
    }
    for (int i = 0; i < numColumns; i++)
    {
        Vector colSpec = sql.getCreateTableColumnSpecification(i);
        initColumnTokens(colSpec);
        String token = getNextColumnToken(); // columnName
        // Table-level constraint clauses are not column definitions and are skipped.
        if (token.equalsIgnoreCase("unique") || token.equalsIgnoreCase("primary") ||
            token.equalsIgnoreCase("foreign") || token.equalsIgnoreCase("check") || 
            token.equalsIgnoreCase("constraint"))
        {
            continue;
        }
        
        token = getNextColumnToken();  // data type
        // For bit the added default is "not null", for other types "null", e.g. "c1 int" becomes
        // "c1 int null".
        boolean isBit = token.equalsIgnoreCase("bit");
        boolean isDouble = token.equalsIgnoreCase("double"); // Can be double or double precision 

        token = getNextColumnToken();     
        if (token == null)
        {
            // Nothing follows the data type.
        }
        else if (token.equals("(")) // consume it and the next up 
                                    // to and including the next ")"
        {
            // Length or precision arguments, e.g. "(10, 2)", are consumed up to the closing
            // parenthesis.
            for( ; ; )
            {
                token = getNextColumnToken();
                if (token == null)
                {
                    // Unterminated parenthesis, leave the statement alone.
                    return;
                }
                if (token.equals(")"))
                {
                    token = getNextColumnToken();
                    break;
                }
            }
        }
        else if (isDouble && token.equalsIgnoreCase("precision"))
        {
            // consume this and continue
            token = getNextColumnToken();
        }
        
        // Only a column with nothing after its type gets an explicit nullability; any existing
        // option leaves it untouched.
        if (token == null)
        {
            // went to EOL, add it.
            String newCol = "";
            for (int j = 0; j < colSpec.size(); j++)
            {
                // The original tokens, whitespace included, are joined back before the suffix is
                // appended.
                newCol = new StringBuffer(newCol).append((String)colSpec.elementAt(j)).toString();
            }
            // default for bit is no null, so make non-bit null by default.
            newCol = new StringBuffer(newCol).append(isBit?" not null":" null").toString();
            sql.setCreateTableColumnSpecification(i, newCol);
        }
    }
}

/**
 (Non-API)
 Send the query to the server in order to obtain the Prepared Statement.
 The Prepared Statement is returned in the form of a result set, and is used
 to obtain the column descriptions.
 @exception SQLException throws a generic SQLException.
*/
public void prepare() throws SQLException
{
    // Is it a simple select? only do it if so...
    if (isSimpleSelect())
    {
        String specifiedSql = sql.getFormatted();
        
        int whereClauseLocation = -1;
        // Without parameter markers the whole statement is sent for the format-only pass.
        if (sql.getParameterCount() > 0)
        {
            // If the SQL string contains parameter markers, then
            // errors may occur if we do prepare on the entire SQL-string
            whereClauseLocation = UtilStringFunctions.searchStringCi(specifiedSql, "where");
        }
    
        String theRevisedSql = "SET FMTONLY ON ";

        // For "select a from t where b = ?" only "select a from t " is sent, so the unbound marker
        // never reaches the server.
        if (whereClauseLocation != -1)
        {
            // The string contains parameters, only prepare the part before the where clause
            theRevisedSql = new StringBuffer(theRevisedSql).append(specifiedSql.substring(0, whereClauseLocation)).toString();
        }
        else
        {
            theRevisedSql = new StringBuffer(theRevisedSql).append(specifiedSql).toString();
        }
        theRevisedSql = new StringBuffer(theRevisedSql).append(" SET FMTONLY OFF").toString();
            
        // Prepare the SELECT statement.
        // Set "SET FMTONLY ON" & "SET FMTONLY OFF" around the query in order
        // To get it prepared in the DB.
        request = executeSQL(theRevisedSql);
    }
}

/**
 (Non-API)
 Process and/or convert all of the jdbc parameters for the corresponding SQL
 String.
 @exception SQLException throws a generic SQLException.
*/
public void processParameters() throws SQLException
{
    // Initially, if there are no parameters, return.
    params = null;

    // params stays null when there is no parameter set, so the request is sent without parameters.
    if (parameterSets == null)
    {
        return;
    }

    BaseParameters bParams = 
        (BaseParameters)parameterSets.elementAt(0);

    if (bParams == null)
    {
        return;
    }

    int numParams = bParams.count();
    if (numParams == 0)
    {
        return;
    }    

    // Use a vector since the number of parameters actually sent
    // isn't known beforehand.
    Vector /* of SybaseParameter */ inputParams = new Vector();

    // For each bParam, create corresponding SybaseParam
    for(int paramIndex=1; paramIndex <= numParams; paramIndex++)
    {
        // Special case for procedure return param..
        if (paramIndex == 1 && procedureHasReturnParam)
        {
            // The return-status marker is replaced by an empty string; processSQL then removes the
            // following '='.
            sql.setParameter(0, "");
            continue;
        }

        // We look for param-sets so we can know if this
        // is an INOUT or OUT param.
        BaseParameter inPar = 
            bParams.get(paramIndex, 1);

        BaseParameter outPar = 
            bParams.get(paramIndex, 2);

        if (outPar == null)
        {
            // See if its a big value (either string or bytes);
            // those are written into the SQL string directly.
            if (inPar.type == BaseData.STRING)
            {
                String data = (String)inPar.data;
                if (data.length() > 255)
                {
                    sql.setParameter(paramIndex - 1, 
                        new StringBuffer("'").append(data.replace("'", "''")).append("'").toString());
                    procedureName = null;
                    continue;
                }
            }
            // Byte arrays longer than 255 are inlined as a 0x hex literal, with the same effect on
            // RPC.
            if (inPar.type == BaseData.BYTE_ARRAY)
            {
                byte[] data = (byte[])inPar.data;
                if (data.length > 255)
                {
                    sql.setParameter(paramIndex - 1, 
                        new StringBuffer("0x").append(UtilDataConversions.bytesToString(data, data.length)).toString());
                    procedureName = null;
                    continue;
                }
            }
            // Markers become named variables, e.g. the third parameter becomes "@p3", or "@p3
            // output" when it has an output binding.
            sql.setParameter(paramIndex - 1, 
                new StringBuffer("@p").append(String.valueOf(paramIndex)).toString());
        }
        else
        {
            sql.setParameter(paramIndex - 1,
                new StringBuffer("@p").append(String.valueOf(paramIndex)).append(" output").toString());
        }

        SybaseParameter sybParam = new SybaseParameter(this.implConnection.exceptions, this.warnings);
        sybParam.prepareTDSData(bParams, paramIndex);
        inputParams.addElement(sybParam);
    }

    // If no parameters are sent, return.
    int size = inputParams.size();
    // params stays null if every parameter was inlined or was the return marker.
    if (size == 0)
    {
        return;
    }

    params = new SybaseParameter[size];
    inputParams.copyInto(params);
}

/**
 (Non-API)
 Format the SQL String and the parameters to the SQL string.
 @exception SQLException throws a generic SQLException.
*/
public void processSQL() throws SQLException
{
   // Metadata queries are sent as given, without any rewriting.
   if (databaseMetaDataResultSet != 0)
   {
       nativeSql = sql.getOriginal();
       return;
   }

   // The order matters: the procedure check sets the flags that processParameters reads, and
   // nativeSql is taken only after all markers are substituted.
   modifyCreateTableStatement();
   checkProcedureParameters();
   processParameters();
   nativeSql = sql.getFormatted();

   if (procedureHasReturnParam)
   {
       // Remove the '=' of the return parameter assignment.
       int equalSignPos = nativeSql.indexOf('=');
       // Assumes the first '=' in the string is the return assignment; "? = exec p" becomes " exec
       // p".
       nativeSql = 
            new StringBuffer(nativeSql.substring(0, equalSignPos))
                .append(nativeSql.substring(equalSignPos+1)).toString();
   }

}

/**
 (Non-API)
 Copies the return status and output parameter values of the request
 into the output parameters.
 */
public void returnOutputParams()
{
    // Initially, if there are no parameters, return.
    if (parameterSets == null)
    {
        return;
    }

    BaseParameters bParams = 
        (BaseParameters)parameterSets.elementAt(0);

    if (bParams == null)
    {
        return;
    }

    Vector outParams = request.getOutParams();
    if (outParams == null)
    {
        return;
    }

    // Server output values arrive in order for output parameters only, so a separate index walks
    // them.
    int iOutParam = 0;

    for (int i=1; i <= bParams.count(); i++)
    {
        BaseParameter bParam = 
            bParams.get(i, 2);

        if (bParam == null)
        {
            // Not an output parameter.
            continue;
        }

        // With a return marker, parameter 1 receives the procedure's return status instead of an
        // output value.
        if (i == 1 && procedureHasReturnParam)
        {
            // Return status.
            int status = request.getReturnStatus();
            bParam.setData(new Integer(status));
        }
        else
        {
            bParam.setData(outParams.elementAt(iOutParam));
            iOutParam++;
        }
    }
}

/**
 (Non-API)
 Checks whether the connection uses server-side cursors.
 @return true or false.
*/
public boolean useServerSideCursor()
{
    boolean isCursor = false;
    isCursor =  (((SybaseImplConnection)this.implConnection).useServerSideCursor);
    return isCursor;
}

}
