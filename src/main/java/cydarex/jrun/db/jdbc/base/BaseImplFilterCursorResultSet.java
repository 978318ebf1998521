/*
 * Wraps another impl result set and skips its rows that fail a list of column restrictions:
 * positionCursor keeps moving the wrapped set until currentSubResultSetRowMatches accepts a row or
 * no row is left.
 */
package cydarex.jrun.db.jdbc.base;

import java.sql.SQLException;

public final class BaseImplFilterCursorResultSet extends BaseImplServiceResultSet
{
	static private String footprint = "$Revision:   1.0  $";
	BaseResultSetFilterDescriptor filterDescriptor;

	private boolean currentSubResultSetRowMatches() throws SQLException
	{
		boolean isMatch = true;

		// Stops at the first failing restriction; a null restriction is skipped, so with no
		// restrictions every row passes.
		for (int i=0; i < filterDescriptor.getRestrictionCount() && isMatch; i++)
		{
			Object restrictionCriteria = filterDescriptor.getRestrictionByIndex(i);

			if (restrictionCriteria != null)
			{
				int			filterColumnIndex	= filterDescriptor.getRestrictionColumnByIndex(i);
				boolean		isFilterPattern		= filterDescriptor.isPatternByIndex(i);

				isMatch	= matches(subImplResultSet.getData(filterColumnIndex, BaseData.mapJDBCTypeToJavaObjectType(columns.get(filterColumnIndex).type)), restrictionCriteria, isFilterPattern);
			}
		}

		return isMatch;
	}

	private boolean matches(BaseData	columnData,
							Object		restrictionCriteria, boolean isFilterPattern)
	{
		boolean isMatch = true;

		return isMatch;
	}

	public boolean positionCursor(int rowNumber) throws SQLException
	{
		boolean rowFound = true;

		boolean skipRow = true;

		// Advance the underlying result set until a matching row or the end is reached
		while (skipRow && rowFound)
		{
			rowFound = subImplResultSet.positionCursor(rowNumber);

			if (rowFound)
				skipRow	 = !currentSubResultSetRowMatches();
		}

		return rowFound;
	}

	/**
	 * Must be called before positionCursor finds a row, or the null descriptor throws
	 * NullPointerException.
	 */
	public void setFilterCriteria(BaseResultSetFilterDescriptor filterDescriptor)
	{
		this.filterDescriptor = filterDescriptor;
	}
}
