package dk.alririo.common.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Sets the calendar to the start of its day, in its own time zone, and returns that time.
     */
    public static long removeTime(Calendar calendar) {
        // HOUR_OF_DAY rather than HOUR, so 14:30 also becomes 00:00 of the same day and not 12:00.
        // The calendar passed in is changed.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns a UTC calendar set to the given time in milliseconds.
     */
    public static Calendar getUTCCalendar(long time) {
        // Fixed to UTC so the day boundary does not depend on the device's time zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(time);
        return calendar;
    }
}
