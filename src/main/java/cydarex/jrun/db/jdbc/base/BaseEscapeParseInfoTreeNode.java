package cydarex.jrun.db.jdbc.base;

/**
 * The node operators of an outer join escape's parse tree.
 */
public class BaseEscapeParseInfoTreeNode extends BaseParseInfoTreeNode
{
    private static String footprint = "$Revision:   1.0  $";

    /**
     * These are the codes that join tree nodes are compared against. Each value must stay
     * distinct.
     */
    public static final int LEFT_OUTER_JOIN_OP    = 1;
    public static final int RIGHT_OUTER_JOIN_OP   = 2;
    public static final int FULL_OUTER_JOIN_OP    = 3;
    public static final int TABLE_REFERENCE_OP    = 4;
    public static final int TABLE_NAME_OP         = 5;
    public static final int O_CORRELATION_NAME_OP = 6;
    public static final int CORRELATION_NAME_OP   = 7;
    public static final int SEARCH_CONDITION_OP   = 8;
    public static final int EMPTY_OP              = 9;
}
