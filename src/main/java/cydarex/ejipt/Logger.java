/*
 * Sink for runtime logging, with separate calls for messages, warnings, errors and exceptions.
 */
package cydarex.ejipt;

public interface Logger {

    public void logMessage(String message);

    public void logWarning(String message);

    public void logException(Throwable e);

    public void logException(String message, Throwable e);

    public void logError(String message);
}
