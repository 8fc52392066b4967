/*
 * Persists settings in a private SharedPreferences file named by PREFERENCES_FILE. Strings and
 * booleans are stored natively. Int, long and float values are written as decimal strings and
 * parsed back through NumberTool, so numbers round-trip only through these methods. Getters return
 * the given default on a missing key or any read or parse failure, and each save commits
 * synchronously. The public fields are not loaded or kept in sync by this class; isRatingDone and
 * setRatingDone go straight to storage.
 */
package com.cyvania.kernel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyvania.kernel.tools.NumberTool;

public abstract class SaAppSettings
{
	NumberTool _nt = new NumberTool();
	
	public static final String PREFERENCES_FILE = "SaAppSettings";
	
	public static final String RATING_DONE = "RatingDone";
	public static final String LAST_ASK_FOR_RATE_MILLIS = "LastAskForRate";
	public static final String FIRST_REGISTERED_LAUNCH_MILLIS = "FirstRegisteredLaunchMillis";
	public static final String RATING_CONDITION_APP_SPECIFIC = "RatingConditionAppSpecific";
	
	public SharedPreferences spAppSetts;
	
	public boolean bRatingDone = false;
	public long lLastAskForRate = 0L;
	public long lFirstRegisteredLaunchMillis = 0L;
	public boolean bRatingConditionAppSpecific = false;
	public long lLastAskForRateMillis = 0L;
	public int iMonetizerAdsMode = 0;
	public long lMonetizerRemoveAdsLastCheckMillis = 0L;
	public long lMonetizerRemoveAdsLastRequestMillis = 0L;

	public SaAppSettings(Application app)
	{
		spAppSetts = app.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
	}
	
	public boolean isRatingDone()
	{
		// Reads storage each time; the bRatingDone field is not consulted.
		return getBoolean(RATING_DONE, false);
	}
	
	public void setRatingDone()
	{
		save(RATING_DONE, true);
	}
	
	/** GETTERS */
	public String getString(String key, String default_val)
	{
		try
		{
			default_val = spAppSetts.getString(key, default_val);
		}
		catch(Exception e) {}
			return default_val;
	}
	
	public int getInt(String key, int default_val)
	{
		try
		{
			// A missing key gives null, which fails to parse, so the default is returned. A value
			// stored as a non-string makes getString throw, which is caught here. For example,
			// save(key, 42) stores "42", which reads back as 42.
			default_val = _nt.parseInt(spAppSetts.getString(key, null), default_val);
		}
		catch(Exception e) {}
			return default_val;
	}
	
	public long getLong(String key, long default_val)
	{
		try
		{
			default_val = _nt.parseLong(spAppSetts.getString(key, null), default_val);
		}
		catch(Exception e) {}
			return default_val;
	}
	
	public float getFloat(String key, float default_val)
	{
		try
		{
			default_val = _nt.parseFloat(spAppSetts.getString(key, null), default_val);
		}
		catch(Exception e) {}
			return default_val;
	}
	
	public boolean getBoolean(String key, boolean default_val)
	{
		try
		{
			default_val = spAppSetts.getBoolean(key, default_val);
		}
		catch(Exception e) {}
			return default_val;
	}
	//end GETTERS
	
	
	/** SAVERS */
	public void save(String key, String val)
	{
		SharedPreferences.Editor editor = spAppSetts.edit();
		editor.putString(key, val);
		// commit writes to disk synchronously on the calling thread.
		editor.commit();
	}
	
	public void save(String key, boolean val)
	{
		SharedPreferences.Editor editor = spAppSetts.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}
	
	public void save(String key, int val)
	{
		SharedPreferences.Editor editor = spAppSetts.edit();
		// Numbers become strings, for example 7 becomes "7", to match the parsing getters above.
		editor.putString(key, "" + val);
		editor.commit();
	}
	
	public void save(String key, long val)
	{
		SharedPreferences.Editor editor = spAppSetts.edit();
		editor.putString(key, "" + val);
		editor.commit();
	}
	
	public void save(String key, float val)
	{
		SharedPreferences.Editor editor = spAppSetts.edit();
		editor.putString(key, "" + val);
		editor.commit();
	}
	//end SAVERS
}
