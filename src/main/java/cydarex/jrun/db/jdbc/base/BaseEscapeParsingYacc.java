/*
 * Semantic actions for a table-driven shift-reduce parser (a subclass of SSYacc) that turn one
 * escape clause into a single BaseEscape object. The base parser calls reduce with a production
 * ID. Each case reads lexeme text or tree nodes from the production's stack elements and writes
 * them into one of three places: the escape object, a parameter text buffer, or the join parse
 * tree. Any node a case produces is attached to a new stack element, which is returned to the
 * parser. Whichever typed getter runs first fixes which escape subclass is built, and a later
 * getter of another kind fails its assertion. Syntax errors are not thrown here; error stores a
 * message key and arguments that callers read back through getErrorReasonKey and
 * getErrorReasonArgs afterwards.
 */
package cydarex.jrun.db.jdbc.base;

import cydarex.jrun.db.jdbc.vprt.SSLex;
import cydarex.jrun.db.jdbc.vprt.SSLexLexeme;
import cydarex.jrun.db.jdbc.vprt.SSYacc;
import cydarex.jrun.db.jdbc.vprt.SSYaccStackElement;
import cydarex.jrun.db.jdbc.vprt.SSYaccTable;
import cydarex.jrun.db.util.UtilDebug;

/**
 * Holds all state for a single parse: the escape object, its kind flags and the parameter buffer.
 * Nothing here clears escape or the flags, so an instance reused for a second clause keeps the
 * escape kind it built first.
 */
class BaseEscapeParsingYacc extends SSYacc {

// [ RCS ]
private static String footprint = "$Revision:   1.12  $";



////////////////////////////////////////////////////////////////////////////////////
//
// Instance Data
//
////////////////////////////////////////////////////////////////////////////////////



	

	// Private Instance Data
	private int				errorReasonKey;
	/**
	 * Arguments for errorReasonKey. At end of input there are two entries (line, offset); for
	 * unexpected input there are three (lexeme text, line, offset). The field stays null until
	 * error runs.
	 */
	private String[]		errorReasonArgs;
	
	/**
	 * Text of the parameter currently being reduced. getParameterString creates it lazily, and the
	 * Parameter productions hand it to the parameter list and then set it back to null, so each
	 * parameter starts with a fresh buffer.
	 */
	private StringBuffer					parameterString;
	/*
		One Escape object is kept and loaded with token data at parse time.
		It is created as needed and later cast based on the previously set
		escape type.  Only one Escape object is used at any time.
	*/
	private BaseEscape						escape;
	/*
		When creating one of the Escape objects, the following flags are set
		the ensure that one and only one Escape object is created and in use
		at any time.
	*/
	private boolean							callEscape = false;
	/**
	 * These three flags start false through the constructor rather than through initializers as
	 * callEscape and joinEscape do; the effect is the same, since all five begin false.
	 */
	private boolean							timestampEscape;
	private boolean							functionEscape;
	private boolean							escapeEscape;
	private boolean							joinEscape = false;
	
