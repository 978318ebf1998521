/*
 * Runs a connection over a single TDSConnection. open logs in and sets session options; each later
 * operation builds a TDS request on that connection, submits it and processes the reply,
 * collecting warnings in the shared warnings list. Transactions, catalog and isolation level are
 * changed by sending SQL text, and server error numbers and JDBC types are mapped through fixed
 * tables. open must run first, since every request uses the conn field it sets.
 */
package cydarex.jrun.db.jdbc.sqlserver;

import cydarex.jrun.db.jdbc.base.BaseData;
import cydarex.jrun.db.jdbc.base.BaseImplConnection;
import cydarex.jrun.db.jdbc.base.BaseImplStatement;
import cydarex.jrun.db.jdbc.sqlserver.tds.TDSConnection;
import cydarex.jrun.db.jdbc.sqlserver.tds.TDSExecuteRequest;
import cydarex.jrun.db.jdbc.sqlserver.tds.TDSLoginRequest;
import cydarex.jrun.db.jdbc.sqlserver.tds.TDSLogoutRequest;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Does the actual work of connecting to the server and handles
 * the protocol.  This class keeps state information as well
 * as processing all the TDS requests, receiving and sending the
 * TDS replies and requests.
 *
 */
public class SQLServerImplConnection extends BaseImplConnection {

	private static String footprint = "$Revision:   1.33  $";

	
	/**
	 * Only one connection per TDS connection
	 */
	TDSConnection conn;
	


	
	public SQLServerImplConnection() {
		quotingChar = '\'';
	}
	
	public void close() throws SQLException {
		// The logout reply is processed before the socket is closed; a failure in conn.close
		// becomes exception 11003, while logout errors pass through unchanged.
		TDSLogoutRequest logoutRequest = new TDSLogoutRequest(conn);
		logoutRequest.submitRequest();
		logoutRequest.processReply(warnings);
		try {
			conn.close();
		}catch (Exception e) {
			throw exceptions.getException(11003);
		}
		
	}
	
	protected void commitTransaction() throws SQLException {
		// The @@TRANCOUNT check makes the commit do nothing when no transaction is open.
		TDSExecuteRequest commitTranRequest = new TDSExecuteRequest(conn, "IF @@TRANCOUNT > 0 COMMIT TRAN", false);
		commitTranRequest.submitRequest();
		commitTranRequest.processReply(warnings);
	}
	
