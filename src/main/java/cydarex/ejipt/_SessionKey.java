package cydarex.ejipt;

import java.io.Serializable;

/**
 * The key of an object that has no primary key (a session object): the server it lives in and its
 * object id.
 */
final class _SessionKey implements Serializable
{
  private final int _serverId;
  private final long _objectId;

  _SessionKey(int serverId, long objectId)
  {
    _serverId = serverId;
    _objectId = objectId;
  }

  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (!(obj instanceof _SessionKey)) return false;
    _SessionKey key = (_SessionKey)obj;
    return _serverId == key._serverId && _objectId == key._objectId;
  }

  public int hashCode()
  {
    // Folds the 64-bit id and mixes in the server: id 0x100000002 gives 2 ^ 1 = 3, then 3 ^
    // serverId.
    return (int)(_objectId ^ (_objectId >>> 32)) ^ _serverId;
  }

  public String toString()
  {
    // Hex, e.g. server 26 and id 255 give "1a:ff".
    return Integer.toHexString(_serverId) + ":" + Long.toHexString(_objectId);
  }
}
