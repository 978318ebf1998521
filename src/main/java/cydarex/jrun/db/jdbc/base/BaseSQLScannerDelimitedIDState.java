package cydarex.jrun.db.jdbc.base;

class BaseSQLScannerDelimitedIDState extends BaseSQLScannerState {
    void processChar(char c, BaseSQLScanner s) {
	// Possible transitions
	//	If c is the s's delimitedIdentifierDelimitor: add char
	//		to s's currentToken and transition to 
	//		MAYBE_END_OF_DELIMITED_ID
	//	If char is 0 (end of SQL): set end of token as unknown and return
	//	Else: add char to s's currentToken and return

	if (c == s.delimitedIdentifierDelimitor) {
	    // possible end of delimited Identifier
	    s.addToCurrentToken (c);
	    // A delimiter here may either close the identifier or be the first of a doubled pair; the
	    // next char decides.
	    s.setNextState (BaseSQLScanner.STATE_MAYBE_END_OF_DELMITED_ID);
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
