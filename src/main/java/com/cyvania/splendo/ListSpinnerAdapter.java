/*
 * Spinner adapter that shows LocalTaskList titles, creating a new TextView for every row instead
 * of reusing recycled views. The closed spinner shows the title as single-line white text, and
 * drop-down rows highlight the spinner's current selection in blue. Both paths cast the context to
 * TaskActivity for baseApp and spnList, so rows only render when the adapter is built with a
 * TaskActivity. Otherwise the catch returns an empty TextView.
 */
package com.cyvania.splendo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.LocalTaskList;

public class ListSpinnerAdapter extends ArrayAdapter<LocalTaskList>
{
    private Context context;
    /**
     * The list passed in is kept, and counts and rows are read from it directly.
     */
    private ArrayList<LocalTaskList> items;

    public ListSpinnerAdapter(Context context, int textViewResourceId, ArrayList<LocalTaskList> objects)
    {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }

    public int getCount()
    {
        return items.size();
    }

    /**
     * An index out of range prints the stack trace and returns an empty LocalTaskList instead of
     * throwing.
     */
    public LocalTaskList getItem(int i)
    {
        try
        {
            return items.get(i);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new LocalTaskList();
        }
    }

    /**
     * The position serves as the row id, so ids do not follow list ids.
     */
    public long getItemId(int i)
    {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup)
    {
        return buildItemView(i, false);
    }

    public View getDropDownView(int i, View view, ViewGroup viewGroup)
    {
        return buildItemView(i, true);
    }

    /**
     * Drop-down rows get 12 dp padding on all sides. Closed rows get 4 dp vertical and 12 dp right
     * padding, with no left padding. Any exception yields an empty TextView.
     */
    public View buildItemView(int position, boolean isDropDown)
    {
        try
        {
            TextView txt = new TextView(context);
            txt.setText(items.get(position).title);
            // A plain float is taken as sp, so the text scales with the user's font size.
            txt.setTextSize(18);

            if (isDropDown)
            {
                int hor = ((TaskActivity) context).baseApp.dpToPx(12);
                int vert = ((TaskActivity) context).baseApp.dpToPx(12);
                txt.setPadding(hor, vert, hor, vert);

                if (((TaskActivity) context).spnList.getSelectedItemPosition() == position) // mark selected item
                {
                    txt.setBackgroundColor(((TaskActivity) context).baseApp.getColor(R.color.Blue));
                    txt.setTextColor(((TaskActivity) context).baseApp.getColor(R.color.White));
                }
                else
                {
                    txt.setBackgroundColor(((TaskActivity) context).baseApp.getColor(R.color.White));
                    txt.setTextColor(((TaskActivity) context).baseApp.getColor(R.color.TxtBlack));
                }
            }
            else
            {
                int hor = ((TaskActivity) context).baseApp.dpToPx(12);
                int vert = ((TaskActivity) context).baseApp.dpToPx(4);
                txt.setPadding(0, vert, hor, vert);
                txt.setSingleLine(true);
                txt.setTextColor(((TaskActivity) context).baseApp.getColor(R.color.White));
            }

            return txt;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new TextView(context);
        }
    }
}
