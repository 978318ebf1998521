/*
 * Builds parse-info trees from BaseParseInfoTreeNode objects that are linked by parent,
 * first-child and next-sibling references, and counts the nodes it creates. createLiteralNode and
 * createParentNode both go through createNode, which gets a fresh node from the overridable
 * createGenericNode, sets its operator and bumps the count. The connect methods write links only
 * into slots that are still null. validateNodes compares the count with a cursor walk from the
 * root given to setRootNode, so the root must be set before validating.
 */
package cydarex.jrun.db.jdbc.base;

import cydarex.jrun.db.util.UtilDebug;

public class BaseParseInfoTree
{
    /**
     * Counts only nodes made through createNode; nothing decrements it, and only reset sets it
     * back to zero.
     */
    protected int nodesInTree;
    protected BaseParseInfoTreeNode rootNode;

    private static String footprint = "$Revision:   1.1  $";

    public BaseParseInfoTree ()
    {
	super ();

	nodesInTree = 0;
    }

    //  basic relationship builders

    public final void connectSiblings (BaseParseInfoTreeNode node1, BaseParseInfoTreeNode node2)
    {
	// node2 must be non-null, and node1 must not already have a sibling, so an existing chain is
	// never overwritten and cut loose.
	UtilDebug.assert_("Missing sibling node.", node2 != null);

	UtilDebug.assert_("Created dangling pointer", node1.sibling == null);

	node1.sibling = node2;
    }

    /**
     * The 3- to 5-node overloads chain their arguments in order, checking each link slot before
     * writing it; only the last argument gets an explicit non-null check.
     */
    public final void connectSiblings (BaseParseInfoTreeNode node1, BaseParseInfoTreeNode node2, BaseParseInfoTreeNode node3)
    {
	UtilDebug.assert_("Created dangling pointer", node1.sibling == null);

	node1.sibling = node2;

	UtilDebug.assert_("Missing sibling node.", node3 != null);

	UtilDebug.assert_("Created dangling pointer", node2.sibling == null);

	node2.sibling = node3;
    }

    public final void connectSiblings (BaseParseInfoTreeNode node1, BaseParseInfoTreeNode node2, BaseParseInfoTreeNode node3, BaseParseInfoTreeNode node4)
    {
	UtilDebug.assert_("Created dangling pointer", node1.sibling == null);
	node1.sibling = node2;

	UtilDebug.assert_("Created dangling pointer", node2.sibling == null);
	node2.sibling = node3;

	UtilDebug.assert_("Missing sibling node.", node4 != null);

	UtilDebug.assert_("Created dangling pointer", node3.sibling == null);
	node3.sibling = node4;
    }

    public final void connectSiblings (BaseParseInfoTreeNode node1, BaseParseInfoTreeNode node2, BaseParseInfoTreeNode node3, BaseParseInfoTreeNode node4, BaseParseInfoTreeNode node5)
    {
	UtilDebug.assert_("Created dangling pointer", node1.sibling == null);
	node1.sibling = node2;

	UtilDebug.assert_("Created dangling pointer", node2.sibling == null);
	node2.sibling = node3;

	UtilDebug.assert_("Created dangling pointer", node3.sibling == null);
	node3.sibling = node4;

	UtilDebug.assert_("Missing sibling node.", node5 != null);

	UtilDebug.assert_("Created dangling pointer", node4.sibling == null);
	node4.sibling = node5;
    }

    public final void addSiblingToList (BaseParseInfoTreeNode node1, BaseParseInfoTreeNode node2)
    {
	BaseParseInfoTreeNode node;

	// The empty-body loop walks to the last node of node1's sibling chain, so node2 is appended to
	// the end; node1 must not be null.
	for (node = node1; node.sibling != null; node = node.sibling);

	UtilDebug.assert_("No Sibling node to add.", node2 != null);
	node.sibling = node2;
    }

    public final void connectChild (BaseParseInfoTreeNode parent, BaseParseInfoTreeNode node)
    {
	BaseParseInfoTreeNode tmp;

	// parent.child points only at the first node, but the loop gives every node in that node's
	// sibling chain the same parent, so a whole list is attached at once; a null node leaves child
	// null and the loop does nothing.
	UtilDebug.assert_("Created dangling pointer", parent.child == null);
	parent.child = node;

	for (tmp = node; tmp != null; tmp = tmp.sibling)
	{
	    UtilDebug.assert_("Created dangling pointer", tmp.parent == null);
	    tmp.parent = parent;
	}
    }

    public final BaseParseInfoTreeNode createLiteralNode (int operator, String literal)
    {
	BaseParseInfoTreeNode node;
	
	node = createNode(operator);
	node.literal = literal;

	return node;
    }

    public final BaseParseInfoTreeNode createNode (int operator)
    {
	BaseParseInfoTreeNode node;

	node = createGenericNode();
	node.op = operator;

	// Counting happens here rather than in createGenericNode, so a node obtained from
	// createGenericNode directly is not counted and validateNodes will later see a mismatch.
	nodesInTree++;

	return node;
    }

    /**
     * Subclasses can override this to return a node subtype; createNode still sets the operator
     * and counts it.
     */
    protected BaseParseInfoTreeNode createGenericNode ()
    {
	return new BaseParseInfoTreeNode();
    }

    public final BaseParseInfoTreeNode createParentNode (int operator, BaseParseInfoTreeNode node1)
    {
  	BaseParseInfoTreeNode node;

	node = createNode(operator);
	// node1 and all of its following siblings become children of the new node.
	connectChild(node, node1);

	return node;
    }

    //  Accessors

    final BaseParseInfoTreeNode getRootNode ()
    {
	return rootNode;
    }

    public final void setNodeOperator (BaseParseInfoTreeNode node, int op)
    {
	node.op = op;
    }

    /**
     * Only the count is cleared; rootNode and any existing nodes are left as they are.
     */
    public void reset ()
    {
	nodesInTree = 0;
    }

    final void setRootNode (BaseParseInfoTreeNode node)
    {
	rootNode = node;
    }

    //  sanity checks

    public final boolean validateNodes ()
    {
	boolean valid = true;

	// The cursor starts at the root, so getNodeCount counts only nodes reachable from it; for
	// example, 3 created nodes with 2 linked under the root gives 3 != 2 and returns false.
	BaseParseInfoTreeCursor cursor = new BaseParseInfoTreeCursor(this);

	if (nodesInTree != cursor.getNodeCount()) valid = false;

	return valid;
    }

}
