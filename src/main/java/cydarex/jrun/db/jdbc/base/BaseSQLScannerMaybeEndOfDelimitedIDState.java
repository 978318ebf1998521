package cydarex.jrun.db.jdbc.base;

class BaseSQLScannerMaybeEndOfDelimitedIDState extends BaseSQLScannerState {
    void processChar(char c, BaseSQLScanner s) {
	// Possible transitions
	//	If char is s's delimitedIdentifierDelimitor: add to currentToken
	//		and transition to STATE_DELIMITED_ID
	//	If char is 0 (end of SQL): set end of token as delimited ID and return
	//	Else: unget char and set end of token as delimited ID and return

	if (c == s.delimitedIdentifierDelimitor) {
	    s.addToCurrentToken (c);
	    // A doubled delimiter like "a""b" stays one identifier and scanning resumes inside it.
	    s.setNextState (BaseSQLScanner.STATE_DELIMITED_ID);
	}
	else if (c == 0) {
	    s.setEndOfToken (BaseSQLScanner.TOKEN_DELIMITED_ID);
	}
	else {
	    // The closing delimiter was already added, so the token value includes both quotes.
	    s.pushBackLastChar();
	    s.setEndOfToken (BaseSQLScanner.TOKEN_DELIMITED_ID);
	}
    }
}
