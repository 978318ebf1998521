package cydarex.taglib;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>A Parameter is an interface that is used to store
 * parameter information for JDBC queries so that parameters can be
 * associated after executing queries.</p>
 */
public interface Parameter {

  /**
   * <p>Binds this parameter to the given statement at the given
   * 1-based position.</p>
   */
  public void setStatement(Statement s,int pos) throws SQLException ;

}
