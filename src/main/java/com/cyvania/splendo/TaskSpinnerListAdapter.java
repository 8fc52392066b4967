/*
 * Supplies task lists to a spinner on TaskActivity, building a new TextView for each row and never
 * reusing convertView. The closed spinner shows a compact single-line name, while dropdown rows
 * get larger padding and a highlight taken from TaskActivity.spinnerList's current selection. The
 * context must be a TaskActivity, because both the app and the spinner are reached through that
 * cast.
 */
package com.cyvania.splendo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvania.splendo.types.SplendoTaskList;

import java.util.ArrayList;

public class TaskSpinnerListAdapter extends ArrayAdapter<SplendoTaskList> {

    private Context context;
    private ArrayList<SplendoTaskList> values;

    public TaskSpinnerListAdapter(Context context, int textViewResourceId, ArrayList<SplendoTaskList> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public SplendoTaskList getItem(int position) {
        // An out-of-range position returns a new empty SplendoTaskList instead of throwing.
        SplendoTaskList stl;
        try {
            stl = values.get(position);
        }
        catch (Exception e) {
            e.printStackTrace();
            stl = new SplendoTaskList();
        }

        return stl;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, not the list's own ID.
        return position;
    }

    /**
     * Any failure here, such as a bad position or a context that is not a TaskActivity, is caught
     * and yields an empty TextView.
     */
    public View getViewOnPos(int position, boolean isDropDown) {
        TextView tv;

        try {
            tv = new TextView(context);
            tv.setText(values.get(position).strName);
            tv.setTextSize(18f);

            SplendoApp app = ((TaskActivity)context).app;
            TaskActivity act = ((TaskActivity)context);
            if(isDropDown) {
                int pix = app.getPx(12);
                int piy = app.getPx(12);
                tv.setPadding(pix, piy, pix, piy);
                // The row matching the spinner's current selection is drawn with the selected
                // background and blue text.
                if(act.spinnerList.getSelectedItemPosition() == position) {
                    tv.setBackgroundColor(app.getResColor(R.color.NaviItemBgSelected));
                    tv.setTextColor(app.getResColor(R.color.Blue));
                }
                else {
                    tv.setBackgroundColor(app.getResColor(R.color.NaviItemBg));
                    tv.setTextColor(app.getResColor(R.color.TxtBlack));
                }
            }
            else {
                int pix = app.getPx(12);
                int piy = app.getPx(4);
                tv.setPadding(0, piy, pix, piy);
                tv.setSingleLine(true);
                tv.setTextColor(app.getResColor(R.color.TxtBlack));
            }
        }
        catch (Exception e) {
            tv = new TextView(context);
            e.printStackTrace();
        }

        return tv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewOnPos(position, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewOnPos(position, true);
    }
}
