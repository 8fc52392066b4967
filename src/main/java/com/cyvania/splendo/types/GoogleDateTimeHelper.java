package com.cyvania.splendo.types;

import com.google.api.client.util.DateTime;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Google Tasks keeps only the date of a due time, as that date at 00:00 UTC.
 */
public class GoogleDateTimeHelper {

	static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/** The local calendar date of millis, at 00:00 UTC. */
	public static DateTime getGoogleDueDate(long millis) {
		GregorianCalendar local = new GregorianCalendar();
		local.setTimeInMillis(millis);
		GregorianCalendar utc = new GregorianCalendar(UTC);
		utc.clear();
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		return new DateTime(utc.getTimeInMillis(), 0);
	}

	/** The UTC date of dt, at local midnight. */
	public static long getUTCTime(DateTime dt) {
		GregorianCalendar utc = new GregorianCalendar(UTC);
		utc.setTimeInMillis(dt.getValue());
		GregorianCalendar local = new GregorianCalendar();
		local.clear();
		local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
		return local.getTimeInMillis();
	}
}
