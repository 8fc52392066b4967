package com.cyvania.splendo;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SearchView;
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

public class MainActivityTest extends TestBase {

    MainActivity main() {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return act;
    }

    static void answer(int button) {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) d).getButton(button).performClick();
        idle();
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Header and task names as the list shows them. */
    ArrayList<String> rows(MainActivity act) {
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < act.listadapterMain.getCount(); i++) {
            View v = act.listadapterMain.getView(i, null, act.listviewMain);
            TextView tv = (TextView) v.findViewById(i == 0 || act.listadapterMain.getItemViewType(i) == 1 ? R.id.header_title : R.id.task_name);
            rows.add(v.findViewById(R.id.header_title) != null ? "# " + tv.getText() : ((TextView) v.findViewById(R.id.task_name)).getText().toString());
        }
        return rows;
    }

    View row(MainActivity act, long tid) {
        act.listviewMain.measure(0, 0);
        act.listviewMain.layout(0, 0, 480, 2000);
        idle();
        return act.listviewMain.getChildAt(app().getPosition(tid) - act.listviewMain.getFirstVisiblePosition());
    }

    @Test
    public void opensOnTheStartupListWithTasksUnderPeriodHeaders() {
        SplendoApp app = app();
        long lWork = app.listTaskLists.get(5).lID;
        add("late", lWork, System.currentTimeMillis() - DAY, false, 0);
        add("today", lWork, app._dt.getDayEnd(System.currentTimeMillis()) - 1000, false, 0);
        add("someday", lWork, 0, false, 0);
        add("other list", 0, 0, false, 0);
        app.setts.lListToShowAtStartup = lWork;
        MainActivity act = main();
        assertEquals("Work", ((TextView) act.spinnerToolbar.getSelectedView()).getText().toString());
        assertEquals(Arrays.asList("# Overdue", "late", "# Today", "today", "# No date", "someday"), rows(act));
        View header = act.listadapterMain.getView(0, null, act.listviewMain);
        assertEquals(app.getResColor(R.color.Red), ((TextView) header.findViewById(R.id.header_title)).getCurrentTextColor());
        View noDate = act.listadapterMain.getView(4, null, act.listviewMain);
        assertEquals(app.getResColor(R.color.TxtGrey), ((TextView) noDate.findViewById(R.id.header_title)).getCurrentTextColor());

        act.spinnerToolbar.getOnItemSelectedListener().onItemSelected(act.spinnerToolbar, null, 1, 0);
        assertEquals(Arrays.asList("# No date", "other list"), rows(act));
        act.spinnerToolbar.getOnItemSelectedListener().onItemSelected(act.spinnerToolbar, null, 2, 0);
        assertEquals(View.VISIBLE, act.findViewById(R.id.tvBlankSlate).getVisibility());

        act.spinnerToolbar.getOnItemSelectedListener().onItemSelected(act.spinnerToolbar, null, 7, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(0)).setText("Holiday");
        answer(Dialog.BUTTON_POSITIVE);
        assertEquals("Holiday", app.listTaskLists.get(app.getNaviListPosition(app.lCurrentTaskListID)).strName);
        assertEquals(app.getNaviListPosition(app.lCurrentTaskListID), act.spinnerToolbar.getSelectedItemPosition());
    }

    @Test
    public void quickBarAddsToTheCurrentListWithTheSetDueAndAdvisesAnEmptyName() {
        SplendoApp app = app();
        app.setts.iQuickTaskDueDate = SplendoSettings.QUICK_TASK_DUE_DATE_NEXT_DAY;
        app.setts.lListToShowAtStartup = app.listTaskLists.get(2).lID;
        MainActivity act = main();
        act.onClickAddQuick(null);
        assertEquals("Enter task name", ShadowToast.getTextOfLatestToast());
        act.edtQuickTask.setText("Call mum");
        act.onClickAddQuick(null);
        SplendoTask st = (SplendoTask) app.listItems.get(1).oCtx;
        assertEquals("Call mum", st.strName);
        assertEquals(app.listTaskLists.get(2).lID, st.lTaskListID);
        assertEquals(app.getQuickTaskDueDate(2), get(st.lID).lDue);
        assertEquals("", act.edtQuickTask.getText().toString());

        act.receiveVoiceTxt(new ArrayList<>(Arrays.asList("Feed the cat")));
        answer(Dialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("# Tomorrow", "Call mum", "Feed the cat"), rows(act));

        app.setts.bQuickTaskBarEnabled = false;
        act = main();
        assertEquals(View.GONE, act.layQuickTask.getVisibility());
    }

    @Test
    public void tappingOpensTheTaskScreenAndADeleteFromItIsDoneHere() {
        SplendoTask st = add("Pay rent", 0, 0, false, 0);
        MainActivity act = main();
        act.listviewMain.getOnItemClickListener().onItemClick(act.listviewMain, null, 1, 1);
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(st.lID, intent.getLongExtra("EDIT_TASK_ID", 0));
        shadowOf(act).clickMenuItem(R.id.miAddTask);
        assertFalse(shadowOf(act).getNextStartedActivity().hasExtra("EDIT_TASK_ID"));

        app().stInvasive = st;
        app().iCurrentOp = 2;
        act = main();
        assertNull(get(st.lID));
        assertTrue(app().listItems.isEmpty());
    }

    @Test
    public void checkboxFinishesAndUnfinishesAndARepeatingTaskMovesItsDue() {
        SplendoApp app = app();
        SplendoTask st = add("Plain", 0, 0, false, 0);
        long lDue = System.currentTimeMillis() + DAY;
        SplendoTask stRepeat = add("Daily", 0, lDue, true, 1);
        MainActivity act = main();
        row(act, st.lID).findViewById(R.id.checkDone).performClick();
        idle();
        assertTrue(get(st.lID).bDone);
        assertEquals(-1, app.getPosition(st.lID));

        row(act, stRepeat.lID).findViewById(R.id.checkDone).performClick();
        idle();
        assertEquals("Repeat this task?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        answer(Dialog.BUTTON_POSITIVE);
        assertFalse(get(stRepeat.lID).bDone);
        assertEquals(lDue + DAY, get(stRepeat.lID).lDue);

        app.setts.bConfirmFinishingTasks = true;
        app.lCurrentTaskListID = -2;
        act.refresh();
        CheckBox cb = (CheckBox) row(act, st.lID).findViewById(R.id.checkDone);
        cb.performClick();
        answer(Dialog.BUTTON_NEGATIVE);
        assertTrue(cb.isChecked());
        assertTrue(get(st.lID).bDone);
        cb.performClick();
        idle();
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertTrue(cb.isChecked());
        assertTrue(get(st.lID).bDone);
        cb.performClick();
        answer(Dialog.BUTTON_POSITIVE);
        assertFalse(get(st.lID).bDone);
    }

    @Test
    public void selectedTasksAreFinishedSharedAndDeleted() {
        SplendoTask a = add("Alpha", 0, at(2031, 3, 4, 10, 0), true, 0), b = add("Beta", 0, 0, false, 0), c = add("Gamma", 0, 0, false, 0);
        MainActivity act = main();
        act.listviewMain.getOnItemLongClickListener().onItemLongClick(act.listviewMain, null, app().getPosition(a.lID), 0);
        act.listviewMain.getOnItemClickListener().onItemClick(act.listviewMain, null, app().getPosition(b.lID), 0);
        assertNotNull(act.mActionMode);
        View v = act.listadapterMain.getView(app().getPosition(a.lID), null, act.listviewMain);
        assertEquals(R.drawable.shape_list_item_bg_selected, shadowOf(v.findViewById(R.id.layListItemBG).getBackground()).getCreatedFromResId());

        act.mActionMode.getMenu().performIdentifierAction(R.id.miShareSelected, 0);
        answer(Dialog.BUTTON_POSITIVE);
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Alpha (4 Mar 2031, 10:00)"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Beta"));
        assertNull(act.mActionMode);

        act.listviewMain.getOnItemLongClickListener().onItemLongClick(act.listviewMain, null, app().getPosition(a.lID), 0);
        act.mActionMode.getMenu().performIdentifierAction(R.id.miFinishSelected, 0);
        answer(Dialog.BUTTON_POSITIVE);
        assertTrue(get(a.lID).bDone);
        act.listviewMain.getOnItemLongClickListener().onItemLongClick(act.listviewMain, null, app().getPosition(c.lID), 0);
        act.mActionMode.getMenu().performIdentifierAction(R.id.miDeleteSelected, 0);
        answer(Dialog.BUTTON_NEGATIVE);
        assertNotNull(get(c.lID));
        act.mActionMode.getMenu().performIdentifierAction(R.id.miDeleteSelected, 0);
        answer(Dialog.BUTTON_POSITIVE);
        assertNull(get(c.lID));
        assertEquals(Arrays.asList("# No date", "Beta"), rows(act));
    }

    @Test
    public void searchShowsMatchesInBold() {
        add("Buy milk", 0, 0, false, 0);
        add("Walk", 0, 0, false, 0);
        MainActivity act = main();
        act.miSearch.expandActionView();
        ((SearchView) act.miSearch.getActionView()).setQuery("MI", false);
        assertEquals(Arrays.asList("# No date", "Buy milk"), rows(act));
        Spanned name = (Spanned) ((TextView) act.listadapterMain.getView(1, null, act.listviewMain).findViewById(R.id.task_name)).getText();
        StyleSpan[] bold = name.getSpans(0, name.length(), StyleSpan.class);
        assertEquals("mi", name.subSequence(name.getSpanStart(bold[0]), name.getSpanEnd(bold[0])).toString());
        act.miSearch.collapseActionView();
        assertEquals(3, rows(act).size());
    }

    @Test
    public void menuOpensScreensDeletesCompletedAndRemoveAdsStaysUnpaid() {
        SplendoTask st = add("Done", 0, 0, false, 0);
        st.bDone = true;
        SplendoDB db = new SplendoDB(app());
        db.open();
        db.updateTask(st, true);
        db.close();
        MainActivity act = main();
        shadowOf(act).clickMenuItem(R.id.miLists);
        assertEquals(ListsActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        shadowOf(act).clickMenuItem(R.id.miSettings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        shadowOf(act).clickMenuItem(R.id.miDeleteCompleted);
        answer(Dialog.BUTTON_POSITIVE);
        assertNull(get(st.lID));

        shadowOf(act).clickMenuItem(R.id.miRemoveAds);
        answer(Dialog.BUTTON_POSITIVE);
        assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newClipboardTextIsOfferedAsATaskOnce() {
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "Return books"));
        MainActivity act = main();
        assertEquals("Return books", message(ShadowDialog.getLatestDialog()));
        answer(Dialog.BUTTON_POSITIVE);
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
        assertEquals("Return books", task.edtTaskName.getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        main();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAsksForARatingOnlyAfterAWeek() {
        MainActivity act = main();
        act.onBackPressed();
        assertTrue(act.isFinishing());

        app().setts.lFirstRegisteredLaunchMillis = System.currentTimeMillis() - 8 * DAY;
        act = main();
        act.onBackPressed();
        assertFalse(act.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer(Dialog.BUTTON_NEGATIVE);
        assertTrue(act.isFinishing());
    }
}
