package cydarex.jrun.db.jdbc.sybase;

import cydarex.jrun.db.jdbc.base.BaseImplDatabaseMetaData;
import cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor;
import cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor;
import cydarex.jrun.db.jdbc.base.BaseTableTypes;
import cydarex.jrun.db.jdbc.base.BaseTypeInfo;
import cydarex.jrun.db.jdbc.base.BaseTypeInfos;
import cydarex.jrun.db.jdbc.sybase.tds.SybaseTDSCommunication;
import cydarex.jrun.db.jdbc.sybase.tds.SybaseTDSExecuteRequest;

import java.sql.SQLException;
import java.sql.Types;

/**
 *
 * @version 	1.24
 */

public class SybaseImplDatabaseMetaData extends BaseImplDatabaseMetaData {

    private static String footprint="$Revision:   1.24  $";

    public static final int DBMS_NAME = 1;
    public static final int DBMS_VER = 2;
    public static final int DB_NAME = 6;
    public static final int OWNER_TERM = 10;
    public static final int TABLE_TERM = 11;
    public static final int MAX_OWNER_NAME_LENGTH = 12;
    public static final int TABLE_LENGTH = 13;
    public static final int MAX_QUAL_LENGTH = 14;
    public static final int COLUMN_LENGTH = 15;
    public static final int IDENTIFIER_CASE = 16;
    public static final int TX_ISOLATION = 17;
    public static final int COLLATION_SEQ = 18;
    public static final int SAVEPOINT_SUPPORT = 19;
    public static final int MULTI_RESULT_SETS = 20;
    public static final int ACCESSIBLE_TABLES = 22;
    public static final int USERID_LENGTH = 100;
    public static final int QUALIFIER_TERM = 101;
    public static final int NAMED_TRANSACTIONS = 102;
    public static final int SPROC_AS_LANGUAGE = 103;
    public static final int REMOTE_SPROC = SPROC_AS_LANGUAGE;
    public static final int ACCESSIBLE_SPROC = 104;
    public static final int MAX_INDEX_COLS = 105;
    public static final int RENAME_TABLE = 106;
    public static final int RENAME_COLUMN = 107;
    public static final int DROP_COLUMN = 108;
    public static final int INCREASE_COLUMN_LENGTH = 109;
    public static final int DDL_IN_TRANSACTION = 110;
    public static final int DESCENDING_INDEXES = 111;
    public static final int SP_RENAME = 112;
    public static final int SYS_SPROC_VERSION = 500;
    static final Integer IntegerZero = new Integer(0);

    static BaseTypeInfos typeInfos = null;
    int serverVersionNumber;

