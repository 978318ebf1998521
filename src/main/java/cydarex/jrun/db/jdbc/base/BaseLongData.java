package cydarex.jrun.db.jdbc.base;

import java.io.IOException;

/**
 * This is a generic interface that describes
 * an extended data (asymmetric specification and I/O).
 */
interface BaseLongData {
    /**
     * Only close is declared, so this interface alone gives no read or write access to the data.
     */
    void close() throws IOException;
}