	protected BaseImplStatement createImplStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		// Each statement shares this connection's TDSConnection and exceptions object.
		return new SQLServerImplStatement(conn, resultSetType, resultSetConcurrency,exceptions);
	}
	
	 protected String getCatalog() throws SQLException {
				String queryStr = "select db_name()";
				TDSExecuteRequest getCatalogRequest = new TDSExecuteRequest(conn, queryStr, true);
				getCatalogRequest.submitRequest();
				// Passes null instead of the warnings list; the single result row, if any, is read
				// before discardReplyBytes drops the rest of the reply.
				getCatalogRequest.processReply(null);
		
				// there is a chance that the catalog is null,
				// in which case there will be no rows returned
				String currentCatalog = null;
				if (getCatalogRequest.getRow(null)) {
					getCatalogRequest.getColumnDataForRow(1);
					currentCatalog = (String)getCatalogRequest.getColumn(1).getData();
				}
				getCatalogRequest.discardReplyBytes();
				return currentCatalog;
	}
	
	protected int getTransactionIsolation() throws SQLException {
		// Returns this constant without asking the server, whatever level setTransactionIsolation
		// last sent.
		return Connection.TRANSACTION_READ_COMMITTED; 
	}
	
	/**
	 * Maps a server error number to an SQLSTATE: for example, 1205 gives 40001 and 207 gives
	 * 42S22, while any number not listed, including 0, falls through to HY000.
	 */
	public static String mapNativeErrorToSQLState(int nativeError) {
		switch (nativeError)  {
			case 109: case 110: case 213: return "21S01";
			case 120: case 121: return "07008";
			case 168: case 220: case 232: case 236: case 237: case 238: 
			case 240: case 244: case 246: case 248: case 535: case 1007: return "22003";
			case 206: case 235: case 245: case 247: case 249: case 256: 
			case 305: case 409: case 518: case 529: return "22018";
			case 207: return "42S22";
			case 208: case 239: case 267: case 1906: case 2501: case 2706: 
			case 3701: case 4401: case 4701: case 4902: case 4924: return "42S02";
			case 210: case 211: case 241: case 242: case 295: case 296: case 517: return "22007";
			case 221: case 233: case 234: case 272: case 273: case 544:	
			case 547: case 1505: case 1508: case 2601: case 2615: case 2627:
			case 3604: case 3605: case 8101: return "23000";
			case 229: case 230: return "42000";
			case 266: case 628: case 3902: case 3903: case 3906: 
			case 3908: case 6401: return "25000";
			case 310: return "22025";
			case 512: return "21000";
			case 550: return "44000";
			case 911: case 916: case 2740: case 4017: case 4019: case 17809: 
			case 18450: case 18458: return "08004";
			case 919: case 926: case 3606: case 3607: case 3622: case 5701: case 5703: return "01000";
			case 1010: return "22019";
			case 1205: case 1211: case 7112: return "40001";
			case 1913: return "42S11";
			case 2705: case 2727: case 4506: return "42S21";
			case 2714: return "42S01";
			case 3718: return "42S12";
			case 4002: case 18456: case 18459: return "28000";
			case 4409: case 4501: case 4502: return "21S02";
			case 8115: case 8152: return "22001";
			case 8134: return "22012";
			case 8153: return "01003";
			case 16902: return "HY109";
			case 16916: return "34000";
			case 16930: case 16931: return "24000";
			case 16934: case 16947: return "01001";
		}
		return "HY000";
	}
	
	/**
	 *	Maps JDBC SQL types to the Java types used for their values.
	 */
	public int mapSQLTypeToJavaType(int sqlType) throws SQLException {
		// BIGINT, DECIMAL and NUMERIC are carried as strings, and DATE, TIME and TIMESTAMP all use
		// the timestamp type; any SQL type not listed, such as Types.CLOB, raises exception 6023.
		int javaType;
		
		switch ( sqlType ) {
			case Types.BIT:
				javaType = BaseData.BOOLEAN;
				break;
			case Types.TINYINT:
				javaType = BaseData.BYTE;
				break;
			case Types.BIGINT:
				javaType = BaseData.STRING;
				break;
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
				javaType = BaseData.BYTE_ARRAY;
				break;
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.DECIMAL:
			case Types.NUMERIC:
				javaType = BaseData.STRING;
				break;
			case Types.INTEGER:
				javaType = BaseData.INTEGER;
				break;
			case Types.SMALLINT:
				javaType = BaseData.SHORT;
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				javaType = BaseData.DOUBLE;
				break;
			case Types.REAL:
				javaType = BaseData.FLOAT;
				break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				javaType = BaseData.TIMESTAMP;
				break;
		default:
				throw exceptions.getException( 6023 );
		}
		
		return javaType;
	}
	

	public void open() throws SQLException {
		// serverName and portNumber go to TDSConnection as strings; user, password and
		// databaseName go to the login request.
		String serverName = connectProps.get("serverName");
		String portNumber = connectProps.get("portNumber");
		conn = new TDSConnection(serverName,portNumber,exceptions);
		TDSLoginRequest loginRequest = new TDSLoginRequest(
										conn,
										connectProps.get("user"),
										connectProps.get("password"),
										connectProps.get("databaseName"));
		try {
			loginRequest.submitRequest();
			loginRequest.processReply(warnings);
		} catch (SQLException e) {
			// On a failed login the connection is closed, any error from closing is ignored, and
			// the caller sees the original login exception.
			try {
				conn.close();
			} catch (Exception closeEx) {
			}
			throw e;
		}
		// These three session options go in one batch; a failure here propagates without closing
		// the connection.
		TDSExecuteRequest execRequest = new TDSExecuteRequest(conn, "SET QUOTED_IDENTIFIER ON;" +
																	"SET ANSI_NULL_DFLT_ON ON;" +
																	"SET ANSI_NULLS ON", false);
		execRequest.submitRequest();
		execRequest.processReply(warnings);
	}
	
	protected void rollbackTransaction() throws SQLException {
		// As in commitTransaction, the @@TRANCOUNT check skips the rollback when no transaction is
		// open.
		TDSExecuteRequest rollbackTranRequest = new TDSExecuteRequest(conn, "IF @@TRANCOUNT > 0 ROLLBACK TRAN", false);
		rollbackTranRequest.submitRequest();
		rollbackTranRequest.processReply(warnings);
	}
	
	protected void setCatalog(String newCatalog) throws SQLException {
		TDSExecuteRequest setCatalogRequest = new TDSExecuteRequest(conn, "USE " + newCatalog, false);
		setCatalogRequest.submitRequest();
		setCatalogRequest.processReply(warnings);
		// Unlike commit and rollback, this request also discards any remaining reply bytes.
		setCatalogRequest.discardReplyBytes();
	}
	
	protected void setTransactionIsolation(int level) throws SQLException {
		String stmt = new String("SET TRANSACTION ISOLATION LEVEL ");
		// Each of the four JDBC isolation constants maps to the SQL Server level of the same name;
		// for example, TRANSACTION_SERIALIZABLE gives SET TRANSACTION ISOLATION LEVEL
		// SERIALIZABLE.
		switch (level) {
			case Connection.TRANSACTION_READ_COMMITTED:
				stmt = stmt + "READ COMMITTED";
				break;
			case Connection.TRANSACTION_READ_UNCOMMITTED:
				stmt = stmt + "READ UNCOMMITTED";
				break;
			case Connection.TRANSACTION_REPEATABLE_READ:
				stmt = stmt + "REPEATABLE READ";
				break;
			case Connection.TRANSACTION_SERIALIZABLE:
				stmt = stmt + "SERIALIZABLE";
				break;
		}
		TDSExecuteRequest setIsoLevelRequest = new TDSExecuteRequest(conn, stmt, false);
		setIsoLevelRequest.submitRequest();
		setIsoLevelRequest.processReply(warnings);
		setIsoLevelRequest.discardReplyBytes();
	}
	
	protected void startManualTransactionMode() throws SQLException {
		// With implicit transactions on, the server starts a transaction with the next statement
		// that needs one and keeps it open until commitTransaction or rollbackTransaction ends it.
		TDSExecuteRequest startTranRequest = new TDSExecuteRequest(conn, "SET IMPLICIT_TRANSACTIONS ON", false);
		startTranRequest.submitRequest();
		startTranRequest.processReply(warnings);
	}
	
	protected void stopManualTransactionMode() throws SQLException {
		// Turning the option off returns the session to committing each statement on its own.
		TDSExecuteRequest endTranRequest = new TDSExecuteRequest(conn, "SET IMPLICIT_TRANSACTIONS OFF", false);
		endTranRequest.submitRequest();
		endTranRequest.processReply(warnings);
	}

}
