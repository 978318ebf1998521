/*
 * Runs SQL statements over a DRDA connection. Each statement is sorted into select, non-select or
 * stored-procedure call, gets a section number from the connection, and then goes through ddmDss
 * prepare, describe, open or execute calls. Outcomes come back through shared fields:
 * hasResultSet, queryColumnCount, affectedCount, sqlCa and the cached tempRs. getNextResultType,
 * getNextResultSet and getNextRowsAffectedCount read these fields and then reset them. Bound
 * parameters are written to FDO byte buffers as descriptors and then as values, and FDO output
 * data is parsed back into the first parameter set. A call to prepare makes the later execute
 * calls take the prepared path.
 */
package cydarex.jrun.db.jdbc.db2;

import cydarex.jrun.db.jdbc.base.BaseColumns;
import cydarex.jrun.db.jdbc.base.BaseData;
import cydarex.jrun.db.jdbc.base.BaseImplResultSet;
import cydarex.jrun.db.jdbc.base.BaseImplStatement;
import cydarex.jrun.db.jdbc.base.BaseParameter;
import cydarex.jrun.db.jdbc.base.BaseParameters;
import cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor;
import cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor;
import cydarex.jrun.db.jdbc.base.BaseSQL;
import cydarex.jrun.db.jdbc.db2.ddm.DB2Packet;
import cydarex.jrun.db.jdbc.db2.ddm.DB2RecordCache;
import cydarex.jrun.db.jdbc.db2.ddm.DB2ResultSetCache;
import cydarex.jrun.db.jdbc.db2.ddm.ddmDss;
import cydarex.jrun.db.jdbc.db2.ddm.ddmPkgCsn;
import cydarex.jrun.db.jdbc.db2.ddm.ddmSqlCaGroup;
import cydarex.jrun.db.util.UtilByteOrderedDataReader;
import cydarex.jrun.db.util.UtilByteOrderedDataWriter;
import cydarex.jrun.db.util.UtilException;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds one statement's cursor, section, package id and pending-result state. The connection hands
 * out and takes back sections, and ddmDss reports results back into these fields through setSqlCa,
 * setColumnCount and setPackageSet.
 */
public class DB2ImplStatement extends BaseImplStatement {
	private static String footprint = "$Revision:   1.46  $";
	// DRDA section number
	private int iSecNumb = 0;
	// cursor type
	public static int CSR_UNUSED = -1;
	public static int CSR_USED = 0;
	public static int CSR_NONSELECT = 1;
	public static int CSR_SELECT = 2;
	public static int CSR_CALLABLE = 3;
	/**
	 * These letters select the cursor or package kind passed to con.getSecNum, con.setSecNum and
	 * con.createPakageName.
	 */
	public static String CSR_CLOSE_STR = "A";
	public static String CSR_PRESERVE_STR = "B";
	public static String CSR_STOREPROC_STR = "C";
	
    public static int PREPARED_STMT = 0;
    public static int CALLABLE_STMT = 1;

	// procedure name parsed from the CALL statement
	public String ProcedureName;
	/**
	 * Filled by setPackageSet with one entry per result set of a procedure call. getNextResultType
	 * steps through it, taking one entry per call.
	 */
	protected ddmPkgCsn [] multiplePackageSet;
	/**
	 * multipleResultSetCount holds the entries not yet handed out, and multipleResultSetIndex
	 * holds the 1-based position of the last one handed out.
	 */
	int multipleResultSetCount = 0;
	int multipleResultSetIndex = 0;
	ddmDss drdaApi ;
	
	// current connection
	protected DB2ImplConnection con;
	// column info
	protected String [] columnInfo;
	// package Csn ID
	protected byte [] procPackNameCsn;
	/**
	 * Package id returned by DrdaPrepareStmt, or built by createPakageName for calls. It is passed
	 * to open and execute and is the default package for result sets.
	 */
	protected byte [] PackNameCsn;
	// current statement type
	public int stmtType = CSR_UNUSED;
	// current cursor type
	public String cursorType = CSR_CLOSE_STR;
	// public flag has result set
	public boolean hasResultSet;
	// withhold cursor flag
	public boolean WithHoldCursor;
	// block cursor flag
	public boolean blockCursor;
	// prepare statement
	protected boolean isPrepared;
	// close the cursor
	protected boolean closed;
	// trans mode
	protected boolean inTransaction; 
	// the lastest temp Resultset
	protected DB2ImplResultSet tempRs;
	// rows affected count
	protected int affectedCount;
	/**
	 * Keeps the last real update count so that getNextRowsAffectedCount can still return it after
	 * affectedCount has been reset to -1.
	 */
	protected int storedAffectedCount;
	// query columns count
	protected int queryColumnCount;
	// parameter count
	protected int paramCount;
	// current SQL code
	protected ddmSqlCaGroup sqlCa;
	// current columns
	protected DB2Columns columns;
	
	// data provider
	protected DB2BufferedDataProvider dp;
	// data reader
	protected UtilByteOrderedDataReader dr;
	// data consumer
	protected DB2BufferedDataConsumer dc;
	// data writer
	protected UtilByteOrderedDataWriter dw;
	
