package cydarex.ejipt._util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Base class of all composite tree members.
 *
 */
class _TreeItem implements Serializable {
    /**
     * The key of this Object within the composite hashtable.
     */
    final Object _key;
    
    /**
     * The shared hashtable holding TreeItems.
     */
    final java.util.Map _items;
    
    /**
     * The parent member(s) of this TreeItem.
     */
    final Set _parents = new HashSet(5);
    
    /**
     * Factory constructor.
     */
    _TreeItem() {
        // Makes an item with no shared table and no key; the helper methods that look up items
        // cannot be used on it.
        _items = null;
        _key = null;
    }
    
    /**
     * Constructs a TreeItem.
     *
     * @param items The hash table containing all TreeItems.
     * @param key   The key of additions to be made within the TreeItem
     *              hashtable.
     * @throws IllegalArgumentException If the object is invalid.
     */
    _TreeItem( java.util.Map items, Object key) {
        // A null key is rejected because keys are looked up in the shared map and compared in path
        // walks.
        if (key == null) throw new IllegalArgumentException();
        _items = items;
        _key = key;
    }
    
    /**
     * Gets the Tree item with the specified key.
     *
     * @param key       The Object key of a TreeItem to retrieve.
     *
     * @return  The TreeItem with the specified key.
     */
    final _TreeItem _getTreeItem( Object key) {
        return (_TreeItem)_items.get(key);
    }
    
    /**
     * Gets whether or not this item is parent for the specified Member
     * or Attr.
     *
     * @param node      The Node to check as parent.
     * @param transitive    true if parents should be searched transitively.
     *
     * @return      true if the specified node is a parent of this item;
     *              false otherwise.
     */
    final boolean _isParent( Node node, boolean transitive) {
        // Parents are stored as Node keys, and each one is looked up in the shared map to continue
        // upward.
        if (_parents.contains(node)) return true;
        if (transitive) {
        	Iterator i = _parents.iterator();
        	while (i.hasNext()) {
        		// The recursion ends at items with no parents; a cycle of parents would never end.
        		if (_getTreeItem((Node)i.next())._isParent(node,true)) return true;
        	}
        }
        return false;
    }
    
    /**
     * Gets the roots of all TreeItems.  This is a convenience getter
     * meaning the same thing as retrieving the top Composite Member
     * and iterating through all parents.
     *
     * @return      A Set of the roots of all items for this item.
     */
    final Set _getRoots() {
        HashSet roots = new HashSet();
        _collectRoots(roots);
        return roots;
    }
    
    /**
     * Gets the parents of this member.
     *
     * @param transitive    true if parents should be retrieved transitively.
     *
     * @return      A Set of the parents of this member.
     */
    final Set _getParents(boolean transitive) {
        Set parents=new HashSet();
        // The transitive form gathers every ancestor once, since the HashSet drops duplicates
        // where branches join.
        if (transitive) _collectParents(parents);
        else parents.addAll(_parents);
        return parents;
    }
    
    /**
     * Gets a selected set of parents of the TreeItem.
     *
     * @param types     An array of types to get from the retrieved Trees.
     * @param transitive    true if parents are to be retrieved transitively;
     *                      false for immediate parents only.
     *
     * @return      A Set of selected parents of the TreeItem.
     */
    final Set _getSelectParents(Class[] types, boolean transitive) {
        Set parents=_getParents(transitive);
        Iterator i = parents.iterator();
        int length=types.length;
        while(i.hasNext()) {
            Object item=i.next();
            boolean remove=true;
            for (int avail=0; avail < length; avail++) {
                // An item is kept if it is an instance of any listed type. An empty types array
                // removes every parent.
                if (types[avail].isInstance(item)) {
                    remove = false;
                    break;
                }
            }
            if (remove) i.remove();
        }
        return parents;
    }
    
    /**
     * Gets all paths from this TreeItem to the specified parent Node.
     *
     * @param toStop        A Node which is the end-point parent of this TreeItem.
     *
     * @return              A List of List(s) of TreeItems from this TreeItem
     *                      to the end-point parent Node.  The composite of items
     *                      from the first List to the end Node in the second
     *                      List comprises an additive member of a specified chain
     *                      of Nodes between this TreeItem's Node and the end-point
     *                      parent Node.
     */
    final Collection _getPathsToParent(Node toStop) {
        ArrayList collected=new ArrayList();
        _walkToParent(toStop,new ArrayList(),collected);
        return collected;
    }
    
    /**
     * Walks the parents of this item, recursively collecting paths which
     * terminate in the specified toStop Node.
     * 
     * @param toStop    The Node which terminates paths.
     * @param path      The path from this item to the namesake's parent
     *                  Node.
     * @param pathStore The ArrayList in which a completed path is added.
     */
    final void _walkToParent(Node toStop, ArrayList path, ArrayList pathStore) {
        int size = path.size();
        // The same path list is used throughout the recursion: a key is added on the way in and
        // removed on the way out.
        path.add(_key);
        // A path ends at the first match with toStop. Branches that reach a root without matching
        // add nothing.
        if (!_key.equals(toStop)) {
            Iterator i = _parents.iterator();
            while( i.hasNext()) {
                _TreeItem item = _getTreeItem((Node)i.next());
                item._walkToParent(toStop,path,pathStore);
            }
        } else pathStore.add(path.clone());
        // Removing at the saved size takes back exactly the key added above.
        path.remove(size);
    }
    
    /**
     * Collects all roots of all parents of this item.
     *
     * @param roots A Collection of the roots of all parents of this item.
     */
    private void _collectRoots(Set roots) {
        if (!_parents.isEmpty()) {
            Iterator i = _parents.iterator();
            while(i.hasNext()) {
                _TreeItem item=_getTreeItem((Node)i.next());
                item._collectRoots(roots);
            }
        } else roots.add(_key);
    }
    
    /**
     * Collects parents for this member with transitive closure.
     *
     * @param parents       The Set receiving the parents collected.
     */
    private void _collectParents(Set parents) {
        parents.addAll(_parents);
        Iterator i = _parents.iterator();
        while(i.hasNext()) {
            _TreeItem parent = _getTreeItem((Node)i.next());
            parent._collectParents(parents);
        }
    }
}
