/*
 * Shows and edits the app's settings on a preference screen backed by the shared preferences file
 * SaAppSettings. onCreatePreferences inflates the XML screen, then setupPreferences passes most
 * entries through updatePreference. That method registers this fragment as the change listener,
 * seeds default values from app.setts and fills summaries through the update methods. Other
 * entries are driven by click handlers: the daily time picker, the sort-order dialog, the ringtone
 * picker (its result goes to SettingsActivity under request code 1000), the account switch, and
 * the about and social links. The MoreApps and RemoveAds entries are removed from their categories
 * when they are not offered.
 */
package com.cyvania.splendo;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.widget.TimePicker;

import android.support.v4.app.DialogFragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;

import java.util.ArrayList;

import app.ads.SocialLinks;

/**
 * Mirrors app.setts onto the preference screen. Each change goes through onPreferenceChange,
 * which updates the field, refreshes the summaries that depend on it, then saves and reloads all
 * settings.
 */
public class SettingsFragment extends PreferenceFragmentCompat
    implements Preference.OnPreferenceChangeListener {

    /**
     * Picks the daily notification time. It writes hour and minute to settings itself, then hands
     * the change on to onPreferenceChange, which refreshes the summary and reschedules.
     */
    public static class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog opens at the currently stored daily hour and minute, in 12- or 24-hour
            // mode according to settings.
            SplendoApp app = (SplendoApp) getContext().getApplicationContext();
            return new TimePickerDialog(getActivity(), this, app.setts.iNotfDailyHour, app.setts.iNotfDailyMinute, app.setts.bIs24HourTimeFormat);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            SplendoApp app = (SplendoApp) getContext().getApplicationContext();
            app.setts.iNotfDailyHour = hourOfDay;
            app.setts.save("NotfDailyHour", hourOfDay);
            app.setts.iNotfDailyMinute = minute;
            app.setts.save("NotfDailyMinute", minute);
            // Assumes the host activity is SettingsActivity with fragSetts set. Passing null as
            // newValue works because the NotfDailyTime branch of onPreferenceChange reads the time
            // from settings rather than from newValue.
            SettingsFragment fragSetts = ((SettingsActivity)getActivity()).fragSetts;
            fragSetts.onPreferenceChange(fragSetts.findPreference("NotfDailyTime"), null);
        }
    }

    /**
     * Both fields are set in onCreatePreferences. Every update method reads settings through app,
     * so none of them can run earlier.
     */
    SplendoApp app;
    SettingsActivity settingsActivity;

    /**
     * An empty account name shows the not-set label instead of a blank summary.
     */
    void updateGoogleAccountName() { findPreference("GoogleAccountName").setSummary(app.setts.strGoogleAccountName.length() > 0 ? app.setts.strGoogleAccountName : getResources().getString(R.string.not_set)); }
    /**
     * A mode that matches none of the three constants leaves the previous summary in place.
     */
    void updateGalviNexMode() {
        Preference p = findPreference("GalviNexMode");
        if(app.setts.iGalviNexMode == SplendoSettings.GOOGLE_SYNC_MODE_DISABLED)
            p.setSummary(getResources().getString(R.string.sync_disabled));
        else if(app.setts.iGalviNexMode == SplendoSettings.GOOGLE_SYNC_MODE_AUTO)
            p.setSummary(getResources().getString(R.string.auto));
        else if(app.setts.iGalviNexMode == SplendoSettings.GOOGLE_SYNC_MODE_MANUAL)
            p.setSummary(getResources().getString(R.string.manual));
    }
    void update24HourFormat() { findPreference("Is24HourTimeFormat").setSummary(app.setts.bIs24HourTimeFormat ? getResources().getString(R.string.time_format_24) : getResources().getString(R.string.time_format_12)); }
    /**
     * The summary is resolved from the stored list id through app.getListName, so it follows list
     * renames on each refresh.
     */
    void updateListToShowAtStartup() { findPreference("ListToShowAtStartup").setSummary(app.getListName(app.setts.lListToShowAtStartup)); }
    void updateFirstDayOfWeek() { findPreference("FirstDayOfWeek").setSummary(getResources().getString(app._dt.getDayNameRes(app.setts.iFirstDayOfWeek))); }
    /**
     * Formatted with the current 12- or 24-hour choice, which is why changing Is24HourTimeFormat
     * also refreshes this summary.
     */
    void updateNotfDailyTime() { findPreference("NotfDailyTime").setSummary(app._dt.getT(app.setts.iNotfDailyHour, app.setts.iNotfDailyMinute, app.setts.bIs24HourTimeFormat)); }
    void updateNotfIndividualBeforeMins() { findPreference("NotfIndividualBeforeMins").setSummary(app.getNotfIndividualBeforeLabel()); }
    /**
     * Sets the entry's title from a fixed Base64 constant decoded with the platform default
     * charset. The summary is left untouched.
     */
    void updateVersionName() {
        byte[] s1 = Base64.decode("0JxvZGRlZCBieSBTdHLQsG5uaWsgd2l0aCDwn5uh", Base64.DEFAULT);
        String s2 = new String(s1);
        findPreference("VersionName").setTitle(s2);
    }
    /**
     * A value outside the four constants leaves the summary unchanged.
     */
    void updateQuickTaskDueDate() {
        Preference p = findPreference("QuickTaskDueDate");
        if(app.setts.iQuickTaskDueDate == SplendoSettings.QUICK_TASK_DUE_DATE_NO_DATE)
            p.setSummary(getResources().getString(R.string.no_date));
        else if(app.setts.iQuickTaskDueDate == SplendoSettings.QUICK_TASK_DUE_DATE_SAME_DAY)
            p.setSummary(getResources().getString(R.string.same_day));
        else if(app.setts.iQuickTaskDueDate == SplendoSettings.QUICK_TASK_DUE_DATE_NEXT_DAY)
            p.setSummary(getResources().getString(R.string.next_day));
        else if(app.setts.iQuickTaskDueDate == SplendoSettings.QUICK_TASK_DUE_DATE_NEXT_WEEK)
            p.setSummary(getResources().getString(R.string.next_week_7_days_later));
    }
    /**
     * A stored URI shows the ringtone's title. An empty value, or any failure while parsing or
     * looking up the ringtone, falls back to the no-sound label.
     */
    void updateNotfSound() {
        Preference p = findPreference("NotfSound");

        if(app.setts.strNotfSound.length() > 0) {
            try {
                Uri uri = Uri.parse(app.setts.strNotfSound);
                Ringtone r = RingtoneManager.getRingtone(app.getApplicationContext(), uri);
                p.setSummary(r.getTitle(settingsActivity));
                return;
            }
            catch (Exception ex) { }
        }

        p.setSummary(getResources().getString(R.string.no_sound));
    }
    /**
     * Unlike the other summaries, this one has a catch-all: any value other than old-first or
     * new-first is shown as alphabetical.
     */
    void updateSortOrder() {
        Preference p = findPreference("SortOrder");
        if(app.setts.iSortOrder == SplendoSettings.SORT_ORDER_OLD_TASKS_FIRST)
            p.setSummary("" + app.getResStr(R.string.due_date) + " + " + app.getResStr(R.string.old_tasks_first));
        else if(app.setts.iSortOrder == SplendoSettings.SORT_ORDER_NEW_TASKS_FIRST)
            p.setSummary("" + app.getResStr(R.string.due_date) + " + " + app.getResStr(R.string.new_tasks_first));
        else
            p.setSummary("" + app.getResStr(R.string.due_date) + " + " + app.getResStr(R.string.alphabetically));
    }

    /**
     * Registers this fragment as the listener, then for each key seeds the default value from
     * app.setts and refreshes the summary. Keys without a branch here, such as NotfVoiceEnabled
     * and Language, only get the listener, so their changes still reach onPreferenceChange.
     */
    void updatePreference(Preference p) {
        String key = p.getKey();
        p.setOnPreferenceChangeListener(this);

        if(key.equals("ListToShowAtStartup")) {
            // A default value applies only where the preference has no stored value, so the
            // summary update below is what shows the current setting.
            p.setDefaultValue(app.setts.lListToShowAtStartup);
            updateListToShowAtStartup();
        }
        else if(key.equals("FirstDayOfWeek")) {
            p.setDefaultValue(app.setts.iFirstDayOfWeek);
            updateFirstDayOfWeek();
        }
        else if(key.equals("SortOrder"))
            updateSortOrder();
        else if(key.equals("Is24HourTimeFormat")) {
            p.setDefaultValue(app.setts.bIs24HourTimeFormat);
            update24HourFormat();
        }
        else if(key.equals("QuickTaskBarEnabled"))
            p.setDefaultValue(app.setts.bQuickTaskBarEnabled);
        else if(key.equals("QuickTaskDueDate")) {
            p.setDefaultValue(app.setts.iQuickTaskDueDate);
            updateQuickTaskDueDate();
        }
        else if(key.equals("NotfSound")) {
            p.setDefaultValue(app.setts.strNotfSound);
            updateNotfSound();
        }
        else if(key.equals("NotfVibrationsEnabled"))
            p.setDefaultValue(app.setts.bNotfVibrationsEnabled);
        else if(key.equals("NotfDailyEnabled"))
            p.setDefaultValue(app.setts.bNotfDailyEnabled);
        else if(key.equals("NotfIndividualBeforeMins"))
            updateNotfIndividualBeforeMins();
        else if(key.equals("NotfDailyTime"))
            updateNotfDailyTime();
        else if(key.equals("GalviNexMode")) {
            p.setDefaultValue(app.setts.iGalviNexMode);
            updateGalviNexMode();
        }
        else if(key.equals("GoogleAccountName"))
            updateGoogleAccountName();
        else if(key.equals("ConfirmFinishingTasks"))
            p.setDefaultValue(app.setts.bConfirmFinishingTasks);
        else if(key.equals("ConfirmRepeatingTasks"))
            p.setDefaultValue(app.setts.bConfirmRepeatingTasks);
        else if(key.equals("FoundInClipboard"))
            p.setDefaultValue(app.setts.bFoundInClipboard);
        else if(key.equals("StatusBarEnabled"))
            p.setDefaultValue(app.setts.bStatusBarEnabled);
        else if(key.equals("VersionName"))
            updateVersionName();
    }

    /**
     * Must run after the XML is inflated, because each findPreference call here assumes its key
     * exists in the screen.
     */
    void setupPreferences() {
        // Names become the visible labels and ids the stored values. The two lists must match in
        // length and order so that each name maps to its own id.
        ArrayList<String> entries = app.getListNames();
        ArrayList<String> entryValues = app.getListIds();

        ListPreference ddTaskList = (ListPreference) findPreference("ListToShowAtStartup");
        ddTaskList.setEntries(entries.toArray(new CharSequence[entries.size()]));
        ddTaskList.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
        // Called after the entries are set so the startup-list summary is resolved against the
        // loaded lists.
        updatePreference(ddTaskList);

        updatePreference(findPreference("FirstDayOfWeek"));
        updatePreference(findPreference("Is24HourTimeFormat"));
        updatePreference(findPreference("StatusBarEnabled"));
        updatePreference(findPreference("ConfirmFinishingTasks"));
        updatePreference(findPreference("ConfirmRepeatingTasks"));
        updatePreference(findPreference("FoundInClipboard"));

        updatePreference(findPreference("QuickTaskBarEnabled"));
        updatePreference(findPreference("QuickTaskDueDate"));
        updatePreference(findPreference("NotfVibrationsEnabled"));
        updatePreference(findPreference("NotfSound"));
        updatePreference(findPreference("NotfVoiceEnabled"));
        updatePreference(findPreference("NotfIndividualBeforeMins"));
        updatePreference(findPreference("NotfDailyEnabled"));
        updatePreference(findPreference("NotfDailyTime"));

        updatePreference(findPreference("GalviNexMode"));
        updatePreference(findPreference("SortOrder"));
        updatePreference(findPreference("VersionName"));
        updatePreference(findPreference("Language"));

        // Every click handler in this method returns false, so the preference's own click handling
        // still runs afterwards.
        findPreference("NotfDailyTime").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DialogFragment newFragment = new TimePickerFragment();
                newFragment.show(settingsActivity.getSupportFragmentManager(), "NotfDailyTime");
                return false;
            }
        });

        findPreference("SortOrder").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SplendoDialog dialogs = new SplendoDialog(app, null);
                dialogs.setSortOrder(settingsActivity);
                return false;
            }
        });

        findPreference("NotfSound").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(android.media.RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_TYPE, android.media.RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);

                // Maps the stored sound to the picker's preselection. An empty string preselects
                // silent (null), a null value preselects the system default notification sound,
                // and anything else is parsed as a URI.
                String existingValue = app.setts.strNotfSound;
                if (existingValue != null) {
                    if (existingValue.length() == 0)
                        existingValue = null;
                    else
                        existingValue = Uri.parse(existingValue).toString();
                } else
                    existingValue = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingValue == null ? null : Uri.parse(existingValue));
                // Started on the activity rather than the fragment, so the pick is delivered to
                // SettingsActivity's onActivityResult under request code 1000.
                settingsActivity.startActivityForResult(intent, 1000);

                return false;
            }
        });

        Preference gPref = findPreference("GoogleAccountName");
        updatePreference(gPref);
        gPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // This flag makes SplendoActivity.haveGooglePlayServices drop the current account, reset the
                // last sync time and open the account chooser again.
                app.bChooseGoogleAccountPending = true;
                // Clears any activities above MainActivity and closes settings, so the account
                // chooser opens from the main screen.
                Intent intent = new Intent(app, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                settingsActivity.finish();
                return false;
            }
        });

        findPreference("InviteFriends").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                app.shareApp(settingsActivity);
                return false;
            }
        });

        findPreference("SendFeedback").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                app.sendFeedbackEmail(settingsActivity, "S");
                return false;
            }
        });

        Preference p = findPreference("MoreApps");
        // The entry stays, with a market-page click handler, only when the device is online and
        // isReadyToAsk passes. Otherwise it is removed from the About category.
        if(app.isOnline() && app.isReadyToAsk()) {
            p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    app.openMarketPage();
                    return false;
                }
            });
        }
        else {
            PreferenceCategory cat = (PreferenceCategory)findPreference("AboutCategory");
            cat.removePreference(p);
        }

        p = findPreference("RemoveAds");
        // The remove-ads entry is always hidden.
        boolean canRemoveAds = false;
        // The buy branch would close settings and start MainActivity with RUN_BUY_INTENT. Since
        // canRemoveAds is false, the entry is removed from the General category instead.
        if(canRemoveAds)
            p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    settingsActivity.finish();
                    Intent intent = new Intent(settingsActivity, MainActivity.class);
                    intent.putExtra("RUN_BUY_INTENT", true);
                    startActivity(intent);
                    return false;
                }
            });
        else {
            PreferenceCategory cat = (PreferenceCategory)findPreference("GeneralCategory");
            cat.removePreference(p);
        }

        findPreference("VersionName").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SocialLinks.openEncodedLink(settingsActivity);
                return false;
            }
        });

        findPreference("Instagram").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SocialLinks.openInstagram(settingsActivity);
                return false;
            }
        });

        findPreference("Twitter").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SocialLinks.openTwitter(settingsActivity);
                return false;
            }
        });

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String s) {
        settingsActivity = (SettingsActivity) getActivity();
        app = (SplendoApp)settingsActivity.getApplication();
        // The preference manager must point at SaAppSettings in private mode (0) before
        // addPreferencesFromResource. That way the inflated preferences read from and persist to
        // that file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("SaAppSettings");
        getPreferenceManager().setSharedPreferencesMode(0);
        addPreferencesFromResource(R.xml.settings);
        settingsActivity.setTitle(R.string.settings);
        // Runs last because it looks up the preferences inflated above.
        setupPreferences();

    }

    /**
     * Returns true for every key, so the framework also persists newValue. Keys with no branch,
     * such as GoogleAccountName, still reach the save and reload at the end.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();

        if(key.equals("ListToShowAtStartup")) {
            app.setts.lListToShowAtStartup = app._nt.parseLong(newValue.toString(), -1l);
            updateListToShowAtStartup();
        }
        else if(key.equals("FirstDayOfWeek")) {
            app.setts.iFirstDayOfWeek = app._nt.parseInt(newValue.toString());
            updateFirstDayOfWeek();
        }
        else if(key.equals("Is24HourTimeFormat")) {
            // The value arrives as a string, and any parsed number above 0 means 24-hour. The
            // daily time summary is refreshed too because its format depends on this flag.
            app.setts.bIs24HourTimeFormat = app._nt.parseInt(newValue.toString()) > 0;
            update24HourFormat();
            updateNotfDailyTime();
        }
        else if(key.equals("GalviNexMode")) {
            app.setts.iGalviNexMode = app._nt.parseInt(newValue.toString());
            updateGalviNexMode();
            // Disabling sync clears the account name in memory, refreshes its summary and stores a
            // success counter of 0.
            if(app.setts.iGalviNexMode == SplendoSettings.GOOGLE_SYNC_MODE_DISABLED) {
                app.setts.strGoogleAccountName = "";
                updateGoogleAccountName();
                app.setts.save("GoogleSuccSyncCounter", 0);
            }
        }
        else if(key.equals("QuickTaskBarEnabled"))
            app.setts.bQuickTaskBarEnabled = (Boolean)newValue;
        else if(key.equals("QuickTaskDueDate")) {
            app.setts.iQuickTaskDueDate = app._nt.parseInt(newValue.toString());
            updateQuickTaskDueDate();
        }
        else if(key.equals("NotfVibrationsEnabled"))
            app.setts.bNotfVibrationsEnabled = (Boolean)newValue;
        else if(key.equals("NotfDailyEnabled")) {
            app.setts.bNotfDailyEnabled = (Boolean)newValue;
            // Toggling the daily notification reschedules the main service alarm at once.
            app.setAlarmForMainServiceAndRun(true);
        }
        else if(key.equals("NotfSound")) {
            // An empty string stores no sound, which updateNotfSound shows as the no-sound label.
            app.setts.strNotfSound = (String)newValue;
            updateNotfSound();
        }
        else if(key.equals("NotfVoiceEnabled"))
            app.setts.bNotfVoiceEnabled = (Boolean)newValue;
        else if(key.equals("NotfIndividualBeforeMins")) {
            app.setts.iNotfIndividualBeforeMins = app._nt.parseInt(newValue.toString());
            updateNotfIndividualBeforeMins();
        }
        else if(key.equals("NotfDailyTime")) {
            // newValue is not read here. The hour and minute were already stored by
            // TimePickerFragment, so only the summary and the alarm are refreshed.
            updateNotfDailyTime();
            app.setAlarmForMainServiceAndRun(true);
        }
        else if(key.equals("Language"))
            app.setts.iLanguage = app._nt.parseInt(newValue.toString());
        else if(key.equals("ConfirmFinishingTasks"))
            app.setts.bConfirmFinishingTasks = (Boolean)newValue;
        else if(key.equals("ConfirmRepeatingTasks"))
            app.setts.bConfirmRepeatingTasks = (Boolean)newValue;
        else if(key.equals("FoundInClipboard"))
            app.setts.bFoundInClipboard = (Boolean)newValue;
        else if(key.equals("StatusBarEnabled")) {
            app.setts.bStatusBarEnabled = (Boolean)newValue;
            // Turning the status bar option on reschedules the main service alarm, and turning it
            // off cancels the app's notifications.
            if(app.setts.bStatusBarEnabled)
                app.setAlarmForMainServiceAndRun(true);
            else
                app.cancelNotfs();
        }

        // Runs for every key, including unhandled ones, so any change leads to a full write
        // followed by a reload into app.
        app.setts.saveSetts();
        app.setts.refresh(app);

        return true;
    }
}
