/*
 * Converts millisecond timestamps into display strings and into day or minute boundaries, using
 * the device's default time zone and locale. The LONG_VALUE constants give unit lengths in
 * milliseconds. Day matching compares the yyyy-MM-dd strings from getDayCommon, and sameDay,
 * getSmartDT, getWidgetDT and getD build on it. getSmartDT chains sameDay, getWidgetDT and getT,
 * and needs ctx set for its relative labels. To drop the year, the year is formatted on its own
 * and deleted from the full string with a regex.
 */
package com.cyvania.kernel.tools;

import android.annotation.SuppressLint;
import android.content.Context;

import com.cyvania.kernel.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Suppresses the lint warning raised by the SimpleDateFormat constructors here that take no
 * locale.
 */
@SuppressLint("SimpleDateFormat")
public class DateTimeTool
{
	/* CONSTANTS */
	public static final long LONG_VALUE_SECOND = 1000;
	public static final long LONG_VALUE_MINUTE = 60*LONG_VALUE_SECOND;
	public static final long LONG_VALUE_HOUR = 60*LONG_VALUE_MINUTE;
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms. This fixed length is also used to step to yesterday and
	 * tomorrow.
	 */
	public static final long LONG_VALUE_DAY = 24*LONG_VALUE_HOUR;
	/**
	 * These match a time such as "9:05 pm" or "21:05" anywhere in a string, with the hour in group
	 * 2 and the minute in group 3. Only lowercase am/pm matches.
	 */
	public static String REGEX_12_HOUR = "([^0-9])*([0-9]+):([0-9]+)([ ]*)(am|pm)(.)*";
	public static String REGEX_24_HOUR = "([^0-9])*([0-9]+):([0-9]+)(.)*";

	/** Gives getSmartDT its labels; set by SaApp. */
	public Context ctx;
	/** Clock of getSmartDT; the app sets it from its time format setting. */
	public boolean bIs24h = true;

	/** GETTERS */
	/**
	 * "Yesterday", "Today" or "Tomorrow", else "E, MEDIUM date" (year left out in this year),
	 * then ", time" when withHour.
	 */
	public String getSmartDT(long millis, boolean withHour)
	{
		long lNow = System.currentTimeMillis();
		String t;
		// ctx is used only in these three branches, so it may be null when the date is further
		// away. Yesterday and tomorrow are found by shifting now by a fixed day and comparing
		// calendar dates.
		if(sameDay(millis, lNow - LONG_VALUE_DAY))
			t = ctx.getString(R.string.yesterday);
		else if(sameDay(millis, lNow))
			t = ctx.getString(R.string.today);
		else if(sameDay(millis, lNow + LONG_VALUE_DAY))
			t = ctx.getString(R.string.tomorrow);
		else
			t = getWidgetDT(millis, "", "", bIs24h, false);
		
		if(withHour)
			t += ", " + getT(millis, bIs24h);
		return t;
	}
	
	public String getDiff(long diff)
	{
		// Example: 90,061,000 ms gives 1 day, 25 h % 24 = 1 h, 1501 min % 60 = 1 m and 90,061 s %
		// 60 = 1 s, so "1d1h1m1s". Zero units are left out, and anything under a second gives "".
		// The sign is dropped.
		diff = Math.abs(diff);
		long lDays = diff / DateTimeTool.LONG_VALUE_DAY;
		long lHours = diff / DateTimeTool.LONG_VALUE_HOUR % 24;
		long lMins = diff / DateTimeTool.LONG_VALUE_MINUTE % 60;
		long lSecs = diff / DateTimeTool.LONG_VALUE_SECOND % 60;
		return (lDays>0?"" + lDays + "d":"") + (lHours>0?"" + lHours + "h":"") + (lMins>0?"" + lMins + "m":"") + (lSecs>0?"" + lSecs + "s":"");
	}
	
	public int getDayNameRes(int day)
	{
		// Any value other than Calendar's seven day constants returns 0.
		int iRes = 0;
        switch(day)
        {
	        case Calendar.MONDAY:
	        	iRes = R.string.monday;
	        	break;
	        case Calendar.TUESDAY:
	        	iRes = R.string.tuesday;
	        	break;
	        case Calendar.WEDNESDAY:
	        	iRes = R.string.wednesday;
	        	break;
	        case Calendar.THURSDAY:
	        	iRes = R.string.thursday;
	        	break;
	        case Calendar.FRIDAY:
	        	iRes = R.string.friday;
	        	break;
	        case Calendar.SATURDAY:
	        	iRes = R.string.saturday;
	        	break;
	        case Calendar.SUNDAY:
	        	iRes = R.string.sunday;
	        	break;
        }   
        return iRes;
	}
	
