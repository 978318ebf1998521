package cydarex.jrun.db.jdbc.base;

class BaseSQLScannerStartState extends BaseSQLScannerState {
    void processChar(char c, BaseSQLScanner s) {
	// Possible transitions:
	//	If char is a punctuation, set the scanner's currentToken
	//		and set the token as a 
	//		SQLScanner.TOKEN_SPECIAL_CHAR token.  Return
	//	If char is 0 (end of SQL): set current token as 
	//		SQLScanner.TOKEN_END_OF_SQL and return
	//	If char is /: add char to s's currentToken and
	//		transition to STATE_MAYBE_C_CPP_COMMENT
	//	If char is -: add char to s's currentToken and
	//		transition to STATE_MAYBE_SQL_COMMENT
	//	If char is s's literalDelimitor: add to currentToken 
	//		and transition to STATE_LITERAL
	//	If char is s's delimitedIdentifierDelimitor: add to 
	//		currentToken and transition to STATE_DELIMITED_ID
	//	If char is a keyword or identifier character:
	//		add the character to the current token and
	//		go to an ID or keyword string
	//	If char is whitespace: add char to s's currentToken and
	//		transition to STATE_WHITESPACE 
	//	Else: add char to current token and transition to STATE_UNKNOWN

	if (s.isNonCommentRelatedSpecialCharacter (c)) {
	    // These punctuation chars are always single-char tokens, so "((" gives two tokens.
	    s.addToCurrentToken (c);
	    s.setEndOfToken (BaseSQLScanner.TOKEN_SPECIAL_CHAR);
	}
	else if (c == 0) {
	    // The value is empty because nothing was added to the buffer.
	    s.setEndOfToken (BaseSQLScanner.TOKEN_END_OF_SQL);
	}
	else if (c == '/') {
	    // possible start of a C or C++ comment, look deeper
	    s.addToCurrentToken (c);
	    // '/' and '-' are checked before the delimiters, so if either delimiter were set to '/' or
	    // '-' it would never start a literal or identifier.
	    s.setNextState (BaseSQLScanner.STATE_MAYBE_C_CPP_COMMENT);
	}
	else if (c == '-') {
	    // possible start of the rest of the line comment (aka SQL comment)
	    s.addToCurrentToken (c);
	    s.setNextState (BaseSQLScanner.STATE_MAYBE_SQL_COMMENT);
	}
	else if (c == s.literalDelimitor) {
	    // start of a literal
	    s.addToCurrentToken (c);
	    s.setNextState (BaseSQLScanner.STATE_LITERAL);
	}
	else if (c == s.delimitedIdentifierDelimitor) {
	    // start of a Delimited identifier
	    s.addToCurrentToken (c);
	    s.setNextState (BaseSQLScanner.STATE_DELIMITED_ID);
	}
	else if (s.isValidFirstCharForIdentifierOrKeyword (c)) {
	    // starting an identifier or keyword
	    s.addToCurrentToken (c);
	    // Digits are not first chars, so "1abc" starts as unknown and "abc" becomes its own token.
	    s.setNextState (BaseSQLScanner.STATE_ID_OR_KEYWORD);
	}
	else if (s.isWhiteSpace (c)) {
	    // start of some whitespace
	    s.addToCurrentToken (c);
	    s.setNextState (BaseSQLScanner.STATE_WHITESPACE);
	}
	else {
	    // not looking comment-like, not punctuation, not whitespace, start
	    // something else
	    s.addToCurrentToken (c);
	    s.setNextState (BaseSQLScanner.STATE_UNKNOWN);
	}
    }
}
