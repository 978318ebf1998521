package cydarex.jrun.db.jdbc.sqlserver;

import cydarex.jrun.db.jdbc.base.BaseColumn;
import cydarex.jrun.db.jdbc.base.BaseColumns;
import cydarex.jrun.db.jdbc.base.BaseData;
import cydarex.jrun.db.jdbc.base.BaseExceptions;
import cydarex.jrun.db.jdbc.base.BaseImplResultSet;
import cydarex.jrun.db.jdbc.base.BaseImplStatement;
import cydarex.jrun.db.jdbc.base.BaseParameter;
import cydarex.jrun.db.jdbc.base.BaseParameters;
import cydarex.jrun.db.jdbc.base.BaseSQL;
import cydarex.jrun.db.jdbc.sqlserver.tds.TDSConnection;
import cydarex.jrun.db.jdbc.sqlserver.tds.TDSExecuteRequest;
import cydarex.jrun.db.jdbc.sqlserver.tds.TDSRPCParameter;
import cydarex.jrun.db.jdbc.sqlserver.tds.TDSRPCRequest;
import cydarex.jrun.db.jdbc.sqlserver.tds.TDSRequest;
import cydarex.jrun.db.util.UtilStringFunctions;

import java.sql.SQLException;

/**
 *  Implementation layer definition which represents a vendors JDBC Statement
 *  class. The Request and resultSet classes would be used in its construction.
 */

public class SQLServerImplStatement extends BaseImplStatement {
  private static String footprint = "$Revision:   1.42  $";

  TDSRequest request;
  TDSConnection conn;
  SQLServerImplResultSet resultSet;
  int resultSetScrollType;
  int resultSetConcurrency;
  public BaseExceptions exceptions;
  
  /**
   * Only read in returnOutputParams; when set, parameter 1's output value comes from the request's
   * return value instead of the RPC output list.
   */
  boolean hasProcReturnParam;

  public SQLServerImplStatement(TDSConnection connObj, int resultSetScrollTypeArg, int resultSetConcurrencyArg, 
                                   BaseExceptions exceptionsArg) 
  {
    conn = connObj;
    exceptions = exceptionsArg;
    request = null;
    resultSet = null;
    
    resultSetScrollType = resultSetScrollTypeArg;
    resultSetConcurrency = resultSetConcurrencyArg;
  }

/**
 * Make any necessary modifications to the parameter markers in the SQL statement. 
 * These modifications depend on the target DBMS.
 *
 * Parameter markers directly following EXEC or EXECUTE are not marked as output parameters.
 */
  private void changeParameterMarkers(BaseSQL sql) {
    // Parameter numbers are 1-based while the marker index passed to sql is 0-based, so @P1
    // replaces marker 0.
    for(int i=1; i<=sql.getParameterCount(); i++) {
      boolean isProcedureReturnParameter = false;
      String preceedingWord = sql.getWordPreceedingParameter(i-1);

      // Only the first four letters of the preceding word are compared, so any word starting with
      // EXEC, such as EXECUTE, matches.
      if(preceedingWord != null && 
         (preceedingWord.regionMatches(true,0,"EXEC",0,4) || preceedingWord.regionMatches(true,0,"EXECUTE",0,7))) {
        isProcedureReturnParameter = true;
      }

      if(isProcedureReturnParameter) {
        sql.setParameter(i-1,getParameterName(i,false));
      } else {
        sql.setParameter(i-1,getParameterName(i,true));
      }
    }
  }


  public void close() throws SQLException {
    // Discarding the unread reply bytes lets the connection be used for the next request; with no
    // request there is nothing to drain.
    if (request != null) {
      request.discardReplyBytes();
    }
  } //end close

  /*
   * Return descriptions for the columns in the result set.
   *
   * For metadata result sets 3 and 4 the given descriptions are returned unchanged.
   * Otherwise the display sizes reported by the DBMS are copied into the given
   * descriptions.
   */
  public BaseColumns describeColumns(BaseColumns columns) throws SQLException {
    // Checked before the null request test, so these result sets come back unchanged even when
    // nothing has been executed.
    switch(databaseMetaDataResultSet) {
    case 3:
    case 4:
      return columns;
    }

    if (request == null) {
      return columns;
    }
    
    BaseColumns SS7ColDescriptions = request.getColumnDescriptions();

    if (columns == null) {
      return SS7ColDescriptions;
    }
    BaseColumn frameworkCol;
    BaseColumn nativeCol;

    // For metadata result set 8, only the first column's display size is taken from the DBMS.
    switch(databaseMetaDataResultSet) {
    case 8:
      frameworkCol = columns.get(1);
      nativeCol = SS7ColDescriptions.get(1);
      frameworkCol.displaySize = nativeCol.displaySize;
      break;
    default:
      // Assumes the DBMS described at least as many columns as the framework list holds; columns
      // are 1-based.
      for (int i=1; i<=columns.count(); i++) {
        frameworkCol = columns.get(i);
        nativeCol = SS7ColDescriptions.get(i);
        frameworkCol.displaySize = nativeCol.displaySize;
      }
    }

    return columns;
  } //end describeColumns

