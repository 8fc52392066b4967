/*
 * Holds the app's persisted settings, counters and timestamps as public fields, backed by the
 * SharedPreferences file "SaAppSettings" and the get and put helpers and fields inherited from
 * SettingsStore. The constructor loads every key into the fields, writes the user-facing
 * preferences back, and records the first-launch time once. Callers change fields directly and
 * then call savePreferences to persist them. savePreferences writes only the preferences and the
 * clipboard text, not the timestamps, counters or inherited fields that loadPreferences also
 * reads.
 */
package app.ui;

import android.provider.Settings;
import android.text.format.DateFormat;

import com.cyvania.splendo.R;
import com.cyvania.splendo.SplendoApp;

import java.util.GregorianCalendar;

import app.ads.SettingsStore;

public class AppSettings extends SettingsStore {

    public long startupListId = -1L;
    /**
     * Defaults to the first day of the week for the device locale, the same default
     * loadPreferences uses when the key is absent.
     */
    public int firstDayOfWeek = GregorianCalendar.getInstance().getFirstDayOfWeek();
    /**
     * loadPreferences overwrites this; when the key is missing there, the system 24-hour setting
     * decides instead of this true.
     */
    public boolean is24HourFormat = true;
	public boolean statusBarEnabled = false;

	public boolean confirmFinishingTasks = false;
	public boolean confirmRepeatingTasks = false;
	public boolean foundInClipboard = true;
    public boolean quickTaskBarEnabled = true;
    public int quickTaskDueDate = 0;

    public int galviNexMode = 0;
    public String googleAccountName = "";

    public boolean notfVibrationsEnabled = true;
    /**
     * The sound is kept as a URI string, and the default is the system notification sound.
     */
    public String notfSound = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
    public boolean notfVoiceEnabled = false;
    public int notfIndividualBeforeMins = 0;
    public boolean notfDailyEnabled = true;
    /**
     * The daily notification time is kept as hour and minute, 8:00 by default.
     */
    public int notfDailyHour = 8;
    public int notfDailyMinute = 0;

    public int sortOrder = 0;

    public long googleLastSyncMillis = 0;
    public long lastNotfsExecMillis = 0;
    public String clipboardLastText = "";

	public long lastDbUpdate = 0;

    public long lastDeleteFinishedMillis = 0;

    /**
     * These counters are loaded in loadPreferences but never written by savePreferences.
     */
    public int taskInsertCounter = 0;
    public int appCreationCounter = 0;
    public int mainActivityResumeCounter = 0;
    public int googleSuccSyncCounter = 0;
    public int googleMissedSyncCounter = 0;
    public int recommendScreenCounter = 0;

    /**
     * The field initializers have already run when loadPreferences overwrites them from storage.
     * The save that follows writes the loaded values back, so a preference whose key was absent
     * now gets its default stored.
     */
    public AppSettings(SplendoApp m) {
        super(m);
        loadPreferences(m);
        savePreferences();

        // lastCheckTime is zero only when the first-launch key was never stored. In that case the
        // current time is recorded once and persisted, and later launches load it back.
        if(lastCheckTime == 0) {
            lastCheckTime = System.currentTimeMillis();
            putLong("FirstRegisteredLaunchMillis", lastCheckTime);
        }

    }

    /**
     * 86400000 ms is 24 hours, so with a first launch at time T this turns true once the clock
     * passes T + 86400000.
     */
    public boolean isInstalledOverOneDay() {
        return System.currentTimeMillis() > lastCheckTime + 86400000L;
    }

