/*
 * Stores tasks and task lists for the app in a SQLite database by building SQL strings and running
 * them through the parent SaDB's helpers: execInvasive for writes, execSelect for reads, and
 * getLastInsertID after inserts. initDBConfig supplies the schema, the seed lists and the upgrade
 * scripts that the parent class works from. The Task methods and the TaskList methods share the
 * Task.tTaskListID link, where 0 means the virtual default list, and getTaskLists layers further
 * virtual entries with negative ids on top. Writes usually stamp an updated time and tell the app
 * of a change, except in sync mode.
 */
package com.cyvania.splendo;

import android.database.Cursor;
import android.util.Log;

import com.cyvania.kernel.SaDB;
import com.cyvania.splendo.types.SplendoTask;
import com.cyvania.splendo.types.SplendoTaskList;

import java.util.ArrayList;

public class SplendoDB extends SaDB {

    /**
     * Owning application, used for resource strings, settings, notification cancelling and
     * change-time bookkeeping; initDBConfig fills it from ctx if it is still null when that method
     * runs.
     */
    SplendoApp app;
    /**
     * When true, write methods skip app.updateLastDBUpdateMillis, and the UPDATE statements leave
     * tUpdated and tlUpdated untouched, so the stored timestamps keep the values they already had.
     */
    boolean bSyncMode = false;

    public SplendoDB(SplendoApp app) {
        super(app);
        this.app = app;
        bSyncMode = false;
    }

    public SplendoDB(SplendoApp app, boolean sync) {
        super(app);
        this.app = app;
        bSyncMode = sync;
    }

