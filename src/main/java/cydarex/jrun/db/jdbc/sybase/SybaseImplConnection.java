/*
 * Runs one Sybase session over a TDS socket held in comm. open() must run first: it builds comm
 * from the connect properties, logs in, sets session options, picks the database, loads the server
 * metadata and sets the text size. Every later action, including statement creation, goes through
 * that same comm. Most methods just send SQL text through executeSQL, which submits an execute
 * request and processes its reply before returning. In manual transaction mode, each commit or
 * rollback is followed by a new begin transaction, so the session always stays inside an open
 * transaction.
 */
package cydarex.jrun.db.jdbc.sybase;

import cydarex.jrun.db.jdbc.base.BaseData;
import cydarex.jrun.db.jdbc.base.BaseImplConnection;
import cydarex.jrun.db.jdbc.base.BaseImplStatement;
import cydarex.jrun.db.jdbc.base.BaseWarnings;
import cydarex.jrun.db.jdbc.sybase.tds.SybaseTDSCommunication;
import cydarex.jrun.db.jdbc.sybase.tds.SybaseTDSExecuteRequest;
import cydarex.jrun.db.jdbc.sybase.tds.SybaseTDSLoginRequest;
import cydarex.jrun.db.jdbc.sybase.tds.SybaseTDSLogoutRequest;
import cydarex.jrun.db.jdbc.sybase.tds.SybaseTDSOptionCmdRequest;
import cydarex.jrun.db.jdbc.sybase.tds.SybaseTDSRequest;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class SybaseImplConnection extends BaseImplConnection
{
    private static String footprint = "$Revision:   1.26  $";

    SybaseConnection connection;
    SybaseTDSCommunication comm;
    public String user;
    public String database;
    boolean useServerSideCursor;
    /**
     * Copied from the server metadata at the end of open(); zero until then.
     */
    int serverVersionNumber;

    static final int defaultMaxRows = 0;
    /**
     * Sent to the server as the text size in open(), which limits returned text and image values
     * to 1048576 bytes.
     */
    static final int defaultMaxFieldSize = 1048576;

    int maxRows;
    int maxFieldSize;


    public SybaseImplConnection(SybaseConnection connection)
    {
        this.connection = connection;
    }


    public void close() throws SQLException
    {
        // Logout is sent before the socket is closed. A socket close failure is reported as
        // exception 11003, and the original cause is dropped.
        SybaseTDSLogoutRequest logoutRequest = new SybaseTDSLogoutRequest(comm);
        logoutRequest.setWarnings(warnings);
        logoutRequest.submitRequest();

        try
        {
            comm.getSocket().close();
        }
        catch (Exception e)
        {
            throw exceptions.getException(11003);
        }

    }


    protected void commitTransaction() throws SQLException
    {
        // Begins a new transaction right after the commit so that manual mode keeps a transaction
        // open; rollbackTransaction does the same.
        executeSQL("commit transaction");
        executeSQL("begin transaction");
    }

    protected BaseImplStatement createImplStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        // The result set type and concurrency are ignored; every statement shares this
        // connection's comm.
        return new SybaseImplStatement(comm);
    }

    SybaseTDSRequest executeSQL(String sql) throws SQLException
    {
        return executeSQL(sql, warnings);
    }

    SybaseTDSRequest executeSQL(String sql, BaseWarnings warnings) throws SQLException
    {
        SybaseTDSExecuteRequest request = new SybaseTDSExecuteRequest(comm, sql);
        request.setWarnings(warnings);
        request.submitRequest();
        // The reply is processed here, so callers receive a request whose reply has already been
        // read.
        request.processReply((short)1);

        return request;
    }

    protected String getCatalog() throws SQLException
    {
        return database;
    }

    protected int getTransactionIsolation() throws SQLException
    {
        // Always reports read committed, whatever level setTransactionIsolation last sent.
        return Connection.TRANSACTION_READ_COMMITTED;
    }

    public int mapSQLTypeToJavaType(int sqlType) throws SQLException
    {
        switch (sqlType) {
        case Types.BIT:
            return BaseData.BYTE;
        case Types.BIGINT:
            return BaseData.BIGDECIMAL;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            return BaseData.TIMESTAMP;
        default:
            return super.mapSQLTypeToJavaType(sqlType);
        }
    }

    public void open() throws SQLException
    {
        String host = connectProps.get("serverName");
        String port = connectProps.get("portNumber");
        String selectMethod = connectProps.get("selectMethod");
        // Server-side cursors are used only when selectMethod equals "cursor", ignoring case.
        useServerSideCursor = selectMethod.equalsIgnoreCase("cursor");
        comm = new SybaseTDSCommunication(host, port, useServerSideCursor, debug, exceptions, warnings);

        user = connectProps.get("user");
        String password = connectProps.get("password");
        String serverName = connectProps.get("serverName");
        SybaseTDSLoginRequest loginRequest = new SybaseTDSLoginRequest(comm, user, password, serverName);
        loginRequest.setWarnings(warnings);
        try
        {
            loginRequest.submitRequest();
            loginRequest.processReply();
        }
        catch (SQLException e)
        {
            // On login failure the socket is closed and any close error is ignored, so the caller
            // sees the login exception.
            try
            {
                comm.getSocket().close();
            }
            catch (Exception closeEx)
            {
            }
            throw e;
        }

        SybaseTDSOptionCmdRequest optionRequest = new SybaseTDSOptionCmdRequest(comm);
        optionRequest.setWarnings(warnings);
        optionRequest.setOption((byte)0x23, Types.BIT, 1, Boolean.TRUE);

        // strings are quoted with single quotes
        quotingChar= '\'';
        optionRequest.setOption((byte)0x22, Types.BIT, 1, Boolean.TRUE);

        //Execute "use database" statement
        database = connectProps.get("databaseName");
        // A blank or all-space databaseName keeps the login database, whose name is taken from the
        // login reply.
        if (database.trim().length() > 0)
        {
            executeSQL("use " + database);
        }
        else
        {
            database = loginRequest.getDatabase();
        }

        SybaseImplDatabaseMetaData metaData = new SybaseImplDatabaseMetaData();
        metaData.processServerInfo(comm);
        // Without server-side cursors, the metadata reports a limit of one statement.
        if (!useServerSideCursor) {
            metaData.maxStatements = new Integer(1);
        }
        connection.databaseMetaData = metaData;
        serverVersionNumber = metaData.serverVersionNumber;
        maxRows = defaultMaxRows;
        maxFieldSize = defaultMaxFieldSize;
        executeSQL("set textsize " + maxFieldSize);
    }

    protected void rollbackTransaction() throws SQLException
    {
        executeSQL("rollback transaction");
        executeSQL("begin transaction");
    }

    protected void setCatalog(String newCatalog) throws SQLException
    {
        executeSQL("use " + newCatalog);
        // The catalog name is updated only after the use statement succeeds; if it throws,
        // database keeps its old value.
        database = newCatalog;
    }

    protected void setTransactionIsolation(int level) throws SQLException
    {
        String stmt = new String("set transaction isolation level ");
        // A level outside these four cases sends the statement with no level name appended.
        switch (level)
        {
        case Connection.TRANSACTION_READ_UNCOMMITTED:
            stmt += "read uncommitted";
            break;

        case Connection.TRANSACTION_READ_COMMITTED:
            stmt += "read committed";
            break;

        case Connection.TRANSACTION_REPEATABLE_READ:
            stmt += "repeatable read";
            break;

        case Connection.TRANSACTION_SERIALIZABLE:
            stmt += "serializable";
            break;
        }
        executeSQL(stmt);
    }

    protected void startManualTransactionMode() throws SQLException
    {
        executeSQL("begin transaction");
    }

    protected void stopManualTransactionMode() throws SQLException
    {
        // Commits without a following begin, which ends the transaction chain kept up by commit
        // and rollback.
        executeSQL("commit transaction");
    }

}
