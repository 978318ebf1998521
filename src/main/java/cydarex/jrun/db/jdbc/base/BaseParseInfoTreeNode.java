/*
 * Holds one parse-tree node: an operator code (NO_OP until set), optional literal text, and links
 * to its parent, first child and next sibling, all unset at creation.
 */
package cydarex.jrun.db.jdbc.base;

public class BaseParseInfoTreeNode
{
    public BaseParseInfoTreeNode parent;
    public BaseParseInfoTreeNode child;
    public BaseParseInfoTreeNode sibling;
    public int op;
    public String literal;

    public static int NO_OP = -1;

    private static String footprint = "$Revision:   1.0  $";

    public BaseParseInfoTreeNode ()
    {
	child = null;
	sibling = null;
	parent = null;
	op = NO_OP;
	literal = null;
    }
}
