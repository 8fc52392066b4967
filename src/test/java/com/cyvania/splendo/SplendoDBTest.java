/*
 * Robolectric tests for SplendoDB: the lists seeded in a new database and their counts, inserting,
 * updating and deleting with cascading task removal, the three sort orders, rescheduling repeating
 * tasks when finished, upgrading version 1 and 2 schemas, and carrying time and repeat through
 * Google Tasks notes. Most tests open a SplendoDB, work through it and close it, with tasks seeded
 * by the base class's add. names flattens results for comparison, and toSplendo rebuilds a task
 * from the API model the way a synced task is read back.
 */
package com.cyvania.splendo;

import android.database.sqlite.SQLiteDatabase;

import com.google.api.services.tasks.model.Task;
import com.cyvania.splendo.types.GoogleTask;
import com.cyvania.splendo.types.SplendoTask;
import com.cyvania.splendo.types.SplendoTaskList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.*;

public class SplendoDBTest extends TestBase {

    ArrayList<String> names(ArrayList<?> list) {
        ArrayList<String> names = new ArrayList<>();
        for (Object o : list)
            names.add(o instanceof SplendoTask ? ((SplendoTask) o).strName : ((SplendoTaskList) o).strName);
        return names;
    }

    @Test
    public void newDatabaseHasSeededListsAndSpinnerShowsCounts() {
        SplendoApp app = app();
        long lWork = app.listTaskLists.get(5).lID;
        add("late", lWork, System.currentTimeMillis() - DAY, false, 0);
        add("soon", lWork, System.currentTimeMillis() + DAY, false, 0);
        add("loose", 0, 0, false, 0);
        app.refreshLists();
        // The spinner list wraps the five real lists with "All", "Finished" and "Add list";
        // listTaskListsReal holds only the real ones.
        assertEquals(Arrays.asList("All", "Default", "Personal", "Shopping", "Wish list", "Work", "Finished", "Add list"), names(app.listTaskLists));
        assertEquals(Arrays.asList("Default", "Personal", "Shopping", "Wish list", "Work"), names(app.listTaskListsReal));
        SplendoTaskList all = app.listTaskLists.get(0), work = app.listTaskLists.get(5);
        // "All" counts all three tasks with one overdue, and "Work" counts its two.
        assertEquals(3, all.iTasksCount);
        assertEquals(1, all.iTasksOverdueCount);
        assertEquals(2, work.iTasksCount);
        assertEquals(1, work.iTasksOverdueCount);
        // The task added with list id 0 is counted under "Default".
        assertEquals(1, app.listTaskLists.get(1).iTasksCount);
    }

    @Test
    public void tasksAndListsAreStoredUpdatedAndDeletedWithTheirTasks() {
        SplendoDB db = new SplendoDB(app());
        db.open();
        long lList = db.insertTaskList(new SplendoTaskList("Garden"));
        SplendoTask st = new SplendoTask("Dig", lList);
        // insertTask returns the new row id, which the task needs before it can be updated or read
        // back.
        st.lID = db.insertTask(st, false);
        st.strName = "Dig deeper";
        db.updateTask(st, false);
        assertEquals("Dig deeper", db.getTask(st.lID).strName);
        // true loads the list's tasks into listTasks; false, as used below, reads only the list.
        SplendoTaskList stl = db.getTaskList(lList, true);
        assertEquals(1, stl.listTasks.size());
        stl.strName = "Yard";
        db.updateTaskList(stl);
        assertEquals("Yard", db.getTaskList(lList, false).strName);

        SplendoTask stKeep = add("keep", 0, 0, false, 0);
        // Deleting a list removes its tasks but keeps tasks in other lists.
        db.deleteTaskList(lList);
        assertNull(db.getTaskList(lList, false));
        assertNull(db.getTask(st.lID));
        assertNotNull(db.getTask(stKeep.lID));
        db.deleteTask(stKeep.lID);
        assertNull(db.getTask(stKeep.lID));
        db.close();
    }

