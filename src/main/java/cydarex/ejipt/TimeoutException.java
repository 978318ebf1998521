package cydarex.ejipt;

/**
 * Thrown when a pooled resource (a bean context, a connection) is not available in time.
 */
public class TimeoutException extends RuntimeException
{
  /**
   * Unchecked, so pool waits need no throws clause in bean methods.
   */
  public TimeoutException()
  {
  }

  public TimeoutException(String message)
  {
    super(message);
  }
}
