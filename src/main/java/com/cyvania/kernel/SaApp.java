package com.cyvania.kernel;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.Toast;

import com.cyvania.kernel.tools.DateTimeTool;
import com.cyvania.kernel.tools.NumberTool;
import com.cyvania.kernel.tools.TextTool;

/**
 * Base application giving the shared tools, toasts and the store page.
 */
public class SaApp extends Application
{
	public NumberTool _nt = new NumberTool();
	public DateTimeTool _dt = new DateTimeTool();
	public TextTool _tt = new TextTool();
	
	/** Picks the rating wait in RateDialog. */
	public int iSplendAppID = 0;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		_dt.ctx = this;
	}
	
	/** GETTERS */
	public int getPx(int dp)
	{
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}
	
	public String getResStr(int resid)
	{
		return getResources().getString(resid);
	}
	
	public int getResColor(int resid)
	{
		return getResources().getColor(resid);
	}
	
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
	//end GETTERS
	
	/** TOASTS AND ADVISES */
	public void advise(int resid)
	{
		toast(resid);
		vibrateShort();
	}
	
	public void advise(String s)
	{
		toast(s);
		vibrateShort();
	}
	
	public void toast(int resid)
	{
		Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
	}
	
	public void toast(String t)
	{
		Toast.makeText(this, t, Toast.LENGTH_SHORT).show();
	}
	
	public void toastLong(int resid)
	{
		Toast.makeText(this, resid, Toast.LENGTH_LONG).show();
	}
	
	public void vibrateShort()
	{
		Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		if(v != null)
			v.vibrate(50);
	}
	//end of TOASTS AND ADVISES
	
	/**
	 * Opens this app in the store app, or in the browser when no store app is installed.
	 */
	public void goToPlayStoreAppPage()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			startActivity(intent);
		}
		catch(ActivityNotFoundException e)
		{
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
			startActivity(intent);
		}
	}
}
