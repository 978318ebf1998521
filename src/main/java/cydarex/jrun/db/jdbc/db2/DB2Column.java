/*
 * Extends BaseColumn with four public fields that callers read and set directly; the constructor
 * only passes the SQL type up.
 */
package cydarex.jrun.db.jdbc.db2;

import cydarex.jrun.db.jdbc.base.BaseColumn;

public 
class DB2Column extends BaseColumn
{
    private static String footprint = "$Revision:   1.5  $";

    public int db2DataOffset;
    public int db2CntOffset;
    public boolean complete;
    public int binaryLen;

    public DB2Column( int sqlType )
    {
        super( sqlType );
    }
}
