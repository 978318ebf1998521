package cydarex.ejipt.tools.beans;

import cydarex.ejipt.InstanceManager;
import cydarex.ejipt.ResourceManager;
import java.sql.Connection;
import java.sql.ResultSet;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

public class TellerBean implements SessionBean {
  private SessionContext context;

  public void ejbCreate() {}

  String deposit(String id, int amount) throws Exception {
    InitialContext naming = new InitialContext();
    ((AccountHome) naming.lookup("java:comp/env/ejb/AccountHome")).findByPrimaryKey(id).deposit(amount);
    Object tx = ((TransactionManager) naming.lookup("TransactionManager")).getTransaction();
    return tx == null ? "none" : tx.toString();
  }

  public String required(String id, int amount) throws Exception {
    return deposit(id, amount);
  }

  public String requiresNew(String id, int amount) throws Exception {
    return deposit(id, amount);
  }

  public String mandatory(String id, int amount) throws Exception {
    return deposit(id, amount);
  }

  public String notSupported(String id, int amount) throws Exception {
    return deposit(id, amount);
  }

  public String failing(String id, int amount) throws Exception {
    String tx = deposit(id, amount);
    context.setRollbackOnly();
    return tx;
  }

  public String own(String id, int amount, boolean commit) throws Exception {
    UserTransaction tx = (UserTransaction) new InitialContext().lookup("java:comp/UserTransaction");
    tx.begin();
    String name = deposit(id, amount);
    if (commit) tx.commit(); else tx.rollback();
    return name;
  }

  public String who(int millis) throws Exception {
    Thread.sleep(millis);
    return context.getCallerPrincipal().getName() + ":" + context.isCallerInRole("staff");
  }

  public String audit() throws Exception {
    return who(0);
  }

  public String auditAs() throws Exception {
    return ((TellerHome) context.getEJBHome()).create().audit();
  }

  public String env() throws Exception {
    InitialContext naming = new InitialContext();
    String source = (String) naming.lookup("java:comp/env/source");
    int rows = 0;
    try (Connection c = ((DataSource) naming.lookup("java:comp/env/jdbc/" + source)).getConnection();
        ResultSet r = c.createStatement().executeQuery("select count(*) from account")) {
      rows = r.next() ? r.getInt(1) : -1;
    }
    try (Connection c = ResourceManager.getConnection(source); ResultSet r = c.createStatement().executeQuery("select sum(balance) from account")) {
      return naming.lookup("java:comp/env/greeting") + " " + source + " " + rows + " " + (r.next() ? r.getInt(1) : -1) + " " + InstanceManager.isExpired();
    }
  }

  public void setSessionContext(SessionContext context) {
    this.context = context;
  }

  public void ejbRemove() {}

  public void ejbActivate() {}

  public void ejbPassivate() {}
}