    public SybaseImplDatabaseMetaData() throws SQLException {
	super();		
	isReadOnly = Boolean.FALSE;
	nullsAreSortedHigh = Boolean.FALSE;
	nullsAreSortedLow = Boolean.TRUE;
	nullsAreSortedAtStart = Boolean.FALSE;
	nullsAreSortedAtEnd = Boolean.FALSE;
	nullPlusNonNullIsNull = Boolean.TRUE;

	storesUpperCaseIdentifiers = Boolean.FALSE;
	storesLowerCaseIdentifiers = Boolean.FALSE;
	storesUpperCaseQuotedIdentifiers = Boolean.FALSE;
	storesLowerCaseQuotedIdentifiers = Boolean.FALSE;

	// Sybase's SQL Keywords
	SQLKeywords = new String (
           "arith_overflow,break,browse,bulk,char_convert,checkpoint,clustered,commit,compute," +
           "confirm,controlrow,data_pgs,database,dbcc,disk,dummy,dump,endtran,errlvl,errorexit," +
           "exit,fillfactor,holdlock,identity_insert,if,kill,lineno,load,mirror,mirrorexit,noholdlock," +
           "nonclustered,numeric_truncation,offsets,once,over,perm,permanent,plan,print,proc,processexit,"+
	   "raiserror,read,readtext,reconfigure,replace,reserved_pgs,return,role,rowcnt,rowcount,"+
	   "rule,save,setuser,shared,shutdown,some,statistics,stripe,syb_identity,syb_restree,syb_terminate,"+
	   "temp,textsize,tran,trigger,truncate,tsequal,used_pgs,user_option,waitfor,while,writetext");

	numericFunctions = new String("abs,acos,asin,atan,atan2,ceiling,cos,cot,degrees,exp,floor,log,log10,mod,pi,power,"+
	   "radians,rand,round,sign,sin,sqrt,tan");
	stringFunctions = new String("ascii,concat,difference,left,length,lcase,ltrim,lcase,repeat,right,rtrim,soundex,space,"+
				       "substring,ucase,char");
	systemFunctions = new String("dbname,ifnull,username");
	timeDateFunctions = new String("dayname,dayofmonth,dayofweek,dayofyearhour,minute,month,monthname,now,quarter,timestampadd,"+
	   "timestampdiffsecond,week,year");

	supportsAlterTableWithAddColumn = Boolean.TRUE;
	supportsColumnAliasing = Boolean.TRUE;
	supportsTableCorrelationNames = Boolean.TRUE;
	supportsDifferentTableCorrelationNames = Boolean.FALSE;
	supportsExpressionsInOrderBy = Boolean.TRUE;
	supportsOrderByUnrelated = Boolean.FALSE;
	supportsGroupBy = Boolean.TRUE;
	supportsGroupByUnrelated = Boolean.TRUE;
	supportsGroupByBeyondSelect = Boolean.TRUE;
	supportsLikeEscapeClause = Boolean.FALSE;
	supportsNonNullableColumns = Boolean.TRUE;

	supportsMinimumSQLGrammar = Boolean.TRUE;
	supportsCoreSQLGrammar = Boolean.TRUE;
	supportsExtendedSQLGrammar= Boolean.FALSE;
	supportsANSI92EntryLevelSQL= Boolean.TRUE;
	supportsANSI92IntermediateSQL= Boolean.FALSE;
	supportsANSI92FullSQL = Boolean.FALSE;

	supportsOuterJoins = Boolean.TRUE;
	supportsFullOuterJoins = Boolean.FALSE;
	supportsLimitedOuterJoins = Boolean.TRUE;

	supportsSchemasInDataManipulation = Boolean.TRUE;
	supportsSchemasInProcedureCalls = Boolean.TRUE;
	supportsSchemasInTableDefinitions = Boolean.TRUE;
	supportsSchemasInIndexDefinitions = Boolean.TRUE;
	supportsSchemasInPrivilegeDefinitions = Boolean.TRUE;

	isCatalogAtStart = Boolean.TRUE;
	supportsCatalogsInDataManipulation = Boolean.TRUE;
	supportsCatalogsInProcedureCalls = Boolean.TRUE;
	supportsCatalogsInTableDefinitions = Boolean.TRUE;
	supportsCatalogsInIndexDefinitions = Boolean.TRUE;
	supportsCatalogsInPrivilegeDefinitions = Boolean.FALSE;

	supportsPositionedDelete = Boolean.FALSE;
	supportsPositionedUpdate = Boolean.FALSE;
	supportsSelectForUpdate = Boolean.FALSE;

	supportsStoredProcedures = Boolean.TRUE;
	supportsSubqueriesInComparisons = Boolean.TRUE;
	supportsSubqueriesInExists = Boolean.TRUE;
	supportsSubqueriesInIns = Boolean.TRUE;
	supportsSubqueriesInQuantifieds = Boolean.TRUE;
	supportsCorrelatedSubqueries = Boolean.TRUE;

	supportsUnion = Boolean.TRUE;
	supportsUnionAll = Boolean.TRUE;

	supportsOpenCursorsAcrossCommit = Boolean.FALSE;
	supportsOpenCursorsAcrossRollback = Boolean.FALSE;

	// no limits for the following
	maxConnections 		= IntegerZero;
	maxStatements		= IntegerZero;

	maxColumnsInGroupBy 	= new Integer(16);
	maxColumnsInOrderBy 	= new Integer(16);
	maxColumnsInSelect  	= IntegerZero;

	maxColumnsInTable 	= new Integer(250);
	maxTablesInSelect 	= new Integer(256);

	maxRowSize                    =IntegerZero;	
	maxBinaryLiteralLength        = new Integer(255);
	maxCharLiteralLength          = new Integer(255);
	maxProcedureNameLength	      = new Integer(30);
	maxCursorNameLength	      = new Integer(30);
	maxStatementLength = IntegerZero;
	maxIndexLength =  new Integer(255);

	identifierQuoteString = "\"";
	procedureTerm = "stored procedure";
	catalogSeparator = ".";
	searchStringEscape = "\\";
	extraNameCharacters = "$#@";

	supportsTransactions = Boolean.TRUE;
	supportsMultipleTransactions = Boolean.TRUE;
	
	supportsResultSetTypeScrollInsensitive = Boolean.FALSE; 
	ownUpdatesAreVisibleScrollInsensitive = Boolean.FALSE; 	
	ownDeletesAreVisibleScrollInsensitive = Boolean.FALSE; 	
	ownInsertsAreVisibleScrollInsensitive = Boolean.FALSE; 	
	othersUpdatesAreVisibleScrollInsensitive = Boolean.FALSE; 	
	othersDeletesAreVisibleScrollInsensitive = Boolean.FALSE; 
	othersInsertsAreVisibleScrollInsensitive = Boolean.FALSE; 	
	updatesAreDetectedScrollInsensitive = Boolean.FALSE; 
	deletesAreDetectedScrollInsensitive = Boolean.FALSE; 		
	insertsAreDetectedScrollInsensitive = Boolean.FALSE; 
	
	supportsResultSetTypeScrollSensitive = Boolean.FALSE; 	
	ownUpdatesAreVisibleScrollSensitive = Boolean.FALSE; 
	ownDeletesAreVisibleScrollSensitive = Boolean.FALSE; 
	ownInsertsAreVisibleScrollSensitive = Boolean.FALSE; 
	othersUpdatesAreVisibleScrollSensitive = Boolean.FALSE; 
	othersDeletesAreVisibleScrollSensitive = Boolean.FALSE; 
	othersInsertsAreVisibleScrollSensitive = Boolean.FALSE; 
	updatesAreDetectedScrollSensitive = Boolean.FALSE; 
	deletesAreDetectedScrollSensitive = Boolean.FALSE; 
	insertsAreDetectedScrollSensitive = Boolean.FALSE; 
	
	ownUpdatesAreVisibleForwardOnly = Boolean.FALSE; 
	ownDeletesAreVisibleForwardOnly = Boolean.FALSE; 
	ownInsertsAreVisibleForwardOnly = Boolean.FALSE; 
	othersUpdatesAreVisibleForwardOnly = Boolean.FALSE;
	othersDeletesAreVisibleForwardOnly = Boolean.FALSE; 
	othersInsertsAreVisibleForwardOnly = Boolean.FALSE; 
	updatesAreDetectedForwardOnly = Boolean.FALSE; 
	deletesAreDetectedForwardOnly = Boolean.FALSE; 
	insertsAreDetectedForwardOnly = Boolean.FALSE; 
	
	supportsBatchUpdates = Boolean.FALSE; 	
	usesLocalFiles = Boolean.FALSE; 		
	usesLocalFilePerTable = Boolean.FALSE;
	supportsIntegrityEnhancementFacility = Boolean.TRUE; 	
	supportsOpenCursorsAcrossCommit = Boolean.TRUE; 
	supportsOpenCursorsAcrossRollback = Boolean.TRUE; 
	supportsOpenStatementsAcrossCommit = Boolean.TRUE; 
	supportsOpenStatementsAcrossRollback = Boolean.TRUE; 
	dataDefinitionCausesTransactionCommit = Boolean.FALSE; 
	dataDefinitionIgnoredInTransactions = Boolean.FALSE; 
	doesMaxRowSizeIncludeBlobs = Boolean.FALSE; 
	
	supportsConvert = Boolean.TRUE; 
	
	supportsTransactionIsolationLevelReadCommited = Boolean.TRUE; 
	supportsTransactionIsolationLevelReadUncommited = Boolean.TRUE; 
	supportsTransactionIsolationLevelRepeatableRead = Boolean.TRUE; 
	supportsTransactionIsolationLevelSerializable = Boolean.TRUE; 

	typeInfos = null;
    }