    @Override
    public void initDBConfig() {
        try {
            // app may still be null at this point, so it is taken from ctx's application context
            // before the app.getString calls below need it.
            if (app == null)
                app = (SplendoApp) ctx.getApplicationContext();

            // ******** DB CONFIGS !!! ********

            DB_VERSION = 3;
            // DB_FILE, DB_VERSION and LOG_TAG are parent fields; LOG_TAG is also the tag used by
            // the Log.e calls in the read methods.
            DB_FILE = "splendo.db";
            LOG_TAG = "DB";

            // ******** TABLES DEFINITION !!! ********

            String strCreateTask =
                    "CREATE TABLE IF NOT EXISTS Task(" +
                            "tID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "tTaskListID INTEGER DEFAULT 0, " +                       // foreign key to TaskList table
                            "tRepeatMode INTEGER DEFAULT 0, " +                       // repeatable tasks
                            "tRepeatMultiplier INTEGER DEFAULT 0, " +                 // repeatable tasks
                            "tRepeatPeriod INTEGER DEFAULT 0, " +                     // repeatable tasks
                            "tDue INTEGER DEFAULT 0, " +
                            "tHasDueHour INTEGER DEFAULT 0, " +
                            "tDone INTEGER DEFAULT 0, " +
                            "tUpdated INTEGER DEFAULT 0, " +
                            "tName TEXT NOT NULL, " +
                            "tGoogleID TEXT NOT NULL" +
                            ");";
            // Indexes tTaskListID, the column that getTasks filters on for a single list and that
            // deleteTaskList deletes by.
            String strCreateTaskIndex =
                    "CREATE INDEX `LIST_INDEX` ON `Task` (`tTaskListID` ASC);";

            String strCreateTaskList =
                    "CREATE TABLE IF NOT EXISTS TaskList(" +
                            "tlID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "tlUpdated INTEGER DEFAULT 0, " +
                            "tlName TEXT NOT NULL, " +
                            "tlGoogleID TEXT NOT NULL" +
                            ");";

            String strDropTask = "DROP TABLE IF EXISTS Task;";
            String strDropTaskList = "DROP TABLE IF EXISTS TaskList;";

            // Seed lists are inserted with an empty Google ID and the current time; their names
            // come from string resources and pass through VS before being placed inside single
            // quotes.
            String strInitialList1 = "INSERT INTO TaskList(tlUpdated, tlName, tlGoogleID) VALUES(" + System.currentTimeMillis() + ", '" + VS(app.getString(R.string.init_list_personal)) + "', '');";
            String strInitialList2 = "INSERT INTO TaskList(tlUpdated, tlName, tlGoogleID) VALUES(" + System.currentTimeMillis() + ", '" + VS(app.getString(R.string.init_list_work)) + "', '');";
            String strInitialList3 = "INSERT INTO TaskList(tlUpdated, tlName, tlGoogleID) VALUES(" + System.currentTimeMillis() + ", '" + VS(app.getString(R.string.init_list_shopping)) + "', '');";
            String strInitialList4 = "INSERT INTO TaskList(tlUpdated, tlName, tlGoogleID) VALUES(" + System.currentTimeMillis() + ", '" + VS(app.getString(R.string.init_list_wish_list)) + "', '');";

            // ******** UPGRADE QUERIES (from DB VERSIONS) ********

            String strUpgrade1to2 = "ALTER TABLE Task ADD COLUMN tRepeatMode INTEGER DEFAULT 0;";
            // Going from 1 to 3 adds all three repeat columns, while going from 2 to 3 adds only
            // multiplier and period, because tRepeatMode was already added by the 1-to-2 step.
            String strUpgrade1to3_part_1 = "ALTER TABLE Task ADD COLUMN tRepeatMode INTEGER DEFAULT 0;";
            String strUpgrade1to3_part_2 = "ALTER TABLE Task ADD COLUMN tRepeatMultiplier INTEGER DEFAULT 0;";
            String strUpgrade1to3_part_3 = "ALTER TABLE Task ADD COLUMN tRepeatPeriod INTEGER DEFAULT 0;";
            String strUpgrade2to3_part_1 = "ALTER TABLE Task ADD COLUMN tRepeatMultiplier INTEGER DEFAULT 0;";
            String strUpgrade2to3_part_2 = "ALTER TABLE Task ADD COLUMN tRepeatPeriod INTEGER DEFAULT 0;";

            // ******** TABLES REDIRECTIONS (for the parent class) ********

            TABLE_CREATE =new String[]{strCreateTask, strCreateTaskIndex, strCreateTaskList, strInitialList1, strInitialList2, strInitialList3, strInitialList4};
            TABLE_DROP = new String[]{strDropTask, strDropTaskList};
            TABLE_UPGRADE_FROM_1_TO_2 = new String[]{strUpgrade1to2};
            TABLE_UPGRADE_FROM_1_TO_3 = new String[]{strUpgrade1to3_part_1, strUpgrade1to3_part_2, strUpgrade1to3_part_3};
            TABLE_UPGRADE_FROM_2_TO_3 = new String[]{strUpgrade2to3_part_1, strUpgrade2to3_part_2};
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* ######################
     * Handle Tasks
     * ######################
     */

    public long insertTask(SplendoTask st, boolean just_quick_as_possible_insert) {

        String strQuery = "";
        long lastID = 0;

        try {

            // Multiplier and period are only stored for the custom repeat mode (6)
            strQuery = "INSERT INTO Task(tTaskListID, tDue, tHasDueHour, tDone, tUpdated, tName, tGoogleID, tRepeatMode, tRepeatMultiplier, tRepeatPeriod) VALUES(" +
                    (st.lTaskListID > 0 ? st.lTaskListID : 0) + ", " +
                    st.lDue + ", " +
                    (st.bHasDueHour ? 1 : 0) + ", " +
                    (st.bDone ? 1 : 0) + ", " +
                    System.currentTimeMillis() + ", '" +
                    VS(st.strName) + "', '" +
                    VS(st.strGoogleID) + "', " +
                    st.iRepeatMode + ", " +
                    (st.iRepeatMode == SplendoTask.REPEAT_MODE_OTHER ? st.iRepeatMultiplier : 0) + ", " +
                    (st.iRepeatMode == SplendoTask.REPEAT_MODE_OTHER ? st.iRepeatPeriod : 0) +
                    ")";

            execInvasive(strQuery);

            // In quick mode nothing after the insert runs, so lastID stays 0 and callers receive
            // no id.
            if (just_quick_as_possible_insert == false) {

                if (bSyncMode == false)
                    app.updateLastDBUpdateMillis();

                app.setts.iTaskInsertCounter += 1;
                // The counter is raised in memory first and then saved under the
                // "TaskInsertCounter" key, so each non-quick insert adds one.
                app.setts.save("TaskInsertCounter", app.setts.iTaskInsertCounter);

                // The id is read back after the insert and the settings save; it comes from the
                // parent's getLastInsertID for Task.tID.
                lastID = getLastInsertID("Task", "tID");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return(lastID);
    }

    /**
     * Writes every column of an existing task from st, comparing it first with the stored row to
     * decide on Google-ID reset, repeat handling and notification cancelling; st itself is
     * modified along the way.
     */
    public void updateTask(SplendoTask st, boolean ignore_repeating) {

        String strQuery = "";

        try {

            // Loads the current row so the changes can be detected; if no row has this id, getTask
            // returns null, the next line throws, and the catch leaves the database unchanged.
            SplendoTask stActual = getTask(st.lID);

            // If TaskList was changed -> delete the GoogleID !!!
            if (stActual.lTaskListID != st.lTaskListID)
                st.strGoogleID = "";

            // Handle repeatable tasks: instead of completing the task, set it as undone and move its due date forward
            if (!ignore_repeating) {
                // Only the transition from not done to done triggers a repeat, so saving an
                // already-done task again does not advance it a second time.
                if (st.isRepeatable() && st.bDone && !stActual.bDone) {

                    st.bDone = false; // very important
                    // repeat is called only after bDone is cleared, so the row written below stays
                    // open and carries whatever due data repeat leaves in st.
                    st.repeat();
                }
            }

            // Delete notification either if we have completed the task or if we are modifying the due date of an existing notification
            if ((st.bDone && !stActual.bDone) || (st.lDue != stActual.lDue)) {
                // The task id, cast to int, doubles as the notification id, so cancelling uses the
                // same number.
                app.cancelNotf((int)st.lID);
            }

            // Update the task in the database (with eventually repeated data)
            strQuery =
                    "UPDATE Task SET " +
                            "tTaskListID = " + st.lTaskListID + ", " +
                            "tDue = " + st.lDue + ", " +
                            "tRepeatMode = " + ((st.hasDue()) ? st.iRepeatMode : 0) + ", " +
                            "tRepeatMultiplier = " + ((st.hasDue() && st.iRepeatMode == SplendoTask.REPEAT_MODE_OTHER) ? st.iRepeatMultiplier : 0) + ", " +
                            "tRepeatPeriod = " + ((st.hasDue() && st.iRepeatMode == SplendoTask.REPEAT_MODE_OTHER) ? st.iRepeatPeriod : 0) + ", " +
                            "tHasDueHour = " + (st.bHasDueHour ? 1 : 0) + ", " +
                            "tDone = " + (st.bDone ? 1 : 0) + ", " +
                            ((bSyncMode == false) ? "tUpdated = " + System.currentTimeMillis() + ", " : "") +
                            "tName = '" + VS(st.strName) + "', " +
                            "tGoogleID = '" + VS(st.strGoogleID) + "' " +
                            "WHERE tID = " + st.lID;

            execInvasive(strQuery);

            if (bSyncMode == false)
                app.updateLastDBUpdateMillis();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ids of zero or below return without touching the database or cancelling any notification.
     */
    public void deleteTask(long id) {

        String strQuery = "";

        if (id <= 0)
            return;

        try {

            strQuery = "DELETE FROM Task WHERE tID = " + id;
            execInvasive(strQuery);

            if (bSyncMode == false)
                app.updateLastDBUpdateMillis();

            // The notification is cancelled after the row is removed, using the same int-cast id
            // as updateTask.
            app.cancelNotf((int)id);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes every task whose tDone is nonzero, across all lists; notifications are not cancelled
     * here.
     */
    public void deleteAllCompletedTasks() {

        String strQuery = "";

        try {

            strQuery = "DELETE FROM Task WHERE tDone > 0";
            execInvasive(strQuery);

            if (bSyncMode == false)
                app.updateLastDBUpdateMillis();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the task with this id, or null when the cursor is null, no row matches, or the query
     * throws.
     */
    public SplendoTask getTask(long id) {

        String strQuery = "";

        try {

            SplendoTask st = new SplendoTask();

            strQuery =
                    "SELECT tID, tTaskListID, tDue, tHasDueHour, tDone, tUpdated, tName, tGoogleID, tRepeatMode, tRepeatMultiplier, tRepeatPeriod " +
                            "FROM Task " +
                            "WHERE tID = " + id;

            Cursor cursor = execSelect(strQuery);

            if (cursor == null) {
                Log.e(LOG_TAG, NULL_CURSOR);
                st = null;
            } else {
                // tID is the primary key, so the loop runs at most once; it is written as a loop
                // so an empty cursor simply leaves st as it was created.
                cursor.moveToFirst();

                while (cursor.isAfterLast() == false) {

                    st.lID = cursor.getLong(0);
                    st.lTaskListID = cursor.getLong(1);
                    st.lDue = cursor.getLong(2);
                    st.bHasDueHour = (cursor.getInt(3) > 0);
                    st.bDone = (cursor.getInt(4) > 0);
                    st.lUpdated = cursor.getLong(5);
                    st.strName = cursor.getString(6);
                    st.strGoogleID = cursor.getString(7);
                    st.iRepeatMode = cursor.getInt(8);
                    st.iRepeatMultiplier = cursor.getInt(9);
                    st.iRepeatPeriod = cursor.getInt(10);

                    cursor.moveToNext();
                }
                cursor.close();
            }

            // Empty item -> return null
            if (st != null) {
                // When no row matched, lID keeps the value the new SplendoTask started with, and
                // any value of zero or below yields null.
                if (st.lID <= 0)
                    st = null;
            }

            return (st);

        } catch (Exception ex) {
            ex.printStackTrace();
            return(null);
        }
    }

    /**
     * Returns tasks filtered by list and done state, sorted for display and optionally paged; a
     * null done means both states, a negative listid means every list, and a negative page means
     * no LIMIT.
     */
    public ArrayList<SplendoTask> getTasks(long listid, Boolean done, int page, int page_size) {

        String strQuery = "";

        try {

            ArrayList<SplendoTask> list = new ArrayList<>();

            // Finished tasks (list -2 or done only) are sorted by due date descending
            boolean bFinished = (listid == -2L || (done != null && done == true));

            // The user's sort setting only decides the tie-breakers that follow the done, due-set
            // and due-date ordering; any other value falls back to sorting by name.
            String strSortAddition;
            switch (app.setts.iSortOrder) {
                case SplendoSettings.SORT_ORDER_OLD_TASKS_FIRST:
                    strSortAddition = "tTaskListID ASC, tID ASC";
                    break;
                case SplendoSettings.SORT_ORDER_NEW_TASKS_FIRST:
                    strSortAddition = "tTaskListID ASC, tID DESC";
                    break;
                default:
                    strSortAddition = "tName ASC, tTaskListID ASC, tID ASC";
                    break;
            }

            // due_set is 1 for tasks with a due date, so sorting it DESC puts dated tasks before
            // undated ones among tasks with the same done state.
            strQuery =
                "SELECT tID, tTaskListID, tDue, tHasDueHour, tDone, tUpdated, tName, tGoogleID, tRepeatMode, tRepeatMultiplier, tRepeatPeriod, " +
                    "CASE WHEN tDue > 0 THEN 1 ELSE 0 END AS due_set " +
                    "FROM Task " +
                    "WHERE " +
                    ((listid >= 0) ? ("tTaskListID = " + listid + " AND ") : "") +
                    ((done != null) ? ("tDone = " + (done ? 1 : 0) + " AND ") : "") +
                    "tID > 0 " +
                    "ORDER BY tDone ASC, due_set DESC, tDue " + ((bFinished == true) ? "DESC" : "ASC") + ", " + strSortAddition +
                    (page >= 0 ? (" LIMIT " + (page_size * page) + "," + page_size) : "");

            Cursor cursor = execSelect(strQuery);

            // A null cursor makes the method return null rather than an empty list, so callers
            // must check for both.
            if (cursor == null) {
                Log.e(LOG_TAG, NULL_CURSOR);
                list = null;
            } else {
                cursor.moveToFirst();

                while (cursor.isAfterLast() == false) {

                    SplendoTask st = new SplendoTask();

                    st.lID = cursor.getLong(0);
                    st.lTaskListID = cursor.getLong(1);
                    st.lDue = cursor.getLong(2);
                    st.bHasDueHour = (cursor.getInt(3) > 0);
                    st.bDone = (cursor.getInt(4) > 0);
                    st.lUpdated = cursor.getLong(5);
                    st.strName = cursor.getString(6);
                    st.strGoogleID = cursor.getString(7);
                    st.iRepeatMode = cursor.getInt(8);
                    st.iRepeatMultiplier = cursor.getInt(9);
                    st.iRepeatPeriod = cursor.getInt(10);

                    list.add(st);

                    cursor.moveToNext();
                }
                cursor.close();
            }

            return (list);

        } catch (Exception ex) {
            ex.printStackTrace();
            return(null);
        }
    }

    /**
     * Returns open tasks whose due time falls between from and to, both inclusive, earliest first;
     * with indiv set only tasks that have a due hour are included.
     */
    public ArrayList<SplendoTask> getTasksForNotf(long from, long to, boolean indiv) {

        String strQuery = "";

        try {

            ArrayList<SplendoTask> list = new ArrayList<>();

            strQuery =
                    "SELECT tID, tTaskListID, tDue, tHasDueHour, tDone, tUpdated, tName, tGoogleID, tRepeatMode, tRepeatMultiplier, tRepeatPeriod " +
                            "FROM Task " +
                            "WHERE " +
                            "tDue >= " + from + " AND " +
                            "tDue <= " + to + " AND " +
                            (indiv == true ? "tHasDueHour > 0 AND " : "") +
                            "tDone = 0 " +
                            "ORDER BY tDue ASC, tTaskListID ASC, tID ASC";

            Cursor cursor = execSelect(strQuery);

            if (cursor == null) {
                Log.e(LOG_TAG, NULL_CURSOR);
                list = null;
            } else {
                cursor.moveToFirst();

                while (cursor.isAfterLast() == false) {

                    SplendoTask st = new SplendoTask();

                    st.lID = cursor.getLong(0);
                    st.lTaskListID = cursor.getLong(1);
                    st.lDue = cursor.getLong(2);
                    st.bHasDueHour = (cursor.getInt(3) > 0);
                    st.bDone = (cursor.getInt(4) > 0);
                    st.lUpdated = cursor.getLong(5);
                    st.strName = cursor.getString(6);
                    st.strGoogleID = cursor.getString(7);
                    st.iRepeatMode = cursor.getInt(8);
                    st.iRepeatMultiplier = cursor.getInt(9);
                    st.iRepeatPeriod = cursor.getInt(10);

                    list.add(st);

                    cursor.moveToNext();
                }
                cursor.close();
            }

            return (list);

        } catch (Exception ex) {
            ex.printStackTrace();
            return(null);
        }
    }

    /**
     * Counts open tasks that are overdue, meaning due at or before now, or, when overdue is false,
     * due between now and the end of today as computed by app._dt.getDayEnd.
     */
    public int getTodaysTasksCount(boolean overdue) {

        String strQuery = "";

        try {

            int iCount = 0;
            long lNow = System.currentTimeMillis();
            long lTodayEnd = app._dt.getDayEnd(lNow);

            strQuery =
                    "SELECT COUNT(*) " +
                            "FROM Task " +
                            "WHERE " +(overdue ? ("tDue > 0 AND tDue <= " + lNow + " AND ") : ("tDue > 0 AND tDue >= " + lNow + " AND tDue <= " + lTodayEnd + " AND ")) +
                            "tDone = 0";

            Cursor cursor = execSelect(strQuery);

            if (cursor == null) {
                Log.e(LOG_TAG, NULL_CURSOR);
                iCount = 0;
            } else {
                cursor.moveToFirst();

                // COUNT(*) yields one row, so the loop reads that single value; a null cursor or
                // an exception gives 0.
                while (cursor.isAfterLast() == false) {

                    iCount = cursor.getInt(0);

                    cursor.moveToNext();
                }
                cursor.close();
            }

            return (iCount);

        } catch (Exception ex) {
            ex.printStackTrace();
            return(0);
        }
    }

    /* ######################
     * Handle TaskLists
     * ######################
     */

    public long insertTaskList(SplendoTaskList stl) {

        String strQuery = "";
        long lastID = 0;

        try {

            strQuery = "INSERT INTO TaskList(tlUpdated, tlName, tlGoogleID) VALUES(" + System.currentTimeMillis() + ", '" + VS(stl.strName) + "', '" + VS(stl.strGoogleID) + "')";
            execInvasive(strQuery);

            if (bSyncMode == false)
                app.updateLastDBUpdateMillis();

            lastID = getLastInsertID("TaskList", "tlID");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            lastID = 0;
        }

        return(lastID);
    }

    /**
     * Overwrites the name and Google ID of the list with stl.lID; tlUpdated is refreshed only
     * outside sync mode, using the same trailing-comma pattern as updateTask.
     */
    public void updateTaskList(SplendoTaskList stl) {

        String strQuery = "";

        try {

            strQuery =
                    "UPDATE TaskList SET " +
                            ((bSyncMode == false) ? "tlUpdated = " + System.currentTimeMillis() + ", " : "") +
                            "tlName = '" + VS(stl.strName) + "', " +
                            "tlGoogleID = '" + VS(stl.strGoogleID) + "' " +
                            "WHERE tlID = " + stl.lID;

            execInvasive(strQuery);

            if (bSyncMode == false)
                app.updateLastDBUpdateMillis();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes a list and every task filed under it; ids of zero or below skip the TaskList delete
     * but still run the Task delete, so 0 clears the default list's tasks.
     */
    public void deleteTaskList(long id) {

        String strQuery = "";

        try {

            if (id > 0) {
                strQuery = "DELETE FROM TaskList WHERE tlID = " + id;
                execInvasive(strQuery);
            }

            // Always delete Tasks which belong to this TaskList
            strQuery = "DELETE FROM Task WHERE tTaskListID = " + id;
            execInvasive(strQuery);

            if (bSyncMode == false)
                app.updateLastDBUpdateMillis();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes every list that has no Google ID, and so removes lists not yet matched to a remote
     * one; tasks and the change time are left untouched.
     */
    public void deleteAllTaskListOnlyWhenSyncNeedThis() {

        // !!! Only call this, when you are prepared to make a full sync !!!

        String strQuery = "";

        try {

            strQuery = "DELETE FROM TaskList WHERE tlGoogleID = ''";
            execInvasive(strQuery);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads one real list by id, returning null if it is missing or unreadable; with full set it
     * also attaches all of its tasks, done and open, unpaged.
     */
    public SplendoTaskList getTaskList(long id, boolean full) {

        String strQuery = "";

        try {

            SplendoTaskList stl = new SplendoTaskList();

            strQuery =
                    "SELECT tlID, tlUpdated, tlName, tlGoogleID " +
                            "FROM TaskList " +
                            "WHERE tlID = " + id;

            Cursor cursor = execSelect(strQuery);

            if (cursor == null) {
                Log.e(LOG_TAG, NULL_CURSOR);
                stl = null;
            } else {
                cursor.moveToFirst();

                while (cursor.isAfterLast() == false) {

                    stl.lID = cursor.getLong(0);
                    stl.lUpdated = cursor.getLong(1);
                    stl.strName = cursor.getString(2);
                    stl.strGoogleID = cursor.getString(3);
                    // Every row loaded from the table is marked TYPE_REAL, which is what tells it
                    // apart from the virtual entries built in getTaskLists.
                    stl.iType = SplendoTaskList.TYPE_REAL;

                    cursor.moveToNext();
                }
                cursor.close();
            }

            // Empty item -> return null
            if (stl != null) {
                if (stl.lID <= 0)
                    stl = null;
                else {
                    if (full)
                        stl.listTasks = getTasks(stl.lID, null, -1, -1);
                }
            }

            return (stl);

        } catch (Exception ex) {
            ex.printStackTrace();
            return(null);
        }
    }

    /**
     * Builds the list menu: unless only_db is set it returns All (-1), Default (0), the stored
     * lists by name, then Finished (-2) and Add list (-3); virt_names must then hold at least four
     * names, in that order.
     */
    public ArrayList<SplendoTaskList> getTaskLists(boolean only_db, boolean full, Boolean done, String[] virt_names) {

        String strQuery = "";

        try {
            ArrayList<SplendoTaskList> list = new ArrayList<>();

            // Virtual TaskLists always come first !!!
            if (only_db == false) {
                SplendoTaskList stlAll = new SplendoTaskList();
                stlAll.lID = -1L;
                stlAll.strName = virt_names[0];
                stlAll.iType = SplendoTaskList.TYPE_VIRTUAL;
                list.add(stlAll);

                SplendoTaskList stlDefault = new SplendoTaskList();
                stlDefault.lID = 0L;
                stlDefault.strName = virt_names[1];
                stlDefault.iType = SplendoTaskList.TYPE_VIRTUAL;
                list.add(stlDefault);
            }

            // Now get the "regular" DB TaskLists
            strQuery =
                    "SELECT tlID, tlUpdated, tlName, tlGoogleID " +
                            "FROM TaskList " +
                            "ORDER BY tlName ASC, tlID ASC";

            Cursor cursor = execSelect(strQuery);

            if (cursor == null) {
                Log.e(LOG_TAG, NULL_CURSOR);
                // If the select fails, the result is null and the virtual entries already added
                // are dropped with it.
                list = null;
            } else {
                cursor.moveToFirst();

                while (cursor.isAfterLast() == false) {

                    SplendoTaskList stl = new SplendoTaskList();

                    stl.lID = cursor.getLong(0);
                    stl.lUpdated = cursor.getLong(1);
                    stl.strName = cursor.getString(2);
                    stl.strGoogleID = cursor.getString(3);
                    stl.iType = SplendoTaskList.TYPE_REAL;

                    list.add(stl);

                    cursor.moveToNext();
                }

                if (only_db == false) {
                    // Now add at the end the "Finished" item
                    SplendoTaskList stlFinished = new SplendoTaskList();
                    stlFinished.lID = -2L;
                    stlFinished.strName = virt_names[2];
                    stlFinished.iType = SplendoTaskList.TYPE_VIRTUAL_FINISHED;
                    list.add(stlFinished);

                    // Now add at the end the "Add list" item
                    SplendoTaskList stlAddList = new SplendoTaskList();
                    stlAddList.lID = -3L;
                    stlAddList.strName = virt_names[3];
                    stlAddList.iType = SplendoTaskList.TYPE_VIRTUAL_ADD_LIST;
                    list.add(stlAddList);
                }

                // Add Tasks to each TaskList
                if (full) {
                    for (int i = 0; i < list.size(); i++) {

                        SplendoTaskList stl = list.get(i);

                        switch (stl.iType) {
                            case SplendoTaskList.TYPE_VIRTUAL:
                                list.get(i).listTasks = getTasks(stl.lID, done, -1, -1);
                                break;
                            case SplendoTaskList.TYPE_VIRTUAL_FINISHED:
                                list.get(i).listTasks = getTasks(stl.lID, true, -1, -1);
                                break;
                            default:
                                list.get(i).listTasks = getTasks(stl.lID, done, -1, -1);
                                break;
                        }
                    }
                }

                cursor.close();
            }

            return (list);

        } catch (Exception ex) {
            ex.printStackTrace();
            return(null);
        }
    }

    /**
     * Returns the default list (id 0) followed by every stored list, each with all of its tasks
     * regardless of done state, with no paging.
     */
    public ArrayList<SplendoTaskList> getTaskListsForSyncing() {

        String strQuery = "";

        try {
            ArrayList<SplendoTaskList> list = new ArrayList<>();

            // Only the "default" virtual TaskList is included
            SplendoTaskList stlDefault = new SplendoTaskList();
            stlDefault.lID = 0L;
            // The default entry gets the fixed name "default" instead of a resource string, since
            // this list is not built for display.
            stlDefault.strName = "default";
            stlDefault.iType = SplendoTaskList.TYPE_VIRTUAL;
            list.add(stlDefault);

            strQuery =
                    "SELECT tlID, tlUpdated, tlName, tlGoogleID " +
                            "FROM TaskList " +
                            "ORDER BY tlName ASC, tlID ASC";

            Cursor cursor = execSelect(strQuery);

            if (cursor == null) {
                Log.e(LOG_TAG, NULL_CURSOR);
                list = null;
            } else {
                cursor.moveToFirst();

                while (cursor.isAfterLast() == false) {

                    SplendoTaskList stl = new SplendoTaskList();

                    stl.lID = cursor.getLong(0);
                    stl.lUpdated = cursor.getLong(1);
                    stl.strName = cursor.getString(2);
                    stl.strGoogleID = cursor.getString(3);
                    stl.iType = SplendoTaskList.TYPE_REAL;

                    list.add(stl);

                    cursor.moveToNext();
                }

                // Add tasks to each TaskList
                for (int i = 0; i < list.size(); i++) {

                    SplendoTaskList stl = list.get(i);

                    // For the default entry, id 0 makes getTasks select the tasks filed under list
                    // 0; each stored list gets the tasks with its own tlID.
                    list.get(i).listTasks = getTasks(stl.lID, null, -1, -1);
                }

                cursor.close();
            }

            return (list);

        } catch (Exception ex) {
            ex.printStackTrace();
            return(null);
        }
    }

}
