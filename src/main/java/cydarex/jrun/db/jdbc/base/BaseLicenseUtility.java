package cydarex.jrun.db.jdbc.base;

import java.sql.SQLException;
import java.util.Date;

/**
 * This class checks the driver's license class, or the evaluation
 * expiration date when no license class is present.
 *
 * $Revision:   1.1  $
 */
public class BaseLicenseUtility {
  private static String footprint = "$Revision:   1.1  $";
  
  /**
   * Verify the driver against its license class, or its evaluation period.
   * @param connection driver's ImplConnection object.
   * @exception SQLException if the license check fails.
   */
  public void checkDriverLicense(BaseImplConnection connection) throws
    SQLException
  {
    // Stays true unless the license class rejects the driver or the evaluation check fails; the
    // finally block turns false into ERR_EVAL_EXPIRED.
    boolean result = true;

    String className  = connection.toString();

    String rootName = BaseClassUtility.getRootName(className,
                                                       "ImplConnection");

    BaseLicense license = null;
    
    try {
      // The license class name comes from the connection class root, e.g. root "Foo" gives
      // cydarex.jrun.db.jdbc.foo.FooLicense.
      String licenseClassName = "cydarex.jrun.db.jdbc." +
          rootName.toLowerCase() + "." + rootName + "License";
      
      license = (BaseLicense) Class.forName(licenseClassName).newInstance();
      result = license.verifyDriver(rootName);
    }
    catch (ClassNotFoundException e) {
      // With no license class, the evaluation expiry date decides.
      result = checkEval(rootName);
    }
    catch (InstantiationException e) {
      throw connection.exceptions.getException(e);
    }
    catch (IllegalAccessException e) {
      throw connection.exceptions.getException(e);
    }
    finally {
      if (!result) {
        throw connection.exceptions.getException(
          BaseLocalMessages.ERR_EVAL_EXPIRED);
      }
    }
  }
  
  /**
   * Returns false when the key is absent or today is later than the stored millisecond timestamp.
   */
  private boolean checkEval(String rootName) {
    boolean result = true;
    
    try {
      // Property key from the root, e.g. root "Foo" gives "foo.eval.expiration".
      String propertyKey = rootName.toLowerCase() + ".eval.expiration";
      
      BasePropertiesFile props = new BasePropertiesFile();
      String expDate = props.getProperty(propertyKey);
      Date today = new Date();
      if (expDate != null) {
        // The value is read as epoch milliseconds; a non-numeric value throws
        // NumberFormatException, which the Throwable catch takes with result still true.
        if (today.after(new Date(Long.parseLong(expDate)))) result = false;
      }
      else {
        result = false;
      }
    }
    catch(NullPointerException _npe) {
      result = false;
    }
    catch(Throwable _t) {
    }
    
    return result;
  }
}
