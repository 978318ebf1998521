package cydarex.ejipt.ejbeans;

import cydarex.ejipt._jms._Connection;
import cydarex.ejipt._jms._Filter;

import javax.ejb.EJBObject;
import javax.jms.Message;

/**
 * Fans messages for a destination out to registered local connections and remote connectors. Each
 * registration carries a filter.
 */
public interface Multicaster extends EJBObject 
{
    public String _addConnector(Connector connector, _Filter filter)
        throws java.rmi.RemoteException;
    public String _addConnection(_Connection connection, _Filter filter)
        throws java.rmi.RemoteException;
    public void _removeConnector(Connector connector, _Filter filter)
        throws java.rmi.RemoteException;
    public void _removeConnection(_Connection connection, _Filter filter)
        throws java.rmi.RemoteException;
    /**
     * Returns whether any delivery happened. Throws _NoListenersException when the destination has
     * neither local nor remote registrations.
     */
    public boolean _multicast(Message m)
        throws _NoListenersException,javax.jms.JMSException,java.rmi.RemoteException;
}
