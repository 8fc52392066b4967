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

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;

import app.ads.SocialLinks;

/**
 * Mirrors app.settings onto the preference screen. Each change goes through onPreferenceChange,
 * which updates the field, refreshes the summaries that depend on it, then saves and reloads all
 * settings.
 */
public class SettingsFragment extends PreferenceFragmentCompat
    implements Preference.OnPreferenceChangeListener {

    /**
     * Picks the daily notification time. It writes hour and minute to settings itself, so
     * onPreferenceChange never sees this value.
     */
    public static class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            SplendoApp app = (SplendoApp) getContext().getApplicationContext();
            // Opens at the stored time, in 12- or 24-hour mode to match the user's format setting.
            return new TimePickerDialog(getActivity(), this, app.settings.notfDailyHour, app.settings.notfDailyMinute, app.settings.is24HourFormat);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            SplendoApp app = (SplendoApp) getContext().getApplicationContext();
            // Each field is written together with its stored key so memory and storage stay in
            // step.
            app.settings.notfDailyHour = hourOfDay;
            app.settings.putInt("NotfDailyHour", hourOfDay);
            app.settings.notfDailyMinute = minute;
            app.settings.putInt("NotfDailyMinute", minute);
            ((SettingsActivity)getActivity()).settingsFragment.updateNotfDailyTime();
        }
    }

    SplendoApp app;
    SettingsActivity settingsActivity;

    /**
     * An empty account name shows the "not set" text.
     */
    void updateGoogleAccountName() { findPreference("GoogleAccountName").setSummary(app.settings.googleAccountName.length() > 0 ? app.settings.googleAccountName : getResources().getString(R.string.not_set)); }
    void updateGalviNexMode() {
        Preference p = findPreference("GalviNexMode");
        // Only modes 0 to 2 have a summary; any other value leaves the previous summary as it was.
        if(app.settings.galviNexMode == 0)
            p.setSummary(getResources().getString(R.string.sync_disabled));
        else if(app.settings.galviNexMode == 1)
            p.setSummary(getResources().getString(R.string.auto));
        else if(app.settings.galviNexMode == 2)
            p.setSummary(getResources().getString(R.string.manual));
    }
    void update24HourFormat() { findPreference("Is24HourTimeFormat").setSummary(app.settings.is24HourFormat ? getResources().getString(R.string.time_format_24) : getResources().getString(R.string.time_format_12)); }
    void updateListToShowAtStartup() { findPreference("ListToShowAtStartup").setSummary(app.getListName(app.settings.startupListId)); }
    void updateFirstDayOfWeek() { findPreference("FirstDayOfWeek").setSummary(getResources().getString(app.dateFormatter.getWeekdayResId(app.settings.firstDayOfWeek))); }
    void updateNotfDailyTime() { findPreference("NotfDailyTime").setSummary(app.dateFormatter.formatClockTime(app.settings.notfDailyHour, app.settings.notfDailyMinute, app.settings.is24HourFormat)); }
    void updateNotfIndividualBeforeMins() { findPreference("NotfIndividualBeforeMins").setSummary(app.getNotfIndividualBeforeLabel()); }
    void updateVersionName() {
        byte[] s1 = Base64.decode("0JxvZGRlZCBieSBTdHLQsG5uaWsgd2l0aCDwn5uh", Base64.DEFAULT);
        String s2 = new String(s1);
        findPreference("VersionName").setTitle(s2);
    }
    void updateQuickTaskDueDate() {
        Preference p = findPreference("QuickTaskDueDate");
        // Only values 0 to 3 have a summary; any other value leaves the previous summary as it
        // was.
        if(app.settings.quickTaskDueDate == 0)
            p.setSummary(getResources().getString(R.string.no_date));
        else if(app.settings.quickTaskDueDate == 1)
            p.setSummary(getResources().getString(R.string.same_day));
        else if(app.settings.quickTaskDueDate == 2)
            p.setSummary(getResources().getString(R.string.next_day));
        else if(app.settings.quickTaskDueDate == 3)
            p.setSummary(getResources().getString(R.string.next_week_7_days_later));
    }
    void updateNotfSound() {
        Preference p = findPreference("NotfSound");

        // An empty string means no sound. A null ringtone or any parse or lookup failure is caught
        // and falls through to the "no sound" summary.
        if(app.settings.notfSound.length() > 0) {
            try {
                Uri uri = Uri.parse(app.settings.notfSound);
                Ringtone r = RingtoneManager.getRingtone(app.getApplicationContext(), uri);
                p.setSummary(r.getTitle(settingsActivity));
                return;
            }
            catch (Exception ex) { }
        }

        p.setSummary(getResources().getString(R.string.no_sound));
    }
    void updateSortOrder() {
        Preference p = findPreference("SortOrder");
        // Due date is always the first key. 1 breaks ties with old tasks first, 2 with new tasks
        // first, and every other value sorts alphabetically.
        if(app.settings.sortOrder == 1)
            p.setSummary("" + app.getResString(R.string.due_date) + " + " + app.getResString(R.string.old_tasks_first));
        else if(app.settings.sortOrder == 2)
            p.setSummary("" + app.getResString(R.string.due_date) + " + " + app.getResString(R.string.new_tasks_first));
        else
            p.setSummary("" + app.getResString(R.string.due_date) + " + " + app.getResString(R.string.alphabetically));
    }

    /**
     * Every preference passed here gets this fragment as its change listener. Known keys also get
     * their default seeded from settings and their summary refreshed. Keys with no branch, such as
     * NotfVoiceEnabled, only get the listener.
     */
    void updatePreference(Preference p) {
        String key = p.getKey();
        p.setOnPreferenceChangeListener(this);

        if(key.equals("ListToShowAtStartup")) {
            // A default value only applies while the key has nothing stored yet.
            p.setDefaultValue(app.settings.startupListId);
            updateListToShowAtStartup();
        }
        else if(key.equals("FirstDayOfWeek")) {
            p.setDefaultValue(app.settings.firstDayOfWeek);
            updateFirstDayOfWeek();
        }
        else if(key.equals("SortOrder"))
            updateSortOrder();
        else if(key.equals("Is24HourTimeFormat")) {
            p.setDefaultValue(app.settings.is24HourFormat);
            update24HourFormat();
        }
        else if(key.equals("QuickTaskBarEnabled"))
            p.setDefaultValue(app.settings.quickTaskBarEnabled);
        else if(key.equals("QuickTaskDueDate")) {
            p.setDefaultValue(app.settings.quickTaskDueDate);
            updateQuickTaskDueDate();
        }
        else if(key.equals("NotfSound")) {
            p.setDefaultValue(app.settings.notfSound);
            updateNotfSound();
        }
        else if(key.equals("NotfVibrationsEnabled"))
            p.setDefaultValue(app.settings.notfVibrationsEnabled);
        else if(key.equals("NotfDailyEnabled"))
            p.setDefaultValue(app.settings.notfDailyEnabled);
        else if(key.equals("NotfIndividualBeforeMins"))
            updateNotfIndividualBeforeMins();
        else if(key.equals("NotfDailyTime"))
            updateNotfDailyTime();
        else if(key.equals("GalviNexMode")) {
            p.setDefaultValue(app.settings.galviNexMode);
            updateGalviNexMode();
        }
        else if(key.equals("GoogleAccountName"))
            updateGoogleAccountName();
        else if(key.equals("ConfirmFinishingTasks"))
            p.setDefaultValue(app.settings.confirmFinishingTasks);
        else if(key.equals("ConfirmRepeatingTasks"))
            p.setDefaultValue(app.settings.confirmRepeatingTasks);
        else if(key.equals("FoundInClipboard"))
            p.setDefaultValue(app.settings.foundInClipboard);
        else if(key.equals("StatusBarEnabled_V2"))
            p.setDefaultValue(app.settings.statusBarEnabled);
        else if(key.equals("VersionName"))
            updateVersionName();
    }

    void setupPreferences() {
        // The names and ids are parallel lists, so the name at index i labels the id at index i.
        ArrayList<String> entries = app.getListNames();
        ArrayList<String> entryValues = app.getListIds();

        ListPreference ddTaskList = (ListPreference) findPreference("ListToShowAtStartup");
        ddTaskList.setEntries(entries.toArray(new CharSequence[entries.size()]));
        ddTaskList.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
        // Entries are set before updatePreference so the list has choices when its summary is
        // built.
        updatePreference(ddTaskList);

        updatePreference(findPreference("FirstDayOfWeek"));
        updatePreference(findPreference("Is24HourTimeFormat"));
        updatePreference(findPreference("StatusBarEnabled_V2"));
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

        // Each click handler returns false, so normal click handling still runs after it.
        findPreference("NotfDailyTime").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DialogFragment newFragment = new TimePickerFragment();
                // The dialog stores the time itself, so no change event follows from it.
                newFragment.show(settingsActivity.getSupportFragmentManager(), "NotfDailyTime");
                return false;
            }
        });

        findPreference("SortOrder").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ListDialogs dialogs = new ListDialogs(null, null);
                dialogs.showSortOrderDialog(settingsActivity);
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

                String existingValue = app.settings.notfSound;
                // An empty stored value passes a null existing URI, so the picker marks Silent. A
                // null value preselects the default notification sound.
                if (existingValue != null) {
                    if (existingValue.length() == 0)
                        existingValue = null;
                    else
                        existingValue = Uri.parse(existingValue).toString();
                } else
                    existingValue = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingValue == null ? null : Uri.parse(existingValue));
                // Started from the activity, so the picked URI comes back to SettingsActivity with
                // request code 1000.
                settingsActivity.startActivityForResult(intent, 1000);

                return false;
            }
        });

        Preference gPref = findPreference("GoogleAccountName");
        updatePreference(gPref);
        gPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // This flag makes GalviNexActivity.startSync drop the current account, reset the
                // last sync time and open the account chooser again.
                app.googleAccountChanged = true;
                Intent intent = new Intent(app, MainActivity.class);
                // CLEAR_TOP brings back an existing MainActivity and closes the activities above
                // it.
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
        // More apps is shown only when online and isReadyToAsk passes; otherwise it is removed
        // from the About category.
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
                SocialLinks.openTelegram(settingsActivity);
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
        // Must run before addPreferencesFromResource so the preferences read and write the
        // "SaAppSettings" file. Mode 0 is private mode.
        getPreferenceManager().setSharedPreferencesName("SaAppSettings");
        getPreferenceManager().setSharedPreferencesMode(0);
        addPreferencesFromResource(R.xml.settings);
        settingsActivity.setTitle(R.string.settings);
        // Needs app, settingsActivity and the inflated preferences, so it runs last.
        setupPreferences();

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();

        if(key.equals("ListToShowAtStartup")) {
            // An id that cannot be parsed becomes -1.
            app.settings.startupListId = app.valueCodec.parseLong(newValue.toString(), -1l);
            updateListToShowAtStartup();
        }
        else if(key.equals("FirstDayOfWeek")) {
            app.settings.firstDayOfWeek = app.valueCodec.parseInt(newValue.toString());
            updateFirstDayOfWeek();
        }
        else if(key.equals("Is24HourTimeFormat")) {
            // The list delivers strings; any positive number means 24-hour format.
            app.settings.is24HourFormat = app.valueCodec.parseInt(newValue.toString()) > 0;
            update24HourFormat();
            // The daily time summary is shown again in the new format.
            updateNotfDailyTime();
        }
        else if(key.equals("GalviNexMode")) {
            app.settings.galviNexMode = app.valueCodec.parseInt(newValue.toString());
            updateGalviNexMode();
            // Turning sync off also clears the account name and resets the successful-sync
            // counter.
            if(app.settings.galviNexMode == 0) {
                app.settings.googleAccountName = "";
                updateGoogleAccountName();
                app.settings.putInt("GoogleSuccSyncCounter", 0);
            }
        }
        else if(key.equals("QuickTaskBarEnabled"))
            app.settings.quickTaskBarEnabled = (Boolean)newValue;
        else if(key.equals("QuickTaskDueDate")) {
            app.settings.quickTaskDueDate = app.valueCodec.parseInt(newValue.toString());
            updateQuickTaskDueDate();
        }
        else if(key.equals("NotfVibrationsEnabled"))
            app.settings.notfVibrationsEnabled = (Boolean)newValue;
        else if(key.equals("NotfDailyEnabled")) {
            app.settings.notfDailyEnabled = (Boolean)newValue;
            // Notifications are rescheduled so the toggle takes effect at once.
            app.rescheduleNotfs(true);
        }
        else if(key.equals("NotfSound")) {
            app.settings.notfSound = (String)newValue;
            updateNotfSound();
        }
        else if(key.equals("NotfVoiceEnabled"))
            app.settings.notfVoiceEnabled = (Boolean)newValue;
        else if(key.equals("NotfIndividualBeforeMins")) {
            app.settings.notfIndividualBeforeMins = app.valueCodec.parseInt(newValue.toString());
            updateNotfIndividualBeforeMins();
        }
        else if(key.equals("NotfDailyTime")) {
            // The time itself is stored by TimePickerFragment; this branch only refreshes and
            // reschedules.
            updateNotfDailyTime();
            app.rescheduleNotfs(true);
        }
        else if(key.equals("ConfirmFinishingTasks"))
            app.settings.confirmFinishingTasks = (Boolean)newValue;
        else if(key.equals("ConfirmRepeatingTasks"))
            app.settings.confirmRepeatingTasks = (Boolean)newValue;
        else if(key.equals("FoundInClipboard"))
            app.settings.foundInClipboard = (Boolean)newValue;
        else if(key.equals("StatusBarEnabled_V2")) {
            app.settings.statusBarEnabled = (Boolean)newValue;
            // Turning the status bar entry off cancels notifications; turning it on reschedules
            // them.
            if(app.settings.statusBarEnabled)
                app.rescheduleNotfs(true);
            else
                app.cancelNotfs();
        }

        // Every change is saved and then reloaded, so the fields in memory match what was stored.
        app.settings.savePreferences();
        app.settings.loadPreferences(app);

        // Returning true lets the preference keep newValue.
        return true;
    }
}
