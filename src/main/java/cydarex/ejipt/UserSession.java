package cydarex.ejipt;

/**
 * A client's session: between begin() and end() the calls of the current thread are made as the
 * caller that looked the session up, with its login.
 */
public interface UserSession
{
  void begin();

  /**
   * Called on the thread that called begin(), since the session applies per thread.
   */
  void end();
}
