package cydarex.jrun.db.jdbc.db2.ddm;

/**
 * The SQLCA extension group (SQLCAXGRP): the RDB name, SQLERRD1 to SQLERRD6 (SQLERRD3 holds
 * the number of rows a statement changed), the warning flags and the message tokens.
 */
public class ddmSqlCaXGroup
{
    private static String footprint = "$Revision:   1.0  $";

    protected String rdbName;
    protected int[] errd;
    protected String warnings;
    protected String tokens;

    public ddmSqlCaXGroup(String rdbName, int[] errd, String warnings, String tokens)
    {
        this.rdbName = rdbName;
        // The array is kept as given, so later changes to it show through getErr.
        this.errd = errd;
        this.warnings = warnings;
        this.tokens = tokens;
    }

    /**
     * SQLERRDi, 1-based.
     */
    public int getErr(int i)
    {
        // i runs from 1 to errd.length. getErr(3) reads errd[2], the changed-row count, and i of 0
        // throws.
        return errd[i - 1];
    }

    public String getTokens()
    {
        return tokens;
    }

    public String getWarnings()
    {
        return warnings;
    }
}
