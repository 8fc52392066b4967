/*
 * Compares two in-memory snapshots, the Google task lists in listGoogleLists and the local lists
 * in listSplendoLists, and turns each difference into a SplendoSyncJob whose objCtx holds the item
 * to act on. getChanges picks one of twelve detectors by location and job type. Each detector
 * walks one snapshot and finds the counterpart in the other through the linear-search helpers at
 * the end. Remote items changed after lMinSyncTS count as new, and older unmatched remote items
 * count as deleted locally, while an update needs a change newer than both lMinSyncTS and the
 * other copy. The caller must fill both lists and strGoogleDefaultListID first, and some detectors
 * write back into the snapshots: Google list IDs on local tasks, local list names, and local list
 * IDs on remote tasks.
 */
package com.cyvania.splendo.sync;

import android.util.Log;

import com.cyvania.splendo.SplendoApp;
import com.cyvania.splendo.types.GoogleTask;
import com.cyvania.splendo.types.GoogleTaskList;
import com.cyvania.splendo.types.SplendoTask;
import com.cyvania.splendo.types.SplendoTaskList;

import java.util.ArrayList;

public class GalviNexHelper
{
    public ArrayList<GoogleTaskList> listGoogleLists = new ArrayList<GoogleTaskList>();
    public ArrayList<SplendoTaskList> listSplendoLists = new ArrayList<SplendoTaskList>();
    /**
     * Google ID of the remote default list; the remote-list and local-delete detectors skip it, so
     * it is never created, renamed or deleted as an ordinary list.
     */
    public String strGoogleDefaultListID = "";

    // iObjToSync: 1 = local, 2 = remote; iJobType: 1..3 = list new/updated/deleted, 4..6 = task new/updated/deleted
    ArrayList<SplendoSyncJob> getChanges(long lMinSyncTS, int iObjToSync, int iJobType, SplendoApp app)
    {
        // An unknown location or job type falls through every test and returns this empty list.
        ArrayList<SplendoSyncJob> list = new ArrayList<SplendoSyncJob>();
        try
        {
            if(iObjToSync == SplendoSyncJob.LOCATION_LOCAL)
            {
                if(iJobType == SplendoSyncJob.JOB_LIST_NEW) return getLocalListsNew(lMinSyncTS);
                if(iJobType == SplendoSyncJob.JOB_LIST_UPDATE) return getLocalListsUpdated(lMinSyncTS);
                if(iJobType == SplendoSyncJob.JOB_LIST_DELETE) return getLocalListsDeleted(lMinSyncTS);
                if(iJobType == SplendoSyncJob.JOB_TASK_NEW) return getLocalTasksNew(lMinSyncTS);
                if(iJobType == SplendoSyncJob.JOB_TASK_UPDATE) return getLocalTasksUpdated(lMinSyncTS, app);
                if(iJobType == SplendoSyncJob.JOB_TASK_DELETE) return getLocalTasksDeleted(lMinSyncTS);
            }
            else if(iObjToSync == SplendoSyncJob.LOCATION_REMOTE)
            {
                if(iJobType == SplendoSyncJob.JOB_LIST_NEW) return getRemoteListsNew(lMinSyncTS);
                if(iJobType == SplendoSyncJob.JOB_LIST_UPDATE) return getRemoteListsUpdated(lMinSyncTS);
                if(iJobType == SplendoSyncJob.JOB_LIST_DELETE) return getRemoteListsDeleted();
                if(iJobType == SplendoSyncJob.JOB_TASK_NEW) return getRemoteTasksNew(lMinSyncTS);
                if(iJobType == SplendoSyncJob.JOB_TASK_UPDATE) return getRemoteTasksUpdated(lMinSyncTS, app);
                if(iJobType == SplendoSyncJob.JOB_TASK_DELETE) return getRemoteTasksDeleted();
            }
        }
        catch (Exception ex)
        {
            // Each detector catches its own exceptions and returns what it gathered up to the
            // failure, so a fault in mid-loop gives a partial list rather than reaching this
            // handler.
            Log.d("SYNC", "EXC: " + ex.getLocalizedMessage());
            return new ArrayList<SplendoSyncJob>();
        }

        return list;
    }

