/*
 * A typed node with optional text, linked to its parent, its first child and its right sibling.
 */
package cydarex.jrun.db.jdbc.base;

class BaseSQLTreeNode {
    // Possible values for type
    static final int NODE_ROOT = 1;
    static final int NODE_STATEMENT_ROOT = 2;
    /**
     * The codes are not declared in numeric order: 5 and 6 come before 3 and 4.
     */
    static final int NODE_PAREN_ROOT = 5;	// basically anything in
						// parentheses
    static final int NODE_WHERE_ROOT = 6;	// for where clauses
    static final int NODE_UNKNOWN = 3;
    static final int NODE_ESCAPE = 4;
    static final int NODE_PARAMETER = 7;
    static final int NODE_COMMA = 8;
    static final int NODE_WHITESPACE = 9;

    int type;
    String value;
    BaseSQLTreeNode parent;
    BaseSQLTreeNode rightSibling;
    BaseSQLTreeNode firstChild;

    // constructor
    BaseSQLTreeNode(int type) {
	// value stays null with this constructor.
	this.type = type;
    }

    BaseSQLTreeNode(int type, String value) {
	this.type = type;
	this.value = value;
    }
}
