package cydarex.jrun.db.jdbc.base;

import cydarex.jrun.db.util.UtilDebug;

/**
 * This class represents an array of input and out parameters associated with a stored procedure call.
 *
 * $Revision:   1.6  $
 */
public class BaseParameters {
  private static String footprint = "$Revision:   1.6  $";
  
  private BaseParameter [] parametersIn;
  private BaseParameter [] parametersOut;
  
  /**
   * This constructor initializes a BaseParameters object.
   *
   * @param count number of parameters for this instance
   */
  public BaseParameters(int count) {
    // IN and OUT values use separate arrays of the same length, indexed by ordinal minus one.
    parametersIn  = new BaseParameter[count];
    parametersOut = new BaseParameter[count];
  }
  
  /**
   * This method clears all of the input parameters from this instance.
   */
  public void clearInput() {
    // Only IN values are cleared; OUT registrations remain.
    for (int i = 0; i < count(); i++) {
      parametersIn[i] = null;
    }
  }
  
  /**
   * This method returns a parameter count for this instance.
   *
   * @return count of parameters for this instance
   */
  public int count() {
    return parametersIn.length;
  }
  
  /**
   * Parameter directions are not tracked by this class.
   *
   * @param dir direction of this parameter
   * @return always false
   */
  public boolean directionSet(int dir) {
    return false;
  }
  
  /**
   * This method returns a BaseParameter associated with a particular direction from a given ordinal offset.
   *
   * @param ordinal 1-based position of the requested parameter
   * @param dir direction of this parameter
   *
   * @return BaseParameter associated with this instance
   */
  public BaseParameter get(int ordinal, int dir) {
    BaseParameter param = null;

    if (dir == BaseParameter.DIR_IN) {
      // Ordinals are 1-based; 0 or more than count() throws ArrayIndexOutOfBoundsException, so
      // check with isValidOrdinal first.
      param = parametersIn[ordinal - 1];
    }
    else if (dir == BaseParameter.DIR_OUT) {
      param = parametersOut[ordinal - 1];
    }
    else {
      // Any other direction, DIR_INOUT included, yields null.
      UtilDebug.assert_("IN / OUT parameters are maintained as separate instances", false);
    }
    
    return param;
  }
  
  /**
   * <p>This methods determines if we have at least one update per parameter.
   *
   * @return true if we have all of our parameters on the set-list
   */
  protected boolean haveMinimalBindings() {
    boolean result       = true;
    int     maxOrdinal   = count();
    int     usedOrdinals = 0;
    int inUsedOrdinals = 0;
    int outUsedOrdinals = 0;
    /*
     *	Check to see if we have at least one bind per parameter.
     */
    for (int index = 0; index < maxOrdinal; index++) {
      if (parametersIn[index] != null) {
        inUsedOrdinals++;
      }
      else if (parametersOut[index] != null) {
        outUsedOrdinals++;
      }
    }

    usedOrdinals = inUsedOrdinals + outUsedOrdinals;
    
    if (usedOrdinals < maxOrdinal) {
      result = false;
    }
    
    return result;
  }
  
  /**
   * This method determines whether or not the passed ordinal is within the number of parameters for this instance.
   *
   * @return returns true if the passed ordinal is between 1 and the number of parameters in this instance
   */
  boolean isValidOrdinal(int ordinal) {
    int maxParams = count();

    // Valid ordinals are 1 to count(); with zero parameters none is valid.
    if ((ordinal <= 0)||(ordinal > maxParams)) {
      return false;
    }

    return true;
  }

  /**
   * This method sets a parameter for a given ordinal position.
   *
   * @param ordinal 1-based position of the parameter
   * @param dir direction of this parameter
   * @param param BaseParameter to be added to this instance
   */
  public void set(int ordinal, int dir, BaseParameter param) {
    if (dir == BaseParameter.DIR_IN) {
      parametersIn[ordinal - 1] = param;
    }
    else if (dir == BaseParameter.DIR_OUT) {
      parametersOut[ordinal - 1] = param;
    }
    else {
      // Any other direction, DIR_INOUT included, stores nothing.
      UtilDebug.assert_("IN / OUT parameters are maintained as separate instances", false);
    }
  }
}
