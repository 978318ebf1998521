package cydarex.jrun.db.jdbc.base;

class BaseSQLScannerIDOrKeywordState extends BaseSQLScannerState {
    void processChar(char c, BaseSQLScanner s) {
	// Possible transitions
	//	If c is valid for ID or keyword: add to currentToken and return
	//	If char is 0 (end of SQL): set end of token and return
	//	Else: unget the char and set end of token and return

	if (s.isValidCharForIdentifierOrKeyword (c)) {
	    // ok, it's a part of the keyword or identifier, keep going
	    s.addToCurrentToken (c);
	}
	else if (c == 0) {
	    // No push back at end of SQL, so the next call sees the end again and reports
	    // TOKEN_END_OF_SQL.
	    s.setEndOfToken (BaseSQLScanner.TOKEN_ID_OR_KEYWORD);
	}
	else {
	    // The terminating char belongs to the next token, so it is rescanned from the start state.
	    s.pushBackLastChar ();
	    s.setEndOfToken (BaseSQLScanner.TOKEN_ID_OR_KEYWORD);
	}
    }
}
