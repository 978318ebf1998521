/*
 * Builds JMS connections for every connection-factory flavour (plain, XA, queue, topic) from the
 * connector home and user transaction given at construction. Each connection gets these same two
 * references. The no-argument and generic overloads delegate to the queue or XA-queue variant with
 * null credentials. Every create method ends by constructing the same `_Connection` type, so that
 * one class serves as queue, topic and XA connection alike. A RemoteException raised while
 * building it is rethrown as ResourceAllocationException carrying the exception's text.
 */
package cydarex.ejipt._jms;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.ResourceAllocationException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAConnection;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;
import javax.transaction.UserTransaction;

//
// _Factory implementation
//

public final class _Factory implements QueueConnectionFactory,
    TopicConnectionFactory,
    XAQueueConnectionFactory,
    XATopicConnectionFactory {

    /*
     * Fields
     */
    private final _ConnectorHome _home;
    private final UserTransaction _transaction;

    /*
     * Constructors
     */
    public _Factory(_ConnectorHome home, UserTransaction transaction) {
        _home = home;
        _transaction = transaction;
    }

    /*
     * ConnectionFactory
     */
    public Connection createConnection() throws JMSException {
        // A plain connection is a queue connection. Because every variant builds a `_Connection`,
        // the result also works wherever a topic connection is expected.
        return createQueueConnection(null, null);
    }

    public Connection createConnection(String name, String password) throws JMSException {
        return createQueueConnection(name, password);
    }

    /*
     * XAConnectionFactory
     */
    public XAConnection createXAConnection() throws JMSException {
        return createXAQueueConnection(null, null);
    }

    public XAConnection createXAConnection(String name, String password) throws JMSException {
        return createXAQueueConnection(name, password);
    }

    /*
     * QueueConnectionFactory
     */
    public QueueConnection createQueueConnection() throws JMSException {
        return createQueueConnection(null, null);
    }

    public QueueConnection createQueueConnection(String name, String password) throws JMSException {
        try {
            // The name and password are accepted but not passed to the connection. Only the home
            // and transaction shared by this factory are used.
            return new _Connection(_home, _transaction);
        } catch (java.rmi.RemoteException e) {
            // Converts the remote failure into a JMSException subtype, so callers only have to
            // handle the exception the factory interfaces declare.
            throw new ResourceAllocationException(e.toString());
        }
    }

    /*
     * XAQueueConnectionFactory
     */
    public XAQueueConnection createXAQueueConnection() throws JMSException {
        return createXAQueueConnection(null, null);
    }

    public XAQueueConnection createXAQueueConnection(String name, String password) throws JMSException {
        try {
            return new _Connection(_home, _transaction);
        } catch (java.rmi.RemoteException e) {
            throw new ResourceAllocationException(e.toString());
        }
    }

    /*
     * TopicConnectionFactory
     */
    public TopicConnection createTopicConnection() throws JMSException {
        return createTopicConnection(null, null);
    }

    public TopicConnection createTopicConnection(String name, String password) throws JMSException {
        try {
            return new _Connection(_home, _transaction);
        } catch (java.rmi.RemoteException e) {
            throw new ResourceAllocationException(e.toString());
        }
    }

    /*
     * XATopicConnectionFactory
     */
    public XATopicConnection createXATopicConnection() throws JMSException {
        return createXATopicConnection(null, null);
    }

    public XATopicConnection createXATopicConnection(String name, String password) throws JMSException {
        try {
            return new _Connection(_home, _transaction);
        } catch (java.rmi.RemoteException e) {
            throw new ResourceAllocationException(e.toString());
        }
    }
}
