package cydarex.ejipt.tools.beans;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class HelloBean implements SessionBean {
  public void ejbCreate() {}

  public String hello(String name) {
    return "Hello, " + name + " (" + name.length() + ")";
  }

  public void setSessionContext(SessionContext context) {}

  public void ejbRemove() {}

  public void ejbActivate() {}

  public void ejbPassivate() {}
}
