/*
 * Parses numeric strings with a fallback value instead of throwing, formats floats and doubles in
 * the default locale, and draws random numbers from one Random seeded with the creation time. The
 * one-argument parse overloads delegate with 0 as the fallback.
 */
package com.cyvania.kernel.tools;

import java.util.Locale;
import java.util.Random;

public class NumberTool
{
	private Random rand = new Random(System.currentTimeMillis());
	
	public NumberTool(){}
	
	//formats the float, dropping a fraction of zeros
	public String getFloatClearZeros(float f, int dec_pos)
	{
		// Whole values print without a fraction. Others use dec_pos digits (negative values are
		// clamped to 0), then a fraction of only zeros after a dot or comma is removed. Example:
		// 2.001f with 2 gives "2.00" and then "2", while 2.5f gives "2.50".
		if(f == (int)f)
			return String.format(Locale.getDefault(), "%d", (int)f);
		else
		{
			int iDecPos = dec_pos;
			if(iDecPos<=0)
				iDecPos = 0;
			
			return String.format(Locale.getDefault(), "%." + iDecPos + "f", f).replaceFirst("\\.[0]+$", "").replaceFirst("\\,[0]+$", "");
		}
	}
	
	public String getCuteDouble(double d, int dec_pos)
	{
		String s = "";
		try
		{
			s = String.format(Locale.getDefault(), "%." + (dec_pos>0? dec_pos:0) + "f", d);
		}
		catch(Exception excc)
		{
			excc.printStackTrace();
			s = "" + d;
		}
		
		return s;
	}
	
	public int getRandInt(int max)
	{
		int r = -1;
		try
		{
			// The bound is max+1, so results run from 0 to max inclusive. A max below 0 makes
			// nextInt throw, and -1 is returned.
			r = rand.nextInt(max+1);
	    }
		catch(Exception e){}
		
	    return r;
	}

	public double getRandDouble(double max)
	{
		double r = -1;
		try
		{
			// Result lies in [0, max).
			r = rand.nextDouble()*max;
	    }
		catch(Exception e){}
		
	    return r;
	}
	
	public int parseInt(String s)
	{
		int i = 0;
		try
		{
			i = parseInt(s, 0);
		}
		catch(Exception e) {}
		return i;
	}
	
	public int parseInt(String s, int def)
	{
		int i = def;
		try
		{
			i = Integer.parseInt(s);
		}
		catch(Exception e) {}
		return i;
	}
	
	public long parseLong(String s)
	{
		long l = 0L;
		try
		{
			l = parseLong(s, 0L);
		}
		catch(Exception e) {}
		return l;
	}
	
	public long parseLong(String s, long def)
	{
		long l = def;
		try
		{
			l = Long.parseLong(s);
		}
		catch(Exception e) {}
		return l;
	}
	
	public double parseDouble(String s)
	{
		double d = 0.00;
		try
		{
			d = parseDouble(s, 0.00);
		}
		catch(Exception e) {}
		return d;
	}
	
	public double parseDouble(String s, double def)
	{
		double d = def;
		try
		{
			// Commas become dots, so "3,5" parses as 3.5. Null or unparsable input gives def.
			d = Double.parseDouble(s.replace(',', '.'));
		}
		catch(Exception e) {}
		return d;
	}
	
	public float parseFloat(String s)
	{
		float f = 0.00f;
		try
		{
			f = parseFloat(s, 0.00f);
		}
		catch(Exception e) {}
		return f;
	}
	
	public float parseFloat(String s, float def)
	{
		float f = def;
		try
		{
			f = Float.parseFloat(s.replace(',', '.'));
		}
		catch(Exception e) {}
		return f;
	}
}