	//---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	// create new statement and set flag
	DB2ImplStatement(DB2ImplConnection con,int resultSetType,int resultSetConcurrency) {
		// The statement starts with no section, no pending result and affectedCount -1, which
		// getNextResultType reads as "no update count".
		this.con = con;
		isPrepared = false;
		// The WITHHOLDCURSORS property decides whether SELECT cursors later switch to type "B".
		// updateTransaction also checks it to keep the cursor open across a commit.
		WithHoldCursor = con.getBooleanProperty("WITHHOLDCURSORS");
		blockCursor = false;
		closed = false;
		inTransaction = false;
		affectedCount = -1;
		storedAffectedCount = -1;
		columns = new DB2Columns();
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public void addWarning(int reason, String SQLstate, int vendorCode) {
		warnings.add(reason, SQLstate, vendorCode);
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	void bindCallParameters(String procName) throws SQLException {
		// The schema defaults to the USER property. A qualified name is split at its first dot
		// only when the dot is not the first character. Example: "PAY.CALC" gives schema PAY and
		// procedure CALC.
		String schema = con.getStringProperty("USER");
		// call getProcedureColumns to get parameter info
		int idot = procName.indexOf(".");
		if (idot > 0) {
			schema = procName.substring(0, idot);
			procName = procName.substring(idot + 1);
		}

		// create a filter descriptor
		//	---------------------------------------------------------
		int filterColumnOrdinals[] = { 
			1, // Catalog
			2, // Schema
			3, // ProcedureName
			4, // Column Name
		};
		// The catalog filter is the empty string and is not flagged as a pattern. Schema,
		// procedure name and "%" for the column name are matched as patterns, so every column of
		// the procedure is selected.
		Object filters[] = { 
			"", // No catalogs
			schema,
			procName,
			"%"
		};
		// Element 0 keeps the array default of false, which keeps the catalog filter literal.
		boolean filterPatterns[] =
			new boolean[4];
		filterPatterns[1] = true;
		filterPatterns[2] = true;
		filterPatterns[3] = true;
		BaseResultSetFilterDescriptor filterDescriptor = new BaseResultSetFilterDescriptor(
			filterColumnOrdinals,
			filters,
			filterPatterns);

		//	create a sort descriptor
		//	---------------------------------------
		int[] sortColumnOrdinals = {
			2, // Schema
			3 // ProcedureName
		}; 
		BaseResultSetSortDescriptor sortDescriptor =
			new BaseResultSetSortDescriptor(
				sortColumnOrdinals
		);

        // generate the procedure columns query
		String procedurecolumnsSQL = DB2ImplDatabaseMetaData.getProcedureColumnsString(
					filterDescriptor,
					sortDescriptor);

		// call get..
		DB2ImplStatement stmt = (DB2ImplStatement)con.createImplStatement(
						1000,
						1003);
		// The metadata SQL is installed without calling prepare, so execute on this helper takes
		// the unprepared path and classifies the text by its verb.
		stmt.resetSQL(
			new BaseSQL(
				procedurecolumnsSQL,
				con.quotingChar,
				new DB2EscapeTranslator(),
				con.exceptions));


        stmt.execute();
        // 2 is the result-set code produced by getNextResultType.
        if (stmt.getNextResultType() == 2)
        {
            BaseImplResultSet rs = stmt.getNextResultSet();
			Vector callVec = new Vector();

			// The loop repeats while positionCursor(0) returns true. On each pass it reads columns
			// 5, 7 and 12 as strings into a three-element array.
			while (rs.positionCursor(0)) {
                 BaseData d1 = rs.getData(5,BaseData.STRING);
                 BaseData d2 = rs.getData(7,BaseData.STRING);
                 BaseData d3 = rs.getData(12,BaseData.STRING);
 
                 String col1 = (String)d1.getData(BaseData.STRING,con.exceptions);
                 String col2 = (String)d2.getData(BaseData.STRING,con.exceptions);
                 String col3 = (String)d3.getData(BaseData.STRING,con.exceptions);
				 
                 String [] callParm = new String[3];

                 callParm[0] = col1;
                 callParm[1] = col2;
                 callParm[2] = col3;

                 callVec.add(callParm);
			}     
 
			for (int i = 0; i < callVec.size(); i++) {
				String[] callParm = (String[])callVec.elementAt(i);
				// callParm has column info
			}	
		}
		// Closing the helper statement releases its section and deregisters it from the
		// connection.
		stmt.close();
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	// clear the statement object
	protected void clear() throws SQLException {
		boolean hadResultSet = hasResultSet;
		
		// A result that is pending but not yet built as an object is created here just so it can
		// be closed. getNextResultSet also clears hasResultSet and the column count for
		// non-callable statements.
		if (hasResultSet && tempRs == null) {
			tempRs = (DB2ImplResultSet) getNextResultSet();
		}
		
		if (tempRs != null) {
			tempRs.close();
			tempRs = null;
		}
		hasResultSet = false;

		// Under autocommit, a statement that used a block cursor is committed as soon as its
		// result is discarded.
		if (blockCursor && con.inAutoCommit()) {
			con.commit();
		}
	}
	
    //---------------------------------------------------------------------------------
    //   clear and release all the resources
    //---------------------------------------------------------------------------------
	public void close() throws SQLException {
		// The release steps run only once. Later calls skip them but still null the fields below.
		if (!closed) {
			clear();
			hasResultSet = false;
			
			// Under autocommit, a non-select statement that was prepared or used a block cursor is
			// committed when its cursor type is "A" or "C". A failed commit is ignored so that the
			// section release and deregistration still happen.
			if ( stmtType != CSR_SELECT &&
			    (blockCursor || isPrepared) &&
				(cursorType.equals(CSR_CLOSE_STR) ||
				 cursorType.equals(CSR_STOREPROC_STR) ) ) {
				if (con.inAutoCommit()) {
					try {
						con.commit();
					} catch ( SQLException ignore ) { }
				}
			}
			
			// Only type "A" sections go back to the connection marked CSR_UNUSED. Sections of type
			// "B" and "C" stay as they are.
			if ( iSecNumb > 0 ) { // has been used
				if (cursorType.equals(CSR_CLOSE_STR)) {
					con.setSecNum(iSecNumb, CSR_UNUSED, cursorType);		
				}
			}
			con.deregisterStatement(this);
		}
		// The statement state is dropped here, so the object cannot be executed again after close.
		closed = true;
		warnings = null;
		PackNameCsn = null;
		tempRs = null;
		sqlCa = null;
		columns = null;
		multiplePackageSet = null;
		multipleResultSetCount = 0;
	}
	
    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public BaseColumns describeColumns(
		BaseColumns dmdCols) throws SQLException {
		// With no metadata columns supplied, the description of the open result set is preferred.
		// Without one, the columns from the describe step are returned.
		if (dmdCols == null) {
			if (tempRs != null) {
				return  tempRs.getColumnDescriptions();
			} else {
				return getColumnsDesc();
			}
		} else {
			// Supplied metadata columns are checked only for their count against the open result
			// set, and are then returned unchanged.
			BaseColumns descCols = null;
			if (tempRs != null) {
				descCols = tempRs.getColumnDescriptions();
				if (dmdCols.count() != descCols.count()) {
					throw new SQLException(
						"DatabaseMetaDataResultSet's columns mistmatch");
				}
			}

			return dmdCols;
		}
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	/**
		This method prepares and/or executes the given SQL statement.
	*/
	public void execute() throws SQLException { // for statement
		// The prepared path reuses the statement type, section and package id that prepare set.
		if (isPrepared) {
			executePrepared();
		} else {
			clear();

			// get the SQL string set during prepare
			String sqlVerb = sql.getVerb();
			String sqlStr = sql.getFormatted();

			// Here a CALL counts as callable only when the SQL type is 0 and the verb contains
			// "CALL". A callable on this unprepared path falls into the second branch and runs
			// through executeUpdate.
			setStmtType(sqlStr, sqlVerb);

			if (stmtType == CSR_SELECT) {
				// Cursor type "B" is kept on the field and is not reset to "A" by later SELECT
				// executions.
				if(WithHoldCursor == true) {
					cursorType = CSR_PRESERVE_STR;
				}
				
				// Once a section has been assigned, it is reused for every later execution of this
				// statement.
				if (iSecNumb <= 0) {
					iSecNumb = con.getSecNum(cursorType);
				}				
				executeQuery(sqlStr);
			} else if (stmtType != CSR_UNUSED) {
				cursorType = CSR_CLOSE_STR;
				if (iSecNumb <= 0) { 
					iSecNumb = con.getSecNum(cursorType); 
				}
				executeUpdate(sqlStr);
			}
		}
	}
	
    //---------------------------------------------------------------------------------
    //   
    //---------------------------------------------------------------------------------
	// executes the prepared statement package
	protected void executePrepared() throws SQLException {
		// clear discards any result still open from the previous execution before the new one
		// starts.
		clear();

		if (stmtType == CSR_SELECT) {
			hasResultSet =  ddmDss.DrdaOpenQuery(this, PackNameCsn, paramCount);
		} else if (stmtType != CSR_UNUSED) {
			hasResultSet = false;
			// A return of 1 means the statement produced a result set. A negative return leaves
			// affectedCount as clear left it.
			int ret  = ddmDss.DrdaExcSqlStt(this, PackNameCsn, paramCount);
			if (ret == 1) {
				hasResultSet = true;
			}
			// update affectedCount if success
			if (ret >= 0 && sqlCa != null
					&& !hasResultSet && sqlCa.sqlCaXGroup != null) {
				// When the statement does not produce a result set, element 3 of the extended
				// SQLCA is used as the row count.
				affectedCount = sqlCa.sqlCaXGroup.getErr(3);
			}		
		}
	}

    //---------------------------------------------------------------------------------
    //   
    //---------------------------------------------------------------------------------
	protected void executeQuery(String sqlStr) throws SQLException {
			
		// Three server exchanges in a fixed order. The prepare returns the package id, the
		// describe needs that id to report the column count, and the open starts the cursor with a
		// parameter count of 0.
		PackNameCsn = ddmDss.DrdaPrepareStmt(this,  sqlStr, iSecNumb);
		
		// gets the number of columns for the query
		int colCount = ddmDss.DrdaDescribeStmt(this, PackNameCsn);
		setColumnCount(colCount);
		
		hasResultSet = ddmDss.DrdaOpenQuery(this, PackNameCsn, 0);	
	}

	//--------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	protected void executeUpdate(String sqlStr) throws SQLException {
 		int ret = ddmDss.DrdaExcSqlImm(this,
										sqlStr,
										iSecNumb,
										0);// usePkg
		// The count is read only on a zero return, from the SQLCA that DrdaExcSqlImm stored
		// through setSqlCa.
		if (ret == 0 && sqlCa.sqlCaXGroup != null) {
			affectedCount = sqlCa.sqlCaXGroup.getErr(3);
	 	}
		// Under autocommit, every immediate statement, including a callable run on this path, is
		// committed right away.
		if (con.inAutoCommit()) {
			con.commit();
		}
	}
	
    //---------------------------------------------------------------------------------
	// fire when statement object will be released
	//---------------------------------------------------------------------------------
	protected void finalize() throws Throwable {
		// The closed guard in close keeps this from repeating the release steps for a statement
		// the caller already closed.
		close();
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public int getColumnCount() {
		return queryColumnCount;
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public DB2Columns getColumnsDesc() {
		return columns;
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public DB2ImplConnection getConnection() throws SQLException {
		return con;
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public BaseImplResultSet getNextResultSet() throws SQLException {
		DB2ImplResultSet rs = null;
		// A column count left by describe also counts as a pending result, so a described query
		// yields a result set object.
		if (hasResultSet || getColumnCount() > 0) {
			byte [] rsPack = null;
			// A callable statement with a package set reads from the cursor that getNextResultType
			// last selected into procPackNameCsn.
			if(stmtType == CSR_CALLABLE && multiplePackageSet != null) {
				rsPack = procPackNameCsn;
			} else {
				rsPack = PackNameCsn;
			}
			rs = initResultSet(rsPack);				
		}
		// For statements other than calls the result can be taken once. A second call finds both
		// flags cleared and returns null.
		if (stmtType != CSR_CALLABLE) {
			hasResultSet = false;
			setColumnCount(0);
		}
		return rs;
    }

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public int getNextResultType() throws SQLException {
		// The result codes are 2 for a result set, 3 for an update count and 1 for neither.
		int rsType = 0;
		if (stmtType  == CSR_CALLABLE) {
			boolean moreResults = false;
			int idx = 0;
			// Each call moves to the next package entry. With two entries, getResultSetIndex gives
			// 1, then 2, then 0, so the third call reports no more results.
			if( multiplePackageSet != null) {
				moreResults = true;
				idx = getResultSetIndex();
				if (idx > 0) {
					procPackNameCsn = multiplePackageSet[idx - 1].getPkgNameCsn();
					// each result set has its own cursor and columns
					columns = multiplePackageSet[idx - 1].columns;
					// tempRs is cleared so that initResultSet builds a new result set from this
					// entry's columns and cursor.
					tempRs = null;
					hasResultSet = true;
				} else {
					moreResults = false;
				}
			}

			if( !moreResults) {
				procPackNameCsn = null;
				hasResultSet = false;
				if ( idx > 1 ) {
					affectedCount = -1;
				}
			}
		}

		if (hasResultSet || getColumnCount() > 0) {
			// result set
			rsType = 2;
		} else {
			if (affectedCount >= 0) {
				// update count
				rsType = 3;
			} else {
				// neither result set nor update count
				rsType = 1;
			}
		}
		return rsType;
    }

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public int getNextRowsAffectedCount() throws SQLException {
		// Example: with affectedCount at 5, this returns 5 and resets affectedCount to -1. A
		// second call finds -1 and returns the stored 5 again.
		if (affectedCount != -1) {
			storedAffectedCount = affectedCount;
		}
		affectedCount = -1;
		return storedAffectedCount;
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public byte[] getPackageId() {
		return PackNameCsn;
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	int getResultSetIndex() {
		// With a count of 2, successive calls return 1 (count 1), then 2 (count 0), then 0 from
		// then on.
		int idx = 0;
		if (multipleResultSetCount == 0) {
			return 0;
		}

		// Returns 1, 2, ... for the entries of the package set, then 0.
		idx = ++multipleResultSetIndex;
		multipleResultSetCount -- ;
		return idx;
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public int getStmtType() {
		return stmtType;
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public boolean inTransactionMode() {
		return inTransaction;
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public DB2ImplResultSet initResultSet(byte [] rsPack) throws SQLException {
		// At most one result set object exists per statement. Repeated calls return the same
		// object until clear, close or getNextResultType drops it.
		if (tempRs == null) {
			tempRs = new DB2ImplResultSet();
			// A null package falls back to the statement's own PackNameCsn.
			if(rsPack == null) {
				tempRs.setup(this, columns, PackNameCsn);
			} else {
				tempRs.setup(this, columns, rsPack);
			}
			// When the server opened no cursor, the result set is marked closed from the start.
			if (!hasResultSet) {
				tempRs.setCloseState(true);
			}
		}

		return tempRs;
	}

    //---------------------------------------------------------------------------------
    //  prepare the statement
    //  1. set the statement type to CSR_SELECT or CSR_NONSELECT or CSR_CALLABLE
    //  2. set parameter count
    //  3. build procedure or select/update/delete statement package
    //  
    //---------------------------------------------------------------------------------
	public void prepare() throws SQLException {
		// The flag is set before anything else, so execute takes the prepared path even if a later
		// step throws.
		isPrepared = true;
		String sqlVerb = sql.getVerb();
		String sqlStr = sql.getFormatted();
		setStmtType(sqlStr, sqlVerb);

		if ( stmtType == CSR_CALLABLE ) {
			// set procedure name and parameter count
			int startName = sqlStr.indexOf("{");
			int endName   = sqlStr.indexOf("}");
			if ( startName > -1 ) {
				sqlStr = sqlStr.substring(1);
			}
			if ( endName > -1 ) {
				sqlStr = sqlStr.substring(0, sqlStr.length()-1);
			}
			// Adding 5 skips the four letters of CALL and the one character after them. Example:
			// "CALL PAY.CALC (?,?)" yields "PAY.CALC ", which the trim below reduces to
			// "PAY.CALC".
			startName = sqlStr.indexOf("CALL") + 5;
			endName   = sqlStr.indexOf("(");
			ProcedureName = "";
			if ( endName < 0 ) {
				ProcedureName = sqlStr.substring(startName);
			} else {
				ProcedureName = sqlStr.substring(startName, endName);
			}
			if (ProcedureName != null ){
				ProcedureName = ProcedureName.trim();
			}
			paramCount = sql.getParameterCount();
			ProcedureName = con.fixPropertyWidth("ProcedureName", ProcedureName, 18);
			cursorType = CSR_STOREPROC_STR;
			// every call runs the one CALL statement of package C, its section 1
			iSecNumb = 1;
			
			// No prepare exchange takes place for a call. The package id is built locally from
			// type "C" and section 1.
			PackNameCsn = con.createPakageName((short)0x2113, CSR_STOREPROC_STR, iSecNumb);			
		} else {
			paramCount = sql.getParameterCount();

			// Non-hold SELECTs and all non-selects keep the field's current cursor type, which is
			// "A" unless changed earlier.
			if (stmtType == CSR_SELECT && WithHoldCursor) {
				cursorType = CSR_PRESERVE_STR;
			}
			
			// Each prepare asks the connection for a fresh section, whatever section the statement
			// held before.
			iSecNumb = con.getSecNum(cursorType);
			
			// send sql packet and get package csn id
			PackNameCsn = ddmDss.DrdaPrepareStmt(this,  sqlStr, iSecNumb);
			// gets the number of columns for the query
			int colCount = ddmDss.DrdaDescribeStmt(this, PackNameCsn);					
			setColumnCount(colCount);	
		}
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public void readFdoDescriptions(byte [] pDesc) throws SQLException {
        // The provider and reader are stored in fields, replacing any from an earlier parse.
        dp = new DB2BufferedDataProvider(pDesc);
        dr = new UtilByteOrderedDataReader(dp);
        BaseParameters params = null;
        if (parameterSets == null) return;

        // Only the first parameter set receives the descriptions. Parse failures are printed
        // rather than thrown.
        params = (BaseParameters)parameterSets.get(0);
		try {
        	DB2Packet.setDesc(dr, params, paramCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//---------------------------------------------------------------------------------
    //  read the parameter data of fdo format data
    //---------------------------------------------------------------------------------
	public void readFdoParameterData(byte [] pData) throws SQLException {
        dp = new DB2BufferedDataProvider(pData);
        dr = new UtilByteOrderedDataReader(dp);
		try {
			// read FDO(formatted data object)
			BaseParameters      params = null;
			if (parameterSets == null) return;
			
	        int len = pData.length;
			// first byte is the null indicator, followed by the SQLCA when not null
			byte[] nullBytes = new byte[2]; 
			// A first byte of 255 means no SQLCA follows. Otherwise the SQLCA is parsed and stored
			// before the parameter data.
			nullBytes[0] = dr.readInt8();
			int nullByte = nullBytes[0] & 0xff;
			
			if (nullByte != 255) {
				// Associate SQL code
				ddmSqlCaGroup sqlCaGrp = 
					DB2Packet.processSqlCa(dr, DB2Com.dataEncoding); 
				setSqlCa(sqlCaGrp);
			}
			try {
				nullBytes[1] = dr.readInt8();
			} catch (Exception  e) {
				/* if parameter data does not come with data 
					(FDO length < 2) should return
				*/
				return;
			}
			// A second indicator of 255 means no parameter values follow, so no parameter is
			// changed.
			nullByte = nullBytes[1] & 0xff;
			
			if (nullByte != 255) {
				params = (BaseParameters)parameterSets.get(0);
				// The buffer is sized as the total length minus the two indicator bytes. If an
				// SQLCA was consumed, readBytes returns fewer bytes, and paramData is cut to that
				// count.
				len = len - 2;
				byte[] readerData = new byte[len];
				byte[] paramData = null;
				try {
					len = dr.readBytes(readerData, 0, len);
					paramData = new byte[len];
					System.arraycopy(readerData,0,paramData,0,len);
				} catch (Exception  e) {
					if(len <= 0) {
						return;
					}
				}	
				
				// generate the data offsets from the parameter descriptions
				DB2BufferedDataConsumer dc = new DB2BufferedDataConsumer();
				UtilByteOrderedDataWriter dw = new UtilByteOrderedDataWriter(dc);
				DB2ResultSetCache parameterCache = new DB2ResultSetCache(null, paramData);
			
				// computeColumnOffSets runs over the cached parameter bytes using the parameter
				// descriptions and writes into dc. The buffer of dc then supplies the values
				// extracted below.
				DB2Packet.computeColumnOffSets ( params,
														parameterCache,
														dw,
														params.count(),
														0); 
				// resets the cache to the offsets
				byte[] offSetData = dc.getBuffer();
			
				for( int i = 0; i < paramCount; i++) {
					BaseParameter parm = null;
					// set the parameter values
					parm = params.get(i+1, 2);
					if ( parm != null ) {
						int sqlType = parm.sqlType;
						// data length, negative when null
						int iCount = DB2RecordCache.getCount(parm, offSetData);
						int iOffset = parm.dataOffset;
						int iScale = parm.scale;

						if (iCount < 0) { // null
							parm.setData(null);
							continue;
						}
 
						// Variable-length types copy 2 extra bytes for their length prefix.
						// Example: a VARCHAR with a count of 5 copies 7 bytes, starting one byte
						// past dataOffset.
						int stride = iCount;
						if (sqlType == Types.VARCHAR ||
							sqlType == Types.LONGVARCHAR ||
							sqlType == Types.VARBINARY ||
							sqlType == Types.LONGVARBINARY) {
							// variable length data carries a 2 byte length
							stride = stride + 2;
						} 
						byte [] colData = new byte[stride];
						System.arraycopy(offSetData, iOffset + 1, colData, 0, stride);

						// applies the data to the datatype
						parm.setData(DB2RecordCache.getData(sqlType,
							iScale,
							iCount,
										colData,
							null));
						}
				}
			}
		} catch (Exception   e) {
			e.printStackTrace();
		}
		
	}
	
    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	void resetSQL(BaseSQL sql) {
		this.sql = sql;
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public void setColumnCount(int count) {
		queryColumnCount = count;
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public void setPackageSet(ddmPkgCsn[] packSet) {
		multiplePackageSet = packSet; 
		multipleResultSetCount = multiplePackageSet.length; 
		multipleResultSetIndex = 0;
	}
    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public void setSqlCa(ddmSqlCaGroup sqlca) {
		sqlCa = sqlca;
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	void setStmtType(String sqlStr, String verb) {
		if ( sql.getType() == 1 ) {
			stmtType = CSR_SELECT;
		} else if ( sql.getType() ==  2 ) {
			stmtType = CSR_NONSELECT;
		} else if ( sql.getType() ==  0) {
			if (verb != null) {
				verb = verb.trim().toUpperCase();
				if ( verb.indexOf("SELECT") > -1 ) {
					stmtType = CSR_SELECT;
				} else if ( verb.indexOf("CALL") > -1 ) {
					stmtType = CSR_CALLABLE;
				} else  {
					stmtType = CSR_NONSELECT;
				}
			} else if (sqlStr != null) {
				String parseSql = sqlStr.trim().toUpperCase();	
				if (parseSql.startsWith("SELECT")) {
					stmtType = CSR_SELECT;
				} else {
					stmtType = CSR_NONSELECT;	
				}	
			}
		}	
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public void setTransactionMode(boolean tranMode) {
		inTransaction = tranMode;
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public void updateTransaction(int tranType) {
		if ( tranType == DB2ImplConnection.TRANS_COMMIT ) { 
			if ( tempRs != null ) {
				// Commit does not close HOLD cursors
				if (!WithHoldCursor) {
					tempRs.setCloseState(true);
				}
			}
		} else if ( tranType == DB2ImplConnection.TRANS_ROLLBAK ) { 
			if ( tempRs != null ) {
				tempRs.setCloseState(true);
			}
		}
		
	}

    //---------------------------------------------------------------------------------
    //  writes the FDO descriptors of the parameter sets
    //---------------------------------------------------------------------------------
	public byte [] writeFdoDescriptors() throws SQLException {
		byte [] fdoDsc = null;
		boolean setCPT = false;
		// descriptors are split into groups of 84 parameters
		int paramDiv = paramCount / 84;
		if (paramDiv > 0) {
			setCPT = true;
		}
		// Example with 200 parameters: paramDiv becomes 2 and then 1 after the decrement, and
		// paramMod is 32. At j=84 a 0xff header is written, and at j=168 a 3*32+3 = 99 header is
		// written. With exactly 84 parameters the loop never reaches j=84, so only the first 0xff
		// header is written.
		int paramMod = paramCount % 84;
		--paramDiv;

		// Three bytes per parameter plus a three-byte header. This is written as a single byte, so
		// a set split into groups of 84 uses the full group length 0xff.
		int setLen = setCPT ? 0xff : paramCount * 3 + 3;
		dc = new DB2BufferedDataConsumer();
		dw = new UtilByteOrderedDataWriter(dc);
		int		bufIdx = 0;
		
		try {
		if (parameterSets != null) {
			// Each parameter set in a batch gets its own header and its own six-byte trailer.
			Enumeration enumeration = parameterSets.elements(); 
			while (enumeration.hasMoreElements()) {
				BaseParameters params = (BaseParameters) enumeration.nextElement();

				// CP		
				dw.writeInt8(setLen);
				dw.writeInt8(118);   	// CP
				dw.writeInt8(208); 
		
				Object [] paramValues = new Object[paramCount];
			
				for( int j = 0; j < paramCount; j++) {
					if (setCPT && j >= 84
						&& j % 84 == 0) {
						int cptLen = 0;
						if (paramDiv > 0) {
							cptLen = 0xff;
						} else {
							if (paramMod > 0) {
								cptLen = 3 * paramMod + 3;
							}
						}
						if ( cptLen > 0 ) {
							dw.writeInt8(cptLen);
							dw.writeInt8(118);   
							dw.writeInt8(0); 
						}
						--paramDiv;          
					}
	
 					boolean	isNullable = true;
					boolean isNull = false;
					int idx = j + 1;
					int	jdbcType = 0;
					// When the first lookup finds nothing, the parameter is taken from the second
					// lookup and described as null.
					BaseParameter param = params.get(idx, 1);
					if (param == null) {
						param = params.get(idx, 2);
						isNull = true;
					}

					if (param == null) {
						throw new SQLException(
						new StringBuffer("Parameters (").append(idx)
							.append(") Not set").toString());
					}
					jdbcType = param.sqlType;
					int db2Type = 0;
					int len = 0;
					int scale = 0;
				
					// A negative scale is written as 0.
					if( param.scale < 0 )
						scale = 0;
					else
						scale = param.scale;
					
					if (!isNull && param.type == BaseData.NULL) {
						isNull = true;
					}	
					
					// CHAR, BINARY and the Integer.MAX_VALUE placeholder are taken as unspecific
					// and re-derived from the stored value's base type.
					if(	jdbcType == Types.CHAR || 
						jdbcType == Types.BINARY || 
						jdbcType == Integer.MAX_VALUE) 
					{
						jdbcType = ddmDss.Base2JdbcType(param.type);
					}	

					if (!isNull) { 
						paramValues[j] = param.getData( param.type, con.exceptions);
					}

					if(paramValues[j] == null) {
						isNull = true;
					} else {
						// The variable-length types are resized to fit the actual value. Example:
						// 20 characters become CHAR, 300 become VARCHAR and 40000 become
						// LONGVARCHAR.
						if(	jdbcType == Types.VARCHAR || 
							jdbcType == Types.VARBINARY || 
							jdbcType == Types.LONGVARBINARY || 
							jdbcType ==  Types.LONGVARCHAR) 
						{
							String sVal = null;
							byte[] bVal = null;
							int pLen    = 0;
							boolean isBinary = false;
							
							switch ( jdbcType ) {
								case Types.LONGVARBINARY :
								case Types.VARBINARY :
									bVal = (byte[]) paramValues[j];
									pLen = bVal.length;
									isBinary = true;
									break;
								case Types.VARCHAR :
								case Types.LONGVARCHAR :
									sVal = (String)paramValues[j];
									pLen = sVal.length();
									break;
							} // end switch
					
							if ( pLen <= 254 ) {
								if (isBinary) {
									jdbcType = Types.BINARY;
								} else {
									jdbcType = Types.CHAR;
								}
							} else if ( pLen <= 32672 ) {
								if (isBinary) {
									jdbcType = Types.VARBINARY;
								} else {
									jdbcType = Types.VARCHAR;
								}
							} else if ( pLen > 32672 ) {
								if (isBinary) {
									jdbcType = Types.LONGVARBINARY;
								} else {
									jdbcType = Types.LONGVARCHAR;
								}
							}
							// The chosen type is stored back into the parameter.
							// writeFdoParamerterData reads sqlType, so descriptors must be written
							// before the data for both to agree.
							param.sqlType = jdbcType;
						}	
					}
				
					// jdbc2DrdaType returns the DRDA type code in element 0 and its maximum length
					// in element 1.
					int [] type = ddmDss.jdbc2DrdaType(jdbcType, isNullable);
					db2Type = type[0];
					len =  type[1];
					// sqlType
					dw.writeInt8(db2Type);
				
					// length and scale
					if (     jdbcType == Types.CHAR
					      || jdbcType == Types.VARCHAR
					      || jdbcType ==  Types.LONGVARCHAR) 
					{
						
						if (!isNull) {
							// character data
							String val = (String) paramValues[j];
							// The length written is the actual string length when it is shorter
							// than the maximum. A longer value is rejected.
							if (val.length() < len) {
								len = val.length();
							} else if (val.length() > len) {
								throw new SQLException ("Invalid parameter length");
							}
						}	
						// length
						dw.writeInt16(len);
					} else if (jdbcType ==  Types.BINARY
					         || jdbcType == Types.VARBINARY
					         || jdbcType ==  Types.LONGVARBINARY) 
					{
						if (!isNull) {
							// Binary (object)
							byte[] val = (byte[]) paramValues[j];
							if (val .length <  len) {
								len = val .length;
							} else if (val .length >  len) {
								throw new SQLException ("Invalid parameter length");
							}
						}
						// length
						dw.writeInt16(len);
					} else if( jdbcType == Types.DECIMAL 
					      || jdbcType == Types.NUMERIC)// D TYPE  
					{
						if (!isNull) {
							// Precision counts the digits only. Example: -12.345 has a 7-character
							// string, minus the sign and minus the point gives a precision of 5
							// with a scale of 3. A null decimal with scale 2 is described with a
							// precision of 4.
							BigDecimal dec  = (BigDecimal) paramValues[j];
							// get the precision and scale needed to write this
							scale = dec.scale();
							String decStr = dec.toString();
							len = decStr.length();
							if (decStr.startsWith("-")) {
								len--;
							}
							if (scale > 0) {
								len--;
							}
						} else {
							if (scale > 0) {
								len = scale+2;
							}
						}					
						dw.writeInt8(len);
						dw.writeInt8(scale);
					} else  {
						// For all other types the scale byte comes before the length byte, the
						// reverse of the decimal order.
						dw.writeInt8(scale);
						dw.writeInt8(len);
					}				
				}	
				dw.writeInt8(6);
				dw.writeInt8(113);
				dw.writeInt8(228);
				dw.writeInt8(208);
				dw.writeInt8(0);
				dw.writeInt8(1);
			}
		}
		fdoDsc = dc.getBuffer();
		} catch (UtilException ue) {
			ue.printStackTrace();
		}

		return fdoDsc;
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	public byte [] writeFdoParamerterData() throws SQLException {
		byte [] fdoDta = null;
		// This local dc hides the field, but the dw field is reassigned because writeParameterData
		// writes through the field. That is how the values land in this buffer.
		DB2BufferedDataConsumer	dc = new DB2BufferedDataConsumer();
		dw = new UtilByteOrderedDataWriter(dc);
		int		bufIdx = 0;
		BaseParameters params = null;

		try {
		if (parameterSets != null) {
			// A single 0 byte precedes the values of all parameter sets.
			dw.writeInt8(0);
         	
			Enumeration enumeration = parameterSets.elements(); 
			while (enumeration.hasMoreElements()) {
				params = (BaseParameters) enumeration.nextElement();
				Object [] paramValues = new Object[paramCount];
				
				for( int j  = 0; j < paramCount; j++) {
					boolean	isNull = false;
					BaseParameter param = params.get(j+1, 1);					
					if (param == null) {
						param = params.get(j+1, 2);
						isNull = true;
					}	
					
					// A parameter found by neither lookup contributes no bytes.
					if ( param != null ) {
						int jdbcType = param.sqlType;
						if (!isNull && param.type == BaseData.NULL) {
							isNull = true;
						}	
						// Only the placeholder type is re-derived here. CHAR and BINARY are taken
						// as left by writeFdoDescriptors.
						if(	jdbcType == Integer.MAX_VALUE) 
						{
							jdbcType = ddmDss.Base2JdbcType(param.type);
						}	
						if ( !isNull ) {
							paramValues[j] = param.getData( param.type, con.exceptions);	
						}
						if(paramValues[j] == null) {
							isNull = true;
						}
						if( isNull ) {
							// Each value has an indicator byte in front: 255 for null, 0 when data
							// follows.
							dw.writeInt8(255);
						} else {
							dw.writeInt8(0);
							writeParameterData(paramValues[j], jdbcType);
						}
					}
				} 
			}  
		}
		fdoDta = dc.getBuffer();
		} catch (UtilException ue) {
			ue.printStackTrace();
		}
		return fdoDta;
	}

    //---------------------------------------------------------------------------------
    //
    //---------------------------------------------------------------------------------
	private void writeParameterData( Object data, int jdbcType  ) throws SQLException {

		if ( dw == null )
			return;
		// Each call first resets the writer to the server's byte order, because the
		// variable-length cases leave it big-endian for their length prefix and data.
		if (!DB2Com.isInBigEndian) {
			dw.setToLittleEndian();
		}

		try {
			switch( jdbcType ) {
			case Types.BINARY :
							dw.writeBytes( (byte[]) data );
				break;
			case Types.VARBINARY :
			case Types.LONGVARBINARY :
				{
					byte[] byteData = (byte[]) data; 
					if (!DB2Com.isInBigEndian) {
						dw.setToBigEndian();
					}
					// 2 byte length followed by the data
					dw.writeInt16(byteData.length);
					dw.writeBytes( byteData );
				}
				break;
			case Types.CHAR :
				{
					String s = (String) data;
					dw.writeASCIIString(s);
				}
				break;
			case Types.VARCHAR :
			case Types.LONGVARCHAR:
				{
					String s = (String) data;
					s.getBytes();
					if (!DB2Com.isInBigEndian) {
						dw.setToBigEndian();
					}
					dw.writeASCIIStringWithLength(s);
				}
				break;
			case Types.SMALLINT:
				// SMALLINT is written in the server's byte order.
				if( !DB2Com.isInBigEndian) {
					dw.setToLittleEndian();
				}
				Short sInt = (Short)data;
				dw.writeInt16(sInt.shortValue());
				break;
			case Types.INTEGER:
				Integer myInt = (Integer) data;
				dw.writeInt32(myInt);
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				BigDecimal dec  = (BigDecimal) data;
				boolean negative = false;
				boolean hasDecimal = false;
				boolean isOddLength = false;

				// Packed decimal, two digits per byte, with the sign in the last low nibble.
				// Example: -12.34 is stripped to "1234" and padded to "12340", which gives 3
				// bytes: 0x01, 0x23, 0x4D, where D marks a negative value.
				String decStr =  dec.toString();
				int decScale = dec.scale();
				int decLen  = decStr.length();
				if ( decScale > 0) {
					int dotIdx = decStr.indexOf(".");
					String tmpStr1 = null;
					String tmpStr2 = null;
					if ( dotIdx > 0 ) { // any point 
						hasDecimal = true;
						tmpStr1 = decStr.substring(0, dotIdx);
						if ( dotIdx < decLen ) {
							tmpStr2 = decStr.substring(dotIdx + 1);
						}
						decStr = new StringBuffer(tmpStr1).append(tmpStr2).toString();
					} else if (dotIdx == 0) {
						decStr = decStr.substring(0);
					}
				}
				if ( decStr.startsWith("-") ) { // take care of -
					decStr = decStr.substring(1);
					negative = true;
				}

				// For an odd digit count the appended "0" fills the slot that the sign nibble
				// replaces. Example: 12.3 becomes "1230" and packs to 0x12, 0x3C.
				int significantDigits  = decStr.length(); 
				if ( significantDigits % 2 != 0 ) { // odd
					isOddLength = true;
				}
				// add appendix to make the even length
				decStr = new StringBuffer(decStr).append("0").toString();
				
				int idx =  decLen = decStr.length();
				if ( isOddLength ) --significantDigits;
				// The byte count is the even digit count divided by 2, plus 1. For "1234" that
				// gives 3 bytes.
				int displaySize = significantDigits/2+1;

				byte [] decBytes = new byte[displaySize];
				byte bL, bH = 0;
				int  iH, iL = 0;

				int twoDigits = 0;
				for ( int i = (displaySize - 1); i >= 0; i--) {
					bH = ((byte)(0x0));
					bL = ((byte)(0x0));
					if ( idx > decLen ) {
						continue;
					}
					if ( idx > 0 ) {
						iL = (int)decStr.charAt(--idx); 
						bL = (byte)(iL);
					}
					if ( idx > 0 ) {
						iH = (int) decStr.charAt(--idx); 
						bH = (byte) iH;
					}

					// Only the low four bits of each digit character are kept, which turns '0'
					// through '9' into the values 0 through 9.
					iH = ((int)bH & 0x0f);
					iL = ((int)bL & 0x0f);
					if ( i == displaySize - 1 ) { 
						// the last byte carries the sign nibble
						if ( negative ) {
							iL = 0x0D;
						} else {
							iL = 0x0C;
						}
						twoDigits = (iH << 4) + iL;
						decBytes[i] = (byte)twoDigits;
					} else {
						twoDigits = (iH << 4) + iL;
						decBytes[i] = (byte)twoDigits;
					}
				}
				dw.writeBytes(decBytes);
				break;
			// BIT and TINYINT go as SMALLINT. NULL and unlisted types write no bytes, although a 0
			// indicator byte has already been emitted for them.
			case Types.BIT:
				// BIT is written as a 16-bit 1 or 0.
				dw.writeInt16(((Boolean)data).booleanValue() ? 1 : 0);
				break;
			case Types.TINYINT:
				dw.writeInt16(((Number)data).intValue());
				break;
			case Types.BIGINT:
				dw.writeInt64(((Number)data).longValue());
				break;
			case Types.REAL: {
 				Float fValue = (Float)data;
				dw.writeIEEE32BitFloat (fValue);
				}
				break;
			case Types.FLOAT:
			case Types.DOUBLE: {
				Double dValue = (Double)data;
				dw.writeIEEE64BitDouble (dValue);
				}
				break;
			case Types.DATE:
				{
					Date dt = (Date)data;
					String DateValue = dt.toString();
					// Date.toString gives yyyy-mm-dd, written with the platform default charset.
					dw.writeBytes(DateValue.getBytes());
				}
				break;
			case Types.TIME:
			{
				Time tm = (Time)data;
				StringBuffer sb = new StringBuffer(tm.toString());
				char timeDiv = '.';
				// The colons of hh:mm:ss, at indexes 2 and 5, become dots.
				sb.setCharAt(2,timeDiv);
				sb.setCharAt(5,timeDiv);
				String TimeValue = sb.toString();
				dw.writeBytes(TimeValue.getBytes());
			}
			break;
			case Types.TIMESTAMP:
				{
				// yyyy-mm-dd-hh.mm.ss.nnnnnn
				Timestamp ts = (Timestamp)data;
				String TimestampValue = ts.toString();
 
				// The first 20 characters of the timestamp string keep the date, the time to the
				// seconds and the trailing dot, and drop the fraction.
				int tsWithOutNanos  = 20;
				if (TimestampValue.length() > tsWithOutNanos) {
					TimestampValue =
						TimestampValue.substring(0,tsWithOutNanos);
				}
				int nec = ts.getNanos();
				// nine digit fraction with leading zeros
				String nanos = String.valueOf(nec + 1000000000).substring(1);
				int nanosPrec = 6;
				if (nanos.length() <= nanosPrec) {
					//pad on
					while (nanos.length() < nanosPrec) {
						nanos =
							new StringBuffer(nanos).append("0").toString();
					}
				} else {
					//truncate
					nanos = nanos.substring(0,nanosPrec);
				}

				StringBuffer sb = new StringBuffer(
					new StringBuffer(TimestampValue).append(nanos).toString());

				char dateDiv = '-';
				char timeDiv = '.';
				// Index 10, the space between date and time, becomes '-', and the colons at
				// indexes 13 and 16 become '.'.
				sb.setCharAt(10,dateDiv);
				sb.setCharAt(13,timeDiv);
				sb.setCharAt(16,timeDiv);
				
				String TimeStampValue = sb.toString();
				dw.writeBytes(TimeStampValue.getBytes());
				}
				break;
			case Types.NULL:
				break;
			default:
				break;
			}
		} catch ( UtilException ue ) {
		}

  }
// end of implement class
}
