/*
 * A hash set whose elements are wrapped in _Proxy references registered with one ReferenceQueue,
 * so elements whose proxies are enqueued can be dropped. Each _add and _remove purges those first,
 * shrinking the table when _size falls below _minSize.
 */
package cydarex.ejipt._util;

import java.lang.ref.ReferenceQueue;

public final class _WeakSet
  extends _Set
{

  //  fields
  //////////////////////////////////////////

  private final ReferenceQueue  _queue =
    new ReferenceQueue() ;


  //  constructors
  //////////////////////////////////////////

  public _WeakSet( int  size )
    { super( size ) ; }


  //  implementation
  //////////////////////////////////////////

  public boolean  _add( Object  key )
  {
    _processQueue() ;
    return super._add( key ) ;
  }

  public boolean  _remove( Object  key )
  {
    _processQueue() ;
    return super._remove( key ) ;
  }

  public void  _clear()
  {
    super._clear();
    // Empties the queue so proxies belonging to the cleared elements are never scanned afterwards.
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
      // Uses the hash saved in the proxy, since its referent may no longer exist; clearing the
      // sign bit avoids a negative index.
      index = ( item._hashCode & 0x7fffffff ) % data.length ;

      for ( _Entry  entry = data[index], prev = null ; entry != null ;
            entry = (prev=entry)._next )
        if ( item == entry._object )
        {
          if ( prev == null ) data[index] = entry._next ;
          else prev._next = entry._next ;
          --_size ;
        }
    }

    if ( _size < _minSize )
    {
      // With 17 slots this passes 8 as the new size argument.
      _adjust( (data.length-1) / 2 , _size ) ;
      _rehash( data ) ;
    }
  }

}
