package com.cyvania.splendo;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class ListsActivityTest extends TestBase {

    ListsActivity lists() {
        ListsActivity act = Robolectric.buildActivity(ListsActivity.class).setup().get();
        idle();
        return act;
    }

    View row(ListsActivity act, String name) {
        for (int i = 0; i < act.listadapterLists.getCount(); i++) {
            View v = act.listadapterLists.getView(i, null, act.listviewLists);
            if (((TextView) v.findViewById(R.id.list_name)).getText().toString().equals(name))
                return v;
        }
        return null;
    }

    static Dialog answer(String text) {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (text != null)
            ((EditText) d.findViewById(0)).setText(text);
        ((android.support.v7.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    @Test
    public void showsTheListsWithTaskAndOverdueCounts() {
        long lWork = app().listTaskLists.get(5).lID;
        add("late", lWork, System.currentTimeMillis() - DAY, false, 0);
        add("soon", lWork, System.currentTimeMillis() + DAY, false, 0);
        ListsActivity act = lists();
        assertEquals(5, act.listadapterLists.getCount());
        assertEquals("Tasks: 2 (1 overdue)", ((TextView) row(act, "Work").findViewById(R.id.tasks_count)).getText().toString());
        assertEquals("No tasks", ((TextView) row(act, "Shopping").findViewById(R.id.tasks_count)).getText().toString());
        assertEquals(View.GONE, row(act, "Default").findViewById(R.id.ivDeleteList).getVisibility());
    }

    @Test
    public void addsRenamesAndDeletesListsWithTheirTasks() {
        ListsActivity act = lists();
        act.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.miAddList));
        Dialog d = answer("");
        assertTrue(d.isShowing());
        assertEquals("Enter list name", ShadowToast.getTextOfLatestToast());
        answer("Garden");
        assertNotNull(row(act, "Garden"));

        row(act, "Garden").findViewById(R.id.ivEditList).performClick();
        answer(null);
        assertEquals("List not modified", ShadowToast.getTextOfLatestToast());
        row(act, "Garden").findViewById(R.id.ivEditList).performClick();
        answer("Yard");
        assertEquals("List saved", ShadowToast.getTextOfLatestToast());
        assertNull(row(act, "Garden"));

        long lYard = app().listTaskListsReal.get(app().listTaskListsReal.size() - 1).lID;
        com.cyvania.splendo.types.SplendoTask st = add("Mow", lYard, 0, false, 0);
        app().setts.lListToShowAtStartup = lYard;
        app().lCurrentTaskListID = lYard;
        row(act, "Yard").findViewById(R.id.ivDeleteList).performClick();
        answer(null);
        assertNull(row(act, "Yard"));
        assertNull(get(st.lID));
        assertEquals(-1, app().setts.lListToShowAtStartup);
        assertEquals(-1, app().lCurrentTaskListID);
    }
}