    // builds the stored procedure call or query for the requested metadata result set
    protected String getResultSetSQL(int databaseMetaDataResultSet, BaseResultSetFilterDescriptor filterDescriptor, BaseResultSetSortDescriptor sortDescriptor) {
	
	final String comma=", ";
	String theSql=null;

	switch (databaseMetaDataResultSet) {
	    case 1 :
		String tableQualifier = (String)filterDescriptor.getRestriction(1);
      		String tableOwner = (String)filterDescriptor.getRestriction(2);
      		String tableName = (String)filterDescriptor.getRestriction(3);
      		String[] tableTypes = (String[])filterDescriptor.getRestriction(4);


		theSql = new StringBuffer("sp_tables ")
		    .append(s2ps_pat(tableName)).append(comma)
		    .append(s2ps_pat(tableOwner)).append(comma)
		    .append(s2ps(tableQualifier)).append(comma).toString();
		
		if (tableTypes == null) {
		    theSql = theSql + "null";
		}else {
		    theSql = theSql+"'";
		    for (int i=0; i<tableTypes.length; i++) {
			theSql = theSql + s2ps(tableTypes[i]).replace("'", "''");
			if (i != tableTypes.length-1) theSql = theSql + comma;
		    }
		    theSql = theSql + "'";
		}
		break;


	    case 2 :

		tableQualifier = (String)filterDescriptor.getRestriction(1);
      		tableOwner = (String)filterDescriptor.getRestriction(2);
      		tableName = (String)filterDescriptor.getRestriction(3);
      		String columnName = (String)filterDescriptor.getRestriction(4);

		theSql = new StringBuffer("sp_columns ")
		    .append(s2ps_pat(tableName)).append(comma)
		    .append(s2ps_pat(tableOwner)).append(comma)
		    .append(s2ps(tableQualifier)).append(comma)
		    .append(s2ps_pat(columnName)).toString();
    
		break;


  	    case 6 :

      		String procedureQualifier = (String)filterDescriptor.getRestriction(1);
      		String procedureOwner = (String)filterDescriptor.getRestriction(2);
      		String procedureName = (String)filterDescriptor.getRestriction(3);
      		String procedureColumnName = (String)filterDescriptor.getRestriction(4);

		theSql = new StringBuffer("sp_sproc_columns ")
		    .append(s2ps_pat(procedureName)).append(comma)
		    .append(s2ps_pat(procedureOwner)).append(comma)
		    .append(s2ps(procedureQualifier)).append(comma)
		    .append(s2ps_pat(procedureColumnName)).toString();

		break;


	     case 5 :

    		procedureQualifier = (String)filterDescriptor.getRestriction(1);
    		procedureOwner = (String)filterDescriptor.getRestriction(2);
    		procedureName = (String)filterDescriptor.getRestriction(3);

    		theSql = new StringBuffer("sp_stored_procedures ")
		    .append(s2ps_pat(procedureName)).append(comma)
		    .append(s2ps_pat(procedureOwner)).append(comma)
		    .append(s2ps(procedureQualifier)).toString();

		break;

	    case 7 :

    		tableQualifier = (String)filterDescriptor.getRestriction(9);
    		tableOwner = (String)filterDescriptor.getRestriction(10);
    		tableName = (String)filterDescriptor.getRestriction(11);

    		Integer scope = ((Integer)filterDescriptor.getRestriction(1));
   		Boolean nullable = (Boolean)filterDescriptor.getRestriction(12);

		theSql = new StringBuffer("sp_special_columns ")
		    .append(s2ps(tableName)).append(comma)
		    .append(s2ps(tableOwner)).append(comma)
		    .append(s2ps(tableQualifier)).append(comma)
		    .append(s2ps("R")).toString();

		break;


	    case 8 :
		theSql = "sp_databases";
		break;


	    case 15 :

		theSql = "select name from sysusers where suid >= -2";
		break;


	    case 9 :

		tableQualifier = (String)filterDescriptor.getRestriction(1);
      		tableOwner = (String)filterDescriptor.getRestriction(2);
      		tableName = (String)filterDescriptor.getRestriction(3);
      		columnName = (String)filterDescriptor.getRestriction(4);

		theSql = new StringBuffer("sp_column_privileges ")
		    .append(s2ps(tableName)).append(comma)
		    .append(s2ps(tableOwner)).append(comma)
		    .append(s2ps(tableQualifier)).append(comma)
		    .append(s2ps_pat(columnName)).toString();

		break;	
		

	    case 16 :

		tableQualifier = (String)filterDescriptor.getRestriction(1);
      		tableOwner = (String)filterDescriptor.getRestriction(2);
      		tableName = (String)filterDescriptor.getRestriction(3);

		theSql = new StringBuffer("sp_table_privileges ")
		    .append(s2ps_pat(tableName)).append(comma)
		    .append(s2ps_pat(tableOwner)).append(comma)
		    .append(s2ps(tableQualifier)).toString();

      		break;

	    case 18 :

		tableQualifier = (String)filterDescriptor.getRestriction(9);
      		tableOwner = (String)filterDescriptor.getRestriction(10);
      		tableName = (String)filterDescriptor.getRestriction(11);

		theSql = new StringBuffer("sp_special_columns ")
		    .append(s2ps(tableName)).append(comma)
		    .append(s2ps(tableOwner)).append(comma)
		    .append(s2ps(tableQualifier)).append(comma)
		    .append(s2ps("V")).toString();

      		break;
		
	    case 17 :

		String typeQualifier = (String)filterDescriptor.getRestriction(1);
      		String typeOwner = (String)filterDescriptor.getRestriction(2);
      		String typeName = (String)filterDescriptor.getRestriction(3);
      		int[] types = (int[])filterDescriptor.getRestriction(4);

		theSql = "select db_name(), suser_name(), name, domain, type, null from systypes where usertype>100";
    		break;

	    case 14 :

		tableQualifier = (String)filterDescriptor.getRestriction(1);
      		tableOwner = (String)filterDescriptor.getRestriction(2);
      		tableName = (String)filterDescriptor.getRestriction(3);

		theSql = new StringBuffer("sp_pkeys ")
		    .append(s2ps(tableName)).append(comma)
		    .append(s2ps(tableOwner)).append(comma)
		    .append(s2ps(tableQualifier)).toString();

		break;

  	    case 12 :

		tableQualifier = (String)filterDescriptor.getRestriction(1);
      		tableOwner = (String)filterDescriptor.getRestriction(2);
      		tableName = (String)filterDescriptor.getRestriction(3);

		theSql = new StringBuffer("sp_fkeys null, null, null, ")
		    .append(s2ps(tableName)).append(comma)
		    .append(s2ps(tableOwner)).append(comma)
		    .append(s2ps(tableQualifier)).toString();

		break;

	    case 11 :

		tableQualifier = (String)filterDescriptor.getRestriction(1);
      		tableOwner = (String)filterDescriptor.getRestriction(2);
      		tableName = (String)filterDescriptor.getRestriction(3);

		theSql = new StringBuffer("sp_fkeys ")
		    .append(s2ps(tableName)).append(comma)
		    .append(s2ps(tableOwner)).append(comma)
		    .append(s2ps(tableQualifier)).toString();

		break;

	    case 10 :
		
 		String pkTableQualifier = (String)filterDescriptor.getRestriction(1);
       		String pkTableOwner = (String)filterDescriptor.getRestriction(2);
      		String pkTableName = (String)filterDescriptor.getRestriction(3);
      		String fkTableQualifier = (String)filterDescriptor.getRestriction(4);
      		String fkTableOwner = (String)filterDescriptor.getRestriction(5);
      		String fkTableName = (String)filterDescriptor.getRestriction(6);
	
		theSql = new StringBuffer("sp_fkeys ")
		    .append(s2ps(pkTableName)).append(comma)
		    .append(s2ps(pkTableOwner)).append(comma)
		    .append(s2ps(pkTableQualifier)).append(comma)
		    .append(s2ps(fkTableName)).append(comma)
		    .append(s2ps(fkTableOwner)).append(comma)
		    .append(s2ps(fkTableQualifier)).toString();

	  	break;

  	    case 13 :
  		
 		tableQualifier = (String)filterDescriptor.getRestriction(1);
       		tableOwner = (String)filterDescriptor.getRestriction(2);
       		tableName = (String)filterDescriptor.getRestriction(3);
		Boolean unique = (Boolean)filterDescriptor.getRestriction(4);
   		Boolean approximate = (Boolean)filterDescriptor.getRestriction(5);

		theSql = new StringBuffer("sp_statistics ")
		    .append(s2ps(tableName)).append(comma)
		    .append(s2ps(tableOwner)).append(comma)
		    .append(s2ps(tableQualifier)).append(comma)
		    .append(s2ps("%")).append(comma)
		    .append(s2ps(unique.booleanValue() ? "Y" : "N")).toString();
		
		theSql = "set ANSINULL off execute " + theSql + "set ANSINULL on";
		
 		break;

	}

	if (filterDescriptor != null) {
	    filterDescriptor.removeAllRestrictions();
	}

	return theSql;
    }

