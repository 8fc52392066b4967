/*
 * Formats and rounds timestamps for display. Day and minute boundaries come from GregorianCalendar
 * in the default time zone. Yesterday, today and tomorrow get labels from string resources read
 * once in the constructor, and clock times come out in 12- or 24-hour form. Same-day checks format
 * both instants as yyyy-MM-dd and compare the strings. Every method builds its own
 * SimpleDateFormat or calendar per call.
 */
package app.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.ads.AppStrings;

public class DateFormatter {

    /**
     * Regex sources for a time inside text. Group 2 is the hour and group 3 the minutes; in the
     * am/pm form, group 5 is a lowercase am or pm marker.
     */
    public static String timeAmPmPattern = "([^0-9])*([0-9]+):([0-9]+)([ ]*)(am|pm)(.)*";
    public static String timePattern = "([^0-9])*([0-9]+):([0-9]+)(.)*";

    String yesterdayLabel="";
    String todayLabel="";
    String tomorrowLabel="";
    /**
     * Supplies the resources and the system 24-hour setting for formatTime.
     */
    Context context;

    public DateFormatter(Context c) {
        context = c;
        yesterdayLabel = context.getResources().getString(AppStrings.yesterday);
        todayLabel = context.getResources().getString(AppStrings.today);
        tomorrowLabel = context.getResources().getString(AppStrings.tomorrow);
    }

    public int toEpochDay(long millis) {
        // UTC epoch days
        final long MILLIS_PER_DAY = 1000L * 60L * 60L * 24L;
        // Integer division truncates: 86,400,000 gives 1 and 86,399,999 gives 0. Instants before
        // 1970 round toward zero, so -1 also gives 0.
        return (int) (millis / MILLIS_PER_DAY);
    }

