package cydarex.ejipt._util;

import java.util.Set;

/**
 * The immutable interface to a composite tree.
 *
 */
public interface Tree extends java.util.Set
{
    /**
     * Gets the root Node of this Composite.
     *
     * @return      The root Node of this Composite.
     */
    Node getNode();
    
    /**
     * Gets the anchoring Tree of this Composite.
     *
     * @return      The anchoring Tree of this Composite.
     */
    Tree getAnchor();
    
    /**
     * Gets a Composite tree rooted at the specified Node.
     *
     * @param node  The Node of the Tree to be retrieved.
     *
     * @return      A Tree rooted at the specified Node.
     */
    Tree getTree(Node node);
    
    /**
     * Extract a Tree from this Tree with all parents not specified
     * removed from the tree's roots.
     *
     * @param keys  A Collection containing Object keys of parents.
     *
     * @return      A sub-tree of this Tree with all parents not specified
     *              removed from the roots of the tree.
     */
    Tree extractTree( java.util.Collection keys);
    
    /**
     * Gets whether or not the specified Node is a parent of this Composite.
     *
     * @param key   The Object key of the purposed parent.
     * @param to    The Node to check as parent.
     * @param transitive    true if the query should traverse all parents;
     *              false for immediate parent only.
     *
     * @return      true if the specified Node is a parent of this Composite;
     *              false otherwise.
     */
    boolean isParent( Object key, Node to, boolean transitive);
    
    /**
     * Gets all roots of all parents of this Composite.
     *
     * @return      A Set of the roots of the parents of this Composite.
     */
    Set getRoots( Object to);
    
    /**
     * Gets the parents of this Composite.
     *
     * @param transitive    true to search transitively; false to get
     *                      immediate parents.
     *
     * @return      A Set of the parent Trees of this Composite.
     */
    Set getParents( Object key, boolean transitive);
    
    /**
     * Gets a subset of the parents of this Composite.
     *
     * @param types A Class[] of types to select.
     * @param transitive    true to search transitively; false to get
     *                      immediate parents.
     *
     * @return      A Set of the selected parent Trees of this Composite.
     */
    Set getSelectParents( Object key, Class[] types, boolean transitive);
    
    /**
     * Gets all paths from this Tree to the specified parent.
     *
     * @param to            A Node which is the parent to get paths to.
     *
     * @return              A List of List(s) of the paths to the parent.
     */
    java.util.Collection getPathsToParent( Object key, Node to);
    
    
    /**
     * Gets whether or not this Tree is a child at some level.
     *
     * @param key   An Object key of the purposed child.
     * @param transitive    true if the query should traverse all children;
     *                      false for immediate child only.
     *
     * @return      true if the specified Node is a child of this Composite;
     *              false otherwise.
     */
    
    boolean isChild( Object key, boolean transitive);
    /**
     * Gets the leaves of the children of this Composite.  This is a
     * convenience method for <code>getChildren(true)</code> and then
     * iterating over the result to check each descendent's children.
     *
     * @return A list of leaves; an empty list if no leaves.
     */
    Set getLeaves();

    /**
     * Gets all child Trees of this Composite.
     *
     * @param transitive    true to search transitively; false to get
     *                      immediate children.
     *
     * @return              A Set of the child Trees of tihs Composite.
     */
    Set getChildren( boolean transitive);
    
    /**
     * Gets a subset of the child Trees of this Composite.
     *
     * @param types A Class[] of types to select.
     * @param transitive    true to search transitively; false to get
     *                      immediate children.
     *
     * @return              A Set of the child Trees of tihs Composite.
     */
    Set getSelectChildren( Class[] types, boolean transitive);
    
    /**
     * Gets paths to all children of this Composite.
     *
     *
     * @return      A List of List(s) of the paths through the children.
     */
    java.util.Collection getPathsToChild( Object key);
    
    /**
     * Detaches this tree from its structure; it is the only mutator declared here, since every
     * other member only reads or derives new Tree views.
     */
    void remove();
}
