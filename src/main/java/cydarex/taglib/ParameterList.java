/*
 * Collects stored-procedure parameters and later binds them to a statement. Each set method
 * appends one entry, and setStatement binds them at positions 1, 2, 3 and so on in the order they
 * were added, so callers must add them in the procedure's argument order.
 */
package cydarex.taglib;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class ParameterList {


//////////////////////////////////////////////////
/////////STORED PROCEDURE FUNCTIONS////////////////
//////////////////////////////////////////////////
  protected Vector  params = new Vector();

  public void setInParam(Object obj,int sqlType,int scale) {
    params.addElement(new InParameter(obj,sqlType,scale));
  }

  public void setInOutParam(Object obj,int sqlType,int scale) {
    params.addElement(new InOutParameter(obj,sqlType,scale));
  }

  /**
   * Output parameters carry no value, only a type and a scale to register.
   */
  public void setOutParam(int sqlType,int scale) {
    params.addElement(new OutParameter(sqlType,scale));
  }

  public void setStatement(Statement stmt) throws SQLException {
    //Loop over params and add them to statement.
    for (int i=0;i<params.size();i=i+1) {
      ((Parameter)params.elementAt(i)).setStatement(stmt,i+1);
    }
  }

  /**
   * After clear, length returns 0 and setStatement binds nothing.
   */
  public void clear() {
    params.removeAllElements();
  }

  public int length() {
    return params.size();
  }

}
