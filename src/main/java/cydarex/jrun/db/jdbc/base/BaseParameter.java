package cydarex.jrun.db.jdbc.base;

import java.util.Calendar;

/**
 * This class is used to define an input parameter for a database stored procedure call.
 *
 * $Revision:   1.5  $
 */
public class BaseParameter extends BaseData {
  private static String footprint = "$Revision:   1.5  $";

  /**
   * Directions are distinct bit values; BaseParameters.get and set accept only DIR_IN and DIR_OUT.
   */
  static public final int DIR_IN     = 0x01;
  static public final int DIR_OUT    = 0x02;
  static public final int DIR_INOUT  = 0x04;

  /**
   * MAX_VALUE marks that no SQL type was given.
   */
  static public final int TYPE_UNSPECIFIED = Integer.MAX_VALUE;

  public int sqlType;
  public int scale;
  public int precision;
  public int dataOffset;
  
  public Calendar cal;

  /**
   * This constructor initializes a BaseParameter object.
   *
   * @param sqlType type of this parameter
   * @param obj value of this parameter
   */
  public BaseParameter(int sqlType, Object obj) {
    super(obj);
    this.sqlType = sqlType;
    // A scale of -1 means none was given.
    scale        = -1;
  }

  /**
   * This constructor initializes a BaseParameter object with
   * scale information.
   *
   * @param sqlType type of this parameter
   * @param obj value of this parameter
   * @param scale scale for this parameter
   */
  public BaseParameter(int sqlType, Object obj, int scale) {
    super(obj);
    this.sqlType = sqlType;
    this.scale = scale;
  }

  /**
   * This constructor initializes a BaseParameter object.
   *
   * @param obj value of this parameter
   */
  public BaseParameter(Object obj) {
    super(obj);
    // sqlType is left at 0 by this constructor, not TYPE_UNSPECIFIED.
    scale        = -1;
  }

  /**
   * This constructor initializes a BaseParameter object.
   *
   * @param obj value of this parameter
   * @param cal calendar for the parameter
   */
  public BaseParameter(Object obj, Calendar cal) {
    super(obj);
    sqlType = TYPE_UNSPECIFIED;
    scale = -1;
    this.cal = cal;
  }
}
