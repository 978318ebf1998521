package cydarex.ejipt._stubs;

/**
 * The managed server that tools.Server creates through the stub loader.
 */
public final class _Server extends cydarex.ejipt.tools.Server {
    /**
     * The stub loader needs this public no-argument constructor to create the server.
     */
    public _Server() {
    }
}
