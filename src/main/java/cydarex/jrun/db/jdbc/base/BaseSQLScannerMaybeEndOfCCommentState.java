package cydarex.jrun.db.jdbc.base;

class BaseSQLScannerMaybeEndOfCCommentState extends BaseSQLScannerState {
    void processChar(char c, BaseSQLScanner s) {
	// Possible transitions
	//	If char is /: add to currentToken and set end of token as
	//		comment and return
	//	If char is 0 (end of SQL): set end of token as unknown and return
	//	If char is *: add to currentToken and return, as it may be
	//		the star before the closing /
	//	Else: add to currentToken and transition to C_COMMENT

	if (c == '/') {
	    // End of c comment
	    s.addToCurrentToken (c);
	    s.setEndOfToken (BaseSQLScanner.TOKEN_COMMENT);
	}
	else if (c == 0) {
	    s.setEndOfToken (BaseSQLScanner.TOKEN_UNKNOWN);
	}
	else {
	    s.addToCurrentToken (c);
	    if (c != '*')
		s.setNextState (BaseSQLScanner.STATE_C_COMMENT);
	}
    }
}
