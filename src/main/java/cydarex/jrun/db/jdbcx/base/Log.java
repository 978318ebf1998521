package cydarex.jrun.db.jdbcx.base;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;

/**
 * The "Spy" logging used by <code>BaseDataSource</code>.  The logger of a
 * data source is its log writer; every call here does nothing when the
 * logger is null.  Connections are handed back as they are.
 */
class Log
{
   /**
    * Footprint.
    */
   private static String footprint = "$Revision:   1.0  $";

   /**
    * Get the Spy logger of a data source: its log writer, or null.
    */
   static Object GetSpyLoggerForDataSource(BaseDataSource dataSource,
                                           String spyAttributes) {

      try {

         // If the log writer cannot be read, there is no logger and logging stays off instead of
         // failing the call.
         return dataSource.getLogWriter();
      }
      catch (SQLException e) {

         return null;
      }
   }

   /**
    * Write one line to the logger.
    */
   static void Println(Object logger, String text) {

      // The logger must be a PrintWriter or the cast throws. Flushing each line keeps output in
      // step with the calls.
      if (logger != null) {

         ((PrintWriter) logger).println(text);
         ((PrintWriter) logger).flush();
      }
   }

   /**
    * Log an exception and return it.
    */
   static SQLException GetSqlException(Object logger, SQLException e) {

      // The same exception is handed back so callers can throw the result directly.
      Println(logger, "*** SQLException caught ***");
      Println(logger, "SQLState: " + e.getSQLState() + " Message: " + e.getMessage());
      return e;
   }

   /**
    * Return the connection to hand to the application.
    */
   static Connection GetSpyConnection(Connection connection, Object logger) {

      // No wrapper is added, so the logger has no effect on the connection.
      return connection;
   }

   /**
    * Return the pooled connection to hand to the application.
    */
   static PooledConnection GetSpyPooledConnection(PooledConnection pooledConnection,
                                                  Object logger) {

      return pooledConnection;
   }
}