    public BaseTableTypes getTableTypes () {

	BaseTableTypes tableTypes = new BaseTableTypes();
	tableTypes.add("SYSTEM TABLE");
	tableTypes.add("TABLE");
	tableTypes.add("VIEW");

	return tableTypes;

    }

    public BaseTypeInfos getTypeInfo() throws SQLException {
	SybaseImplConnection implConnection = (SybaseImplConnection)getImplConnection();

	BaseTypeInfos typeInfos = new BaseTypeInfos();

	// Create an execution request to the server to get the type information
	SybaseTDSExecuteRequest execRequest = new SybaseTDSExecuteRequest(implConnection.comm, "sp_datatype_info");
	execRequest.submitRequest();

	execRequest.setProcessMode(2);
	execRequest.processReply();

	// Process the result.
	BaseTypeInfo info;
	BaseTypeInfo dtInfo = null, smdtInfo = null;

	while (execRequest.getRow()) {
	    // Save the information in the row into the type information
	    info = new BaseTypeInfo();
	    info.typeName = (String)execRequest.getColumnData(1);
	    info.dataType = (Short)execRequest.getColumnData(2);
	    info.maxPrecision = (Integer)execRequest.getColumnData(3);
	    info.literalPrefix = (String)execRequest.getColumnData(4);
	    info.literalSuffix = (String)execRequest.getColumnData(5);
	    info.createParams = (String)execRequest.getColumnData(6);
	    info.nullable = (Short)execRequest.getColumnData(7);
	    info.caseSensitive = s2b(execRequest.getColumnData(8));
	    info.searchable = (Short)execRequest.getColumnData(9);
	    info.unsignedAttribute = s2b(execRequest.getColumnData(10));
	    info.fixedPrecScale = s2b(execRequest.getColumnData(11));
	    info.autoIncrement = s2b(execRequest.getColumnData(12));
	    info.localTypeName = (String)execRequest.getColumnData(13);
	    info.minimumScale = (Short)execRequest.getColumnData(14);
	    info.maximumScale = (Short)execRequest.getColumnData(15);
	    info.numPrecRadix = s2i(execRequest.getColumnData(18));

	    // Some corrections to the reported types
	    if (info.typeName.equals("datetime")) {
		info.dataType = new Short((short)java.sql.Types.TIMESTAMP);
		info.minimumScale = info.maximumScale = new Short((short)0);

		dtInfo = info;
	    } else if (info.typeName.equals("smalldatetime")) {
		info.dataType = new Short((short)java.sql.Types.TIMESTAMP);
		info.minimumScale = info.maximumScale = new Short((short)3);

		smdtInfo = info;
	    } else if (info.typeName.equals("money") || info.typeName.equals("smallmoney")) {
		info.minimumScale = info.maximumScale = new Short((short)4);

		typeInfos.add(info);
	    } else if (info.typeName.equals("bit") ||
		       info.typeName.equals("tinyint") ||
		       info.typeName.equals("smallint") ||
		       info.typeName.equals("int")) {
		info.minimumScale = info.maximumScale = new Short((short)0);

		typeInfos.add(info);
	    } else {
		typeInfos.add(info);
	    }
	}

	// Now add the datetime and smalldatetime entries
	if (dtInfo != null) typeInfos.add(dtInfo);
	if (smdtInfo != null) typeInfos.add(smdtInfo);

	execRequest.discardReplyBytes();

	if (implConnection != null)  {
	    implConnection.removeReference();
	}

	return typeInfos;
    }

