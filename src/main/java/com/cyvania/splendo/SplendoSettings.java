/*
 * Keeps the app's preferences as public fields, each paired with the string key it is stored
 * under. refresh points the store at the "SaAppSettings" preferences and fills every field from
 * it, falling back to a default where a key is missing. saveSetts writes the user-facing settings
 * back, plus the sort order and the last clipboard text. The constructor runs refresh, then
 * saveSetts, then records the first launch time once, so defaults for missing keys are persisted
 * on the first run. Timestamps, counters, rating and monetization values are read by refresh but
 * written only one key at a time.
 */
package com.cyvania.splendo;

import android.provider.Settings;
import android.text.format.DateFormat;

import com.cyvania.kernel.SaAppSettings;

import java.util.GregorianCalendar;

public class SplendoSettings extends SaAppSettings {

    /** Application settings **/

    public static final String LIST_TO_SHOW_AT_STARTUP = "ListToShowAtStartup";
    /**
     * Default -1 is used both here and as the fallback in refresh when no list has been stored.
     */
    public long lListToShowAtStartup = -1;

    public static final String FIRST_DAY_OF_WEEK = "FirstDayOfWeek";
    /**
     * Starts from the device locale's first day of the week; refresh uses the same value when the
     * key is missing.
     */
    public int iFirstDayOfWeek = GregorianCalendar.getInstance().getFirstDayOfWeek();

    public static final String IS_24_HOUR_TIME_FORMAT = "Is24HourTimeFormat";
    /**
     * Stored as an int (1 or 0), not a boolean. When the key is absent, refresh takes the default
     * from the system 24-hour setting, so this initializer is overwritten on construction.
     */
    public boolean bIs24HourTimeFormat = true;

    public static final String STATUS_BAR_ENABLED = "StatusBarEnabled";
    public boolean bStatusBarEnabled = true;

    public static final String CONFIRM_FINISHING_TASKS = "ConfirmFinishingTasks";
    public boolean bConfirmFinishingTasks = false;

    public static final String CONFIRM_REPEATING_TASKS = "ConfirmRepeatingTasks";
    public boolean bConfirmRepeatingTasks = true;

    public static final String FOUND_IN_CLIPBOARD = "FoundInClipboard";
    public boolean bFoundInClipboard = true;

    public static final String QUICK_TASK_BAR_ENABLED = "QuickTaskBarEnabled";
    public boolean bQuickTaskBarEnabled = true;

    public static final String QUICK_TASK_DUE_DATE = "QuickTaskDueDate";

    /**
     * Codes stored under QUICK_TASK_DUE_DATE; iQuickTaskDueDate holds one of them.
     */
    public static final int QUICK_TASK_DUE_DATE_NO_DATE = 0;
    public static final int QUICK_TASK_DUE_DATE_SAME_DAY = 1;
    public static final int QUICK_TASK_DUE_DATE_NEXT_DAY = 2;
    public static final int QUICK_TASK_DUE_DATE_NEXT_WEEK = 3;

    public int iQuickTaskDueDate = QUICK_TASK_DUE_DATE_NO_DATE;

    /**
     * The persisted key text is what existing saved values are found under, so changing the string
     * would drop the user's stored sync mode.
     */
    public static final String GOOGLE_SYNC_MODE = "GalviNexMode";
    public static final int GOOGLE_SYNC_MODE_DISABLED = 0;
    public static final int GOOGLE_SYNC_MODE_AUTO = 1;
    public static final int GOOGLE_SYNC_MODE_MANUAL = 2;
    /**
     * Holds one of the GOOGLE_SYNC_MODE_* codes and is read and written under GOOGLE_SYNC_MODE.
     */
    public int iGalviNexMode = GOOGLE_SYNC_MODE_DISABLED;

    public static final String GOOGLE_ACCOUNT_NAME = "GoogleAccountName";
    public String strGoogleAccountName = "";

    public static final String LANGUAGE = "Language";

    public static final int LANG_DEFAULT = 0;
    public static final int LANG_ENGLISH = 1;

    public int iLanguage = LANG_DEFAULT;

    public static final String NOTF_VIBRATIONS_ENABLED = "NotfVibrationsEnabled";
    public boolean bNotfVibrationsEnabled = true;

    public static final String NOTF_SOUND = "NotfSound";
    /**
     * The notification sound is kept as a URI string; the default is the system's default
     * notification sound URI.
     */
    public String strNotfSound = Settings.System.DEFAULT_NOTIFICATION_URI.toString();

    public static final String NOTF_VOICE_ENABLED = "NotfVoiceEnabled";
    public boolean bNotfVoiceEnabled = false;

    public static final String NOTF_INDIVIDUAL_BEFORE_MINS = "NotfIndividualBeforeMins";
    public int iNotfIndividualBeforeMins = 0;

    public static final String NOTF_DAILY_ENABLED = "NotfDailyEnabled";
    public boolean bNotfDailyEnabled = true;

