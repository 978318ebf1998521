package cydarex.ejipt._jms;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Topic;

/**
 * Remote bean interface that _Connection delegates to; the ids arrays are passed in and the caller
 * writes them back into its session state afterwards.
 */
public 
interface _Connector
  extends EJBObject
{
    public Queue
    _createQueue(String name)
      throws JMSException, RemoteException;

    public Topic
    _createTopic(String name)
      throws JMSException, RemoteException;

    //
    // Registers a filter with the connector.
    //
    public String
    _register(_Filter filter)
      throws JMSException, RemoteException;

    public void
    _unregister(_Filter filter)
      throws JMSException, RemoteException;

    public void
    _produce(Message message)
      throws JMSException, RemoteException;

    public void
    _produce(Message message, int[] ids)
      throws JMSException, RemoteException;

    public Message
    _consume(_Filter filter, int[] cursors)
      throws JMSException, RemoteException;

    public Message
    _consume(_Filter filter, int[] cursors, int[] ids)
      throws JMSException, RemoteException;

    public void
    _acknowledge(Destination destination, int[] ids)
      throws RemoteException;

    /**
     * Copies of the messages waiting in a queue that the filter selects.
     */
    public Message[]
    _browse(_Filter filter)
      throws JMSException, RemoteException;

    /**
     * Deletes the durable subscription of the name.
     */
    public void
    _unsubscribe(String name)
      throws JMSException, RemoteException;

    /**
     * Verifies the connection to the provider service is not broken
     */
    public boolean
    _validate()
      throws RemoteException;

	/**
	 * Interval that _Connection uses to size its consume cycles; _Connection assumes 900 when this
	 * call fails.
	 */
	public int _getTimeOutInterval()
	  throws RemoteException;

}
