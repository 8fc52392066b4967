/*
 * Builds the rows of the repeat-mode spinner on TaskActivity, choosing each label by position 0–6
 * rather than by the Integer values it was given. Position 6 stands for a custom repeat: its label
 * reflects the app's stInvasive task, and touching it in the dropdown opens
 * SplendoDialog.getOtherRepeat. Every call creates a new TextView, and dropdown rows highlight the
 * entry selected in spinnerRepeat.
 */
package com.cyvania.splendo;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvania.splendo.types.SplendoTask;

import java.util.ArrayList;

public class TaskSpinnerRepeatAdapter extends ArrayAdapter<Integer> {

    TaskActivity actTask = null;
    private Context context;
    private ArrayList<Integer> values;

    /**
     * The array is copied into a list that only sets getCount and getItem; row labels do not
     * depend on these values.
     */
    public TaskSpinnerRepeatAdapter(TaskActivity context, int textViewResourceId, Integer[] values) {
        super(context, textViewResourceId, values);
        this.actTask = context;
        this.context = context;

        this.values = new ArrayList<Integer>();
        for(int i=0; i<values.length; i++) {
            this.values.add(values[i]);
        }
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Integer getItem(int position) {
        // Returns 0 when the position is out of range.
        Integer iRes = 0;
        try {
            iRes = values.get(position);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return iRes;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getViewOnPos(int position, boolean dropdown) {
        SplendoApp app = ((TaskActivity)context).app;

        TextView tv = new TextView(context);

        // Positions beyond 6 fall through with empty text but still get the common styling below.
        if(position == 0) {
            tv.setText(app.getString(R.string.repeat_no_repeat));
        }
        else if(position == 1) {
            tv.setText(app.getString(R.string.repeat_once_a_day));
        }
        else if(position == 2) {
            tv.setText(app.getString(R.string.repeat_once_a_day_mon_to_fri));
        }
        else if(position == 3) {
            tv.setText(app.getString(R.string.repeat_once_a_week));
        }
        else if(position == 4) {
            tv.setText(app.getString(R.string.repeat_once_a_month));
        }
        else if(position == 5) {
            tv.setText(app.getString(R.string.repeat_once_a_year));
        }
        else if(position == 6) {
            // Other - Custom
            if(actTask.app.stInvasive.iRepeatMode == SplendoTask.REPEAT_MODE_OTHER && actTask.app.stInvasive.iRepeatMultiplier > 0 && actTask.app.stInvasive.iRepeatPeriod > 0)
                tv.setText(app.getString(R.string.other) + " (" + actTask.app.stInvasive.iRepeatMultiplier + " " + app.getResStr(actTask.app.stInvasive.getOtherRepeatPeriodRes()).toLowerCase() + ")");
            else
                tv.setText(app.getString(R.string.other) + "...");

            // The listener is attached in both modes but acts only on dropdown rows. It returns
            // false so the touch is not consumed and the spinner still handles the selection.
            tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(dropdown) {
                        SplendoDialog sd = new SplendoDialog(actTask.app, actTask);
                        sd.getOtherRepeat();
                    }
                    return false;
                }
            });
        }

        tv.setTextSize(18f);
        if(dropdown) {
            int pix = app.getPx(12);
            int piy = app.getPx(12);
            tv.setPadding(pix, piy, pix, piy);

            TaskActivity act = (TaskActivity)context;
            // The currently selected repeat row gets the selected background and blue text.
            if(act.spinnerRepeat.getSelectedItemPosition() == position) {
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
            tv.setTextColor(app.getResColor(R.color.TxtBlack));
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