	public long getUTCCurTime()
	{
		// Epoch milliseconds, which are the same in every time zone.
		return System.currentTimeMillis();
	}
	
	public String getDT(long millis)
	{
		return getDT(millis, false);
	}
	
	public String getDT(long millis, boolean year)
	{
		DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.FULL, SimpleDateFormat.SHORT, Locale.getDefault());
		String t = df.format(millis);
		
		if(!year)		//don't show year
		{
			SimpleDateFormat sdf = new SimpleDateFormat("y", Locale.getDefault());
			String y = sdf.format(millis);
			// Removes every occurrence of a space followed by the formatted year.
			t = t.replaceAll(" " + y, "");
		}
		
		return t;
	}
	
	/**
	 * Joins the day abbreviation, the MEDIUM date and the time with ", " using default-locale
	 * formatters.
	 */
	public String getDT(long millis, boolean is24h, boolean year)
	{
		String t = "";
		
		//Day
		SimpleDateFormat sdfDay = new SimpleDateFormat("E");
		t += sdfDay.format(millis);
		
		//Date
		DateFormat dfDate = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
		t += ", " + dfDate.format(millis);
		
		//Hour
		SimpleDateFormat sdfHour = new SimpleDateFormat(is24h? "H:mm" : "h:mm a" );
		t += ", " + sdfHour.format(millis);
		
		if(!year)		//don't show year
		{
			SimpleDateFormat sdf = new SimpleDateFormat("y", Locale.getDefault());
			String y = sdf.format(millis);
			// "[,]*" also removes commas right before the year, so the year goes together with its
			// separator.
			t = t.replaceAll("[,]* " + y, "");
		}
		
		return t;
	}
	
	/**
	 * Same as the three-argument getDT, without the time.
	 */
	public String getD(long millis, boolean year)
	{
		String t = "";
		
		//Day
		SimpleDateFormat sdfDay = new SimpleDateFormat("E");
		t += sdfDay.format(millis);
		
		//Date
		DateFormat dfDate = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
		t += ", " + dfDate.format(millis);
		
		if(!year)		//don't show year
		{
			SimpleDateFormat sdf = new SimpleDateFormat("y", Locale.getDefault());
			String y = sdf.format(millis);
			t = t.replaceAll("[,]* " + y, "");
		}
		
		return t;
	}
	
	public String getT(long millis, boolean is24h)
	{
		String t = "";
		
		//Hour
		SimpleDateFormat sdfHour = new SimpleDateFormat(is24h? "H:mm" : "h:mm a" );
		t += sdfHour.format(millis);
		
		return t;
	}
	
	public String getSimplestT(long millis)
	{
		String t = "";
		//Hour
		SimpleDateFormat sdfHour = new SimpleDateFormat("H:m" );
		t += sdfHour.format(millis);
		
		return t;
	}
	
	public String getT(int hour, int minute, boolean is24h)
	{
		String s = "";
		try
		{
			// Example: 14 and 5 become "14:5", which is parsed with H:mm and reformatted as
			// "14:05", or as "2:05" plus the locale's PM marker on a 12-hour clock. If parsing
			// fails, the raw "14:5" is returned.
			s = hour + ":" + minute;
			
			SimpleDateFormat f1 = new SimpleDateFormat("H:mm");
	        Date d = f1.parse(s);
			
	        if(is24h)
	        	s = f1.format(d);
	        else
	        {
		        SimpleDateFormat f2 = new SimpleDateFormat("h:mm a");
		        s = f2.format(d);
	        }
		}
		catch(Exception e) 
		{
			s = hour + ":" + minute;
		}
		return s;
	}
	
	public String getWidgetDT(long millis, String today, String tomorrow, boolean is24h, boolean hashour)
	{
		String t = "";
		
		//Today
		long lToday = System.currentTimeMillis();
		long lTomorrow = lToday + LONG_VALUE_DAY;
		
		// Compares calendar dates, not 24-hour spans; tomorrow is the date of now plus one day.
		String strTime = getDayCommon(millis);
		String strToday = getDayCommon(lToday);
		String strTomorrow = getDayCommon(lTomorrow);
		
		//Day
		if(strTime.equalsIgnoreCase(strToday))
		{
			t = today;
		}
		//Tomorrow
		else if(strTime.equalsIgnoreCase(strTomorrow))
		{
			t = tomorrow;
		}
		else
		{
			//Day
			SimpleDateFormat sdfDay = new SimpleDateFormat("E");
			t += sdfDay.format(millis);
			
			//Date
			DateFormat dfDate = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
			t += ", " + dfDate.format(millis);
			
			//if this year - don't show year
			GregorianCalendar calNow = new GregorianCalendar();
			GregorianCalendar calTask = new GregorianCalendar();
			calTask.setTimeInMillis(millis);
			
			// The year is dropped only when the timestamp falls in the current calendar year.
			boolean bIsCurrentYear = calNow.get(Calendar.YEAR) == calTask.get(Calendar.YEAR);
			if(bIsCurrentYear)		
			{
				SimpleDateFormat sdf = new SimpleDateFormat("y", Locale.getDefault());
				String y = sdf.format(millis);
				t = t.replaceAll("[,]* " + y, "");
			}
		}
		
		//Hour
		if(hashour)
			t += ", " + getT(millis, is24h);
		
		return t;
	}
	
	public String getD(long time, boolean year, String today, String tomorrow)
	{
		String t = "";
		
		//Today
		long lToday = System.currentTimeMillis();
		long lTomorrow = lToday + LONG_VALUE_DAY;
		
		String strTime = getDayCommon(time);
		String strToday = getDayCommon(lToday);
		String strTomorrow = getDayCommon(lTomorrow);
		
		//Day
		if(strTime.equalsIgnoreCase(strToday))
		{
			t = today;
		}
		//Tomorrow
		else if(strTime.equalsIgnoreCase(strTomorrow))
		{
			t = tomorrow;
		}
		//Date
		else
		{
			// FULL date. Below, the year is removed only together with its preceding space, not
			// with a comma.
			DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.FULL, Locale.getDefault());
			t = df.format(time);
			
			//don't show year
			if(!year)		
			{
				SimpleDateFormat sdf = new SimpleDateFormat("y", Locale.getDefault());
				String y = sdf.format(time);
				t = t.replaceAll(" " + y, "");
			}
		}
		
		return t;
	}
	
	public boolean sameDay(long l1, long l2)
	{
		// Compares calendar dates in the default time zone, so 23:59 and 00:01 of the next day
		// differ.
		String s1 = getDayCommon(l1);
		String s2 = getDayCommon(l2);
		
		return s1.equalsIgnoreCase(s2);
	}
	
	public String getDayCommon(long time)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return sdf.format(time);
	}
	
	public long getDayStart(long millis)
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(millis);
		// Result is local midnight of the same calendar day.
		cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
		cal.set(GregorianCalendar.MINUTE, 0);
		cal.set(GregorianCalendar.SECOND, 0);
		cal.set(GregorianCalendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
	
	public long getDayEnd(long millis)
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(millis);
		// getMaximum gives 23, 59, 59 and 999, so the result is the day's last millisecond in
		// local time.
		cal.set(GregorianCalendar.HOUR_OF_DAY, cal.getMaximum(GregorianCalendar.HOUR_OF_DAY));
		cal.set(GregorianCalendar.MINUTE, cal.getMaximum(GregorianCalendar.MINUTE));
		cal.set(GregorianCalendar.SECOND, cal.getMaximum(GregorianCalendar.SECOND));
		cal.set(GregorianCalendar.MILLISECOND, cal.getMaximum(GregorianCalendar.MILLISECOND));
		return cal.getTimeInMillis();
	}
	
	public int getDaysSinceEpoch(long millis)
	{
		// Counts whole UTC days, not local ones: 86,399,999 gives 0 and 86,400,000 gives 1.
		return (int)(millis / LONG_VALUE_DAY);
	}
	
	public long getMinuteStart(long millis)
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(millis);
		// Truncates to the start of the minute; getMinuteEnd below sets :59.999 instead.
		cal.set(GregorianCalendar.SECOND, 0);
		cal.set(GregorianCalendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
	
	public long getMinuteEnd(long millis)
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(millis);
		cal.set(GregorianCalendar.SECOND, cal.getMaximum(GregorianCalendar.SECOND));
		cal.set(GregorianCalendar.MILLISECOND, cal.getMaximum(GregorianCalendar.MILLISECOND));
		return cal.getTimeInMillis();
	}
}
