package cydarex.jrun.db.jdbc.base;

/**
 * Class defining a subclass of <code>BaseSQLTreeNode</code> for escape parsing.
 * <p>
 *
 * This class is package-private so we don't expport this nasty internal
 * class out of this package.
 */
//  --------------------------------------------------------------------------
class BaseEscapeTreeNode extends BaseSQLTreeNode
{
	/**
	 * Every node starts unvisited; nothing in this class changes the flag after construction.
	 */
	boolean      visited;

//  --------------------------------------------------------------------------
/**
 * Constructs a <code>BaseEscapeTreeNode</code> with the specified
 * token type and lexeme.
 *
 * @param      type      the token type
 * @param      lexeme    the token lexeme
 */
//  --------------------------------------------------------------------------
BaseEscapeTreeNode (int type, String lexeme)
	{
    super(type, lexeme);
	visited  = false;
	}
}
