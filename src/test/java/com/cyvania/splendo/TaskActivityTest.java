/*
 * Tests the task editor screen. task() builds TaskActivity, passing EDIT_TASK_ID when a task is
 * being edited. Dialogs are driven through ShadowDialog.getLatestDialog() and their positive
 * buttons, with idle() after each click so posted callbacks run. Outcomes are checked by reading
 * the database through get(), and by assertLeftToMain, which depends on TestBase.ShadowUp turning
 * navigateUpTo into a started intent plus finish().
 */
package com.cyvania.splendo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cyvania.splendo.types.SplendoTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TaskActivityTest extends TestBase {

    TaskActivity task(long tid) {
        Intent intent = new Intent(app(), TaskActivity.class);
        // An id of 0 or less opens the screen for a new task.
        if (tid > 0)
            intent.putExtra("EDIT_TASK_ID", tid);
        TaskActivity act = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
        idle();
        return act;
    }

    /** Saved and back on the main screen. */
    void assertLeftToMain(TaskActivity act) {
        // getNextStartedActivity consumes the intent, so each call sees the next one.
        Intent up = shadowOf(act).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void newTaskIsSavedWithEveryFieldAndAnEmptyNameIsAdvised() {
        TaskActivity act = task(0);
        // Saving with an empty name shows the toast and keeps the screen open.
        shadowOf(act).clickMenuItem(R.id.miSave);
        assertEquals("Enter task name", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());

        act.edtTaskName.setText("Dentist");
        // List spinner position 4 corresponds to listTaskListsReal.get(4), as checked below.
        act.spinnerList.getOnItemSelectedListener().onItemSelected(act.spinnerList, null, 4, 0);
        act.onClickDueDate(null);
        DatePickerDialog dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 5 is June. That is why the check uses at(2031,
        // 6, 20, 9, 15), since at() takes months from 1.
        dpd.updateDate(2031, 5, 20);
        dpd.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        act.onClickDueTime(null);
        TimePickerDialog tpd = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tpd.updateTime(9, 15);
        tpd.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // Repeat spinner position 3 is stored as iRepeatMode 3.
        act.spinnerRepeat.getOnItemSelectedListener().onItemSelected(act.spinnerRepeat, null, 3, 0);
        assertEquals("9:15 AM", act.tvDueTime.getText().toString());
        shadowOf(act).clickMenuItem(R.id.miSave);
        assertLeftToMain(act);

        // The saved task is read back by the id held in app().stInvasive.
        SplendoTask st = get(app().stInvasive.lID);
        assertEquals("Dentist", st.strName);
        assertEquals(app().listTaskListsReal.get(4).lID, st.lTaskListID);
        assertEquals(at(2031, 6, 20, 9, 15), st.lDue);
        assertTrue(st.bHasDueHour);
        assertEquals(3, st.iRepeatMode);
    }

    @Test
    public void editingKeepsTheTaskAndACustomRepeatShowsInTheSpinner() {
        // The task is due 3 January 2031 at 23:59:59 with no hour and repeat 1, which selects
        // spinner position 1.
        SplendoTask st = add("Run", 0, at(2031, 1, 3, 23, 59) + 59000, false, 1);
        TaskActivity act = task(st.lID);
        assertEquals("Run", act.edtTaskName.getText().toString());
        assertEquals(1, act.spinnerRepeat.getSelectedItemPosition());

        // Multiplier 2 with period 2 shows as "Other (2 weeks)" and is saved as repeat mode 6 with
        // both values kept.
        new SplendoDialog(app(), act).getOtherRepeat();
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.npRepeatMultiplier)).setValue(2);
        ((NumberPicker) d.findViewById(R.id.npRepeatPeriod)).setValue(2);
        ((android.support.v7.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Other (2 weeks)", ((TextView) act.spinnerRepeat.getSelectedView()).getText().toString());

        // Clearing the time leaves the date-only due of 23:59:59 unchanged.
        act.onClickClearTime(null);
        act.edtTaskName.setText("Run 5k");
        shadowOf(act).clickMenuItem(R.id.miSave);
        assertLeftToMain(act);
        SplendoTask stored = get(st.lID);
        assertEquals("Run 5k", stored.strName);
        assertEquals(6, stored.iRepeatMode);
        assertEquals(2, stored.iRepeatMultiplier);
        assertEquals(2, stored.iRepeatPeriod);
        assertEquals(at(2031, 1, 3, 23, 59) + 59000, stored.lDue);
    }

    @Test
    public void batchModeMakesATaskOfEachLineAndAListCanBeAddedHere() {
        TaskActivity act = task(0);
        // The new list's name is typed into the dialog's EditText with id 0, and the spinner then
        // selects that list.
        act.onClickAddList(null);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(0)).setText("Errands");
        ((android.support.v7.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Errands", app().listTaskListsReal.get(act.spinnerList.getSelectedItemPosition()).strName);

        shadowOf(act).clickMenuItem(R.id.miBatchMode);
        // In batch mode each non-blank line, trimmed, becomes a task. The empty line is skipped,
        // and "  Bank " becomes "Bank".
        act.edtTaskName.setText("Post office\n\n  Bank \n");
        shadowOf(act).clickMenuItem(R.id.miSave);
        // Points the main list at the new list and refreshes it, so listItems holds that list's
        // items.
        app().lCurrentTaskListID = app().listTaskListsReal.get(act.spinnerList.getSelectedItemPosition()).lID;
        app().refreshLists();
        ArrayList<String> names = new ArrayList<>();
        // Starts at 1 because the entry at index 0 is not one of the new tasks. The expected order
        // is the order in which the list shows the tasks, not the order of the typed lines.
        for (int i = 1; i < app().listItems.size(); i++)
            names.add(((SplendoTask) app().listItems.get(i).oCtx).strName);
        assertEquals(Arrays.asList("Bank", "Post office"), names);
    }

    @Test
    public void dictationAddsTheConfirmedSentenceToTheName() {
        IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Registers an activity for ACTION_RECOGNIZE_SPEECH, so the package manager resolves the
        // voice input intent.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("speech", "Recognizer"));
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName("speech", "Recognizer"), filter);
        TaskActivity act = task(0);
        act.edtTaskName.setText("Buy");
        act.onClickAddByVoice(null);
        Intent asked = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("bread and milk")));
        shadowOf(act).receiveResult(asked, TaskActivity.RESULT_OK, result);
        // The confirmation dialog shows the recognized sentence with its first letter capitalized.
        assertEquals("Bread and milk", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The sentence is appended after a space and followed by a trailing space.
        assertEquals("Buy Bread and milk ", act.edtTaskName.getText().toString());
    }

    @Test
    public void deleteAsksAndTheMainScreenRemovesTheTask() {
        SplendoTask st = add("Old", 0, 0, false, 0);
        TaskActivity act = task(st.lID);
        shadowOf(act).clickMenuItem(R.id.miDelete);
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The task is checked only after MainActivity is built from this intent, as the main
        // screen carries out the removal.
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertNull(get(st.lID));
    }

    @Test
    public void leavingWithChangesAsksAndWithoutJustLeaves() {
        TaskActivity act = task(0);
        // With nothing changed, back leaves at once.
        act.onBackPressed();
        assertTrue(act.isFinishing());

        act = task(0);
        act.edtTaskName.setText("Unsaved");
        // With unsaved text, back asks first. Confirming goes to the main screen without saving,
        // so no task exists.
        act.onBackPressed();
        assertFalse(act.isFinishing());
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertLeftToMain(act);
        assertTrue(app().listTasksAll.isEmpty());
    }
}
