/*
 * Holds one task as read from or sent to the Google Tasks service, and converts it into the local
 * SplendoTask model. The service's due field carries only a date, so the hour and the repeat rule
 * travel in the notes text: a time of day followed by a code such as "R(3)" or "RO(2,3)". The
 * static parsers read those parts out of any notes string, and the instance overloads apply them
 * to strNotes and dtDue. toSplendoTask runs all of them to build a local task.
 */
package com.cyvania.splendo.types;

import com.google.api.client.util.DateTime;
import com.cyvania.kernel.tools.DateTimeTool;
import com.cyvania.splendo.SplendoApp;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class GoogleTask {
	public String strID;
	public String strListID;
	public String strName;
	public String strNotes;
	public String strStatus;
	/**
	 * A DateTime of 0 stands for no due date, and getDueCombined returns 0 for it.
	 */
	public DateTime dtDue;
	public DateTime dtUpdated;
	public long lTaskListID;
		
	public GoogleTask() {
		strID = "";
		strListID = "";
		strName = "";
		strNotes = "";
		strStatus = "";
		dtDue = new DateTime(0);
		dtUpdated = new DateTime(0);
		
		lTaskListID = 0;
	}

	@Override
	public String toString() {
		return strName + " (" + strID + ")";
	}

	public boolean isDone() {
		// The comparison ignores case, so "COMPLETED" also counts as done; any other status,
		// including the empty default, is not done.
		return strStatus.equalsIgnoreCase("completed");
	}

	public static String getStatus(boolean done) {
		return done ? "completed" : "needsAction";
	}

	// Notes carry "RO(multiplier,period)" for custom repeats or "R(mode)" otherwise
	public static int getRepeatMode(String notes, SplendoApp app) {
		int iDefRetVal = 0;
		try {
			// The custom form is checked first so that it wins. The pattern must span the whole
			// notes, and since . does not match line breaks, notes containing a newline never
			// match.
			if (notes.matches("(.)*RO\\(([0-9]+),([0-9]+)\\)(.)*"))
				return SplendoTask.REPEAT_MODE_OTHER;
			
			// The greedy leading (.)* makes group 3 the last parenthesised number, so "7:30 PM,
			// R(3)" becomes "3" and the mode is 3. With no match, replaceAll returns the notes
			// unchanged, and that whole text goes to parseInt with 0 as the default.
			String strRepeat = notes.replaceAll("(.)*([\\(]{1})([0-9]+)([\\)]{1})(.)*", "$3");
			return app._nt.parseInt(strRepeat, iDefRetVal);
		}
		catch(Exception ex) { ex.printStackTrace(); }
		return iDefRetVal;
	}
	
	public int getRepeatMode(SplendoApp app) {
		return getRepeatMode(strNotes, app);
	}

	public static int getRepeatMultiplier(String notes, SplendoApp app) {
		int iDefRetVal = 0;
		try {
			// Group 2 is the first number of RO(a,b), so "RO(2,3)" gives 2.
			String strRepeatMultiplier = notes.replaceAll("(.)*RO\\(([0-9]+),([0-9]+)\\)(.)*", "$2");
			return app._nt.parseInt(strRepeatMultiplier, iDefRetVal);
		}
		catch(Exception ex) { ex.printStackTrace(); }
		return iDefRetVal;
	}
	
	public int getRepeatMultiplier(SplendoApp app) {
		return getRepeatMultiplier(strNotes, app);
	}

	public static int getRepeatPeriod(String notes, SplendoApp app) {
		int iDefRetVal = 0;
		try {
			// Group 3 is the second number, so "RO(2,3)" gives 3, which is REPEAT_PERIOD_MONTH in
			// SplendoTask.
			String strRepeatPeriod = notes.replaceAll("(.)*RO\\(([0-9]+),([0-9]+)\\)(.)*", "$3");
			return app._nt.parseInt(strRepeatPeriod, iDefRetVal);
		}
		catch(Exception ex) { ex.printStackTrace(); }
		return iDefRetVal;
	}
	
	public int getRepeatPeriod(SplendoApp app) {
		return getRepeatPeriod(strNotes, app);
	}

	public static long getDueCombined(DateTime due, String notes, SplendoApp app) {
		try {
			// A null, zero or negative due date means no due date and is reported as 0, so
			// SplendoTask.hasDue stays false.
			if (due == null || due.getValue() <= 0) return 0;
			
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTimeInMillis(GoogleDateTimeHelper.getUTCTime(due));
			
			// When the notes hold no time, the due time is the end of the day, 23:59:59 local
			// time.
			int HOUR = 23, MINUTE = 59;
			
			if (notes != null && notes.length() > 0) {		
				String t = notes.toLowerCase();
				if (t.matches(DateTimeTool.REGEX_12_HOUR)) {
					t = t.replaceAll(DateTimeTool.REGEX_12_HOUR, "$2:$3 $5");
					boolean bPM = t.indexOf("pm") >= 0;
					String[] tab = t.replaceAll("[^0-9:]+", "").split(":");
					// The am/pm marker is read from the rewritten text and the hour is folded into
					// 0–23: "7:30 pm" gives 7 % 12 + 12 = 19, and "12:15 am" gives 0.
					HOUR = app._nt.parseInt(tab[0]) % 12 + (bPM ? 12 : 0);
					MINUTE = app._nt.parseInt(tab[1]);
				}
				else if (t.matches(DateTimeTool.REGEX_24_HOUR)) {
					String[] tab = t.replaceAll(DateTimeTool.REGEX_24_HOUR, "$2:$3").split(":");
					HOUR = app._nt.parseInt(tab[0]);
					MINUTE = app._nt.parseInt(tab[1]);
				}
			}		
			
			gc.set(Calendar.HOUR_OF_DAY, HOUR);
			gc.set(Calendar.MINUTE, MINUTE);
			gc.set(Calendar.SECOND, 59);
			gc.set(Calendar.MILLISECOND, 0);
			return gc.getTimeInMillis();
		}
		catch(Exception ex) { return 0; }
	}

	public long getDueCombined(SplendoApp app) {
		return getDueCombined(dtDue, strNotes, app);
	}

	public static boolean hasDueHourCombined(String notes) {
		try {
			// A null notes string throws inside the try and is reported as false.
			if (notes.matches(DateTimeTool.REGEX_12_HOUR) || notes.matches(DateTimeTool.REGEX_24_HOUR))
				return true;
			else
				return false;
		}
		catch(Exception ex) { return false; }
	}

	public boolean hasDueHourCombined() {
		return hasDueHourCombined(strNotes);
	}

	public SplendoTask toSplendoTask(SplendoApp app) {
		SplendoTask st = new SplendoTask();
		// The local id and the update time stay 0.
		st.lID = 0;
		st.lDue = getDueCombined(app);
		st.bHasDueHour = hasDueHourCombined();
		st.iRepeatMode = getRepeatMode(app);
		// Multiplier and period are taken only for the custom mode, so RO numbers are ignored
		// under any other mode.
		if (st.iRepeatMode == SplendoTask.REPEAT_MODE_OTHER) {
			st.iRepeatMultiplier = getRepeatMultiplier(app);
			st.iRepeatPeriod = getRepeatPeriod(app);
		}
		else {
			st.iRepeatMultiplier = 0;
			st.iRepeatPeriod = 0;
		}
		st.lUpdated = 0;
		st.bDone = isDone();
		st.strName = strName;
		st.lTaskListID = lTaskListID;
		st.strGoogleID = strID;
		return st;
	}
}
