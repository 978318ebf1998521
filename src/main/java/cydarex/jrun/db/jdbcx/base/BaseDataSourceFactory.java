package cydarex.jrun.db.jdbcx.base;

/**
 * Implement the interface <code>javax.naming.spi.ObjectFactory</code>.
 */
public class BaseDataSourceFactory implements javax.naming.spi.ObjectFactory {

   //--------------------------------------------------------------------------
   // Member variables.

   /**
    * Footprint.
    */
   private static String footprint = "$Revision:   1.2  $";

   //--------------------------------------------------------------------------
   // Member functions.

   /**
    * Get name of vendor driver.
    * @return name of vendor driver
    */
   public String getDriverName() {

      // Extract the driver name from the name of this class.
      // E.g., "cydarex.jrun.db.jdbcx.mssqlserver.MSSQLServerDataSourceFactory"
      // yields "MSSQLServer".

      int trailingName = 0;
      int leadingName = 0;
      int nextName = 0;

      // This works only when toString() gives the class name, as the default Object.toString()
      // starts with it.
      String className = this.toString();

      // Skips the first four dots of "cydarex.jrun.db.jdbcx.<pkg>.<Name>DataSourceFactory",
      // landing on the dot before the package.
      for (int i = 0; i < 4; i++) {

         trailingName = className.indexOf(".", trailingName + 1);
      }

      // The next dot ends the package, so the driver name starts right after it.
      nextName = className.indexOf(".", trailingName + 1);

      leadingName = nextName + 1;
      trailingName = className.indexOf("DataSourceFactory", leadingName);

      // For example, "cydarex.jrun.db.jdbcx.mssqlserver.MSSQLServerDataSourceFactory" gives
      // "MSSQLServer".
      return className.substring(leadingName, trailingName);
   }

   /**
    * Create a data source from a reference.
    * @param obj The reference object.
    * @param name The name.
    * @param nameCtx The name context.
    * @param environment The environment.
    * @return The instantiated object, or null if the reference does not
    * name this driver's data source class.
    * @exception Exception if there is a problem.
    */
   public Object getObjectInstance(Object obj,
                                   javax.naming.Name name,
                                   javax.naming.Context nameCtx,
                                   java.util.Hashtable environment)
                                   throws java.lang.Exception
   {
      BaseDataSource dataSource = null;

      javax.naming.Reference reference = (javax.naming.Reference)obj;

      String driverName = getDriverName();

      String className = "cydarex.jrun.db.jdbcx." + driverName.toLowerCase() +
                         "." + driverName + "DataSource";

      // A reference for a different class gives back null, so another factory can handle it.
      if (reference.getClassName().equals(className)) {

         // The data source class needs a public constructor with no arguments.
         dataSource = (BaseDataSource)Class.forName(className).newInstance();

         loadDataSourceAttributes(reference, dataSource);
      }

      return dataSource;
   }

   //--------------------------------------------------------------------------
   //
   //    Name:             implLoadProperties
   //    Description:      Load vendor-specific properties.
   //    Input:            reference   - The reference object.
   //                      dataSource - The BaseDataSource to be loaded.
   //    Output:           None.
   //    Return:           Nothing.

   protected void implLoadProperties(javax.naming.Reference reference,
                                     BaseDataSource dataSource)
   {

      // No vendor-specific properties by default.
   }

   //--------------------------------------------------------------------------
   //
   //    Name:             loadDataSourceAttributes
   //    Description:      Load the data source attributes from the reference.
   //    Input:            reference   - The reference object.
   //                      dataSource - The BaseDataSource to be loaded.
   //    Output:           None.
   //    Return:           Nothing.

   private void loadDataSourceAttributes(javax.naming.Reference reference,
                                         BaseDataSource dataSource)
   {
      // An attribute missing from the Reference makes get() return null; the NullPointerException
      // that follows is caught, and the field keeps its default.
      try {

         dataSource.databaseName = (String)reference.get("databaseName").getContent();
      }
      catch (NullPointerException e) {
      }

      try {

         dataSource.dataSourceName = (String)reference.get("dataSourceName").getContent();
      }
      catch (NullPointerException e) {
      }

      try {

         dataSource.description = (String)reference.get("description").getContent();
      }
      catch (NullPointerException e) {
      }

      try {

         dataSource.password = (String)reference.get("password").getContent();
      }
      catch (NullPointerException e) {
      }

      try {

         dataSource.portNumber = (String)reference.get("portNumber").getContent();
      }
      catch (NullPointerException e) {
      }

      try {

         dataSource.roleName = (String)reference.get("roleName").getContent();
      }
      catch (NullPointerException e) {
      }

      try {

         dataSource.serverName = (String)reference.get("serverName").getContent();
      }
      catch (NullPointerException e) {
      }

      try {

         dataSource.user = (String)reference.get("user").getContent();
      }
      catch (NullPointerException e) {
      }

      try {


         dataSource.spyAttributes = (String)reference.get("spyAttributes").getContent();
      }
      catch (NullPointerException e) {
      }

      try {


         // A loginTimeout that is not a number throws NumberFormatException, which is not caught
         // here and stops the load.
         dataSource.loginTimeout =
            Integer.parseInt((String)reference.get("loginTimeout").getContent());
      }
      catch (NullPointerException e) {
      }

      try {

         // Only "true", in any letter case, turns embedded on; any other value leaves it false.
         if (((String)reference.get("embedded").getContent()).equalsIgnoreCase("true")) {

            dataSource.embedded = true;
         }
      }
      catch (NullPointerException e) {
      }

      // Call the routine for vendor-specific properties.

      implLoadProperties(reference, dataSource);
   }
}
