package cydarex.jrun.db.jdbcx.base;

import cydarex.jrun.db.jdbc.base.BaseClassUtility;
import cydarex.jrun.db.jdbc.base.BaseConnection;

/**
 * This class contains all the JRun specific methods from BaseClassUtility
 * that use the JDBC 2.0 DataSource class.
 */
class BaseClassUtilityX extends BaseClassUtility {

   //--------------------------------------------------------------------------
   // Member variables

   private static String footprint = "$Revision:   1.0  $";

   //--------------------------------------------------------------------------
   //
   //    Name:            getConnection
   //    Description:     Get vendor-specific BaseConnection object.
   //    Input:           source - The BaseDataSource object implementing the
   //                              vendor-specific interface(s).
   //    Output:          None.
   //    Return:          The vendor-specific BaseConnection object.

   protected static BaseConnection getConnection(BaseDataSource source) {

      // The vendor-specific connection is picked by the root name taken from this data source's
      // toString().
      return BaseClassUtility.getConnection(getRootName(source));
   }

   //--------------------------------------------------------------------------
   //
   //    Name:            getRootName
   //    Description:     Get the root of the package name.
   //    Input:           source - The BaseDataSource object implementing the
   //                              vendor-specific interface(s).
   //    Output:          None.
   //    Return:          The root of the package name, e.g., "mssqlserver",
   //                     "oracle", "sybase".

   protected static String getRootName(BaseDataSource source) {

      // For example, a string holding "SybaseDataSource" should give "Sybase" once the
      // "DataSource" suffix is removed.
      return BaseClassUtility.getRootName(source.toString(), "DataSource");
   }
}
