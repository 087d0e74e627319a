/*
 * Static helpers that format and parse dates with SimpleDateFormat, count whole days from a
 * dd-MM-yyyy string to now, and shift a Date by minutes. Parse and format failures are caught and
 * printed, so callers get an empty string, null or zero instead of an exception.
 */
package com.velmerel.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    /**
     * An invalid pattern or a null date is caught, and the method returns an empty string.
     */
    public static String convertDateToString(Date date, String format) {

        String dateStr = "";
        try {
            DateFormat df = new SimpleDateFormat(format);
            dateStr = df.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar cal = Calendar.getInstance();
        return sdf.format(cal.getTime());

    }

    /**
     * The millisecond difference is truncated toward zero. A date two days back, checked at 10:00,
     * gives 2. A future date gives a negative count, and an unparseable string gives 0.
     */
    public static int getDaysBetweenDates(String timestamp) {
        SimpleDateFormat timeFormatter = new SimpleDateFormat("dd-MM-yyyy");
        long days = 0;
        Date dateLimit;
        try {
            dateLimit = timeFormatter.parse(timestamp);
            Date today = new Date();
            long diff = today.getTime() - dateLimit.getTime();
            days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return (int) days;
    }

    /**
     * Returns null on any parse failure, so callers must check the result.
     */
    public static Date convertStringToDate(String str, String format) {

        Date date = null;
        try {
            DateFormat df = new SimpleDateFormat(format);
            date = df.parse(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date addMinutesToDate(int minutes, Date beforeTime){
        final long ONE_MINUTE_IN_MILLIS = 60000;//millisecs

        long curTimeInMs = beforeTime.getTime();
        // The long constant promotes minutes to long before multiplying, so large counts do not
        // overflow int; 90 minutes adds 5,400,000 ms.
        Date afterAddingMins = new Date(curTimeInMs + (minutes * ONE_MINUTE_IN_MILLIS));
        return afterAddingMins;
    }

    /**
     * Mirror of addMinutesToDate; a negative minutes value moves the date forward.
     */
    public static Date removeMinutesToDate(int minutes, Date beforeTime){
        final long ONE_MINUTE_IN_MILLIS = 60000;//millisecs

        long curTimeInMs = beforeTime.getTime();
        Date afterAddingMins = new Date(curTimeInMs - (minutes * ONE_MINUTE_IN_MILLIS));
        return afterAddingMins;
    }

}
