package cydarex.ejipt.ejbeans;

import cydarex.ejipt._jms._Destination;

import javax.jms.TemporaryTopic;

/**
 * A topic, known by its name: the primary key of TopicDispatcherBean and the Topic that clients
 * use. A temporary topic is a topic of its own unique name.
 */
public final class TopicKey extends _Destination implements TemporaryTopic 
{
    /**
     * The name is the whole key: a temporary topic differs from other topics only by the unique
     * name passed here.
     */
    public TopicKey(String name)
    {
        super(name);
    }
    
    public String getTopicName()
    {
        return name;
    }
    
    /**
     * Does nothing: the topic stays until the server stops.
     */
    public void delete()
    {
    }
    
    public String toString()
    {
        return name;
    }
}
