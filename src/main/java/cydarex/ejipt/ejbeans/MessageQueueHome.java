package cydarex.ejipt.ejbeans;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface MessageQueueHome extends EJBHome 
{
    /**
     * The queue name given here also becomes its QueueKey.
     */
    public MessageQueue create(String name)
        throws RemoteException;
    
    public MessageQueue findByPrimaryKey(QueueKey primaryKey)
        throws FinderException,RemoteException;
}
