/*
 * Implements the JMS ConnectionConsumer interface with no behavior: no server session pool is
 * returned, and close does nothing.
 */
package cydarex.ejipt._jms;

import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;

final
class _ConnectionConsumer
  implements ConnectionConsumer
{
    public ServerSessionPool
    getServerSessionPool()
      throws JMSException {

        return null;

    }

    public void
    close()
      throws JMSException {
    }

}
