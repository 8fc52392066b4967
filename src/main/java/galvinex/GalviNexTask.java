/*
 * Synchronizes the local list and task database with Google Tasks. Built from the app, the task
 * runs the whole sync synchronously inside its constructor; built from an activity, it runs as an
 * AsyncTask started by startSync. syncInBackground fetches the default list and the newest remote
 * list time. It then either pushes only app.pendingTask (syncMode 2 for new, 3 for updated) or
 * runs a three-way merge in mergeChanges, which plans operations with SyncPlanner and hands them
 * to applyOperations. Errors while fetching or applying set failed, and syncInBackground then
 * throws before the last-sync time moves on. Shared state lives in app: syncMode, pendingTask, and
 * the settings timestamps and counters.
 */
package galvinex;

import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.cyvania.splendo.GalviNexActivity;
import com.cyvania.splendo.ListDatabase;
import com.cyvania.splendo.MainActivity;
import com.cyvania.splendo.SplendoApp;
import app.model.LocalTask;
import app.model.LocalTaskList;
import app.model.RemoteTask;
import app.model.RemoteTaskList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalviNexTask extends BaseSyncTask {

    /**
     * True for the app-built synchronous task and false for the activity-built one; mergeChanges
     * reads it.
     */
    boolean interactive;
    // Set by a failed request or operation: the sync then ends as failed and keeps its last-sync time.
    boolean failed;

    /**
     * Work happens on the calling thread during construction, so execute() is not needed.
     */
    public GalviNexTask(SplendoApp app_) {
        super(app_);

        interactive = true;

        // Runs synchronously, without any UI

        app.syncing = true;
        try {
            syncInBackground();
        }
        catch(Exception e) {
            app.syncing = false;
            e.printStackTrace();
        }
        // syncing is cleared and the app refreshed whether or not the sync threw.
        app.syncing = false;
        app.refreshAfterSync();

    }

    /**
     * Used by startSync; nothing runs until execute() is called.
     */
    GalviNexTask(GalviNexActivity activity_) {
        super(activity_);
        interactive = false;
    }

    // --- STATIC PUBLIC METHODS --- //

    public static void startSync(GalviNexActivity activity_) {
        // execute() runs onPreExecute on the UI thread, then syncInBackground on a worker thread
        // through doInBackground.
        new GalviNexTask(activity_).execute();
    }

    // --- OVERRIDDEN METHODS --- //

    @Override
    protected void syncInBackground() throws IOException {

        // All three values are epoch milliseconds: the last successful sync, the last local
        // database change and the newest remote list update.
        long timeLastSync = app.settings.googleLastSyncMillis;
        long timeLocalTasks = app.settings.lastDbUpdate;
        long timeRemoteTasks = 0;
        TaskList defaultList;

        // fetchDefaultList reports errors by returning null and setting failed, while
        // getLatestUpdated throws, which ends the sync at once.
        defaultList = fetchDefaultList();
        timeRemoteTasks = getLatestUpdated();

        // First checking for missed background synchronizations and run a 3-way merge if any

        if(app.settings.googleMissedSyncCounter > 0) {
            // A missed background sync forces a full merge; the counter is reset both in memory
            // and in stored settings.
            app.syncMode = 1; // 3-way merge
            app.settings.googleMissedSyncCounter = 0;
            app.settings.putInt("GoogleMissedSyncCounter", 0);
        }

        // If 3-way-merge is required, use this method, otherwise...

        if(app.syncMode == 1) {
            mergeChanges(timeLastSync, timeLocalTasks, defaultList, timeRemoteTasks);
        }

        // ...handle just the currently added/updated task

        else if(app.pendingTask != null) {

            boolean successPendingTask = false;
            ArrayList<SyncOperation> operations = new ArrayList<SyncOperation>();
            SyncOperation so;

            // An empty remoteListId means the list could not be resolved. A listId of 0 or less
            // maps to the default list. Otherwise the local list's remoteId is used, and if that
            // is missing the code falls back to a full merge.
            app.pendingTask.remoteListId = "";
            if(app.pendingTask.listId <= 0) {
                app.pendingTask.remoteListId = "@default";
            }
            else {
                ListDatabase db = new ListDatabase(app);
                db.open();
                LocalTaskList ll = db.getTaskListById(app.pendingTask.listId, false);
                db.close();

                if(ll != null) {
                    app.pendingTask.remoteListId = ll.remoteId;
                }
            }

            // When syncMode is neither 2 nor 3, no operation is queued, but the push still counts
            // as a success and no merge runs.
            if(app.pendingTask.remoteListId.length() > 0) {
                if(app.syncMode == 2) { // new task
                    so = new SyncOperation(SyncOperation.ORIGIN_LOCAL, SyncOperation.TASK_NEW);
                    so.item = app.pendingTask;
                    operations.add(so);
                }
                else if(app.syncMode == 3) { // updated task
                    so = new SyncOperation(SyncOperation.ORIGIN_LOCAL, SyncOperation.TASK_UPDATE);
                    so.item = app.pendingTask;
                    operations.add(so);
                }
                applyOperations(operations);
                operations.clear();
                // Success here only means the list was resolved; request errors show up through
                // failed, which applyOperations sets.
                successPendingTask = true;
            }

            if(!successPendingTask) {
                mergeChanges(timeLastSync, timeLocalTasks, defaultList, timeRemoteTasks);
                // Afterwards the mode is back to merge, which also lets the timestamp check below
                // advance.
                app.syncMode = 1;
            }
        }
        else {
            mergeChanges(timeLastSync, timeLocalTasks, defaultList, timeRemoteTasks);
            app.syncMode = 1;
        }

        // A failed request or operation ends the sync here, so the next one starts from the same
        // time. A pending-task push moves that time on only when the remote side had no change
        // since the last sync that a merge is still to handle.
        if(failed)
            throw new IOException("Google Tasks sync incomplete");
        // Example: last sync at 1000 and newest remote list at 900 gives an advance; with remote
        // at 1200 after a pending push, the time stays 1000 so the next merge still sees that
        // remote change.
        if(app.syncMode == 1 || timeRemoteTasks <= timeLastSync) {
            app.settings.googleLastSyncMillis = System.currentTimeMillis();
            app.settings.putLong("GoogleLastSyncMillis", app.settings.googleLastSyncMillis);
        }

        // Reached only when nothing failed; the shared state is reset so the next sync defaults to
        // a merge with no pending task.
        app.syncMode = 1;
        app.pendingTask = null;
        app.syncDone = true;
    }

    // Applying the operations to the remote service and the local DB

    void applyOperations(ArrayList<SyncOperation> operations) {
        ListDatabase db = new ListDatabase(app, true);
        SyncOperation so;

        try {
            db.open();

            // Operations run in list order. The first exception stops the rest, closes the
            // database and sets failed, while operations already sent stay applied.
            for(int i=0; i < operations.size(); i++) {
                so = operations.get(i);
                if(so.origin == SyncOperation.ORIGIN_LOCAL) {           // Write into the remote DB
                    if(so.action == SyncOperation.LIST_NEW) {
                        LocalTaskList svItemLocal = (LocalTaskList) so.item;
                        TaskList svItemRemote = svItemLocal.toGoogleTaskList(true);
                        // The new remote id is written back to the local row so that later syncs
                        // can match the two.
                        svItemRemote = tasksService.tasklists().insert(svItemRemote).execute();
                        if(svItemRemote != null && svItemRemote.getId() != null && svItemRemote.getId().length() > 0) {
                            svItemLocal.remoteId = svItemRemote.getId();
                            db.updateTaskList(svItemLocal);
                        }
                    }
                    else if(so.action == SyncOperation.LIST_UPDATE) {
                        LocalTaskList svItemLocal = (LocalTaskList) so.item;
                        TaskList svItemRemote = svItemLocal.toGoogleTaskList(false);
                        // The response is not used; only the request's success matters.
                        svItemRemote = tasksService.tasklists().update(svItemRemote.getId(), svItemRemote).execute();
                    }
                    else if(so.action == SyncOperation.LIST_DELETE) {
                        LocalTaskList svItemLocal = (LocalTaskList) so.item;
                        tasksService.tasklists().delete(svItemLocal.remoteId).execute();
                    }
                    else if(so.action == SyncOperation.TASK_NEW) {
                        LocalTask svItemLocal = (LocalTask) so.item;
                        Task svItemRemote = svItemLocal.toGoogleTask(true, app.settings.is24HourFormat, app);
                        // Inserts into the list named by the task's remoteListId, which for a
                        // pending task was resolved in syncInBackground.
                        svItemRemote = tasksService.tasks().insert(svItemLocal.remoteListId, svItemRemote).execute();
                        if(svItemRemote != null && svItemRemote.getId() != null && svItemRemote.getId().length() > 0) {
                            svItemLocal.remoteId = svItemRemote.getId();
                            db.updateTask(svItemLocal, false);
                        }
                    }
                    else if(so.action == SyncOperation.TASK_UPDATE) {
                        LocalTask svItemLocal = (LocalTask) so.item;
                        Task svItemRemote = svItemLocal.toGoogleTask(false, app.settings.is24HourFormat, app);
                        svItemRemote = tasksService.tasks().update(svItemLocal.remoteListId, svItemLocal.remoteId, svItemRemote).execute();
                    }
                    else if(so.action == SyncOperation.TASK_DELETE) {
                        LocalTask svItemLocal = (LocalTask) so.item;
                        tasksService.tasks().delete(svItemLocal.remoteListId, svItemLocal.remoteId).execute();
                    }
                }
                else if(so.origin == SyncOperation.ORIGIN_REMOTE) {     // Write into the local DB
                    if(so.action == SyncOperation.LIST_NEW) {
                        RemoteTaskList svItemRemote = (RemoteTaskList) so.item;
                        LocalTaskList svItemLocal = svItemRemote.toTaskList();
                        db.insertTaskList(svItemLocal);
                    }
                    else if(so.action == SyncOperation.LIST_UPDATE) {
                        LocalTaskList svItemLocal = (LocalTaskList) so.item;
                        db.updateTaskList(svItemLocal);
                    }
                    else if(so.action == SyncOperation.TASK_NEW) {
                        RemoteTask svItemRemote = (RemoteTask) so.item;
                        // matches checks the whole string, so a title of three spaces is skipped
                        // but " a" is kept. A skipped task still counts as done below.
                        if(svItemRemote.title.length() > 0 &&
                            !(svItemRemote.title.matches("[ ]+"))) {
                                LocalTask svItemLocal = svItemRemote.toLocalTask(app);
                                db.insertTask(svItemLocal, false);
                        }
                    }
                    else if(so.action == SyncOperation.TASK_UPDATE) {
                        LocalTask svItemLocal = (LocalTask) so.item;
                        if(svItemLocal.title.length() > 0 &&
                            !(svItemLocal.title.matches("[ ]+"))) {
                                db.updateTask(svItemLocal, true);
                        }

                    }
                }

                // Counted for every operation that gets this far, including skipped blank titles.
                if(so.origin == SyncOperation.ORIGIN_LOCAL)
                    app.localOpsDone++;
                else if(so.origin == SyncOperation.ORIGIN_REMOTE)
                    app.remoteOpsDone++;
            }
            db.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            db.close();
            failed = true;
        }
    }

    // Getting data from the remote DB

    TaskList fetchDefaultList() {
        TaskList result = null;

        try {
            // "@default" is the Tasks API alias for the user's default list.
            result = tasksService.tasklists().get("@default").execute();
        }
        catch(Exception e) {
            failed = true;
        }

        return result;
    }

    /**
     * With listsOnly, the lists come back without their tasks. Only one page is read: up to 1000
     * lists and 10000 tasks per list. Any exception returns null, which callers treat as abort,
     * and fails the sync.
     */
    ArrayList<RemoteTaskList> fetchRemoteTaskLists(boolean listsOnly) {
        try {
            ArrayList<RemoteTaskList> listsRemote = new ArrayList<RemoteTaskList>();
            RemoteTaskList ll;
            RemoteTask lt;

            List<TaskList> taskLists = tasksService.tasklists().list().setMaxResults((long) 1000).execute().getItems();
            if(taskLists != null) {
                for(int i=0; i < taskLists.size(); i++) {
                    TaskList tl = taskLists.get(i);

                    // Fetch lists

                    ll = new RemoteTaskList();
                    ll.remoteId = tl.getId();
                    ll.title = tl.getTitle();
                    ll.updated = tl.getUpdated();

                    if(listsOnly) {
                        listsRemote.add(ll);
                        continue;
                    }

                    // Fetch tasks per list

                    List<Task> tasks = tasksService.tasks().list(ll.remoteId).setShowCompleted(true).setMaxResults((long) 10000).execute().getItems();
                    if(tasks != null) {
                        for(Task t : tasks) {
                            lt = new RemoteTask();
                            lt.remoteId = t.getId();
                            lt.remoteListId = ll.remoteId;
                            lt.title = t.getTitle();
                            // A missing due date becomes DateTime(0).
                            lt.notes = t.getNotes();
                            lt.status = t.getStatus();
                            lt.due = t.getDue();
                            if(lt.notes == null) lt.notes = "";
                            if(lt.due == null) lt.due = new DateTime(0);
                            lt.updated = t.getUpdated();
                            // Tasks with an empty title are left out of the list.
                            if(lt.title.length() > 0)
                                ll.tasks.add(lt);
                        }
                    }
                    listsRemote.add(ll);
                }
            }
            return listsRemote;
        }
        catch(Exception e) {
            failed = true;
            return null;
        }
    }

    /**
     * Returns the largest list updated time in milliseconds, or 0 when there are no lists.
     * Example: lists updated at 500 and 800 give 800. Only list times are read, not task times,
     * and any exception propagates so the whole sync stops.
     */
    long getLatestUpdated() throws IOException {
        try {
            long result = 0;

            List<TaskList> taskLists = tasksService.tasklists().list().setMaxResults((long) 1000).execute().getItems();
            if(taskLists != null) {
                for(int i=0; i < taskLists.size(); i++) {
                    TaskList tl = taskLists.get(i);
                    if(tl.getUpdated().getValue() > result)
                        result = tl.getUpdated().getValue();
                }
            }
            return result;
        }
        catch(Exception e) {
            throw e;
        }
    }

    // 3-way merge

    void mergeChanges
            (
                    long timeLastSync, long timeLocalTasks, TaskList defaultList, long timeRemoteTasks
            ) {

        // Returns early when the default list could not be fetched or neither side changed since
        // the last sync. Example: last sync 1000, local 900, remote 950 means nothing runs.
        if (defaultList == null)
            return;
        if (timeLastSync >= timeLocalTasks && timeLastSync >= timeRemoteTasks)
            return;

        ArrayList<SyncOperation> operations = new ArrayList<SyncOperation>();
        SyncPlanner p = new SyncPlanner();

        p.defaultListId = defaultList.getId();
        // While no sync has succeeded yet, no deletions are planned on either side.
        boolean firstSync = (app.settings.googleSuccSyncCounter <= 0);

        // Lists: first metadata updates

        p.remoteLists = fetchRemoteTaskLists(true);
        if(p.remoteLists == null)
            return;

        ListDatabase db = new ListDatabase(app);
        db.open();
        // While no task has been inserted locally and the remote side has more than one list,
        // local lists are deleted before they are read for planning.
        if (app.settings.taskInsertCounter <= 0 && p.remoteLists.size() > 1) {
            db.deleteLocalTaskLists();
        }
        p.localLists = db.getTaskListsWithDefault();
        if (p.remoteLists == null && !interactive) {
            ((MainActivity) activity).onSyncFinished();
            return;
        }

        // Remote changes are planned before local ones. Deletions come only from the side that
        // changed more recently. Example: local 2000 and remote 1500 plan local deletions only.
        operations.addAll(p.planActions(timeLastSync, SyncOperation.ORIGIN_REMOTE, SyncOperation.LIST_NEW, app));
        operations.addAll(p.planActions(timeLastSync, SyncOperation.ORIGIN_REMOTE, SyncOperation.LIST_UPDATE, app));
        if (timeRemoteTasks > timeLocalTasks && !firstSync)
            operations.addAll(p.planActions(timeLastSync, SyncOperation.ORIGIN_REMOTE, SyncOperation.LIST_DELETE, app));

        operations.addAll(p.planActions(timeLastSync, SyncOperation.ORIGIN_LOCAL, SyncOperation.LIST_NEW, app));
        operations.addAll(p.planActions(timeLastSync, SyncOperation.ORIGIN_LOCAL, SyncOperation.LIST_UPDATE, app));
        if (timeLocalTasks > timeRemoteTasks && !firstSync)
            operations.addAll(p.planActions(timeLastSync, SyncOperation.ORIGIN_LOCAL, SyncOperation.LIST_DELETE, app));

        // Lists are applied before tasks are planned, so lists created in this pass already have
        // rows and remote ids when their tasks are matched.
        applyOperations(operations);
        operations.clear();

        // Second passing: tasks

        p.remoteLists = fetchRemoteTaskLists(false);
        if(p.remoteLists == null) {
            db.close();
            return;
        }

        // Re-read so that planning sees the lists inserted or updated by the first pass.
        p.localLists = db.getTaskListsWithDefault();
        db.close();

        operations.addAll(p.planActions(timeLastSync, SyncOperation.ORIGIN_REMOTE, SyncOperation.TASK_NEW, app));
        operations.addAll(p.planActions(timeLastSync, SyncOperation.ORIGIN_REMOTE, SyncOperation.TASK_UPDATE, app));
        if (timeRemoteTasks > timeLocalTasks && !firstSync)
            operations.addAll(p.planActions(timeLastSync, SyncOperation.ORIGIN_REMOTE, SyncOperation.TASK_DELETE, app));

        operations.addAll(p.planActions(timeLastSync, SyncOperation.ORIGIN_LOCAL, SyncOperation.TASK_NEW, app));
        operations.addAll(p.planActions(timeLastSync, SyncOperation.ORIGIN_LOCAL, SyncOperation.TASK_UPDATE, app));
        if (timeLocalTasks > timeRemoteTasks && !firstSync)
            operations.addAll(p.planActions(timeLastSync, SyncOperation.ORIGIN_LOCAL, SyncOperation.TASK_DELETE, app));

        applyOperations(operations);
        operations.clear();
    }
}
