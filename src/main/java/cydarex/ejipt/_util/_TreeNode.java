/*
 * Maintains a graph of keys in which all nodes created through _register share one map from key to
 * item, so a key has a single item however many parents hold it. A _TreeNode behaves as the Set of
 * its direct child keys: Node keys get nested _TreeNode objects and other keys get leaf _TreeItem
 * objects, created on first add and dropped from the map when their last parent releases them. add
 * and remove keep both directions in step, the child key in _children and this node's key in the
 * child's _parents. Queries taking an optional key look up that key's item and delegate to it,
 * with null meaning this node; downward queries recurse through _children, upward ones use the
 * parent links.
 */
package cydarex.ejipt._util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Direct children are kept in _children as keys, not item objects; a child's item is fetched from
 * the shared _items map when needed.
 */
class _TreeNode
  extends _TreeItem
  implements Tree
{

  //  constants
  //////////////////////////////////////////

  static final Node _ANCHOR$NODE =
    new Node() {};


  //  fields
  //////////////////////////////////////////

  private final Set  _children =
    new HashSet( 17 );


  //  constructors
  //////////////////////////////////////////

  _TreeNode()
  {
  }

  _TreeNode( Map  items , Node  key )
    { super( items , key ) ; }


  //  public interface
  //////////////////////////////////////////

  public final Node  getNode()
    { return (Node)_key ; }

  /**
   * The anchor is whatever item is stored in _items under the shared _ANCHOR$NODE key, so this
   * returns null until one has been registered there.
   */
  public Tree  getAnchor()
    { return _getTreeNode( _ANCHOR$NODE ) ; }

  public Tree  getTree( Node  rootKey )
    { return _getTreeNode( rootKey ) ; }

  /**
   * Builds a new TreeAnchor holding only the branches from this node down to the given keys; keys
   * with no registered item are skipped.
   */
  public final Tree  extractTree( Collection  keys )
  {
    TreeAnchor  tree =
      new TreeAnchor( getNode() ) ;

    ArrayList  paths =
      new ArrayList() ;
    // Only scratch space handed to _walkToParent, which fills paths; the second loop reassigns
    // this variable to each found path.
    ArrayList  path =
      new ArrayList() ;

    for ( Iterator i = keys.iterator() ; i.hasNext() ; )
    {
      _TreeItem  node =
        _getTreeItem( i.next() ) ;

      if ( node != null )
        node._walkToParent( (Node)_key , path , paths ) ;
    }

    // paths are stored leaf first, so rebuild each one from its root end
    for ( Iterator i = paths.iterator() ; i.hasNext() ; )
    {
      Set  pred =
        tree ;

      // For a path [c, b, a], a is added to the anchor, b to a's subtree and c to b's subtree.
      for ( int  counter = ( path = (ArrayList)i.next() ).size() ; --counter >= 0 ; )
      {
        Object  succ =
          path.get( counter ) ;

        pred.add( succ ) ;
        // The last element is not looked up as a subtree, since it may be a plain item rather than
        // a Node.
        if ( counter > 0 )
          pred = (Set)tree.getTree( (Node)succ ) ;
      }
    }

    return tree ;
  }

  public final boolean  isParent( Object  node , Node  parent , boolean  recursive )
  {
    // A null node asks the question of this node itself; an unknown key yields false here and null
    // in the getters below.
    if( node == null )
      return _isParent( parent , recursive ) ;
    _TreeItem  treeNode =
      _getTreeItem( node ) ;

    if ( treeNode != null )
      return treeNode._isParent( parent , recursive ) ;
    else
      return false ;
  }

  public final Set  getRoots( Object  node )
  {
    if( node == null )
      return _getRoots();
    _TreeItem  treeNode =
      _getTreeItem( node ) ;
    if ( treeNode != null )
      return treeNode._getRoots() ;
    else
      return null ;
  }

  public final Set  getParents( Object  node , boolean  recursive )
  {
    if( node == null )
      return _getParents( recursive );
    _TreeItem  treeNode =
      _getTreeItem( node ) ;
    if ( treeNode != null )
      return treeNode._getParents( recursive ) ;
    else
      return null ;
  }

  public final Set  getSelectParents( Object  node , Class[]  classes , boolean  recursive )
  {
    if( node == null )
      return _getSelectParents( classes , recursive );
    _TreeItem  treeNode =
      _getTreeItem( node ) ;
    if ( treeNode != null )
      return treeNode._getSelectParents( classes , recursive ) ;
    else
      return null ;
  }

  public final Collection  getPathsToParent( Object  node , Node  parent )
  {
    if( node == null )
      return _getPathsToParent( parent );
    _TreeItem  treeNode =
      _getTreeItem( node ) ;

    if ( treeNode != null )
      return treeNode._getPathsToParent( parent ) ;
    else
      return null ;
  }

  public final boolean  isChild( Object  child , boolean  recursive )
  {
    if ( _children.contains( child ) )
      return true ;

    if ( recursive )
      for ( Iterator i = _children.iterator() ; i.hasNext() ; )
      {
        Object  key =
          i.next() ;

        // Depth-first search that descends only Node keys, since plain items have no children.
        if ( ( key instanceof Node ) && _getTreeNode( (Node)key ).isChild( child , true ) )
          return true ;
      }

    return false ;
  }

  public final Set  getLeaves()
  {
    Set  set =
      new HashSet() ;

    _collectLeaves( set ) ;
    return set ;
  }

  public final Set  getChildren( boolean  recursive )
  {
    Set  set =
      new HashSet() ;

    if ( recursive )
      _collectChildren( set ) ;
    else
      set.addAll( _children ) ;

    return set ;
  }

  public final Set  getSelectChildren( Class[]  classes , boolean  recursive )
  {
    // getChildren returns a fresh set, so filtering it in place leaves _children untouched; an
    // empty classes array removes every item.
    Set  children =
      getChildren( recursive ) ;

    for ( Iterator i = children.iterator() ; i.hasNext() ; )
    {
      Object  item =
        i.next() ;
      boolean  selected =
        false ;

      for ( int  counter = 0, s = classes.length ; counter < s ; ++counter )
        if ( selected = classes[counter].isInstance(item) )
          break ;

      if ( !selected )
        i.remove() ;
    }

    return children ;
  }

  public final Collection  getPathsToChild( Object  key )
  {
    ArrayList  paths =
      new ArrayList() ;

    _walkToChild( key, new ArrayList() , paths ) ;
    return paths ;
  }

  public void  remove()
  {
    // Copied first because each parent's remove(_key) deletes that parent from this item's
    // _parents while the loop runs.
    Object[]  parents =
      _parents.toArray() ;

    for ( int  counter = 0, c = parents.length ; counter < c ; ++counter )
      _getTreeNode((Node)parents[counter]).remove( _key ) ;
  }

  // set
  public final int  size()
    { return _children.size() ; }

  public final boolean  isEmpty()
    { return _children.isEmpty() ; }

  public final boolean  contains( Object  o )
    { return _children.contains( o ) ; }

  /**
   * The wrapper refuses remove so no child can be dropped without also updating its _parents;
   * remove(key) does both.
   */
  public final Iterator  iterator()
    { return new _NodeIterator() ; }

  public final Object[]  toArray()
    { return _children.toArray() ; }

  public final Object[]  toArray( Object[]  a )
    { return _children.toArray( a ) ; }

  public final boolean  add( Object  node )
  {
    if ( node == null || _key.equals( node ) )
      throw new IllegalArgumentException() ;

    // A Node for which _isParent reports a recursive parent relation to this node is rejected, so
    // an edge that would close a loop is never added.
    if ( ( node instanceof Node ) && _getTreeNode( (Node)node ) != null && _isParent( (Node)node , true ) )
      throw new IllegalArgumentException() ;

    // Adding an existing child returns false and leaves the parent links unchanged.
    if( _children.add( node ) )
    {
      // _register reuses the item already stored for the key, so a key added under several parents
      // has one item listing all of them in _parents.
      _TreeItem  item =
        _register( node ) ;
      item._parents.add(_key) ;
      return true ;
    }
    else
      return false ;
  }

  public final boolean  remove( Object  key )
  {
    if (_children.remove( key ))
    {
      _TreeItem  item =
        _getTreeItem(key) ;
      // A child in _children whose _parents lacks this node means the two directions have gone out
      // of step.
      if (!item._parents.remove(_key))
        throw new IllegalStateException() ;
      // When the last parent lets go, a node clears its own children first, which cascades the
      // same release down its subtree, and only then is the key dropped from _items.
      if (item._parents.size() == 0)
      {
        if ( item instanceof _TreeNode )
          ((_TreeNode)item).clear() ;
        _unregister(key) ;
      }
      return true ;
    }
    else
      return false ;
  }

  public final boolean  containsAll( Collection  c )
  {
    for ( Iterator i = c.iterator() ; i.hasNext() ; )
      if ( !contains(i.next()) )
        return false ;
    return true ;
  }

  public final boolean  addAll( Collection  c )
  {
    boolean  changed =
      false ;

    for ( Iterator i = c.iterator() ; i.hasNext() ; )
      changed |= add( i.next() ) ;

    return changed ;
  }

  public final boolean  removeAll( Collection  c )
  {
    boolean  changed =
      false ;

    for ( Iterator i = c.iterator() ; i.hasNext() ; )
      changed |= remove( i.next() ) ;

    return changed ;
  }

  public final boolean  retainAll( Collection  c )
  {
    boolean  changed =
      false ;
    // Snapshot taken because remove mutates _children during the loop.
    Object[]  keys =
      _children.toArray() ;

    for ( int  counter = 0, s = keys.length ; counter < s ; ++counter )
      if ( !c.contains( keys[counter] ) )
        changed |= remove( keys[counter] ) ;

    return changed ;
  }

  public final void  clear()
  {
    Object[]  keys =
      _children.toArray() ;

    for ( int  counter = 0, c = keys.length ; counter < c ; ++counter )
      remove( keys[counter] ) ;
  }


  //  implementation
  //////////////////////////////////////////

  _TreeNode  _getTreeNode( Node  key )
    { return (_TreeNode)_items.get( key ) ; }

  _TreeItem  _register( Object  key )
  {
    _TreeItem  node =
      (_TreeItem)_items.get( key ) ;

    if ( node == null )
    {
      if ( key instanceof Node )
        node = new _TreeNode( _items , (Node)key ) ;
      else
        node = new _TreeItem( _items , key ) ;

      _items.put( key , node ) ;
    }

    return node ;
  }

  final void  _unregister( Object  key )
    { _items.remove( key ) ; }


  /**
   * A node with no children counts as a leaf and contributes its own key; plain items are leaves
   * wherever they appear.
   */
  private void  _collectLeaves( Collection  c )
  {
    if(!_children.isEmpty())
    for (Iterator i=_children.iterator(); i.hasNext(); )
    {
      Object key=i.next();
      if (key instanceof Node)
        _getTreeNode((Node)key)._collectLeaves(c);
      else
        c.add(key);
    }
    else
      c.add(_key);
  }

  private void  _collectChildren( Collection  c )
  {
    // A key reachable along several paths is added more than once, so a Set target collapses the
    // duplicates.
    c.addAll( _children ) ;

    for ( Iterator i = _children.iterator() ; i.hasNext() ; )
    {
      Object  child =
        i.next() ;
      if ( child instanceof Node )
        _getTreeNode( (Node)child )._collectChildren( c ) ;
    }
  }

  /**
   * Backtracking walk: current holds the path from the starting node down, found gets a copy each
   * time key is reached, and current is restored before returning. For A holding node B holding
   * item x, asking A for x yields [A, B, x].
   */
  private void  _walkToChild( Object  key , ArrayList  current , ArrayList  found )
  {
    int size=current.size();
    current.add(_key);

    if (!_key.equals(key))
    {
      for (Iterator i = _children.iterator(); i.hasNext(); )
      {
        Object child = i.next();

        if (child instanceof Node)
          _getTreeNode((Node)child)._walkToChild(key,current,found);

        else if (child.equals(key))
        {
          current.add(child);
          found.add(current.clone());
          // Drops the plain child appended at index size+1, leaving this node's key at index size.
          current.remove(size+1);
        }
      }
    }
    else found.add(current.clone());
    // Removes this node's key so the caller's path is back to its length on entry.
    current.remove(size);
  }

  private final class _NodeIterator
    implements Iterator
  {

    //  fields
    //////////////////////////////////////////

    private final Iterator  _iterator =
      _children.iterator() ;


    //  public interface
    //////////////////////////////////////////

    public boolean  hasNext()
      { return _iterator.hasNext() ; }

    public Object   next()
      { return _iterator.next() ; }

    public void  remove()
      { throw new UnsupportedOperationException() ; }

  }

}
