package cydarex.taglib;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>An OutParameter is a variable that is managed by the STORED
 * PROCEDURE.  The application merely needs to know the type and will
 * retrieve the return value later.</p>
 */
class OutParameter implements Parameter {

  /**
   * Both values pass straight to registerOutParameter, so scale must suit the given java.sql.Types
   * code.
   */
  public OutParameter(int sqltype,int scale) {
    this.sqltype = sqltype;
    this.scale = scale;
  }
  
  public void setStatement(Statement stmt,int pos) throws SQLException {
    ((CallableStatement)stmt).registerOutParameter(pos,sqltype,scale);
  }

  //Data members.
  private int sqltype=-1;
  private int scale=-1;

  //Get methods.
  public int getSqltype() {return sqltype;}
  public int getScale() {return scale;}

}
