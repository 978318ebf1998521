/*
 * Supplies JDBC database meta-data for a SQL Server connection that talks TDS. It has three
 * sources: fixed capability values, values read from sp_server_info, and a type list read from
 * sp_datatype_info. setup fills the hard-coded defaults after the base class setup, and
 * initializeNonResultSetMetaData then queries sp_server_info and overwrites the fields the server
 * reports. getResultSetSQL only builds strings, passing each argument through
 * valueOfDatabaseMetaDataParam, which quotes it and rewrites JDBC pattern escapes. getTypeInfo and
 * processServerInfo both get the implementation connection from getImplConnection, read rows
 * through TDS request objects, and call removeReference when done.
 */
package cydarex.jrun.db.jdbc.sqlserver;

import cydarex.jrun.db.jdbc.base.BaseConnection;
import cydarex.jrun.db.jdbc.base.BaseImplDatabaseMetaData;
import cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor;
import cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor;
import cydarex.jrun.db.jdbc.base.BaseTableTypes;
import cydarex.jrun.db.jdbc.base.BaseTypeInfo;
import cydarex.jrun.db.jdbc.base.BaseTypeInfos;
import cydarex.jrun.db.jdbc.sqlserver.tds.TDSConnection;
import cydarex.jrun.db.jdbc.sqlserver.tds.TDSExecuteRequest;
import cydarex.jrun.db.jdbc.sqlserver.tds.TDSRPCRequest;

import java.sql.SQLException;
import java.sql.Types;

/**
 * The answers live in fields inherited from BaseImplDatabaseMetaData, such as databaseProductName
 * and the supports flags. This subclass only fills them, either with constants in setup or from
 * server replies in processServerInfo.
 */
public class SQLServerImplDatabaseMetaData extends BaseImplDatabaseMetaData 
{
	private static String footprint = "$Revision:   1.34  $";
	
	/**
	 * Within this class the field is assigned only at the start of processServerInfo and reset to
	 * null in its finally block. Outside that call it therefore holds null.
	 */
	TDSConnection conn;

	// Attribute ids returned by sp_server_info
	public static final int DBMS_NAME                 = 1;
	/**
	 * Only some ids have a case in processServerInfo: DBMS_NAME, DBMS_VER, OWNER_TERM,
	 * QUALIFIER_TERM, IDENTIFIER_CASE, TX_ISOLATION, MULTI_RESULT_SETS, the five length ids,
	 * ACCESSIBLE_SPROC, ACCESSIBLE_TABLES, DROP_COLUMN, DDL_IN_TRANSACTION and MAX_INDEX_COLS.
	 * Rows carrying any other id, such as TABLE_TERM, are read and dropped.
	 */
	public static final int DBMS_VER                  = 2;
	public static final int OWNER_TERM                = 10;
	public static final int TABLE_TERM                = 11;
	public static final int MAX_OWNER_NAME_LENGTH	  = 12;
	public static final int TABLE_LENGTH              = 13;
	public static final int MAX_QUAL_LENGTH           = 14;
	public static final int COLUMN_LENGTH             = 15;
	public static final int IDENTIFIER_CASE           = 16;
	public static final int TX_ISOLATION              = 17;
	public static final int COLLATION_SEQ             = 18;
	public static final int SAVEPOINT_SUPPORT		  = 19;
	public static final int MULTI_RESULT_SETS         = 20;
	public static final int ACCESSIBLE_TABLES         = 22;
	public static final int USERID_LENGTH			  = 100;
	public static final int QUALIFIER_TERM            = 101;
	public static final int NAMED_TRANSACTIONS        = 102;
	public static final int SPROC_AS_LANGUAGE         = 103;
	public static final int ACCESSIBLE_SPROC          = 104;
	public static final int MAX_INDEX_COLS            = 105;
	public static final int RENAME_TABLE              = 106;
	public static final int RENAME_COLUMN             = 107;
	public static final int DROP_COLUMN               = 108;
	public static final int INCREASE_COLUMN_LENGTH    = 109;
	public static final int DDL_IN_TRANSACTION        = 110;
	public static final int DESCENDING_INDEXES        = 111;
	public static final int SP_RENAME                 = 112;
	public static final int REMOTE_SPROC              = 113;
	public static final int SYS_SPROC_VERSION		  = 500;
	
	public SQLServerImplDatabaseMetaData() throws SQLException 
	{
		super();
	}

