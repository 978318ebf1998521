package cydarex.jrun.db.jdbc.base;

/**
 * This class compares the root name of the license class with the
 * driver's root name.
 *
 * $Revision:   1.0  $
 */
public class BaseLicense {
  private static String footprint = "$Revision:   1.0  $";
  
  /**
   * Returns true only when rootName equals this object's toString root with the "License" suffix
   * removed; a null rootName throws NullPointerException.
   */
  public boolean verifyDriver(String rootName) {
    boolean result = true;

    String className = toString();
    String licenseName = BaseClassUtility.getRootName(className, "License");
    
    if (rootName.compareTo(licenseName) != 0) {
      // the license belongs to a different driver than the one we were loaded from
      result = false;
    }

    return result;
  }
}
