/*
 * Walks a BaseParseInfoTree by holding a current node, which starts at the tree's root or is
 * copied from another cursor. The accessors read the current node's operator, literal and
 * neighbour links, and report NO_OP where a neighbour is missing. The moveTo methods follow one
 * link and return false without moving when that link is null. getNodeCount counts the subtree
 * under the current node.
 */
package cydarex.jrun.db.jdbc.base;

public class BaseParseInfoTreeCursor
{
    protected BaseParseInfoTree parseInfoTree;
    protected BaseParseInfoTreeNode currentNode;

    private static String footprint = "$Revision:   1.0  $";

    //
    //  constructors
    //

    BaseParseInfoTreeCursor (BaseParseInfoTree parse)
    {
	super();

	parseInfoTree = parse;
	currentNode = parseInfoTree.getRootNode();
    }

    BaseParseInfoTreeCursor (BaseParseInfoTreeCursor cursor)
    {
	super();

	parseInfoTree = cursor.parseInfoTree;
	currentNode = cursor.currentNode;
    }

    //
    //  comparison mechanisms
    //

    public void copy (BaseParseInfoTreeCursor cursor)
    {
	currentNode = cursor.currentNode;
	parseInfoTree = cursor .parseInfoTree;
    }

    public boolean equals (BaseParseInfoTreeCursor cursor)
    {
	// This overloads rather than overrides Object.equals, so code calling equals(Object) still
	// compares identity; here two cursors are equal when they point at the same node object in the
	// same tree.
	return (currentNode == cursor.currentNode && parseInfoTree == cursor.parseInfoTree);
    }

    //
    //  accessor methods
    //

    public final BaseParseInfoTreeNode getChildNode ()
    {
	return currentNode.child;
    }

    public final int getChildNodeOperator()
    {
	if (currentNode.child != null) return getChildNode().op;
	else return BaseParseInfoTreeNode.NO_OP;
    }

    /**
     * Counts the current node and all of its descendants in depth-first preorder without
     * recursion, using parent links to climb back. For example, start A with child B and B's
     * sibling C: A gives 1, B gives 2, B's sibling C gives 3, C is a leaf with no sibling, and the
     * climb reaches A and returns 3.
     */
    public final int getNodeCount()
    {
	int count = 0;

	BaseParseInfoTreeNode node;
	BaseParseInfoTreeNode currentStartingPoint;

	currentStartingPoint = currentNode;
	node = currentNode;

	for (;;)
	{
	    count++;

	    // A start node with no child returns 1 at the next test, before its own siblings could be
	    // followed, so the count never leaves the start's subtree.
	    if (node.child != null) node = node.child;
	    else
	    if (node == currentStartingPoint) return(count);
	    else
	    if (node.sibling != null) node = node.sibling;
	    else
	    for (;;)
	    {
		// Climbing relies on every child's parent link being set, as connectChild does, and stops
		// as soon as it is back at the starting node.
		node = node.parent;
		if (node == currentStartingPoint) return(count);
		if (node.sibling != null)
		{ node = node.sibling; break; }
		else continue;
	    }

	}
    }

    public final String getNodeLiteral()
    {
	return currentNode.literal;
    }

    public final int getNodeOperator()
    {
	return currentNode.op;
    }

    public final BaseParseInfoTreeNode getParentNode ()
    {
	return currentNode.parent;
    }

    public final int getParentNodeOperator()
    {
	if (currentNode.parent != null) return getParentNode().op;
	else return BaseParseInfoTreeNode.NO_OP;
    }

    public final BaseParseInfoTreeNode getSiblingNode ()
    {
	return currentNode.sibling;
    }

    public final int getSiblingNodeOperator()
    {
	if (currentNode.sibling != null) return getSiblingNode().op;
	else return BaseParseInfoTreeNode.NO_OP;
    }

    //
    //  move to methods - all return false if move fails
    //

    public final boolean moveToChild()
    {
	if (currentNode.child != null)
	{
	    currentNode = currentNode.child;
	    return true;
	}
	else return false;
    }

    public final boolean moveToParent()
    {
	if (currentNode.parent != null)
	{
	    currentNode = currentNode.parent;
	    return true;
	}
	else return false;
    }

    public final boolean moveToSibling()
    {
	if (currentNode.sibling != null)
	{
	    currentNode = currentNode.sibling;
	    return true;
	}
	else return false;
    }

}
