package cydarex.jrun.db.jdbc.db2.ddm;

/**
 * The SQL communications area of a reply (SQLCAGRP): SQLCODE, SQLSTATE, the procedure that
 * raised it and, unless the server sent it null, the extension group with the counts.
 */
public class ddmSqlCaGroup
{
    private static String footprint = "$Revision:   1.0  $";

    protected int sqlCode;
    protected String sqlState;
    protected String sqlErrProc;
    public ddmSqlCaXGroup sqlCaXGroup;

    /**
     * sqlCaXGroup starts null until the reply's extension group is attached.
     */
    public ddmSqlCaGroup(int sqlCode, String sqlState, String sqlErrProc)
    {
        this.sqlCode = sqlCode;
        this.sqlState = sqlState;
        this.sqlErrProc = sqlErrProc;
    }

    public int getSqlCode()
    {
        return sqlCode;
    }

    public String getSqlState()
    {
        return sqlState;
    }

    /**
     * The message tokens separated by '?', as DB2JdbcPacket splits them; "" without tokens.
     */
    public String getTokens()
    {
        // Gives "" rather than null without an extension group, so callers can split the result
        // without checking.
        return sqlCaXGroup == null ? "" : sqlCaXGroup.getTokens();
    }
}
