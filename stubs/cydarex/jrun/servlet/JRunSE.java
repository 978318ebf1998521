/*
 * Stand-in for the host application server's servlet engine: it offers only the licence service,
 * which always refuses (see JRun30License).
 */
package cydarex.jrun.servlet;

import cydarex.jrun.license.JRun30License;

public class JRunSE {

  public Object findService(String name) {
    return "jrun.License".equals(name) ? new JRun30License() : null;
  }
}
