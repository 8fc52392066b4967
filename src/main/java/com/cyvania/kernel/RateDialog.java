/*
 * Decides whether to prompt the user to rate the app and, if so, shows an AlertDialog with Later,
 * Never and Rate buttons. Two gates must pass: a delay since the first registered launch that
 * depends on the app ID, and a 48-hour gap since the last prompt. The prompt time is saved to the
 * settings as soon as the dialog is shown. The close_act flag controls whether the calling
 * activity finishes, either at once when no dialog appears or after any button press or cancel.
 * Both wrappers call the five-argument method and differ only in that flag.
 */
package com.cyvania.kernel;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

public class RateDialog {

    /**
     * Same check and dialog, but close_act is false, so the activity stays open whatever the user
     * picks.
     */
    public boolean getRateDialogWithoutClosing(final Activity act, final SaApp app, final SaAppSettings setts, boolean cond_app_specific) {
        return this.getRateDialog(act, app, setts, cond_app_specific, false);
    }

    /**
     * Same check and dialog with close_act true, so the activity finishes whether or not the
     * dialog appears.
     */
    public boolean getRateDialog(final Activity act, final SaApp app, final SaAppSettings setts, boolean cond_app_specific) {
        return this.getRateDialog(act, app, setts, cond_app_specific, true);
    }

    public boolean getRateDialog(final Activity act, final SaApp app, final SaAppSettings setts, boolean cond_app_specific, final boolean close_act) {
        // Returns True if the Rate Dialog box is showed and
        //         False if the Rate dialog won't show up

        boolean bTimeForRating = false;
        // 48 × 60 × 60 × 1000 = 172,800,000 ms, which fits in int arithmetic before it is widened
        // to long.
        long lAskForRateInterval = 48 * 60 * 60 * 1000; // 48 hours

        // IDs 1 and 10 wait one day (86,400,000 ms) after the first registered launch, and IDs 2
        // and 5 wait ten minutes (600,000 ms). Any other ID passes this gate at once.
        switch (app.iSplendAppID) {
            case 1:
            case 10:
                if (System.currentTimeMillis() > setts.lFirstRegisteredLaunchMillis + 1 * 24 * 60 * 60 * 1000 ) // 1 day in milliseconds
                    bTimeForRating = true;
                break;
            case 2:
            case 5:
                if (System.currentTimeMillis() > setts.lFirstRegisteredLaunchMillis + 1 * 10 * 60 * 1000 ) // 10 minutes in milliseconds
                    bTimeForRating = true;
                break;
            default: bTimeForRating = true; break;
        }

        boolean bAskForRateIntervalOK = false;
        // Example: a last prompt 50 hours ago gives 180,000,000 ms, which is more than
        // 172,800,000, so the gate passes. A stored value of 0 also passes, since the difference
        // is then the current epoch time.
        if ((System.currentTimeMillis() - setts.lLastAskForRateMillis) > lAskForRateInterval)
            bAskForRateIntervalOK = true;

        // All five conditions must hold. cond_app_specific lets the caller add its own condition.
        if (app.isOnline() && !setts.isRatingDone() && bTimeForRating && cond_app_specific && bAskForRateIntervalOK) {

            // The time is stored before the dialog opens, so the 48-hour gap counts from the
            // prompt whichever button is pressed, and also if the dialog is cancelled.
            setts.lLastAskForRateMillis = System.currentTimeMillis();
            setts.save("LastAskForRateMillis", setts.lLastAskForRateMillis);

            LayoutInflater inflater = act.getLayoutInflater();
            final View dialoglayout = inflater.inflate(R.layout.rate_dialog, null);
            final Activity actFinal = act;
            final SaApp appFinal = app;
            final SaAppSettings settsFinal = setts;

            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setView(dialoglayout);
            builder.setTitle(R.string.rate_dlg_title);

            // Later does not mark the rating as done, so the prompt can return once the 48-hour
            // gap has passed.
            builder.setNegativeButton(R.string.rate_dlg_later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (close_act)
                                actFinal.finish();
                        }
                    })
                    .setNeutralButton(R.string.rate_dlg_never, new DialogInterface.OnClickListener() {
                        // Never calls setRatingDone, so the isRatingDone check stops all later
                        // prompts.
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (close_act)
                                actFinal.finish();
                            settsFinal.setRatingDone();
                        }
                    })
                    .setPositiveButton(R.string.rate_dlg_rate_5_stars, new DialogInterface.OnClickListener() {
                        // Rate marks the rating as done and opens the store page. After 1000 ms it
                        // queues the same long toast twice. The Handler is created inside the
                        // click callback, so it posts to that thread.
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (close_act)
                                actFinal.finish();
                            settsFinal.setRatingDone();
                            appFinal.goToPlayStoreAppPage();
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    appFinal.toastLong( R.string.scroll_down_to_give_5_stars);
                                    appFinal.toastLong( R.string.scroll_down_to_give_5_stars);
                                }
                            }, 1000);
                        }
                    });
            AlertDialog dialog = builder.create();

            // Back or a tap outside the dialog calls none of the button listeners, so the activity
            // is finished here as well.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (close_act)
                        actFinal.finish();
                }
            });

            dialog.show();

            return true;
        } else {
            // No dialog is shown, so the activity finishes at once when close_act is set.
            if (close_act)
                act.finish();
            return false;
        }
    }

}
