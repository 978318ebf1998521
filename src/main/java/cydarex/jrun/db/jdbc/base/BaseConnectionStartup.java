/*
 * Opens an implementation connection on its own thread while the constructor waits up to the given
 * number of seconds. The constructor rethrows any error the thread caught, or a timeout error if
 * the thread had not opened the connection in time.
 */
package cydarex.jrun.db.jdbc.base;

import java.sql.SQLException;

/**
 * Sets up a thread to connect to handle calling a connect method with a
 * specified timeout value.
 */
final class BaseConnectionStartup extends Thread {
  /**
   * @exclude
   */
  private static String		footprint = "$Revision:   1.2  $";

  private BaseImplConnection implConnection;
  private boolean hasTimedOut;
  private boolean connectedBeforeTimeout;
  private SQLException sqle;

  BaseConnectionStartup(BaseImplConnection implConnection,
    int connectSeconds, BaseExceptions exceptions) throws SQLException{
    this.implConnection = implConnection;
    hasTimedOut = false;
    connectedBeforeTimeout = false;
    sqle = null;
    start();
    try {
      // Waits for the thread or the timeout; hasTimedOut is set either way, so a connection that
      // finishes opening later is closed by run.
      join(connectSeconds * 1000L);
      hasTimedOut = true;
    }
    catch (Exception e) {}

    if (sqle != null)
      throw sqle;

    if (connectedBeforeTimeout == false)
      throw exceptions.getException(6050,
	"HYT00");
  }

  public void run() {
    try {
      implConnection.open();
      if (hasTimedOut)
	implConnection.close();
      else
	connectedBeforeTimeout = true;
    }
    catch (Throwable t) {
      // Other throwables are wrapped so the constructor rethrows a single exception type.
      if (t instanceof SQLException)
	sqle = (SQLException) t;
      else
	sqle = new SQLException(t.toString());
    }
  }
}
