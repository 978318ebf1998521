package cydarex.jrun.db.jdbc.base;

public class BaseImplEmptyResultSet extends BaseImplResultSet
{
	static private String footprint		= "$Revision:   1.0  $";

	/**
	 * There is nothing to release, so closing does nothing and can be repeated.
	 */
	public void close()
	{
	}

	public BaseData getData(int columnIndex, int columnType)
	{
		// An empty result set has no data
		return null;
	}

	/**
	 * Every position reports no row, so callers never reach getData().
	 */
	public boolean positionCursor(int rowNumber)
	{
		return false;
	}
}