    public long getEndOfDay(long millis) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(millis);
        // getMaximum gives 23, 59, 59 and 999, so 10:15 on a day becomes 23:59:59.999 that day in
        // the default time zone.
        cal.set(GregorianCalendar.HOUR_OF_DAY, cal.getMaximum(GregorianCalendar.HOUR_OF_DAY));
        cal.set(GregorianCalendar.MINUTE, cal.getMaximum(GregorianCalendar.MINUTE));
        cal.set(GregorianCalendar.SECOND, cal.getMaximum(GregorianCalendar.SECOND));
        cal.set(GregorianCalendar.MILLISECOND, cal.getMaximum(GregorianCalendar.MILLISECOND));
        return cal.getTimeInMillis();
    }

    public long getStartOfDay(long millis) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(millis);
        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.SECOND, 0);
        cal.set(GregorianCalendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public long getEndOfMinute(long millis) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(millis);
        // For example, 10:15:42.120 becomes 10:15:59.999.
        cal.set(GregorianCalendar.SECOND, cal.getMaximum(GregorianCalendar.SECOND));
        cal.set(GregorianCalendar.MILLISECOND, cal.getMaximum(GregorianCalendar.MILLISECOND));
        return cal.getTimeInMillis();
    }

    public long getStartOfMinute(long millis) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(millis);
        cal.set(GregorianCalendar.SECOND, 0);
        cal.set(GregorianCalendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }


    public String formatIsoDate(long millis) {
        // Serves as a day key: two instants fall on the same local day exactly when these strings
        // match.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(millis);
    }

    public String formatRelativeDate(long dueMillis, boolean withShowTime) {
        // Other dates always get the abbreviated weekday here.
        return formatRelativeDateDetail(dueMillis, withShowTime, true);
    }

    public String formatRelativeDateDetail(long dueMillis, boolean withShowTime, boolean shortWeekdays) {
        long now = System.currentTimeMillis();
        String due = formatIsoDate(dueMillis);
        String today = formatIsoDate(now);
        // Yesterday and tomorrow are taken as now minus and plus 24 hours, then reduced to their
        // local dates.
        String yesterday = formatIsoDate(now - 24 * 60 * 60 * 1000);
        String tomorrow = formatIsoDate(now + 24 * 60 * 60 * 1000);
        String dateStr = "";
        // If today is the 10th, a due time on the 11th gets the tomorrow label. One on the 14th
        // gets the short weekday, ", " and the medium locale date.
        if (due.equalsIgnoreCase(yesterday))
            dateStr = yesterdayLabel;
        else if (due.equalsIgnoreCase(today))
            dateStr = todayLabel;
        else if (due.equalsIgnoreCase(tomorrow))
            dateStr = tomorrowLabel;
        else {
            if (shortWeekdays) {
                // With shortWeekdays false, the weekday is left out and only the medium date
                // remains.
                dateStr = "" + new SimpleDateFormat("E").format(dueMillis) + ", ";
            }
            dateStr += SimpleDateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(dueMillis);
        }

        if (withShowTime) {
            // The time part follows the system 24-hour setting through formatTime.
            dateStr += ", " + formatTime(dueMillis);
        }
        return dateStr;
    }

    public String formatRelativeDateLong(long millis) {
        long now = System.currentTimeMillis();
        String due = formatIsoDate(millis);
        String today = formatIsoDate(now);
        String yesterday = formatIsoDate(now - 24 * 60 * 60 * 1000);
        String tomorrow = formatIsoDate(now + 24*60*60*1000);
        String dateStr = "";
        if (due.equalsIgnoreCase(yesterday))
            dateStr = yesterdayLabel;
        else if (due.equalsIgnoreCase(today))
            dateStr = todayLabel;
        else if (due.equalsIgnoreCase(tomorrow))
            dateStr = tomorrowLabel;
        else {
            // Uses the same day labels as above, but other dates always get the short weekday plus
            // the long locale date, and never a time.
            dateStr = "" + new SimpleDateFormat("E").format(millis) + ", ";
            dateStr += SimpleDateFormat.getDateInstance(java.text.DateFormat.LONG).format(millis);
        }
        return dateStr;
    }

    public String formatTime(long millis) {
        String timeFormat;
        // Follows the device's 24-hour setting. formatTimeWith24Hour takes that choice as a
        // parameter instead.
        if (DateFormat.is24HourFormat(context))
            timeFormat = "H:mm";
        else
            timeFormat = "h:mm a";
        return "" + new SimpleDateFormat(timeFormat).format(millis);
    }

    public String formatHourMinute(long millis) {
        // Fields are not zero-padded, so 09:05 gives "9:5".
        String timeFormat = "H:m";
        return "" + new SimpleDateFormat(timeFormat).format(millis);
    }

    public String formatClockTime(int h, int m, boolean is24hourTimeFormat) {
        try {
            // For example, h 14 and m 5 build "14:5". That parses as 14:05 and formats as "14:05",
            // or in 12-hour form as "2:05" plus the locale's PM marker.
            String t = h + ":" + m;
            java.text.DateFormat mdyFormat = new SimpleDateFormat("H:mm");
            Date d = mdyFormat.parse(t);
            if (is24hourTimeFormat)
                return mdyFormat.format(d);
            else
                return new SimpleDateFormat("h:mm a").format(d);
        }
        catch (Exception e) {
            // If parsing fails, the unpadded "h:m" string is returned.
            return h + ":" + m;
        }
    }

    public String formatTimeWith24Hour(long millis, boolean groundIs24hourFormat) {
        String timeFormat;
        if (groundIs24hourFormat)
            timeFormat = "H:mm";
        else
            timeFormat = "h:mm a";
        return "" + new SimpleDateFormat(timeFormat).format(millis);
    }

    public boolean isSameDay(long a, long b) {
        // The comparison uses the default time zone, so the result depends on the device's zone.
        return formatIsoDate(a).equalsIgnoreCase(formatIsoDate(b));
    }

    /**
     * Takes Calendar day numbers, 1 for SUNDAY through 7 for SATURDAY; any other value returns 0.
     */
    public int getWeekdayResId(int day) {
        int dayResId = 0;
        switch (day) {
            case 1:
                dayResId = AppStrings.sunday;
                break;
            case 2:
                dayResId = AppStrings.monday;
                break;
            case 3:
                dayResId = AppStrings.tuesday;
                break;
            case 4:
                dayResId = AppStrings.wednesday;
                break;
            case 5:
                dayResId = AppStrings.thursday;
                break;
            case 6:
                dayResId = AppStrings.friday;
                break;
            case 7:
                dayResId = AppStrings.saturday;
                break;
        }
        return dayResId;
    }

}
