/*
 * Holds one sync job: where it applies (LOCAL jobs send a local change to Google, REMOTE jobs
 * write a Google change into the DB), what kind it is, and its context object.
 */
package com.cyvania.splendo.sync;

public class SplendoSyncJob {
    public static final int LOCATION_UNKNOWN = 0;
    public static final int LOCATION_LOCAL = 1;
    public static final int LOCATION_REMOTE = 2;

    public static final int JOB_UNKNOWN = 0;
    public static final int JOB_LIST_NEW = 1;
    public static final int JOB_LIST_UPDATE = 2;
    public static final int JOB_LIST_DELETE = 3;
    public static final int JOB_TASK_NEW = 4;
    public static final int JOB_TASK_UPDATE = 5;
    public static final int JOB_TASK_DELETE = 6;

    public int iJob = JOB_UNKNOWN;
    public int iLocation = LOCATION_UNKNOWN;
    /**
     * The context type depends on the job: GoogleTaskList or GoogleTask for remote new lists and
     * tasks, otherwise SplendoTaskList or SplendoTask, as doSyncJobs casts it.
     */
    public Object objCtx = null;

    public SplendoSyncJob() {
    }

    public SplendoSyncJob(int loc, int job) {
        iLocation = loc;
        iJob = job;
    }

    @Override
    public String toString() {
        String s = "";
        if (iLocation == LOCATION_LOCAL)
            s = s + "LOCAL ";
        else if (iLocation == LOCATION_REMOTE)
            s = s + "REMOTE ";

        if (iJob == JOB_TASK_NEW)
            s = s + "TASK_NEW ";
        else if (iJob == JOB_TASK_UPDATE)
            s = s + "TASK_UPDATE ";
        else if (iJob == JOB_TASK_DELETE)
            s = s + "TASK_DELETE ";

        return s;
    }
}
