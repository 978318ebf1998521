/*
 * Wraps another result set implementation and by default forwards closing, data reads, cursor
 * moves, column access and fetch size to it. With no sub result set, reads give null, moves give
 * false and column access gives 0. Subclasses keep the column descriptions passed to setColumns.
 */
package cydarex.jrun.db.jdbc.base;

import java.sql.SQLException;

public abstract class BaseImplServiceResultSet extends BaseImplResultSet
{
	static private String footprint =
		"$Revision:   1.1  $";

	/**
	 * Source rows for every forwarded call; it stays null until setSubResultSet is called.
	 */
	protected BaseImplResultSet	subImplResultSet;
	protected BaseColumns		columns;

	public void close()
		throws SQLException
	{
		if(subImplResultSet != null)
			subImplResultSet.close();
	}

	/*
	 * Without a sub result set there is no data and no row to position on.
	 */
	public BaseData getData(int columnOrdinal, int columnType)
		throws SQLException
	{
		if(subImplResultSet != null)
			return(subImplResultSet.getData(columnOrdinal, columnType));
		else
			return(null);
	}

	public boolean positionCursor(int position)
		throws SQLException
	{
		if(subImplResultSet != null)
			return(subImplResultSet.positionCursor(position));
		else
			return(false);
	}

	public int getColumnAccess()
	{
		if(subImplResultSet != null)
			return(subImplResultSet.getColumnAccess());
		else
			return(0);
	}

	public void setColumns(BaseColumns columns)
	{
		this.columns = columns;
	}

	public void setSubResultSet(BaseImplResultSet subImplResultSet)
	{
		this.subImplResultSet = subImplResultSet;
	}

	public void setFetchSize(int fetchSize)
	{
		if(subImplResultSet != null)
			subImplResultSet.setFetchSize(fetchSize);
	}
}
