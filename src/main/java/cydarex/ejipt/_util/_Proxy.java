package cydarex.ejipt._util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * The weakly held key of a _WeakMap or _WeakSet entry. It keeps the key's hash code, so the entry
 * can still be found and purged once the key has been collected, and it equals the key it holds.
 */
final class _Proxy
  extends WeakReference
{

  final int  _hashCode ;

  _Proxy( Object  key , ReferenceQueue  queue )
  {
    super( key , queue ) ;
    // The hash is taken now, while the key is alive, so after collection the entry can still be
    // found and purged.
    _hashCode = key.hashCode() ;
  }

  public boolean  equals( Object  object )
  {
    if ( object == this )
      return true ;

    if ( object instanceof _Proxy )
      object = ((_Proxy)object).get() ;

    Object  key =
      get() ;

    // A collected key equals nothing but its own proxy.
    return key != null && key.equals( object ) ;
  }

  public int  hashCode()
    { return _hashCode ; }

}
