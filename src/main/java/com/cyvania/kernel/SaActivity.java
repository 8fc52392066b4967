/*
 * Base activity that gives each instance its own NumberTool, DateTimeTool and TextTool, plus
 * resource lookups and short or long toasts. advise pairs a short toast with SaApp.vibrateShort.
 * That needs the application object to be an SaApp; otherwise the cast throws ClassCastException.
 */
package com.cyvania.kernel;

import android.app.Activity;
import android.widget.Toast;

import com.cyvania.kernel.tools.DateTimeTool;
import com.cyvania.kernel.tools.NumberTool;
import com.cyvania.kernel.tools.TextTool;

public class SaActivity extends Activity 
{
	public NumberTool _nt = new NumberTool();
	public DateTimeTool _dt = new DateTimeTool();
	public TextTool _tt = new TextTool();
	
	public SaActivity() 
	{
		super();
	}
	
	/** GETTERS */
	public String getResStr(int resid)
	{
		return getResources().getString(resid);
	}
	
	public int getResColor(int resid)
	{
		return getResources().getColor(resid);
	}
	//end GETTERS
	
	/** TOASTS AND ADVISES */
	public void advise(int resid)
    {
		toast(resid);
		((SaApp)getApplication()).vibrateShort();
    }
	
	public void advise(String s)
    {
		toast(s);
    	((SaApp)getApplication()).vibrateShort();
    }
    
    public void toast(int resid)
    {
    	Toast t = Toast.makeText(SaActivity.this, resid, Toast.LENGTH_SHORT);
		t.show();
    }
    	
    public void toast(String t)
    {
    	Toast toast = Toast.makeText(this, t, Toast.LENGTH_SHORT);
	   	toast.show();
    }
    	
    public void toastLong(int resid)
    {
    	Toast t = Toast.makeText(SaActivity.this, resid, Toast.LENGTH_LONG);
	   	t.show();
    }
	//end of TOASTS AND ADVISES
}
