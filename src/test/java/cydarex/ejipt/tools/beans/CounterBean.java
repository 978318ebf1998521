package cydarex.ejipt.tools.beans;

import java.util.HashMap;
import java.util.Map;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.ObjectNotFoundException;

/** Keeps its state in a map of the server's JVM, its "database". */
public class CounterBean implements EntityBean {
  private static final Map<String, Integer> totals = new HashMap<>();
  private EntityContext context;
  private int total;

  public String ejbCreate(String name) throws DuplicateKeyException {
    synchronized (totals) {
      if (totals.putIfAbsent(name, 0) != null) throw new DuplicateKeyException(name);
    }
    total = 0;
    return name;
  }

  public void ejbPostCreate(String name) {}

  public String ejbFindByPrimaryKey(String name) throws ObjectNotFoundException {
    synchronized (totals) {
      if (!totals.containsKey(name)) throw new ObjectNotFoundException(name);
    }
    return name;
  }

  public int add(int n) {
    return total += n;
  }

  public void ejbLoad() {
    synchronized (totals) {
      total = totals.get(context.getPrimaryKey());
    }
  }

  public void ejbStore() {
    synchronized (totals) {
      totals.put((String) context.getPrimaryKey(), total);
    }
  }

  public void ejbRemove() {
    synchronized (totals) {
      totals.remove(context.getPrimaryKey());
    }
  }

  public void setEntityContext(EntityContext context) {
    this.context = context;
  }

  public void unsetEntityContext() {}

  public void ejbActivate() {}

  public void ejbPassivate() {}
}
