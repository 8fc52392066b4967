/*
 * Base of the Robolectric tests here. It runs each test with ShadowUp installed and grants
 * POST_NOTIFICATIONS before each one. It also gives helpers to reach the app, insert and read
 * tasks through a fresh SplendoDB, build local times, and advance the main looper.
 */
package com.cyvania.splendo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyvania.splendo.types.SplendoTask;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.GregorianCalendar;

import static org.robolectric.Shadows.shadowOf;

/** The app as the manifest starts it, and a way to store tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestBase.ShadowUp.class)
public abstract class TestBase {

    /** Robolectric's activity manager ignores navigateUpTo; the device starts the parent and finishes. */
    @Implements(Activity.class)
    public static class ShadowUp extends ShadowActivity {
        @RealObject
        Activity real;

        @Implementation
        protected boolean navigateUpTo(Intent intent) {
            // The start is recorded, so tests can read it through getNextStartedActivity. finish()
            // then makes isFinishing() true.
            real.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            real.finish();
            return true;
        }
    }

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000.
     */
    static final long DAY = 86400000L;

    @Before
    public void allowNotifications() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    SplendoApp app() {
        return (SplendoApp) RuntimeEnvironment.getApplication();
    }

    /**
     * The id returned by insertTask is written back, so callers can pass st.lID on. Tests use list
     * 0 for tasks given no specific list.
     */
    SplendoTask add(String name, long list, long due, boolean has_hour, int repeat) {
        SplendoTask st = new SplendoTask(name, list);
        st.lDue = due;
        st.bHasDueHour = has_hour;
        st.iRepeatMode = repeat;
        SplendoDB db = new SplendoDB(app());
        db.open();
        st.lID = db.insertTask(st, false);
        db.close();
        return st;
    }

    SplendoTask get(long id) {
        SplendoDB db = new SplendoDB(app());
        db.open();
        SplendoTask st = db.getTask(id);
        db.close();
        return st;
    }

    static long at(int year, int month, int day, int hour, int minute) {
        // Months are given from 1 and converted for GregorianCalendar, in the default time zone.
        // For example, at(2031, 5, 20, 14, 5) is 20 May 2031, 14:05 local.
        return new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis();
    }

    static void idle() {
        // Advances the main looper clock by one second and runs everything due by then, including
        // messages delayed up to a second.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
