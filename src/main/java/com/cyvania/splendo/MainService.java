package com.cyvania.splendo;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;

import com.cyvania.kernel.tools.DateTimeTool;
import com.cyvania.splendo.sync.GoogleTasksSynchronizer;
import com.cyvania.splendo.types.SplendoTask;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * The main service, run by the alarm every minute: status bar summary, daily summary, task
 * reminders and the background auto sync.
 */
public class MainService extends BroadcastReceiver {

    static final String CHANNEL_ID = "tasks";
    static final int DAILY_NOTF_ID = SplendoConfig.ONGOING_NOTF_ID + 1;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        run((SplendoApp) ctx.getApplicationContext());
    }

    static void schedule(SplendoApp app) {
        PendingIntent pi = PendingIntent.getBroadcast(app, 0, new Intent(app, MainService.class), PendingIntent.FLAG_IMMUTABLE);
        long lNextMinute = app._dt.getMinuteStart(System.currentTimeMillis()) + DateTimeTool.LONG_VALUE_MINUTE;
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, lNextMinute, DateTimeTool.LONG_VALUE_MINUTE, pi);
    }

    static void run(final SplendoApp app) {
        long lNow = System.currentTimeMillis();
        long lLast = app.setts.lLastNotfsExecMillis > 0 ? app.setts.lLastNotfsExecMillis : lNow;
        showStatusBar(app);

        SplendoDB db = new SplendoDB(app);
        db.open();

        // Daily summary, once when its time of day has come
        GregorianCalendar gc = new GregorianCalendar();
        gc.set(GregorianCalendar.HOUR_OF_DAY, app.setts.iNotfDailyHour);
        gc.set(GregorianCalendar.MINUTE, app.setts.iNotfDailyMinute);
        long lDaily = app._dt.getMinuteStart(gc.getTimeInMillis());
        if (app.setts.bNotfDailyEnabled && lLast < lDaily && lDaily <= lNow) {
            ArrayList<SplendoTask> list = db.getTasksForNotf(app._dt.getDayStart(lNow), app._dt.getDayEnd(lNow), false);
            if (list != null && list.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (SplendoTask st : list)
                    sb.append(sb.length() > 0 ? ", " : "").append(st.strName);
                notify(app, DAILY_NOTF_ID, app.getResStr(R.string.status_bar_x_tasks).replaceFirst("#1", "" + list.size()), sb.toString(), 0, false);
            }
        }

        // Reminders, each once: due minus the lead time has passed since the last run
        long lBefore = app.setts.iNotfIndividualBeforeMins * DateTimeTool.LONG_VALUE_MINUTE;
        ArrayList<SplendoTask> list = db.getTasksForNotf(lLast + lBefore + 1, lNow + lBefore, true);
        db.close();
        if (list != null)
            for (SplendoTask st : list) {
                notify(app, (int) st.lID, st.strName, st.getDue(app), st.lID, true);
                if (app.setts.bNotfVoiceEnabled)
                    speak(app, st.strName);
            }

        app.setts.lLastNotfsExecMillis = lNow;
        app.setts.save(SplendoSettings.LAST_NOTFS_EXEC_MILLIS, lNow);

        if (app.setts.iGalviNexMode == SplendoSettings.GOOGLE_SYNC_MODE_AUTO && app.setts.strGoogleAccountName.length() > 0
                && app.isOnline() && !app.bSyncInProgress
                && lNow - app.setts.lGoogleLastSyncMillis >= SplendoConfig.GOOGLE_AUTO_SYNC_INTERVAL_MILLIS)
            new Thread() {
                public void run() {
                    new GoogleTasksSynchronizer(app);
                    countSync(app);
                }
            }.start();
    }

    /** Counts a finished sync: successful ones end the first sync, a missed one makes the next full. */
    static void countSync(SplendoApp app) {
        app.bSyncInProgress = false;
        if (app.bStateSyncSuccessful) {
            app.setts.iGoogleSuccSyncCounter++;
            app.setts.save(SplendoSettings.GOOGLE_SUCC_SYNC_COUNTER, app.setts.iGoogleSuccSyncCounter);
        } else {
            app.setts.iGoogleMissedSyncCounter++;
            app.setts.save(SplendoSettings.GOOGLE_MISSED_SYNC_COUNTER, app.setts.iGoogleMissedSyncCounter);
        }
        app.bStateSyncSuccessful = false;
    }

    /** The ongoing summary of today's and overdue tasks, or none when it is off. */
    static void showStatusBar(SplendoApp app) {
        if (!app.setts.bStatusBarEnabled) {
            app.cancelNotfs();
            return;
        }
        SplendoDB db = new SplendoDB(app);
        db.open();
        int iToday = db.getTodaysTasksCount(false);
        int iOverdue = db.getTodaysTasksCount(true);
        db.close();
        notify(app, SplendoConfig.ONGOING_NOTF_ID, app.getResStr(R.string.status_bar_x_tasks).replaceFirst("#1", "" + iToday),
                app.getResStr(R.string.status_bar_overdue).replaceFirst("#1", "" + iOverdue), 0, false);
    }

    /** Tapping opens the task with id tid, or the main screen for 0. */
    static void notify(SplendoApp app, int id, String title, String text, long tid, boolean alert) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri uriSound = app.setts.strNotfSound.length() > 0 ? Uri.parse(app.setts.strNotfSound) : null;
        // From Android 8 sound and vibration belong to the channel, so reminders get one for each choice
        String strChannel = alert ? CHANNEL_ID + "_" + app.setts.strNotfSound.hashCode() + "_" + app.setts.bNotfVibrationsEnabled : CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel nc = new NotificationChannel(strChannel, app.getResStr(R.string.splendo_app_name), NotificationManager.IMPORTANCE_DEFAULT);
            if (alert) {
                nc.setSound(uriSound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                nc.enableVibration(app.setts.bNotfVibrationsEnabled);
            }
            nm.createNotificationChannel(nc);
        }

        Intent intent = new Intent(app, tid > 0 ? TaskActivity.class : MainActivity.class);
        intent.putExtra("EDIT_TASK_ID", tid);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(app, strChannel)
                .setSmallIcon(R.drawable.ic_notf)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(app, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        if (id == SplendoConfig.ONGOING_NOTF_ID)
            nb.setOngoing(true).setOnlyAlertOnce(true);
        else
            nb.setAutoCancel(true);
        if (alert) {
            if (uriSound != null)
                nb.setSound(uriSound);
            if (app.setts.bNotfVibrationsEnabled)
                nb.setVibrate(new long[]{0, 300, 200, 300});
        }
        nm.notify(id, nb.build());
    }

    static void speak(SplendoApp app, final String txt) {
        final TextToSpeech[] tts = new TextToSpeech[1];
        tts[0] = new TextToSpeech(app, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS)
                    tts[0].speak(txt, TextToSpeech.QUEUE_ADD, null, "notf");
            }
        });
    }
}
