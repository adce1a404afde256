/*
 * Holds sunrise and sunset moments as separate text fields and formats them as local clock times.
 */
package dk.alririo.weathernews.portapp.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SunsetKeysModel {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.M.d H:m:s");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");


    public Day valid_date;
    public DayTime SUNSET, SUNRSE;

    public class Day{
        public String year, mon, day;
    }

    public class DayTime{
        public String year, mon, day, hour, min, sec;

        /**
         * Joins the fields into "year.mon.day hour:min:sec", reads it as UTC and prints HH:mm in
         * timeZone, so hour 5, min 7 with a UTC+2 zone gives "07:07"; a parse failure returns
         * null.
         */
        public String getTimeAsString(TimeZone timeZone){
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            timeFormat.setTimeZone(timeZone);
            try {
                Date d = dateFormat.parse(year + "." + mon + "." + day + " " + hour + ":" + min + ":" + sec);
                return timeFormat.format(d);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
    }
}
