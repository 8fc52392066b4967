/*
 * Decides whether a rating prompt is due from four things: install age, time since
 * prefs.lastCheckTime, the device language and appData.appState. It then finishes the activity
 * when finishAfter is set. tryShowRate and tryShowRateKeepOpen are shorthands that differ only in
 * finishAfter. Every path returns false, including the one through the catch.
 */
package app.ads;

import android.app.Activity;

import java.util.Locale;

public class RateChecker
{
    public boolean tryShowRate(Activity activity, AppBase appData, SettingsStore prefs, boolean noRateInSession)
    {
        return tryShowRateWith(activity, appData, prefs, noRateInSession, true, true);
    }

    public boolean tryShowRateWith(final Activity activity, final AppBase appData, final SettingsStore prefs, boolean noRateInSession, boolean useSessionLimit, final boolean finishAfter)
    {
        try
        {
            // True when more than 86,400,000 ms, one day, have passed since prefs.installTime.
            boolean wasInstalledMoreThanDayAgo = System.currentTimeMillis() - prefs.installTime > 1000 * 60 * 60 * 24;

            boolean isReadyToCheck = false;
            String str = Locale.getDefault().getLanguage();
            // English locales with a valid app state wait 4 hours (14,400,000 ms) after
            // lastCheckTime. Every other case uses the appState table below, where unlisted states
            // are ready at once.
            if (str.toLowerCase().startsWith("en") && appData.isStateValid())
                isReadyToCheck = System.currentTimeMillis() > prefs.lastCheckTime + 1000 * 60 * 60 * 4; //4 hours for English
            else
            {
                // Example: appState 5 with lastCheckTime at 0 becomes ready once the clock passes
                // 180,000 ms.
                switch (appData.appState)
                {
                    case 1:
                    case 10:
                        isReadyToCheck = System.currentTimeMillis() > prefs.lastCheckTime + 1000 * 60 * 5; //5 mins
                        break;
                    case 2:
                    case 4:
                        isReadyToCheck = System.currentTimeMillis() > prefs.lastCheckTime + 1000 * 60; //1 min
                        break;
                    case 11:
                    case 5:
                        isReadyToCheck = System.currentTimeMillis() > prefs.lastCheckTime + 1000 * 60 * 3; //3 mins
                        break;
                    case 9:
                        isReadyToCheck = System.currentTimeMillis() > prefs.lastCheckTime + 1000 * 60; //1 mins
                        break;
                    default:
                        isReadyToCheck = true;
                        break;
                }
            }
            // Also requires noRateInSession to be true, fewer than three recorded ratings, and a
            // non-null activity that is not finishing.
            if (appData.isOnline() && !prefs.isRatingComplete() && isReadyToCheck && noRateInSession && wasInstalledMoreThanDayAgo && prefs.getRatingCounter() < 3 && activity != null && !activity.isFinishing())
            {
                // no dialog is shown even when all checks pass
            }

            // Runs whether or not the checks above passed. A null activity with finishAfter set
            // throws here, and the catch below absorbs it.
            if (finishAfter)
                activity.finish();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public boolean tryShowRateKeepOpen(Activity activity, AppBase appData, SettingsStore prefs, boolean noRateInSession)
    {
        return tryShowRateWith(activity, appData, prefs, noRateInSession, true, false);
    }
}