  public void execute() throws SQLException {
    int i;
    // Markers are counted before changeParameterMarkers rewrites them, and the count picks a plain
    // batch or an RPC call.
    int numParamMarkersInStatement = sql.getParameterCount();

    if (numParamMarkersInStatement == 0) {
      request = new TDSExecuteRequest(conn,getSQLStatement(), true);
    } else {
      changeParameterMarkers(sql);
      request = new TDSRPCRequest(conn,"sp_executesql");

      TDSRPCParameter stmtParam = new TDSRPCParameter();
      // Both the statement text and the parameter declaration string are sent as type 99
      // parameters.
      stmtParam.TDSType = 99;
      stmtParam.value = getSQLStatement();
      ((TDSRPCRequest) request).addParameter(stmtParam);

      BaseParameters params = null;
      // Only the first parameter set is bound; other sets are ignored here.
      if (parameterSets != null) {
        params = (BaseParameters)parameterSets.elementAt(0);
      }
      if ((params != null) && (params.count() > 0)) {
        String paramTypeString = new String();
        TDSRPCParameter paramDescriptionParameter = new TDSRPCParameter();

        paramDescriptionParameter.TDSType = 99;
        ((TDSRPCRequest) request).addParameter(paramDescriptionParameter);

        for (i=1; i<=params.count(); i++) {
          BaseParameter inParam = params.get(i,1);
          BaseParameter outParam = params.get(i,2);
          TDSRPCParameter newRPCParam;
				
          if(inParam == null) {
            // A parameter with no input value must be output only, so outParam is taken to be
            // non-null here.
            newRPCParam = new TDSRPCParameter(getParameterName(i,false),true,outParam.type,null);
          } else {
            int paramType = inParam.type;

            // Type 1019 carries no usable Java type of its own, so one is derived from its SQL
            // type.
            if (inParam.type == BaseData.NULL) {
              paramType = implConnection.mapSQLTypeToJavaType(inParam.sqlType);
            }

        	  newRPCParam = new TDSRPCParameter(getParameterName(i,false),(outParam!=null)?true:false,paramType,inParam.data);
          }
          if(i != 1) {
            paramTypeString = paramTypeString + ",";
          }
          // Builds a declaration such as "@P1 <type> ,@P2 <type> " from each parameter's name and
          // type.
          paramTypeString += newRPCParam.paramName + " " + newRPCParam.paramType + " ";

          ((TDSRPCRequest) request).addParameter(newRPCParam);
        }

        paramDescriptionParameter.value = paramTypeString;
      }
    }

    request.submitRequest();
  }

  public BaseImplResultSet getNextResultSet() {
    resultSet = new SQLServerImplResultSet(request);
    return resultSet;
  }

  public int getNextResultType() throws SQLException {
    int initialResultType = request.getResultType();
    // A result set the caller never fetched is opened and closed at once, so its rows are consumed
    // before the reply moves on.
    if(initialResultType == 2 && resultSet == null) {
      resultSet = new SQLServerImplResultSet(request);
      resultSet.close();
    }

    switch (initialResultType) {
    case 0:
      request.processReply(warnings);
      break;
    case 2:
      // Fall through
    case 3:
      resultSet = null;
      request.processTokensInReply(warnings);
      break;
    default:
    }

    // Output parameters are read only when the type moves to 1 during this call, so they are
    // copied once.
    if(request.getResultType() == 1 && 
       initialResultType != request.getResultType()) {
      // The result type has just changed to 1, so output parameters can be returned now
      returnOutputParams();
    }

    return request.getResultType();
  }

  public int getNextRowsAffectedCount() throws SQLException {
    if (request != null) { return request.getNumRowsAffected(); }
    return 0;
  }

