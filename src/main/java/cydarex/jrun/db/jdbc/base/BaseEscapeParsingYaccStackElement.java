package cydarex.jrun.db.jdbc.base;

import cydarex.jrun.db.jdbc.vprt.SSYaccStackElement;

/**
 * A parser stack element that also carries the join parse tree node built for it.
 */
class BaseEscapeParsingYaccStackElement extends SSYaccStackElement {
    private static String footprint = "$Revision:   1.0  $";
    /**
     * The node is null until setParseInfoTreeNode is called for this element.
     */
    private BaseParseInfoTreeNode parseInfoTreeNode;

    BaseEscapeParsingYaccStackElement() {
    }

    BaseParseInfoTreeNode getParseInfoTreeNode() {
        return parseInfoTreeNode;
    }

    void setParseInfoTreeNode(BaseParseInfoTreeNode node) {
        parseInfoTreeNode = node;
    }
}
