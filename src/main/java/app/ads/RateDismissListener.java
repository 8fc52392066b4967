/*
 * Button listener for a rating dialog. It dismisses the dialog and then finishes the stored
 * activity when finishAfter is set. Unlike RateCancelListener, it reacts to a button press and
 * dismisses explicitly before finishing.
 */
package app.ads;

import android.app.Activity;
import android.content.DialogInterface;

class RateDismissListener implements DialogInterface.OnClickListener
{
    final RateChecker checker;
    final boolean finishAfter;
    final Activity activity;

    RateDismissListener(RateChecker checker, boolean finishAfter, Activity activity)
    {
        this.checker = checker;
        this.finishAfter = finishAfter;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
        if (finishAfter)
            activity.finish();
    }
}
