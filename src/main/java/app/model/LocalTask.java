/*
 * Models one to-do item as kept on the device and converts it to the Google Tasks form. The due
 * moment is epoch milliseconds, with 0 meaning no due date, and hasTime says whether its time of
 * day counts. The repeat rule is a type code from 1 to 6, where 6 also uses repeatInterval and
 * repeatUnit. advanceRepeat moves the due date forward by one repeat period, and updateDueLabel
 * sorts it into a relative bucket. toGoogleTask writes the time and the repeat code into the notes
 * text that RemoteTask parses back. The formatting and label methods read helpers on the
 * SplendoApp passed to them.
 */
package app.model;

import com.google.api.services.tasks.model.Task;
import com.cyvania.splendo.R;
import com.cyvania.splendo.SplendoApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class LocalTask {
    public long id = 0;
    public long listId = 0;
    /**
     * Epoch milliseconds of the due moment; 0 or less means no due date, as hasDue tests.
     */
    public long dueMillis = 0;
    /**
     * When false, only the date part of dueMillis matters. It changes how truncateDue rounds,
     * which formatDueSimple pattern is used, and whether toGoogleTask writes a time into the
     * notes.
     */
    public boolean hasTime = false;
    public long updatedMillis = 0;
    public boolean completed = false;
    public String title = "";
    /**
     * 0 means not repeating; codes 1 to 6 select the steps in advanceRepeat, and 6 is the custom
     * rule read from repeatInterval and repeatUnit.
     */
    public int repeatType = 0;
    public int repeatInterval = 0;
    /**
     * Unit codes 1 to 4 are days, weeks, months and years, the same numbering that
     * repeatUnitLabelRes and advanceRepeat use.
     */
    public int repeatUnit = 0;
    public String remoteId = "";
    /**
     * Bucket text filled in by updateDueLabel.
     */
    public String dueLabel = "";
    public String remoteParentId = "";
    public String remoteListId = "";
    public static final Integer[] WEEKDAYS = {0, 1, 2, 3, 4, 5, 6};

    public LocalTask() {
        reset();
    }

    public LocalTask(String title, long listId) {
        reset();
        this.title = title;
        this.listId = listId;
    }

    /**
     * Unlike differsFrom, this also compares listId. A null title or argument returns false.
     */
    public boolean isSameAs(LocalTask o) {
        try {
            return (title.equals(o.title)
                    && (listId == o.listId)
                    && (dueMillis == o.dueMillis)
                    && (hasTime == o.hasTime)
                    && (completed == o.completed)
                    && (repeatType == o.repeatType)
                    && (repeatInterval == o.repeatInterval)
                    && (repeatUnit == o.repeatUnit));
        } catch (Exception e) {
        }
        return false;
    }

    public String formatDue(SplendoApp a) {
        // Gets the relative wording from dateHelper and passes it through textHelper; a task with
        // no due date gives an empty string.
        if (hasDue()) return a.textHelper.format(a.dateHelper.formatRelativeDate(dueMillis, hasTime));
        else return "";
    }
    public String formatDueDate(SplendoApp a) {
        if (hasDue()) return a.textHelper.format(a.dateHelper.formatRelativeDateLong(dueMillis));
        else return "";
    }

    public String formatDueSimple(SplendoApp a) {
        if (hasDue()) {
            // SimpleDateFormat uses the default locale, so month abbreviations follow the device
            // language; a date-only task leaves out hours and minutes.
            String mask = (hasTime ? "d MMM yyyy, H:mm" : "d MMM yyyy");
            SimpleDateFormat format = new SimpleDateFormat(mask);
            return format.format(dueMillis);
        } else return "";
    }


    /**
     * Returns a string resource id, or 0 for any unit code outside 1 to 4, so a caller must check
     * for 0 before resolving it.
     */
    public int repeatUnitLabelRes () {
        switch (repeatUnit) {
            case 1:
                return R.string.days;
            case 2:
                return R.string.weeks;
            case 3:
                return R.string.months;
            case 4:
                return R.string.years;
            default:
                return 0;
        }
    }


    // Encodes the repeat rule as "RO(interval,unit)" or "R(type)"
    public String repeatDescription() {
        try {
            String ret = "";
            if (isRepeating()) {
                // The custom form needs type 6 plus a positive interval and a positive unit,
                // otherwise it falls back to R(6). Interval 3 with unit 2 gives RO(3,2); a type 4
                // task gives R(4).
                if ((repeatType == 6) && (repeatInterval > 0) && (repeatUnit > 0))
                    ret = "RO(" + repeatInterval + "," + repeatUnit + ")";
                else
                    ret = "R(" + repeatType + ")";
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public boolean hasDue() {
        return (dueMillis > 0);
    }
    /**
     * List ids of 0 or below count as unset.
     */
    public boolean hasList() {
        return (listId > 0);
    }
    public boolean isDueInFuture() {
        try {
            return (dueMillis > System.currentTimeMillis());
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isOverdue() {
        // A task with no due date is never overdue, and one due exactly at the checked moment is
        // neither overdue nor in the future.
        return (hasDue() && (dueMillis < System.currentTimeMillis()));
    }

    public boolean isRepeating() {
        try {
            return (repeatType > 0);
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * The list id is not compared here. A null title or argument is reported as no difference.
     */
    public boolean differsFrom(LocalTask other) {
        try {
            if (!title.equals(other.title)) return true;
            if (completed != other.completed) return true;
            if (hasTime != other.hasTime) return true;
            if (dueMillis != other.dueMillis) return true;
            if (repeatType != other.repeatType) return true;
            if (repeatInterval != other.repeatInterval) return true;
            if (repeatUnit != other.repeatUnit) return true;

            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void truncateDue() {
        // With a time set, it floors to the whole minute, so 90,500 becomes 60,000. Without a time
        // only milliseconds are cleared, so 90,500 becomes 90,000.
        if (hasDue()) {
            if (hasTime) {
                dueMillis = dueMillis - (dueMillis % (60 * 1000));
            } else {
                dueMillis = dueMillis - (dueMillis % 1000);
            }
        }
    }

    public void advanceRepeat() {
        try {
            if (hasDue() && isRepeating()) {
                // The calendar uses the default time zone, so day, month and year steps keep the
                // local clock time across daylight-saving changes.
                GregorianCalendar myDate = new GregorianCalendar();
                myDate.setTimeInMillis(dueMillis);
                switch (repeatType) {
                    case 1:
                        myDate.add(Calendar.DAY_OF_YEAR, 1);
                        break;
                    case 2:
                        // weekdays only: skip over the weekend
                        int wd = myDate.get(Calendar.DAY_OF_WEEK);
                        // Friday adds 3 days and Saturday 2, both landing on Monday; Sunday
                        // through Thursday add one day.
                        if (wd == Calendar.FRIDAY) {
                            myDate.add(Calendar.DAY_OF_YEAR, 3);
                        } else if (wd == Calendar.SATURDAY) {
                            myDate.add(Calendar.DAY_OF_YEAR, 2);
                        } else {
                            myDate.add(Calendar.DAY_OF_YEAR, 1);
                        }
                        break;
                    case 3:
                        myDate.add(Calendar.DAY_OF_YEAR, 7);
                        break;
                    case 4:
                        // Calendar.add clamps to the last valid day, so the 31st plus one month in
                        // a 30-day month lands on the 30th, and later steps start from that day.
                        myDate.add(Calendar.MONTH, 1);
                        break;
                    case 5:
                        myDate.add(Calendar.YEAR, 1);
                        break;
                    case 6:
                        switch (repeatUnit) {
                            case 1:
                                myDate.add(Calendar.DAY_OF_YEAR, repeatInterval);
                                break;
                            case 2:
                                // Weeks are added as 7 days per interval, so interval 2 moves 14
                                // days.
                                myDate.add(Calendar.DAY_OF_YEAR, repeatInterval * 7);
                                break;
                            case 3:
                                myDate.add(Calendar.MONTH, repeatInterval);
                                break;
                            case 4:
                                myDate.add(Calendar.YEAR, repeatInterval);
                                break;
                            // Unknown unit codes step in days, so interval 3 with unit 0 moves 3
                            // days.
                            default:
                                myDate.add(Calendar.DAY_OF_YEAR, repeatInterval);
                                break;
                        }
                        break;
                }
                // Type codes outside 1 to 6 leave the calendar unchanged, so dueMillis keeps its
                // value.
                dueMillis = myDate.getTimeInMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * weekStart is a Calendar day constant such as Calendar.MONDAY, and it sets where the
     * WEEK_OF_YEAR boundaries fall for the week checks.
     */
    public void updateDueLabel(int weekStart, SplendoApp a) {
        try {
            if (dueMillis > 0) {
                GregorianCalendar myDate = new GregorianCalendar();
                myDate.setFirstDayOfWeek(weekStart);

                long now = System.currentTimeMillis();
                // Tomorrow is now plus exactly 24 hours, later compared with the due date by
                // isSameDay.
                long tomorrow = System.currentTimeMillis() + 1000 * 60 * 60 * 24L;
                long diff = dueMillis - now;
                // Whole days ahead, truncated, so a due date 10 days and 5 hours away gives 10.
                long days = diff / (1000 * 60 * 60 * 24);

                myDate.setTimeInMillis(now);
                int weekNow = myDate.get(Calendar.WEEK_OF_YEAR);
                // Adding 7 days to now gives next week's number, even across a year end.
                myDate.add(Calendar.DAY_OF_YEAR, 7);
                int weekNext = myDate.get(Calendar.WEEK_OF_YEAR);
                myDate.setTimeInMillis(dueMillis);
                int weekDue = myDate.get(Calendar.WEEK_OF_YEAR);

                myDate.setTimeInMillis(now);
                // Each month key pairs the year with Calendar's zero-based month, so January is
                // month 0; the year keeps the same month of another year from matching.
                String monthNow = myDate.get(Calendar.YEAR) + "-" + myDate.get(Calendar.MONTH);
                myDate.add(Calendar.MONTH, 1);
                String monthNextMonth = myDate.get(Calendar.YEAR) + "-" + myDate.get(Calendar.MONTH);
                myDate.setTimeInMillis(dueMillis);
                String monthDue = myDate.get(Calendar.YEAR) + "-" + myDate.get(Calendar.MONTH);

                // The checks run in this order and the first match wins. The day limits on the two
                // week checks keep a due date a year away, which has the same week number, out of
                // those buckets.
                if (isOverdue())
                    dueLabel = a.getResString(R.string.overdue);
                else if (a.dateHelper.isSameDay(now, dueMillis))
                    dueLabel = a.getResString(R.string.today);
                else if (a.dateHelper.isSameDay(tomorrow, dueMillis))
                    dueLabel = a.getResString(R.string.tomorrow);
                else if ((weekNow == weekDue) && (days <= 7))
                    dueLabel = a.getResString(R.string.this_week);
                else if ((weekNext == weekDue) && (days <= 14))
                    dueLabel = a.getResString(R.string.next_week);
                else if (monthNow.equalsIgnoreCase(monthDue))
                    dueLabel = a.getResString(R.string.this_month);
                else if (monthNextMonth.equalsIgnoreCase(monthDue))
                    dueLabel = a.getResString(R.string.next_month);
                else {
                    dueLabel = a.getResString(R.string.later);
                }
            } else {
                dueLabel = a.getResString(R.string.no_date);
            }
        } catch (Exception e) {
            // On failure dueLabel keeps its earlier value.
            e.printStackTrace();
        }
    }

    public Task toGoogleTask(boolean createNew, boolean hour24, SplendoApp a) {
        Task ret = new Task();
        ret.setTitle((title));
        ret.setStatus(RemoteTask.statusOf(completed));
        // A new task gets no id; otherwise remoteId names the task to update.
        if (!createNew) ret.setId(remoteId);
        if (hasDue()) {
            ret.setDue(DateConverter.toGoogleDate(dueMillis));
            // The time of day goes into the notes as text, where RemoteTask.parseDueMillis reads
            // it back.
            if (hasTime) ret.setNotes(a.dateHelper.formatTimeWith24Hour(dueMillis, hour24));
            else ret.setNotes("");
            if (isRepeating()) {
                String notes = ret.getNotes();
                if (notes == null) notes = "";
                // Joins the time text and the repeat code with ", ", for example the time followed
                // by ", RO(3,2)"; a date-only task gets the code alone.
                ret.setNotes((notes.length() > 0 ? notes + ", " : "") + repeatDescription());
            }
        } else {
            // Without a due date, both the due value and the notes are cleared, so no repeat code
            // is written.
            ret.setDue(null);
            ret.setNotes("");
        }
        return ret;
    }

    /**
     * Sets id, listId, dueMillis, updatedMillis, title, the three repeat fields and remoteId to 0
     * or empty; both constructors call it first.
     */
    public void reset() {
        id = 0;
        listId = 0;
        dueMillis = 0;
        updatedMillis = 0;
        title = "";
        repeatType = 0;
        repeatInterval = 0;
        repeatUnit = 0;
        remoteId = "";
    }

    @Override
    public String toString() {
        return title + " (" + id + ")";
    }
}
