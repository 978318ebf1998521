package cydarex.jrun.db.jdbc.base;

class BaseSQLScannerCCommentState extends BaseSQLScannerState {
    void processChar(char c, BaseSQLScanner s) {
	// Possible transitions
	//	If char is *: add char to s's currentToken and
	//		transition to MAYBE_END_OF_C_COMMENT
	//	If char is 0 (end of SQL): set end of token as unknown and return
	//	Else: add char to s's currentToken and return

	if (c == '*') {
	    // possible end of c comment
	    s.addToCurrentToken (c);
	    // The star is kept in the token, so a comment token holds its full text including
	    // delimiters.
	    s.setNextState (BaseSQLScanner.STATE_MAYBE_END_OF_C_COMMENT);
	}
	else if (c == 0) {
	    // end of SQL
	    s.setEndOfToken (BaseSQLScanner.TOKEN_UNKNOWN);
	}
	else {
	    s.addToCurrentToken (c);
	}
    }
}
