package cydarex.jrun.db.jdbc.base;

import java.sql.SQLException;
import java.util.Vector;

/*
 * CLASS BaseSQL
 *
 */

public final class BaseSQL
	{

	private static String footprint = "$Revision:   1.25  $";

	/*
	 * Types
	 */
	public static final int SQL_UNKNOWN = 0;
	/**
	 * Type codes set by resultType from the statement verb.
	 */
	public static final int SQL_DML_SELECT = 1;
	public static final int SQL_DDL_CREATE_TABLE = 2;

	/*
	 * Variables
	 */
	private String originalSQL;
	private char quote;
	private char nativeStatementSeparator;
	private int type;

	/*
	 * References
	 */
	BaseSQLTreeNode treeRoot;
	/**
	 * Points at the WHERE node of the most recent tree build; null when the statement has none.
	 */
	BaseSQLTreeNode whereRoot;
	// The token that ended a WHERE subtree, handed back to the enclosing level.
	BaseSQLToken whereEndToken;
	Vector parameterNodes;
	Vector createTableColumnSpecificationNodes;
	Vector selectColumnSpecificationNodes;
	BaseExceptions exceptions;


	/*
	 * CONSTRUCTOR
	 *
	 */

	public
	BaseSQL(String SQL, char quote, BaseEscapeTranslator et, BaseExceptions e)
		throws SQLException
		{
		//Setup references
		originalSQL = SQL;
		this.quote = quote;
		exceptions = e;

		//Parse
		if (originalSQL != null)
			originalSQL = originalSQL.trim();
		// The tree is built twice: once to find escapes, then again from the translated text so
		// node links match the final SQL.
		buildSQLTree(originalSQL);

		//Translate
		if (et != null)
			translateEscapes(et);

		//Rebuild tree from the translated statement
		buildSQLTree(getFormatted());

		//Result type
		resultType();
		} // CONSTRUCTOR


	/*
	 * METHODS
	 *
	 */
	 private
	BaseSQLTreeNode buildEscapeNode(
		BaseSQLScanner bss, BaseSQLToken bst)
		{
	  //Create escape node (node type 4)
	  BaseSQLTreeNode bstn =
	  	new BaseEscapeTreeNode(4, null);

		StringBuffer sb = new StringBuffer(bst.value);
		// Counts opening and closing braces; the opening brace already in bst counts as the first.
		int oll = 1;
		int cll = 0;
	  // Build up the escape until its braces balance or the statement ends
	  do
	  	{
	  	bst = bss.getNextToken();
	  	if (bst.type == 5)
	  	{
	    switch (bst.value.charAt(0))
	    	{
	      case '{':
	        oll += 1;
		      break;
	      case '}':
	        cll += 1;
		      break;
	      default:
		      break;
	   		}//switch
	   	}
	    sb.append(bst.value);
	  	}//do
	   while ((bst.type != 8) && (oll != cll));
	  //Set the node's value
	  bstn.value = sb.toString();

	  //Return newly built node
	  return bstn;
		}//function buildEscapeNode()


	/*
	* Build a tree of the SQL, rooted at low cost holder of statements.
	*
	*/
	 private
	void buildSQLTree(String sql)
		{
		//Setup
		BaseSQLScanner s = new BaseSQLScanner(sql, quote, '"');
		BaseSQLToken t = null;
		treeRoot = new BaseSQLTreeNode(1);
		BaseSQLTreeNode lastStatement = null;
		parameterNodes = new Vector( );
		whereRoot = null;

		//Loop
		do
			{
			//Get next token
			t = s.getNextToken();

			//Skip one token of type 7 before the statement
			if (t.type == 7)
				t = s.getNextToken();
			// Trailing tokens of type 7 at end of input add no empty statement.
			if (t.type != 8)
				{
				//Build an intermediate statement root
				BaseSQLTreeNode prevNode = lastStatement;
				// Each statement tree stops at end of input, so statements are chained as siblings
				// under the root node.
				lastStatement = buildStatementTree(s, t);
				lastStatement.type = 2;

				//Connect statement to root
				if (prevNode == null)
					treeRoot.firstChild = lastStatement;
				else
					prevNode.rightSibling = lastStatement;
				lastStatement.parent = treeRoot;
				}
			} while (t.type != 8);
		} // function buildSQLTree()


	/*
	* Build a subtree of the SQL tree, rooted at a SINGLE statement.
	*
	*/
	 private
	BaseSQLTreeNode buildStatementTree(
		BaseSQLScanner bss, BaseSQLToken bst)
		{
		return buildStatementTree(bss, bst, false);
		}


	/*
	* A WHERE subtree ends before the ')' that closes the enclosing parens and
	* before ORDER, GROUP, HAVING or UNION; that token is left in whereEndToken.
	*/
	 private
	BaseSQLTreeNode buildStatementTree(
		BaseSQLScanner bss, BaseSQLToken bst, boolean whereClause)
		{
	  //Declare
	  int done = 0;
	  BaseSQLTreeNode tlbstn = null;
	  BaseSQLTreeNode prevbstn = null;
	  BaseSQLTreeNode bstn = null;

	  //Create root node
	  tlbstn = new BaseSQLTreeNode(3);

	  //Create as many nodes as needed for parsing until either the end
	  //of the statement or -- if within parens is encountered -- recurse
	  do
	  	{
	  	//Save previous node
	  	prevbstn = bstn;

	  	//Create node based on token
	  	bstn = null;
	    switch (bst.type)
	      {
	      //Chars are ( ) , ? { ;
	      case 5:
	        switch (bst.value.charAt(0))
	        	{
	          case '(':
	            bst = bss.getNextToken();
	            // The subtree consumes tokens up to its matching ')' and is retyped as a paren
	            // node; formatting restores both parens.
	            bstn = buildStatementTree(bss, bst);
	            bstn.type = 5;
	            break;
	          case ')':
	            // The ')' itself gets no node; the caller's loop reads the next token.
	            if (whereClause)
	              whereEndToken = bst;
	            done = 1;
	            break;
	          case ',':
	            bstn = new BaseSQLTreeNode(
	                8,
	                ",");
	            break;
	          case '?':
	            bstn = new BaseSQLTreeNode(
	                7,
	                "?");
	            // Parameters are indexed in order of appearance, which is the order setParameter
	            // and getParameterCount rely on.
	            parameterNodes.addElement(bstn);
	            break;
	          case '{':
	            bstn = buildEscapeNode(bss, bst);
	            break;
	          default:
	            // Any other single character, including ';', becomes an unknown node whose value
	            // is ";".
	            bstn = new BaseSQLTreeNode(
	                3,
	                ";");
	            break;
	        	}//switch
	       break;
	      default:
	        if (whereClause && (bst.value.equalsIgnoreCase("ORDER") || bst.value.equalsIgnoreCase("GROUP")
	            || bst.value.equalsIgnoreCase("HAVING") || bst.value.equalsIgnoreCase("UNION")))
	        	{
	        	whereEndToken = bst;
	        	done = 1;
	        	break;
	        	}
					BaseSQLTreeNode defNode = null;
					int nodeType = 3;
	        //Check for special words
	        if (bst.value.equalsIgnoreCase("WHERE"))
	        	{
	        	nodeType = 6;
	        	// Everything after WHERE up to the end of the clause becomes the WHERE node's
	        	// children; with no tokens left defNode is still a non-null empty root.
	        	defNode = buildStatementTree(bss, bss.getNextToken(), true);
	        	}
	        else if (bst.type == 7)
	        	nodeType = 9;

					//Default behavior is to create a node with the token
	        //value and have the code below link the node to the tree
	        bstn = new BaseSQLTreeNode(nodeType, bst.value);

	        //Finish special node w/parents
	        if (nodeType == 6)
	        	{
	        	// Only the last WHERE seen in a build is kept.
	        	whereRoot = bstn;
	        	whereRoot.firstChild = defNode;
	        	defNode.parent = whereRoot;
	        	}
	        break;
	      }//switch

	    //Exit once a closing paren ends this subtree
	    if (done != 0)
	    	{
	     	 done = 1;
	      }
	    else
	      {
	      //Build a pointer scheme for the TL created above
	      bstn.parent = tlbstn;
	      // The first node becomes the root's first child; later ones are linked as siblings in
	      // order.
	      if (prevbstn == null)
	      	tlbstn.firstChild = bstn;
	      else
	      	prevbstn.rightSibling = bstn;

	      //Move to next token, or back to the one that ended a WHERE subtree
	      if (whereEndToken != null)
	      	{
	      	bst = whereEndToken;
	      	whereEndToken = null;
	      	}
	      else
	      	bst = bss.getNextToken();
	      }
	    //Loop
	    } while ((bst.type != 8) && (done == 0));

	  //Return top level node for sub or trunk tree depending who called us
	  return tlbstn;
	  }//function buildStatementTree()


	private
	void dumpNode(BaseSQLTreeNode bstn, int level)
	{
	// Debug output only; written to standard output.
	String nodeTypeName = "INVALIDE NODE TYPE";
	switch (bstn.type)
		{
		case 1:
			nodeTypeName = "NODE_ROOT";
			break;
		case 2:
			nodeTypeName = "NODE_STATEMENT_ROOT";
			break;
		case 3:
			nodeTypeName = "NODE_UNKNOWN";
			break;
		case 4:
			nodeTypeName = "NODE_ESCAPE";
			break;
		case 5:
			nodeTypeName = "NODE_PAREN_ROOT";
			break;
		case 6:
			nodeTypeName = "NODE_WHERE_ROOT";
			break;
		case 7:
			nodeTypeName = "NODE_PARAMETER";
			break;
		case 8:
			nodeTypeName = "NODE_COMMA";
			break;
		}
	for (int i = 0; i < (level * 5); ++i) System.out.print(" ");
	System.out.print(nodeTypeName + " - ");
	if (bstn.value != null)
		System.out.println(bstn.value);
	else
		System.out.println("NO VALUE");
	}

	public
	void dumpSQLTree(BaseSQLTreeNode bstn, int level)
	{
	if (bstn == null) return;

	//Print node
	dumpNode(bstn, level);

	//Print children and leaf nodes
	BaseSQLTreeNode thisNode = bstn.firstChild;
	if (thisNode != null)
		{
		++level;
		dumpSQLTree(thisNode, level);
		//Walk down rightsiblings
		for(thisNode = thisNode.rightSibling; thisNode != null; thisNode = thisNode.rightSibling)
			dumpSQLTree(thisNode, level);
		}//if

	} //dumpSQLTree


	/**
	 * Linear walk from the parent's first child; returns null for the first child itself, which
	 * has no left sibling.
	 */
	private
	BaseSQLTreeNode findLeftSibling(BaseSQLTreeNode bstn)
		{
		int found = 0;

		//Iterate
		BaseSQLTreeNode itn = bstn.parent.firstChild;
		do
			{
			if (itn.rightSibling == bstn)
				{
				found = 1;
				break;
				}
			itn = itn.rightSibling;
			} while (itn != null);

		return (found != 0) ? itn : null;
		} // findLeftSibling


	/**
	 * Depth first, first child before siblings, returns the first node of the given type or null.
	 */
	BaseSQLTreeNode findNode(BaseSQLTreeNode sqlNode, int nodeType)
		{
		BaseSQLTreeNode rv = sqlNode;

		//This sqlNode
		if (rv == null)
			{
			rv = null;
			}
		else if (rv.type != nodeType)
			{
			//Look at first child
			BaseSQLTreeNode n = rv.firstChild;
			if (n != null)
				{
				rv = findNode(n, nodeType);

				//No match so use the children in order
				if (rv == null)
					{
					//Search children
					for (n = n.rightSibling; (rv == null) && (n != null); n = n.rightSibling)
						rv = findNode(n, nodeType);
					}
				}//if
			else rv = null;
			}//else

		return rv;
		} // findNode


	BaseSQLTreeNode findSiblingNode(BaseSQLTreeNode node, int nodeType)
		{
		//Start at the right sibling and check each sibling
		node = node.rightSibling;
		while ((node != null) && (node.type != nodeType))
			node = node.rightSibling;

		//Return what we found
		return node;
		} // findSiblingNode


	 /**
	  * A null node is not handled past the first check; the child access below would throw.
	  */
	 private
	void formatTreeIntoString(BaseSQLTreeNode node, StringBuffer s)
		{
		//Check node
		if (node == null)
			s.append("");
		else
			{
			//Add prefix
			if (node.type == 5)
				s.append("(");
			else if (node.value != null)
				s.append(node.value);
			}//else

		//Recurse children
		BaseSQLTreeNode first = node.firstChild;
		// Children are written in order, so the text is tokens joined without added spaces beyond
		// their own values.
		if (first != null)
			{
			formatTreeIntoString(first, s);
			//Walk down rightsiblings
			for(first = first.rightSibling; first != null; first = first.rightSibling)
				formatTreeIntoString(first, s);
			}

		//Add sufix
		if (node.type == 5)
			s.append(")");

		//Return
		return;
		} // formatTreeIntoString


	public
	Vector getCreateTableColumnSpecification(int columnIndex)
		{
		//Return a vector where each element contains an element of the
		//statement broken into pairs surrounding each comma
		return (createTableColumnSpecificationNodes == null) ? null
		    : getFirstTopLevelParenExpListElement(createTableColumnSpecificationNodes, columnIndex);
		} // getCreateTableColumnSpecification


	public
	int getCreateTableColumnSpecificationCount()
		{
		int rv = -1;

		// Rebuilds the index each call, so it must run before get or set of a column
		// specification.
		if (getType() == SQL_DDL_CREATE_TABLE)
			{
			createTableColumnSpecificationNodes = new Vector( );
			rv = getFirstTopLevelParenExpListCount(createTableColumnSpecificationNodes);
			}//if

		return rv;
		} // getCreateTableColumnSpecificationCount


	/**
	 * Index layout: [0] paren node, [1] first element, then per comma a pair (node left of comma,
	 * node right of comma), then a final null. With "(a, b)" the index holds paren, a, a, b, null
	 * and the count is 2.
	 */
	public
	int getFirstTopLevelParenExpListCount(Vector nodeIndex)
		{
		//Declare
		int columnCount = 0;
		BaseSQLTreeNode n = null;

		//If we have a root ( ) than loop else report no size
		n = findNode(treeRoot, 5);
		if (n != null)
			{
			//Add first element to index -- the paren node
			columnCount = 1;
			nodeIndex.addElement(n);
			if (n.firstChild != null)
				{
				//Add element right of paren
				nodeIndex.addElement(n.firstChild);
				//Find each sibling COMMA and build up a node
				n = findSiblingNode(n.firstChild, 8);
				while (n != null)
					{
					//Add element at comma and at element at right of comma
					nodeIndex.addElement(findLeftSibling(n)); //Brute force walk is ok
					nodeIndex.addElement(n.rightSibling);
					//Add comma to index and get next
					++columnCount;
					n = findSiblingNode(n, 8);
					//Add null if its the end
					if (n == null)
						nodeIndex.addElement(null);
					}//while
				}//if
			else
				//Empty parens have no elements
				columnCount = 0;
			}//if

		//Return
		return columnCount;
		} // getFirstTopLevelParenExpListCount


	public
	Vector getFirstTopLevelParenExpListElement(Vector nodeIndex, int index)
		{
		//Declare
		Vector rv = new Vector( );
		BaseSQLTreeNode start = null;
		BaseSQLTreeNode end = null;

		//Get element to read.  Skip first element (paren).
		//Each element after is a COMMA + 1
		start = (BaseSQLTreeNode) nodeIndex.elementAt((index * 2) + 1);

		//Get element to stop at.  The index of next index element + spacer
		if (((index * 2) + 2) < (nodeIndex.size() - 1))
			end = (BaseSQLTreeNode) nodeIndex.elementAt((index * 2) + 2);
		// Stepping past the node left of the comma makes the comma the stop node, so it is not
		// included.
		if ((end != null) && (end.rightSibling != null))
			end = end.rightSibling;

		//Fill result with element
		getNodeValues(start, end, rv);
		return rv;
		} // getFirstTopLevelParenExpListElement


	public
	String getFormatted()
		{
		StringBuffer s = new StringBuffer( );
		formatTreeIntoString(treeRoot, s);
		return s.toString();
		} // getFormatted


	/**
	 * Appends values until endNode is reached; returns true only if endNode was found, which stops
	 * further sibling walks.
	 */
	boolean getNodeValues(
		BaseSQLTreeNode currNode, BaseSQLTreeNode endNode,Vector nodeValues)
		{
		boolean found = false;

		//Check node
		if (currNode == null)
			found = false;
		else if (currNode == endNode)
			{
			found = true;
			}
		else
			{
			//Us
			if (currNode.type == 5)
				nodeValues.addElement("(");
			else
				// Slightly dangerous assumption here is that if current node is a
				// parent it will always precede the children found
				nodeValues.addElement(currNode.value);

			//Children
			BaseSQLTreeNode first = currNode.firstChild;
			if ((first != null) && (getNodeValues(first, endNode, nodeValues) != false))
				{
				found = true;
				}
			else
				{
				//Suffix
				if (currNode.type == 5)
					nodeValues.addElement(")");
				//Lastly the siblings
				BaseSQLTreeNode rightSibling = currNode.rightSibling;
				if ((rightSibling != null) && (getNodeValues(rightSibling, endNode, nodeValues) != false))
					{
					found = true;
					}
				}//else
			}

		//Return
		return found;
		} // getNodeValues


	/**
	 * With newValue null, returns the first unvisited escape's text and marks it visited;
	 * otherwise replaces the first remaining escape and returns "" to stop the search.
	 */
	private
	String getOrReplaceEscape(BaseSQLTreeNode currentNode, String newValue)
		{
		String ev = null;

		//Check node
		if (currentNode == null)
			return null;

		//If we found an escape and we're replacing set the escape to the
		//replacement
		if (currentNode.type == 4)
			{
			//Cast into correct type to gain access to the visited member
			BaseEscapeTreeNode bestn = (BaseEscapeTreeNode) currentNode;
			if (newValue != null)
				{
				//Update the value and turn into a unknown so that if we formated
				//we would get the translation
				currentNode.value = newValue;
				// Retyping to 3 keeps the replaced node from being found again as an escape.
				currentNode.type = 3;
				//Return something besides null so the callers stop searching
				return "";
				}
			//Check visited
			if (!bestn.visited)
				{
				//Ok we encountered it so set visited and return it
				bestn.visited = true;
				return currentNode.value;
				}
			}//if

		//Look for the next escape among the children
		BaseSQLTreeNode n = currentNode.firstChild;
		if (n != null)
			{
			//Walk down first child
			ev = getOrReplaceEscape(n, newValue);
			//Check each sibling
			for (n = n.rightSibling; (ev == null) && (n != null); n = n.rightSibling)
				ev = getOrReplaceEscape(n, newValue);
			}//if

		//Return
		return ev;
		} // getOrReplaceEscape


	public
	String getOriginal()
		{
		return originalSQL;
		} // getOriginal


	public
	int getParameterCount()
		{
		return parameterNodes.size();
		} // getParameterCount


	public
	Vector getSelectColumnSpecification(int columnIndex)
		{
		//Declare
		Vector rv = null;

		// The count call fills selectColumnSpecificationNodes as a side effect.
		if ((selectColumnSpecificationNodes != null) || (getSelectColumnSpecificationCount() != -1))
			{
			rv = new Vector( );
			BaseSQLTreeNode left = (BaseSQLTreeNode) selectColumnSpecificationNodes.elementAt(columnIndex);
			BaseSQLTreeNode right = (BaseSQLTreeNode) selectColumnSpecificationNodes.elementAt(columnIndex + 1);
			getNodeValues(left.rightSibling, right, rv);
			}//if

		//Return
		return rv;
		} // getSelectColumnSpecification


	/**
	 * Index holds the first node, then each comma node and finally the FROM node, so entries i and
	 * i+1 bound column i. For "SELECT a, b FROM t" the count is 2.
	 */
	public
	int getSelectColumnSpecificationCount()
		{
		//Declare
		int rv = -1; //Error value
		BaseSQLTreeNode n = null;
		boolean foundFrom = false;

		//Only a SELECT whose first statement has nodes has column specifications
		if ((getType() == SQL_DML_SELECT) && (treeRoot.firstChild != null)
				&& (treeRoot.firstChild.firstChild != null))
			{
			//Initalize the vector to hold references
			selectColumnSpecificationNodes = new Vector( );
			rv = 0;

			//Start at the first node of the first statement
			n = treeRoot.firstChild.firstChild;

			//Add next node to vector
			selectColumnSpecificationNodes.addElement(n);
			//Loop
			while ((n != null) && !foundFrom)
				{
				//Find next COMMA -or- FROM
				while ((n != null) && (n.type != 8)
				    && ((n.value == null) || (n.value.compareToIgnoreCase("from") != 0)))
					n = n.rightSibling;

				//Found a boundary, next element in vector
				if (n != null)
					{
					if (n.value.compareToIgnoreCase("from") == 0)
						foundFrom = true;
					//Update node and build up index
					selectColumnSpecificationNodes.addElement(n);
					n = n.rightSibling;
					++rv;
					}//if
				}//while

			//If we didn't find a FROM then says we didn't find anything
			if (!foundFrom)
				{
				// Without FROM the partial index is dropped so later calls see no specification.
				rv = -1;
				selectColumnSpecificationNodes = null;
				}//if

			}//if

		//Return
		return rv;
		} // getSelectColumnSpecificationCount


	public
	int getType()
		{
		return type;
		} // getType


	public
	String getVerb()
		{
		//Build up verb using first firstChild pointer -- nominally test will
		//be for select
		StringBuffer s = new StringBuffer( );
		if (treeRoot.firstChild != null)
			{
			// Assumes the first statement has at least one node; an empty statement would fail
			// here.
			s.append(treeRoot.firstChild.firstChild.value);
			if (s.toString().equalsIgnoreCase("create"))
				{
				BaseSQLTreeNode n = treeRoot.firstChild.firstChild.rightSibling;
				// A type 9 token between CREATE and the next word is replaced by one space, so
				// "create table" can match.
				if (n.type == 9)
					{
					s.append(' ');
					n = n.rightSibling;
					}
				s.append(n.value);
				}//if

			}//if

		//Return
		return s.toString();
		} // getVerb


	private
	String getWhereClause()
		{
		//Declare
		StringBuffer s = new StringBuffer( );

		if (whereRoot == null)
  		return null;
		else
			{
			formatTreeIntoString(whereRoot, s);
			return s.toString();
			}
		} // getWhereClause


	public
	String getWordPreceedingParameter(int index)
		{
		String rv = null;

		// Negative indexes are not checked here.
		if (index < parameterNodes.size())
			{
			//Mark where we stop
			BaseSQLTreeNode n = (BaseSQLTreeNode) parameterNodes.elementAt(index);

			//Go to parameter
			if (n != null)
				{
				//From parent go to first child
				n = n.parent;
				if (n != null)
					{
					//Walk along the siblings from the first child until we reach the
					//marker that we set above
					for (n = n.firstChild; (n != null) && (n != (BaseSQLTreeNode) parameterNodes.elementAt(index)); n = n.rightSibling)
						{
						// Returns the last non type 9 value before the parameter within its own
						// parent, or null if the parameter is first.
						if (n.type != 9)
							rv = n.value;
						}//for
					}//if
				}//if
			}//if

		return rv;
		} // getWordPreceedingParameter


	 private
	void replaceWhereClause(String newWhere)
		{
		if (newWhere == null)
			return;

		//Save formatted sql to rebuild if needed
		String originalSQL = getFormatted();

		//If there wasn't a where clause create one, ahead of any ORDER or GROUP tail
		if (whereRoot == null)
			{
			buildSQLTree(originalSQL + " WHERE");
			BaseSQLTreeNode prev = findLeftSibling(whereRoot);
			for (BaseSQLTreeNode n = whereRoot.parent.firstChild; n.rightSibling != null; n = n.rightSibling)
				if ((n.rightSibling.value != null) && (n.rightSibling.value.equalsIgnoreCase("ORDER")
				    || n.rightSibling.value.equalsIgnoreCase("GROUP")))
					{
					prev.rightSibling = null;
					whereRoot.rightSibling = n.rightSibling;
					n.rightSibling = whereRoot;
					break;
					}
			}

		//Keep the old where root
		BaseSQLTreeNode oldWhereRoot = whereRoot;

		//Build the new where clause
		BaseSQLScanner bss = new BaseSQLScanner(newWhere + " ", quote, '"');
		BaseSQLToken bst = bss.getNextToken();
		// The new clause replaces the WHERE node itself, so the WHERE keyword is not kept in the
		// formatted text.
		whereRoot = buildStatementTree(bss, bst);

		//Connect our where clause to lhs
		whereRoot.parent = oldWhereRoot.parent;
		whereRoot.rightSibling = oldWhereRoot.rightSibling;
		//Find whether we're the left side of a sting and
		BaseSQLTreeNode siblingLeft = findLeftSibling(oldWhereRoot);
		if (siblingLeft != null)
			{
			//This was a node in the midde so resent the left
			siblingLeft.rightSibling = whereRoot;
			}
		else
			{
			//FYI, if oldWhereRoot.parent == treeRoot then this
			//will also be set to the proper root
			oldWhereRoot.parent.firstChild = whereRoot;
			}

		return;
		} // replaceWhereClause


	public
	boolean resultType()
	{
	boolean rv = false;

	//Check for select
	if (getVerb().equalsIgnoreCase("select"))
		{
		rv = true;
		type = SQL_DML_SELECT;
		}
	else if (getVerb().equalsIgnoreCase("create table"))
		{
		rv = false;
		type = SQL_DDL_CREATE_TABLE;
		}
	else
		{
		rv = false;
		type = SQL_UNKNOWN;
		}

	//Return
	return rv;
	} //function resultType


	public
	void setCreateTableColumnSpecification(int index, String newValue)
		{
		//If we could find list reference
		if (createTableColumnSpecificationNodes != null)
			setFirstTopLevelParenExpListElement(createTableColumnSpecificationNodes, index, newValue);
		} // setCreateTableColumnSpecification


	public
	void setFirstTopLevelParenExpListElement(Vector nodeIndex, int index, String newValue)
		{
		//Declare
		BaseSQLTreeNode n = null;

		//Parse new value into nodes
		BaseSQLScanner bss = new BaseSQLScanner(newValue, quote, '"');
		BaseSQLToken bst = bss.getNextToken();
		n = buildStatementTree(bss, bst);

		//If we're the first
		if (index == 0)
			{
			//Add to paren node
			((BaseSQLTreeNode) nodeIndex.elementAt(0)).firstChild = n;
			//End is either comma or next index element
			BaseSQLTreeNode se = null;
			if (nodeIndex.size() > 2)
				se = ((BaseSQLTreeNode) nodeIndex.elementAt(2)).rightSibling;
			n.rightSibling = se;
			}
		else
			{
			//Add to left sibling of comma
			findLeftSibling((BaseSQLTreeNode) nodeIndex.elementAt((index * 2) + 1)).rightSibling = n;
			//Right sibling is either end of spacer or index +

			BaseSQLTreeNode se = (BaseSQLTreeNode) nodeIndex.elementAt((index * 2) + 2);
			if (se != null)
				se = se.rightSibling;
			n.rightSibling = se;
			}//else

		} // setFirstTopLevelParenExpListElement


	public
	void setParameter(int index, String argValue)
		{
		((BaseSQLTreeNode) parameterNodes.elementAt(index)).value = argValue;
		} // setParameter


	public
	void setSelectColumnSpecification(int columnIndex, String newValue)
		{
		//If we could not
		if ((selectColumnSpecificationNodes == null) && (getSelectColumnSpecificationCount() == -1))
			return;
		else
			{
			//Turn into nodes
			BaseSQLScanner bss = new BaseSQLScanner(newValue, quote, '"');
			BaseSQLToken bst = bss.getNextToken();
			BaseSQLTreeNode n = buildStatementTree(bss, bst);

			//Add this new column where specified
			BaseSQLTreeNode sl = (BaseSQLTreeNode) selectColumnSpecificationNodes.elementAt(columnIndex);
			BaseSQLTreeNode sr = (BaseSQLTreeNode) selectColumnSpecificationNodes.elementAt(columnIndex + 1);
			// Anything between the boundary nodes is unlinked; the new nodes sit between the comma
			// or first node and the next boundary.
			sl.rightSibling =  n;
			n.rightSibling = sr;
			}//if

			return;
		} // setSelectColumnSpecification


	 private
	void translateEscapes(BaseEscapeTranslator et)
		throws SQLException
		{
		//Check inputs
		if (et == null)
			return;

		//Find next ungot escape
		String escape = getOrReplaceEscape(treeRoot, null);
		while (escape != null)
			{
			//Get where clause, as the escapes before this one left it
			String where = getWhereClause();

			//Send escape and where clause
			et.translateEscape(escape, where, exceptions);

			//Translate escape
			String xlate = et.getTranslation();

			//Replace the escape by its translation, or by itself if it needs none, so that
			//the next replacement finds the next escape
			if (xlate != null)
				getOrReplaceEscape(treeRoot, " " + xlate + " ");
			else
				getOrReplaceEscape(treeRoot, escape);

			//Find next ungot escape
			escape = getOrReplaceEscape(treeRoot, null);

			//Replace where clause if needed
			replaceWhereClause(et.getNewWhere());

			}//while
		}//function translateEscapes


}//Class
