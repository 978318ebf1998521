/*
 * Presents the rows of a sub result set in the order given by a sort descriptor, without copying
 * their data. On the first cursor move every sub row is fetched in turn, and its row number is
 * inserted by binary search into a temporary file that holds one 4-byte row number per sorted
 * position. Later moves read the sub row number for the requested position, move the sub result
 * set there and copy its columns into a reused array. Columns and sort criteria must be set before
 * the first move, and the row count arrives only through endOfResultSetReached.
 */
package cydarex.jrun.db.jdbc.base;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public final class BaseImplSortCursorResultSet extends BaseImplServiceResultSet
														implements BaseImplResultSetNotificationSink
{
	static private String footprint =
		"$Revision:   1.3  $";

	/**
	 * Temporary file named srt_N in the working directory; the slot at byte offset k*4 holds the
	 * sub row number shown at sorted position k+1.
	 */
	private File					rowPositionFileHandle;
	private RandomAccessFile		rowPositionFile;

	boolean                         haveSortedRows;
	BaseResultSetSortDescriptor		sortDescriptor;

	/*
	 * The sorted row.
	 */
	private BaseData[] sortedRow;
	/**
	 * Holds the values of the row being inserted, while sortedRow is reloaded with the sort
	 * columns of each row it is compared against.
	 */
	private BaseData[] nextRowToBeSorted;

	/**
	 * Row count, set only by endOfResultSetReached; while it is 0, every position reports no row.
	 */
	int	maxCursorPosition = 0;

	BaseImplSortCursorResultSet()
			throws SQLException
	{
		haveSortedRows = false;

		setupTempFile();
	}

	public void close()
		throws SQLException
	{
		super.close();
		
		try
		{
			rowPositionFile.close();
			rowPositionFileHandle.delete();
		} catch(IOException ie) { }
	}

	/**
	 * Compares the sort columns in descriptor order and stops at the first one that differs. True
	 * means the new row sorts at or after the stored one, so rows with equal keys keep their fetch
	 * order.
	 */
	private boolean compareCurrentRows() throws SQLException
	{
		int	o = 0;
		int curColumnOrdinal;
		int	compare = 0;
		int	colType;

		while(o < sortDescriptor.getSortCount() &&
				compare == 0)
		{
			curColumnOrdinal = sortDescriptor.getSortColumnOrdinal(o);
			colType = BaseData.mapJDBCTypeToJavaObjectType ( columns.get(curColumnOrdinal).type );
			compare = BaseData.compare ( nextRowToBeSorted[curColumnOrdinal - 1],
                                    sortedRow[curColumnOrdinal - 1],
                                    colType,
                                    implStatement.implConnection.exceptions);

			o++;
		}

		if(compare >= 0)
			return true;
		else
			return false;
	}

	public void endOfResultSetReached(int maxCursorPosition)
	{
		this.maxCursorPosition = maxCursorPosition;
		if(notificationSink != null)
			notificationSink.endOfResultSetReached(maxCursorPosition);

	}

	/**
	 * Walks the sub result set from row 1 until it reports no row, so the whole result is sorted
	 * before any row is returned.
	 */
	private void fetchAndSortRows()
			throws SQLException
	{
		int		rowNum = 1;
		boolean	moreRows;

		do
		{
			moreRows = subImplResultSet.positionCursor(rowNum);

			if(moreRows)
			{
				getCurrentFromSubResultSet(nextRowToBeSorted, false);
				insertSubResultSetRowIntoSortList(rowNum);
				rowNum++;
			}
		} while(moreRows);

		haveSortedRows = true;
	}

	public int getColumnAccess()
	{
		return 2;
	}

	private void getCurrentFromSubResultSet(BaseData[] row, boolean sortRowOnly)
		throws SQLException
	{
		int			o;
		int			sortColOrdinal;
		BaseData	tempData;

		if(sortRowOnly)
		{
			int	columnCount = sortDescriptor.getSortCount();

			for(o = 0; o < columnCount; o++)
			{
				sortColOrdinal = sortDescriptor.getSortColumnOrdinal(o);

				tempData = subImplResultSet.getData(sortColOrdinal,
											columns.get(sortColOrdinal).baseDataType);
				row[sortColOrdinal - 1].data = tempData.data;
				row[sortColOrdinal - 1].type = tempData.type;
			}
		}
		else
		{
			for(o = 1; o <= columns.count(); o++)
			{
				tempData = subImplResultSet.getData(o,
											columns.get(o).baseDataType);
				row[o - 1].data = tempData.data;
				row[o - 1].type = tempData.type;
			}
		}
	}

	public BaseData getData(int ordinal, int baseDataType)
		throws SQLException
	{
		return sortedRow[ordinal - 1];
	}

	private void getSortedFromSubResultSet(int sortRow, boolean sortOnly)
		throws SQLException
	{
		try
		{
			// Sorted positions are 1-based, so position 3 reads the int at byte 8.
			rowPositionFile.seek((sortRow - 1) * 4);
			int subResultRow = rowPositionFile.readInt();
			subImplResultSet.positionCursor(subResultRow);
			getCurrentFromSubResultSet(sortedRow, sortOnly);
		} catch(IOException ie)
		{
			SQLException	e = implStatement.implConnection.exceptions.getException(ie);
			throw implStatement.implConnection.exceptions.getException(e, 6039);
		}
	}

	private void initializeRows()
	{
		sortedRow = new BaseData[columns.count()];
		nextRowToBeSorted = new BaseData[columns.count()];

		for(int i = 0; i < columns.count(); i++)
		{
			columns.get(i + 1);

			sortedRow[i] = new BaseData();
			nextRowToBeSorted[i] = new BaseData();
		}
	}

	private void insertSubResultSetRowIntoSortList(int newRow)
		throws SQLException
	{
		try
		{
			/*
			 * This is a logarithmic search for the correct position based on the
			 * sort criteria...
			 */

			int	node = 0;
			// Example with newRow 2: middle is 1. If the new row is not lower, low and middle stay
			// 1 and node becomes 1, so the new row goes after the stored one; otherwise high
			// becomes 1 and node is 0.
			int low = 1;
			int high = newRow;
			int middle = (low + high) / 2;
			int lastMiddle = 0;
			int	lastSearch = 0;

			if(newRow != 1)
			{
				do
				{
					lastMiddle = middle;

					getSortedFromSubResultSet(middle, true);

					if(compareCurrentRows())
					{
						low = middle;
						lastSearch = 1;
					}
					else
					{
						high = middle;
						lastSearch = 0;
					}

					middle = (low + high) / 2;
				} while(lastMiddle != middle);

				node = middle - 1 + lastSearch;
			}

			int holdRow = 0;
			int curRow = newRow;

			/*
			 * Insert the row into the list by moving up all rows after it.
			 */
			for(int o = node; o < newRow; o++)
			{
				// The last slot lies past the rows already stored, so it is written without a read
				// first. For example, with node 0 and newRow 2, stored [1] becomes [2, 1].
				if(o != newRow - 1)
				{
					rowPositionFile.seek(o * 4);
					holdRow = rowPositionFile.readInt();
				}

				rowPositionFile.seek(o * 4);
				rowPositionFile.writeInt(curRow);

				curRow = holdRow;
			}
		} catch(IOException ie)
		{
			SQLException	e = implStatement.implConnection.exceptions.getException(ie);
			throw implStatement.implConnection.exceptions.getException(e, 6044);
		}
	}

	public boolean positionCursor(int position)
		throws SQLException
	{
		// Sorting happens on the first call and needs the columns and the sort descriptor set
		// beforehand.
		if(!haveSortedRows)
		{
			/*
			 * Setup internal arrays
			 */
			initializeRows();
			fetchAndSortRows();
		}

		boolean	moreRows = true;

		if(position <= maxCursorPosition)
			getSortedFromSubResultSet(position, false);
		else
			moreRows = false;

		return(moreRows);
	}

	public void setFetchSize(int fetchSize)
	{
	}

	public void setSortCriteria(BaseResultSetSortDescriptor sortDescriptor)
	{
		this.sortDescriptor = sortDescriptor;
	}

	private void setupTempFile()
		throws SQLException
	{
		try
		{
			int td = 0;

			do
			{
				// Takes the first srt_N name not already on disk, counting N up from 0.
				rowPositionFileHandle = new File("srt_" + Integer.toString(td++));
			} while(rowPositionFileHandle.exists());

			rowPositionFile = new RandomAccessFile(rowPositionFileHandle, "rw");
		}
		catch(IOException ie)
		{
			SQLException	e = implStatement.implConnection.exceptions.getException(ie);
			throw implStatement.implConnection.exceptions.getException(e, 6039);
		}
	}
}
