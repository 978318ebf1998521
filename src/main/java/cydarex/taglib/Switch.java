package cydarex.taglib;

/**
 * A common interface for tags implementing a switch.
 * <p>
 * A switch allows one and only one case body to be evaluated:
 * the first one whose condition evaluates to <code>true</code>.
 *
 * @see    SwitchTag
 *
 */

public interface Switch {

  /**
   * Evaluates whether the body of the Switch should be
   * evaluated.  The test condition is passed as a parameter.
   *
   * @param condition The evaluated value of the test expression
   * @return Returns <code>true</code> if body of switch case should
   * be evaluated and <code>false</code> otherwise
   */

  public boolean eval(boolean condition);

}