    /**
     * Finds local tasks whose Google ID no longer appears in any remote list; tasks with an empty
     * Google ID are left to getLocalTasksNew.
     */
    ArrayList<SplendoSyncJob> getRemoteTasksDeleted()
    {
        ArrayList<SplendoSyncJob> list = new ArrayList<SplendoSyncJob>();
        try
        {
            for (int i = 0; i < listSplendoLists.size(); i++)
            {
                SplendoTaskList stl = listSplendoLists.get(i);
                for (int j = 0; j < stl.listTasks.size(); j++)
                {
                    SplendoTask st = stl.listTasks.get(j);
                    GoogleTask gt = getGoogleTask(st.strGoogleID);
                    if(gt == null && st.strGoogleID.length() > 0)
                    {
                        SplendoSyncJob ssj = new SplendoSyncJob(SplendoSyncJob.LOCATION_REMOTE, SplendoSyncJob.JOB_TASK_DELETE);
                        ssj.objCtx = st;
                        list.add(ssj);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * A remote task counts as updated only when it changed after the last sync and after the local
     * copy. Example: lMinSyncTS 1000, remote 1500 and local 1200 make a candidate; with local at
     * 1600 it is skipped here, and getLocalTasksUpdated picks it up instead.
     */
    ArrayList<SplendoSyncJob> getRemoteTasksUpdated(long lMinSyncTS, SplendoApp app)
    {
        ArrayList<SplendoSyncJob> list = new ArrayList<SplendoSyncJob>();
        try
        {
            for (int i = 0; i < listGoogleLists.size(); i++)
            {
                GoogleTaskList gtl = listGoogleLists.get(i);

                for (int j = 0; j < gtl.listTasks.size(); j++)
                {
                    GoogleTask gt = gtl.listTasks.get(j);
                    // Matching is by Google ID; the -1 matches only a local task whose ID is -1.
                    SplendoTask st = getSplendoTask(-1, gt.strID);
                    if(st != null)
                    {
                        if(gt.dtUpdated.getValue() > lMinSyncTS
                            && gt.dtUpdated.getValue() > st.lUpdated)
                        {
                            SplendoTask stFromGT = gt.toSplendoTask(app);
                            // The timestamps only make a candidate; the job is queued only if
                            // needSyncWithGoogle reports a difference against the converted remote
                            // task.
                            if(st.needSyncWithGoogle(stFromGT))
                            {
                                SplendoSyncJob ssj = new SplendoSyncJob(SplendoSyncJob.LOCATION_REMOTE, SplendoSyncJob.JOB_TASK_UPDATE);
                                // A second conversion gives the job its own object, stamped with
                                // the local task and list IDs so that it points at the existing
                                // local task.
                                SplendoTask stUpdate = gt.toSplendoTask(app);
                                stUpdate.lID = st.lID;
                                stUpdate.lTaskListID = st.lTaskListID;
                                ssj.objCtx = stUpdate;
                                list.add(ssj);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return list;
    }

    ArrayList<SplendoSyncJob> getRemoteTasksNew(long lMinSyncTS)
    {
        ArrayList<SplendoSyncJob> list = new ArrayList<SplendoSyncJob>();
        try
        {
            for (int i = 0; i < listGoogleLists.size(); i++)
            {
                GoogleTaskList gtl = listGoogleLists.get(i);

                for (int j = 0; j < gtl.listTasks.size(); j++)
                {
                    GoogleTask gt = gtl.listTasks.get(j);
                    SplendoTask st = getSplendoTask(-1, gt.strID);
                    // Changed after the last sync and unmatched means new. Unmatched older tasks
                    // go to getLocalTasksDeleted instead, so the two detectors never claim the
                    // same task.
                    if(gt.dtUpdated.getValue() > lMinSyncTS && st == null)
                    {
                        SplendoSyncJob ssj = new SplendoSyncJob(SplendoSyncJob.LOCATION_REMOTE, SplendoSyncJob.JOB_TASK_NEW);
                        // The remote list ID is turned into the local list ID and written into the
                        // GoogleTask itself; if no local list matches, lTaskListID keeps whatever
                        // it held.
                        SplendoTaskList stlForListID = getSplendoTaskList(-1, gt.strListID);
                        if(stlForListID != null)
                            gt.lTaskListID = stlForListID.lID;
                        ssj.objCtx = gt;
                        list.add(ssj);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * A remote task with no local counterpart becomes a remote delete, unless it changed after the
     * last sync: getRemoteTasksNew takes that one as new.
     */
    ArrayList<SplendoSyncJob> getLocalTasksDeleted(long lMinSyncTS)
    {
        ArrayList<SplendoSyncJob> list = new ArrayList<SplendoSyncJob>();
        try
        {
            for (int i = 0; i < listGoogleLists.size(); i++)
            {
                GoogleTaskList gtl = listGoogleLists.get(i);
                for (int j = 0; j < gtl.listTasks.size(); j++)
                {
                    GoogleTask gt = gtl.listTasks.get(j);
                    SplendoTask st = getSplendoTask(-1, gt.strID);
                    if(st == null && gt.dtUpdated.getValue() <= lMinSyncTS)
                    {
                        // Only the Google task and list IDs are set on the stub; every other field
                        // keeps its default.
                        SplendoTask stDelete = new SplendoTask();
                        stDelete.strGoogleID = gt.strID;
                        stDelete.strGoogleListID = gtl.strID;
                        SplendoSyncJob ssj = new SplendoSyncJob(SplendoSyncJob.LOCATION_LOCAL, SplendoSyncJob.JOB_TASK_DELETE);
                        ssj.objCtx = stDelete;
                        list.add(ssj);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return list;
    }

    ArrayList<SplendoSyncJob> getLocalTasksUpdated(long lMinSyncTS, SplendoApp app)
    {
        ArrayList<SplendoSyncJob> list = new ArrayList<SplendoSyncJob>();
        try
        {
            for (int i = 0; i < listSplendoLists.size(); i++)
            {
                SplendoTaskList stl = listSplendoLists.get(i);
                for(int j = 0; j < stl.listTasks.size(); j++)
                {
                    SplendoTask st = stl.listTasks.get(j);
                    GoogleTask gt = getGoogleTask(st.strGoogleID);
                    // Every visited task gets its Google list ID here, even when no job results.
                    // It is the owning list's Google ID if the task has a positive list ID and the
                    // list is linked, else "@default".
                    if(st.lTaskListID > 0 && stl.strGoogleID.length() > 0)
                        st.strGoogleListID = stl.strGoogleID;
                    else
                        st.strGoogleListID = "@default";

                    // Mirror of the remote check: the local change must come after the last sync
                    // and after the remote change, and needSyncWithGoogle must still confirm a
                    // difference.
                    if(gt != null
                       && st.lUpdated > lMinSyncTS
                       && st.lUpdated > gt.dtUpdated.getValue())
                    {
                        SplendoTask stFromGT = gt.toSplendoTask(app);
                        if(st.needSyncWithGoogle(stFromGT))
                        {
                            SplendoSyncJob ssj = new SplendoSyncJob(SplendoSyncJob.LOCATION_LOCAL, SplendoSyncJob.JOB_TASK_UPDATE);
                            ssj.objCtx = st;
                            list.add(ssj);
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Any local task without a Google ID is new whatever its timestamp, and lMinSyncTS is not
     * consulted. Its Google list ID is set as in getLocalTasksUpdated.
     */
    ArrayList<SplendoSyncJob> getLocalTasksNew(long lMinSyncTS)
    {
        ArrayList<SplendoSyncJob> list = new ArrayList<SplendoSyncJob>();
        try
        {
            for (int i = 0; i < listSplendoLists.size(); i++)
            {
                SplendoTaskList stl = listSplendoLists.get(i);
                for(int j = 0; j < stl.listTasks.size(); j++)
                {
                    SplendoTask st = stl.listTasks.get(j);
                    if(st.lTaskListID > 0 && stl.strGoogleID.length() > 0)
                        st.strGoogleListID = stl.strGoogleID;
                    else
                        st.strGoogleListID = "@default";

                    if(st.strGoogleID.length() <= 0)
                    {
                        SplendoSyncJob ssj = new SplendoSyncJob(SplendoSyncJob.LOCATION_LOCAL, SplendoSyncJob.JOB_TASK_NEW);
                        ssj.objCtx = st;
                        list.add(ssj);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return list;
    }

    ArrayList<SplendoSyncJob> getRemoteListsDeleted()
    {
        ArrayList<SplendoSyncJob> list = new ArrayList<SplendoSyncJob>();
        try
        {
            for (int i = 0; i < listSplendoLists.size(); i++)
            {
                SplendoTaskList stl = listSplendoLists.get(i);
                GoogleTaskList gtl = getGoogleTaskList(stl.strGoogleID);
                // A local list linked to a Google ID missing from the remote snapshot is queued;
                // unlinked lists are skipped.
                if(gtl == null && stl.strGoogleID.length() > 0)
                {
                    SplendoSyncJob ssj = new SplendoSyncJob(SplendoSyncJob.LOCATION_REMOTE, SplendoSyncJob.JOB_LIST_DELETE);
                    ssj.objCtx = stl;
                    list.add(ssj);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return list;
    }

    ArrayList<SplendoSyncJob> getRemoteListsUpdated(long lMinSyncTS)
    {
        ArrayList<SplendoSyncJob> list = new ArrayList<SplendoSyncJob>();
        try
        {
            for (int i = 0; i < listGoogleLists.size(); i++)
            {
                GoogleTaskList gtl = listGoogleLists.get(i);
                // With -100L as the local ID, matching is by Google ID unless a local list has ID
                // -100.
                SplendoTaskList stl = getSplendoTaskList(-100L, gtl.strID);
                // All of these must hold: a local match exists, the remote list changed after the
                // last sync and after the local one, the names differ, and it is not the default
                // list. Example: lMinSyncTS 1000, remote 1500, local 1200 and differing names give
                // a job.
                if(stl != null
                   && gtl.dtUpdated.getValue() > lMinSyncTS
                   && gtl.dtUpdated.getValue() > stl.lUpdated
                   && !stl.strName.equals(gtl.strName)
                   && !gtl.strID.equals(strGoogleDefaultListID))
                {
                    SplendoSyncJob ssj = new SplendoSyncJob(SplendoSyncJob.LOCATION_REMOTE, SplendoSyncJob.JOB_LIST_UPDATE);
                    // The remote name is written into the shared local snapshot before queuing, so
                    // later lookups see the new name.
                    stl.strName = gtl.strName;
                    ssj.objCtx = stl;
                    list.add(ssj);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return list;
    }

    ArrayList<SplendoSyncJob> getRemoteListsNew(long lMinSyncTS)
    {
        ArrayList<SplendoSyncJob> list = new ArrayList<SplendoSyncJob>();
        try
        {
            for (int i = 0; i < listGoogleLists.size(); i++)
            {
                GoogleTaskList gtl = listGoogleLists.get(i);
                SplendoTaskList stl = getSplendoTaskList(-100L, gtl.strID);
                if (gtl.dtUpdated.getValue() > lMinSyncTS
                        && stl == null
                        && !gtl.strID.equals(strGoogleDefaultListID))
                {
                    SplendoSyncJob ssj = new SplendoSyncJob(SplendoSyncJob.LOCATION_REMOTE, SplendoSyncJob.JOB_LIST_NEW);
                    ssj.objCtx = gtl;
                    list.add(ssj);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return list;
    }

    ArrayList<SplendoSyncJob> getLocalListsNew(long lMinSyncTS)
    {
        ArrayList<SplendoSyncJob> list = new ArrayList<SplendoSyncJob>();
        try
        {
            for (int i = 0; i < listSplendoLists.size(); i++)
            {
                SplendoTaskList stl = listSplendoLists.get(i);
                // Only real lists with a positive local ID and no Google ID count as new;
                // lMinSyncTS is not consulted, and other list types never leave the device.
                if(stl.strGoogleID.length() <= 0
                   && stl.iType == SplendoTaskList.TYPE_REAL
                   && stl.lID > 0)
                {
                    SplendoSyncJob ssj = new SplendoSyncJob(SplendoSyncJob.LOCATION_LOCAL, SplendoSyncJob.JOB_LIST_NEW);
                    ssj.objCtx = stl;
                    list.add(ssj);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return list;
    }

    ArrayList<SplendoSyncJob> getLocalListsUpdated(long lMinSyncTS)
    {
        ArrayList<SplendoSyncJob> list = new ArrayList<SplendoSyncJob>();
        try
        {
            for (int i = 0; i < listSplendoLists.size(); i++)
            {
                SplendoTaskList stl = listSplendoLists.get(i);
                GoogleTaskList gtl = getGoogleTaskList(stl.strGoogleID);
                // A rename is the only list change detected. It needs a remote match, a positive
                // local ID, a local change newer than both the last sync and the remote list, and
                // a different name.
                if(gtl != null
                   && stl.lID > 0
                   && stl.lUpdated > lMinSyncTS
                   && stl.lUpdated > gtl.dtUpdated.getValue()
                   && !stl.strName.equals(gtl.strName))
                {
                   SplendoSyncJob ssj = new SplendoSyncJob(SplendoSyncJob.LOCATION_LOCAL, SplendoSyncJob.JOB_LIST_UPDATE);
                   ssj.objCtx = stl;
                   list.add(ssj);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return list;
    }

    ArrayList<SplendoSyncJob> getLocalListsDeleted(long lMinSyncTS)
    {
        ArrayList<SplendoSyncJob> list = new ArrayList<SplendoSyncJob>();
        try
        {
            // Remote lists with no local match, except the default list and lists changed after the
            // last sync (getRemoteListsNew takes those), are queued for remote deletion. The stub
            // carries only the Google id.
            for (int i = 0; i < listGoogleLists.size(); i++)
            {
                GoogleTaskList gtl = listGoogleLists.get(i);
                SplendoTaskList stl = getSplendoTaskList(-100L, gtl.strID);
                if(stl == null && !gtl.strID.equals(strGoogleDefaultListID) && gtl.dtUpdated.getValue() <= lMinSyncTS)
                {
                    SplendoTaskList stlDelete = new SplendoTaskList();
                    stlDelete.strGoogleID = gtl.strID;
                    SplendoSyncJob ssj = new SplendoSyncJob(SplendoSyncJob.LOCATION_LOCAL, SplendoSyncJob.JOB_LIST_DELETE);
                    ssj.objCtx = stlDelete;
                    list.add(ssj);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Linear search by Google ID that returns the first match; a null or empty ID never matches,
     * so the result is null.
     */
    GoogleTaskList getGoogleTaskList(String strGoogleID)
    {
        GoogleTaskList gtl = null;
        try
        {
            for (int i = 0; i < listGoogleLists.size(); i++)
            {
                gtl = listGoogleLists.get(i);
                if(strGoogleID != null && strGoogleID.length() > 0 && strGoogleID.equals(gtl.strID))
                    return gtl;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Returns the first local list that matches either the Google ID or the local ID; a null or
     * empty Google ID leaves only the ID test.
     */
    SplendoTaskList getSplendoTaskList(long lID, String strGoogleID)
    {
        SplendoTaskList stl = null;
        try
        {
            for (int i = 0; i < listSplendoLists.size(); i++)
            {
                stl = listSplendoLists.get(i);
                if((strGoogleID != null && strGoogleID.length() > 0 && strGoogleID.equals(stl.strGoogleID))
                        || (stl.lID == lID))
                    return stl;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Scans every task of every remote list. The task detectors call it once per local task, so
     * its cost grows with both task counts.
     */
    GoogleTask getGoogleTask(String strGoogleID)
    {
        GoogleTask gt = null;
        GoogleTaskList gtl = null;
        try
        {
            for (int i = 0; i < listGoogleLists.size(); i++)
            {
                gtl = listGoogleLists.get(i);
                for(int j = 0; j < gtl.listTasks.size(); j++)
                {
                    gt = gtl.listTasks.get(j);
                    if(strGoogleID != null && strGoogleID.length() > 0 && strGoogleID.equals(gt.strID))
                        return gt;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Same rule as getSplendoTaskList over all local tasks: the first match on Google ID or local
     * ID wins, and the result is null when none matches.
     */
    SplendoTask getSplendoTask(long lID, String strGoogleID)
    {
        SplendoTask st = null;
        SplendoTaskList stl = null;
        try
        {
            for (int i = 0; i < listSplendoLists.size(); i++)
            {
                stl = listSplendoLists.get(i);
                for(int j = 0; j < stl.listTasks.size(); j++)
                {
                    st = stl.listTasks.get(j);
                    if((strGoogleID != null && strGoogleID.length() > 0 && strGoogleID.equals(st.strGoogleID))
                            || st.lID == lID)
                        return st;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }

        return null;
    }
}
