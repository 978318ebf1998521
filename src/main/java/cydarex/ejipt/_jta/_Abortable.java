package cydarex.ejipt._jta;

/**
 * A task which can be expired and aborted.
 */
interface _Abortable {
	//------------------------------------------------------------------------	  
  /**
   * Returns the expiration time, after which this abortable may be
   * aborted.
   *
   * @return the expiration time.
   */
  long _getExpiration();

	//------------------------------------------------------------------------	  
  /**
   * Aborts this abortable.
   * Aborting this object should release all the resources it holds.
	 */
  void _abort();
  
}
