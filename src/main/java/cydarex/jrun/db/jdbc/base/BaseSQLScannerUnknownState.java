package cydarex.jrun.db.jdbc.base;

/**
 * Gathers runs of chars no other rule claims, such as digits or operators, into one unknown token.
 */
class BaseSQLScannerUnknownState extends BaseSQLScannerState {
    void processChar(char c, BaseSQLScanner s) {
	// Possible transitions
	//	If char is punctuation/literal delimitor/ID delimitor
	//		or an identifier start:
	//		Unget char, set end of token as unknown, and return
	//	If char is whitespace: unget char, set end of token as 
	//		unknown, and return
	//	If char is 0 (end of SQL): set end of token as unknown and return
	//	Else: add char to current token and return

	if (s.isNonCommentRelatedSpecialCharacter (c)
	    ||
	    c == s.literalDelimitor
	    ||
	    c == s.delimitedIdentifierDelimitor
	    ||
	    s.isValidFirstCharForIdentifierOrKeyword (c)
	    ||
	    s.isWhiteSpace (c)
	) {
	    // Whitespace also ends the token here, so "1 2" gives two unknown tokens.
	    s.pushBackLastChar();
	    s.setEndOfToken (BaseSQLScanner.TOKEN_UNKNOWN);
	}
	else if (c == 0) {
	    s.setEndOfToken (BaseSQLScanner.TOKEN_UNKNOWN);
	}
	else {
	    // not punctuation, literal delimitor ID delimitor or comment stuff
	    s.addToCurrentToken (c);
	}
    }
}
