package cydarex.ejipt.ejbeans;

import cydarex.ejipt._jms._Connection;
import cydarex.ejipt._jms._Filter;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.IllegalStateException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Topic;

/**
 * Base of the connector beans: the stateful session bean behind one JMS connection. A connection
 * in the server's own process hands itself to ejbCreate; a remote one arrives as null, and its
 * listeners are reached through this bean's Connector.
 */
public abstract class _ConnectorBean implements SessionBean 
{
    protected SessionContext context;
    protected _Connection _connection;
    
    public void setSessionContext(SessionContext ctx)
        throws RemoteException
    {
        context = ctx;
    }
    
    /**
     * Null for a connection in another process; that connection's listeners are then reached
     * through _getConnector.
     */
    public void ejbCreate(_Connection connection)
        throws RemoteException
    {
        _connection = connection;
    }
    
    public void ejbRemove()
        throws RemoteException
    {
        // Drops the connection so that a removed bean keeps no reference to it.
        _connection = null;
    }
    
    public void ejbActivate()
        throws RemoteException
    {
    }
    
    public void ejbPassivate()
        throws RemoteException
    {
    }
    
    /**
     * Valid only after setSessionContext; casts the container's EJBObject for this bean to
     * Connector.
     */
    protected Connector _getConnector()
    {
        return (Connector)context.getEJBObject();
    }
    
    /**
     * Each produced message is received here: its properties and body become read-only, and the
     * headers that the producer left to the provider (-1) get their JMS values.
     */
    protected void _receiveMessage(Message m)
        throws JMSException
    {
        // Runs first: headers stay settable after the body and properties turn read-only, so the
        // defaults below still apply.
        _Connection._received(m);
        m.setJMSPriority(_DestinationBean._getPriority(m));
        m.setJMSDeliveryMode(_DestinationBean._getDelivery(m));
        m.setJMSExpiration(_DestinationBean._getExpiration(m));
    }
    
    public boolean _validate()
        throws RemoteException
    {
        return true;
    }
    
    /**
     * The session timeout in seconds: ejb.sessionTimeout, else ejipt.defaultSessionTimeout, else
     * 900.
     */
    public int _getTimeOutInterval()
        throws RemoteException
    {
        Properties environment = context.getEnvironment();
        try
        {
            int timeout = Integer.parseInt(environment.getProperty("ejb.sessionTimeout", "0"));
            // An absent or 0 ejb.sessionTimeout falls back to the default, so with both unset this
            // gives 900. A non-number in either also gives 900.
            return timeout!=0 ? timeout : Integer.parseInt(environment.getProperty("ejipt.defaultSessionTimeout", "900"));
        }
        catch(NumberFormatException nfx)
        {
            return 900;
        }
    }
    
    // Each connector serves one kind of destination: the other kind's calls are refused.
    
    public Queue _createQueue(String name)
        throws JMSException,RemoteException
    {
        throw new IllegalStateException(name);
    }
    
    public Topic _createTopic(String name)
        throws JMSException,RemoteException
    {
        throw new IllegalStateException(name);
    }
    
    public void _unsubscribe(String name)
        throws JMSException,RemoteException
    {
        throw new IllegalStateException(name);
    }
    
    public Message[] _browse(_Filter filter)
        throws JMSException,RemoteException
    {
        throw new IllegalStateException(String.valueOf(filter._destination));
    }
}