    public void initializeNonResultSetMetaData (int which) throws SQLException {

    }

    void processServerInfo(SybaseTDSCommunication comm) throws SQLException {

	int verStart, verEnd;
	String verStr;

	// Read the server attributes reported by sp_server_info
	SybaseTDSExecuteRequest request = new SybaseTDSExecuteRequest (comm, "sp_server_info");
	request.submitRequest();

	request.setProcessMode(2);
	request.processReply();

	Integer attrId;
	String attrName, attrValue;

	// Process the rows to get the information
	while (request.getRow()) {
	    attrId = (Integer)request.getColumnData(1);
	    attrName = (String)request.getColumnData(2);
	    attrValue = (String)request.getColumnData(3);

            switch (attrId.intValue()) {
		case DBMS_NAME:
		    databaseProductName = attrValue;
		    break;
		case DBMS_VER:
		    databaseProductVersion = attrValue;
		    // The version number follows the first '/'
		    verStart = attrValue.indexOf('/') + 1;
		    verEnd = verStart + 5;
		    if (attrValue.charAt(verEnd) > '\t' || attrValue.charAt(verEnd) < '\u0000') verEnd--;

		    verStr = attrValue.substring(verStart, verEnd);

		    // Keep the version number as <major>.<minor> times 100
		    serverVersionNumber = (int)(Float.valueOf(verStr).floatValue() * 100.0f);
		    break;
		case OWNER_TERM:
		    schemaTerm = attrValue;
		    break;
		case MAX_OWNER_NAME_LENGTH:
		    maxSchemaNameLength = new Integer(attrValue);
		    break;
		case TABLE_LENGTH:
		    maxTableNameLength = new Integer(attrValue);
		    break;
		case MAX_QUAL_LENGTH:
		    maxCatalogNameLength = new Integer(attrValue);
		    break;
		case COLUMN_LENGTH:
		    maxColumnNameLength = new Integer(attrValue);
		    break;
		case IDENTIFIER_CASE:
		    // There isn't a distinction for case here
		    storesMixedCaseIdentifiers = Boolean.TRUE;
		    supportsMixedCaseIdentifiers = Boolean.TRUE;
		    storesMixedCaseQuotedIdentifiers = Boolean.TRUE;
		    supportsMixedCaseQuotedIdentifiers = Boolean.TRUE;
		    break;
		case TX_ISOLATION:
		    defaultTransactionIsolation = new Integer(attrValue);
		    break;
		case MULTI_RESULT_SETS:
		    if (attrValue.compareTo("Y") == 0)
			supportsMultipleResultSets = Boolean.TRUE;
		    else
			supportsMultipleResultSets = Boolean.FALSE;
		    break;
		case USERID_LENGTH:
		    maxUserNameLength = new Integer(attrValue);
		    break;
		case QUALIFIER_TERM:
		    catalogTerm = attrValue;
		    break;
		case ACCESSIBLE_SPROC:
		    if (attrValue.compareTo("Y") == 0)
			allProceduresAreCallable = Boolean.TRUE;
		    else
			allProceduresAreCallable = Boolean.FALSE;
		    break;
		case ACCESSIBLE_TABLES:
		    if (attrValue.compareTo("Y") == 0)
			allTablesAreSelectable = Boolean.TRUE;
		    else
			allTablesAreSelectable = Boolean.FALSE;
		    break;
		case MAX_INDEX_COLS:
		    maxColumnsInIndex = new Integer(attrValue);
		    break;
		case DROP_COLUMN:
		    if (attrValue.compareTo("Y") == 0)
			supportsAlterTableWithDropColumn = Boolean.TRUE;
		    else
			supportsAlterTableWithDropColumn = Boolean.FALSE;
		    break;
		case DDL_IN_TRANSACTION:
		    if (attrValue.compareTo("Y") == 0) {
			supportsDataDefinitionAndDataManipulationTransactions = Boolean.TRUE;
			supportsDataManipulationTransactionsOnly = Boolean.FALSE;
		    } else {
			supportsDataDefinitionAndDataManipulationTransactions = Boolean.FALSE;
			supportsDataManipulationTransactionsOnly = Boolean.TRUE;
		    }
		    break;
	    }
	}

	// Close the reply
	request.discardReplyBytes();
    }

