/*
 * Drives the main task list. app.listItems mixes header rows with task rows, and only task rows
 * can be clicked. Ticking a task's checkbox goes through onClick, which asks for confirmation when
 * the settings require it, and then through changeFinishState. After a 300 ms delay, that method
 * reloads the task from SplendoDB, stores the new done state and may mark the task for sync. It
 * then cancels the task's notification and asks MainActivity to remove the row. Finishing a
 * repeatable task can open a second dialog, whose answer reaches afterRepeatQuestion. Selection,
 * search, sync and animation state all live in fields of actMain.app.
 */
package com.cyvania.splendo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import com.cyvania.splendo.types.SplendoListItem;
import com.cyvania.splendo.types.SplendoTask;
import com.cyvania.splendo.types.SplendoTaskList;

public class MainListAdapter extends BaseAdapter implements View.OnClickListener {

    private MainActivity actMain;
    private LayoutInflater mInflater;

    public MainListAdapter(MainActivity act) {
        super();
        actMain = act;
        mInflater = (LayoutInflater) actMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Android requires view types in the range 0 to getViewTypeCount() - 1, so every iType must be
     * 0 or 1. A position that cannot be read is reported as 0.
     */
    @Override
    public int getItemViewType(int position) {
        int iRet;
        try {
           iRet = actMain.app.listItems.get(position).iType;
        } catch (Exception e) {
           e.printStackTrace();
           iRet = 0;
        }
        return iRet;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returning false makes the list call isEnabled, which allows clicks on TYPE_TASK rows only,
     * so headers ignore taps.
     */
    @Override
    public boolean areAllItemsEnabled () {
        return false;
    }

    @Override
    public boolean isEnabled (int position) {
        boolean bRet;
        try {
            bRet = actMain.app.listItems.get(position).iType==SplendoListItem.TYPE_TASK;
        }
        catch (Exception e) { e.printStackTrace(); bRet = false; }
        return bRet;
    }

    @Override
    public int getCount() {
        return actMain.app.listItems.size();
    }

    @Override
    public SplendoListItem getItem(int position) {
        return actMain.app.listItems.get(position);
    }

    /**
     * The ID is just the position. The task's real ID travels in the checkbox tag instead.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The click has already toggled the checkbox, so its checked state is the requested done
     * value. Checkboxes are disabled first so no second toggle can start during the 300 ms delay.
     * The repeat dialog's cancel path turns them back on.
     */
    public void changeFinishState(final long tid, final View v) {
        final long lChangeTaskID = tid;
        final View view = v;

        actMain.enableMainListCheckboxes(false);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // An ID of 0 or less skips all database work, but the task is still removed from
                // the selection and the action bar is refreshed.
                if (lChangeTaskID > 0) {
                    SplendoDB db = new SplendoDB(actMain.app);
                    db.open();

                    SplendoTask stChange = db.getTask(lChangeTaskID);
                    if (stChange!=null) {
                        int res_msg;
                        final CheckBox cbDone =  (CheckBox)view;

                        if (cbDone.isChecked()) {
                            stChange.bDone = true;
                            res_msg = R.string.task_finished; }
                        else {
                            stChange.bDone = false;
                            res_msg = R.string.task_to_re_do; }

                        final long lRepeatableTaskID = stChange.lID;

                        // Only finishing a repeatable task takes this branch. Un-finishing any
                        // task, or finishing one that does not repeat, is saved straight away
                        // below.
                        if (stChange.isRepeatable() && stChange.bDone) {
                            if (actMain.app.setts.bConfirmRepeatingTasks) {
                                (new AlertDialog.Builder(actMain))
                                        .setTitle(R.string.repeat_task_q)
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                // Yes and No also end with dialog.cancel(), so this
                                                // listener runs on every way out of the dialog. It
                                                // flips the checkbox back and re-enables checkboxes
                                                // after afterRepeatQuestion has already saved.
                                                cbDone.setChecked(!cbDone.isChecked());
                                                actMain.enableMainListCheckboxes(true);
                                            }
                                        })
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Yes passes ignore_repeat as false to updateTask,
                                                // and No (below) passes true.
                                                afterRepeatQuestion(lRepeatableTaskID,false);
                                                dialog.cancel();
                                            }
                                        })
                                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                afterRepeatQuestion(lRepeatableTaskID,true);
                                                dialog.cancel();
                                            }
                                        })
                                        .show();
                            }
                            else {
                                afterRepeatQuestion(lRepeatableTaskID,false);
                            }
                        } else {
                            // Here updateTask always gets ignore_repeat false. A task with a
                            // non-empty Google ID is stored in app.stSync with iSyncMode 3, and
                            // only when possibleAutoSync allows it.
                            db.updateTask(stChange, false);
                            if (actMain.app.possibleAutoSync()) {
                                if (stChange.strGoogleID.length() > 0) {
                                    actMain.app.iSyncMode = 3;
                                    actMain.app.stSync = stChange;
                                }
                            }
                            // The row position is looked up before removal, and the notification
                            // is cancelled using the ID narrowed to int.
                            int iTaskPos = actMain.app.getPosition(lChangeTaskID);
                            actMain.app.cancelNotf((int) lChangeTaskID);
                            // The last argument is true only when the task is now not done and
                            // does not repeat. Example: un-ticking a one-off task gives true, and
                            // any finished task gives false.
                            actMain.removeFancySingle(iTaskPos, lChangeTaskID, res_msg, stChange.bDone || stChange.isRepeatable() ? false : true);
                        }

                    }

                    db.close();
                }

                // Runs whether or not the task was found, so the ID always leaves the selection
                // set.
                actMain.app.hsSelectedTasks.remove(lChangeTaskID);
                actMain.updateActionModeBar();
            }
        }, 300);

    }

    /**
     * Reloads the task by ID and forces bDone to true, then saves it with ignore_repeat passed to
     * updateTask. Because bDone is true, the last argument to removeFancySingle here is always
     * false.
     */
    public void afterRepeatQuestion(long id, boolean ignore_repeat) {
        SplendoDB db = new SplendoDB(actMain.app);
        db.open();

        SplendoTask stChange = db.getTask(id);
        if (stChange!=null) {
            stChange.bDone = true;

            db.updateTask(stChange, ignore_repeat);
            db.close();

            if (actMain.app.possibleAutoSync()) {
                if (stChange.strGoogleID.length()>0) {
                    actMain.app.iSyncMode = 3;
                    actMain.app.stSync = stChange;
                }
            }

            int iTaskPos = actMain.app.getPosition(id);
            actMain.app.cancelNotf((int)id);
            actMain.removeFancySingle(iTaskPos, id, R.string.task_finished, stChange.bDone || stChange.isRepeatable() ? false:true);
        }
    }

    /**
     * The tag holds the task ID as a Long, set in getView. Since the checkbox has already flipped,
     * checked means finishing, with the Finish button and the finish question. Unchecked means
     * un-finishing, with Yes and the unfinish question.
     */
    public void onClick(final View v) {
        final View view = v;
        final long lChangeTaskID = (Long) view.getTag();
        CheckBox cbToCheck = (CheckBox)view;

        if (actMain.app.setts.bConfirmFinishingTasks) {
            int iResPosBtn = cbToCheck.isChecked() ? R.string.finish : R.string.yes;
            int i = cbToCheck.isChecked() ? R.string.confirm_finish_task_q : R.string.confirm_unfinish_task_q;

            (new AlertDialog.Builder(actMain))
                    .setTitle(R.string.are_you_sure)
                    .setMessage(i)
                        .setPositiveButton(iResPosBtn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The Finish or Yes button dismisses rather than cancels, so the
                                // cancel listener does not run and the checkbox keeps its new
                                // state.
                                changeFinishState(lChangeTaskID,v);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Declining (Cancel, back or a tap outside) restores the checkbox
                                // to its state before the click.
                                CheckBox cbDone =  (CheckBox)view;
                                if (cbDone.isChecked())
                                    cbDone.setChecked(false);
                                else
                                    cbDone.setChecked(true);
                            }
                        })
                    .show();
        } else {
            changeFinishState(lChangeTaskID,v);
        }

    }

    /**
     * If anything fails while binding, the exception is printed and a blank View is returned, so
     * the list never gets an exception from this call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        SplendoListItem sli;
        TaskHolder holderTask;
        HeaderHolder holderHeader;

        try {
            sli = actMain.app.listItems.get(position);

            switch (sli.iType) {
                case SplendoListItem.TYPE_TASK:
                    // For task rows, oCtx holds the SplendoTask. For header rows, it holds the
                    // header String.
                    final SplendoTask stCur = (SplendoTask) sli.oCtx;
                    if (convertView == null) {
                        holderTask = new TaskHolder();

                        convertView = mInflater.inflate(R.layout.task_list_item, null);
                        holderTask.layBG = (RelativeLayout) convertView.findViewById(R.id.layListItemBG);
                        holderTask.tvTaskName = (TextView) convertView.findViewById(R.id.task_name);
                        holderTask.tvDone = (CheckBox) convertView.findViewById(R.id.checkDone);
                        // The adapter listens to every inflated checkbox once. Each bind then
                        // updates which task the checkbox refers to through its tag.
                        holderTask.tvDone.setOnClickListener(this);
                        holderTask.tvDue = (TextView) convertView.findViewById(R.id.task_due);
                        holderTask.ivRepeat = (ImageView) convertView.findViewById(R.id.imgRepeat);
                        holderTask.tvListName = (TextView) convertView.findViewById(R.id.task_list_name);

                        convertView.setTag(holderTask);
                    } else {
                        holderTask = (TaskHolder) convertView.getTag();
                    }

                    // The checkbox is re-enabled on each bind because a recycled row may still be
                    // disabled from an earlier toggle.
                    holderTask.tvDone.setEnabled(true);
                    holderTask.tvDone.setChecked(stCur.bDone);
                    holderTask.tvDone.setTag(stCur.lID);

                    if (actMain.app.isSearchMode()) {
                        // Every case-insensitive match is wrapped in <b> tags and the name is
                        // rendered through Html.fromHtml. Example: name "Buy milk" with search
                        // "MIL" becomes "Buy <b>mil</b>k". A null search string would be matched
                        // as the text "null".
                        String strSearch = actMain.app.strSearch;
                        // Search text is matched literally, not as a regular expression
                        holderTask.tvTaskName.setText(Html.fromHtml(stCur.strName.replaceAll("(?i:" + Pattern.quote(String.valueOf(strSearch)) + ")", "<b>$0</b>")));
                    } else {
                        holderTask.tvTaskName.setText(stCur.strName);
                    }

                    if (stCur.bDone) {
                        holderTask.tvTaskName.setTextColor(actMain.app.getResColor(R.color.TxtGrey));
                    } else {
                        holderTask.tvTaskName.setTextColor(actMain.app.getResColor(R.color.TxtBlack));
                    }

                    // A due date is shown only when the task has one. It turns red only when the
                    // task is overdue and not done.
                    if (stCur.hasDue()) {
                        holderTask.tvDue.setText(stCur.getDue(actMain.app));

                        if (stCur.isOverdue() && !stCur.bDone) {
                            holderTask.tvDue.setTextColor(actMain.app.getResColor(R.color.Red));
                        } else {
                            holderTask.tvDue.setTextColor(actMain.app.getResColor(R.color.Blue));
                        }
                        holderTask.tvDue.setVisibility(View.VISIBLE);
                    } else {
                        holderTask.tvDue.setVisibility(View.GONE);
                    }

                    // The repeat icon needs a due date as well as repetition.
                    if (stCur.hasDue() && stCur.isRepeatable()) {
                        holderTask.ivRepeat.setVisibility(View.VISIBLE);
                    } else {
                        holderTask.ivRepeat.setVisibility(View.GONE);
                    }

                    // The list name is shown only for tasks whose list differs from the one being
                    // viewed.
                    if (stCur.hasList() && stCur.lTaskListID != actMain.app.lCurrentTaskListID) {
                        holderTask.tvListName.setText(stCur.strListName);
                        holderTask.tvListName.setVisibility(View.VISIBLE);
                    } else {
                        holderTask.tvListName.setVisibility(View.GONE);
                    }

                    // The background is set in both cases because a recycled row may still show
                    // another task's selection.
                    if (actMain.app.isSelected(stCur.lID))
                        holderTask.layBG.setBackgroundResource(R.drawable.shape_list_item_bg_selected);
                    else
                        holderTask.layBG.setBackgroundResource(R.drawable.shape_list_item_bg);

                    break;
                case SplendoListItem.TYPE_HEADER:
                    if (convertView == null) {
                        holderHeader = new HeaderHolder();

                        convertView = mInflater.inflate(R.layout.task_list_header, null);
                        holderHeader.tvTitle = (TextView) convertView.findViewById(R.id.header_title);

                        convertView.setTag(holderHeader);
                    } else {
                        holderHeader = (HeaderHolder) convertView.getTag();
                    }

                    holderHeader.tvTitle.setText((String) sli.oCtx);

                    // With iParam 3, the color depends on whether the current list is completed.
                    // In that case the title is also replaced with the past-tasks string in blue.
                    // Otherwise it is red. With iParam 2 the title is grey, and with any other
                    // value it is blue.
                    if (sli.iParam == 3) {
                        if (SplendoTaskList.isCompleted(actMain.app.lCurrentTaskListID)) {
                            holderHeader.tvTitle.setTextColor(actMain.app.getResColor(R.color.Blue));
                            holderHeader.tvTitle.setText(actMain.app.getResStr(R.string.header_past_tasks));
                        } else {
                            holderHeader.tvTitle.setTextColor(actMain.app.getResColor(R.color.Red));
                        }
                    }
                    else if (sli.iParam == 2) {
                        holderHeader.tvTitle.setTextColor(actMain.app.getResColor(R.color.TxtGrey));
                    }
                    else {
                        holderHeader.tvTitle.setTextColor(actMain.app.getResColor(R.color.Blue));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new View(actMain);
        }


        try {
            // Rows do not animate while action mode is active or the search view is expanded. Any
            // exception here is swallowed so the row is still returned.
            if (actMain.app.bShowAnim && !actMain.app.bAfterAdLoadAnimsDisabled && actMain.mActionMode==null && !actMain.miSearch.isActionViewExpanded()) {
                Animation animation = AnimationUtils.loadAnimation(actMain, R.anim.list_item_show);
                convertView.startAnimation(animation);
            }
        } catch (Exception e) {}

        return convertView;
    }

    /**
     * Caches the child views of a task row. tvDone is the checkbox that onClick and
     * changeFinishState act on.
     */
    static class TaskHolder {
        RelativeLayout layBG;
        TextView tvTaskName;
        CheckBox tvDone;
        TextView tvDue;
        TextView tvListName;
        ImageView ivRepeat;
    }

    /**
     * Caches the title view of a header row.
     */
    static class HeaderHolder {
        TextView tvTitle;
    }

}
