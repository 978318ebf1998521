/*
 * A hash map whose keys are wrapped in _Proxy references registered with one ReferenceQueue, so
 * entries whose proxies get enqueued can be purged. Each _put and _remove purges such entries
 * first, and the table shrinks when the purge drops _size below _minSize.
 */
package cydarex.ejipt._util;

import java.lang.ref.ReferenceQueue;

public final class _WeakMap
  extends _Map
{

  //  fields
  //////////////////////////////////////////

  private final ReferenceQueue  _queue =
    new ReferenceQueue() ;


  //  constructors
  //////////////////////////////////////////

  public _WeakMap( int  size )
    { super( size ) ; }


  //  implementation
  //////////////////////////////////////////

  public Object  _put( Object  key , Object  value )
  {
    _processQueue() ;
    return super._put( key , value ) ;
  }

  public Object  _remove( Object  key )
  {
    _processQueue() ;
    return super._remove( key ) ;
  }

  public void  _clear()
  {
    super._clear();
    // Drains the queue so proxies of entries removed by the clear are not scanned later.
    for ( ReferenceQueue  queue = _queue ; queue.poll() != null ; ) ;
  }

  Object  _wrap( Object  key )
    { return new _Proxy( key , _queue ) ; }


  private void  _processQueue()
  {
    _Entry[]  data =
      _entries ;
    _Proxy    item =
      null ;
    int       index ;

    for ( ReferenceQueue  queue = _queue ; ( item = (_Proxy)queue.poll() ) != null ; )
    {
      // The proxy's stored _hashCode is used because its referent may be gone; masking the sign
      // bit keeps the index non-negative.
      index = ( item._hashCode & 0x7fffffff ) % data.length ;

      for ( _Entry  entry = data[index], prev = null ; entry != null ;
            entry = (prev=entry)._next )
        if ( item == entry._key )
        {
          if ( prev == null ) data[index] = entry._next ;
          else prev._next = entry._next ;
          --_size ;
        }
    }

    if ( _size < _minSize )
    {
      // A 33-slot table gives 16 as the new size argument.
      _adjust( (data.length-1) / 2 , _size ) ;
      _rehash( data ) ;
    }
  }

}
