/*
 * A placeholder temporary destination serving as both queue and topic: both names are null, delete
 * does nothing, and the session is ignored.
 */
package cydarex.ejipt._jms;

import javax.jms.JMSException;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;

final class _TemporaryDestination implements TemporaryQueue, TemporaryTopic
{
  _TemporaryDestination(_Session session)
  {
  }
  
  public String getQueueName()
  {
    return null;
  }
  
  public String getTopicName()
  {
    return null;
  }
  
  public void delete() throws JMSException
  {
  }
  
}
