/*
 * Tests Google Tasks sync against a GoogleTasksServer whose lists and tasks maps the tests read
 * and change directly. A fresh server is started before each test and its root URL saved. Each
 * test then sets an account and a sync mode, triggers sync from the menu, a quick add, or the
 * background service, and checks both sides. The server side is read with remoteList/remoteTask,
 * and the local side with localTask, which reads the database. The short sleeps keep successive
 * steps on distinct clock milliseconds, so changes made after a sync are later than that sync.
 */
package com.cyvania.splendo;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.cyvania.splendo.types.SplendoTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import tasksserver.GoogleTasksServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SyncTest extends TestBase {

    /**
     * A new server for every test, set in startServer and stopped in stopServer.
     */
    GoogleTasksServer server;

    @Before
    public void startServer() throws Exception {
        server = GoogleTasksServer.start(0);
        app().setts.save("GoogleTasksRootUrl", server.getRootUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Stores a fixed account name, so a sync goes straight to the server instead of opening the
     * account chooser as in the first test. The mode decides manual or automatic sync.
     */
    void account(int mode) {
        app().setts.strGoogleAccountName = "me@example.com";
        app().setts.iGalviNexMode = mode;
        app().setts.saveSetts();
    }

    MainActivity main() {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return act;
    }

    /** Sync now from the menu, then wait until the screen is cleared after it. */
    void syncNow(MainActivity act) throws Exception {
        shadowOf(act).clickMenuItem(R.id.miSync);
        waitForSync();
        // The pull-to-refresh indicator must be off once the sync has ended.
        assertFalse(act.laySwipeToRefresh.isRefreshing());
    }

    void waitForSync() throws Exception {
        // The same 20-second poll as in Start, but here a sync still running afterwards fails the
        // test.
        for (int i = 0; i < 400 && app().bSyncInProgress; i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(app().bSyncInProgress);
    }

    /**
     * Returns the first list whose title matches in the map's iteration order, or null.
     */
    JsonObject remoteList(String title) {
        for (JsonObject tl : server.lists.values())
            if (tl.get("title").getAsString().equals(title))
                return tl;
        return null;
    }

    /**
     * Searches the task maps of every server list, so a task is found whichever list holds it.
     */
    JsonObject remoteTask(String title) {
        for (java.util.Map<String, JsonObject> tasks : server.tasks.values())
            for (JsonObject t : tasks.values())
                if (t.get("title").getAsString().equals(title))
                    return t;
        return null;
    }

    /**
     * Reads through a fresh SplendoDB rather than the app's in-memory lists, so it sees exactly
     * what sync stored. It returns the first task with the name, or null.
     */
    SplendoTask localTask(String name) {
        SplendoDB db = new SplendoDB(app());
        db.open();
        ArrayList<SplendoTask> all = db.getTasks(-1, null, -1, -1);
        db.close();
        for (SplendoTask st : all)
            if (st.strName.equals(name))
                return st;
        return null;
    }

    /** A first sync, then "Made on the web" added to the default list on the server. */
    MainActivity syncThenTaskOnTheWeb() throws Exception {
        MainActivity act = main();
        syncNow(act);
        Thread.sleep(5);
        JsonObject t = new JsonObject();
        t.addProperty("title", "Made on the web");
        // Takes the first key of server.lists in iteration order as the list to add to.
        server.insertTask(server.lists.keySet().iterator().next(), t);
        Thread.sleep(5);
        return act;
    }

    @Test
    public void syncWithNoAccountOpensTheChooserAndSyncsWithThePickedOne() throws Exception {
        MainActivity act = main();
        shadowOf(act).clickMenuItem(R.id.miSync);
        // With no account stored, the sync click asks for an account with this request code.
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(SplendoActivity.REQUEST_GOOGLE_ACCOUNT_PICKER, chooser.requestCode);
        // Feeds back the account as if it had been picked in the chooser.
        shadowOf(act).receiveResult(chooser.intent, MainActivity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
        waitForSync();
        // A new SplendoSettings reads what was stored, which proves the choice was saved and not
        // only held in memory.
        SplendoSettings stored = new SplendoSettings(app());
        assertEquals("me@example.com", stored.strGoogleAccountName);
        assertEquals(SplendoSettings.GOOGLE_SYNC_MODE_AUTO, stored.iGalviNexMode);
        assertEquals(1, stored.iGoogleSuccSyncCounter);
        // "Work" exists on the server only because the sync pushed the local lists.
        assertNotNull(remoteList("Work"));
    }

    @Test
    public void fullSyncCarriesListsTasksEditsAndDeletionsBothWays() throws Exception {
        account(SplendoSettings.GOOGLE_SYNC_MODE_MANUAL);
        // Index 5 of listTaskLists is the Work list, as the assertion on Gym's server list below
        // confirms.
        long lWork = app().listTaskLists.get(5).lID;
        // The task is due 20 May 2031 at 14:05 with repeat 3. On the server the due becomes that
        // date at midnight UTC, and the time and repeat travel in the notes as "2:05 PM, R(3)".
        add("Gym", lWork, at(2031, 5, 20, 14, 5), true, 3);
        add("Loose", 0, 0, false, 0);
        JsonObject tl = server.insertList("Remote list");
        JsonObject t = new JsonObject();
        t.addProperty("title", "Remote task");
        // In the other direction, notes "R(1)" become repeat mode 1, and a date-only due becomes
        // 23:59:59 local time that day.
        t.addProperty("notes", "R(1)");
        t.addProperty("due", "2031-05-21T00:00:00.000Z");
        server.insertTask(tl.get("id").getAsString(), t);

        MainActivity act = main();
        syncNow(act);
        assertEquals("2:05 PM, R(3)", remoteTask("Gym").get("notes").getAsString());
        assertEquals("2031-05-20T00:00:00.000Z", remoteTask("Gym").get("due").getAsString());
        assertTrue(server.tasks.get(remoteList("Work").get("id").getAsString()).containsKey(localTask("Gym").strGoogleID));
        assertNotNull(remoteTask("Loose"));
        assertNotNull(remoteList("Personal"));
        SplendoTask stRemote = localTask("Remote task");
        assertEquals(1, stRemote.iRepeatMode);
        assertEquals(at(2031, 5, 21, 23, 59) + 59000, stRemote.lDue);
        assertEquals("Remote list", app().getListName(stRemote.lTaskListID));
        // A position of 0 or more means the pulled task is shown in the main list.
        assertTrue(app().getPosition(stRemote.lID) >= 0);
        assertEquals(1, app().setts.iGoogleSuccSyncCounter);
        assertTrue(app().setts.lGoogleLastSyncMillis > 0);

        // Second round: the server renames a list and completes a task, while the phone renames
        // Gym.
        Thread.sleep(5);
        tl.addProperty("title", "Remote renamed");
        JsonObject tRemote = remoteTask("Remote task");
        tRemote.addProperty("status", "completed");
        // The test relies on touch() marking these edited objects as changed for the next sync.
        GoogleTasksServer.touch(tRemote);
        GoogleTasksServer.touch(tl);
        SplendoTask stGym = localTask("Gym");
        stGym.strName = "Gym class";
        SplendoDB db = new SplendoDB(app());
        db.open();
        db.updateTask(stGym, false);
        db.close();
        syncNow(act);
        assertTrue(localTask("Remote task").bDone);
        assertEquals("Remote renamed", app().getListName(stRemote.lTaskListID));
        assertNotNull(remoteTask("Gym class"));

        // Third round: a local deletion must remove the task on the server.
        Thread.sleep(5);
        db.open();
        db.deleteTask(localTask("Loose").lID);
        db.close();
        syncNow(act);
        assertNull(remoteTask("Loose"));

        Thread.sleep(5);
        JsonObject work = remoteList("Work");
        // Fourth round: emptying Work on the server deletes its task locally, while Remote task,
        // in another list, stays.
        server.tasks.get(work.get("id").getAsString()).clear();
        GoogleTasksServer.touch(work);
        syncNow(act);
        assertNull(localTask("Gym class"));
        assertNotNull(localTask("Remote task"));
    }

    @Test
    public void inAutoModeANewTaskIsPushedAloneAndGetsItsGoogleId() throws Exception {
        account(SplendoSettings.GOOGLE_SYNC_MODE_AUTO);
        // A last sync a day in the future and one success already counted keep this from becoming
        // a full sync. Only the new task is pushed, which is why Work is never created on the
        // server.
        app().setts.lGoogleLastSyncMillis = System.currentTimeMillis() + DAY;
        app().setts.iGoogleSuccSyncCounter = 1;
        MainActivity act = main();
        act.edtQuickTask.setText("Pushed");
        act.onClickAddQuick(null);
        waitForSync();
        String strGoogleID = localTask("Pushed").strGoogleID;
        assertTrue(strGoogleID.length() > 0);
        // At this point the server has a single list, so the first task map holds the pushed task.
        assertEquals("Pushed", server.tasks.values().iterator().next().get(strGoogleID).get("title").getAsString());
        assertNull(remoteList("Work"));
    }

    @Test
    public void aTaskMadeOnTheServerAfterTheLastSyncIsPulledThoughThePhoneChangedLater() throws Exception {
        account(SplendoSettings.GOOGLE_SYNC_MODE_MANUAL);
        MainActivity act = syncThenTaskOnTheWeb();
        // The phone changes after the web task was made, yet the full sync still pulls the web
        // task.
        add("Made on the phone", 0, 0, false, 0);
        syncNow(act);
        assertNotNull(localTask("Made on the web"));
        assertNotNull(remoteTask("Made on the web"));
        assertNotNull(remoteTask("Made on the phone"));
    }

    @Test
    public void aFailedJobFailsTheSyncAndKeepsTheLastSyncTime() throws Exception {
        account(SplendoSettings.GOOGLE_SYNC_MODE_MANUAL);
        MainActivity act = main();
        syncNow(act);
        long lLastSync = app().setts.lGoogleLastSyncMillis;
        String strWork = remoteList("Work").get("id").getAsString();
        // Removing the Work list on the server without the app knowing makes the push of the task
        // below fail.
        server.lists.remove(strWork);
        server.tasks.remove(strWork);
        Thread.sleep(5);
        add("Into the deleted list", app().listTaskLists.get(5).lID, 0, false, 0);
        syncNow(act);
        assertEquals("Sync failed", ShadowToast.getTextOfLatestToast());
        // On failure the last sync time stays as it was and the missed counter goes to 1.
        assertEquals(lLastSync, app().setts.lGoogleLastSyncMillis);
        assertEquals(1, app().setts.iGoogleMissedSyncCounter);
    }

    @Test
    public void aSingleTaskPushLeavesEarlierServerChangesToTheNextFullSync() throws Exception {
        account(SplendoSettings.GOOGLE_SYNC_MODE_AUTO);
        MainActivity act = syncThenTaskOnTheWeb();
        act.edtQuickTask.setText("Pushed");
        act.onClickAddQuick(null);
        waitForSync();
        assertTrue(localTask("Pushed").strGoogleID.length() > 0);
        // The single-task push in auto mode does not pull the web task; only the full sync that
        // follows does.
        assertNull(localTask("Made on the web"));
        syncNow(act);
        assertNotNull(localTask("Made on the web"));
    }

    @Test
    public void theMainServiceSyncsInTheBackground() throws Exception {
        account(SplendoSettings.GOOGLE_SYNC_MODE_AUTO);
        add("Background", 0, 0, false, 0);
        JsonObject t = new JsonObject();
        t.addProperty("title", "From the server");
        server.insertTask(server.lists.keySet().iterator().next(), t);
        MainActivity act = main();
        // The sync runs off the main thread, so the test polls the success counter for up to 10
        // seconds (200 × 50 ms) without idling.
        app().setAlarmForMainServiceAndRun(true);
        for (int i = 0; i < 200 && app().setts.iGoogleSuccSyncCounter == 0; i++)
            Thread.sleep(50);
        assertEquals(1, app().setts.iGoogleSuccSyncCounter);
        assertNotNull(remoteTask("Background"));
        // Idling afterwards lets results posted to the main thread reach the list view, whose
        // count must then match listItems.
        idle();
        assertTrue(app().getPosition(localTask("From the server").lID) >= 0);
        assertEquals(app().listItems.size(), act.listviewMain.getCount());
    }

    @Test
    public void anUnreachableServerLeavesLocalDataAsItWas() throws Exception {
        account(SplendoSettings.GOOGLE_SYNC_MODE_MANUAL);
        // A loopback address on port 9 is one the test expects no server to answer.
        app().setts.save("GoogleTasksRootUrl", "http://127.0.0.1:9/");
        add("Stay", 0, 0, false, 0);
        MainActivity act = main();
        syncNow(act);
        assertEquals("Sync failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, app().setts.iGoogleMissedSyncCounter);
        assertEquals("", localTask("Stay").strGoogleID);
        // The five lists the app had locally are still there after the failure.
        assertEquals(5, app().listTaskListsReal.size());
        act.edtQuickTask.setText("Still usable");
        // The app must still accept new tasks after a failed sync.
        act.onClickAddQuick(null);
        assertNotNull(localTask("Still usable"));
    }
}