    // We return null if not set
    private Boolean s2b(Object s) {
	if (s == null) return null;

	return (((Short)s).shortValue() == 0 ? Boolean.FALSE : Boolean.TRUE);
    }

    // We return null if not set
    private Integer s2i(Object s) {
	if (s == null) return null;

	return new Integer(((Short)s).shortValue());
    }


    private String s2ps(String s) {
	if (s == null)
	    return "null";
	else
	    return new StringBuffer("'").append(s.replace("'", "''")).append("'").toString();
    }

    private String s2ps_pat(String s) {

	if (s == null)
	    return "null";

	StringBuffer sb = new StringBuffer(s.length()+16);
	char c;
	boolean foundBackSlash = false;

	sb.append('\'');
	for (int i=0;i<s.length();i++) {
	    c = s.charAt(i);
	    // escaped characters and pattern specials are bracketed
	    if (foundBackSlash || c==' ' || c=='[' || c==']') {
		sb.append('[');
		if (c=='\'') sb.append('\'');
		sb.append(s.charAt(i));
		sb.append(']');
		foundBackSlash = false;
		continue;
	    }
	    if (c=='\\') {
		foundBackSlash = true;
		continue;
	    }
	    if (c=='\'') sb.append('\'');
	    sb.append(c);
	}


	if (foundBackSlash)
	    sb.append('\\');
	sb.append('\'');

	return sb.toString();
    }

