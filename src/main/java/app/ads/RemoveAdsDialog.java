/*
 * Shows a remove-ads offer dialog with a close button, plus a container and an action button that
 * are both clickable. shouldShow gates it on time since the last check and the last attempt, and
 * on app readiness. showDialog records the attempt time in memory and in the
 * LastRemoveAdsDialogShowMillis preference before showing. After showing, a background task puts
 * the price that BillingActivity writes to app.reviewUrl on the action button, then alternates it
 * with another text until the dialog is dismissed. Clicking the container or the button cancels
 * the dialog and calls the listener.
 */
package app.ads;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

public class RemoveAdsDialog
{
    public interface DismissListener
    {
        void onClosed();
    }

    public AlertDialog dialog = null;
    Button actionButton = null;
    AppBase app = null;
    boolean dismissed = false;

    /**
     * Both windows must have passed: more than 86,400,000 ms since lastCheckTime and more than
     * 604,800,000 ms since lastAttemptTime. Example: an attempt 3 days ago blocks the dialog even
     * if the last check was 2 days ago.
     */
    public static boolean shouldShow(AppBase appData, SettingsStore prefs)
    {
        long milis = System.currentTimeMillis();
        return milis > prefs.lastCheckTime + 1000 * 60 * 60 * 24 //1 day
                && milis > prefs.lastAttemptTime + 1000 * 60 * 60 * 24 * 7 //7 days
                && appData.isReadyToAsk() && appData.isOnline() && prefs.isRatingComplete();
    }

    public boolean showDialog(BillingActivity activity, AppBase appData, final SettingsStore prefs, final DismissListener listener)
    {
        try
        {
            app = appData;
            if (shouldShow(appData, prefs))
            {
                // Saved before building the dialog, so even if building or showing throws, the
                // attempt is recorded and the seven-day wait starts now.
                prefs.lastAttemptTime = System.currentTimeMillis();
                prefs.putLong("LastRemoveAdsDialogShowMillis", prefs.lastAttemptTime);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(AppStrings.removeAdsTitle);

                final LayoutInflater inflater = activity.getLayoutInflater();
                View view = inflater.inflate(LayoutRes.layoutRemoveAds, null);

                final LinearLayout container = (LinearLayout) view.findViewById(IdRes.containerId);
                actionButton = (Button) view.findViewById(IdRes.buttonId);

                builder.setView(view);
                builder.setNegativeButton(appData.getText(AppStrings.closeText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                dialog = builder.create();

                // dismissed lets ButtonTextTask stop alternating once the dialog closes by any
                // path, since a cancel also leads to a dismiss.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissed = true;
                    }
                });

                dialog.show();

                ButtonTextTask buttonTextTask = new ButtonTextTask();
                buttonTextTask.execute();

                // Shared by the container and the button. It calls listener without a check, so
                // callers must pass a non-null listener.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        listener.onClosed();
                    }
                };
                container.setOnClickListener(onClickListener);
                actionButton.setOnClickListener(onClickListener);

                return true;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Polls app.reviewUrl every 500 ms, up to 20 times (about 10 seconds), and sets the button
     * text as soon as a price appears. If a price was found, it then swaps the text every 2
     * seconds, up to 15 times (about 30 seconds), starting with the alternate text. It stops early
     * once dismissed is set. With no price it skips the swapping.
     */
    private class ButtonTextTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings)
        {
            try {
                for (int i = 0; i < 20; i++) {
                    if (app.reviewUrl.length() > 0) {
                        actionButton.setText(app.reviewUrl);
                        break;
                    }
                    Thread.sleep(500);
                }

                if (app.reviewUrl.length() > 0)
                {
                    boolean setPrice = true;
                    for (int i = 0; i < 15; i++)
                    {
                        if (dismissed)
                            break;
                        Thread.sleep(2000);
                        actionButton.setText(setPrice ? app.getText(AppStrings.alternateText) : app.reviewUrl);
                        setPrice = !setPrice;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
        }
    }
}
