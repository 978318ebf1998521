package cydarex.ejipt.ejbeans;

import cydarex.ejipt._jms._Destination;

import javax.jms.TemporaryQueue;

/**
 * A queue, known by its name: the primary key of MessageQueueBean and the Queue that clients
 * use. A temporary queue is a queue of its own unique name.
 */
public final class QueueKey extends _Destination implements TemporaryQueue 
{
    /**
     * The name is the whole key: a temporary queue differs from other queues only by the unique
     * name passed here.
     */
    public QueueKey(String name)
    {
        super(name);
    }
    
    public String getQueueName()
    {
        return name;
    }
    
    /**
     * Does nothing: the queue stays until the server stops.
     */
    public void delete()
    {
    }
    
    public String toString()
    {
        return name;
    }
}
