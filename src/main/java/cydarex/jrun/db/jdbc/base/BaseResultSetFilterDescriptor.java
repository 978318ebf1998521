/*
 * Holds parallel arrays of filter column numbers, filter values and pattern flags, where one index
 * describes one restriction in all three. A restriction is removed by nulling its value, and
 * allRestrictionsSatified is true once every value is null. Column-based lookups go through
 * getIndex. Enclosing double quotes are stripped from String values at construction.
 */
package cydarex.jrun.db.jdbc.base;

public final class BaseResultSetFilterDescriptor
{
    private boolean patterns[];
    private int filterColumns[];
    private Object filterValues[];

    private static String footprint = "$Revision:   1.8  $";

    public BaseResultSetFilterDescriptor (int[] filterColumns, Object[] filterValues, boolean[] patterns)
    {
	super();

	this.filterColumns = filterColumns;
	this.filterValues = filterValues;
	this.patterns = patterns;

	stripDoubleQuotesFromValues();
    }

    public boolean allRestrictionsSatified()
    {
	int ons = getRestrictionCount();
	for (int on = 0; on < ons; on++)
	    if (filterValues[on] != null) return false;
	return true;
    }

    /**
     * Returns the first position whose column matches, or 0 when none matches, so isPattern,
     * setPattern and removeRestriction with an absent column act on the first restriction.
     */
    private int getIndex(int column)
    {
	int idx = 0;

	int ons = getRestrictionCount();
	for (int on = 0; on < ons; on++)
	{
	    if (filterColumns[on] == column)
	    {
		idx = on;
		break;
	    }
	}
	return idx;
    }

    /**
     * Returns null both for a column with no restriction and for a restriction already removed.
     */
    public Object getRestriction(int searchColumn)
    {
	int ons = getRestrictionCount();
	for (int on = 0; on < ons; on++)
	    if (filterColumns[on] == searchColumn)
		return filterValues[on];
	return null;
    }

    public Object getRestrictionByIndex(int index)
    {
	return filterValues[index];
    }

    public int getRestrictionColumnByIndex(int index)
    {
	return filterColumns[index];
    }

    /**
     * The count comes from filterColumns alone, and null gives 0; the value and pattern arrays are
     * indexed as if they were at least this long.
     */
    public int getRestrictionCount()
    {
	int ons = 0;

	if (filterColumns != null)
	    ons = filterColumns.length;

	return ons;
    }

    public boolean isPattern(int column)
    {
	return patterns[getIndex(column)];
    }

    public boolean isPatternByIndex(int index)
    {
	return patterns[index];
    }

    public void removeAllRestrictions()
    {
	int ons = getRestrictionCount();
	for (int on = 0; on < ons; on++)
	    filterValues[on] = null;
    }

    public void removeRestriction(int column)
    {
	filterValues[getIndex(column)] = null;
    }

    public void setPattern(int column, boolean pattern)
    {
	patterns[getIndex(column)] = pattern;
    }

    /**
     * Non-empty String values lose one pair of enclosing double quotes; other values are left
     * untouched.
     */
    private void stripDoubleQuotesFromValues ()
    {
	int ours = filterValues.length;

	for (int ours0 = 0; ours0 < ours; ours0++)
	{
	    Object o = filterValues[ours0];
	    if (o instanceof String)
	    {
		if (o != null && ((String)o).length() > 0)
		{
		    String s = (String) o;

		    int endingIndex = s.length() - 1;
		    // The endingIndex > 0 test keeps a lone '"' as it is; a value of "abc" in quotes (5
		    // characters) becomes abc via substring(1, 4).
		    if ((s.charAt(0) == '"') && (s.charAt(endingIndex) == '"') && endingIndex > 0)
		    {
			s = s.substring(1, endingIndex);
			filterValues[ours0] = s;
		    }
		}
	    }
	}
    }

}
