/*
 * Each scanner state handles one character, adding it to the token, ending the token or switching
 * state.
 */
package cydarex.jrun.db.jdbc.base;

abstract class BaseSQLScannerState {
    abstract void processChar (char c, BaseSQLScanner s);
}
