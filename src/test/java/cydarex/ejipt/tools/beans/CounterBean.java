package cydarex.ejipt.tools.beans;

import cydarex.ejipt.InstanceManager;
import cydarex.ejipt.StoreManager;
import java.io.IOException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.ObjectNotFoundException;

/** Bean-managed persistence on the container's object store (ejipt.storeName). */
public class CounterBean implements EntityBean {
  private int total;

  public String ejbCreate(String name) throws DuplicateKeyException, IOException {
    if (StoreManager.isStored(name)) throw new DuplicateKeyException(name);
    total = 0;
    return name;
  }

  public void ejbPostCreate(String name) throws IOException {
    StoreManager.storeInstance();
  }

  public String ejbFindByPrimaryKey(String name) throws ObjectNotFoundException, IOException {
    if (!StoreManager.isStored(name)) throw new ObjectNotFoundException(name);
    return name;
  }

  public int add(int n) {
    return total += n;
  }

  public void ejbLoad() {
    try {
      StoreManager.loadInstance();
    } catch (Exception e) {
      throw new EJBException(e);
    }
  }

  public void ejbStore() {
    try {
      if (InstanceManager.isDirty()) StoreManager.storeInstance();
    } catch (IOException e) {
      throw new EJBException(e);
    }
  }

  public void ejbRemove() {
    try {
      StoreManager.remove();
    } catch (IOException e) {
      throw new EJBException(e);
    }
  }

  public void setEntityContext(EntityContext context) {}

  public void unsetEntityContext() {}

  public void ejbActivate() {}

  public void ejbPassivate() {}
}
