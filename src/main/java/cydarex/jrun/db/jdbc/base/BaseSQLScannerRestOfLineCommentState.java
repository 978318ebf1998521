package cydarex.jrun.db.jdbc.base;

class BaseSQLScannerRestOfLineCommentState extends BaseSQLScannerState {
    void processChar(char c, BaseSQLScanner s) {
	// Possible transitions
	//	If char is \n: add to currentToken and set the state as 
	//		comment and return
	//	If char is 0 (end of SQL): set end of token as comment and return
	//	Else: add to currentToken and return

	if (c == '\n') {
	    // End of rest of line comment
	    s.addToCurrentToken (c);
	    // The newline stays in the comment token rather than forming a whitespace token.
	    s.setEndOfToken (BaseSQLScanner.TOKEN_COMMENT);
	}
	else if (c == 0) {
	    // real end of SQL
	    s.setEndOfToken (BaseSQLScanner.TOKEN_COMMENT);
	}
	else {
	    s.addToCurrentToken (c);
	}
    }
}
