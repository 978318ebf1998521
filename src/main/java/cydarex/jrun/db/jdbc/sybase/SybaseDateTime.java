/*
 * Converts between Sybase's datetime pair (a day number counted from 1 Jan 1900 and 300ths of a
 * second since midnight) and java.sql.Timestamp, keeping both forms in public fields. One
 * constructor decodes a received pair into a Timestamp. The other encodes a Timestamp into the
 * pair and rejects years before 1753.
 */
package cydarex.jrun.db.jdbc.sybase;

import cydarex.jrun.db.util.UtilDateAndTimeFunctions;

import java.sql.SQLException;
import java.sql.Timestamp;

public class SybaseDateTime
{
   private static String footprint = "$Revision:   1.1  $";
   
   public static final int NUM_300TH_SECONDS_IN_ONE_MINUTE = 18000;
   public static final double NUM_NANOSECONDS_IN_A_300TH_OF_A_SECOND = 1000000000/(double)300;

   private static int BASEYEAR = 1753;
   private static int BASEBIAS = 53690;

   public int numDaysSince_1_1_1900;
   public int num300thSecondsSinceMidnight;

   public Timestamp timestamp;
   
   /**
    * The whole time of day is passed as minutes, seconds and nanos with hours 0, relying on the
    * deprecated Timestamp constructor to normalize out-of-range fields. E.g. 18750 300ths gives 1
    * minute, 2 seconds and 150 300ths, which is 500,000,000 ns.
    */
   public SybaseDateTime( int numDaysSince_1_1_1900_arg, int num300thSecondsSinceMidnight_arg )
   {
      // get minutes past hour
      int numMinutes = num300thSecondsSinceMidnight_arg / NUM_300TH_SECONDS_IN_ONE_MINUTE;
      int numRemaining300thSeconds = num300thSecondsSinceMidnight_arg % NUM_300TH_SECONDS_IN_ONE_MINUTE;

      // get seconds past minute
      int numSeconds = numRemaining300thSeconds / 300;
      numRemaining300thSeconds -= (numSeconds*300);

      // get nanoseconds past second, round to nearest millisecond
      int numNanoSeconds = (int)( numRemaining300thSeconds*NUM_NANOSECONDS_IN_A_300TH_OF_A_SECOND + 0.5 );
      // Rounds to whole milliseconds: one 300th (3,333,333 ns) becomes 3,000,000 ns.
      numNanoSeconds = (int)( numNanoSeconds/1000000.0 + 0.5 )*1000000;

      // Timestamp's day-of-month is 1-based, with year 0 meaning 1900 and month 0 meaning January,
      // so day 0 becomes 1 Jan 1900 and larger counts roll forward; the stored numDaysSince field
      // keeps the incremented value.
      numDaysSince_1_1_1900_arg++;
      
      this.timestamp = new Timestamp( 0, 0, numDaysSince_1_1_1900_arg, 0, numMinutes, numSeconds, numNanoSeconds );
      
      this.numDaysSince_1_1_1900 = numDaysSince_1_1_1900_arg;
      this.num300thSecondsSinceMidnight = num300thSecondsSinceMidnight_arg;
   }

   public SybaseDateTime( Timestamp ts ) throws SQLException
   {
      int year = ts.getYear() + 1900;
      int day = ts.getDate();
      int month = ts.getMonth() + 1;
      
      int hour = ts.getHours();
      int minute = ts.getMinutes();
      int second = ts.getSeconds();
      int nanos = ts.getNanos();
      
      if ( year < BASEYEAR ) throw new SQLException( "The specified date cannot be represented by a Sybase datetime." );

      year -= BASEYEAR;

      // Counts days from the start of 1753, adding one more when the date falls after February of
      // a leap year.
      int totaldays =  (365 * year) + UtilDateAndTimeFunctions.leapCount(year) + UtilDateAndTimeFunctions.JulianDays[month] + day;
      if ( month > 2 && UtilDateAndTimeFunctions.isLeapYear(year+BASEYEAR) )
         totaldays++;

      this.numDaysSince_1_1_1900 = totaldays - BASEBIAS - 1;
      // E.g. 01:00:00.5 gives 1*60*18000 + 150 = 1,080,150, with nanoseconds rounded to the
      // nearest 300th.
      this.num300thSecondsSinceMidnight = (hour * 60 * 18000) + (minute * 18000) + (second * 300) + (int)( nanos/NUM_NANOSECONDS_IN_A_300TH_OF_A_SECOND + 0.5 );
      
      this.timestamp = ts;  
   }
}
