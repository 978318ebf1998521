/*
 * Holds one column's native type, length, user type and data as public mutable fields; setData
 * only replaces data.
 */
package cydarex.jrun.db.jdbc.sybase;

public class SybaseColumn
{
   private static String footprint = "$Revision:   1.1  $";

   public short nativeType = 0;
   public int length = 0;
   public int userType = 0;
   public Object data = null;

   public void setData( Object dataObj )
   {
      this.data = dataObj;
   }
}