	/**
	 * Production IDs passed to reduce by the base parser. The values must match the production
	 * numbering in the SSYaccTable this object is built with; if the two disagree, reductions land
	 * in the wrong case of the switch.
	 */
	final static int BaseEscapeParsingYaccProd_CallBegin1 = 1;
	final static int BaseEscapeParsingYaccProd_CallBegin2 = 2;
	final static int BaseEscapeParsingYaccProd_ConversionFunction = 3;
	final static int BaseEscapeParsingYaccProd_Escape1 = 4;
	final static int BaseEscapeParsingYaccProd_Escape2 = 5;
	final static int BaseEscapeParsingYaccProd_Escape3 = 6;
	final static int BaseEscapeParsingYaccProd_Escape4 = 7;
	final static int BaseEscapeParsingYaccProd_Escape5 = 8;
	final static int BaseEscapeParsingYaccProd_Escape6 = 9;
	final static int BaseEscapeParsingYaccProd_Escape7 = 10;
	final static int BaseEscapeParsingYaccProd_Escape8 = 11;
	final static int BaseEscapeParsingYaccProd_EscapeBegin = 12;
	final static int BaseEscapeParsingYaccProd_FunctionBegin = 13;
	final static int BaseEscapeParsingYaccProd_JoinBegin = 14;
	final static int BaseEscapeParsingYaccProd_JoinType1 = 15;
	final static int BaseEscapeParsingYaccProd_JoinType2 = 16;
	final static int BaseEscapeParsingYaccProd_JoinType3 = 17;
	final static int BaseEscapeParsingYaccProd_l_Parameter1 = 18;
	final static int BaseEscapeParsingYaccProd_l_Parameter2 = 19;
	final static int BaseEscapeParsingYaccProd_l_ParameterComponent1 = 20;
	final static int BaseEscapeParsingYaccProd_l_ParameterComponent2 = 21;
	final static int BaseEscapeParsingYaccProd_l_ProcedureNameComponent1 = 22;
	final static int BaseEscapeParsingYaccProd_l_ProcedureNameComponent2 = 23;
	final static int BaseEscapeParsingYaccProd_l_TableReferenceIdComponent1 = 24;
	final static int BaseEscapeParsingYaccProd_l_TableReferenceIdComponent2 = 25;
	final static int BaseEscapeParsingYaccProd_l_SearchConditionComponent1 = 26;
	final static int BaseEscapeParsingYaccProd_l_SearchConditionComponent2 = 27;
	final static int BaseEscapeParsingYaccProd_NumericFunction1 = 28;
	final static int BaseEscapeParsingYaccProd_NumericFunction2 = 29;
	final static int BaseEscapeParsingYaccProd_NumericFunction3 = 30;
	final static int BaseEscapeParsingYaccProd_NumericFunction4 = 31;
	final static int BaseEscapeParsingYaccProd_NumericFunction5 = 32;
	final static int BaseEscapeParsingYaccProd_NumericFunction6 = 33;
	final static int BaseEscapeParsingYaccProd_NumericFunction7 = 34;
	final static int BaseEscapeParsingYaccProd_NumericFunction8 = 35;
	final static int BaseEscapeParsingYaccProd_NumericFunction9 = 36;
	final static int BaseEscapeParsingYaccProd_NumericFunction10 = 37;
	final static int BaseEscapeParsingYaccProd_NumericFunction11 = 38;
	final static int BaseEscapeParsingYaccProd_NumericFunction12 = 39;
	final static int BaseEscapeParsingYaccProd_NumericFunction13 = 40;
	final static int BaseEscapeParsingYaccProd_NumericFunction14 = 41;
	final static int BaseEscapeParsingYaccProd_NumericFunction15 = 42;
	final static int BaseEscapeParsingYaccProd_NumericFunction16 = 43;
	final static int BaseEscapeParsingYaccProd_NumericFunction17 = 44;
	final static int BaseEscapeParsingYaccProd_NumericFunction18 = 45;
	final static int BaseEscapeParsingYaccProd_NumericFunction19 = 46;
	final static int BaseEscapeParsingYaccProd_NumericFunction20 = 47;
	final static int BaseEscapeParsingYaccProd_NumericFunction21 = 48;
	final static int BaseEscapeParsingYaccProd_NumericFunction22 = 49;
	final static int BaseEscapeParsingYaccProd_NumericFunction23 = 50;
	final static int BaseEscapeParsingYaccProd_NumericFunction24 = 51;
	final static int BaseEscapeParsingYaccProd_NumericFunction25 = 52;
	final static int BaseEscapeParsingYaccProd_o_CorrelationName1 = 53;
	final static int BaseEscapeParsingYaccProd_o_CorrelationName2 = 54;
	final static int BaseEscapeParsingYaccProd_OuterJoin1 = 55;
	final static int BaseEscapeParsingYaccProd_OuterJoin2 = 56;
	final static int BaseEscapeParsingYaccProd_Parameter1 = 57;
	final static int BaseEscapeParsingYaccProd_Parameter2 = 58;
	final static int BaseEscapeParsingYaccProd_ParameterComponent1 = 59;
	final static int BaseEscapeParsingYaccProd_ParameterComponent2 = 60;
	final static int BaseEscapeParsingYaccProd_ParameterComponent3 = 61;
	final static int BaseEscapeParsingYaccProd_ParameterComponent4 = 62;
	final static int BaseEscapeParsingYaccProd_ParameterComponent5 = 63;
	final static int BaseEscapeParsingYaccProd_ParameterComponent6 = 64;
	final static int BaseEscapeParsingYaccProd_ParameterComponent7 = 65;
	final static int BaseEscapeParsingYaccProd_ParameterComponent8 = 66;
	final static int BaseEscapeParsingYaccProd_ParameterComponent9 = 67;
	final static int BaseEscapeParsingYaccProd_ParameterComponent10 = 68;
	final static int BaseEscapeParsingYaccProd_ParameterComponent11 = 69;
	final static int BaseEscapeParsingYaccProd_ParameterComponent12 = 70;
	final static int BaseEscapeParsingYaccProd_ProcedureName1 = 71;
	final static int BaseEscapeParsingYaccProd_ProcedureName2 = 72;
	final static int BaseEscapeParsingYaccProd_ProcedureNameComponent1 = 73;
	final static int BaseEscapeParsingYaccProd_ProcedureNameComponent2 = 74;
	final static int BaseEscapeParsingYaccProd_ProcedureNameComponent3 = 75;
	final static int BaseEscapeParsingYaccProd_ProcedureNameComponent4 = 76;
	final static int BaseEscapeParsingYaccProd_ProcedureNameComponent5 = 77;
	final static int BaseEscapeParsingYaccProd_ProcedureNameComponent6 = 78;
	final static int BaseEscapeParsingYaccProd_ScalarFunction1 = 79;
	final static int BaseEscapeParsingYaccProd_ScalarFunction2 = 80;
	final static int BaseEscapeParsingYaccProd_ScalarFunction3 = 81;
	final static int BaseEscapeParsingYaccProd_ScalarFunction4 = 82;
	final static int BaseEscapeParsingYaccProd_ScalarFunction5 = 83;
	final static int BaseEscapeParsingYaccProd_SearchCondition = 84;
	final static int BaseEscapeParsingYaccProd_SearchConditionComponent1 = 85;
	final static int BaseEscapeParsingYaccProd_SearchConditionComponent2 = 86;
	final static int BaseEscapeParsingYaccProd_SearchConditionComponent3 = 87;
	final static int BaseEscapeParsingYaccProd_SearchConditionComponent4 = 88;
	final static int BaseEscapeParsingYaccProd_SearchConditionComponent5 = 89;
	final static int BaseEscapeParsingYaccProd_SearchConditionComponent6 = 90;
	final static int BaseEscapeParsingYaccProd_SearchConditionComponent7 = 91;
	final static int BaseEscapeParsingYaccProd_SearchConditionComponent8 = 92;
	final static int BaseEscapeParsingYaccProd_SearchConditionComponent9 = 93;
	final static int BaseEscapeParsingYaccProd_StringFunction1 = 94;
	final static int BaseEscapeParsingYaccProd_StringFunction2 = 95;
	final static int BaseEscapeParsingYaccProd_StringFunction3 = 96;
	final static int BaseEscapeParsingYaccProd_StringFunction4 = 97;
	final static int BaseEscapeParsingYaccProd_StringFunction5 = 98;
	final static int BaseEscapeParsingYaccProd_StringFunction6 = 99;
	final static int BaseEscapeParsingYaccProd_StringFunction7 = 100;
	final static int BaseEscapeParsingYaccProd_StringFunction8 = 101;
	final static int BaseEscapeParsingYaccProd_StringFunction9 = 102;
	final static int BaseEscapeParsingYaccProd_StringFunction10 = 103;
	final static int BaseEscapeParsingYaccProd_StringFunction11 = 104;
	final static int BaseEscapeParsingYaccProd_StringFunction12 = 105;
	final static int BaseEscapeParsingYaccProd_StringFunction13 = 106;
	final static int BaseEscapeParsingYaccProd_StringFunction14 = 107;
	final static int BaseEscapeParsingYaccProd_StringFunction15 = 108;
	final static int BaseEscapeParsingYaccProd_StringFunction16 = 109;
	final static int BaseEscapeParsingYaccProd_StringFunction17 = 110;
	final static int BaseEscapeParsingYaccProd_StringFunction18 = 111;
	final static int BaseEscapeParsingYaccProd_StringFunction19 = 112;
	final static int BaseEscapeParsingYaccProd_StringFunction20 = 113;
	final static int BaseEscapeParsingYaccProd_StringFunction21 = 114;
	final static int BaseEscapeParsingYaccProd_StringFunction22 = 115;
	final static int BaseEscapeParsingYaccProd_StringFunction23 = 116;
	final static int BaseEscapeParsingYaccProd_StringFunction24 = 117;
	final static int BaseEscapeParsingYaccProd_SystemFunction1 = 118;
	final static int BaseEscapeParsingYaccProd_SystemFunction2 = 119;
	final static int BaseEscapeParsingYaccProd_SystemFunction3 = 120;
	final static int BaseEscapeParsingYaccProd_TableReference = 121;
	final static int BaseEscapeParsingYaccProd_TableName = 122;
	final static int BaseEscapeParsingYaccProd_TableReferenceId = 123;
	final static int BaseEscapeParsingYaccProd_TableReferenceIdComponent = 124;
	final static int BaseEscapeParsingYaccProd_TimestampBegin1 = 125;
	final static int BaseEscapeParsingYaccProd_TimestampBegin2 = 126;
	final static int BaseEscapeParsingYaccProd_TimestampBegin3 = 127;
	final static int BaseEscapeParsingYaccProd_TimestampFunction1 = 128;
	final static int BaseEscapeParsingYaccProd_TimestampFunction2 = 129;
	final static int BaseEscapeParsingYaccProd_TimestampFunction3 = 130;
	final static int BaseEscapeParsingYaccProd_TimestampFunction4 = 131;
	final static int BaseEscapeParsingYaccProd_TimestampFunction5 = 132;
	final static int BaseEscapeParsingYaccProd_TimestampFunction6 = 133;
	final static int BaseEscapeParsingYaccProd_TimestampFunction7 = 134;
	final static int BaseEscapeParsingYaccProd_TimestampFunction8 = 135;
	final static int BaseEscapeParsingYaccProd_TimestampFunction9 = 136;
	final static int BaseEscapeParsingYaccProd_TimestampFunction10 = 137;
	final static int BaseEscapeParsingYaccProd_TimestampFunction11 = 138;
	final static int BaseEscapeParsingYaccProd_TimestampFunction12 = 139;
	final static int BaseEscapeParsingYaccProd_TimestampFunction13 = 140;
	final static int BaseEscapeParsingYaccProd_TimestampFunction14 = 141;
	final static int BaseEscapeParsingYaccProd_TimestampFunction15 = 142;
	final static int BaseEscapeParsingYaccProd_TimestampFunction16 = 143;
	final static int BaseEscapeParsingYaccProd_TimestampFunction17 = 144;
	final static int BaseEscapeParsingYaccProd_TimestampFunction18 = 145;
	final static int BaseEscapeParsingYaccProd_TimestampFunction19 = 146;
	final static int BaseEscapeParsingYaccProd_TimestampFunction20 = 147;
	final static int BaseEscapeParsingYaccProd_TimestampFunction21 = 148;
	final static int BaseEscapeParsingYaccProd_TimestampFunction22 = 149;
	final static int BaseEscapeParsingYaccProd_TimestampFunction23 = 150;
	final static int BaseEscapeParsingYaccProd_TimestampFunction24 = 151;
	final static int BaseEscapeParsingYaccProd_TimestampFunction25 = 152;

////////////////////////////////////////////////////////////////////////////////////
//
// Constructor and Destructors
//
////////////////////////////////////////////////////////////////////////////////////



/*
	Construct a BaseEscapeParsingYacc object from the specified SSYaccTable and SSLex 
	objects.
*/
public BaseEscapeParsingYacc(SSYaccTable table, SSLex lex) {
	// Construct base object
	super(table, lex);

	// Construct this object
	this.timestampEscape = false;
	this.functionEscape = false;
	this.escapeEscape = false;
}



/////////////////////////////////////////////////////////////////////////////////
//
// Public and Protected Methods
//
////////////////////////////////////////////////////////////////////////////////



