/*
 * Keeps the app's tasks and task lists in a local SQLite database and converts rows to and from
 * LocalTask and LocalTaskList objects. The schema, seed rows and upgrade statements are set in
 * defineTables. Readers build SQL strings, walk the cursor, and return null (or 0 for counts) when
 * the cursor is null or an exception is caught. Writers run SQL through execSql and then call
 * app.onDataChanged unless noRefresh is set. getTaskLists and getTaskListsWithDefault call
 * getTasks for each entry, and updateTask reads the stored row with getTaskById before it writes.
 */
package com.cyvania.splendo;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import app.ads.SqlDatabase;
import app.model.LocalTask;
import app.model.LocalTaskList;

public class TaskDbHelper extends SqlDatabase {

    /**
     * Set by a constructor, or in defineTables from the context if still null; every writer uses
     * it for refresh callbacks and notifications.
     */
    SplendoApp app;
    /**
     * When true, writers skip app.onDataChanged, and updateTask and updateTaskList leave the
     * stored updated timestamp unchanged.
     */
    boolean noRefresh;

    /**
     * Uses the default of refreshing after every change.
     */
    public TaskDbHelper(SplendoApp app) {
        super(app);
        this.app = app;
        noRefresh=false;
    }

    public TaskDbHelper(SplendoApp app, boolean noRefresh) {
        super(app);
        this.app = app;
        this.noRefresh = noRefresh;
    }

