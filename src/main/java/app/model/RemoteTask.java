/*
 * Holds one task as read from the Google Tasks service and turns it into a LocalTask. The due date
 * comes from the DateTime field. The time of day and the repeat rule come from text in notes, read
 * through the DateFormatter time patterns and the R(type) and RO(interval,unit) codes that
 * LocalTask.repeatDescription writes. toLocalTask chains the static parse methods, each of which
 * returns 0 when an exception is thrown.
 */
package app.model;

import com.google.api.client.util.DateTime;
import com.cyvania.splendo.SplendoApp;

import app.util.DateFormatter;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class RemoteTask {
    public String remoteId = "";
    public String remoteListId = "";
    public String title = "";
    /**
     * Carries the due time text and the repeat code that LocalTask.toGoogleTask writes.
     */
    public String notes = "";
    public String status = "";
    /**
     * A DateTime of 0 counts as no due date in parseDueMillis.
     */
    public DateTime due = new DateTime(0);
    public DateTime updated = new DateTime(0);
    public long listId = 0;

    public long computeDueMillis(SplendoApp a) {
        return parseDueMillis(due, notes, a);
    }
    public int repeatType(SplendoApp a) {
        return parseRepeatType(notes, a);
    }
    public int repeatInterval(SplendoApp a) {
        return parseRepeatInterval(notes, a);
    }
    public int repeatUnit(SplendoApp a) {
        return parseRepeatUnit(notes, a);
    }
    /**
     * True only when the whole notes text matches one of the two time patterns.
     */
    public boolean hasValidDue() {
        return isTimeString(notes);
    }
    public boolean isCompleted() {
        // The status is compared ignoring case against the "completed" text that statusOf
        // produces.
        return status.equalsIgnoreCase("completed");
    }

    /**
     * id and updatedMillis start at 0.
     */
    public LocalTask toLocalTask(SplendoApp a) {
        LocalTask ret = new LocalTask();
        ret.id = 0;
        ret.dueMillis = computeDueMillis(a);
        ret.hasTime = hasValidDue();
        ret.repeatType = repeatType(a);
        // type 6 carries its own interval and unit
        if (ret.repeatType == 6) {
            ret.repeatInterval = repeatInterval(a);
            ret.repeatUnit = repeatUnit(a);
        } else {
            ret.repeatInterval = 0;
            ret.repeatUnit = 0;
        }
        ret.updatedMillis = 0;
        ret.completed = isCompleted();
        ret.title = title;
        ret.listId = listId;
        ret.remoteId = remoteId;
        return ret;
    }

    public static long parseDueMillis(DateTime date, String time, SplendoApp a) {
        try {
            // A null date, or one at 0 or earlier, returns 0, which LocalTask.hasDue reads as no
            // due date.
            if ((date != null) && (date.getValue() > 0)) {
                GregorianCalendar myDate = new GregorianCalendar();
                myDate.setTimeInMillis(DateConverter.toMillis(date));
                // Without a readable time in the notes, the due moment becomes 23:59, and the
                // seconds set below make it 23:59:59.000 local time.
                int hour = 23;
                int minute = 59;
                if ((time != null) && (time.length() > 0)) {
                    time = time.toLowerCase();
                    // $2 and $3 are used as hour and minute, and $5 as the am/pm marker. A pm time
                    // adds 12 to the hour, so 7 becomes 19; 12 am is hour 0 and 12 pm hour 12.
                    if (time.matches(DateFormatter.timeAmPmPattern)) {
                        time = time.replaceAll(DateFormatter.timeAmPmPattern, "$2:$3 $5");
                        boolean PM = (time.indexOf("pm") >= 0);
                        // After the pm marker has been noted, everything except digits and colons
                        // is removed, so the split yields the hour and the minute.
                        time = time.replaceAll("[^0-9:]+", "");
                        String[] times = time.split(":");
                        hour = a.parser.parseIntOrZero(times[0]) % 12 + (PM ? 12 : 0);
                        minute = a.parser.parseIntOrZero(times[1]);
                    } else if (time.matches(DateFormatter.timePattern)) {
                        time = time.replaceAll(DateFormatter.timePattern, "$2:$3");
                        String[] times = time.split(":");
                        hour = a.parser.parseIntOrZero(times[0]);
                        minute = a.parser.parseIntOrZero(times[1]);
                    }
                }
                // GregorianCalendar is lenient by default, so an hour of 24 or more rolls into the
                // next day instead of throwing.
                myDate.set(Calendar.HOUR_OF_DAY, hour);
                myDate.set(Calendar.MINUTE, minute);
                myDate.set(Calendar.SECOND, 59);
                myDate.set(Calendar.MILLISECOND, 0);
                return myDate.getTimeInMillis();
            }
        } catch (Exception e) {
        }
        return 0;
    }
    public static int parseRepeatType(String notes, SplendoApp a) {
        try {
            // An RO(interval,unit) code anywhere in the notes makes the type 6.
            if (notes.matches("(.)*RO\\(([0-9]+),([0-9]+)\\)(.)*")) {
                return 6;
            } else {
                // The greedy prefix keeps the digits of the last number in parentheses, so "7:30,
                // R(4)" yields 4; notes without one go unchanged to parseIntOrDefault.
                notes = notes.replaceAll("(.)*([\\(]{1})([0-9]+)([\\)]{1})(.)*", "$3");
                return a.parser.parseIntOrDefault(notes, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    public static int parseRepeatInterval (String notes, SplendoApp a) {
        try {
            String match = "(.)*RO\\(([0-9]+),([0-9]+)\\)(.)*";
            // Keeps the first number, so "RO(3,2)" gives 3; notes without the code go unchanged to
            // parseIntOrDefault.
            notes = notes.replaceAll(match, "$2");
            return a.parser.parseIntOrDefault(notes, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int parseRepeatUnit (String notes, SplendoApp a) {
        try {
            String match = "(.)*RO\\(([0-9]+),([0-9]+)\\)(.)*";
            // Keeps the second number, so "RO(3,2)" gives unit 2, weeks.
            notes = notes.replaceAll(match, "$3");
            return a.parser.parseIntOrDefault(notes, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String statusOf(boolean completed) {
        return (completed ? "completed" : "needsAction");
    }

    public static boolean isTimeString(String time) {
        boolean ret = false;
        try {
            // The whole string must match one of the patterns, not just part of it; a null string
            // gives false.
            ret = ((time.matches(DateFormatter.timeAmPmPattern)) || (time.matches(DateFormatter.timePattern)));
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public String toString() {
        return title + " (" + remoteId + ")";
    }
}
