/*
 * Adapts a list of SaSpinnerPair items to a spinner. Each row is a TextView showing strName, and
 * item ids come from lID. The closed view uses 18sp text with more top than bottom padding. The
 * dropdown uses 12sp text with even padding. Both get their padding through SaApp.getPx.
 */
package com.cyvania.kernel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SaSpinnerAdapter extends ArrayAdapter<SaSpinnerPair>
{
	SaActivity actActual;
	ArrayList<SaSpinnerPair> values;
	
	public SaSpinnerAdapter(int textViewResourceId, ArrayList<SaSpinnerPair> values, SaActivity act) 
	{
		super(act, textViewResourceId, values);
		actActual = act;
		// The same list is handed to the parent ArrayAdapter and kept here for the overridden
		// accessors.
		this.values = values;
	}

	public int getCount()
	{
		return values.size();
	}
	
	public SaSpinnerPair getItem(int position)
	{
		return values.get(position);
	}
	
	public long getItemId(int position)
	{
		return values.get(position).lID;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new TextView is built on every call and convertView is not used. The activity's
		// application must be an SaApp for the cast below.
		TextView label = new TextView(actActual);
		label.setText(values.get(position).strName);
		
		SaApp app = (SaApp)actActual.getApplication();
			
		label.setTextSize(18);
		
		int iPaddingHoriz = app.getPx(12);
		int iPaddingTop = app.getPx(12);
		int iPaddingBottom = app.getPx(4);
		label.setPadding(iPaddingHoriz, iPaddingTop, iPaddingHoriz, iPaddingBottom);
		
		return label;
	}
	
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		TextView label = new TextView(actActual);
		label.setText(values.get(position).strName);
		
		SaApp app = (SaApp)actActual.getApplication();
		
		label.setTextSize(12);
		
		int iPaddingHoriz = app.getPx(12);
		int iPaddingVert = app.getPx(12);
		label.setPadding(iPaddingHoriz, iPaddingVert, iPaddingHoriz, iPaddingVert);

		return label;
	}
}
