/*
 * Two-way sync between the local SplendoDB and Google Tasks. doInBackground reads the last-sync,
 * last-local-update and newest-remote-update times, then either pushes the single pending task in
 * app.stSync or runs syncFull. syncFull works in two passes: it compares Google's lists with the
 * local lists and runs the resulting SplendoSyncJob list through doSyncJobs, then fetches Google
 * again with tasks, rereads the local lists and does the same for tasks. The fetch and job methods
 * record failures in bSyncFailed, which doInBackground checks before moving the last-sync time on,
 * while the sync mode and pending task live on the shared app object.
 */
package com.cyvania.splendo.sync;

import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.google.api.services.tasks.model.TaskLists;
import com.google.api.services.tasks.model.Tasks;
import com.cyvania.splendo.MainActivity;
import com.cyvania.splendo.SplendoActivity;
import com.cyvania.splendo.SplendoApp;
import com.cyvania.splendo.SplendoDB;
import com.cyvania.splendo.types.GoogleTask;
import com.cyvania.splendo.types.GoogleTaskList;
import com.cyvania.splendo.types.SplendoTask;
import com.cyvania.splendo.types.SplendoTaskList;

import java.util.ArrayList;
import java.util.List;

public class GoogleTasksSynchronizer extends SplendoAsyncTask {
    /**
     * True only when built from the app constructor, where no activity is given and mAct stays
     * null; the activity cast in syncFull is guarded by it.
     */
    boolean bBackgroundMode = false;
    // Set by a failed request or job: the sync then ends as failed and keeps its last-sync time.
    boolean bSyncFailed = false;

    /**
     * Used by run(); the sync then goes through AsyncTask.execute, so the base class hooks show
     * and clear the activity's refresh state.
     */
    GoogleTasksSynchronizer(SplendoActivity mAct) {
        super(mAct);
    }

    /**
     * Runs the whole sync synchronously inside the constructor on the calling thread, without
     * execute, so none of the AsyncTask hooks run; exceptions, including the "incomplete" one from
     * doInBackground, are printed and swallowed, and bSyncInProgress is cleared and the lists
     * refreshed afterwards in either case.
     */
    public GoogleTasksSynchronizer(SplendoApp app) {
        super(app);
        bBackgroundMode = true;
        app.bSyncInProgress = true;
        try {
            doInBackground();
        } catch (Exception e) {
            app.bSyncInProgress = false;
            e.printStackTrace();
        }
        app.bSyncInProgress = false;
        app.refreshLists();
    }

    /**
     * Returns null on any failure. syncFull then skips the whole sync, and the sync fails.
     */
    TaskList getDefaultTaskList() {
        TaskList list = null;
        try {
            // "@default" is the Google Tasks API alias for the account's default list, so no list
            // ID has to be known beforehand.
            list = clientTasks.tasklists().get("@default").execute();
        } catch (Exception e) {
            bSyncFailed = true;
        }
        return list;
    }

    /**
     * Gives the default list's updated time in epoch milliseconds, or 0 when the request fails or
     * the list has no updated time, swallowing the error without marking the sync failed.
     */
    long getLastRemoteUpdateMillis() {
        long l = 0;
        try {
            TaskList tlDefault = clientTasks.tasklists().get("@default").execute();
            l = tlDefault.getUpdated().getValue();
        } catch (Exception e) {
        }
        return l;
    }

