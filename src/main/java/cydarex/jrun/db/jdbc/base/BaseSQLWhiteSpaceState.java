package cydarex.jrun.db.jdbc.base;

class BaseSQLWhiteSpaceState extends BaseSQLScannerState {
    void processChar(char c, BaseSQLScanner s) {
	// Possible transitions
	//	If c is whitespace: add to current token
	//	Else: unget char and set end of token as whitespace and return

	if (s.isWhiteSpace (c)) {
	    // ok, it's a part of the whitespace, keep going
	    s.addToCurrentToken (c);
	}
	else {
	    // The 0 char fails isWhiteSpace, so at end of SQL it is pushed back and the next call
	    // reports end of SQL.
	    s.pushBackLastChar();
	    s.setEndOfToken (BaseSQLScanner.TOKEN_WHITESPACE);
	}
    }
}
