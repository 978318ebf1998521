package cydarex.ejipt._jms;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.jms.Message;

/**
 * Callback through which a destination hands a message to a consumer waiting in receive; true
 * when a consumer was still waiting under that dispatch id.
 */
public
interface _RemoteDispatcher
  extends Remote
{
    /**
     * A false answer means no consumer was waiting under that dispatch id any more, so the message
     * was not taken.
     */
    public boolean
    _dispatch(Integer dispatchId, Message message)
      throws RemoteException;
}
