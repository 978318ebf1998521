package cydarex.jrun.db.jdbc.base;

/**
 * Splits SQL text into tokens one call at a time, with a state object per lexical situation; every
 * character of the input ends up in exactly one token, so concatenating token values rebuilds the
 * SQL.
 */
public class BaseSQLScanner {
    private static java.lang.String footprint = "$Revision:   1.3  $";

    // Possible token types to be returned by the getNextToken() method.
    public static final int TOKEN_UNKNOWN = 1;
    public static final int TOKEN_ID_OR_KEYWORD = 2;
    public static final int TOKEN_DELIMITED_ID = 3;
    public static final int TOKEN_LITERAL = 4;
    public static final int TOKEN_SPECIAL_CHAR = 5;
    public static final int TOKEN_COMMENT = 6;
    public static final int TOKEN_WHITESPACE = 7;
    public static final int TOKEN_END_OF_SQL = 8;

    // The SQL wer're parsing
    String SQL;

    // Not maintained by the scanner; currentState holds the active state
    int currentStateID;

    // The state object currently processing characters
    BaseSQLScannerState currentState;

    // Our current scanner position in SQL
    int scanPosition;

    // The token the scanner has most recently completed
    BaseSQLToken nextToken;

    // The current token (the state machine is assembling)
    StringBuffer currentTokenValue;

    // Delimitors used by the state objects, kept here so the
    // state objects themselves need no configuration
    char literalDelimitor;
    char delimitedIdentifierDelimitor;
    
    // All the state objects that can govern scanner behavior
    BaseSQLScannerState stateStart;
    BaseSQLScannerState stateMaybeCOrCPPComment;
    BaseSQLScannerState stateCComment;
    BaseSQLScannerState stateMaybeEndOfCComment;
    BaseSQLScannerState stateMaybeSQLComment;
    BaseSQLScannerState stateRestOfLineComment;
    BaseSQLScannerState stateIDOrKeyword;
    BaseSQLScannerState stateDelimitedID;
    BaseSQLScannerState stateMaybeEndOfDelimitedID;
    BaseSQLScannerState stateLiteral;
    BaseSQLScannerState stateMaybeEndOfLiteral;
    BaseSQLScannerState stateWhiteSpace;
    BaseSQLScannerState stateUnknown;

    // Constructor
    public BaseSQLScanner (String sql,
	    	     char literalDelimitor, 
	    	     char delimitedIdentifierDelimitor) 
    {
        this.SQL = sql;
        this.literalDelimitor = literalDelimitor;
        this.delimitedIdentifierDelimitor = delimitedIdentifierDelimitor;
        this.currentTokenValue = new StringBuffer();
        // Starts at -1 because getNextToken increments before reading, so the first character read
        // is at index 0.
        this.scanPosition = -1;
    }

    // Methods that the contained state objects can use to
    // communicate with the scanner

    void addToCurrentToken(char c) {
        this.currentTokenValue.append(c);
    }

    public BaseSQLToken getNextToken() {
        this.nextToken = null;
        // Every token starts in the start state; states left over from the previous call are
        // discarded here.
        setNextState(this.STATE_START);

        // Feed characters to the current state until one of the states
        // completes a token.  States may change the current state or
        // push back the last character along the way.
        while (this.nextToken == null) {
            // Once past the end, each call still advances the position, so repeated calls keep
            // yielding end of SQL with an empty value.
            this.scanPosition++;
	    char c;
	    // For an empty string the first call already takes this branch and returns
	    // TOKEN_END_OF_SQL.
	    if (this.scanPosition > (this.SQL.length() - 1)) {
		// Past the end of SQL a 0 char is passed to the states so
		// that they can complete the current token, or report the
		// end of SQL.
		c = 0;
	    }
	    else {
        	c = this.SQL.charAt(this.scanPosition);
	    }
	    // The loop only ends when a state calls setEndOfToken, so every state must do that on the
	    // 0 char or the loop never ends.
	    this.currentState.processChar(c, this);
	}

        return this.nextToken;
    }

    // return true if this is a special char that would
    // not be the start of a comment
    boolean isNonCommentRelatedSpecialCharacter(char c) {
	// '/' and '-' are left out because they may open a comment and get their own states.
	if (c == '?'
	    ||
	    c == '('
	    ||
	    c == ')'
	    ||
	    c == '{'
	    ||
	    c == '}'
	    ||
	    c == ','
	    ||
	    c == ';'
	) 
	    return true;
	else
	    return false;
    }

    // return true if c is valid for an identifier or keyword
    // after the first character
    boolean isValidCharForIdentifierOrKeyword(char c) {
	if (isValidFirstCharForIdentifierOrKeyword(c)
	    ||
	    (c >= '0' && c <= '9'))
	    return true;
    	else 
	    return false;
    }

    // return true if c is valid as the firs char for the
    // contents of an identifier or keyword
    boolean isValidFirstCharForIdentifierOrKeyword(char c) {
        // Only ASCII letters count, so accented letters fall to the unknown state.
        if (c >= 'a' && c <= 'z'
	    ||
	    c >= 'A' && c <= 'Z'
	    ||
	    c == '_')
	    return true;
	else
	    return false;
    }

    // return true for control characters and space, except the
    // 0 char that marks the end of SQL
    boolean isWhiteSpace(char c) {
	// A literal 0 char inside the SQL is treated as end of SQL, so any text after it is never
	// scanned.
	if (c <= ' ' && c != 0)
	    return true;
	else
	    return false;
    }

