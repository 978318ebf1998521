package cydarex.ejipt;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Stands for the stub of a local home or object while serialized: read back, it is the stub that
 * the server of this process holds under the same keys.
 */
final class _SerialStub implements Serializable
{
  private final Object _homeKey;
  private final Object _objectKey;

  _SerialStub(Object homeKey, Object objectKey)
  {
    _homeKey = homeKey;
    _objectKey = objectKey;
  }

  private Object readResolve() throws ObjectStreamException
  {
    try {
      // Resolves only where ContextFactory._ejipt is set, which is the server process.
      return ContextFactory._ejipt._getObject(_homeKey, _objectKey);
    }
    catch (RemoteException e) {
      // readResolve may throw only ObjectStreamException, so the message is kept and the remote
      // failure rewrapped.
      throw new java.io.InvalidObjectException(e.getMessage());
    }
  }
}
