package cydarex.ejipt;

import cydarex.ejipt._util._Id;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * <tt>_RemoteEjipt</tt> is the remote interface through which clients reach a server: its naming
 * and its homes and objects.
 *
 */
public interface _RemoteEjipt extends _RemoteServer
{
  /**
   * Returns the naming context of the given caller; a principal in the environment logs it in.
   */
  Context _getNamingContext(_Id namingId, Hashtable environment) throws NamingException, RemoteException;

  /**
   * Returns the stub of the home with the given key, or of its object with the given key.
   */
  Object _getObject(Object homeKey, Object objectKey) throws RemoteException;
}
