/*
 * Callback that receives the last row read once a result set's end is reached.
 */
package cydarex.jrun.db.jdbc.base;

public interface BaseImplResultSetNotificationSink
{
	public void endOfResultSetReached(int lastReadRow);
}
