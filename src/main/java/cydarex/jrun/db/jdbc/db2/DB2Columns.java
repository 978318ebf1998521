/*
 * Subclasses BaseColumns and adds nothing beyond a revision string.
 */
package cydarex.jrun.db.jdbc.db2;

import cydarex.jrun.db.jdbc.base.BaseColumns;

public 
class DB2Columns extends BaseColumns
{
    private static String footprint = "$Revision:   1.2  $";
}
