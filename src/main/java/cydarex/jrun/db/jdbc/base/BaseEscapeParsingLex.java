package cydarex.jrun.db.jdbc.base;

import cydarex.jrun.db.jdbc.vprt.SSLex;
import cydarex.jrun.db.jdbc.vprt.SSLexConsumer;
import cydarex.jrun.db.jdbc.vprt.SSLexTable;

/**
 * The lexer of the escape parser, run over BaseEscapeParsingLexTable.
 */
class BaseEscapeParsingLex extends SSLex {
    private static String footprint = "$Revision:   1.0  $";

    /**
     * This only passes the table and consumer on; all scanning is inherited from SSLex.
     */
    BaseEscapeParsingLex(SSLexTable table, SSLexConsumer consumer) {
        super(table, consumer);
    }
}
