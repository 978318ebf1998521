package cydarex.ejipt._jms;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;

/**
 * Home of the connector beans (default.QueueConnectorHome, default.TopicConnectorHome); each
 * _Connection creates its own connector, passing itself, which reaches the bean only in the same
 * process.
 */
public interface _ConnectorHome extends EJBHome
{
    /**
     * Call this in the bean's own process; only there does the bean get this connection.
     */
    public _Connector create(_Connection connection)
        throws RemoteException;
}
