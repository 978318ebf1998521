package cydarex.ejipt.ejbeans;

import cydarex.ejipt._jms._Connector;

/**
 * Remote interface of the connector beans (QueueConnectorBean, TopicConnectorBean): one per JMS
 * connection. Multicasters know their remote listeners by it.
 */
public interface Connector extends _Connector 
{
}
