/*
 * Keeps the extra physical connections that a connection opens once its primary one has as many
 * references as it can take, and answers questions about their reference counts. The counting and
 * lookup methods compare each pooled connection's reference count with a limit the caller passes
 * in, so a caller checks countUseableConnections before calling getUseableConnection. Catalog,
 * isolation and reset changes are applied to every pooled connection so that each one matches the
 * primary connection's settings.
 */
package cydarex.jrun.db.jdbc.base;

import java.sql.SQLException;
import java.util.Vector;

public final class BaseConnectionPool {
  /**
   * @exclude
   */
  private static String		footprint = "$Revision:   1.5  $";

  /**
   * Each element is a BaseImplConnection; elements are only added here, never removed, so count()
   * is the number ever added.
   */
  Vector physicalConnectionPool = new Vector();

  protected void
  add(BaseImplConnection connection) {
    physicalConnectionPool.addElement(connection);
  }

  /**
   * @exclude
   */
  public void close() {
    int size = physicalConnectionPool.size();
    for (int i = 0; i < size; ++i) {
      BaseImplConnection implConnection =
	(BaseImplConnection) physicalConnectionPool.elementAt(i);
      // Only connections with no references are closed; those still referenced stay open, and a
      // failed close is ignored so the loop still reaches the rest.
      if (implConnection.getReferenceCount() == 0)
	try {
	  implConnection.close();
	} catch (SQLException e) {
	}
    }
  }

  protected int count(){
    return physicalConnectionPool.size();
  }

  protected int
  countActiveConnections() {
    // Counts connections, not references: counts 0, 2 and 5 give 2.
    int referenceCount = 0;
    int numberConnections = physicalConnectionPool.size();

    for (int i=0; i < numberConnections; ++i) {
      BaseImplConnection tmpImplConnection = (BaseImplConnection)
					       physicalConnectionPool.elementAt(i);

      // Count the numbers of active connections.
      if (tmpImplConnection.getReferenceCount() > 0)
	referenceCount += 1;
    }

    return referenceCount;
  }

  protected int
  countUseableConnections(int referenceNumber) {
    // With referenceNumber 5 and counts 0, 2 and 5, the result is 2, because the check is strictly
    // below the limit.
    int referenceCount = 0;
    int numberConnections = physicalConnectionPool.size();

    for (int i=0; i < numberConnections; ++i) {
      BaseImplConnection tmpImplConnection = (BaseImplConnection)
					       physicalConnectionPool.elementAt(i);

      // Count the connections with fewer than referenceNumber references.
      if (tmpImplConnection.getReferenceCount() < referenceNumber)
	referenceCount += 1;
    }

    return referenceCount;
  }

  protected void finalize() {
    close();
  }

  // Returns the first available connection.
  protected BaseImplConnection
  getUseableConnection(int referenceNumber) {
    BaseImplConnection implConnection = null;
    int numberConnections = physicalConnectionPool.size();

    // Stops at the first connection below the limit: with limit 3 and counts 3, 1 and 0 it returns
    // the second.
    for (int i=0; i<numberConnections; ++i) {
      implConnection = (BaseImplConnection) physicalConnectionPool.elementAt(i);

      if (implConnection.getReferenceCount() < referenceNumber)
	break;
    }

    return implConnection;
  }

  public void reset() throws SQLException{
    int size = physicalConnectionPool.size();
    for (int i = 0; i < size; ++i) {
      BaseImplConnection implConnection =
	(BaseImplConnection) physicalConnectionPool.elementAt(i);
      implConnection.reset();
    }
  }

  public void setCatalog(String catalog) throws SQLException{
    int size = physicalConnectionPool.size();
    for (int i = 0; i < size; ++i) {
      BaseImplConnection implConnection =
	(BaseImplConnection) physicalConnectionPool.elementAt(i);
      implConnection.setCatalog(catalog);
    }
  }

  public void setTransactionIsolation(int level) throws SQLException{
    int size = physicalConnectionPool.size();
    for (int i = 0; i < size; ++i) {
      BaseImplConnection implConnection =
  (BaseImplConnection) physicalConnectionPool.elementAt(i);
      implConnection.setTransactionIsolation(level);
    }
  }
}
