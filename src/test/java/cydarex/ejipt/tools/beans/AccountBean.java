package cydarex.ejipt.tools.beans;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/** Its fields are container-managed: the SQL of its descriptor reads and writes them. */
public class AccountBean implements EntityBean {
  public String id;
  public String owner;
  public int balance;

  public String ejbCreate(String id, String owner, int balance) {
    this.id = id;
    this.owner = owner;
    this.balance = balance;
    return null;
  }

  public void ejbPostCreate(String id, String owner, int balance) {}

  /** The finders hand their arguments to the SQL through the fields. */
  public void ejbFindByOwner(String owner) {
    this.owner = owner;
  }

  public void ejbFindRich(int balance) {
    this.balance = balance;
  }

  public void ejbFindAll() {}

  public int deposit(int amount) {
    return balance += amount;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public void setEntityContext(EntityContext context) {}

  public void unsetEntityContext() {}

  public void ejbActivate() {}

  public void ejbPassivate() {}

  public void ejbLoad() {}

  public void ejbStore() {}

  public void ejbRemove() {}
}
