package cydarex.jrun.db.jdbc.sqlserver.tds;

import cydarex.jrun.db.util.UtilDateAndTimeFunctions;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Converts between a Java Timestamp and the two integers of a SQL Server datetime: days since
 * 1-1-1900, and 1/300ths of a second since midnight.
 */
public class
TDSDateTime
{
	private static String footprint = "$Revision:   1.2  $";
	
	public static final int NUM_300TH_SECONDS_IN_ONE_MINUTE = 300 * 60;
	public static final int NUM_NANOSECONDS_IN_A_300TH_OF_A_SECOND = 1000 * 1000 * 1000 / 300;

	/* Base values */
	private static int BASEYEAR = 1753;
	
	private static int BASEBIAS = 53690; // Value is the # days from 1-1-1753 to 1-1-1900

	/* Data mandatory */
	public int numDaysSince_1_1_1900;
	public int num300thSecondsSinceMidnight;

	/* Data optional */
	public Timestamp timestamp;

	/* Create this object from the number of days since 1/1/1900 and
	 * the number of 1/300th seconds since midnight.
	 */
	public
	TDSDateTime (int numDaysSince_1_1_1900_arg, int num300thSecondsSinceMidnight_arg)
	{
		/* Determine the year, month, day, hour, minute, seconds, and
		 * nanoseconds for this date and time. Start with the components
		 * that may be computed directly.
		 */
		int numMinutes = num300thSecondsSinceMidnight_arg / NUM_300TH_SECONDS_IN_ONE_MINUTE;
		// Kept in a float so the fraction of a second survives the divisions below.
		float numRemaining300thSeconds = (num300thSecondsSinceMidnight_arg % NUM_300TH_SECONDS_IN_ONE_MINUTE);
		int numSeconds = (int)(numRemaining300thSeconds / 300);
		numRemaining300thSeconds -= (numSeconds * 300);
		int numNanoSeconds = (int)((numRemaining300thSeconds / 300) * (1000 * 1000 * 1000));

		/* Round off the nanosecond value to the nearest millisecond. */
		int numExtraneousNanoSeconds = numNanoSeconds % 1000000;

		// Rounds to whole milliseconds. 1/300 s is about 3333333 ns and is kept as 3000000. 2/300
		// s is about 6666666 ns and rounds up to 7000000.
		if (numExtraneousNanoSeconds > 0)
		{
			numNanoSeconds = (numNanoSeconds / 1000000) * 1000000;

			if (numExtraneousNanoSeconds > 500000)
				numNanoSeconds += 1000000;
		}

		/* Compute the day. Look into the init() function of java.sql.Timestamp
		 * to see what to pass in as what.
		 */
		numDaysSince_1_1_1900_arg++;
		// With this deprecated constructor, year 0 is 1900 and month 0 is January. Out-of-range
		// fields roll over, so day n+1 and any number of minutes land on the right date and time.
		// Day 0 from the server becomes day 1, i.e. 1-1-1900.
		timestamp = new Timestamp (0, 0, numDaysSince_1_1_1900_arg, 0, numMinutes, numSeconds, numNanoSeconds);
		numDaysSince_1_1_1900 = numDaysSince_1_1_1900_arg;
		num300thSecondsSinceMidnight = num300thSecondsSinceMidnight_arg;
	}

	/* Create this object from the Timestamp object. */
	public
	TDSDateTime (Timestamp ts) throws SQLException
	{
		int year = ts.getYear() + 1900;
		int day = ts.getDate();
		int month = ts.getMonth() + 1;
		int hour = ts.getHours();
		int minute = ts.getMinutes();
		int second = ts.getSeconds();
		int nanos = ts.getNanos();

		// Earlier years are rejected before the day count is taken from BASEYEAR.
		if (year < BASEYEAR)
			throw new SQLException ("The specified date cannot be represented by a SQL Server datetime.");

		year -= BASEYEAR;
		int totaldays = year * 365 + UtilDateAndTimeFunctions.leapCount (year) + UtilDateAndTimeFunctions.JulianDays[month] + day;

		if (month > 2 && UtilDateAndTimeFunctions.isLeapYear (year + BASEYEAR))
			totaldays++;

		/* Be sure to take that 1/1/1900 baseline date into consideration by
		 * decrementing by 1.
		 */
		numDaysSince_1_1_1900 = totaldays - BASEBIAS - 1;

		// Example: 12:00:00.5 gives 12*1080000 + 500000000/3333333 = 12960000 + 150 = 12960150.
		num300thSecondsSinceMidnight = hour * 60 * NUM_300TH_SECONDS_IN_ONE_MINUTE +
					minute * NUM_300TH_SECONDS_IN_ONE_MINUTE +
					second * 300 +
					(nanos / NUM_NANOSECONDS_IN_A_300TH_OF_A_SECOND);

		/* Round off the nanoseconds */
		int numExtraneousNanoSeconds = nanos % NUM_NANOSECONDS_IN_A_300TH_OF_A_SECOND;

		// Rounds to the nearest 1/300 s. 5 ms is 1 unit with 1666667 ns left over, more than half
		// a unit, so it becomes 2.
		if (numExtraneousNanoSeconds > (NUM_NANOSECONDS_IN_A_300TH_OF_A_SECOND/2))
			num300thSecondsSinceMidnight++;

		timestamp = ts;
	}
}
