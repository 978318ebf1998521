/*
 * Holds the text of a time, date or timestamp escape and extracts its fields at fixed character
 * offsets, choosing the source string by getEscapeType(). Each field accessor returns null when
 * the escape type lacks that field. The offsets assume the layout yyyy-mm-dd for dates,
 * hh:mm:ss[.f] for times and the two joined by one space for timestamps, which setTimestamp
 * produces.
 */
package cydarex.jrun.db.jdbc.base;

public class BaseTimestampEscape extends BaseEscape {
	private static String footprint =
		"$Revision:   1.4  $";
    private String timestampValue;
    private String timeValue;
    private String dateValue;

    // escape types: 1 = time, 2 = date, 3 = timestamp

    final public String getDate() {
        return dateValue;
    }

    /**
     * Characters 8-9 follow yyyy-mm- in both date and timestamp text, so the same offsets serve
     * both types.
     */
    final public String getDay() {
        String day;

        if (getEscapeType() == 2) {
            day = dateValue.substring(8,10);
        }
        else if (getEscapeType() == 3) {
            day = timestampValue.substring(8,10);
        }
        else {
            day = null;
        }

        return day;
    }

    /**
     * In a timestamp the hour starts at 11, after the 10-character date and the space.
     */
    final public String getHour() {
        String hour;

        if (getEscapeType() == 1) {
            hour = timeValue.substring(0,2);
        }
        else if (getEscapeType() == 3) {
            hour = timestampValue.substring(11,13);
        }
        else {
            hour = null;
        }

        return hour;
    }

    /**
     * Time text gives hh:mm:ss with minutes at 3-4; a timestamp shifts every time offset by 11.
     */
    final public String getMinutes() {
        String minutes;

        if (getEscapeType() == 1) {
            minutes = timeValue.substring(3,5);
        }
        else if (getEscapeType() == 3) {
            minutes = timestampValue.substring(14,16);
        }
        else {
            minutes = null;
        }

        return minutes;
    }

    final public String getMonth() {
        String month;

        if (getEscapeType() == 2) {
            month = dateValue.substring(5,7);
        }
        else if (getEscapeType() == 3) {
            month = timestampValue.substring(5,7);
        }
        else {
            month = null;
        }

        return month;
    }

    /**
     * Seconds sit at 6-7 in time text and at 17-18 in a timestamp.
     */
    final public String getSeconds() {
        String seconds;

        if (getEscapeType() == 1) {
            seconds = timeValue.substring(6,8);
        }
        else if (getEscapeType() == 3) {
            seconds = timestampValue.substring(17,19);
        }
        else {
            seconds = null;
        }

        return seconds;
    }

    /**
     * Returns the digits after the dot, or null when there is none. For time "12:30:45.25" it
     * returns "25".
     */
    final public String getSecondsFraction() {
        String secondsFraction;

        // In time text the fraction starts at index 9, after hh:mm:ss and the dot; in a timestamp
        // it starts at 20. A dot at index 0 does not count.
        if (getEscapeType() == 1 &&
            (timeValue.indexOf('.')) > 0) {
            secondsFraction = timeValue.substring(9, timeValue.length());
        }
        else if (getEscapeType() == 3 &&
                 (timestampValue.indexOf('.')) > 0) {
            secondsFraction = timestampValue.substring(20, timestampValue.length());
        }
        else {
            secondsFraction = null;
        }

        return secondsFraction;
    }

    final public String getTime() {
        return timeValue;
    }

    final public String getTimestamp() {
        return timestampValue;
    }

    final public String getYear() {
        String year;

        if (getEscapeType() == 2) {
            year = dateValue.substring(0,4);
        }
        else if (getEscapeType() == 3) {
            year = timestampValue.substring(0,4);
        }
        else {
            year = null;
        }

        return year;
    }

    /**
     * Empties all three strings so values from an earlier escape do not carry over, then resets
     * the base escape data.
     */
    public void resetEscapeData() {
        timeValue = "";
        timestampValue = "";
        dateValue = "";
        super.resetEscapeData();
    }

    final void setDate(String val) {
        dateValue = val;
    }

    final void setTime(String val) {
        timeValue = val;
    }

    /**
     * Joins the date part and the time part with one space, giving the layout the timestamp
     * offsets expect.
     */
    final void setTimestamp(String val1, String val2) {
        timestampValue = val1;
        timestampValue = timestampValue + " " + val2;
    }
}
