package cydarex.ejipt._util;

import java.util.HashMap;

/**
 * The anchor of a composite tree: it owns the table of the tree's items, is registered in it under
 * the anchor node, and holds the root node as its child.
 */
public final class TreeAnchor
  extends _TreeNode
{

  public TreeAnchor( Node  root )
  {
    super( new HashMap() , _ANCHOR$NODE ) ;
    // The anchor is registered in the table under _ANCHOR$NODE before the root is added.
    _items.put( _ANCHOR$NODE , this ) ;
    add( root ) ;
  }

}
