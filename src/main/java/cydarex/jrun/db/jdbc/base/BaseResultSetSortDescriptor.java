/*
 * Holds the ordinals of the columns a result set is sorted by, plus a flag that starts false and
 * turns true once setSatisfied is called.
 */
package cydarex.jrun.db.jdbc.base;

/*
 * CLASS BaseResultSetSortDescriptor
 *
 */
public final class BaseResultSetSortDescriptor
	{


	private static String footprint = "$Revision:   1.2  $";


   private
   int[] sortColumns;
   private
   boolean sortingSatisfied;


	public
	BaseResultSetSortDescriptor(int[] sortColumns)
		{
		this.sortColumns = sortColumns;
		this.sortingSatisfied = false;
		} // CONSTRUCTOR


	public
	boolean getSatisfied()
		{
		return this.sortingSatisfied;
		} // getSatisfied


	public
	int getSortColumnOrdinal(int index)
		{
		int rv = 0;
		// An index outside the array, or any index when the array is null, yields 0. For example,
		// index 3 on a two-element array returns 0.
		if ((index > -1) && (index < this.getSortCount()))
			rv = sortColumns[index];
		return rv;
		} // getSortColumnOrdinal

	public
	int getSortCount()
		{
		int rv = 0;
		if (sortColumns != null)
			rv = sortColumns.length;
		return rv;
		} // getSortCount


	public
	void setSatisfied()
		{
		this.sortingSatisfied = true;
		} // setSatisfied


	} // CLASS BaseResultSetSortDescriptor