    /**
     * Returns the newest updated time over all lists, e.g. lists updated at 100, 250 and 180 give
     * 250, and 0 when Google returns no lists; errors are rethrown, so a failure here ends
     * doInBackground before any sync work.
     */
    long getLastRemoteUpdateMillisLong() throws Exception {
        try {
            long millis = 0;
            // One page of at most 1000 lists is read; no further pages are requested.
            List<TaskList> lists = clientTasks.tasklists().list().setMaxResults((long) 1000).execute().getItems();
            if (lists != null) {
                for (int i = 0; i < lists.size(); i++) {
                    TaskList gTL = lists.get(i);
                    if (gTL.getUpdated().getValue() > millis)
                        millis = gTL.getUpdated().getValue();
                }
            }
            return millis;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds a snapshot of Google's lists. With only_lists true, the per-list task requests are
     * skipped. Any failed request makes the whole result null, which callers treat as "no remote
     * data", and the sync fails.
     */
    ArrayList<GoogleTaskList> getFromGoogle(boolean only_lists) {
        ArrayList<GoogleTaskList> list;
        try {
            list = new ArrayList<>();
            List<TaskList> lists = clientTasks.tasklists().list().setMaxResults((long) 1000).execute().getItems();
            if (lists != null) {
                for (int i = 0; i < lists.size(); i++) {
                    TaskList gTL = lists.get(i);
                    GoogleTaskList stl = new GoogleTaskList();
                    stl.strID = gTL.getId();
                    stl.strName = gTL.getTitle();
                    stl.dtUpdated = gTL.getUpdated();
                    if (!only_lists) {
                        // showCompleted is set so completed tasks are compared too; as with lists,
                        // one page of up to 10000 tasks per list is read.
                        List<Task> tasks = clientTasks.tasks().list(stl.strID).setShowCompleted(true).setMaxResults((long) 10000).execute().getItems();
                        if (tasks != null) {
                            for (Task task : tasks) {
                                GoogleTask st = new GoogleTask();
                                st.strID = task.getId();
                                st.strListID = stl.strID;
                                st.strName = task.getTitle();
                                st.strNotes = task.getNotes();
                                st.strStatus = task.getStatus();
                                st.dtDue = task.getDue();
                                // Missing notes and due dates become "" and DateTime(0L), so
                                // snapshot tasks never carry null in either field.
                                if (st.strNotes == null) st.strNotes = "";
                                if (st.dtDue == null) st.dtDue = new DateTime(0L);
                                st.dtUpdated = task.getUpdated();
                                // Untitled tasks are left out of the snapshot; a null title throws
                                // here, which makes the whole result null.
                                if (st.strName.length() > 0)
                                    stl.listTasks.add(st);
                            }
                        }
                    }
                    list.add(stl);
                }
            }
        } catch (Exception e) {
            list = null;
            bSyncFailed = true;
        }
        return list;
    }

    /**
     * Runs jobs in list order. LOCAL jobs push a local change to Google; REMOTE jobs write a
     * Google change into the local DB. The first exception abandons the remaining jobs and fails
     * the sync, and the DB is closed either way. Done counters only rise for jobs that finished.
     */
    void doSyncJobs(ArrayList<SplendoSyncJob> list) {
        SplendoDB db = new SplendoDB(app, true);
        try {
            db.open();

            for (int i = 0; i < list.size(); i++) {
                SplendoSyncJob ssj = list.get(i);

                if (ssj.iLocation == SplendoSyncJob.LOCATION_LOCAL) {

                    if (ssj.iJob == SplendoSyncJob.JOB_LIST_NEW) {
                        SplendoTaskList stl = (SplendoTaskList) ssj.objCtx;
                        // The ID Google assigns to the new list is written back to the local row,
                        // linking the two for later syncs; a missing or empty ID leaves the row
                        // unlinked.
                        TaskList tlNew = clientTasks.tasklists().insert(stl.toTaskList(true)).execute();
                        if (tlNew != null && tlNew.getId() != null && tlNew.getId().length() > 0) {
                            stl.strGoogleID = tlNew.getId();
                            db.updateTaskList(stl);
                        }
                    } else if (ssj.iJob == SplendoSyncJob.JOB_LIST_UPDATE) {
                        SplendoTaskList stl = (SplendoTaskList) ssj.objCtx;
                        TaskList tlUpdate = stl.toTaskList(false);
                        clientTasks.tasklists().update(tlUpdate.getId(), tlUpdate).execute();
                    } else if (ssj.iJob == SplendoSyncJob.JOB_LIST_DELETE) {
                        SplendoTaskList stl = (SplendoTaskList) ssj.objCtx;
                        clientTasks.tasklists().delete(stl.strGoogleID).execute();
                    } else if (ssj.iJob == SplendoSyncJob.JOB_TASK_NEW) {
                        SplendoTask st = (SplendoTask) ssj.objCtx;
                        // New tasks go into the Google list named by strGoogleListID, and the
                        // returned ID is stored locally the same way as for lists.
                        Task tNew = clientTasks.tasks().insert(st.strGoogleListID, st.toTask(true, app.setts.bIs24HourTimeFormat, app)).execute();
                        if (tNew != null && tNew.getId() != null && tNew.getId().length() > 0) {
                            st.strGoogleID = tNew.getId();
                            db.updateTask(st, false);
                        }
                    } else if (ssj.iJob == SplendoSyncJob.JOB_TASK_UPDATE) {
                        SplendoTask st = (SplendoTask) ssj.objCtx;
                        Task tUpdate = st.toTask(false, app.setts.bIs24HourTimeFormat, app);
                        clientTasks.tasks().update(st.strGoogleListID, st.strGoogleID, tUpdate).execute();
                    } else if (ssj.iJob == SplendoSyncJob.JOB_TASK_DELETE) {
                        SplendoTask st = (SplendoTask) ssj.objCtx;
                        clientTasks.tasks().delete(st.strGoogleListID, st.strGoogleID).execute();
                    }

                } else if (ssj.iLocation == SplendoSyncJob.LOCATION_REMOTE) {

                    if (ssj.iJob == SplendoSyncJob.JOB_LIST_NEW) {
                        GoogleTaskList gtl = (GoogleTaskList) ssj.objCtx;
                        db.insertTaskList(gtl.toSplendoTaskList());
                    } else if (ssj.iJob == SplendoSyncJob.JOB_LIST_UPDATE) {
                        SplendoTaskList stl = (SplendoTaskList) ssj.objCtx;
                        db.updateTaskList(stl);
                    } else if (ssj.iJob == SplendoSyncJob.JOB_LIST_DELETE) {
                        SplendoTaskList stl = (SplendoTaskList) ssj.objCtx;
                        db.deleteTaskList(stl.lID);
                    } else if (ssj.iJob == SplendoSyncJob.JOB_TASK_NEW) {
                        GoogleTask gt = (GoogleTask) ssj.objCtx;
                        // Remote tasks whose title is empty or made only of spaces are not
                        // written; e.g. "   " is skipped while " a " is kept, and a title of tabs
                        // passes the check.
                        if (gt.strName.length() > 0 && (!gt.strName.matches("[ ]+")))
                            db.insertTask(gt.toSplendoTask(app), false);
                    } else if (ssj.iJob == SplendoSyncJob.JOB_TASK_UPDATE) {
                        SplendoTask st = (SplendoTask) ssj.objCtx;
                        if (st.strName.length() > 0 && (!st.strName.matches("[ ]+")))
                            db.updateTask(st, true);
                    } else if (ssj.iJob == SplendoSyncJob.JOB_TASK_DELETE) {
                        SplendoTask st = (SplendoTask) ssj.objCtx;
                        db.deleteTask(st.lID);
                    }
                }

                // Reached only when the job's branch did not throw; a job with an unknown location
                // counts toward neither counter.
                if (ssj.iLocation == SplendoSyncJob.LOCATION_LOCAL)
                    app.iSyncJobsDoneLocal++;
                else if (ssj.iLocation == SplendoSyncJob.LOCATION_REMOTE)
                    app.iSyncJobsDoneRemote++;
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The DB is closed on the failure path too, since the exception skips the close above.
            db.close();
            bSyncFailed = true;
        }
    }

    @Override
    protected void doInBackground() throws Exception {

        // All three times are captured before any job runs, so changes made by this sync do not
        // shift the decisions below; an exception from the remote-time fetch leaves this method at
        // once.
        long LAST_SYNC = app.setts.lGoogleLastSyncMillis;
        long LAST_LOCAL_UPDATE = app.setts.lLastDBUpdateMillis;
        // A failed fetch here sets bSyncFailed and makes syncFull do nothing, but a single-task
        // push below still runs.
        TaskList tlDefault = getDefaultTaskList();
        long LAST_REMOTE_UPDATE = getLastRemoteUpdateMillisLong();

        boolean bSyncPerformed = false;

        // sync modes: 1 = full, 2 = new task, 3 = edited task
        if (app.setts.iGoogleMissedSyncCounter > 0) {
            app.iSyncMode = 1;
            app.setts.iGoogleMissedSyncCounter = 0;
            app.setts.save("GoogleMissedSyncCounter", app.setts.iGoogleMissedSyncCounter);
        }

        if (app.iSyncMode == 1) {
            bSyncPerformed = true;
            syncFull(LAST_SYNC, LAST_LOCAL_UPDATE, tlDefault, LAST_REMOTE_UPDATE);
        } else if (app.stSync != null) {
            ArrayList<SplendoSyncJob> listSyncJobs = new ArrayList<>();
            // Resolves the pending task's Google list: a local list ID of 0 or less means the
            // default list, otherwise the local list's strGoogleID is used, and a missing local
            // list leaves the ID empty.
            app.stSync.strGoogleListID = "";
            if (app.stSync.lTaskListID <= 0)
                app.stSync.strGoogleListID = "@default";
            else {
                SplendoDB db = new SplendoDB(app);
                db.open();
                SplendoTaskList stl = db.getTaskList(app.stSync.lTaskListID, false);
                db.close();
                if (stl != null)
                    app.stSync.strGoogleListID = stl.strGoogleID;
            }

            // With no Google list ID nothing is pushed and bSyncPerformed stays false, so the full
            // sync below runs instead.
            if (app.stSync.strGoogleListID.length() > 0) {
                bSyncPerformed = true;
                // Mode 2 pushes the task as new and mode 3 as an update; any other mode runs an
                // empty job list, which still counts as a performed sync.
                if (app.iSyncMode == 2) {
                    SplendoSyncJob ssj = new SplendoSyncJob(SplendoSyncJob.LOCATION_LOCAL, SplendoSyncJob.JOB_TASK_NEW);
                    ssj.objCtx = app.stSync;
                    listSyncJobs.add(ssj);
                } else if (app.iSyncMode == 3) {
                    SplendoSyncJob ssj = new SplendoSyncJob(SplendoSyncJob.LOCATION_LOCAL, SplendoSyncJob.JOB_TASK_UPDATE);
                    ssj.objCtx = app.stSync;
                    listSyncJobs.add(ssj);
                }
                doSyncJobs(listSyncJobs);
                listSyncJobs.clear();
            }
        }

        // The fallback full sync sets mode 1 so that, when it succeeds, the last-sync time moves
        // on below.
        if (!bSyncPerformed) {
            syncFull(LAST_SYNC, LAST_LOCAL_UPDATE, tlDefault, LAST_REMOTE_UPDATE);
            app.iSyncMode = 1;
        }

        // A failed request or job ends the sync here, as exceptions from the timestamp fetch do, so
        // the next sync is a full one from the same time. A single-task push moves that time on
        // only when Google had no change since the last sync that a full sync is still to merge.
        if (bSyncFailed)
            throw new Exception("Google Tasks sync incomplete");
        // Example: after a mode 2 push with LAST_SYNC 1000 and LAST_REMOTE_UPDATE 1200 the time
        // stays at 1000, so the next full sync still merges that remote change.
        if (app.iSyncMode == 1 || LAST_REMOTE_UPDATE <= LAST_SYNC) {
            app.setts.lGoogleLastSyncMillis = System.currentTimeMillis();
            app.setts.save("GoogleLastSyncMillis", app.setts.lGoogleLastSyncMillis);
        }
        // Reset for the next run, reached only when nothing above threw: full mode by default, no
        // pending task, and the success flag set on the app.
        app.iSyncMode = 1;
        app.stSync = null;
        app.bStateSyncSuccessful = true;
    }

    void syncFull(long LAST_SYNC, long LAST_LOCAL_UPDATE, TaskList tlDefault, long LAST_REMOTE_UPDATE) {
        // Runs only if either side changed after the last sync: LAST_SYNC 500 with local 400 and
        // remote 600 runs, while both at or below 500 does nothing.
        if (tlDefault != null && (LAST_SYNC < LAST_LOCAL_UPDATE || LAST_SYNC < LAST_REMOTE_UPDATE)) {
            ArrayList<SplendoSyncJob> listSyncJobs = new ArrayList<>();
            GalviNexHelper tm = new GalviNexHelper();
            tm.strGoogleDefaultListID = tlDefault.getId();

            //сколько раз прошла синхронизация
            boolean bFirstSync = (app.setts.iGoogleSuccSyncCounter <= 0);

            // Lists are fetched without tasks first, so list jobs can create lists on either side
            // before tasks are compared.
            tm.listGoogleLists = getFromGoogle(true);
            if (tm.listGoogleLists != null) {

                SplendoDB db = new SplendoDB(app);
                db.open();

                // Called before local lists are read, so the read below sees its effect; it runs
                // only while the task-insert counter is 0 or less and Google holds more than one
                // list.
                if (app.setts.iTaskInsertCounter <= 0 && tm.listGoogleLists.size() > 1)
                    db.deleteAllTaskListOnlyWhenSyncNeedThis();

                tm.listSplendoLists = db.getTaskListsForSyncing();

                if (tm.listGoogleLists == null && !bBackgroundMode) {
                    ((MainActivity) mAct).clearAfterSync();
                } else {
                    // Deletions are queued only from the newer side: remote 700 and local 650
                    // queue only remote deletes, local newer queues only local deletes, and equal
                    // times queue none.
                    listSyncJobs.addAll(tm.getChanges(LAST_SYNC, SplendoSyncJob.LOCATION_REMOTE, SplendoSyncJob.JOB_LIST_NEW, app));
                    listSyncJobs.addAll(tm.getChanges(LAST_SYNC, SplendoSyncJob.LOCATION_REMOTE, SplendoSyncJob.JOB_LIST_UPDATE, app));
                    if (LAST_REMOTE_UPDATE > LAST_LOCAL_UPDATE) {
                        if (!bFirstSync)
                            listSyncJobs.addAll(tm.getChanges(LAST_SYNC, SplendoSyncJob.LOCATION_REMOTE, SplendoSyncJob.JOB_LIST_DELETE, app));
                    }

                    listSyncJobs.addAll(tm.getChanges(LAST_SYNC, SplendoSyncJob.LOCATION_LOCAL, SplendoSyncJob.JOB_LIST_NEW, app));
                    listSyncJobs.addAll(tm.getChanges(LAST_SYNC, SplendoSyncJob.LOCATION_LOCAL, SplendoSyncJob.JOB_LIST_UPDATE, app));
                    if (LAST_LOCAL_UPDATE > LAST_REMOTE_UPDATE) {
                        if (!bFirstSync)
                            listSyncJobs.addAll(tm.getChanges(LAST_SYNC, SplendoSyncJob.LOCATION_LOCAL, SplendoSyncJob.JOB_LIST_DELETE, app));
                    }

                    // List jobs run before tasks are fetched so that new lists exist on Google,
                    // with their IDs stored locally, when the task jobs are built.
                    doSyncJobs(listSyncJobs);
                    listSyncJobs.clear();

                    // A null second fetch skips the task pass, with bSyncFailed already set by
                    // getFromGoogle.
                    tm.listGoogleLists = getFromGoogle(false);
                    if (tm.listGoogleLists == null) {
                        db.close();
                    } else {
                        // Local lists are reread because the list jobs changed them; the DB is
                        // closed before doSyncJobs, which opens its own.
                        tm.listSplendoLists = db.getTaskListsForSyncing();
                        db.close();

                        // Tasks follow the same order and the same deletion rule as lists.
                        listSyncJobs.addAll(tm.getChanges(LAST_SYNC, SplendoSyncJob.LOCATION_REMOTE, SplendoSyncJob.JOB_TASK_NEW, app));
                        listSyncJobs.addAll(tm.getChanges(LAST_SYNC, SplendoSyncJob.LOCATION_REMOTE, SplendoSyncJob.JOB_TASK_UPDATE, app));
                        if (LAST_REMOTE_UPDATE > LAST_LOCAL_UPDATE) {
                            if (!bFirstSync)
                                listSyncJobs.addAll(tm.getChanges(LAST_SYNC, SplendoSyncJob.LOCATION_REMOTE, SplendoSyncJob.JOB_TASK_DELETE, app));
                        }

                        listSyncJobs.addAll(tm.getChanges(LAST_SYNC, SplendoSyncJob.LOCATION_LOCAL, SplendoSyncJob.JOB_TASK_NEW, app));
                        listSyncJobs.addAll(tm.getChanges(LAST_SYNC, SplendoSyncJob.LOCATION_LOCAL, SplendoSyncJob.JOB_TASK_UPDATE, app));
                        if (LAST_LOCAL_UPDATE > LAST_REMOTE_UPDATE) {
                            if (!bFirstSync)
                                listSyncJobs.addAll(tm.getChanges(LAST_SYNC, SplendoSyncJob.LOCATION_LOCAL, SplendoSyncJob.JOB_TASK_DELETE, app));
                        }

                        doSyncJobs(listSyncJobs);
                        listSyncJobs.clear();
                    }
                }
            }
        }
    }

    /**
     * Starts an activity-bound sync through AsyncTask and returns at once; the UI is updated later
     * in onPostExecute.
     */
    public static void run(SplendoActivity activity) {
        new GoogleTasksSynchronizer(activity).execute();
    }
}