    public boolean supportsConvert(int fromType, int toType) throws SQLException {
	if (fromType == toType) return true;

	// conversions not involving date/time or long types are all allowed
	if (fromType != Types.DATE && fromType != Types.TIME &&
	    fromType != Types.TIMESTAMP && fromType != Types.LONGVARCHAR &&
	    fromType != Types.LONGVARBINARY &&
	    toType != Types.DATE && toType != Types.TIME &&
	    toType != Types.TIMESTAMP && toType != Types.LONGVARCHAR &&
	    toType != Types.LONGVARBINARY) return true;

	switch (fromType) {
	case Types.LONGVARBINARY:
	    if (toType == Types.VARBINARY ||
		toType == Types.BINARY)
		return true;
	    return false;

	case Types.VARBINARY:
	case Types.BINARY:
	    if (toType == Types.LONGVARBINARY ||
		toType == Types.DATE ||
		toType == Types.TIME ||
		toType == Types.TIMESTAMP)
		return true;
	    return false;

	case Types.LONGVARCHAR:
	    if (toType == Types.CHAR ||
		toType == Types.VARCHAR)
		return true;
	    return false;

	case Types.CHAR:
	case Types.VARCHAR:
 	    return true;

	case Types.DATE:
	case Types.TIME:
	case Types.TIMESTAMP:
	    if (toType == Types.VARBINARY ||
		toType == Types.BINARY ||
		toType == Types.CHAR ||
		toType == Types.VARCHAR)
		return true;
	    return false;

	default:
	    return false;
	}
    }

}
