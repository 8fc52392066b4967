/*
 * Small string helpers. getFirstUpper and shortenString return their input unchanged on null or
 * bad arguments instead of throwing.
 */
package com.cyvania.kernel.tools;

import java.util.Locale;

public class TextTool
{
	public String twoDigit(int i)
	{
		String s = "";
		try
		{
			// Pads only 0 to 9: 7 gives "07", while 12 and -3 stay as they are.
			s = (i>=0 && i<10?"0":"") + i;
		}
		catch(Exception e) {s = "" + i;}
		return s;
	}
	
	public String getFirstUpper(String text)
	{
		String returnstring = text;
		try
		{
			if(text.length() > 1)
			{
				String firstletter = text.substring(0, 1).toUpperCase(Locale.getDefault());
				firstletter += text.substring(1, text.length());
				returnstring = firstletter;
			}
			else
				returnstring = text.toUpperCase(Locale.getDefault());
		}
		catch(Exception exc) {}
		
		return returnstring;
	}
	
	public String shortenString(String text, int len)
	{
		String sAppend = "...";
		try
		{
			if(text.length() > len)
			{
				// The result is len characters plus "...", so it is len+3 long. A negative len
				// throws, which is caught, leaving text unchanged.
				String s = text.substring(0, len);
				s += sAppend;
				text = s;
			}
		}
		catch(Exception exc) {}
		
		return text;
	}
}
