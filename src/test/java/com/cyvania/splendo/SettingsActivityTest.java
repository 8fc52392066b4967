/*
 * Robolectric tests for the settings screen: preference summaries, saving and applying choices,
 * the sort-order, daily-time and sound dialogs, sync account handling, the status-bar switch and
 * the about entries. Each test builds SettingsActivity through settings() and works on preferences
 * found in its fragSetts fragment. It then checks the summary shown on screen and a newly
 * constructed SplendoSettings, which the tests use as the stored copy. Some tests preset
 * app().setts before building the activity so that the screen starts from that state.
 */
package com.cyvania.splendo;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.preference.ListPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends TestBase {

    SettingsActivity settings() {
        SettingsActivity act = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lets work posted during setup finish before tests read summaries.
        idle();
        return act;
    }

    String summary(SettingsActivity act, String key) {
        // Concatenating with "" turns a null summary into "null" rather than throwing.
        return "" + act.fragSetts.findPreference(key).getSummary();
    }

    /** As the list preference does it: the listener, then the stored value. */
    void choose(SettingsActivity act, String key, String value) {
        ListPreference p = (ListPreference) act.fragSetts.findPreference(key);
        // The value is stored only when the listener accepts it, so a listener that returns false
        // leaves the preference unchanged.
        if (p.callChangeListener(value))
            p.setValue(value);
    }

    @Test
    public void everyPreferenceShowsItsSummary() {
        SettingsActivity act = settings();
        // Defaults on a fresh install, checked against the text each preference shows.
        assertEquals("All", summary(act, "ListToShowAtStartup"));
        assertEquals(7, ((ListPreference) act.fragSetts.findPreference("ListToShowAtStartup")).getEntries().length);
        assertEquals("Sunday", summary(act, "FirstDayOfWeek"));
        assertEquals("12-hour", summary(act, "Is24HourTimeFormat"));
        assertEquals("No date", summary(act, "QuickTaskDueDate"));
        assertEquals("Disabled", summary(act, "GalviNexMode"));
        assertEquals("Not set", summary(act, "GoogleAccountName"));
        assertEquals("At due time", summary(act, "NotfIndividualBeforeMins"));
        assertEquals("8:00 AM", summary(act, "NotfDailyTime"));
        assertEquals("Due date + alphabetically", summary(act, "SortOrder"));
        // With default settings these entries are absent. The about test finds MoreApps after
        // setting the first launch eight days back.
        assertNull(act.fragSetts.findPreference("RemoveAds"));
        assertNull(act.fragSetts.findPreference("MoreApps"));
    }

    @Test
    public void changesAreSavedAndApplied() {
        SettingsActivity act = settings();
        // Index 5 of the list spinner entries is "Work". The startup list is chosen by its id
        // written as a string.
        long lWork = app().listTaskLists.get(5).lID;
        choose(act, "ListToShowAtStartup", "" + lWork);
        choose(act, "Is24HourTimeFormat", "1");
        choose(act, "QuickTaskDueDate", "3");
        choose(act, "NotfIndividualBeforeMins", "15");
        choose(act, "Language", "1");
        // Clicking the check box turns the default off into on.
        act.fragSetts.findPreference("ConfirmFinishingTasks").performClick();
        assertEquals("Work", summary(act, "ListToShowAtStartup"));
        assertEquals("24-hour", summary(act, "Is24HourTimeFormat"));
        assertEquals("Next week (7 days later)", summary(act, "QuickTaskDueDate"));
        assertEquals("15 minutes", summary(act, "NotfIndividualBeforeMins"));
        // The 24-hour choice also changes how the daily time is shown, from "8:00 AM" to "8:00".
        assertEquals("8:00", summary(act, "NotfDailyTime"));

        SplendoSettings stored = new SplendoSettings(app());
        assertEquals(lWork, stored.lListToShowAtStartup);
        assertTrue(stored.bIs24HourTimeFormat);
        assertEquals(3, stored.iQuickTaskDueDate);
        assertEquals(15, stored.iNotfIndividualBeforeMins);
        assertEquals(1, stored.iLanguage);
        assertTrue(stored.bConfirmFinishingTasks);

        Robolectric.buildActivity(MainActivity.class).setup();
        // A new MainActivity opens the chosen startup list as the current list.
        assertEquals("Work", app().getListName(app().lCurrentTaskListID));
    }

    @Test
    public void sortOrderDailyTimeAndSoundAreChosenInTheirDialogs() {
        SettingsActivity act = settings();
        act.fragSetts.findPreference("SortOrder").performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Choosing a radio button saves order 2 and closes the dialog without a confirm button.
        d.findViewById(R.id.rbNewTasksFirst).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(2, new SplendoSettings(app()).iSortOrder);
        assertEquals("Due date + new tasks first", summary(act, "SortOrder"));

        app().setts.lLastNotfsExecMillis = 1;
        act.fragSetts.findPreference("NotfDailyTime").performClick();
        idle();
        TimePickerDialog tpd = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tpd.updateTime(7, 30);
        // The time set on the picker is saved only when the positive button is pressed.
        tpd.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("7:30 AM", summary(act, "NotfDailyTime"));
        assertEquals(7, new SplendoSettings(app()).iNotfDailyHour);
        assertEquals(30, new SplendoSettings(app()).iNotfDailyMinute);
        // the notifications were rescheduled and run for the new time
        assertTrue(app().setts.lLastNotfsExecMillis > 1);

        act.fragSetts.findPreference("NotfSound").performClick();
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // A null picked ringtone means silence: it is stored as an empty string and the summary
        // reads "No sound".
        shadowOf(act).receiveResult(picker, SettingsActivity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (Uri) null));
        assertEquals("", new SplendoSettings(app()).strNotfSound);
        assertEquals("No sound", summary(act, "NotfSound"));
    }

    @Test
    public void syncOffClearsTheAccountAndTheAccountEntryReturnsToPickOne() {
        app().setts.strGoogleAccountName = "me@example.com";
        app().setts.saveSetts();
        SettingsActivity act = settings();
        assertEquals("me@example.com", summary(act, "GoogleAccountName"));
        // Switching this mode on and back off clears the stored account and its summary.
        choose(act, "GalviNexMode", "1");
        choose(act, "GalviNexMode", "0");
        assertEquals("Not set", summary(act, "GoogleAccountName"));
        assertEquals("", new SplendoSettings(app()).strGoogleAccountName);

        act.fragSetts.findPreference("GoogleAccountName").performClick();
        // The account is picked in MainActivity: the entry sets a pending flag, starts
        // MainActivity and finishes settings.
        assertTrue(app().bChooseGoogleAccountPending);
        assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void statusBarSwitchRemovesAndBringsBackTheSummary() {
        SettingsActivity act = settings();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The ongoing summary is already posted when settings open with defaults.
        assertNotNull(shadowOf(nm).getNotification(SplendoConfig.ONGOING_NOTF_ID));
        // Each click flips the switch, removing and then restoring the notification.
        act.fragSetts.findPreference("StatusBarEnabled").performClick();
        assertNull(shadowOf(nm).getNotification(SplendoConfig.ONGOING_NOTF_ID));
        act.fragSetts.findPreference("StatusBarEnabled").performClick();
        assertNotNull(shadowOf(nm).getNotification(SplendoConfig.ONGOING_NOTF_ID));
    }

    @Test
    public void aboutSharesSendsFeedbackAndOpensLinks() {
        // A first launch eight days ago makes the MoreApps entry appear.
        app().setts.lFirstRegisteredLaunchMillis = System.currentTimeMillis() - 8 * DAY;
        SettingsActivity act = settings();
        act.fragSetts.findPreference("InviteFriends").performClick();
        // Share and feedback go through a chooser, whose EXTRA_INTENT holds the real send intent.
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        act.fragSetts.findPreference("SendFeedback").performClick();
        Intent mail = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        act.fragSetts.findPreference("MoreApps").performClick();
        // This link is started from the application context, so it is read from the app's shadow
        // rather than the activity's.
        assertEquals(SplendoConfig.WWW_CYVANIA, shadowOf(app()).getNextStartedActivity().getDataString());
        for (String key : new String[]{"VersionName", "Instagram", "Twitter"}) {
            act.fragSetts.findPreference(key).performClick();
            // The key is the assertion message, so a failure names the entry.
            assertEquals(key, Intent.ACTION_VIEW, shadowOf(act).getNextStartedActivity().getAction());
        }
    }
}
