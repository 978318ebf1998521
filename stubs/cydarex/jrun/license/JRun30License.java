/*
 * Stand-in for the host application server's licence service. It holds no key and always refuses:
 * its edition code names no licensed edition.
 */
package cydarex.jrun.license;

public class JRun30License {

  public String getEditionCode() {
    return "";
  }
}
