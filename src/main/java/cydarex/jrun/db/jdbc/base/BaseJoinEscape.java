package cydarex.jrun.db.jdbc.base;

import cydarex.jrun.db.util.UtilDebug;

/**
 * <p>This is a wrapper for a BaseParseInfoTree for use with the JDBC outer join escape syntax.
 *
 * $Revision:   1.6  $
 */
public class BaseJoinEscape extends BaseEscape {
  /**
   * Version footprint string; nothing in this class reads it.
   */
  private static String footprint = "$Revision:   1.6  $";

  /**
   * Holds NO_OP until moveToNextOuterJoin finds a join, and again once the joins run out.
   */
  private int    joinOperator       = BaseParseInfoTreeNode.NO_OP;
  private String searchCondition    = null;
  private String tableName          = null;
  private String correlationName    = null;

  /**
   * These flags are false until the first move call builds its cursor; resetEscapeData sets them
   * back so the next walk starts again at the tree root.
   */
  private boolean							firstOuterJoinRequest         = false;
  private boolean							firstTableReferenceRequest    = false;

  /**
   * Both cursors stay null until the first call of the matching move method, so the getCurrent
   * methods need a successful move first.
   */
  private BaseParseInfoTreeCursor outerJoinCursor;
  private BaseParseInfoTreeCursor tableReferenceCursor;

  BaseParseInfoTree parseInfoTree;

  /**
   * Reset to empty strings by resetEscapeData; nothing in this class writes them otherwise.
   */
  String parserBuiltTableReferenceName = "";
  String parserBuiltSearchCondition    = "";    
  
   /**
   *	Instantiation code
   */
  public BaseJoinEscape() {
    // One tree per escape object; resetEscapeData empties it in place rather than replacing it.
    parseInfoTree = new BaseParseInfoTree();
  }

  /**
   * <p>Returns the correlation name of the current table referene node.
   *
   * @return the correlation name of the table reference node.
   */
  public String getCurrentCorrelationName() {
    // Works on a copy so the path below leaves tableReferenceCursor where it is.
    BaseParseInfoTreeCursor curs = new BaseParseInfoTreeCursor(tableReferenceCursor);

    // Expected shape under a table reference: first child is the table name, its sibling holds the
    // correlation name as its first child.
    if (!curs.moveToChild()) {
      UtilDebug.assert_("Unexpected parse tree.", false);
      return null;
    }

    if (!curs.moveToSibling()) {
      UtilDebug.assert_("Unexpected parse tree.", false);
      return null;
    }

    if (!curs.moveToChild()) {
      UtilDebug.assert_("Unexpected parse tree.", false);
      return null;
    }

    // A missing correlation name is stored as an EMPTY_OP node and returned as null, not as an
    // error.
    if (BaseEscapeParseInfoTreeNode.CORRELATION_NAME_OP == curs.getNodeOperator()) {
      return curs.getNodeLiteral();
    }
    else if (BaseEscapeParseInfoTreeNode.EMPTY_OP == curs.getNodeOperator()) {
      return null;
    }
    else {
      UtilDebug.assert_("Unexpected parse tree.", false);
      return null;
    }
  }

  /**
   * <p>Returns the join operator of the current join node.
   *
   * @return the operator of the current join node.
   */
  public int getCurrentJoinOperator()
  {
    return joinOperator;
  }

  /**
   * <p>Returns the search condition of the current table reference node.
   *
   * @return the search condition of the table reference node.
   */
  public String getCurrentSearchCondition() {
    return searchCondition;
  }

  /**
   * <p>Returns the table name of the current table reference node.
   *
   * @return the table name of the table reference node.
   */
  public String getCurrentTableName() {
    // The table name is the first child of the table reference node; the copy keeps the shared
    // cursor unmoved.
    BaseParseInfoTreeCursor curs = new BaseParseInfoTreeCursor(tableReferenceCursor);

    if (!curs.moveToChild()) {
      UtilDebug.assert_("Unexpected parse tree.", false);
      return null;
    }

    return curs.getNodeLiteral();
  }

  /**
   * <p>Return true if the specified operator is a join operator.
   *
   * @return true is the specified operator is a join operator, false otherwise.
   */
  private boolean isJoinOperator(int nodeOperator)
  {
    // Only the three outer join kinds count; an inner or plain table reference ends the descent in
    // moveToNextOuterJoin.
    return (BaseEscapeParseInfoTreeNode.LEFT_OUTER_JOIN_OP  == nodeOperator ||
            BaseEscapeParseInfoTreeNode.RIGHT_OUTER_JOIN_OP == nodeOperator ||
            BaseEscapeParseInfoTreeNode.FULL_OUTER_JOIN_OP  == nodeOperator);
  }

