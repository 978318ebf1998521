/*
 * Stand-in for the naming of the application server that hosted the tag library (the jndi tag's
 * default provider): its contexts are the container's (cydarex.ejipt.ContextFactory). As the
 * object factory of a web application's environment entries (java:comp), it gives the object
 * that the entry's "jndiName" names in the container at its "java.naming.provider.url".
 */
package cydarex.jrun;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.ObjectFactory;

public class ContextFactory implements InitialContextFactory, ObjectFactory {

  public Context getInitialContext(Hashtable environment) throws NamingException {
    return new cydarex.ejipt.ContextFactory().getInitialContext(environment);
  }

  public Object getObjectInstance(Object entry, Name name, Context nameCtx, Hashtable environment) throws Exception {
    Reference ref = (Reference) entry;
    Hashtable env = new Hashtable();
    env.put(Context.PROVIDER_URL, ref.get(Context.PROVIDER_URL).getContent());
    Context context = getInitialContext(env);
    try {
      return context.lookup((String) ref.get("jndiName").getContent());
    } finally {
      context.close();
    }
  }
}
