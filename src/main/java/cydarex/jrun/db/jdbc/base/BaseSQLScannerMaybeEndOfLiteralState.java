package cydarex.jrun.db.jdbc.base;

class BaseSQLScannerMaybeEndOfLiteralState extends BaseSQLScannerState {
    void processChar(char c, BaseSQLScanner s) {
	// Possible transitions:
	//	If char is s's literalDelimitor: add to currentToken
	//		and transition to STATE_LITERAL
	//	If char is 0 (end of SQL): set end of token as literal and return
	//	Else: unget char and set end of token as literal and return
	if (c == s.literalDelimitor) {
	    // a doubled delimitor, ie 'bob''s', stays part of
	    // the same literal
	    s.addToCurrentToken (c);
	    s.setNextState (BaseSQLScanner.STATE_LITERAL);
	}
	else if (c == 0) {
	    s.setEndOfToken (BaseSQLScanner.TOKEN_LITERAL);
	}
	else {
	    // Pushing back lets "'a',b" yield the literal then a special char token for the comma.
	    s.pushBackLastChar();
	    s.setEndOfToken (BaseSQLScanner.TOKEN_LITERAL);
	}
    }
}
