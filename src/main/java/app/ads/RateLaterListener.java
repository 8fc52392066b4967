/*
 * Button listener that dismisses the rating dialog, finishes the activity if finishAfter is set,
 * marks rating done and opens the app's URL. The Handler is created on the calling thread, which
 * therefore needs a Looper such as the main thread. It posts a task that, one second later, queues
 * the thanks toast three times in a row.
 */
package app.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

class RateLaterListener implements DialogInterface.OnClickListener
{
    final RateChecker checker;
    final boolean finishAfter;
    final Activity activity;
    final SettingsStore settings;
    final AppBase app;

    RateLaterListener(RateChecker checker, boolean finishAfter, Activity activity, SettingsStore settings, AppBase app)
    {
        this.checker = checker;
        this.finishAfter = finishAfter;
        this.activity = activity;
        this.settings = settings;
        this.app = app;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();

        if (finishAfter)
            activity.finish();

        this.settings.markRatingDone();
        this.app.openUrl();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                app.showLongToastRes(AppStrings.thanksMessage);
                app.showLongToastRes(AppStrings.thanksMessage);
                app.showLongToastRes(AppStrings.thanksMessage);
            }
        }, 1000);
    }
}
