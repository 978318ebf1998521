package cydarex.ejipt;

import java.lang.reflect.InvocationTargetException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * <tt>_RemoteCallable</tt> is the single remote method of homes and objects: stubs pass the id of
 * the method called and its parameters, with the caller and its transaction.
 *
 */
public interface _RemoteCallable extends Remote
{
  /**
   * Every generated stub method calls this, so its signature must stay the same for all of them.
   */
  Object call(Long callId, Object callerId, Object aliasedKey, Object transaction, Object[] params)
    throws InvocationTargetException, RemoteException;
}