	public boolean error(int parserState, SSLexLexeme lookaheadLexeme) {
		 // A token value of -1 is handled as the end of the buffer, where there is no lexeme text
		 // to show, so only the position is reported.
		 if (lookaheadLexeme.token() == -1) {
			// End of buffer reached
				errorReasonKey = 6038;
				errorReasonArgs = new String[2];
				errorReasonArgs[0] = String.valueOf(lookaheadLexeme.line());
				errorReasonArgs[1] = String.valueOf(lookaheadLexeme.offset());
			}
		else {
			// Unexpected input
				errorReasonKey = 6037;
				errorReasonArgs = new String[3];
				errorReasonArgs[0] = new String(lookaheadLexeme.lexeme());
				errorReasonArgs[1] = String.valueOf(lookaheadLexeme.line());
				errorReasonArgs[2] = String.valueOf(lookaheadLexeme.offset());
			}

		// Returns true in both branches. The reason is only stored, so callers must fetch it
		// through the two getters once parsing has stopped.
		return (true);
	}



	/**
	 * Lazily builds the shared escape as a BaseCallEscape and marks callEscape; later calls return
	 * the same object. If another getter built escape first, callEscape stays false, the assertion
	 * condition is false, and the cast below would throw ClassCastException.
	 */
	final BaseCallEscape getCallEscape() {
		if(escape==null) {
			escape=new BaseCallEscape();
			callEscape=true;
			}
		UtilDebug.assert_("Building multiple escape semantic objects.", (callEscape && !timestampEscape && !functionEscape && !joinEscape && !escapeEscape));
		return((BaseCallEscape)escape);
		}



