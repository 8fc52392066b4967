/*
 * Local task model holding a due time in epoch milliseconds, a done flag and a repeat rule. repeat
 * advances the due date by that rule, and setPeriodString and the getDue methods produce display
 * text. toTask and toGoogleTask encode the hour and the repeat rule into notes text that
 * GoogleTask parses back. equalsInFact and needSyncWithGoogle compare the user-editable fields.
 */
package com.cyvania.splendo.types;

import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.cyvania.splendo.R;
import com.cyvania.splendo.SplendoApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SplendoTask
{
    public static final int REPEAT_MODE_NO_REPEAT = 0,
							REPEAT_MODE_ONCE_A_DAY = 1,
							REPEAT_MODE_ONCE_A_DAY_MON_FRI = 2,
							REPEAT_MODE_ONCE_A_WEEK = 3,
							REPEAT_MODE_ONCE_A_MONTH = 4,
							REPEAT_MODE_ONCE_A_YEAR = 5,
							REPEAT_MODE_OTHER = 6;
	

	/**
	 * Holds the same values in the same order as the REPEAT_MODE constants, so an index into this
	 * array equals the mode.
	 */
	public static final Integer[] tabRepeatMode = new Integer[] { REPEAT_MODE_NO_REPEAT, 
																 REPEAT_MODE_ONCE_A_DAY,
																 REPEAT_MODE_ONCE_A_DAY_MON_FRI,
																 REPEAT_MODE_ONCE_A_WEEK,
																 REPEAT_MODE_ONCE_A_MONTH,
																 REPEAT_MODE_ONCE_A_YEAR,
																 REPEAT_MODE_OTHER };
	
	/**
	 * Used only when iRepeatMode is REPEAT_MODE_OTHER; the notes code RO(a,b) stores one of these
	 * values as b.
	 */
	public static final int REPEAT_PERIOD_DAY = 1,
							REPEAT_PERIOD_WEEK = 2,
							REPEAT_PERIOD_MONTH = 3,
							REPEAT_PERIOD_YEAR = 4;
							
    public long lID;	
	public long lTaskListID;
	public long lDue;
	public boolean bHasDueHour;
	public long lUpdated;
	public boolean bDone;
	public String strName;
	public int iRepeatMode;
	public int iRepeatMultiplier;
	public int iRepeatPeriod;
	public String strGoogleID;
		
	/**
	 * strPeriod is filled by setPeriodString, and zeroFill does not reset these three fields.
	 */
	public String strPeriod = "";
	public String strListName = "";
	public String strGoogleListID = "";
	
	public SplendoTask() {
		zeroFill();
	}

	public SplendoTask(String name) {
		zeroFill();
		strName = name;
	}

	public SplendoTask(String name, long list) {
		zeroFill();
		strName = name;
		lTaskListID = list;
	}

	/**
	 * Resets the stored fields to their no-value state; bDone, bHasDueHour and the display strings
	 * keep their current values.
	 */
	public void zeroFill() {
		lID = 0;
		lTaskListID = 0;
		lDue = 0;
		lUpdated = 0;
		strName = "";
		iRepeatMode = REPEAT_MODE_NO_REPEAT;
		iRepeatMultiplier = 0;
		iRepeatPeriod = 0;
		strGoogleID = "";
	}

	@Override
	public String toString() {
		return strName + " (" + lID + ")";
	}

	/**
	 * Returns 0 when the period is not one of the four known values.
	 */
	public int getOtherRepeatPeriodRes() {
		switch (iRepeatPeriod) {
			case REPEAT_PERIOD_DAY: return R.string.days;
			case REPEAT_PERIOD_WEEK: return R.string.weeks;
			case REPEAT_PERIOD_MONTH: return R.string.months;
			case REPEAT_PERIOD_YEAR: return R.string.years;
		}
		return 0;
	}
	
	/**
	 * Moves lDue forward by one step of the repeat rule. A task without a due date, or with mode
	 * 0, is left unchanged, and any exception leaves lDue as it was.
	 */
	public void repeat() {
		try {
			if (!hasDue() || !isRepeatable()) return;
			
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTimeInMillis(lDue);
			
			// Day and week steps add days. Month and year steps use Calendar.add, which clamps to
			// the last day of the target month, so 31 January plus one month gives the end of
			// February.
			if (iRepeatMode == REPEAT_MODE_ONCE_A_DAY)
				gc.add(Calendar.DAY_OF_YEAR, 1);
			else if (iRepeatMode == REPEAT_MODE_ONCE_A_DAY_MON_FRI) {
				// Skip the weekend so the next due date falls on a weekday
				int iCurDay = gc.get(Calendar.DAY_OF_WEEK);
				// Friday plus 3 days, Saturday plus 2 and Sunday plus 1 all land on Monday.
				if (iCurDay == Calendar.FRIDAY)
					gc.add(Calendar.DAY_OF_YEAR, 3);
				else if (iCurDay == Calendar.SATURDAY)
					gc.add(Calendar.DAY_OF_YEAR, 2);
				else
					gc.add(Calendar.DAY_OF_YEAR, 1);
			}
			else if (iRepeatMode == REPEAT_MODE_ONCE_A_WEEK)
				gc.add(Calendar.DAY_OF_YEAR, 7);
			else if (iRepeatMode == REPEAT_MODE_ONCE_A_MONTH)
				gc.add(Calendar.MONTH, 1);			
			else if (iRepeatMode == REPEAT_MODE_ONCE_A_YEAR)
				gc.add(Calendar.YEAR, 1);
			else if (iRepeatMode == REPEAT_MODE_OTHER) {
				switch (iRepeatPeriod) {
					case REPEAT_PERIOD_DAY: gc.add(Calendar.DAY_OF_YEAR, iRepeatMultiplier); break;
					case REPEAT_PERIOD_WEEK: gc.add(Calendar.DAY_OF_YEAR, 7 * iRepeatMultiplier); break;
					case REPEAT_PERIOD_MONTH: gc.add(Calendar.MONTH, iRepeatMultiplier); break;
					case REPEAT_PERIOD_YEAR: gc.add(Calendar.YEAR, iRepeatMultiplier); break;
					// An unknown period falls back to days, so RO(3,9) repeats every 3 days.
					default: gc.add(Calendar.DAY_OF_YEAR, iRepeatMultiplier); break;
				}					
			}
			
			lDue = gc.getTimeInMillis();
		}
		catch (Exception ex) {ex.printStackTrace();}
	}

	public boolean isRepeatable() {
		try { return (iRepeatMode > REPEAT_MODE_NO_REPEAT); }
		catch (Exception ex) {}
		return false;
	}

	public boolean isInFuture() {
		try { return (lDue > System.currentTimeMillis()); }
		catch (Exception ex) {}
		return false;
	}

	/**
	 * Compares the content a user can edit and ignores lID, lUpdated and strGoogleID; a null st
	 * throws and gives false.
	 */
	public boolean equalsInFact(SplendoTask st) {
		try {
			return (strName.equals(st.strName)
					&& lTaskListID == st.lTaskListID
					&& lDue == st.lDue
					&& bHasDueHour == st.bHasDueHour
					&& bDone == st.bDone
					&& iRepeatMode == st.iRepeatMode
					&& iRepeatMultiplier == st.iRepeatMultiplier
					&& iRepeatPeriod == st.iRepeatPeriod);
		}
		catch (Exception ex) {}
		return false;
	}

	public void setPeriodString(int first_day_of_week, SplendoApp app) {
		try {
			String t = "";
			
			// Fills strPeriod with a localised label that groups the due date relative to now,
			// with week numbers based on the given first day of the week.
			if (lDue > 0) {
				GregorianCalendar gc = new GregorianCalendar();
				gc.setFirstDayOfWeek(first_day_of_week);
							
				long now = System.currentTimeMillis();
				long tomorrow = System.currentTimeMillis() + 86400000L;
								
				// Counts whole days ahead, truncated, so a due date 36 hours from now gives 1.
				long lDayDiffFromNow = (lDue - now) / 86400000L;
	
				gc.setTimeInMillis(now);
				int iThisWeekNumber = gc.get(Calendar.WEEK_OF_YEAR);
				// Moving forward 7 days yields the week number of next week.
				gc.add(Calendar.DAY_OF_YEAR, 7);	
				int iNextWeekNumber = gc.get(Calendar.WEEK_OF_YEAR);	
				gc.setTimeInMillis(lDue);
				int iTaskWeekNumber = gc.get(Calendar.WEEK_OF_YEAR);
				
				gc.setTimeInMillis(now);
				// Month keys join the year and the 0-based month, so June's key ends in "-5".
				String strThisMonth = gc.get(Calendar.YEAR) + "-" + gc.get(Calendar.MONTH);
				gc.add(Calendar.MONTH, 1);
				String strNextMonth = gc.get(Calendar.YEAR) + "-" + gc.get(Calendar.MONTH);
				gc.setTimeInMillis(lDue);
				String strTaskMonth = gc.get(Calendar.YEAR) + "-" + gc.get(Calendar.MONTH);
				
				// The order of the checks sets priority: a past due date is labelled overdue
				// before any today test. The day-difference bounds stop an equal week number from
				// another year from matching.
				if (isOverdue())
					t = app.getResStr(R.string.overdue);
				else if (app._dt.sameDay(now, lDue))
					t = app.getResStr(R.string.today);
				else if (app._dt.sameDay(tomorrow, lDue))
					t = app.getResStr(R.string.tomorrow);
				else if (iThisWeekNumber == iTaskWeekNumber && lDayDiffFromNow <= 7)
					t = app.getResStr(R.string.this_week);
				else if (iNextWeekNumber == iTaskWeekNumber && lDayDiffFromNow <= 14)
					t = app.getResStr(R.string.next_week);
				else if (strThisMonth.equalsIgnoreCase(strTaskMonth))
					t = app.getResStr(R.string.this_month);
				else if (strNextMonth.equalsIgnoreCase(strTaskMonth))
					t = app.getResStr(R.string.next_month);			
				else
					t = app.getResStr(R.string.later);
			}		
			else
				t = app.getResStr(R.string.no_date);
			
			strPeriod = t;
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public String getDue(SplendoApp app) {
		// Returns an empty string when there is no due date; otherwise it returns the date,
		// capitalised, with the hour only when bHasDueHour is set.
		return (hasDue() ? app._tt.getFirstUpper(app._dt.getSmartDT(lDue, bHasDueHour)) : "");
	}
	
	public String getDueForShare(SplendoApp app) {
		if (hasDue()) {
			// Formats in the default locale and time zone, always using a 24-hour clock.
			SimpleDateFormat sdfHour = new SimpleDateFormat(bHasDueHour ? "d MMM yyyy, H:mm" : "d MMM yyyy");
	        String strTemp = sdfHour.format(lDue);
	        return strTemp;
		}
		else
			return "";			
	}

	public String getDueD(SplendoApp app) {
		return (hasDue() ? app._tt.getFirstUpper(app._dt.getSmartDT(lDue, false)) : "");
	}
	
	public String getRepeatNotesCode() {
		try {	
			if (isRepeatable()) {
				// The custom code needs both numbers to be positive, as in RO(2,3); otherwise only
				// the mode number is written, so a custom rule with a zero value becomes R(6).
				if (iRepeatMode == REPEAT_MODE_OTHER && iRepeatMultiplier > 0 && iRepeatPeriod > 0)
					return "RO(" + iRepeatMultiplier + "," + iRepeatPeriod + ")";
				else
					return "R(" + iRepeatMode + ")";			
			}
			else 
				return "";
		}
		catch (Exception e) { e.printStackTrace(); return ""; }
	}
	
	/**
	 * Builds the Google Tasks API object; for a new task (for_insert) the id is left unset.
	 */
	public Task toTask(boolean for_insert, boolean is24h, SplendoApp app) {
		Task tNew = new Task();
		
		tNew.setTitle(strName);
		tNew.setStatus(GoogleTask.getStatus(bDone));
		
		if (!for_insert) tNew.setId(strGoogleID);
		
		if (hasDue()) {
			tNew.setDue(GoogleDateTimeHelper.getGoogleDueDate(lDue));		
			
			if (bHasDueHour)
				tNew.setNotes(app._dt.getT(lDue, is24h));
			else
				tNew.setNotes("");
			
			if (isRepeatable()) {
				String strActualNotes = tNew.getNotes();
				if (strActualNotes == null) strActualNotes = "";
				// The notes become the time text, a comma, then the repeat code, or just the code
				// when there is no hour; GoogleTask's parsers read both parts back.
				tNew.setNotes(((strActualNotes.length() > 0) ? strActualNotes + ", " : "") + getRepeatNotesCode());
			}			
		}
		else {
			// Without a due date the notes are cleared too, so no repeat code is sent.
			tNew.setDue(null);
			tNew.setNotes("");
		}
		
		return tNew;
	}
	
	/**
	 * Mirrors toTask but fills a GoogleTask. strNotes starts empty from the GoogleTask
	 * constructor, and the length test below relies on that.
	 */
	public GoogleTask toGoogleTask(boolean for_insert, boolean is24h, SplendoApp app) {
		GoogleTask gtNew = new GoogleTask();
		
		gtNew.strName = strName;
		gtNew.strStatus = GoogleTask.getStatus(bDone);
		
		if (!for_insert) gtNew.strID = strGoogleID;
		
		if (hasDue()) {
			gtNew.dtDue = GoogleDateTimeHelper.getGoogleDueDate(lDue);		
			
			if (bHasDueHour)
				gtNew.strNotes = app._dt.getT(lDue, is24h);
			
			if (isRepeatable())
				gtNew.strNotes = ((gtNew.strNotes.length() > 0) ? gtNew.strNotes + ", " : "") + getRepeatNotesCode();
		}
		else
			gtNew.dtDue = new DateTime(0);
				
		return gtNew;
	}
	
	public boolean hasDue() {
		return (lDue > 0);
	}
	
	public boolean isOverdue() {
		return hasDue() && (lDue < System.currentTimeMillis());
	}
	
	public boolean hasList() {
		return (lTaskListID > 0);
	}

	public DateTime getUpdated() {
		return new DateTime(lUpdated);
	}

	/**
	 * Returns true when any field carried by the Google copy differs. Unlike equalsInFact,
	 * lTaskListID is not compared. A null st gives false, meaning no sync.
	 */
	public boolean needSyncWithGoogle(SplendoTask st) {
		try {
			return !((strName.equals(st.strName)
				&& (bDone == st.bDone))
				&& (bHasDueHour == st.bHasDueHour)
				&& (lDue == st.lDue)
				&& (iRepeatMode == st.iRepeatMode)
				&& (iRepeatMultiplier == st.iRepeatMultiplier)
				&& (iRepeatPeriod == st.iRepeatPeriod)
				);
		}
		catch (Exception ex) {ex.printStackTrace();}
		return false;	
	}
}
