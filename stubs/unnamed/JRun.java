/*
 * Stand-in for the host application server's main class JRun, which holds the running servlet
 * engine. The host is not rebuilt: this gives JRunDriver an engine whose licence service refuses.
 */
package unnamed;

import cydarex.jrun.servlet.JRunSE;

public class JRun {

  public static Object jrun = new JRunSE();
}