	/**
	 * Returns the stored array itself rather than a copy; it is null if error has not run.
	 */
	public final String[] getErrorReasonArgs() {
		return(errorReasonArgs);
	}



	/**
	 * Returns 6038 or 6037 after error has run, and 0 (the int default) before that.
	 */
	public final int getErrorReasonKey() {
		return(errorReasonKey);
	}



	/**
	 * Returns the current escape without creating one, so it is null until some typed getter has
	 * run during a reduction.
	 */
	final BaseEscape getEscape() {
		return(escape);
		}

	/**
	 * Follows the same lazy create-then-assert pattern as getCallEscape, for BaseEscapeEscape.
	 * EscapeBegin and Escape8 are the cases that call it.
	 */
	final BaseEscapeEscape getEscapeEscape() {
		if(escape==null) {
			escape=new BaseEscapeEscape();
			escapeEscape=true;
			}
		UtilDebug.assert_("Building multiple escape semantic objects.", (!callEscape && !timestampEscape && !functionEscape && !joinEscape && escapeEscape));
		return((BaseEscapeEscape)escape);
	}

	/**
	 * Returns escape viewed as a parameter list when its escape type is 4, 7 or 6, which are the
	 * values set by FunctionBegin, CallBegin1 and CallBegin2. For any other type it returns null,
	 * so Parameter reductions under other escape kinds discard their collected text.
	 */
	final BaseEscapeParameterList getEscapeParameterList() {
		BaseEscapeParameterList	parameterList;

		parameterList = null;
		if(((escape!=null) && (escape.getEscapeType()==4))
			|| (escape.getEscapeType()==7)
			|| (escape.getEscapeType()==6)) {
			parameterList = (BaseEscapeParameterList)escape;
			}		
		return(parameterList);
	}

	/**
	 * Follows the same lazy create-then-assert pattern, for BaseFunctionEscape. Because
	 * setFunctionEscapeTypeInfo also goes through this getter, a function-name reduction can
	 * create the function escape even before FunctionBegin reduces.
	 */
	final BaseFunctionEscape getFunctionEscape() {
		if(escape==null) {
			escape=new BaseFunctionEscape();
			functionEscape=true;
			}
		UtilDebug.assert_("Building multiple escape semantic objects.", (!callEscape && !timestampEscape && functionEscape && !joinEscape && !escapeEscape));
		return((BaseFunctionEscape)escape);
	}



	/**
	 * Follows the same lazy create-then-assert pattern, for BaseJoinEscape. Every join-tree case
	 * in reduce reaches parseInfoTree and the parserBuilt accumulators through this getter.
	 */
	final BaseJoinEscape getJoinEscape() {
		if (escape == null) {
			escape=new BaseJoinEscape();
			joinEscape=true;
			}
		UtilDebug.assert_("Building multiple escape semantic objects.", (!callEscape && !timestampEscape && !functionEscape && joinEscape && !escapeEscape));
		return((BaseJoinEscape)escape);
	}


	/**
	 * Reads the stack element at position elementNumber of the production being reduced and
	 * returns a new String built from its lexeme. The cast holds because stackElement creates
	 * every element as this subclass.
	 */
	public final String getLexemeTextFromElement(int elementNumber) {
		BaseEscapeParsingYaccStackElement stackElement = (BaseEscapeParsingYaccStackElement) elementFromProduction(elementNumber);
		return(new String(stackElement.lexeme().lexeme()));
	}

	/**
	 * The buffer is created lazily so that the Parameter cases can set it to null to begin the
	 * next parameter. Each component reduction appends to whichever buffer is current at that
	 * moment.
	 */
	private final StringBuffer getParameterString() {
		if (parameterString == null) {
			parameterString = new StringBuffer(); }
		return (parameterString);
	}



	/**
	 * Returns the tree node that an earlier reduction attached to that element. It is null when
	 * that reduction left parseInfoTreeNode null, as most non-join cases do.
	 */
	public final BaseParseInfoTreeNode getParseInfoTreeNodeFromElement(int elementNumber) {
		BaseEscapeParsingYaccStackElement stackElement = (BaseEscapeParsingYaccStackElement) elementFromProduction(elementNumber);
		return(stackElement.getParseInfoTreeNode());
	}

	/**
	 * Follows the same lazy create-then-assert pattern, for BaseTimestampEscape. The
	 * TimestampBegin cases and Escape1 through Escape3 are the ones that call it.
	 */
	final BaseTimestampEscape getTimestampEscape() {
		if (escape == null) {
			escape=new BaseTimestampEscape();
			timestampEscape=true;
			}
		UtilDebug.assert_("Building multiple escape semantic objects.", (!callEscape && timestampEscape && !functionEscape && !joinEscape && !escapeEscape));
		return((BaseTimestampEscape)escape);
		}


