package cydarex.ejipt;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * <tt>_RemoteServer</tt> is the remote management interface of a server.
 *
 */
public interface _RemoteServer extends Remote 
{
  void _reload() throws RemoteException;

  long[] _getMemory() throws RemoteException;

  long _runGC() throws RemoteException;

  /**
   * Completes normally only if the remote server answers the call.
   */
  void _ping() throws RemoteException;
}