    public static final String NOTF_DAILY_HOUR = "NotfDailyHour";
    /**
     * Together with iNotfDailyMinute this gives the daily notification time, 8:00 by default.
     */
    public int iNotfDailyHour = 8;

    public static final String NOTF_DAILY_MINUTE = "NotfDailyMinute";
    public int iNotfDailyMinute = 0;

    /** Hidden settings **/

    public static final String SORT_ORDER = "SortOrder";
    public static final int SORT_ORDER_ALPHABETICALLY = 0;
    public static final int SORT_ORDER_OLD_TASKS_FIRST = 1;
    public static final int SORT_ORDER_NEW_TASKS_FIRST = 2;
    public int iSortOrder = SORT_ORDER_ALPHABETICALLY;

	/**
	 * saveSetts never writes this or the timestamps below. After changing one, save it under its
	 * key, or the next refresh restores the stored value.
	 */
	public static final String GOOGLE_LAST_SYNC_MILLIS = "GoogleLastSyncMillis";
	public long lGoogleLastSyncMillis = 0;

    public static final String LAST_NOTFS_EXEC_MILLIS = "LastNotfsExecMillis";
    public long lLastNotfsExecMillis = 0;

    public static final String CLIPBOARD_LAST_TXT = "ClipboardLastText";
    public String strClipboardLastText = "";

    public static final String LAST_DB_UPDATE = "LastDBUpdate";
    public long lLastDBUpdateMillis = 0;

    public static final String LAST_DELETE_FINISHED_MILLIS = "LastDeleteFinishedMillis";
    public long lLastDeleteFinishedMillis = 0;

    /** Stat and Launch-counters **/

    public static final String TASK_INSERT_COUNTER = "TaskInsertCounter";
    /**
     * The counters are loaded by refresh but not written by saveSetts, so each increment has to be
     * saved under its own key to survive a refresh.
     */
    public int iTaskInsertCounter = 0;

    public static final String APP_CREATION_COUNTER = "AppCreationCounter";
    public int iAppCreationCounter = 0;

    public static final String MAIN_ACTIVITY_RESUME_COUNTER = "MainActivityResumeCounter";
    public int iMainActivityResumeCounter = 0;

    public static final String GOOGLE_SUCC_SYNC_COUNTER = "GoogleSuccSyncCounter";
    public int iGoogleSuccSyncCounter = 0;

    public static final String GOOGLE_MISSED_SYNC_COUNTER = "GoogleMissedSyncCounter";
    public int iGoogleMissedSyncCounter = 0;

    public static final String RECOMMEND_SCREEN_COUNTER = "RecommendScreenCounter";
    public int iRecommendScreenCounter = 0;

    /**
     * Returns true only once more than 7 * 86400 * 1000 = 604,800,000 ms have passed since the
     * first recorded launch. For example, with a first launch at time T, it is false until the
     * clock passes T + 604,800,000. The product fits in an int before it is added to the long.
     */
    public boolean canShowRateDialogInsider() {
        // Pokud jsme instalovali dříve než před týdnem
        return (System.currentTimeMillis() > lFirstRegisteredLaunchMillis + 7 * 86400 * 1000);
    }

    /**
     * refresh must run before saveSetts, or the initializer values would overwrite the stored
     * ones. The first launch time is set only while it still reads 0, so later constructions keep
     * the original value.
     */
    public SplendoSettings(SplendoApp app) {
        super(app);

        refresh(app);
        saveSetts();

        if(lFirstRegisteredLaunchMillis == 0) {
            lFirstRegisteredLaunchMillis = System.currentTimeMillis();
            save("FirstRegisteredLaunchMillis", lFirstRegisteredLaunchMillis);
        }
    }

