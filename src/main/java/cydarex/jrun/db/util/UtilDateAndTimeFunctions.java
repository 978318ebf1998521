package cydarex.jrun.db.util;

public class UtilDateAndTimeFunctions
	{
	// Version information
	// This gives the version of the file.

	private static String footprint = "$Revision:   1.0  $";

	// Static Attributes

	// This array will allow us to determine the total number of days (leap years
	// included) for any point in the year.

	public static short JulianDays[] =
		{ -1, 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

	// Static Methods

	public static boolean isLeapYear(int year)
		{
		// Years divisible by 400 are leap years, e.g. 2000. Other century years are not, e.g.
		// 1900.
		if ( (year % 400) == 0 )
			{
			return true;
			}

		if ( (year % 4 == 0) && !(year % 100 == 0) )
			{
			return true;
			}

		return false;
		}

	// This returns the number of leap years from 1753 up to, not including, 1753 + year (the
	// callers pass the year less 1753).

	public static int leapCount(int year)
		{
		if (year < 0)
			{
			return 0;
			}

		// Adding 52 before dividing by 100 rounds the century count so that the century rules give
		// the right leap count, e.g. for year 2000: 500 - 20 + 5 = 485.
		long century = (year + 52) / 100;

		return (int) ((year >> 2) - century + ((century + 1) >> 2));
		}
	}
