/*
 * Builds an alert dialog around the layoutRate view. Its negative button only cancels the dialog;
 * its positive button cancels it and finishes the activity. The constructor builds the dialog only
 * when the app is online, is ready to ask, and prefs report rating complete; otherwise dialog
 * stays null. Showing is deferred: a caller sets pending and later calls showIfPending. That
 * method rechecks the same three conditions plus a non-null dialog, shows the dialog once, and
 * clears pending.
 */
package app.ads;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class PromptDialog
{
    AlertDialog dialog;
    BaseActivity activity;
    View view;
    String key;
    /**
     * Set by callers. showIfPending clears it only after actually showing the dialog, so a failed
     * check leaves it set for the next attempt.
     */
    public boolean pending = false;

    public PromptDialog(BaseActivity mainActivity, AppBase appData, SettingsStore prefs, String key)
    {
        try
        {
            activity = mainActivity;
            this.key = key;

            if (appData.isOnline() && appData.isReadyToAsk() && prefs.isRatingComplete())
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle(appData.getText(AppStrings.promptTitle));
                final LayoutInflater inflater = mainActivity.getLayoutInflater();
                view = inflater.inflate(LayoutRes.layoutRate, null);

                builder.setView(view);
                builder.setNegativeButton(appData.getText(AppStrings.negativeText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                        .setPositiveButton(appData.getText(AppStrings.positiveText), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                activity.finish();
                            }
                        });

                dialog = builder.create();

                init();
            }
        } catch (Exception e)
        {
            // Any failure while building leaves dialog null, which showIfPending treats as not
            // showable.
            e.printStackTrace();
        }
    }

    private void init()
    {
    }

    public boolean showIfPending(AppBase appData, SettingsStore prefs)
    {
        if (pending)
        {
            if (appData.isOnline() && appData.isReadyToAsk() && prefs.isRatingComplete() && dialog != null)
            {
                dialog.show();

                pending = false;
                return true;
            }
        }
        return false;
    }

}
