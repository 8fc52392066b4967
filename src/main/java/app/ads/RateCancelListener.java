/*
 * Cancel listener for a rating dialog. When the dialog is cancelled, for example by back press or
 * cancel(), it finishes the stored activity if finishAfter was true at construction.
 */
package app.ads;

import android.app.Activity;
import android.content.DialogInterface;

class RateCancelListener implements DialogInterface.OnCancelListener
{
    final RateChecker checker;
    final boolean finishAfter;
    final Activity activity;

    RateCancelListener(RateChecker checker, boolean finishAfter, Activity activity)
    {
        this.checker = checker;
        this.finishAfter = finishAfter;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (finishAfter)
            activity.finish();
    }
}
