package cydarex.jrun.db.jdbc.base;

class BaseSQLScannerMaybeCOrCPPCommentState extends BaseSQLScannerState {
    void processChar(char c, BaseSQLScanner s) {
	// Possible transitions:
	//	If char is punctuation/literal delimitor/ID delimitor,
	//		an identifier start or whitespace:
	//		Unget char, set end of token as unknown, and return
	//	If char is *: Start of C comment, transition to C_COMMENT and return 
	//	If char is /: Start of C++ comment, transition to 
	//		REST_OF_LINE_COMMENT and return 
	//	If char is 0 (end of SQL): set end of token as unknown and return
	//	If char is anything else: add to currentToken and
	//		transition to UNKNOWN state

	if (s.isNonCommentRelatedSpecialCharacter (c)
	    ||
	    c == s.literalDelimitor
	    ||
	    c == s.delimitedIdentifierDelimitor
	    ||
	    s.isValidFirstCharForIdentifierOrKeyword (c)
	    ||
	    s.isWhiteSpace (c)
	) {
	    // A lone '/' before such a char, as in "a/b", becomes a one-char unknown token and the
	    // char is rescanned.
	    s.pushBackLastChar();
	    s.setEndOfToken (BaseSQLScanner.TOKEN_UNKNOWN);
	}
	else if (c == 0) {
	    s.setEndOfToken (BaseSQLScanner.TOKEN_UNKNOWN);
	}
	else if (c == '*') {
	    // Start of c comment
	    s.addToCurrentToken (c);
	    s.setNextState (BaseSQLScanner.STATE_C_COMMENT);
	}
	else if (c == '/') {
	    // Start of rest of the line comment
	    s.addToCurrentToken (c);
	    s.setNextState (BaseSQLScanner.STATE_REST_OF_LINE_COMMENT);
	}
	else {
	    // not punctuation, literal delimitor ID delimitor or comment stuff
	    s.addToCurrentToken (c);
	    // For example "/+" continues as one unknown token until a separator is seen.
	    s.setNextState (BaseSQLScanner.STATE_UNKNOWN);
	}
    }
}
