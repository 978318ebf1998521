package cydarex.jrun.db.jdbc.base;

import java.sql.DriverPropertyInfo;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Contains connection properties to a driver.
 */
public class BaseConnectionProperties {
  /**
   * @exclude
   */
  private static String		footprint = "$Revision:   1.3  $";
  /**
   * Names are stored upper-cased, so lookups ignore case.
   */
  private Properties props = new Properties();

  /**
   * Returns the value of propertyName's corresponding property.
   * @exclude
   */
  public String get(String propertyName) {
    // A null name throws NullPointerException here; get has no catch.
    propertyName = propertyName.toUpperCase();
    return (String) props.get(propertyName);
  }

  /**
   * Returns an Enumeration of property names.
   * @exclude
   */
  Enumeration propertyNames() {
    return props.propertyNames();
  }

  /**
   * Sets propertyName's corresponding property to propertyValue.
   * @exclude
   */
  public void put(String propertyName, String propertyValue) {
    // A null name or value throws NullPointerException. It is caught, and the entry is dropped
    // without notice.
    try {
      propertyName = propertyName.toUpperCase();
      props.put(propertyName, propertyValue);
    } catch (NullPointerException e) {
      // Problem with info from driverPropertyInfos
    }
  }

  /**
   * Puts the default driver property values into these properties.
   * @param   driverPropertyInfos   Vector of DriverPropertyInfo
   */
  public void putDefaults(BaseDriverPropertyInfos driverPropertyInfos) {
    int size = driverPropertyInfos.size();

    for (int i=0; i<size; ++i) {
      DriverPropertyInfo driverPropertyInfo = driverPropertyInfos.get(i);
      put(driverPropertyInfo.name, driverPropertyInfo.value);
    }
  }

  /**
   * @param suppliedProperties Properties supplied by the user
   */
  public void putUserSpecifed(Properties suppliedProperties) {
    // Called after the defaults, so user values replace them, including loginTimeout.
    Enumeration propertyNames = suppliedProperties.propertyNames();

    while (propertyNames.hasMoreElements()) {
      String propertyName = (String) propertyNames.nextElement();
      put(propertyName, suppliedProperties.getProperty(propertyName));
    }
  }
}
