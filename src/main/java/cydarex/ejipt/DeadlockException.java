package cydarex.ejipt;

/**
 * Thrown when a caller waits for an object whose holder waits for the caller.
 */
public class DeadlockException extends RuntimeException
{
  /**
   * Unchecked, so it passes through bean methods without throws clauses.
   */
  public DeadlockException()
  {
  }

  public DeadlockException(String message)
  {
    super(message);
  }
}