	/**
	 * The base parser calls this once per reduction. prodID selects the case; lookaheadToken is
	 * not read. Only the join-tree cases assign parseInfoTreeNode. That value, or null, is stored
	 * on the returned element, and later getParseInfoTreeNodeFromElement calls read it from there.
	 */
	public SSYaccStackElement reduce(int prodID, int lookaheadToken) {
		
		BaseParseInfoTreeNode	parseInfoTreeNode = null;
		
		switch (prodID) {
case BaseEscapeParsingYaccProd_CallBegin1: 
// Resets the call escape's data, then records type 7 with element 2's text as the type text.
// CallBegin2 does the same with type 6 and element 0.
getCallEscape().resetEscapeData();
setEscapeTypeInfo(getCallEscape(),7,getLexemeTextFromElement(2));
break;
case BaseEscapeParsingYaccProd_CallBegin2: 
getCallEscape().resetEscapeData();
setEscapeTypeInfo(getCallEscape(),6,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_ConversionFunction: 
// Function-name productions store a function type number, together with the name lexeme from
// element 0, on the shared BaseFunctionEscape.
setFunctionEscapeTypeInfo(72,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_Escape1: 
// Date and time take their literal from element 3. Timestamp passes elements 3 and 4 as two
// separate pieces.
getTimestampEscape().setDate(getLexemeTextFromElement(3));
break;
case BaseEscapeParsingYaccProd_Escape2: 
getTimestampEscape().setTime(getLexemeTextFromElement(3));
break;
case BaseEscapeParsingYaccProd_Escape3: 
getTimestampEscape().setTimestamp(getLexemeTextFromElement(3),getLexemeTextFromElement(4));
break;
case BaseEscapeParsingYaccProd_Escape4: 
//do nothing
break;
case BaseEscapeParsingYaccProd_Escape5: 
//do nothing
break;
case BaseEscapeParsingYaccProd_Escape6: 
//do nothing
break;
case BaseEscapeParsingYaccProd_Escape7: 
// The join's root becomes the node built by the reduction in element 2. The whole outer-join tree
// therefore has to be complete before this reduction runs.
parseInfoTreeNode = getParseInfoTreeNodeFromElement(2);
getJoinEscape().parseInfoTree.setRootNode(parseInfoTreeNode);
break;
case BaseEscapeParsingYaccProd_Escape8: 
// The first six characters of element 2 become the type text, and the full lexeme is passed as the
// escape character. A lexeme shorter than six characters makes substring throw
// StringIndexOutOfBoundsException.
setEscapeTypeInfo(getEscapeEscape(),8,getLexemeTextFromElement(2).substring(0,6));
getEscapeEscape().setEscapeCharacter(getLexemeTextFromElement(2));
break;
case BaseEscapeParsingYaccProd_EscapeBegin  : 
// Only resets the escape-escape data here; its type and type text are set later, when Escape8
// reduces.
getEscapeEscape().resetEscapeData();
break;
case BaseEscapeParsingYaccProd_FunctionBegin  : 
getFunctionEscape().resetEscapeData();
// Type 4 is one of the types getEscapeParameterList accepts, so parameters reduced inside a
// function escape are collected into it.
setEscapeTypeInfo(getFunctionEscape(),4,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_JoinBegin  : 
getJoinEscape().resetEscapeData();
// Type 5 is not among the types getEscapeParameterList accepts, so Parameter reductions under a
// join escape collect nothing there.
setEscapeTypeInfo(getJoinEscape(),5,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_JoinType1  : 
// Join-type productions only create an operator node and pass it up as this reduction's node.
// OuterJoin later finds it in element 1 and hangs the operands beneath it.
parseInfoTreeNode = getJoinEscape().parseInfoTree.createNode(BaseEscapeParseInfoTreeNode.LEFT_OUTER_JOIN_OP);
break;
case BaseEscapeParsingYaccProd_JoinType2  : 
parseInfoTreeNode = getJoinEscape().parseInfoTree.createNode(BaseEscapeParseInfoTreeNode.RIGHT_OUTER_JOIN_OP);
break;
case BaseEscapeParsingYaccProd_JoinType3  : 
parseInfoTreeNode = getJoinEscape().parseInfoTree.createNode(BaseEscapeParseInfoTreeNode.FULL_OUTER_JOIN_OP);
break;
// These productions have no action of their own: parseInfoTreeNode stays null, and the element
// returned for them carries no node.
case BaseEscapeParsingYaccProd_l_Parameter1: 
case BaseEscapeParsingYaccProd_l_Parameter2: 
case BaseEscapeParsingYaccProd_l_ParameterComponent1: 
case BaseEscapeParsingYaccProd_l_ParameterComponent2: 
case BaseEscapeParsingYaccProd_l_ProcedureNameComponent1: 
case BaseEscapeParsingYaccProd_l_ProcedureNameComponent2: 
case BaseEscapeParsingYaccProd_l_TableReferenceIdComponent1: 
case BaseEscapeParsingYaccProd_l_TableReferenceIdComponent2: 
case BaseEscapeParsingYaccProd_l_SearchConditionComponent1: 
case BaseEscapeParsingYaccProd_l_SearchConditionComponent2: 
case BaseEscapeParsingYaccProd_ProcedureName2: 
case BaseEscapeParsingYaccProd_ProcedureName1: 
case BaseEscapeParsingYaccProd_ScalarFunction1: 
case BaseEscapeParsingYaccProd_ScalarFunction2: 
case BaseEscapeParsingYaccProd_ScalarFunction3: 
case BaseEscapeParsingYaccProd_ScalarFunction4: 
case BaseEscapeParsingYaccProd_ScalarFunction5: 
case BaseEscapeParsingYaccProd_TableReferenceId: 
// default behavior
break;
case BaseEscapeParsingYaccProd_NumericFunction1: 
// Numeric function productions store type numbers from 24 upward, each with the function name from
// element 0 as its text.
setFunctionEscapeTypeInfo(24,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction2: 
setFunctionEscapeTypeInfo(25,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction3: 
setFunctionEscapeTypeInfo(26,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction4: 
setFunctionEscapeTypeInfo(27,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction5: 
setFunctionEscapeTypeInfo(28,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction6: 
setFunctionEscapeTypeInfo(29,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction7: 
setFunctionEscapeTypeInfo(30,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction8: 
setFunctionEscapeTypeInfo(31,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction9: 
setFunctionEscapeTypeInfo(32,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction10: 
setFunctionEscapeTypeInfo(33,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction11: 
setFunctionEscapeTypeInfo(34,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction12: 
setFunctionEscapeTypeInfo(35,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction13: 
setFunctionEscapeTypeInfo(36,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction14: 
setFunctionEscapeTypeInfo(37,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction15: 
setFunctionEscapeTypeInfo(38,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction16: 
setFunctionEscapeTypeInfo(39,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction17: 
setFunctionEscapeTypeInfo(40,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction18: 
setFunctionEscapeTypeInfo(41,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction19: 
setFunctionEscapeTypeInfo(41,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction20: 
setFunctionEscapeTypeInfo(42,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction21: 
setFunctionEscapeTypeInfo(43,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction22: 
setFunctionEscapeTypeInfo(44,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction23: 
setFunctionEscapeTypeInfo(45,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction24: 
setFunctionEscapeTypeInfo(46,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_NumericFunction25: 
setFunctionEscapeTypeInfo(47,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_o_CorrelationName1: 
{
// Turns the accumulated table-reference text into a correlation-name literal and wraps it in an
// O_CORRELATION_NAME_OP parent. It then clears the accumulator, so the next identifier starts from
// an empty string.
parseInfoTreeNode = getJoinEscape().parseInfoTree.createLiteralNode(BaseEscapeParseInfoTreeNode.CORRELATION_NAME_OP, getJoinEscape().parserBuiltTableReferenceName);
parseInfoTreeNode = getJoinEscape().parseInfoTree.createParentNode(BaseEscapeParseInfoTreeNode.O_CORRELATION_NAME_OP, parseInfoTreeNode);
getJoinEscape().parserBuiltTableReferenceName = new String();
}
break;
case BaseEscapeParsingYaccProd_o_CorrelationName2: 
{
BaseParseInfoTreeNode	leafParseInfoTreeNode;
	
// When there is no correlation name, an EMPTY_OP leaf goes under the same kind of parent. This
// keeps the shape uniform, so TableReference always has a node in element 1 to link as a sibling.
leafParseInfoTreeNode = getJoinEscape().parseInfoTree.createNode(BaseEscapeParseInfoTreeNode.EMPTY_OP);
parseInfoTreeNode = getJoinEscape().parseInfoTree.createParentNode(BaseEscapeParseInfoTreeNode.O_CORRELATION_NAME_OP, leafParseInfoTreeNode);
}
break;
case BaseEscapeParsingYaccProd_OuterJoin1: 
{
BaseParseInfoTreeNode	leftParseTreeNode;

// Element 0 holds the left table reference. It is chained as a sibling with the nodes at elements
// 4 and 6, and the chain becomes the child of the join-type node from element 1, which is returned
// as this reduction's node.
leftParseTreeNode = getParseInfoTreeNodeFromElement(0);
getJoinEscape().parseInfoTree.connectSiblings(leftParseTreeNode,getParseInfoTreeNodeFromElement(4),getParseInfoTreeNodeFromElement(6));
parseInfoTreeNode = getParseInfoTreeNodeFromElement(1);
getJoinEscape().parseInfoTree.connectChild(parseInfoTreeNode,leftParseTreeNode);
}
break;
case BaseEscapeParsingYaccProd_OuterJoin2: 
{
BaseParseInfoTreeNode	leftParseTreeNode;

// Builds the same tree shape from the same element positions as OuterJoin1.
leftParseTreeNode = getParseInfoTreeNodeFromElement(0);
getJoinEscape().parseInfoTree.connectSiblings(leftParseTreeNode,getParseInfoTreeNodeFromElement(4),getParseInfoTreeNodeFromElement(6));
parseInfoTreeNode = getParseInfoTreeNodeFromElement(1);
getJoinEscape().parseInfoTree.connectChild(parseInfoTreeNode,leftParseTreeNode);
}
break;
case BaseEscapeParsingYaccProd_Parameter1: 
// Hands the finished parameter text to the parameter list when the escape accepts one, then drops
// the buffer. If no component was reduced for this parameter, parameterString is still null when
// it is passed.
if(getEscapeParameterList()!=null) {
getEscapeParameterList().addParameter(parameterString);
}
parameterString=null;
break;
case BaseEscapeParsingYaccProd_Parameter2: 
// Performs the same hand-off and reset as Parameter1.
if(getEscapeParameterList()!=null) {
getEscapeParameterList().addParameter(parameterString);
}
parameterString=null;
break;
case BaseEscapeParsingYaccProd_ParameterComponent1: 
{
	// Each parameter component appends its lexeme to the current buffer in reduction order. If the
	// components reduced are "a", "+" and "1", the buffer ends as "a+1".
	getParameterString().append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ParameterComponent2: 
{
	getParameterString().append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ParameterComponent3: 
{
	getParameterString().append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ParameterComponent4: 
{
	getParameterString().append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ParameterComponent5: 
{
	getParameterString().append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ParameterComponent6: 
{
	getParameterString().append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ParameterComponent7: 
{
	getParameterString().append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ParameterComponent8: 
{
	getParameterString().append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ParameterComponent9: 
{
	getParameterString().append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ParameterComponent10: 
{
	getParameterString().append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ParameterComponent11: 
{
	getParameterString().append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ParameterComponent12: 
{
	getParameterString().append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ProcedureNameComponent1  : 
{
	// Procedure name parts are appended in reduction order to the call escape's procedureName
	// buffer. If the parts are "sch", "." and "proc", the buffer ends as "sch.proc".
	getCallEscape().procedureName.append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ProcedureNameComponent2  : 
{
	getCallEscape().procedureName.append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ProcedureNameComponent3  : 
{
	getCallEscape().procedureName.append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ProcedureNameComponent4  : 
{
	getCallEscape().procedureName.append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ProcedureNameComponent5  : 
{
	getCallEscape().procedureName.append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_ProcedureNameComponent6  : 
{
	getCallEscape().procedureName.append(getLexemeTextFromElement(0));
}
break;
case BaseEscapeParsingYaccProd_SearchCondition   : 
{
// Wraps the accumulated condition text in a SEARCH_CONDITION_OP literal node, then resets the
// accumulator to an empty string for any later condition.
parseInfoTreeNode = getJoinEscape().parseInfoTree.createLiteralNode(BaseEscapeParseInfoTreeNode.SEARCH_CONDITION_OP, getJoinEscape().parserBuiltSearchCondition);
getJoinEscape().parserBuiltSearchCondition = new String();
}
break;
case BaseEscapeParsingYaccProd_SearchConditionComponent1: 
{
	// Condition components are concatenated in reduction order, so "t1.id", "=" and "t2.id" leave
	// "t1.id=t2.id" for the SearchCondition case to consume.
	getJoinEscape().parserBuiltSearchCondition = getJoinEscape().parserBuiltSearchCondition + getLexemeTextFromElement(0);
}
break;
case BaseEscapeParsingYaccProd_SearchConditionComponent2: 
{
	getJoinEscape().parserBuiltSearchCondition = getJoinEscape().parserBuiltSearchCondition + getLexemeTextFromElement(0);
}
break;
case BaseEscapeParsingYaccProd_SearchConditionComponent3: 
{
	getJoinEscape().parserBuiltSearchCondition = getJoinEscape().parserBuiltSearchCondition + getLexemeTextFromElement(0);
}
break;
case BaseEscapeParsingYaccProd_SearchConditionComponent4: 
{
	getJoinEscape().parserBuiltSearchCondition = getJoinEscape().parserBuiltSearchCondition + getLexemeTextFromElement(0);
}
break;
case BaseEscapeParsingYaccProd_SearchConditionComponent5: 
{
	getJoinEscape().parserBuiltSearchCondition = getJoinEscape().parserBuiltSearchCondition + getLexemeTextFromElement(0);
}
break;
case BaseEscapeParsingYaccProd_SearchConditionComponent6: 
{
	getJoinEscape().parserBuiltSearchCondition = getJoinEscape().parserBuiltSearchCondition + getLexemeTextFromElement(0);
}
break;
case BaseEscapeParsingYaccProd_SearchConditionComponent7: 
{
	getJoinEscape().parserBuiltSearchCondition = getJoinEscape().parserBuiltSearchCondition + getLexemeTextFromElement(0);
}
break;
case BaseEscapeParsingYaccProd_SearchConditionComponent8: 
{
	getJoinEscape().parserBuiltSearchCondition = getJoinEscape().parserBuiltSearchCondition + getLexemeTextFromElement(0);
}
break;
case BaseEscapeParsingYaccProd_SearchConditionComponent9: 
{
	getJoinEscape().parserBuiltSearchCondition = getJoinEscape().parserBuiltSearchCondition + getLexemeTextFromElement(0);
}
break;
case BaseEscapeParsingYaccProd_StringFunction1: 
// String function productions store type numbers starting at 1, each with the name from element 0
// as its text.
setFunctionEscapeTypeInfo(1,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction2: 
setFunctionEscapeTypeInfo(2,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction3: 
setFunctionEscapeTypeInfo(3,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction4: 
setFunctionEscapeTypeInfo(4,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction5: 
setFunctionEscapeTypeInfo(5,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction6: 
setFunctionEscapeTypeInfo(6,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction7: 
setFunctionEscapeTypeInfo(7,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction8: 
setFunctionEscapeTypeInfo(8,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction9: 
setFunctionEscapeTypeInfo(9,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction10: 
setFunctionEscapeTypeInfo(10,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction11: 
setFunctionEscapeTypeInfo(11,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction12: 
setFunctionEscapeTypeInfo(12,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction13: 
setFunctionEscapeTypeInfo(12,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction14: 
setFunctionEscapeTypeInfo(13,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction15: 
setFunctionEscapeTypeInfo(14,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction16: 
setFunctionEscapeTypeInfo(15,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction17: 
setFunctionEscapeTypeInfo(16,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction18: 
setFunctionEscapeTypeInfo(17,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction19: 
setFunctionEscapeTypeInfo(18,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction20: 
setFunctionEscapeTypeInfo(19,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction21: 
setFunctionEscapeTypeInfo(20,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction22: 
setFunctionEscapeTypeInfo(21,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction23: 
setFunctionEscapeTypeInfo(22,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_StringFunction24: 
setFunctionEscapeTypeInfo(23,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_SystemFunction1: 
// System function productions store types 69 through 71, and ConversionFunction stores 72.
setFunctionEscapeTypeInfo(69,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_SystemFunction2: 
setFunctionEscapeTypeInfo(70,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_SystemFunction3: 
setFunctionEscapeTypeInfo(71,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TableReference: 
{
// Links the table-name node (element 0) with the correlation-name node (element 1) as siblings.
// Both go under a new TABLE_REFERENCE_OP parent, which becomes this reduction's node.
parseInfoTreeNode = getParseInfoTreeNodeFromElement(0);
getJoinEscape().parseInfoTree.connectSiblings(parseInfoTreeNode,getParseInfoTreeNodeFromElement(1));
parseInfoTreeNode = getJoinEscape().parseInfoTree.createParentNode(BaseEscapeParseInfoTreeNode.TABLE_REFERENCE_OP, parseInfoTreeNode);
}
break;
case BaseEscapeParsingYaccProd_TableName     : 
{
// The table name is the identifier text accumulated by TableReferenceIdComponent. Resetting the
// accumulator here matters because the correlation name reads the same field next; without the
// reset, it would begin with the table name.
parseInfoTreeNode = getJoinEscape().parseInfoTree.createLiteralNode(BaseEscapeParseInfoTreeNode.TABLE_NAME_OP, getJoinEscape().parserBuiltTableReferenceName);
getJoinEscape().parserBuiltTableReferenceName = new String();
}
break;
case BaseEscapeParsingYaccProd_TableReferenceIdComponent: 
{
	// Builds identifier text for both table names and correlation names in one shared field, which
	// the next TableName or o_CorrelationName reduction consumes.
	getJoinEscape().parserBuiltTableReferenceName = getJoinEscape().parserBuiltTableReferenceName + getLexemeTextFromElement(0);
}
break;
case BaseEscapeParsingYaccProd_TimestampBegin1: 
// The timestamp-family begins reset the data and record types 2, 1 and 3 respectively, each with
// element 0's text. The setDate, setTime or setTimestamp call from Escape1 to Escape3 comes later,
// when the enclosing production reduces.
getTimestampEscape().resetEscapeData();
setEscapeTypeInfo(getTimestampEscape(),2,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampBegin2: 
getTimestampEscape().resetEscapeData();
setEscapeTypeInfo(getTimestampEscape(),1,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampBegin3: 
getTimestampEscape().resetEscapeData();
setEscapeTypeInfo(getTimestampEscape(),3,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction1: 
// Timestamp function productions store type numbers from 48 to 68, each with the name from element
// 0 as its text.
setFunctionEscapeTypeInfo(48,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction2: 
setFunctionEscapeTypeInfo(49,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction3: 
setFunctionEscapeTypeInfo(49,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction4: 
setFunctionEscapeTypeInfo(49,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction5: 
setFunctionEscapeTypeInfo(50,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction6: 
setFunctionEscapeTypeInfo(50,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction7: 
setFunctionEscapeTypeInfo(50,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction8: 
setFunctionEscapeTypeInfo(51,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction9: 
setFunctionEscapeTypeInfo(52,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction10: 
setFunctionEscapeTypeInfo(53,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction11: 
setFunctionEscapeTypeInfo(54,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction12: 
setFunctionEscapeTypeInfo(55,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction13: 
setFunctionEscapeTypeInfo(56,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction14: 
setFunctionEscapeTypeInfo(57,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction15: 
setFunctionEscapeTypeInfo(58,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction16: 
setFunctionEscapeTypeInfo(59,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction17: 
setFunctionEscapeTypeInfo(60,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction18: 
setFunctionEscapeTypeInfo(61,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction19: 
setFunctionEscapeTypeInfo(62,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction20: 
setFunctionEscapeTypeInfo(63,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction21: 
setFunctionEscapeTypeInfo(64,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction22: 
setFunctionEscapeTypeInfo(65,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction23: 
setFunctionEscapeTypeInfo(66,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction24: 
setFunctionEscapeTypeInfo(67,getLexemeTextFromElement(0));
break;
case BaseEscapeParsingYaccProd_TimestampFunction25: 
setFunctionEscapeTypeInfo(68,getLexemeTextFromElement(0));
break;
		default:

				// A production ID that no case handles trips this assertion. If execution
				// continues past it, an element with a null node is still returned.
				UtilDebug.assert_("Unexpected production ID specified by parser", false);
				break;
		}

		// This calls the class's own stackElement, so the cast always holds. A fresh element is
		// made for each reduction and carries the node set above back to the base parser.
		BaseEscapeParsingYaccStackElement stackElement = (BaseEscapeParsingYaccStackElement) stackElement();
		stackElement.setParseInfoTreeNode(parseInfoTreeNode);
		return(stackElement);
	}


	/**
	 * Sets the escape kind number and its source text together, so the two stay paired on the same
	 * object.
	 */
	private final void setEscapeTypeInfo(BaseEscape escapeObject,int type,String typeText) {
		escapeObject.setEscapeType(type);
		escapeObject.setEscapeTypeText(typeText);
	}


	/**
	 * Calls getFunctionEscape for each field, so it also creates the function escape if none
	 * exists. Under any other escape kind it fails that getter's assertion.
	 */
	private final void setFunctionEscapeTypeInfo(int type,String typeText) {
		getFunctionEscape().setFunctionType(type);
		getFunctionEscape().setFunctionTypeText(typeText);
	}



	/*
		A Yacc element is a BaseEscapeParsingYaccStackElement object.
	*/
	public  SSYaccStackElement stackElement() {
	    // Every stack element is a BaseEscapeParsingYaccStackElement. The casts in reduce and in
	    // the two element getters depend on this to store and read tree nodes.
	    return ((SSYaccStackElement) new BaseEscapeParsingYaccStackElement());
	    }


}  // End class BaseEscapeParsingYacc