	/**
	 * Returns the SQL string (mostly system stored procedure calls) that opens
	 * the result set for the given database meta-data request, built from the
	 * restrictions in the filter descriptor. The restrictions are cleared afterwards.
	 * Returns null for unsupported requests.
	 */
	public String getResultSetSQL(int databaseMetaDataResultSet,
							BaseResultSetFilterDescriptor filterDescriptor,
							BaseResultSetSortDescriptor sortDescriptor)
	{
		// The default branch leaves this unchanged, which is how an id without a case ends up
		// returning null.
		String theSql = null;
		// Each procedure call takes positional arguments in a fixed order. A missing separator or
		// a swapped append would shift every later argument into the wrong parameter.
		String comma = ", ";
    	
		switch ( databaseMetaDataResultSet ) 
		{
			// getSchemas	
			case 15:
				// Reads straight from sysusers with no filter argument, so any schema restriction
				// the descriptor holds is ignored and then cleared below.
				theSql = "select name from sysusers where islogin=1";
				break;
 	        case 8:
                // Sends empty name and owner strings with '%' as the third argument; no descriptor
                // restriction is read for this id.
                theSql = "sp_tables '', '', '%'";
				break;
				
			// getTables	
			case 1:
			{
				// Restrictions 1 to 4 hold the catalog, schema pattern, table pattern and a
				// String[] of types. The casts throw ClassCastException if a restriction was
				// stored with another type.
				String catalog   	    = (String)filterDescriptor.getRestriction(1);
				String schemaPattern 	= (String)filterDescriptor.getRestriction(2);
				String tableNamePattern = (String)filterDescriptor.getRestriction(3);
				String[] typesArray     = (String[])filterDescriptor.getRestriction(4);
				
				// sp_tables takes name, owner and qualifier in that order, the reverse of JDBC's
				// catalog, schema, table order. Name and owner go through pattern conversion; the
				// catalog is quoted literally.
				theSql = new StringBuffer("sp_tables ")
						.append( valueOfDatabaseMetaDataParam(tableNamePattern, true) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(schemaPattern, true) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(catalog, false) )
						.append(comma)
						.toString();

				// With a null types array, the bare keyword null is appended as the fourth
				// argument.
				if ( typesArray == null ) 
				{
					theSql = new StringBuffer(theSql).append("null").toString();
				}
				else 
				{
					// A non-null array becomes one double-quoted argument holding a
					// comma-separated list of single-quoted types. Example: catalog "hr", schema
					// null, table "EMP\_%" and types {"TABLE","VIEW"} give sp_tables 'EMP[_]%',
					// null, 'hr', "'TABLE','VIEW'". An empty array gives two double quotes with
					// nothing between.
					theSql = new StringBuffer(theSql).append("\"").toString();
					for ( int i=0; i < typesArray.length; i++ )
					{
						// A null element is written as null inside single quotes. Embedded double
						// quotes are doubled so they do not end the outer double-quoted argument
						// early.
						String tableType = (typesArray[i] == null) ? "null" : typesArray[i].replace("\"", "\"\"");
						theSql = new StringBuffer(theSql).append("'").append(tableType).append("'").toString();
						// Commas go only between elements, never after the last one.
						if (i != typesArray.length - 1) 
						{
							theSql = new StringBuffer(theSql).append(",").toString();
						}
					}	
					theSql = new StringBuffer(theSql).append("\"").toString();
				}
			}
			break;
	
			// The argument order is table, owner, qualifier, column, then the named @ODBCVer = 3.
			// The table, schema and column patterns get escape conversion; the catalog does not.
			case 2:
			{
				// Same restriction layout as the tables request minus the types, with restriction
				// 4 holding the column pattern.
				String catalog           = (String)filterDescriptor.getRestriction(1);
				String schemaPattern     = (String)filterDescriptor.getRestriction(2);
				String tableNamePattern  = (String)filterDescriptor.getRestriction(3);
				String columnNamePattern = (String)filterDescriptor.getRestriction(4);
				
				// getColumns
				theSql = new StringBuffer("sp_columns ")
						.append( valueOfDatabaseMetaDataParam(tableNamePattern, true) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(schemaPattern, true) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(catalog, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(columnNamePattern, true) )
						.append(comma)
						.append( "@ODBCVer = 3" )
						.toString();
 	
			}
			break;

			case 5:
			{
				// sp_stored_procedures gets the procedure pattern, owner pattern and qualifier,
				// with no column argument.
				String catalog            = (String)filterDescriptor.getRestriction(1);
				String schemaPattern      = (String)filterDescriptor.getRestriction(2);
				String procedureNamePattern  = (String)filterDescriptor.getRestriction(3);

				theSql = new StringBuffer("sp_stored_procedures ")
						.append( valueOfDatabaseMetaDataParam(procedureNamePattern, true) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(schemaPattern, true) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(catalog, false) )
						.toString();
			}
			break;
			
			case 6:
			{
				// Same layout and argument order as the columns request, sent to sp_sproc_columns
				// with @ODBCVer = 3 last.
				String catalog             = (String)filterDescriptor.getRestriction(1);
				String schemaPattern       = (String)filterDescriptor.getRestriction(2);
				String procedureNamePattern   = (String)filterDescriptor.getRestriction(3);
				String columnNamePattern      = (String)filterDescriptor.getRestriction(4);

				theSql = new StringBuffer("sp_sproc_columns ")
						.append( valueOfDatabaseMetaDataParam(procedureNamePattern, true) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(schemaPattern, true) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(catalog, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(columnNamePattern, true) )
						.append(comma)
						.append( "@ODBCVer = 3" )
						.toString();
			}
			break;

			case 7:
			{
				// This id keeps catalog, schema and table in restrictions 9 to 11, scope in 1 and
				// nullable in 12, unlike the layout starting at 1 used by the other cases. All
				// three names are quoted literally, with no pattern conversion.
				String catalog        	  = (String)filterDescriptor.getRestriction(9);
				String schemaPattern 	  = (String)filterDescriptor.getRestriction(10);
				String tableNamePattern   = (String)filterDescriptor.getRestriction(11);
				Integer scope             = (Integer)filterDescriptor.getRestriction(1);
				Boolean nullable      	  = (Boolean)filterDescriptor.getRestriction(12);

				// The fourth argument 'R' is fixed for this id; id 18 sends 'V' in the same slot.
				theSql = new StringBuffer("sp_special_columns ")
						.append( valueOfDatabaseMetaDataParam(tableNamePattern, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(schemaPattern, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(catalog, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam("R", false) )
						.append(comma)
						.toString();
 
				// Scope becomes the fifth argument: null or 0 gives 'C', 1 gives 'T', 2 gives 'S'.
				// Example: table "T1", schema "dbo", catalog "db", scope 1 and nullable false
				// produce sp_special_columns 'T1', 'dbo', 'db', 'R', 'T', 'O', @ODBCVer = 3.
				if ( scope == null ) 
				{
					theSql = new StringBuffer(theSql).append( valueOfDatabaseMetaDataParam("C", false) ).append(comma).toString() ;
				}
				else if ( scope.intValue() == 0 ) 
				{
					theSql = new StringBuffer(theSql).append( valueOfDatabaseMetaDataParam("C", false) ).append(comma).toString();
				}
				else if ( scope.intValue() == 1 ) 
				{
					theSql = new StringBuffer(theSql).append( valueOfDatabaseMetaDataParam("T", false) ).append(comma).toString();
				}
				else if ( scope.intValue() == 2 ) 
				{
					theSql =  new StringBuffer(theSql).append( valueOfDatabaseMetaDataParam("S", false) ).append(comma).toString();
				}
				
				// Only a Boolean holding true selects 'U'; both null and false select 'O'.
				if ( nullable != null && nullable.booleanValue()) 
				{	
					theSql = new StringBuffer(theSql).append( valueOfDatabaseMetaDataParam("U", false) ).append(comma).toString();
				}
				else 
				{
					theSql = new StringBuffer(theSql).append( valueOfDatabaseMetaDataParam("O", false) ).append(comma).toString();
				}

				// The named argument has no leading separator because each branch above already
				// appended one.
				theSql = new StringBuffer(theSql).append( "@ODBCVer = 3" ).toString();
			}
			break;
	
			case 18:
			{
				// Uses the same 9 to 11 restriction layout as id 7, but sends no scope or nullable
				// argument.
				String catalog           = (String)filterDescriptor.getRestriction(9);
				String schemaPattern     = (String)filterDescriptor.getRestriction(10);
				String tableNamePattern  = (String)filterDescriptor.getRestriction(11);
				
				theSql = new StringBuffer("sp_special_columns ")
						.append( valueOfDatabaseMetaDataParam(tableNamePattern, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(schemaPattern, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(catalog, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam("V", false) )
						.append(comma)
						.append( "@ODBCVer = 3" )
						.toString();
			}
			break;

			case 16:
			{
				String catalog            = (String)filterDescriptor.getRestriction(1);
				String schemaPattern      = (String)filterDescriptor.getRestriction(2);
				String tableNamePattern      = (String)filterDescriptor.getRestriction(3);
				
				// sp_table_privileges gets pattern-converted table and owner arguments and a
				// literal catalog.
				theSql = new StringBuffer("sp_table_privileges ")
						.append( valueOfDatabaseMetaDataParam(tableNamePattern, true) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(schemaPattern, true) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(catalog, false) )
						.toString();
			}
			break;
			
			case 9:
			{
				String catalog               = (String)filterDescriptor.getRestriction(1);
				String schemaPattern         = (String)filterDescriptor.getRestriction(2);
				String tableNamePattern      = (String)filterDescriptor.getRestriction(3);
				String columnNamePattern     = (String)filterDescriptor.getRestriction(4);
			
				// Unlike id 16, table and owner are passed literally here; only the column pattern
				// gets escape conversion.
				theSql = new StringBuffer("sp_column_privileges ")
						.append( valueOfDatabaseMetaDataParam(tableNamePattern, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(schemaPattern, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(catalog, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(columnNamePattern, true) )
						.toString();
			}
			break;
						
			case 14:
			{
				String catalog      = (String)filterDescriptor.getRestriction(1);
				String schemaPattern = (String)filterDescriptor.getRestriction(2);
				String tableName     = (String)filterDescriptor.getRestriction(3);
				
				// sp_pkeys gets exact names only; none of its three arguments is
				// pattern-converted.
				theSql = new StringBuffer("sp_pkeys ")
						.append( valueOfDatabaseMetaDataParam(tableName, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(schemaPattern, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(catalog, false) )
						.toString();
			}
			break;
	
			case 10:
			{
				// Restrictions 1 to 3 describe the parent table and 4 to 6 the foreign table.
				// sp_fkeys takes the parent triple first, each triple ordered as table, owner,
				// qualifier.
				String parentCatalog      = (String)filterDescriptor.getRestriction(1);
				String parentSchemaPattern= (String)filterDescriptor.getRestriction(2);
				String parentTableName     = (String)filterDescriptor.getRestriction(3);
				String foreignCatalog     = (String)filterDescriptor.getRestriction(4);
				String foreignSchemaPattern= (String)filterDescriptor.getRestriction(5);
				String foreignTableName    = (String)filterDescriptor.getRestriction(6);
				
				theSql = new StringBuffer("sp_fkeys ")
						.append( valueOfDatabaseMetaDataParam(parentTableName, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(parentSchemaPattern, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(parentCatalog, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(foreignTableName, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(foreignSchemaPattern, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(foreignCatalog, false) )
						.toString();
			}
			break;

			case 11:
			{
				String primaryCatalog      = (String)filterDescriptor.getRestriction(1);
				String primarySchemaPattern= (String)filterDescriptor.getRestriction(2);
				String primaryTableName     = (String)filterDescriptor.getRestriction(3);

				// Only the parent side is filled in; the three foreign-side arguments are the
				// literal null.
				theSql = new StringBuffer("sp_fkeys ")
						.append( valueOfDatabaseMetaDataParam(primaryTableName, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(primarySchemaPattern, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(primaryCatalog, false) )
						.append(comma)
						.append( "null, null, null" )
						.toString();
			}
			break;
			
			case 12:
			{	
				String foreignCatalog     = (String)filterDescriptor.getRestriction(1);
				String foreignSchemaPattern= (String)filterDescriptor.getRestriction(2);
				String foreignTableName    = (String)filterDescriptor.getRestriction(3);

				// Mirror of id 11: the parent-side arguments are null, followed by the foreign
				// table's triple taken from restrictions 1 to 3.
				theSql = new StringBuffer("sp_fkeys null, null, null, ")
						.append( valueOfDatabaseMetaDataParam(foreignTableName, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(foreignSchemaPattern, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(foreignCatalog, false) )
						.toString();
			}
			break;

			case 13:
			{
				String catalog 	 = (String)filterDescriptor.getRestriction(1);
				String schemaPattern 	 = (String)filterDescriptor.getRestriction(2);
				String tableNamePattern = (String)filterDescriptor.getRestriction(3);
				// unique and approximate are unboxed below without a check. Restrictions 4 and 14
				// must therefore both be set for this id, or a NullPointerException is thrown.
				Boolean unique   = (Boolean)filterDescriptor.getRestriction(4);
				Boolean approximate   = (Boolean)filterDescriptor.getRestriction(14);

				// The fourth argument '%' is fixed; unique true sends 'Y' and false 'N',
				// approximate true sends 'Q' and false 'E'. Example: table "T", schema "dbo",
				// catalog "db", unique true and approximate false give sp_statistics 'T', 'dbo',
				// 'db', '%', 'Y', 'E'.
				theSql = new StringBuffer("sp_statistics ")
						.append( valueOfDatabaseMetaDataParam(tableNamePattern, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(schemaPattern, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(catalog, false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam("%", false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(unique.booleanValue() ? "Y" : "N", false) )
						.append(comma)
						.append( valueOfDatabaseMetaDataParam(approximate.booleanValue() ? "Q" : "E", false) )
						.toString();
			}
			break;

 			default:
            break;	
		}
		
		// The descriptor is cleared even when no SQL was built, so restrictions must be set again
		// before each call. A null descriptor passes this check; only ids 15, 8 and ids without a
		// case avoid reading it above.
		if ( filterDescriptor != null) 
		{
			filterDescriptor.removeAllRestrictions();
		}
		
		return theSql;
	}

	/**
	 * Returns the supported table types. These are hardcoded, so no
	 * round trip to the server is made.
	 */
	public BaseTableTypes getTableTypes()
	{
		// A new instance is built on every call, holding three entries in this insertion order.
		BaseTableTypes tableTypes = new BaseTableTypes();

		tableTypes.add( "SYSTEM TABLE" );
		tableTypes.add("TABLE");
		tableTypes.add("VIEW");
 
		return tableTypes;
	}

	/**
	 * Runs sp_datatype_info on the server and copies each returned row
	 * into a BaseTypeInfo entry.
	 */
	public BaseTypeInfos getTypeInfo() throws SQLException 
	{
		// The cast assumes the connection is this driver's SQL Server implementation; the TDS
		// connection is taken from its conn field.
		SQLServerImplConnection implConnection = (SQLServerImplConnection)getImplConnection();
		BaseTypeInfos typeInfos = new BaseTypeInfos();
		Object value;

		// The procedure call is sent as text, with the ODBC version fixed at 3.
		TDSExecuteRequest execRequest = new TDSExecuteRequest(implConnection.conn, "sp_datatype_info @ODBCVer=3", true);
		// submitRequest, processReply, the row loop and discardReplyBytes run in this order on the
		// same request object.
		execRequest.submitRequest();
		execRequest.processReply(null);
		
		while(execRequest.getRow(null)) 
		{
			// Column 18 is the highest column read in this loop; columns 16 and 17 are never
			// copied.
			execRequest.getColumnDataForRow(18);
			BaseTypeInfo info = new BaseTypeInfo();
			
			// 1
			info.typeName = (String)execRequest.getColumn(1).getData();

			// 2
			value = execRequest.getColumn(2).getData();
			// Column 2 is cast and unboxed without a null check, so the server must always supply
			// it. shortValue keeps only the low 16 bits.
			info.dataType = new Short( ((Integer)value).shortValue() );
			
			// 3
			info.maxPrecision = (Integer)execRequest.getColumn(3).getData();
			
			// 4
			info.literalPrefix = (String)execRequest.getColumn(4).getData();
			
			// 5
			info.literalSuffix = (String)execRequest.getColumn(5).getData();
			
			// 6
			info.createParams = (String)execRequest.getColumn(6).getData();
			
			// 7
			value = execRequest.getColumn(7).getData();
			// Column 7 follows the same non-null rule as column 2.
			info.nullable = new Short(((Integer)value).shortValue());
			
			// 8
			value = execRequest.getColumn(8).getData();
			// Integer flag columns map to Boolean: null stays null, 0 becomes false and any other
			// value becomes true. The same mapping repeats for columns 10, 11 and 12.
			if ( value == null ) 
			{
				info.caseSensitive = null;
			}
			else if ( ((Integer)value).intValue() == 0 ) //false
			{
				info.caseSensitive = new Boolean(false);	
			}
			else 
			{
				info.caseSensitive = new Boolean(true);
			}
		
			// 9
			value = execRequest.getColumn(9).getData();
			// Column 9 is unboxed directly, so it must be non-null like columns 2 and 7.
			info.searchable = new Short(((Integer)value).shortValue());
			
			// 10
			value = execRequest.getColumn(10).getData();
			if ( value == null ) 
			{
				info.unsignedAttribute = null;
			}
			else if ( ((Integer)value).intValue() == 0 ) //false
			{
				info.unsignedAttribute = new Boolean(false);
			}
			else 
			{
				info.unsignedAttribute = new Boolean(true);
			}

			// 11
			value = execRequest.getColumn(11).getData();
			if ( value == null ) 
			{
				info.fixedPrecScale = null;
			}
			else if ( ((Integer)value).intValue() == 0 ) //false
			{
				info.fixedPrecScale = new Boolean(false);
			}
			else 
			{
				info.fixedPrecScale = new Boolean(true);
			}

			// 12
			value = execRequest.getColumn(12).getData();
			if ( value == null ) 
			{
				info.autoIncrement = null;
			}
			else if ( ((Integer)value).intValue() == 0 ) //false
			{
				info.autoIncrement = new Boolean(false);
			}
			else 
			{
				info.autoIncrement = new Boolean(true);
			}
			
			// 13
			info.localTypeName = (String)execRequest.getColumn(13).getData();

			// 14
			value = execRequest.getColumn(14).getData();
			// Scale columns may be null, and null passes through unchanged; otherwise the value is
			// narrowed to Short.
			if ( value == null ) 
			{
				info.minimumScale = null;
			}
			else 
			{
				info.minimumScale = new Short(((Integer)value).shortValue());
			}

			// 15
			value = execRequest.getColumn(15).getData();
			if ( value == null ) 
			{
				info.maximumScale = null;
			}
			else 
			{
				info.maximumScale = new Short(((Integer)value).shortValue());
			}
		
			// 18
			info.numPrecRadix = (Integer)execRequest.getColumn(18).getData();

			// Adds one entry per server row, in row order.
			typeInfos.add(info);
		}
		// Drops whatever remains of the reply after the last row, before the connection reference
		// is released.
		execRequest.discardReplyBytes();
		
		if (implConnection != null) 
		{
			implConnection.removeReference();
		}
		return typeInfos;
	}

    /**
     * The argument is not read. Every call, whatever its value, makes a full sp_server_info round
     * trip and rewrites the server-reported fields.
     */
    public void initializeNonResultSetMetaData(int which) throws SQLException
    {
		processServerInfo();
    }

	//
	// Reads the sp_server_info attributes into the meta-data fields.
	//
	void processServerInfo() throws SQLException
	{
		SQLServerImplConnection implConnection = (SQLServerImplConnection)getImplConnection();
		Integer intValue;
		String strValue;
		
		// Held in the field only until the finally block below clears it.
		conn = implConnection.conn;

		try
		{
			TDSRPCRequest rpcRequest = new TDSRPCRequest(conn, "sp_server_info");
			rpcRequest.submitRequest();
			rpcRequest.processReply(null);
			// Each row gives the attribute id in column 1 and its text value in column 3; column 2
			// is not read.
			while(rpcRequest.getRow(null)) 
			{
				rpcRequest.getColumnDataForRow(3);
				intValue = (Integer) rpcRequest.getColumn(1).getData();
				strValue = (String) rpcRequest.getColumn(3).getData();
				
				switch (intValue.intValue())
				{
					case DBMS_NAME:
						databaseProductName = strValue;
						break;
					case DBMS_VER:
						databaseProductVersion = strValue;
						break;
					case OWNER_TERM:
						schemaTerm = strValue;
						break;
					case QUALIFIER_TERM:
						catalogTerm = strValue;
						break;
					case IDENTIFIER_CASE:
						// The match on "MIXED" or "SENSITIVE" is exact and case-sensitive. Any
						// other value leaves all four identifier-case fields as they were.
						if (strValue.compareTo("MIXED") == 0)
						{
							storesMixedCaseIdentifiers = new Boolean(true);
							supportsMixedCaseIdentifiers = new Boolean(false);
							storesMixedCaseQuotedIdentifiers = new Boolean(true);
							supportsMixedCaseQuotedIdentifiers = new Boolean(false);
						}
						else if (strValue.compareTo("SENSITIVE") == 0)
						{
							storesMixedCaseIdentifiers = new Boolean(false);
							supportsMixedCaseIdentifiers = new Boolean(true);
							storesMixedCaseQuotedIdentifiers = new Boolean(false);
							supportsMixedCaseQuotedIdentifiers = new Boolean(true);
						}
						break;
					case TX_ISOLATION:
						// The text is parsed as a decimal integer. Non-numeric text throws
						// NumberFormatException out of the method after the finally block runs;
						// the length ids below follow the same rule.
						defaultTransactionIsolation = new Integer(strValue);
						break;
					case MULTI_RESULT_SETS:
						// Only the exact string "Y" counts as true; "y", "YES" or any other text
						// sets false. ACCESSIBLE_SPROC, ACCESSIBLE_TABLES, DROP_COLUMN and
						// DDL_IN_TRANSACTION use the same test.
						if (strValue.compareTo("Y") == 0)
						{
							supportsMultipleResultSets = new Boolean(true);
						}
						else
						{
							supportsMultipleResultSets = new Boolean(false);
						}
						break;
					case MAX_OWNER_NAME_LENGTH:
						maxSchemaNameLength = new Integer(strValue);
						break;
					case TABLE_LENGTH:
						maxTableNameLength = new Integer(strValue);
						break;
					case MAX_QUAL_LENGTH:
						maxCatalogNameLength = new Integer(strValue);
						break;
					case COLUMN_LENGTH:
						maxColumnNameLength = new Integer(strValue);
						break;
					case USERID_LENGTH:
						maxUserNameLength = new Integer(strValue);
						break;
					case ACCESSIBLE_SPROC:
						if (strValue.compareTo("Y") == 0)
						{
							allProceduresAreCallable = new Boolean(true);
						}
						else
						{
							allProceduresAreCallable = new Boolean(false);
						}
						break;
					case ACCESSIBLE_TABLES:
						if (strValue.compareTo("Y") == 0)
						{
							allTablesAreSelectable = new Boolean(true);
						}
						else
						{
							allTablesAreSelectable = new Boolean(false);
						}
						break;
					case DROP_COLUMN:
						if (strValue.compareTo("Y") == 0)
						{
							supportsAlterTableWithDropColumn = new Boolean(true);
						}
						else
						{
							supportsAlterTableWithDropColumn = new Boolean(false);
						}
						break;
					case DDL_IN_TRANSACTION:
						// The two transaction fields are always set to opposite values.
						if (strValue.compareTo("Y") == 0)
						{
							supportsDataDefinitionAndDataManipulationTransactions = new Boolean(true);
							supportsDataManipulationTransactionsOnly = new Boolean(false);
						}
						else
						{
							supportsDataDefinitionAndDataManipulationTransactions = new Boolean(false);
							supportsDataManipulationTransactionsOnly = new Boolean(true);
						}
						break;
					case MAX_INDEX_COLS:
						maxColumnsInIndex = new Integer(strValue);
						break;
					default:
						break;
				}
			}
			rpcRequest.discardReplyBytes();
		}
		finally
		{
			// Runs both on success and on any exception, so the reference is released and conn
			// cleared in both cases.
			implConnection.removeReference();
			conn = null;
		}
	}
	
	public void setup(BaseConnection connection) throws SQLException
    {
		// The base setup runs first, so the constants below replace whatever it set for these
		// fields.
		super.setup(connection);
		
		isReadOnly = new Boolean(false);
		nullsAreSortedHigh = new Boolean(false);
		// Of the four null-ordering flags, only sorted-low is true.
		nullsAreSortedLow = new Boolean(true);
		nullsAreSortedAtStart = new Boolean(false);
		nullsAreSortedAtEnd = new Boolean(false);
		nullPlusNonNullIsNull = new Boolean(true);
		storesUpperCaseIdentifiers = new Boolean(false);
		storesLowerCaseIdentifiers = new Boolean(false);
		storesUpperCaseQuotedIdentifiers = new Boolean(false);
		storesLowerCaseQuotedIdentifiers = new Boolean(false);
		identifierQuoteString = new String("\"");
		// The keyword and function lists are plain comma-separated strings with no spaces, ready
		// to return as they are.
		SQLKeywords = new String("arith_overflow,break,browse,bulk,char_convert,checkpoint,clustered,commit,compute,confirm,controlrow,data_pgs,database,dbcc,disk,dummy,dump,endtran,errlvl,errorexit,exit,fillfactor,holdlock,identity_insert,if,kill,lineno,load,mirror,mirrorexit,noholdlock,nonclustered,numeric_truncation,offsets,once,over,perm,permanent,plan,print,proc,processexit,raiserror,read,readtext,reconfigure,replace,reserved_pgs,return,role,rowcnt,rowcount,rule,save,setuser,shared,shutdown,some,statistics,stripe,syb_identity,syb_restree,syb_terminate,temp,textsize,tran,trigger,truncate,tsequal,used_pgs,user_option,waitfor,while,writetext");
		numericFunctions = new String("abs,acos,asin,atan,atan2,ceiling,cos,cot,degrees,exp,floor,log,log10,mod,pi,power,radians,rand,round,sign,sin,sqrt,tan");
		stringFunctions = new String("ascii,concat,difference,left,length,lcase,ltrim,lcase,repeat,right,rtrim,soundex,space,substring,ucase,char");
		systemFunctions = new String("dbname,ifnull,username");
		timeDateFunctions = new String("dayname,dayofmonth,dayofweek,dayofyearhour,minute,month,monthname,now,quarter,timestampadd,timestampdiffsecond,week,year");
		// A single backslash, the same escape that valueOfDatabaseMetaDataParam turns into bracket
		// form before '_' and '%'.
		searchStringEscape = new String("\\");
		extraNameCharacters = new String("$#@");
		supportsAlterTableWithAddColumn = new Boolean(true);
		supportsColumnAliasing = new Boolean(true);
		supportsTableCorrelationNames = new Boolean(true);
		supportsDifferentTableCorrelationNames = new Boolean(false);
		supportsExpressionsInOrderBy = new Boolean(true);
		supportsOrderByUnrelated = new Boolean(true);
		supportsGroupBy = new Boolean(true);
		supportsGroupByUnrelated = new Boolean(true);
		supportsGroupByBeyondSelect = new Boolean(true);
		supportsLikeEscapeClause = new Boolean(false);
		supportsMultipleTransactions = new Boolean(true);
		supportsTransactionIsolationLevelReadCommited = new Boolean(true);
		supportsTransactionIsolationLevelReadUncommited = new Boolean(true);
		supportsTransactionIsolationLevelRepeatableRead = new Boolean(true);
		supportsTransactionIsolationLevelSerializable = new Boolean(true);
		supportsNonNullableColumns = new Boolean(true);
		supportsMinimumSQLGrammar = new Boolean(true);
		supportsCoreSQLGrammar = new Boolean(true);
		supportsExtendedSQLGrammar = new Boolean(false);
		supportsANSI92EntryLevelSQL = new Boolean(true);
		supportsANSI92IntermediateSQL = new Boolean(false);
		supportsANSI92FullSQL = new Boolean(false);
		supportsOuterJoins = new Boolean(true);
		supportsFullOuterJoins = new Boolean(false);
		supportsLimitedOuterJoins = new Boolean(true);
		procedureTerm = new String("stored procedure");
		isCatalogAtStart = new Boolean(true);
		catalogSeparator = new String(".");
		supportsSchemasInDataManipulation = new Boolean(true);
		supportsSchemasInProcedureCalls = new Boolean(true);
		supportsSchemasInTableDefinitions = new Boolean(true);
		supportsSchemasInIndexDefinitions = new Boolean(true);
		supportsSchemasInPrivilegeDefinitions = new Boolean(true);
		supportsCatalogsInDataManipulation = new Boolean(true);
		supportsCatalogsInProcedureCalls = new Boolean(true);
		supportsCatalogsInTableDefinitions = new Boolean(true);
		supportsCatalogsInIndexDefinitions = new Boolean(true);
		supportsCatalogsInPrivilegeDefinitions = new Boolean(false);
		supportsPositionedDelete = new Boolean(false);
		supportsPositionedUpdate = new Boolean(false);
		supportsSelectForUpdate = new Boolean(false);
		supportsStoredProcedures = new Boolean(true);
		supportsSubqueriesInComparisons = new Boolean(true);
		supportsSubqueriesInExists = new Boolean(true);
		supportsSubqueriesInIns = new Boolean(true);
		supportsSubqueriesInQuantifieds = new Boolean(true);
		supportsCorrelatedSubqueries = new Boolean(true);
		supportsUnion = new Boolean(true);
		supportsUnionAll = new Boolean(true);
		supportsOpenCursorsAcrossCommit = new Boolean(false);
		supportsOpenCursorsAcrossRollback = new Boolean(false);
		// By JDBC convention a maximum of 0 means there is no limit or it is unknown. The same
		// applies to maxConnections and maxStatementLength below.
		maxBinaryLiteralLength = new Integer(0);
		maxCharLiteralLength = new Integer(0);
		maxColumnsInGroupBy = new Integer(16);
		maxColumnsInOrderBy = new Integer(16);
		maxColumnsInSelect = new Integer(4096);
		maxColumnsInTable = new Integer(1024);
		maxConnections = new Integer(0);
		maxProcedureNameLength = new Integer(128);
		maxCursorNameLength = new Integer(128);
		maxStatementLength = new Integer(0);
		maxIndexLength = new Integer(900);
		// Reports a limit of one open statement.
		maxStatements = new Integer(1);
		maxTablesInSelect = new Integer(32);
		supportsTransactions = new Boolean(true);
		// Neither scroll-insensitive nor scroll-sensitive result sets are reported. Every
		// visibility and detection flag for all three result-set types is false.
		supportsResultSetTypeScrollInsensitive = new Boolean(false);
		ownUpdatesAreVisibleScrollInsensitive = new Boolean(false);
		ownDeletesAreVisibleScrollInsensitive = new Boolean(false);
		ownInsertsAreVisibleScrollInsensitive = new Boolean(false);
		othersUpdatesAreVisibleScrollInsensitive = new Boolean(false);
		othersDeletesAreVisibleScrollInsensitive = new Boolean(false);
		othersInsertsAreVisibleScrollInsensitive = new Boolean(false);
		updatesAreDetectedScrollInsensitive = new Boolean(false);
		deletesAreDetectedScrollInsensitive = new Boolean(false);
		insertsAreDetectedScrollInsensitive = new Boolean(false);
		supportsResultSetTypeScrollSensitive = new Boolean(false);
		ownUpdatesAreVisibleScrollSensitive = new Boolean(false);
		ownDeletesAreVisibleScrollSensitive = new Boolean(false);
		ownInsertsAreVisibleScrollSensitive = new Boolean(false);
		othersUpdatesAreVisibleScrollSensitive = new Boolean(false);
		othersDeletesAreVisibleScrollSensitive = new Boolean(false);
		othersInsertsAreVisibleScrollSensitive = new Boolean(false);
		updatesAreDetectedScrollSensitive = new Boolean(false);
		deletesAreDetectedScrollSensitive = new Boolean(false);
		insertsAreDetectedScrollSensitive = new Boolean(false);
		ownUpdatesAreVisibleForwardOnly = new Boolean(false);
		ownDeletesAreVisibleForwardOnly = new Boolean(false);
		ownInsertsAreVisibleForwardOnly = new Boolean(false);
		othersUpdatesAreVisibleForwardOnly = new Boolean(false);
		othersDeletesAreVisibleForwardOnly = new Boolean(false);
		othersInsertsAreVisibleForwardOnly = new Boolean(false);
		updatesAreDetectedForwardOnly = new Boolean(false);
		deletesAreDetectedForwardOnly = new Boolean(false);
		insertsAreDetectedForwardOnly = new Boolean(false);
		supportsBatchUpdates = new Boolean(false);
		usesLocalFiles = new Boolean(false);
		usesLocalFilePerTable = new Boolean(false);
		supportsIntegrityEnhancementFacility = new Boolean(false);
		supportsOpenStatementsAcrossCommit = new Boolean(true);
		supportsOpenStatementsAcrossRollback = new Boolean(true);
		dataDefinitionCausesTransactionCommit = new Boolean(false);
		dataDefinitionIgnoredInTransactions = new Boolean(false);
		doesMaxRowSizeIncludeBlobs = new Boolean(false);
		maxRowSize = new Integer(8060);
		// This is the no-argument flag; per-type answers come from supportsConvert(int, int).
		supportsConvert = new Boolean(true);
	}
	
    public boolean supportsConvert(int fromType,
                                   int toType) throws SQLException
    {
		// A type always converts to itself; some types can't convert to
		//  the long or binary types, and some convert to nothing else.
		if (fromType == toType)
			return (true);

		// Answers come from the java.sql.Types codes alone, with no server call. Examples:
		// LONGVARCHAR to VARCHAR is true, LONGVARCHAR to INTEGER is false and BINARY to FLOAT is
		// false. A from-type without a case, such as CHAR or VARCHAR, converts to every type.
		switch (fromType)
		{
			case Types.LONGVARCHAR:		// -1
				if (toType != Types.CHAR && toType != Types.VARCHAR)
					return (false);
				break;

			case Types.BINARY:			// -2
			case Types.VARBINARY:		// -3
				if (toType == Types.FLOAT || toType == Types.REAL || toType == Types.LONGVARCHAR)
					return (false);
				break;

			case Types.LONGVARBINARY:	// -4
				if (toType != Types.BINARY && toType != Types.VARBINARY)
					return (false);
				break;

			// These three convert only to themselves, because the equality check above returns
			// first. For example, BIGINT to INTEGER is false while BIGINT to BIGINT is true.
			case Types.BIGINT:          // -5
			case Types.DOUBLE:          // 8
			case Types.OTHER:		    // 1111
				return (false);

			// From here on, each from-type only rejects LONGVARBINARY and LONGVARCHAR as targets.
			// Every other target falls through to the final true, so INTEGER to CHAR is true.
			case Types.BIT:             // -7
			case Types.REAL:            // 7
			case Types.TIME:            // 92
				if (toType == Types.LONGVARBINARY || toType == Types.LONGVARCHAR)
					return (false);
				break;

			case Types.SMALLINT:        // 5
				if (toType == Types.LONGVARBINARY || toType == Types.LONGVARCHAR)
					return (false);
				break;

			case Types.TINYINT:         // -6
				if (toType == Types.LONGVARBINARY || toType == Types.LONGVARCHAR)
					return (false);
				break;

			case Types.INTEGER:         // 4
				if (toType == Types.LONGVARBINARY || toType == Types.LONGVARCHAR)
					return (false);
				break;

			case Types.DATE:            // 91
				if (toType == Types.LONGVARBINARY || toType == Types.LONGVARCHAR)
					return (false);
				break;

			case Types.TIMESTAMP:       // 93
				if (toType == Types.LONGVARBINARY || toType == Types.LONGVARCHAR)
					return (false);
				break;

			case Types.NUMERIC:         // 2
				if (toType == Types.LONGVARBINARY || toType == Types.LONGVARCHAR)
					return (false);
				break;

			case Types.FLOAT:           // 6
				if (toType == Types.LONGVARBINARY || toType == Types.LONGVARCHAR)
					return (false);
				break;

			case Types.DECIMAL:         // 3
				if (toType == Types.LONGVARBINARY || toType == Types.LONGVARCHAR)
					return (false);
				break;
		}
		return (true);	
	}
	
	/**
	* Returns "null" for a null argument. Otherwise returns the value as a single-quoted
	* string literal. When pattern matching is allowed, the JDBC escapes "\_" and "\%"
	* are turned into the server's "[_]" and "[%]" forms.
	*
	* @param paramValue value of the meta-data parameter
	*/
	private String valueOfDatabaseMetaDataParam(String paramValue, boolean patternMatchingAllowedByJDBC) 
	{
	    // Null becomes the bare keyword null, without quotes, so the procedure receives SQL null.
	    if ( paramValue == null ) 
		{
      		return "null";
		}

		String newParamValue;
		// The pattern branch walks the characters, and a backslash followed by another character
		// consumes both. Example: "A\_B" becomes "A[_]B". Two backslashes then an underscore copy
		// both backslashes and leave the underscore as a wildcard.
		if ( patternMatchingAllowedByJDBC )
		{
			newParamValue = new String();
			int strLen = paramValue.length();
			for (int i=0; i < strLen; i++)
			{
				char currentChar = paramValue.charAt(i);
				// A backslash in the last position has no next character and is copied alone.
				if ( currentChar == '\\' && i != (strLen - 1)) 
				{
					char nextChar = paramValue.charAt(i+1);
					if ( nextChar == '_' || nextChar == '%' )
					{
						newParamValue = new StringBuffer(newParamValue).append("[").append(nextChar).append("]").toString();	
					}
					else
					{
						newParamValue = new StringBuffer(newParamValue).append(currentChar).append(nextChar).toString();
					}
					// Skips the character already handled with the backslash.
					i++;
				}
				else
				{
					newParamValue = new StringBuffer(newParamValue).append(currentChar).toString();
				}
			}
		}
		else
		{
			// Non-pattern arguments keep backslashes and wildcard characters unchanged.
			newParamValue = paramValue;
		}

		// Double embedded single quotes so the value stays one string literal
		newParamValue = newParamValue.replace("'", "''");
		// Example: O'Brien becomes 'O''Brien'. With pattern matching, "A\_B" becomes 'A[_]B'.
		return new StringBuffer("'").append(newParamValue).append("'").toString();
	}
}
