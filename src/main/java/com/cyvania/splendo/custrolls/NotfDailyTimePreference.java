/*
 * Dialog preference that lets the user pick the daily notification time with a TimePicker. The
 * starting hour and minute come from the app's settings object, falling back to 8:00 if reading
 * them throws. When the dialog is confirmed the chosen time is written back to those settings and
 * then persisted as an "H:M" string if the change listener accepts it. Because onSetInitialValue
 * does nothing, the persisted string is never read back here.
 */
package com.cyvania.splendo.custrolls;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.cyvania.splendo.R;
import com.cyvania.splendo.SettingsActivity;

public class NotfDailyTimePreference extends DialogPreference
{
    SettingsActivity actSetts;
    int iHour = 0;
    int iMinute = 0;
    TimePicker picker = null;

    /**
     * Parses the part before the colon, e.g. "8:5" gives 8; a string without a colon makes
     * getMinute fail on the missing second piece.
     */
    public static int getHour(String time)
    {   String[] pieces = time.split(":");
        return Integer.parseInt(pieces[0]);
    }

    public static int getMinute(String time)
    {   String[] pieces = time.split(":");
        return Integer.parseInt(pieces[1]);
    }

    public NotfDailyTimePreference(Context ctx, AttributeSet attrs)
    {   super(ctx, attrs);

        try {
            actSetts = (SettingsActivity) ctx;
            iHour = actSetts.app.setts.iNotfDailyHour;
            iMinute = actSetts.app.setts.iNotfDailyMinute;
            setPositiveButtonText(actSetts.app.getResStr(R.string.set));
            setNegativeButtonText(actSetts.app.getResStr(R.string.cancel));
        }
        catch (Exception ex){
            // Fallback when the settings or string lookups throw; the button texts are then left
            // at their defaults.
            actSetts = (SettingsActivity) ctx;
            iHour = 8;
            iMinute = 0;
        }
    }

    @Override protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        // The picker follows the app's 12/24-hour setting, not the system one.
        picker.setIs24HourView(actSetts.app.setts.bIs24HourTimeFormat);
        picker.setCurrentHour(iHour);
        picker.setCurrentMinute(iMinute);
        return(picker);
    }

    /**
     * Reapplies the stored time each time the dialog binds, so a cancelled edit does not carry
     * over.
     */
    @Override protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        picker.setCurrentHour(iHour);
        picker.setCurrentMinute(iMinute);
    }

    @Override protected void onDialogClosed(boolean positiveResult)
    {   super.onDialogClosed(positiveResult);
        if (positiveResult)
        {
            // Only a positive close copies the picker back; cancelling leaves fields and settings
            // untouched.
            iHour = picker.getCurrentHour();
            iMinute = picker.getCurrentMinute();

            actSetts.app.setts.iNotfDailyHour = iHour;
            actSetts.app.setts.save("NotfDailyHour", actSetts.app.setts.iNotfDailyHour);

            actSetts.app.setts.iNotfDailyMinute = iMinute;
            actSetts.app.setts.save("NotfDailyMinute", actSetts.app.setts.iNotfDailyMinute);

            // Numbers are not zero-padded, so 8:05 is stored as "8:5", which getHour and getMinute
            // still parse.
            String time = String.valueOf(iHour) + ":" + String.valueOf(iMinute);
            if (callChangeListener(time))
            {   persistString(time);  }
        }
    }

    @Override protected Object onGetDefaultValue(TypedArray a, int index)
    {   return(a.getString(index));
    }

    @Override protected void onSetInitialValue(boolean restore, Object defaultValue)
    {
    }
}
