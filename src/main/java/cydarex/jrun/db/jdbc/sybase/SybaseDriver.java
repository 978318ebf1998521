/*
 * Registers a Sybase driver instance with BaseDriver when the class loads; running it as a program
 * prints the driver's information, or the exception message on failure.
 */
package cydarex.jrun.db.jdbc.sybase;

import cydarex.jrun.db.jdbc.base.BaseDriver;

public class SybaseDriver extends BaseDriver
{
   static {
      BaseDriver.registerDriver( new SybaseDriver() );
   }

   /** Prints the driver's information. */
   public static void main( String[] args )
   {
      try {
         BaseDriver driver = new SybaseDriver();
         BaseDriver.dumpDriverInfo( driver );
      } catch ( Exception e ) {
         System.err.println( e.getMessage() );
      }
   }
}
