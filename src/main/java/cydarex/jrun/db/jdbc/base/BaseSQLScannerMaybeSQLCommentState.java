package cydarex.jrun.db.jdbc.base;

class BaseSQLScannerMaybeSQLCommentState extends BaseSQLScannerState {
    void processChar(char c, BaseSQLScanner s) {
	// Possible transitions:
	//	If char is punctuation/literal delimitor/ID delimitor,
	//		an identifier start or whitespace:
	//		Unget char, set end of token as unknown, and return
	//	If char is -: add to currentToken and transition to 
	//		REST_OF_LINE_COMMENT
	//	If char is 0 (end of SQL): set end of token as unknown and return
	//	Else: add to currentToken and transition to UNKNOWN state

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
	    // A lone '-', as in "a - b", becomes a one-char unknown token.
	    s.pushBackLastChar();
	    s.setEndOfToken (BaseSQLScanner.TOKEN_UNKNOWN);
	}
	else if (c == 0) {
	    s.setEndOfToken (BaseSQLScanner.TOKEN_UNKNOWN);
	}
	else if (c == '-') {
	    s.addToCurrentToken (c);
	    // start rest of line comment
	    s.setNextState (BaseSQLScanner.STATE_REST_OF_LINE_COMMENT);
	}
	else {
	    // not the start of a comment
	    s.addToCurrentToken (c);
	    // For "-+" the unknown token continues until a separator.
	    s.setNextState (BaseSQLScanner.STATE_UNKNOWN);
	}
    }
}