    // move the scanner back a character, useful where a state transition
    // looks ahead a character looking for our end of token and then
    // backs up so that character is processed by the new target state
    void pushBackLastChar() {
	// Only one step back is ever needed, since each state looks at most one character ahead.
	this.scanPosition--;
    }

    // set the current token to be the current token type and
    // value we've accumulated
    void setEndOfToken(int type) {
	this.nextToken = new BaseSQLToken();
	this.nextToken.type = type;
	this.nextToken.value = this.currentTokenValue.toString();
	// The buffer is cleared so the next token starts empty; the buffer is reused, not replaced.
	this.currentTokenValue.setLength(0);
    }

    void setNextState(int stateId) {
	// State objects hold no data and are created lazily, one per scanner, then reused on every
	// later transition.
	switch (stateId) {
	    case STATE_START: {
		if (this.stateStart == null) {
		    this.stateStart = new BaseSQLScannerStartState();
	    	}

		this.currentState = this.stateStart;
		break;
	    }
	    case STATE_MAYBE_C_CPP_COMMENT: {
		if (this.stateMaybeCOrCPPComment == null) {
		    this.stateMaybeCOrCPPComment = 
	    		new BaseSQLScannerMaybeCOrCPPCommentState();
	    	}

		this.currentState = this.stateMaybeCOrCPPComment;
		break;
	    }
	    case STATE_C_COMMENT: {
		if (this.stateCComment == null) {
		    this.stateCComment = new BaseSQLScannerCCommentState();
	    	}

		this.currentState = this.stateCComment;
		break;
	    }
	    case STATE_MAYBE_END_OF_C_COMMENT: {
		if (this.stateMaybeEndOfCComment == null) {
		    this.stateMaybeEndOfCComment = 
			new BaseSQLScannerMaybeEndOfCCommentState();
	    	}

		this.currentState = this.stateMaybeEndOfCComment;
		break;
	    }
	    case STATE_MAYBE_SQL_COMMENT: {
		if (this.stateMaybeSQLComment == null) {
		    this.stateMaybeSQLComment = 
	    		new BaseSQLScannerMaybeSQLCommentState();
	    	}

		this.currentState = this.stateMaybeSQLComment;
		break;
	    }
	    case STATE_REST_OF_LINE_COMMENT: {
		if (this.stateRestOfLineComment == null) {
		    this.stateRestOfLineComment = 
	    		new BaseSQLScannerRestOfLineCommentState();
	    	}

		this.currentState = this.stateRestOfLineComment;
		break;
	    }
	    case STATE_ID_OR_KEYWORD: {
		if (this.stateIDOrKeyword == null) {
		    this.stateIDOrKeyword = 
	    		new BaseSQLScannerIDOrKeywordState();
	    	}

		this.currentState = this.stateIDOrKeyword;
		break;
	    }
	    case STATE_DELIMITED_ID: {
		if (this.stateDelimitedID == null) {
		    this.stateDelimitedID = new BaseSQLScannerDelimitedIDState();
	    	}

		this.currentState = this.stateDelimitedID;
		break;
	    }
	    case STATE_MAYBE_END_OF_DELMITED_ID: {
		if (this.stateMaybeEndOfDelimitedID == null) {
		    this.stateMaybeEndOfDelimitedID = 
			new BaseSQLScannerMaybeEndOfDelimitedIDState();
	    	}

		this.currentState = this.stateMaybeEndOfDelimitedID;
		break;
	    }
	    case STATE_LITERAL: {
		if (this.stateLiteral == null) {
		    this.stateLiteral = new BaseSQLScannerLiteralState();
	    	}

		this.currentState = this.stateLiteral;
		break;
	    }
	    case STATE_MAYBE_END_OF_LITERAL: {
		if (this.stateMaybeEndOfLiteral == null) {
		    this.stateMaybeEndOfLiteral = 
			new BaseSQLScannerMaybeEndOfLiteralState();
	    	}

		this.currentState = this.stateMaybeEndOfLiteral;
		break;
	    }
	    case STATE_WHITESPACE: {
		if (this.stateWhiteSpace == null) {
		    this.stateWhiteSpace = new BaseSQLWhiteSpaceState();
	    	}

		this.currentState = this.stateWhiteSpace;
		break;
	    }
	    case STATE_UNKNOWN: {
		if (this.stateUnknown == null) {
		    this.stateUnknown = new BaseSQLScannerUnknownState();		
	    	}

		this.currentState = this.stateUnknown;
		break;
	    }
	    default: {
		// An unknown id leaves the current state unchanged.
		break;
	    }
	}
    }

    // Possible states to be passed to setNextState()

    static final int STATE_START = 1;
    static final int STATE_MAYBE_C_CPP_COMMENT = 2;
    static final int STATE_C_COMMENT = 3;
    static final int STATE_MAYBE_END_OF_C_COMMENT = 4;
    static final int STATE_MAYBE_SQL_COMMENT = 5;
    static final int STATE_REST_OF_LINE_COMMENT = 6;
    static final int STATE_ID_OR_KEYWORD = 7;
    static final int STATE_DELIMITED_ID = 8;
    static final int STATE_MAYBE_END_OF_DELMITED_ID = 9;
    static final int STATE_LITERAL = 10;
    static final int STATE_MAYBE_END_OF_LITERAL = 11;
    static final int STATE_WHITESPACE = 12;
    static final int STATE_UNKNOWN = 13;
}