    @Test
    public void getTasksSortsByDueThenBySortOrderAndFinishedNewestDueFirst() {
        SplendoApp app = app();
        long lDue = System.currentTimeMillis() + 3 * DAY;
        add("z", 0, 0, false, 0);
        add("b", 0, lDue, false, 0);
        add("a", 0, lDue, false, 0);
        add("c", 0, lDue, false, 0);
        add("first", 0, lDue - DAY, false, 0);
        SplendoDB db = new SplendoDB(app);
        db.open();
        // Dated tasks come first with the earliest due first, and undated "z" comes last. Among
        // equal due dates, order 0 is alphabetical, order 1 follows insertion (b, a, c) and order
        // 2 reverses it (c, a, b).
        String[] expected = {"[first, a, b, c, z]", "[first, b, a, c, z]", "[first, c, a, b, z]"};
        for (int order = 0; order < 3; order++) {
            app.setts.iSortOrder = order;
            assertEquals(expected[order], names(db.getTasks(0, false, -1, -1)).toString());
        }
        // Marks every task except b and c as done.
        for (SplendoTask st : db.getTasks(-1, null, -1, -1))
            if (!st.strName.equals("b") && !st.strName.equals("c")) {
                st.bDone = true;
                db.updateTask(st, true);
            }
        // Finished tasks list the newest due first: a (due in 3 days), then first (2 days), then
        // undated z.
        assertEquals("[a, first, z]", names(db.getTasks(-2, true, -1, -1)).toString());
        db.close();
    }

    @Test
    public void finishingARepeatingTaskKeepsItUndoneAndMovesItsDue() {
        // {mode, multiplier, period, from y, m, d, to y, m, d}; 2031-01-03 is a Friday
        int[][] cases = {
                {1, 0, 0, 2031, 1, 31, 2031, 2, 1}, {2, 0, 0, 2031, 1, 3, 2031, 1, 6}, {2, 0, 0, 2031, 1, 4, 2031, 1, 6},
                {2, 0, 0, 2031, 1, 6, 2031, 1, 7}, {3, 0, 0, 2031, 1, 3, 2031, 1, 10}, {4, 0, 0, 2031, 1, 31, 2031, 2, 28},
                {5, 0, 0, 2031, 3, 1, 2032, 3, 1}, {6, 3, 1, 2031, 1, 3, 2031, 1, 6}, {6, 2, 2, 2031, 1, 3, 2031, 1, 17},
                {6, 2, 3, 2031, 1, 3, 2031, 3, 3}, {6, 2, 4, 2031, 1, 3, 2033, 1, 3}};
        SplendoDB db = new SplendoDB(app());
        db.open();
        for (int[] c : cases) {
            // From the table: mode 1 adds a day, mode 2 moves to the next weekday (Friday or
            // Saturday to Monday, Monday to Tuesday), mode 3 adds a week, mode 4 adds a month
            // clamped to its end (Jan 31 to Feb 28), and mode 5 adds a year. Mode 6 adds the
            // multiplier times period 1 days, 2 weeks, 3 months or 4 years.
            SplendoTask st = add("r", 0, at(c[3], c[4], c[5], 9, 30), true, c[0]);
            st.iRepeatMultiplier = c[1];
            st.iRepeatPeriod = c[2];
            // Saves the repeat fields first. Saving again with done set and false then stores the
            // task undone with its due date advanced.
            db.updateTask(st, true);
            st.bDone = true;
            db.updateTask(st, false);
            SplendoTask stored = db.getTask(st.lID);
            assertFalse(stored.bDone);
            assertEquals(Arrays.toString(c), at(c[6], c[7], c[8], 9, 30), stored.lDue);
        }
        SplendoTask st = add("r", 0, at(2031, 1, 3, 9, 30), true, 1);
        st.bDone = true;
        // With true, the done flag is stored as given and the due date stays.
        db.updateTask(st, true);
        assertTrue(db.getTask(st.lID).bDone);
        assertEquals(at(2031, 1, 3, 9, 30), db.getTask(st.lID).lDue);
        db.close();
    }

