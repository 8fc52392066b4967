/*
 * Robolectric tests for the ongoing status-bar summary, the daily summary, per-task reminders and
 * the home-screen widget list. Each test seeds tasks through the base class's add, then drives the
 * app in one of two ways: by refreshing its lists, or by firing its repeating alarm through the
 * shadow alarm manager. Results are read back from the shadow notification manager or from widget
 * rows rendered into real views. A row's fill-in intent is pulled out by reflection so that a
 * click can be replayed into MainActivity as its launch extras.
 */
package com.cyvania.splendo;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.cyvania.splendo.types.SplendoTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsWidgetTest extends TestBase {

    NotificationManager nm() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Fires the alarm that the app scheduled, as the device does each minute. */
    void fireAlarm() {
        ShadowAlarmManager am = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Peeking leaves the alarm scheduled, so a second call simulates the next tick. The
        // interval check fails the test unless the app scheduled a one-minute repeating alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
        assertEquals(60000, alarm.interval);
        am.fireAlarm(alarm);
        // Runs posted work so callers can assert right after the alarm fires.
        idle();
    }

    /**
     * Joins title and text, for example "2 tasks / 1 overdue". A missing extra prints as "null".
     */
    static String text(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void statusBarShowsTodaysAndOverdueCounts() {
        // One task is due a day ago and two are due at today's end. The summary therefore counts
        // the two due today apart from the one overdue.
        add("late", 0, System.currentTimeMillis() - DAY, false, 0);
        add("tonight", 0, app()._dt.getDayEnd(System.currentTimeMillis()), false, 0);
        add("done", 0, app()._dt.getDayEnd(System.currentTimeMillis()), false, 0);
        app().refreshLists();
        Notification n = shadowOf(nm()).getNotification(SplendoConfig.ONGOING_NOTF_ID);
        assertEquals("2 tasks / 1 overdue", text(n));
        // An ongoing notification cannot be dismissed by the user, so the summary stays in the
        // status bar.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void dailySummaryComesOnceAtTheSetTime() {
        long lNow = System.currentTimeMillis();
        add("Tonight", 0, app()._dt.getDayEnd(lNow), false, 0);
        add("Tomorrow", 0, app()._dt.getDayEnd(lNow) + DAY, false, 0);
        java.util.GregorianCalendar gc = new java.util.GregorianCalendar();
        // Setting the daily time to the current hour and minute, with the last run just before
        // this minute began, makes the next alarm run find the daily time newly reached.
        app().setts.iNotfDailyHour = gc.get(java.util.GregorianCalendar.HOUR_OF_DAY);
        app().setts.iNotfDailyMinute = gc.get(java.util.GregorianCalendar.MINUTE);
        app().setts.lLastNotfsExecMillis = app()._dt.getMinuteStart(lNow) - 1;
        fireAlarm();
        // Only the task due tonight is summarised; the one due tomorrow is left out.
        assertEquals("1 tasks / Tonight", text(shadowOf(nm()).getNotification(MainService.DAILY_NOTF_ID)));
        nm().cancelAll();
        // A second run in the same minute must not post the summary again, even after everything
        // was cancelled.
        fireAlarm();
        assertNull(shadowOf(nm()).getNotification(MainService.DAILY_NOTF_ID));
    }

    @Test
    public void reminderComesOnceBeforeTheDueTimeWithSoundVibrationAndVoice() {
        long lNow = System.currentTimeMillis();
        // With a 15-minute lead, this task's reminder time is now minus 5 minutes, which lies
        // after the last run (now minus 6) and not after now, so it fires. The second task's
        // reminder time is now plus 15 minutes, so it does not.
        SplendoTask st = add("Take pills", 0, lNow + 10 * 60000, true, 0);
        add("Later pills", 0, lNow + 30 * 60000, true, 0);
        app().setts.iNotfIndividualBeforeMins = 15;
        app().setts.bNotfVoiceEnabled = true;
        app().setts.lLastNotfsExecMillis = lNow - 6 * 60000;
        fireAlarm();
        // The one reminder plus the ongoing summary.
        assertEquals(1 + 1, shadowOf(nm()).size());
        // The reminder is posted under the task id cast to int.
        Notification n = shadowOf(nm()).getNotification((int) st.lID);
        assertEquals("Take pills", n.extras.getString(Notification.EXTRA_TITLE));
        // Sound and vibration are checked on the notification's channel, where they are set on
        // channel-based Android versions.
        assertEquals(Uri.parse(app().setts.strNotfSound), nm().getNotificationChannel(n.getChannelId()).getSound());
        assertTrue(nm().getNotificationChannel(n.getChannelId()).shouldVibrate());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TaskActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(st.lID, tap.getLongExtra("EDIT_TASK_ID", 0));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Speech only happens after the engine reports a successful init, so that callback is
        // triggered by hand here.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Take pills", shadowOf(tts).getLastSpokenText());

        fireAlarm();
        // The count stays at two, so the reminder is not posted a second time.
        assertEquals(2, shadowOf(nm()).size());
        st.bDone = true;
        SplendoDB db = new SplendoDB(app());
        db.open();
        // Saving the task as done must cancel its reminder.
        db.updateTask(st, true);
        db.close();
        assertNull(shadowOf(nm()).getNotification((int) st.lID));
    }

    RemoteViewsService.RemoteViewsFactory factory() {
        // Runs the service through creation; the empty intent is enough to get the list factory.
        WidgetService service = Robolectric.setupService(WidgetService.class);
        return service.onGetViewFactory(new Intent());
    }

    /** A row as the widget host shows it: a collection child, which keeps its fill-in intent. */
    View row(RemoteViewsService.RemoteViewsFactory f, int pos) throws Exception {
        RemoteViews rv = f.getViewAt(pos);
        RemoteViews.class.getMethod("addFlags", int.class).invoke(rv, 2);
        // Inflates the remote views into a real view under a throwaway parent so the children can
        // be read.
        return rv.apply(app(), new FrameLayout(app()));
    }

    static Intent fillIn(View row) throws Exception {
        // The fill-in intent is held as a tag under an internal resource id, and the intent itself
        // sits in a private field of that tag object.
        Object response = row.getTag(Class.forName("com.android.internal.R$id").getField("fillInIntent").getInt(null));
        java.lang.reflect.Field f = response.getClass().getDeclaredField("mFillIntent");
        f.setAccessible(true);
        return (Intent) f.get(response);
    }

    @Test
    public void widgetListsUndoneTasksAndTheirRowsOpenTheRightScreens() throws Exception {
        // One task is overdue by a day and one has no due date; both are undone.
        SplendoTask late = add("Late", 0, System.currentTimeMillis() - DAY, false, 0);
        add("Someday", 0, 0, false, 0);
        app().refreshLists();
        RemoteViewsService.RemoteViewsFactory f = factory();
        assertEquals(2, f.getCount());
        View v = row(f, 0);
        assertEquals("Late", ((TextView) v.findViewById(R.id.wlTaskName)).getText().toString());
        // An overdue task's info line reads "Yesterday" in red.
        assertEquals("Yesterday", ((TextView) v.findViewById(R.id.wlInfo)).getText().toString());
        assertEquals(app().getResColor(R.color.Red), ((TextView) v.findViewById(R.id.wlInfo)).getCurrentTextColor());
        Intent click = fillIn(v);
        assertEquals(late.lID, click.getLongExtra("EDIT_TASK_ID", 0));

        // The row's click extras become MainActivity's launch extras, and MainActivity forwards
        // them to TaskActivity for that task.
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtras(click)).setup();
        Intent opened = shadowOf(ctl.get()).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(late.lID, opened.getLongExtra("EDIT_TASK_ID", 0));
        // After recreation nothing is started again, so the forwarded extra acts only once.
        assertNull(shadowOf(ctl.recreate().get()).getNextStartedActivity());

        // Sixty more tasks make 62 in all. The widget shows 50 task rows plus a "more" row, 51 in
        // total, and 62 - 50 = 12 gives "+12 tasks".
        for (int i = 0; i < 60; i++)
            add("t" + i, 0, 0, false, 0);
        app().refreshLists();
        assertEquals(51, f.getCount());
        v = row(f, 50);
        assertEquals("+12 tasks", ((TextView) v.findViewById(R.id.wlMoreItem)).getText().toString());
        click = fillIn(v);
        assertTrue(click.getBooleanExtra("WIDGET_LIST_ITEM_MORE_CLICKED", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtras(click)).setup().get();
        // The "more" row's click opens MainActivity itself and starts no further screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
