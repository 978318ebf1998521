/*
 * Supplies the Sybase-specific pieces that BaseConnection asks for: an implementation connection
 * bound to this object, an escape translator keyed to the server version, database metadata, and
 * the connection properties described to callers.
 */
package cydarex.jrun.db.jdbc.sybase;

import cydarex.jrun.db.jdbc.base.BaseConnection;
import cydarex.jrun.db.jdbc.base.BaseConnectionProperties;
import cydarex.jrun.db.jdbc.base.BaseDriverPropertyInfos;
import cydarex.jrun.db.jdbc.base.BaseEscapeTranslator;
import cydarex.jrun.db.jdbc.base.BaseImplConnection;
import cydarex.jrun.db.jdbc.base.BaseImplDatabaseMetaData;

import java.sql.SQLException;

public class SybaseConnection extends BaseConnection
{
   /**
    * Starts null and is only returned, never created, by createImplDatabaseMetaData. It must be
    * assigned before createEscapeTranslator runs, since that method reads serverVersionNumber from
    * it.
    */
   SybaseImplDatabaseMetaData databaseMetaData = null;
   
   public BaseEscapeTranslator createEscapeTranslator() throws SQLException
   {
      return new SybaseEscapeTranslator( this.databaseMetaData.serverVersionNumber );
   }

   protected BaseImplConnection createImplConnection( BaseConnectionProperties connectionProps )
   {
      return new SybaseImplConnection( this );
   }

   public BaseImplDatabaseMetaData createImplDatabaseMetaData( BaseConnectionProperties connectionProps ) throws SQLException
   {
      return this.databaseMetaData;
   }

   /**
    * user and password pass true as the last argument and databaseName passes false. selectMethod
    * offers the choices cursor and direct, with cursor as its default.
    */
   protected void getImplPropertyInfo( BaseDriverPropertyInfos driverPropInfos )
   {
      driverPropInfos.put( "user", "Login ID",
            "", null, true );

      driverPropInfos.put( "password", "Login Password",
            "", null, true );
            
      driverPropInfos.put( "databaseName", "Database Name",
            "", null, false );

      String[] choices = { "cursor", "direct" };
      
      driverPropInfos.put( "selectMethod", "Select Method",
            "cursor", choices, false );
   }
}