    @Test
    public void upgradingVersion1And2DatabasesAddsTheRepeatColumnsAndKeepsRows() {
        // Neither old schema has the repeat multiplier or period columns, and version 1 also lacks
        // tRepeatMode.
        String[] creates = {"CREATE TABLE Task(tID INTEGER PRIMARY KEY AUTOINCREMENT, tTaskListID INTEGER DEFAULT 0, tDue INTEGER DEFAULT 0, tHasDueHour INTEGER DEFAULT 0, tDone INTEGER DEFAULT 0, tUpdated INTEGER DEFAULT 0, tName TEXT NOT NULL, tGoogleID TEXT NOT NULL)",
                "CREATE TABLE Task(tID INTEGER PRIMARY KEY AUTOINCREMENT, tTaskListID INTEGER DEFAULT 0, tRepeatMode INTEGER DEFAULT 0, tDue INTEGER DEFAULT 0, tHasDueHour INTEGER DEFAULT 0, tDone INTEGER DEFAULT 0, tUpdated INTEGER DEFAULT 0, tName TEXT NOT NULL, tGoogleID TEXT NOT NULL)"};
        for (int version = 1; version <= 2; version++) {
            // Each version starts from an empty file so the upgrade runs from exactly that schema.
            app().deleteDatabase("splendo.db");
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("splendo.db"), null);
            old.execSQL(creates[version - 1]);
            old.execSQL("CREATE TABLE TaskList(tlID INTEGER PRIMARY KEY AUTOINCREMENT, tlUpdated INTEGER DEFAULT 0, tlName TEXT NOT NULL, tlGoogleID TEXT NOT NULL)");
            old.execSQL("INSERT INTO TaskList(tlName, tlGoogleID) VALUES('Old list', '')");
            old.execSQL("INSERT INTO Task(tTaskListID, tDue, tName, tGoogleID) VALUES(1, 5000, 'Old task', 'g1')");
            // Opening through SplendoDB then takes the upgrade path from this version.
            old.setVersion(version);
            old.close();

            SplendoDB db = new SplendoDB(app());
            db.open();
            SplendoTask st = db.getTask(1);
            assertEquals("Old task", st.strName);
            assertEquals(5000, st.lDue);
            st.iRepeatMode = 6;
            st.iRepeatMultiplier = 2;
            st.iRepeatPeriod = 3;
            // Writing and reading back the repeat fields shows the added columns exist, while the
            // old rows survive.
            db.updateTask(st, true);
            assertEquals(3, db.getTask(1).iRepeatPeriod);
            assertEquals("Old list", db.getTaskList(1, false).strName);
            db.close();
        }
    }

    @Test
    public void timeAndRepeatTravelInTheNotesAndTheDueDateStays() {
        // The default zone is restored in finally so later tests are not affected.
        TimeZone tz = TimeZone.getDefault();
        // Zones ahead of and behind UTC catch a due date shifting by a day in the conversion.
        for (String zone : new String[]{"Pacific/Auckland", "America/Los_Angeles"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(zone));
            try {
                SplendoTask st = new SplendoTask("Water plants");
                st.lDue = at(2031, 5, 20, 14, 5);
                st.bHasDueHour = true;
                st.iRepeatMode = 6;
                st.iRepeatMultiplier = 2;
                st.iRepeatPeriod = 3;
                Task t = st.toTask(false, true, app());
                // The notes carry the due time and the custom repeat as "RO(multiplier,period)".
                assertEquals("14:05, RO(2,3)", t.getNotes());
                SplendoTask back = toSplendo(t, t.getNotes());
                // The parsed due lands 59 seconds into the minute, hence the subtraction.
                assertEquals(at(2031, 5, 20, 14, 5), back.lDue - 59000);
                assertTrue(back.bHasDueHour);
                assertEquals(6, back.iRepeatMode);
                assertEquals(2, back.iRepeatMultiplier);
                assertEquals(3, back.iRepeatPeriod);

                st.bHasDueHour = false;
                st.iRepeatMode = 4;
                t = st.toTask(false, true, app());
                assertEquals("R(4)", t.getNotes());
                back = toSplendo(t, t.getNotes());
                // Without an hour the due becomes 23:59 of the same day, again plus 59 seconds.
                assertEquals(at(2031, 5, 20, 23, 59), back.lDue - 59000);
                assertFalse(back.bHasDueHour);
                assertEquals(4, back.iRepeatMode);

                // Plain notes holding only a time still set the hour, 21:30, and leave the repeat
                // mode at 0.
                back = toSplendo(t, "9:30 pm");
                assertEquals(at(2031, 5, 20, 21, 30), back.lDue - 59000);
                assertEquals(0, back.iRepeatMode);
            } finally {
                TimeZone.setDefault(tz);
            }
        }
    }

    SplendoTask toSplendo(Task t, String notes) {
        // Copies title, status and due from the API task and substitutes the given notes before
        // converting.
        GoogleTask gt = new GoogleTask();
        gt.strName = t.getTitle();
        gt.strNotes = notes;
        gt.strStatus = t.getStatus();
        gt.dtDue = t.getDue();
        return gt.toSplendoTask(app());
    }
}
