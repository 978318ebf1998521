package cydarex.jrun.db.jdbc.base;

class BaseSQLScannerLiteralState extends BaseSQLScannerState {
    void processChar(char c, BaseSQLScanner s) {
	// Possible transitions
	//	If char is s's literalDelimitor: add to currentToken
	//			transition to MAYBE_END_OF_LITERAL stat
	//	If char is 0 (end of SQL): set current token as unknown and return
	//	Else: add to currentToken and return
	
	if (c == s.literalDelimitor) {
	    s.addToCurrentToken (c);
	    // Same doubling rule as delimited identifiers: 'it''s' is one literal token.
	    s.setNextState (BaseSQLScanner.STATE_MAYBE_END_OF_LITERAL);
	}
	else if (c == 0) {
	    // end of SQL, the literal was never closed
	    s.setEndOfToken (BaseSQLScanner.TOKEN_UNKNOWN);
	}
	else {
	    s.addToCurrentToken (c);
	}
    }
}
