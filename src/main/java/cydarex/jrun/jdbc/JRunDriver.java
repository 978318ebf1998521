/*
 * Wraps vendor JDBC drivers so that they answer to URLs with a ":jrun" segment, and registers one
 * wrapper each for SQL Server, DB2 and Sybase when the class loads. A connect call checks the
 * prefix, strips ":jrun", and gets an embedded connection from the wrapped driver. It then checks
 * the license and unlocks the connection with the stored ID. Version and property queries pass
 * straight to the wrapped driver.
 */
package cydarex.jrun.jdbc;

import cydarex.ejipt._Runtime;
import cydarex.jrun.db.jdbc.db2.DB2Driver;
import cydarex.jrun.db.jdbc.sqlserver.SQLServerDriver;
import cydarex.jrun.db.jdbc.sybase.SybaseDriver;
import cydarex.jrun.license.JRun30License;
import cydarex.jrun.servlet.JRunSE;

import com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.ResourceBundle;

import unnamed.JRun;

public class JRunDriver implements Driver {

  private static ResourceBundle messages;

  private String prefix;
  private Driver driver;
  private static String oem_id;

  static{
    messages = ResourceBundle.getBundle("cydarex/jrun/jdbc/driver");
    try{
      // Class loading fails with a RuntimeException if any of the three registrations throws.
      DriverManager.registerDriver(new JRunDriver("jdbc:jrun:sqlserver", new SQLServerDriver() ) );
      DriverManager.registerDriver(new JRunDriver("jdbc:jrun:db2", new DB2Driver() ) );
      DriverManager.registerDriver(new JRunDriver("jdbc:jrun:sybase", new SybaseDriver() ) );
    }catch(SQLException sqlE){
      throw new RuntimeException("SQLException registering JRun JDBC drivers: " + sqlE.getMessage());
    }
    oem_id = "OEM_UNLOCK_ID";
  }

  /**
   * Leaves prefix and driver null, so connect, acceptsURL and the delegating methods need an
   * instance from the two-argument constructor.
   */
  public JRunDriver(){
  }

  public JRunDriver(String prefix, Driver driver){
    this.prefix = prefix;
    this.driver = driver;
  }


  public java.sql.Connection connect(String s, Properties props) throws SQLException{
    // Returning null for a URL without this prefix lets DriverManager try the next registered
    // driver.
    if( !acceptsURL(s) ){
      return null;
    }
    // Writes into the caller's Properties, so props must not be null.
    props.setProperty("embedded", "true");
    Connection conn = driver.connect(fixURL(s), props );
    // The license is checked only after the wrapped driver has connected; a failed check throws
    // the unchecked InvalidLicenseException instead of returning the connection.
    if( !isLicensed() ){
      throw new InvalidLicenseException(this);
    }else{
      if( conn instanceof ExtEmbeddedConnection ){
        ((ExtEmbeddedConnection)conn).unlock(oem_id);
      }
    }
    return conn;
  }

  public boolean acceptsURL(String s) throws SQLException{
    if( s.startsWith(prefix)){
      return true;
    }
    return false;
  }

  public int getMajorVersion(){
    return driver.getMajorVersion();
  }

  public int getMinorVersion(){
    return driver.getMinorVersion();
  }

  public DriverPropertyInfo[] getPropertyInfo(String s, Properties props) throws SQLException{
    return driver.getPropertyInfo(fixURL(s), props);
  }

  public boolean jdbcCompliant(){
    return driver.jdbcCompliant();
  }

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException{
    return driver.getParentLogger();
  }

  // Removes the ":jrun" segment so the wrapped driver receives its own URL form
  private String fixURL(String s){
    String prog = ":jrun";
    int end1 = s.indexOf( prog );
    s = s.substring(0, end1 ) + s.substring( end1 + prog.length() );
    return s;
  }

  /**
   * Passes if the license service reports one of two edition codes, or else if
   * _Runtime._maxCallers is zero. A missing class or a null along the way skips that check instead
   * of failing.
   */
  private boolean isLicensed(){
    try{
      Object service = ((JRunSE)JRun.jrun).findService("jrun.License");
      if( service instanceof JRun30License ){
        JRun30License license = (JRun30License)service;
        if( license.getEditionCode().equals("JR300A") || license.getEditionCode().equals("JR300E")){
          return true;
        }
      }
    }catch(NoClassDefFoundError nopro){
    }catch( NullPointerException npe1){
    }
    try{
      if( _Runtime._maxCallers == 0 ){
        return true;
      }
    }catch(NoClassDefFoundError nopro){
    }
    return false;
  }

  static class InvalidLicenseException extends UnsupportedOperationException {

    private final JRunDriver driver;

    public InvalidLicenseException(JRunDriver value){
      super(messages.getString("JRunDriver.NoLicense"));
      this.driver = value;
    }

  }

}