	public void loadPreferences(SplendoApp m) {
        // prefs must be assigned before any read, because every get call below goes through it.
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = m.getSharedPreferences("SaAppSettings", 0);

        startupListId = getLong("ListToShowAtStartup", -1L);
        firstDayOfWeek = getInt("FirstDayOfWeek", GregorianCalendar.getInstance().getFirstDayOfWeek());
        // The value is stored as an int, 1 for 24-hour and 0 otherwise, and any positive stored
        // value reads as true. Without a stored value, the system 24-hour setting supplies the
        // default.
        is24HourFormat = getInt("Is24HourTimeFormat", (DateFormat.is24HourFormat(m)) ? 1 : 0) > 0;
        statusBarEnabled = getBoolean2("StatusBarEnabled_V2", false);
        confirmFinishingTasks = getBoolean2("ConfirmFinishingTasks", false);
        confirmRepeatingTasks = getBoolean2("ConfirmRepeatingTasks", false);
        foundInClipboard = getBoolean2("FoundInClipboard", true);
        quickTaskBarEnabled = getBoolean2("QuickTaskBarEnabled", true);
        quickTaskDueDate = getInt("QuickTaskDueDate", 0);

        galviNexMode = getInt("GalviNexMode", 0);
        googleAccountName = getString("GoogleAccountName", "");

        notfVibrationsEnabled = getBoolean2("NotfVibrationsEnabled", true);
        notfSound = getString("NotfSound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        // The default for voice notifications comes from a boolean resource rather than a literal.
        notfVoiceEnabled = getBoolean2("NotfVoiceEnabled", m.getResources().getBoolean(R.bool.pref_default_notf_voice));
        notfIndividualBeforeMins = getInt("NotfIndividualBeforeMins", 0);
        notfDailyEnabled = getBoolean2("NotfDailyEnabled", true);
        notfDailyHour = getInt("NotfDailyHour", 8);
        notfDailyMinute = getInt("NotfDailyMinute", 0);

        sortOrder = getInt("SortOrder", 0);

        googleLastSyncMillis = getLong("GoogleLastSyncMillis", 0);
        lastNotfsExecMillis = getLong("LastNotfsExecMillis", 0);
        clipboardLastText = getString("ClipboardLastText", "");

        lastDbUpdate = getLong("LastDBUpdate", 0);

        lastDeleteFinishedMillis = getLong("LastDeleteFinishedMillis", 0);

        // The first-launch time goes into the inherited lastCheckTime, which the constructor and
        // isInstalledOverOneDay depend on.
        lastCheckTime = getLong("FirstRegisteredLaunchMillis", 0);

        // These stored key names fill inherited fields under different names. Renaming a key
        // string would lose the value saved under the old key.
        ratingDone = getBoolean2("RatingConditionAppSpecific", false);

        installTime = getLong("LastAskForRateMillis", 0);
        lastShownTime = getLong("LastInterstitialShowMillis", 0);
        lastAttemptTime = getLong("LastRemoveAdsDialogShowMillis", 0);
        launchCounter = getInt("MonetizerAdsMode", 0);

        taskInsertCounter = getInt("TaskInsertCounter", 0);
        appCreationCounter = getInt("AppCreationCounter", 0);
        mainActivityResumeCounter = getInt("MainActivityResumeCounter", 0);
        googleSuccSyncCounter = getInt("GoogleSuccSyncCounter", 0);
        googleMissedSyncCounter = getInt("GoogleMissedSyncCounter", 0);
        recommendScreenCounter = getInt("RecommendScreenCounter", 0);
	}

	public void savePreferences() {
        putLong("ListToShowAtStartup", startupListId);
        putInt("FirstDayOfWeek", firstDayOfWeek);
        // Written as 1 or 0 to match the int read in loadPreferences.
        putInt("Is24HourTimeFormat", is24HourFormat ? 1 : 0);
        putBoolean("StatusBarEnabled_V2", statusBarEnabled);

        putBoolean("ConfirmFinishingTasks", confirmFinishingTasks);
        putBoolean("ConfirmRepeatingTasks", confirmRepeatingTasks);
        putBoolean("FoundInClipboard", foundInClipboard);
        putBoolean("QuickTaskBarEnabled", quickTaskBarEnabled);
        putInt("QuickTaskDueDate", quickTaskDueDate);

        putInt("GalviNexMode", galviNexMode);
        putString("GoogleAccountName", googleAccountName);

        putBoolean("NotfVibrationsEnabled", notfVibrationsEnabled);
        putString("NotfSound", notfSound);
        putBoolean("NotfVoiceEnabled", notfVoiceEnabled);
        putInt("NotfIndividualBeforeMins", notfIndividualBeforeMins);
        putBoolean("NotfDailyEnabled", notfDailyEnabled);
        putInt("NotfDailyHour", notfDailyHour);
        putInt("NotfDailyMinute", notfDailyMinute);

        putInt("SortOrder", sortOrder);

        putString("ClipboardLastText", clipboardLastText);
    }
}