    /**
     * Fills the inherited schema fields: the version, the file name, the creation statements, the
     * drop statements and three upgrade arrays. Exceptions are caught and printed, so any field
     * not yet assigned at that point keeps its previous value.
     */
    @Override
    public void defineTables() {
        try {
            // The resource lookups in the seed inserts below need app.
            if (app==null)
                app = (SplendoApp) context.getApplicationContext();

            version = 3;
            databaseName = "splendo.db";
            tag = "DB";

            // After the tables and the list index are created, four lists are seeded, each with
            // the current time, a caption from the string resources with quotes escaped, and an
            // empty tlGoogleID.
            createSqls = new String[]{
                    "CREATE TABLE IF NOT EXISTS Task(tID INTEGER PRIMARY KEY AUTOINCREMENT, tTaskListID INTEGER DEFAULT 0, tRepeatMode INTEGER DEFAULT 0, tRepeatMultiplier INTEGER DEFAULT 0, tRepeatPeriod INTEGER DEFAULT 0, tDue INTEGER DEFAULT 0, tHasDueHour INTEGER DEFAULT 0, tDone INTEGER DEFAULT 0, tUpdated INTEGER DEFAULT 0, tName TEXT NOT NULL, tGoogleID TEXT NOT NULL);",
                    "CREATE INDEX `LIST_INDEX` ON `Task` (`tTaskListID` ASC);",
                    "CREATE TABLE IF NOT EXISTS TaskList(tlID INTEGER PRIMARY KEY AUTOINCREMENT, tlUpdated INTEGER DEFAULT 0, tlName TEXT NOT NULL, tlGoogleID TEXT NOT NULL);",
                    "INSERT INTO TaskList(tlUpdated, tlName, tlGoogleID) VALUES(" + System.currentTimeMillis() + ", '" + escapeQuotes(app.getString(R.string.init_list_personal)) + "', '');",
                    "INSERT INTO TaskList(tlUpdated, tlName, tlGoogleID) VALUES(" + System.currentTimeMillis() + ", '" + escapeQuotes(app.getString(R.string.init_list_work)) + "', '');",
                    "INSERT INTO TaskList(tlUpdated, tlName, tlGoogleID) VALUES(" + System.currentTimeMillis() + ", '" + escapeQuotes(app.getString(R.string.init_list_shopping)) + "', '');",
                    "INSERT INTO TaskList(tlUpdated, tlName, tlGoogleID) VALUES(" + System.currentTimeMillis() + ", '" + escapeQuotes(app.getString(R.string.init_list_wish_list)) + "', '');"
            };

            dropSqls = new String[]{
                    "DROP TABLE IF EXISTS Task;",
                    "DROP TABLE IF EXISTS TaskList;"
            };

            // UPGRADES
            upgradeSqls12 = new String[] {
                    "ALTER TABLE Task ADD COLUMN tRepeatMode INTEGER DEFAULT 0;",
            };

            // This array adds all three repeat columns, which is the union of upgradeSqls12 and
            // upgradeSqls23.
            upgradeSqls13 = new String[] {
                    "ALTER TABLE Task ADD COLUMN tRepeatMode INTEGER DEFAULT 0;",
                    "ALTER TABLE Task ADD COLUMN tRepeatMultiplier INTEGER DEFAULT 0;",
                    "ALTER TABLE Task ADD COLUMN tRepeatPeriod INTEGER DEFAULT 0;",
            };

            upgradeSqls23 = new String[] {
                    "ALTER TABLE Task ADD COLUMN tRepeatMultiplier INTEGER DEFAULT 0;",
                    "ALTER TABLE Task ADD COLUMN tRepeatPeriod INTEGER DEFAULT 0;",
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every task with a nonzero tDone in one statement; no notifications are cancelled
     * here.
     */
    public void deleteDoneTasks() {
        try {
            execSql("DELETE FROM Task WHERE tDone > 0");

            if (!noRefresh) {
                app.onDataChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches every list with an empty tlGoogleID, which includes the four seeded in defineTables.
     * Tasks in those lists are left in place, and no refresh is triggered.
     */
    public void deleteLocalTaskLists() {
        try {
            execSql("DELETE FROM TaskList WHERE tlGoogleID = ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTask(long _Id) {
        try {
            // Ids of zero or below are ignored, so the drawer ids -1, 0, -2 and -3 delete nothing.
            if (_Id <= 0)
                return;

            execSql("DELETE FROM Task WHERE tID = " + _Id);

            if (!noRefresh) {
                app.onDataChanged();
            }

            // Runs after the row is gone. The notification key is the task id cast to int.
            app.cancelTaskNotification((int)_Id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs two deletes in order: the list row, and then its tasks.
     */
    public void deleteTaskList(long _Id) {
        try {
            if (_Id > 0)
                execSql("DELETE FROM TaskList WHERE tlID = " + _Id);

            // Runs for any id, even when the guard above skipped the list row. For example, id 0
            // deletes the tasks stored with tTaskListID 0, which is where insertTask puts tasks
            // whose listId is zero or negative.
            execSql("DELETE FROM Task WHERE tTaskListID = " + _Id);

            if (!noRefresh) {
                app.onDataChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the task with the given tID, or null when no row, a null cursor or an exception
     * occurs. The due value is passed through truncateDue before it is returned.
     */
    public LocalTask getTaskById(long _Id) {

        try {
            LocalTask retVal = new LocalTask();

            String sql = "SELECT tID, tTaskListID, tDue, tHasDueHour, tDone, tUpdated, tName, tGoogleID, " +
                    "tRepeatMode, tRepeatMultiplier, tRepeatPeriod " +
                    "FROM Task " +
                    "WHERE tID = " + _Id;

            Cursor cursor = query(sql);
            if (cursor == null) {
                Log.e(tag, emptyCursorMessage);
                return null;
            }
            // With no rows, moveToFirst leaves the cursor after the end, the loop does not run and
            // retVal.id stays 0.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                retVal.id = cursor.getLong(0);
                retVal.listId = cursor.getLong(1);
                retVal.dueMillis = cursor.getLong(2);
                retVal.hasTime = cursor.getInt(3) > 0;
                retVal.completed = cursor.getInt(4) > 0;
                retVal.updatedMillis = cursor.getLong(5);
                retVal.title = cursor.getString(6);
                retVal.remoteId = cursor.getString(7);
                retVal.repeatType = cursor.getInt(8);
                retVal.repeatInterval = cursor.getInt(9);
                retVal.repeatUnit = cursor.getInt(10);

                cursor.moveToNext();
            }

            cursor.close();

            // An AUTOINCREMENT id is at least 1, so id > 0 means the row exists. tID is the
            // primary key, so at most one row is read.
            if (retVal.id > 0) {
                retVal.truncateDue();
                return retVal;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the list with the given tlID, or null. When loadTasks is set, its tasks of both
     * states are filled from getTasks with no paging.
     */
    public LocalTaskList getTaskListById(long _Id, boolean loadTasks) {
        try {
            LocalTaskList retVal = new LocalTaskList();

            String sql = "SELECT tlID, tlUpdated, tlName, tlGoogleID " +
                    "FROM TaskList " +
                    "WHERE tlID = " + _Id;

            Cursor cursor = query(sql);
            if (cursor == null) {
                Log.e(tag, emptyCursorMessage);
                return null;
            }

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                retVal.id = cursor.getLong(0);
                retVal.updatedMillis = cursor.getLong(1);
                retVal.title = cursor.getString(2);
                retVal.remoteId = cursor.getString(3);
                // Type 1 marks a stored list; the synthetic drawer entries built in getTaskLists
                // use types 2 to 4.
                retVal.type = 1;

                cursor.moveToNext();
            }

            cursor.close();

            // AUTOINCREMENT ids start at 1, so a positive id means a row was read.
            if (retVal.id > 0) {
                if (loadTasks)
                    retVal.tasks = getTasks(retVal.id, null, -1, -1);
                return retVal;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the list order used by the drawer: ids -1 and 0, then the stored lists sorted by name
     * and then id, then ids -2 and -3. When noDrawer is false, drawerCaptions must hold at least
     * four captions, or the exception is caught and null is returned.
     */
    public ArrayList<LocalTaskList> getTaskLists(boolean noDrawer, boolean loadTasks, Boolean completed, String[] drawerCaptions) {

        try {
            ArrayList<LocalTaskList> retVal = new ArrayList<LocalTaskList>();

            // special drawer entries use ids -1 and 0 before the stored lists
            if (!noDrawer) {
                LocalTaskList tsk1 = new LocalTaskList();
                tsk1.id = -1L;
                tsk1.title = drawerCaptions[0];
                tsk1.type = 2;
                retVal.add(tsk1);

                LocalTaskList tsk2 = new LocalTaskList();
                tsk2.id = 0L;
                tsk2.title = drawerCaptions[1];
                tsk2.type = 2;
                retVal.add(tsk2);
            }

            // The tlID tiebreak keeps lists with the same name in a stable order.
            String sql = "SELECT tlID, tlUpdated, tlName, tlGoogleID " +
                    "FROM TaskList " +
                    "ORDER BY tlName ASC, tlID ASC";

            Cursor cursor = query(sql);
            if (cursor == null) {
                Log.e(tag, emptyCursorMessage);
                return null;
            }

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                LocalTaskList tsk = new LocalTaskList();
                tsk.id = cursor.getLong(0);
                tsk.updatedMillis = cursor.getLong(1);
                tsk.title = cursor.getString(2);
                tsk.remoteId = cursor.getString(3);
                tsk.type = 1;
                retVal.add(tsk);

                cursor.moveToNext();
            }

            // special drawer entries with ids -2 and -3 after the stored lists
            if (!noDrawer) {
                LocalTaskList tsk3 = new LocalTaskList();
                tsk3.id = -2L;
                tsk3.title = drawerCaptions[2];
                tsk3.type = 3;
                retVal.add(tsk3);

                LocalTaskList tsk4 = new LocalTaskList();
                tsk4.id = -3L;
                tsk4.title = drawerCaptions[3];
                tsk4.type = 4;
                retVal.add(tsk4);
            }

            // Each entry, synthetic ones included, gets its tasks from getTasks by its id.
            // Negative ids add no list filter in getTasks, so ids -1, -2 and -3 draw from all
            // lists, and id 0 gets the tasks stored with tTaskListID 0.
            if (loadTasks) {
                for (int i=0; i<retVal.size(); i++) {
                    LocalTaskList list = retVal.get(i);
                    // The type 3 entry (id -2) always loads only completed tasks, whatever
                    // the completed argument is.
                    switch (list.type) {
                        case 2:
                            retVal.get(i).tasks = getTasks(list.id, completed, -1, -1); break;
                        case 3:
                            retVal.get(i).tasks = getTasks(list.id, true, -1, -1); break;
                        default:
                            retVal.get(i).tasks = getTasks(list.id, completed, -1, -1); break;
                    }
                }
            }

            // The cursor stays open until the getTasks calls above have run their own queries.
            cursor.close();

            return retVal;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the stored lists behind a "default" entry with id 0, and always loads each entry's
     * tasks of both states.
     */
    public ArrayList<LocalTaskList> getTaskListsWithDefault() {

        try {
            ArrayList<LocalTaskList> retVal = new ArrayList<LocalTaskList>();

            // Id 0 makes getTasks return the tasks whose tTaskListID is 0, which insertTask uses
            // for tasks with no positive list id.
            LocalTaskList tsk1 = new LocalTaskList();
            tsk1.id = 0;
            tsk1.title = "default";
            tsk1.type = 2;
            retVal.add(tsk1);

            String sql = "SELECT tlID, tlUpdated, tlName, tlGoogleID " +
                    "FROM TaskList " +
                    "ORDER BY tlName ASC, tlID ASC";

            Cursor cursor = query(sql);
            if (cursor == null) {
                Log.e(tag, emptyCursorMessage);
                return null;
            }

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                LocalTaskList tsk = new LocalTaskList();
                tsk.id = cursor.getLong(0);
                tsk.updatedMillis = cursor.getLong(1);
                tsk.title = cursor.getString(2);
                tsk.remoteId = cursor.getString(3);
                tsk.type = 1;
                retVal.add(tsk);

                cursor.moveToNext();
            }

            for (int i=0; i<retVal.size(); i++) {
                LocalTaskList list = retVal.get(i);
                retVal.get(i).tasks = getTasks(list.id, null, -1, -1);
            }

            cursor.close();

            return retVal;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns one page of tasks, or all of them when pageNr is negative. A listId below 0 drops
     * the list filter, and a null completed drops the done filter. Returns null on a null cursor
     * or an exception.
     */
    public ArrayList<LocalTask> getTasks(long listId, Boolean completed, int pageNr, int pageSize) {

        try {
            ArrayList<LocalTask> retVal = new ArrayList<LocalTask>();
            String sql, catSql;

            // list -2 and completed tasks are sorted by due date descending
            int listOrDateAsc = listId == -2L ||
                    (completed!=null && completed) ? 1 : 0;

            // The sort mode only picks the tiebreak columns applied after completion state and due
            // date.
            switch (app.settings.taskSortMode) {
                case 1:
                    catSql = "tTaskListID ASC, tID ASC"; break;
                case 2:
                    catSql = "tTaskListID ASC, tID DESC"; break;
                default:
                    catSql = "tName ASC, tTaskListID ASC, tID ASC"; break;
            }

            sql = "SELECT tID, tTaskListID, tDue, tHasDueHour, tDone, tUpdated, tName, tGoogleID, " +
                    "tRepeatMode, tRepeatMultiplier, tRepeatPeriod, CASE WHEN tDue > 0 THEN 1 ELSE 0 END AS due_set " +
                    "FROM Task " +
                    "WHERE ";

            // Zero is a valid filter value here; only negative ids mean all lists.
            if (listId >= 0)
                sql += "tTaskListID = " + listId + " AND ";

            if (completed!=null)
                sql += "tDone = " + (completed ? 1 : 0) + " AND ";

            // Open tasks come first, then tasks with a due date before those without, then due
            // date, then the mode's tiebreak. A paging example: pageNr 2 with pageSize 20 gives
            // LIMIT 40,20, which skips 40 rows and returns up to 20. The tID > 0 term ends the
            // WHERE clause after any optional " AND ".
            sql +=  "tID > 0 " +
                    "ORDER BY tDone ASC, due_set DESC, tDue " + (listOrDateAsc > 0 ? "DESC" : "ASC") + ", " + catSql +
                    (pageNr>=0 ? " LIMIT " + (pageSize * pageNr) + "," + pageSize : "");

            Cursor cursor = query(sql);
            if (cursor == null) {
                Log.e(tag, emptyCursorMessage);
                return null;
            }

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                LocalTask tsk = new LocalTask();
                tsk.id = cursor.getLong(0);
                tsk.listId = cursor.getLong(1);
                tsk.dueMillis = cursor.getLong(2);
                tsk.hasTime = cursor.getInt(3) > 0;
                tsk.completed = cursor.getInt(4) > 0;
                tsk.updatedMillis = cursor.getLong(5);
                tsk.title = cursor.getString(6);
                tsk.remoteId = cursor.getString(7);
                tsk.repeatType = cursor.getInt(8);
                tsk.repeatInterval = cursor.getInt(9);
                tsk.repeatUnit = cursor.getInt(10);
                tsk.truncateDue();

                retVal.add(tsk);

                cursor.moveToNext();
            }

            cursor.close();

            return retVal;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns open tasks whose tDue lies in the closed range from fromMillis to toMillis. With
     * onlyWithHour set, only tasks flagged with a due hour are returned. They are sorted by due
     * time, then list, then id.
     */
    public ArrayList<LocalTask> getTasksDueBetween(long fromMillis, long toMillis, boolean onlyWithHour) {

        try {
            ArrayList<LocalTask> retVal = new ArrayList<LocalTask>();

            String sql = "SELECT tID, tTaskListID, tDue, tHasDueHour, tDone, tUpdated, tName, tGoogleID, " +
                    "tRepeatMode, tRepeatMultiplier, tRepeatPeriod " +
                    "FROM Task " +
                    "WHERE tDue >= " + fromMillis + " AND tDue <= " + toMillis + " AND " +
                    (onlyWithHour ? "tHasDueHour > 0 AND " : "") +
                    "tDone = 0 " +
                    "ORDER BY tDue ASC, tTaskListID ASC, tID ASC";

            Cursor cursor = query(sql);
            if (cursor == null) {
                Log.e(tag, emptyCursorMessage);
                return null;
            }

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                LocalTask tsk = new LocalTask();
                tsk.id = cursor.getLong(0);
                tsk.listId = cursor.getLong(1);
                tsk.dueMillis = cursor.getLong(2);
                tsk.hasTime = cursor.getInt(3) > 0;
                tsk.completed = cursor.getInt(4) > 0;
                tsk.updatedMillis = cursor.getLong(5);
                tsk.title = cursor.getString(6);
                tsk.remoteId = cursor.getString(7);
                tsk.repeatType = cursor.getInt(8);
                tsk.repeatInterval = cursor.getInt(9);
                tsk.repeatUnit = cursor.getInt(10);
                tsk.truncateDue();

                retVal.add(tsk);

                cursor.moveToNext();
            }

            cursor.close();

            return retVal;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts open tasks with a due date. With pastDue set, a task counts when it is due at or
     * before now. Otherwise it counts when it is due from now until the end of today as reported
     * by dateHelper.endOfDay. A task due exactly now counts in both modes.
     */
    public int countDueTasks(boolean pastDue) {

        try {
            int counter;
            long now = System.currentTimeMillis();
            long nowWithDayEnd = app.dateHelper.endOfDay(now);

            String sql = "SELECT COUNT(*) FROM Task " +
                    "WHERE " +
                    (pastDue ?
                            "tDue > 0 AND "
                                    + "tDue <= " + now + " AND "
                            :
                            "tDue > 0 AND "
                                    + "tDue >= " + now + " AND "
                                    + "tDue <= " + nowWithDayEnd + " AND ")
                    + "tDone = 0";

            Cursor cursor = query(sql);
            if (cursor == null) {
                Log.e(tag, emptyCursorMessage);
                return 0;
            }

            counter = 0;
            cursor.moveToFirst();

            // COUNT(*) yields one row, so the loop reads it once. A null cursor or an exception
            // yields 0.
            while (!cursor.isAfterLast()) {
                counter = cursor.getInt(0);
                cursor.moveToNext();
            }

            cursor.close();

            return counter;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * When returnImmediately is true, the method returns 0 right after the insert and skips the
     * refresh, the insert counter and the id lookup. Otherwise it returns the value getMaxValue
     * gives for Task.tID after the insert, or 0 on an exception.
     */
    public long insertTask(LocalTask tsk, boolean returnImmediately) {
        try {
            // Mutates the caller's object, so the caller sees the truncated due value.
            tsk.truncateDue();

            // A listId of zero or below is stored as 0. The repeat multiplier and period are kept
            // only when repeatType is 6; any other mode stores 0 for both. tUpdated always takes
            // the current time.
            execSql("INSERT INTO Task(tTaskListID, tDue, tHasDueHour, tDone, tUpdated, tName, tGoogleID, "+
                    "tRepeatMode, tRepeatMultiplier, tRepeatPeriod) " +
                    "VALUES(" + (tsk.listId > 0 ? tsk.listId : 0) + ", " + tsk.dueMillis + ", "
                    + (tsk.hasTime ? 1 : 0) + ", "
                    + (tsk.completed ? 1 : 0) + ", " + System.currentTimeMillis() + ", '"
                    + escapeQuotes(tsk.title) + "', '"
                    + escapeQuotes(tsk.remoteId) + "', "
                    + tsk.repeatType + ", "
                    + (tsk.repeatType == 6 ? tsk.repeatInterval : 0) + ", "
                    + (tsk.repeatType == 6 ? tsk.repeatUnit : 0)
                    + ")");

            if (returnImmediately) {
                return 0;
            }

            if (!noRefresh) {
                app.onDataChanged();
            }

            // Increments the in-memory counter first, then stores the new value under the
            // TaskInsertCounter key.
            app.settings.saveInt("TaskInsertCounter", ++app.settings.taskInsertCounter);

            return getMaxValue("Task", "tID");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Stores the list with the current time as tlUpdated and returns the value getMaxValue gives
     * for TaskList.tlID, or 0 on an exception.
     */
    public long insertTaskList(LocalTaskList tsl) {
        try {
            execSql("INSERT INTO TaskList(tlUpdated, tlName, tlGoogleID) " +
                    "VALUES(" + System.currentTimeMillis() + ", '"
                    + escapeQuotes(tsl.title) + "', '"
                    + escapeQuotes(tsl.remoteId) + "')");

            if (!noRefresh) {
                app.onDataChanged();
            }

            return getMaxValue("TaskList", "tlID");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Requires tsk.id to name a stored task, because the old row is read through getTaskById. If
     * it returns null, the dereference throws, the exception is caught and printed, and nothing is
     * written. tsk itself may be changed: its due is truncated, its remoteId may be cleared, and
     * its repeat state may be advanced.
     */
    public void updateTask(LocalTask tsk, boolean isLocalAction) {
        try {
            tsk.truncateDue();
            LocalTask tskOld = getTaskById(tsk.id);
            // Moving a task to another list clears its remote id, so the stored row no longer
            // carries the previous tGoogleID.
            if (tskOld.listId != tsk.listId)
                tsk.remoteId = "";

            // For a non-local action on a repeating task that has just been marked done, the task
            // is kept open and advanceRepeat is called instead of storing the completion.
            if (!isLocalAction && tsk.isRepeating() && tsk.completed && !tskOld.completed) {
                tsk.completed = false;
                tsk.advanceRepeat();
            }

            // Runs after the repeat reset above, so a reset task cancels its notification only if
            // its due value now differs from the stored one.
            if ((tsk.completed && !tskOld.completed) || tsk.dueMillis != tskOld.dueMillis)
                app.cancelTaskNotification((int)tsk.id);

            // Repeat fields are stored only when hasDue is true; otherwise all three are written
            // as 0. Multiplier and period also need repeatType 6, as in insertTask.
            execSql("UPDATE Task SET tTaskListID = " + tsk.listId
                    + ", tDue = " + tsk.dueMillis
                    + ", tRepeatMode = " + (tsk.hasDue() ? tsk.repeatType : 0)
                    + ", tRepeatMultiplier = " + (tsk.hasDue() && tsk.repeatType == 6 ? tsk.repeatInterval : 0)
                    + ", tRepeatPeriod = " + (tsk.hasDue() && tsk.repeatType == 6 ? tsk.repeatUnit : 0)
                    + ", tHasDueHour = " + (tsk.hasTime ? 1 : 0)
                    + ", tDone = " + (tsk.completed ? 1 : 0) + ", "
                    + (!noRefresh ? "tUpdated = " + System.currentTimeMillis() + ", " : "")
                    + "tName = '" + escapeQuotes(tsk.title) + "', "
                    + "tGoogleID = '" + escapeQuotes(tsk.remoteId) + "' "
                    + "WHERE tID = "+tsk.id);

            if (!noRefresh) {
                app.onDataChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the name and remote id of the row matching tsl.id. tlUpdated takes the current
     * time only when noRefresh is false.
     */
    public void updateTaskList(LocalTaskList tsl) {
        try {
            execSql("UPDATE TaskList SET "
                    + (!noRefresh ? "tlUpdated = " + System.currentTimeMillis() + ", " : "")
                    + "tlName = '" + escapeQuotes(tsl.title) + "', "
                    + "tlGoogleID = '" + escapeQuotes(tsl.remoteId) + "' "
                    + "WHERE tlID = "+tsl.id);

            if (!noRefresh) {
                app.onDataChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