  private String getParameterName(int paramNum, boolean tagAsOutputIfAppropriate) {
    // Markers are named @P1, @P2 and so on; when tagging is asked for, " OUTPUT" is added to those
    // with an output binding.
    String nativeParamMarker = new String("@P"+paramNum);

    if(tagAsOutputIfAppropriate) {
      BaseParameters params = null;
      if (parameterSets != null) {
        params = (BaseParameters)parameterSets.elementAt(0);
      }

      if(params != null && params.count()>0) {
        BaseParameter outParam = params.get(paramNum,2);

        if(outParam!=null) {
          nativeParamMarker += " OUTPUT";
        }
      }
    }
    return nativeParamMarker;
  }

/**
 * Return the SQL statement to be send to the DBMS for execution.
 *
 * The "set textsize" command sent with each query allows the use
 * of the getBytes function for image columns without having to 
 * guess at how many bytes to retrieve.  Since getBytes will retrieve
 * the entire field, the largest possible textsize is needed.
 *
 * The "set rowcount" command sent with each query sets the maximum
 * number of rows to be returned as the result of a SQL query.  It
 * corresponds to the JDBC function setMaxRows.
 */
  private String getSQLStatement() {

    if(databaseMetaDataResultSet != 0 ||
       sql.getVerb().regionMatches(true, 0, "create", 0, 6)) {
      // For metadata queries and for create statements, we don't want to emit
      // set texsize and set rowcount commands.
      return sql.getFormatted();
    }

    int fieldSize;
    // A maximum field size of 0 means no limit, so the largest int is sent as the text size.
    if (maxFieldSize == 0) {
      fieldSize = Integer.MAX_VALUE;
    } else {
      fieldSize = maxFieldSize;
    }
   
    // For example, maxFieldSize 0 and maxRows 10 give "SET TEXTSIZE 2147483647 SET ROWCOUNT 10 "
    // followed by the statement.
    return "SET TEXTSIZE " + fieldSize + " " +
           "SET ROWCOUNT " + maxRows + " " +
           sql.getFormatted();
  }

/**
 * Prepare a SQL statement for Execute later.  Although prepare is not available in the TDS protocol,
 * we can emulate it by retrieving metadata about the result set itself.  To retrieve metadata without
 * all the row overhead, the query is modified to include a "set fmtonly on" command.
 */
  public void prepare() throws SQLException {
    // Only statements of type 1 are prepared; any other type leaves request unchanged.
    if (sql.getType() == 1) {
      String specifiedSql = sql.getFormatted();
      String theRevisedSql = "SET FMTONLY ON ";
      
      if (sql.getParameterCount() > 0) {
        // If the SQL statement may contain parameter markers, then we must remove the where clause
        // of the statement. When searching for the where clause, we aren't concerned about occurrences 
        // of "where" within a quoted string.  Hence, we can use a string search instead of a tokenized 
        // search.

        int whereClauseLocation;
        // Everything from the first "where" on is dropped, even when it appears inside a quoted
        // string or a name.
        if ((whereClauseLocation = UtilStringFunctions.searchStringCi(specifiedSql,"where")) != -1) {
          theRevisedSql += specifiedSql.substring(0,whereClauseLocation);
        } else {
          theRevisedSql += specifiedSql;
        }
      } else {
        theRevisedSql += specifiedSql;
      }

      // FMTONLY is switched back off in the same batch so later statements return rows again.
      theRevisedSql += " SET FMTONLY OFF";
      request = new TDSExecuteRequest(conn,theRevisedSql, false);
      request.submitRequest();
      request.processReply(warnings);

    }
    return;
  }

/**
 * Transfer any output parameter values sent back by the DBMS to the approriate output parameter.
 *
 * The DBMS does not explicitly tell the driver which fields should be output fields, so the driver
 * must look at the parameter markers to determine which output parameters should be returned.  Queries
 * of a form that the driver is unable to parse will not have output fields returned correctly.
 */
  public void returnOutputParams() {
    int i;
    int numParamMarkersInStatement = sql.getParameterCount();

    BaseParameters params = null;
    if (parameterSets != null) {
      params = (BaseParameters)parameterSets.elementAt(0);
    } else {
      return;
    }
    int numOutputParams = 0;
    // Output values come back in marker order, so the counter maps each bound output parameter to
    // its next RPC output slot.
    for (i=1; i<=numParamMarkersInStatement; i++) {
      BaseParameter outParam = params.get(i,2);
      if (outParam != null) {
        if(i == 1 && hasProcReturnParam) {
          // NOTE: we assume that the Procedure return param will always come first
          outParam.setData(new Long(request.returnValue));
        } else {
          TDSRPCParameter theOutputParam = ((TDSRPCRequest) request).getOutputParam(++numOutputParams);
          outParam.setData(theOutputParam.value);
        }
      }
    }
  }
} //end SQLServerImplStatement