  /**
   * <p>Move to next outer join and return true if another join exists.
   *
   * @return true if another join exists.
   */
  public boolean moveToNextOuterJoin() {
    // Joins nest down the left side, so the innermost join is reached first and then unwound
    // towards the root with moveToParent.
    boolean result = true;

    // on the first request, walk the tree until a node that is not a join operator is reached
    if (!firstOuterJoinRequest) {
      // Descends from the root through each join node's second child until it reaches a node that
      // is not a join.
      outerJoinCursor = new BaseParseInfoTreeCursor(parseInfoTree);

      while(true) {
        if (!isJoinOperator(outerJoinCursor.getNodeOperator())) {
          firstOuterJoinRequest = true;
          break;
        }
        else if (!outerJoinCursor.moveToChild()) {
          UtilDebug.assert_("Unexpected parse tree.", false);
          return false;
        }
        else if (!outerJoinCursor.moveToSibling()) {
          UtilDebug.assert_("Unexpected parse tree.", false);
          return false;
        }
      }
    }

    // move to the next outer join
    if (!outerJoinCursor.moveToSibling()) {
      result = false;
    }

    if (result) { // we have a new outer join
      searchCondition = outerJoinCursor.getNodeLiteral();

      // Stepping up leaves the cursor on the join node, so the next call's sibling step reaches
      // the enclosing join's condition.
      if (!outerJoinCursor.moveToParent()) {
        UtilDebug.assert_("Unexpected parse tree.", false);
        return false;
      }

      joinOperator = outerJoinCursor.getNodeOperator();
    }
    else { // no outer join
      // Clears the current values so callers never see a stale condition once the joins are
      // exhausted.
      searchCondition = null;
      joinOperator    = BaseParseInfoTreeNode.NO_OP;
      result          = false;
    }

    return result;
  }

  /**
   * <p>This method moves the join escape's cursor to the next table reference.
   * It returns TRUE if another table reference was found, FALSE otherwise.
   */
  public boolean moveToNextTableReference() {
    boolean result = true;

    // The first call only steps to the first table reference under the root; later calls go by
    // what lies to the right of the cursor.
    if (!firstTableReferenceRequest) {
      tableReferenceCursor = new BaseParseInfoTreeCursor(parseInfoTree);

      if (!tableReferenceCursor.moveToChild()) { // table reference node
        UtilDebug.assert_("Unexpected parse tree.", false);
        return false;
      }

      firstTableReferenceRequest = true;
    }
    // next table reference or join is on the same level
    else if (BaseEscapeParseInfoTreeNode.TABLE_REFERENCE_OP ==
             tableReferenceCursor.getSiblingNodeOperator()) {
      if (!tableReferenceCursor.moveToSibling()) {
        UtilDebug.assert_("Unexpected parse tree.", false);
        return false;
      }
    }
    // move down a level deeper to find the join operator
    else if (isJoinOperator(tableReferenceCursor.getSiblingNodeOperator())) {
      if (!tableReferenceCursor.moveToSibling()) {
        UtilDebug.assert_("Unexpected parse tree.", false);
        return false;
      }

      if (!tableReferenceCursor.moveToChild()) {
        UtilDebug.assert_("Unexpected parse tree.", false);
        return false;
      }
    }
    // no more tables
    else if (BaseEscapeParseInfoTreeNode.SEARCH_CONDITION_OP ==
             tableReferenceCursor.getSiblingNodeOperator()) {
      result = false;
    }
    else {
      UtilDebug.assert_("Unexpected parse tree.", false);
      return false;
    }

    if (result) {
      // These calls need tableReferenceCursor on a table reference node, which every true branch
      // above leaves it on.
      tableName       = getCurrentTableName();
      correlationName = getCurrentCorrelationName();
    }
    else {
      tableName       = null;
      correlationName = null;
    }

    return result;
  }

  /**
   * This method resets this JoinEscape object's Escape state information,
   * including its parse tree and cursors.
   */
  public void resetEscapeData() {
    // The base state is cleared first, then this class's tree, strings and cursors, so both walks
    // restart from the root.
    super.resetEscapeData();

    parseInfoTree.reset();

    parserBuiltTableReferenceName = "";
    parserBuiltSearchCondition    = "";

    firstOuterJoinRequest       = false;
    outerJoinCursor             = null;
    firstTableReferenceRequest  = false;
    tableReferenceCursor        = null;
  }
}