    public void refresh(SplendoApp app) {
        // Assigned before any read below, so every getter in this method sees this preferences
        // store; calling refresh again reloads all fields.
        spAppSetts = app.getSharedPreferences("SaAppSettings", 0);

        lListToShowAtStartup = getLong(LIST_TO_SHOW_AT_STARTUP, -1);
        iFirstDayOfWeek = getInt(FIRST_DAY_OF_WEEK, GregorianCalendar.getInstance().getFirstDayOfWeek());
        // For example, with no stored value on a device set to 12-hour time, the default is 0 and
        // the field becomes false. A stored 1 gives true.
        bIs24HourTimeFormat = getInt(IS_24_HOUR_TIME_FORMAT, DateFormat.is24HourFormat(app) ? 1 : 0) > 0;
        bStatusBarEnabled = getBoolean(STATUS_BAR_ENABLED, true);
        bConfirmFinishingTasks = getBoolean(CONFIRM_FINISHING_TASKS, false);
        bConfirmRepeatingTasks = getBoolean(CONFIRM_REPEATING_TASKS, true);
        bFoundInClipboard = getBoolean(FOUND_IN_CLIPBOARD, true);
        bQuickTaskBarEnabled = getBoolean(QUICK_TASK_BAR_ENABLED, true);
        iQuickTaskDueDate = getInt(QUICK_TASK_DUE_DATE, QUICK_TASK_DUE_DATE_NO_DATE);
		iGalviNexMode = getInt(GOOGLE_SYNC_MODE, GOOGLE_SYNC_MODE_DISABLED);
        strGoogleAccountName = getString(GOOGLE_ACCOUNT_NAME, "");
        iLanguage = getInt(LANGUAGE, LANG_DEFAULT);

        // Notifications
        bNotfVibrationsEnabled = getBoolean(NOTF_VIBRATIONS_ENABLED, true);
        strNotfSound = getString(NOTF_SOUND, Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        // The default for voice notifications comes from a boolean resource, not a constant.
        bNotfVoiceEnabled = getBoolean(NOTF_VOICE_ENABLED, app.getResources().getBoolean(R.bool.pref_default_notf_voice));
        iNotfIndividualBeforeMins = getInt(NOTF_INDIVIDUAL_BEFORE_MINS, 0);

        bNotfDailyEnabled = getBoolean(NOTF_DAILY_ENABLED, true);
        iNotfDailyHour = getInt(NOTF_DAILY_HOUR, 8);
        iNotfDailyMinute = getInt(NOTF_DAILY_MINUTE, 0);

        // Hidden settings
        iSortOrder = getInt(SORT_ORDER, SORT_ORDER_ALPHABETICALLY);
		lGoogleLastSyncMillis = getLong(GOOGLE_LAST_SYNC_MILLIS, 0);
        lLastNotfsExecMillis = getLong(LAST_NOTFS_EXEC_MILLIS, 0);
        strClipboardLastText = getString(CLIPBOARD_LAST_TXT, "");
        lLastDBUpdateMillis = getLong(LAST_DB_UPDATE, 0);
        lLastDeleteFinishedMillis = getLong(LAST_DELETE_FINISHED_MILLIS, 0);
        // Uses literal keys for fields that are declared outside this class.
        lFirstRegisteredLaunchMillis = getLong("FirstRegisteredLaunchMillis", 0);

        // Rating
        bRatingConditionAppSpecific = getBoolean("RatingConditionAppSpecific", false);
        lLastAskForRateMillis = getLong("LastAskForRateMillis", 0);

        // Monetization
        iMonetizerAdsMode = getInt("MonetizerAdsMode", 0);
        lMonetizerRemoveAdsLastCheckMillis = getLong("MonetizerRemoveAdsLastCheckMillis", 0);
        lMonetizerRemoveAdsLastRequestMillis = getLong("MonetizerRemoveAdsLastRequestMillis", 0);

        iTaskInsertCounter = getInt(TASK_INSERT_COUNTER, 0);
        iAppCreationCounter = getInt(APP_CREATION_COUNTER, 0);
        iMainActivityResumeCounter = getInt(MAIN_ACTIVITY_RESUME_COUNTER, 0);
        iGoogleSuccSyncCounter = getInt(GOOGLE_SUCC_SYNC_COUNTER, 0);
        iGoogleMissedSyncCounter = getInt(GOOGLE_MISSED_SYNC_COUNTER, 0);
        iRecommendScreenCounter = getInt(RECOMMEND_SCREEN_COUNTER, 0);
    }

    /**
     * Writes only the settings listed here. The hidden timestamps, counters, first launch time,
     * rating and monetization fields are left as stored.
     */
    public void saveSetts() {
        save(LIST_TO_SHOW_AT_STARTUP, lListToShowAtStartup);
        save(FIRST_DAY_OF_WEEK, iFirstDayOfWeek);
        save(IS_24_HOUR_TIME_FORMAT, bIs24HourTimeFormat ? 1 : 0);
        save(STATUS_BAR_ENABLED, bStatusBarEnabled);
        save(CONFIRM_FINISHING_TASKS, bConfirmFinishingTasks);
        save(CONFIRM_REPEATING_TASKS, bConfirmRepeatingTasks);
        save(FOUND_IN_CLIPBOARD, bFoundInClipboard);
        save(QUICK_TASK_BAR_ENABLED, bQuickTaskBarEnabled);
        save(QUICK_TASK_DUE_DATE, iQuickTaskDueDate);
		save(GOOGLE_SYNC_MODE, iGalviNexMode);
        save(GOOGLE_ACCOUNT_NAME, strGoogleAccountName);
        save(NOTF_VIBRATIONS_ENABLED, bNotfVibrationsEnabled);
        save(NOTF_SOUND, strNotfSound);
        save(NOTF_VOICE_ENABLED, bNotfVoiceEnabled);
        save(NOTF_INDIVIDUAL_BEFORE_MINS, iNotfIndividualBeforeMins);
        save(NOTF_DAILY_ENABLED, bNotfDailyEnabled);
        save(NOTF_DAILY_HOUR, iNotfDailyHour);
        save(NOTF_DAILY_MINUTE, iNotfDailyMinute);
        save(SORT_ORDER, iSortOrder);
        save(CLIPBOARD_LAST_TXT, strClipboardLastText);
        save(LANGUAGE, iLanguage);
    }
}
