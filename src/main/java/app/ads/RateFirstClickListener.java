/*
 * Handles the first button of a rating dialog. It dismisses that dialog, marks rating done in
 * settings, and then opens a second dialog with the rate message. The follow-up's positive button
 * sends a feedback email through the app with the tag R; its negative button sends nothing. Both
 * buttons finish the activity afterward only when finishAfter is set.
 */
package app.ads;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

class RateFirstClickListener implements DialogInterface.OnClickListener
{
    final RateChecker checker;
    final SettingsStore settings;
    final Activity activity;
    final AppBase app;
    final boolean finishAfter;

    RateFirstClickListener(RateChecker checker, SettingsStore settings,
                           Activity activity, AppBase app, boolean finishAfter)
    {
        this.checker = checker;
        this.settings = settings;
        this.activity = activity;
        this.app = app;
        this.finishAfter = finishAfter;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
        // Marked before the follow-up dialog appears, so leaving that dialog by back press still
        // counts as done; in that case the activity is not finished.
        settings.markRatingDone();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(AppStrings.rateMessage)
                .setPositiveButton(AppStrings.positiveText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        app.sendFeedbackEmail(activity, "R");
                        if (finishAfter)
                            activity.finish();
                    }
                })
                .setNegativeButton(AppStrings.negativeText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if (finishAfter)
                            activity.finish();
                    }
                });
        AlertDialog dialog1 = builder.create();
        dialog1.show();
    }
}
