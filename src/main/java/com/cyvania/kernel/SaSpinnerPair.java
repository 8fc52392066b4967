package com.cyvania.kernel;

/**
 * Id and label for SaSpinnerAdapter; lID becomes the adapter's item id.
 */
public class SaSpinnerPair 
{
	public long lID = 0L;
	public String strName = "";
	
	public SaSpinnerPair()
	{
		//make sure that fields are updated before used in each case
	};
	
	public SaSpinnerPair(long id, String name)
	{
		lID = id;
		strName = name;
	}
}
