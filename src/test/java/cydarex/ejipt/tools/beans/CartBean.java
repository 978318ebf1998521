package cydarex.ejipt.tools.beans;

import java.util.ArrayList;
import java.util.List;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class CartBean implements SessionBean {
  private String owner;
  private List<String> items;
  private int passivated, activated;

  public void ejbCreate(String owner) {
    this.owner = owner;
    items = new ArrayList<>();
    passivated = activated = 0;
  }

  public String add(String item) {
    items.add(item);
    return owner + items + " p" + passivated + " a" + activated;
  }

  public void ejbPassivate() {
    passivated++;
  }

  public void ejbActivate() {
    activated++;
  }

  public void setSessionContext(SessionContext context) {}

  public void ejbRemove() {}
}
