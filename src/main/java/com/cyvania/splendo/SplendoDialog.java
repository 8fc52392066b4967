/*
 * Builds and shows the app's modal dialogs: choosing a sort order, setting a custom repeat
 * interval, confirming a recognised voice sentence, picking a date or time, confirming an action
 * by mode code, and creating or renaming a task list. An instance is made with the application
 * object and the activity now on screen, and then one of its get/set methods is called. Results go
 * back through the listener the caller passes in, or are written into shared fields of the
 * application object (settings, the edited task, the current list ID, the animation flag). Button
 * handlers cast the stored activity to MainActivity, TaskActivity or ListsActivity according to
 * the mode code, so the caller must pass a mode that matches the activity it gave the constructor.
 */
package com.cyvania.splendo;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cyvania.kernel.SaActivity;
import com.cyvania.splendo.types.SplendoTask;
import com.cyvania.splendo.types.SplendoTaskList;

import java.util.GregorianCalendar;

public class SplendoDialog {

    /**
     * Mode codes fall into groups: 10s add a list, 20 edits a list, 30 and 40 pick a date or time,
     * 50s confirm voice input, and 100s select a confirmation action. Each code also decides which
     * activity class the handlers cast actActual to.
     */
    public static final int MODE_ADD_LIST_IN_TASK_ACTIVITY = 10;
    public static final int MODE_ADD_LIST_IN_LISTS_ACTIVITY = 11;
    public static final int MODE_ADD_LIST_IN_MAIN_ACTIVITY = 12;
    public static final int MODE_EDIT_LIST_IN_LISTS_ACTIVITY = 20;
    public static final int MODE_CHOOSE_DATE_IN_TASK_ACTIVITY = 30;
    public static final int MODE_CHOOSE_TIME_IN_TASK_ACTIVITY = 40;
    public static final int MODE_CHOOSE_RECONIZED_VOICE_IN_MAIN_ACTIVITY = 50;
    public static final int MODE_CHOOSE_RECONIZED_VOICE_IN_TASK_ACTIVITY = 51;
    public static final int MODE_DEL_TASK_IN_MAIN_ACTIVITY = 100;
    public static final int MODE_DEL_LIST_IN_LISTS_ACTIVITY = 101;
    public static final int MODE_ACTION_ON_SELECTED_TASKS = 102;
    public static final int MODE_DEL_TASK_IN_TASK_ACTIVITY = 103;
    public static final int MODE_DEL_ALL_COMPLETED_TASKS_IN_MAIN_ACTIVITY = 104;
    public static final int MODE_ADD_CLIPBOARD_TXT_AS_TASK_IN_MAIN_ACTIVITY = 105;
    public static final int MODE_QUIT_FROM_TASK_ACTIVITY_BACK_BUTTON = 106;
    public static final int MODE_QUIT_FROM_TASK_ACTIVITY_HOME_UP_BUTTON = 107;
    public static final int MODE_REMOVE_ADS = 108;

    /**
     * Shared application state that every dialog here reads and writes: settings, the task being
     * edited in stInvasive, the current list ID and the animation flag.
     */
    SplendoApp app;
    /**
     * Host activity for every dialog. Handlers cast it according to the mode, so a mode meant for
     * another activity throws ClassCastException only when the button is pressed.
     */
    SaActivity actActual;

    public SplendoDialog(SplendoApp splendoApp, SaActivity act) {
        app = splendoApp;
        actActual = act;
    }

    /**
     * Runs after a radio click has already stored the new value in iSortOrder. It persists that
     * value, refreshes the settings screen, reschedules and runs the main service alarm, and
     * reloads the lists so the new order shows at once.
     */
    void setSortOrderAfterChoice(final SettingsActivity actSetts)
    {
        actSetts.app.setts.save("SortOrder", actSetts.app.setts.iSortOrder);
        actSetts.fragSetts.updateSortOrder();
        actSetts.app.setAlarmForMainServiceAndRun(true);
        actSetts.app.refreshLists();
    }

    /**
     * The dialog has only a Cancel button. Tapping any radio button applies that order straight
     * away and closes the dialog, so there is no separate confirm step.
     */
    public void setSortOrder(final SettingsActivity actSetts) {

        try {
            LayoutInflater factory = actSetts.getLayoutInflater();
            View dialoglayout = factory.inflate(R.layout.dialog_sort_order, null);

            final AppCompatRadioButton rbAlphabetically = (AppCompatRadioButton) dialoglayout.findViewById(R.id.rbAlphabetically);
            final AppCompatRadioButton rbOldTasksFirst = (AppCompatRadioButton) dialoglayout.findViewById(R.id.rbOldTasksFirst);
            final AppCompatRadioButton rbNewTasksFirst = (AppCompatRadioButton) dialoglayout.findViewById(R.id.rbNewTasksFirst);

            // Settings that are neither old-first nor new-first, including any unrecognised value,
            // check the Alphabetically button.
            switch (actSetts.app.setts.iSortOrder)
            {
                case SplendoSettings.SORT_ORDER_OLD_TASKS_FIRST:
                    rbOldTasksFirst.setChecked(true);
                    break;
                case SplendoSettings.SORT_ORDER_NEW_TASKS_FIRST:
                    rbNewTasksFirst.setChecked(true);
                    break;
                default:
                    rbAlphabetically.setChecked(true);
                    break;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(actSetts);
            builder.setView(dialoglayout);
            builder.setTitle(R.string.sort_order);

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // show() returns the live dialog, and the radio listeners below need that dialog to
            // dismiss it. That is why they are attached after showing.
            final AlertDialog dialogAlert = builder.show();

            // Tapping the button that is already checked still saves, refreshes and reschedules,
            // just as a real change would.
            rbAlphabetically.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actSetts.app.setts.iSortOrder = SplendoSettings.SORT_ORDER_ALPHABETICALLY;
                    setSortOrderAfterChoice(actSetts);
                    dialogAlert.dismiss();
                }
            });

            rbOldTasksFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actSetts.app.setts.iSortOrder = SplendoSettings.SORT_ORDER_OLD_TASKS_FIRST;
                    setSortOrderAfterChoice(actSetts);
                    dialogAlert.dismiss();
                }
            });

            rbNewTasksFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actSetts.app.setts.iSortOrder = SplendoSettings.SORT_ORDER_NEW_TASKS_FIRST;
                    setSortOrderAfterChoice(actSetts);
                    dialogAlert.dismiss();
                }
            });

        } catch (Exception e) {
            // If inflating or showing fails, the error is only logged and no dialog appears.
            e.printStackTrace();
        }
    }

    /**
     * Needs actActual to be a TaskActivity. The multiplier runs from 2 to 1000 and the period from
     * 1 to 4. Nothing is written to app.stInvasive until Set is pressed; Cancel and Back put the
     * repeat spinner back on the stored mode.
     */
    public void getOtherRepeat()
    {
        LayoutInflater factory = actActual.getLayoutInflater();
        View dialoglayout = factory.inflate(R.layout.other_repeat_dialog, null);

        final TaskActivity actTask = (TaskActivity) actActual;

        final NumberPicker npRepeatMultiplier = (NumberPicker) dialoglayout.findViewById(R.id.npRepeatMultiplier);
        npRepeatMultiplier.setMinValue(2);
        npRepeatMultiplier.setMaxValue(1000);
        npRepeatMultiplier.setWrapSelectorWheel(false);
        // A stored multiplier of zero or less, for example on a task that never had a custom
        // repeat, starts the picker at 3.
        npRepeatMultiplier.setValue(app.stInvasive.iRepeatMultiplier > 0 ?
                app.stInvasive.iRepeatMultiplier : 3);

        final NumberPicker npRepeatPeriod = (NumberPicker) dialoglayout.findViewById(R.id.npRepeatPeriod);
        npRepeatPeriod.setMinValue(1);
        npRepeatPeriod.setMaxValue(4);
        npRepeatPeriod.setWrapSelectorWheel(false);
        npRepeatPeriod.setValue(app.stInvasive.iRepeatPeriod > 0 ?
                app.stInvasive.iRepeatPeriod : 2);
        // NumberPicker shows displayedValues[value - minValue], so 1=days, 2=weeks, 3=months and
        // 4=years. The array must keep exactly four entries to match the range 1..4.
        npRepeatPeriod.setDisplayedValues(new String[]{
                app.getResStr(R.string.days).toLowerCase(),
                app.getResStr(R.string.weeks).toLowerCase(),
                app.getResStr(R.string.months).toLowerCase(),
                app.getResStr(R.string.years).toLowerCase()
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(actActual);
        builder.setView(dialoglayout);
        builder.setTitle(R.string.repeat);

        // Puts the repeat spinner back on app.stInvasive.iRepeatMode, which this dialog has not
        // changed, so a spinner choice that was not confirmed is undone.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                actTask.spinnerRepeat.setSelection(app.stInvasive.iRepeatMode);
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialogAlert = builder.show();

        // getButton returns the button only once the dialog is shown, so this must follow show().
        // The handler switches the task to REPEAT_MODE_OTHER, copies both picker values and marks
        // the task data as changed.
        dialogAlert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.stInvasive.iRepeatMode = SplendoTask.REPEAT_MODE_OTHER;
                // The repeat mode value is used directly as the spinner position.
                actTask.spinnerRepeat.setSelection(app.stInvasive.iRepeatMode);

                app.stInvasive.iRepeatMultiplier = npRepeatMultiplier.getValue();
                app.stInvasive.iRepeatPeriod = npRepeatPeriod.getValue();

                // Redraws the spinner items now that the repeat fields on the task have changed.
                actTask.adapterSpinRepeat.notifyDataSetChanged();
                app.bTaskDataChanged = true;
                dialogAlert.dismiss();
            }
        });

        dialogAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is handled here so the spinner is restored just as it is for Cancel. Only
                // Back is consumed; other keys reach the pickers and the system.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    actTask.spinnerRepeat.setSelection(app.stInvasive.iRepeatMode);
                    dialogAlert.cancel();
                }
                // Returns true for both the down and the up Back event. The restore and cancel run
                // once, on the down event, and the up event is swallowed as well.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Shows SENTENCE with a Repeat button and an OK button. Repeat starts voice input again on the
     * host activity. OK either adds the sentence as a quick task (main mode) or appends it to the
     * task name field (task mode). For any other mode, both buttons only dismiss the dialog.
     */
    public void getRecognizerSentence(final int iMode, final String SENTENCE) {

        AlertDialog.Builder builder = new AlertDialog.Builder(actActual);

        builder.setMessage(SENTENCE)
                .setNegativeButton(R.string.repeat, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (iMode == MODE_CHOOSE_RECONIZED_VOICE_IN_MAIN_ACTIVITY) {

                            MainActivity actMain = (MainActivity) actActual;
                            actMain.onClickAddQuickByVoice(null);

                        } else if (iMode == MODE_CHOOSE_RECONIZED_VOICE_IN_TASK_ACTIVITY) {

                            TaskActivity actTask = (TaskActivity) actActual;
                            actTask.onClickAddByVoice(null);
                        }

                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (iMode == MODE_CHOOSE_RECONIZED_VOICE_IN_MAIN_ACTIVITY) {

                    MainActivity actMain = (MainActivity) actActual;
                    // The quick task goes into the list currently shown. Its due date comes from
                    // the quick-task due-date setting.
                    SplendoTask stQuick = new SplendoTask(SENTENCE, app.lCurrentTaskListID);
                    stQuick.lDue = app.getQuickTaskDueDate(app.setts.iQuickTaskDueDate);
                    actMain.addTask(stQuick, true, false);

                } else if (iMode == MODE_CHOOSE_RECONIZED_VOICE_IN_TASK_ACTIVITY) {

                    TaskActivity actTask = (TaskActivity) actActual;
                    EditText edit = (EditText) actTask.findViewById(R.id.edtTaskName);
                    String strCurTxt = edit.getText().toString();
                    boolean bTxtExist = (strCurTxt.length() > 0);
                    String strNewTxt;

                    // In batch mode each sentence ends up on its own line. For example, "Milk\n"
                    // plus "eggs" gives "Milk\n\neggs\n", which collapses to "Milk\neggs\n".
                    // Otherwise words are joined by single spaces: "Buy " plus "milk" gives "Buy
                    // milk ", which becomes "Buy milk ". The collapsing applies to the whole text,
                    // including what the user typed earlier.
                    if (app.bBatchMode)
                        strNewTxt = ((bTxtExist ? strCurTxt + "\n" : "") + SENTENCE + "\n").replaceAll("[\n]{2,}", "\n");
                    else
                        strNewTxt = ((bTxtExist ? strCurTxt + " " : "") + SENTENCE + " ").replaceAll("[ ]{2,}", " ");

                    edit.setText(strNewTxt);
                    // Puts the cursor at the end so the next dictated sentence follows directly.
                    edit.setSelection(strNewTxt.length());
                }

                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * When the task already has a due hour, the picker opens at that hour and minute from
     * lDateToSet. Otherwise the minute is 0 and the hour is a guess: noon on days other than
     * today, and a near future hour today. The chosen time goes to lstn. The 12- or 24-hour
     * display follows the settings.
     */
    public void getTime(final int iMode, long lDateToSet, TimePickerDialog.OnTimeSetListener lstn) {

        int iHourToSet = 0, iMinuteToSet = 0;

        if (app.stInvasive.bHasDueHour) {

            GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeInMillis(lDateToSet);
            iHourToSet = cal.get(GregorianCalendar.HOUR_OF_DAY);
            iMinuteToSet = cal.get(GregorianCalendar.MINUTE);

        } else {

            GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeInMillis(lDateToSet);
            // Compares only the calendar day of the due date with the day of the current time.
            boolean bTodaySet = app._dt.sameDay(lDateToSet, System.currentTimeMillis());

            if (bTodaySet) {

                cal.setTimeInMillis(System.currentTimeMillis());
                int iActualMinute = cal.get(GregorianCalendar.MINUTE);
                // Proposes the next full hour, or the one after it once past :45. At 14:30 this
                // gives 15:00, and at 14:50 it gives 16:00.
                iHourToSet = cal.get(GregorianCalendar.HOUR_OF_DAY) + (iActualMinute > 45 ? 2 : 1);
                // Hours past 23 are clamped. At 22:50 the sum is 24, so the picker opens at 23:00.
                if (iHourToSet > 23) iHourToSet = 23;

            } else
                iHourToSet = 12;
        }

        TimePickerDialog tpd = new TimePickerDialog(actActual, lstn, iHourToSet, iMinuteToSet, app.setts.bIs24HourTimeFormat);
        // The title is set only on API levels below 21.
        if (Build.VERSION.SDK_INT < 21) tpd.setTitle(app.getResStr(R.string.choose_time));
        tpd.show();
    }

    /**
     * The picker opens on lDateToSet, or on today when that value is zero or negative. The chosen
     * date goes to lstn. Any exception is only logged and no dialog appears.
     */
    @TargetApi(16)
    public void getDate(final int iMode, long lDateToSet, DatePickerDialog.OnDateSetListener lstn) {

        try {

            int iYearToSet, iMonthToSet, iDayToSet;
            GregorianCalendar cal = new GregorianCalendar();
            long lTimeToSetInCal = ((lDateToSet > 0) ? lDateToSet : System.currentTimeMillis());
            cal.setTimeInMillis(lTimeToSetInCal);

            iYearToSet = cal.get(GregorianCalendar.YEAR);
            // MONTH is zero-based, which is also what DatePickerDialog expects, so it is passed on
            // unchanged.
            iMonthToSet = cal.get(GregorianCalendar.MONTH);
            iDayToSet = cal.get(GregorianCalendar.DAY_OF_MONTH);

            DatePickerDialog dpd = new DatePickerDialog(actActual, lstn, iYearToSet, iMonthToSet, iDayToSet);

            // For a start date in year Y, the range runs from 1 January of Y-1 at 00:00:00 to 1
            // January of Y+10. set() with six fields leaves the millisecond part of
            // lTimeToSetInCal in both limits. If setting the limits fails, the picker still shows,
            // just without bounds.
            try {

                GregorianCalendar calLimit = new GregorianCalendar();

                //Min: date to set - 1 year, first day of year

                calLimit.setTimeInMillis(lTimeToSetInCal);
                calLimit.add(GregorianCalendar.YEAR, -1);
                calLimit.set(calLimit.get(GregorianCalendar.YEAR), 0, 1, 0, 0, 0);
                dpd.getDatePicker().setMinDate(calLimit.getTimeInMillis());

                //Max: date to set + 10 years, first day of year

                calLimit.setTimeInMillis(lTimeToSetInCal);
                calLimit.add(GregorianCalendar.YEAR, 10);
                calLimit.set(calLimit.get(GregorianCalendar.YEAR), 0, 1, 0, 0, 0);
                dpd.getDatePicker().setMaxDate(calLimit.getTimeInMillis());

            } catch (Exception e) {
            }

            try {

                // DatePicker.setFirstDayOfWeek exists only from API 21, so older versions set it
                // on the calendar view. The value must be a Calendar day constant such as
                // Calendar.MONDAY.
                if (Build.VERSION.SDK_INT >= 21)
                    dpd.getDatePicker().setFirstDayOfWeek(app.setts.iFirstDayOfWeek);
                else
                    dpd.getDatePicker().getCalendarView().setFirstDayOfWeek(app.setts.iFirstDayOfWeek);

                // Shows the calendar, hides the spinners and week numbers. Any failure here is
                // ignored, and the picker keeps its default look.
                dpd.getDatePicker().setCalendarViewShown(true);
                dpd.getDatePicker().getCalendarView().setShowWeekNumber(false);
                dpd.getDatePicker().setSpinnersShown(false);

            } catch (Exception e) {
            }

            dpd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generic two-button confirmation. An empty title or message is left out. Negative only
     * cancels. Positive runs the action chosen by iMode and then cancels. lCtxID means different
     * things per mode: a list ID when deleting a list, an action code for selected tasks, and it
     * is unused elsewhere.
     */
    public void getConfirmation(final int iMode, final long lCtxID, String title, String msg, String strButtonNeg, String strButtonPos) {

        AlertDialog.Builder builder = new AlertDialog.Builder(actActual);

        if (title.length() > 0) builder.setTitle(title);
        if (msg.length() > 0) builder.setMessage(msg);

        builder.setNegativeButton(strButtonNeg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setPositiveButton(strButtonPos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (iMode == MODE_DEL_TASK_IN_MAIN_ACTIVITY) {

                    MainActivity actMain = (MainActivity) actActual;
                    // Passes code 2 to MainActivity. This is the same code that the task-activity
                    // delete branch leaves in app.iCurrentOp.
                    actMain.dispatchOperation(2);

                } else if (iMode == MODE_DEL_LIST_IN_LISTS_ACTIVITY) {

                    // List animations are turned off while the list view is rebuilt, and turned
                    // back on 500 ms later by the Handler below.
                    app.bShowAnim = false;

                    // The list is deleted in the database before the ID checks below, which
                    // compare the settings and the current list against the ID that was removed.
                    SplendoDB db = new SplendoDB(app);
                    db.open();
                    db.deleteTaskList(lCtxID);
                    db.close();

                    //If list to show at startup was deleted: reset it in setts
                    //If the aktual list was deleted: reset it aktual (-1)

                    if (app.setts.lListToShowAtStartup == lCtxID) {
                        app.setts.lListToShowAtStartup = -1;
                        app.setts.saveSetts();
                    }
                    if (app.lCurrentTaskListID == lCtxID)
                        app.lCurrentTaskListID = -1;

                    ListsActivity actLists = (ListsActivity) actActual;
                    // Order matters: the adapter is reattached, the app reloads its lists from the
                    // database, and then the adapter is told to redraw from the new data.
                    actLists.listviewLists.setAdapter(actLists.listadapterLists);
                    app.refreshLists();
                    actLists.listadapterLists.notifyDataSetChanged();
                    app.toast(R.string.task_list_deleted);

                    // The Handler is created inside a click callback, so the delayed re-enable
                    // runs on the UI thread's looper.
                    Handler hdlr = new Handler();
                    hdlr.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            app.bShowAnim = true;
                        }
                    }, 500);

                } else if (iMode == MODE_ACTION_ON_SELECTED_TASKS) {

                    MainActivity actMain = (MainActivity) actActual;
                    // Here lCtxID carries an action code, not an ID, and is narrowed to int.
                    actMain.execActionOnSelectedTasks((int) lCtxID);

                } else if (iMode == MODE_DEL_TASK_IN_TASK_ACTIVITY) {

                    TaskActivity actTask = (TaskActivity) actActual;
                    // TaskActivity does not delete the task itself. It leaves operation code 2 in
                    // app.iCurrentOp and returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP removes
                    // the activities above an existing MainActivity, and finish() closes the task
                    // screen.
                    app.iCurrentOp = 2;

                    Intent intent = new Intent(actTask, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actTask.startActivity(intent);
                    actTask.finish();

                } else if (iMode == MODE_DEL_ALL_COMPLETED_TASKS_IN_MAIN_ACTIVITY) {

                    MainActivity actMain = (MainActivity) actActual;
                    actMain.deleteAllCompletedTasks();

                } else if (iMode == MODE_ADD_CLIPBOARD_TXT_AS_TASK_IN_MAIN_ACTIVITY) {

                    Intent intent = new Intent(actActual, TaskActivity.class);
                    // The last clipboard text saved in the settings becomes the initial name of
                    // the new task, passed through the INIT_TASK_NAME extra.
                    intent.putExtra("INIT_TASK_NAME", app.setts.strClipboardLastText);
                    actActual.startActivity(intent);

                } else if (iMode == MODE_QUIT_FROM_TASK_ACTIVITY_BACK_BUTTON) {

                    TaskActivity actTask = (TaskActivity) actActual;

                    // Navigates up at once only when showInterstitial returns false. When it
                    // returns true, this handler does not navigate.
                    if (app.showInterstitial(actTask.avInterstitial) == false)
                        NavUtils.navigateUpFromSameTask(actTask);

                } else if (iMode == MODE_QUIT_FROM_TASK_ACTIVITY_HOME_UP_BUTTON) {

                    TaskActivity actTask = (TaskActivity) actActual;

                    // Same handling as the Back-button mode.
                    if (app.showInterstitial(actTask.avInterstitial) == false)
                        NavUtils.navigateUpFromSameTask(actTask);

                } else if (iMode == MODE_REMOVE_ADS) {

                    MainActivity actMain = (MainActivity) actActual;
                    actMain.buyRemoveAds();
                }

                // Reached for every mode, so the dialog closes after the chosen action has
                // started.
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the name field in code. The Add button keeps the dialog open when the name is empty
     * (showing advice) or when the database insert returns an ID of 0 or less. After a successful
     * insert it refreshes the host screen chosen by iMode.
     */
    public void getNewTaskList(final int iMode)
    {
        LinearLayout linlay = new LinearLayout(actActual);
        final AppCompatEditText input = new AppCompatEditText(actActual);

        input.setId(0);
        input.setHint(R.string.enter_list_name);
        linlay.addView(input);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        linlay.setPadding(app.getPx(12), app.getPx(24), app.getPx(12), app.getPx(24));

        final AlertDialog dlg = new AlertDialog.Builder(actActual)
                .setTitle(R.string.new_list)
                .setView(linlay)
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    // Empty on purpose: the real handler is set on the button in onShow. The
                    // default one would dismiss the dialog on every tap, even when the name is
                    // empty.
                    public void onClick(DialogInterface d, int which) { }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        // The positive button exists only once the dialog is shown, so its handler is attached
        // here.
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String strNewListName = input.getText().toString();
                        if (strNewListName.length() > 0)
                        {
                            //Create new item
                            SplendoDB db = new SplendoDB(app);
                            db.open();
                            SplendoTaskList stl = new SplendoTaskList(strNewListName);
                            long lNewTaskListID = db.insertTaskList(stl);
                            db.close();

                            if (lNewTaskListID > 0)
                            {
                                app.refreshLists();
                                // The ID returned by the insert is stored on stl, so the position
                                // lookups below find the new list.
                                stl.lID = lNewTaskListID;
                                stl.strName = strNewListName;

                                dlg.dismiss();

                                if (iMode == MODE_ADD_LIST_IN_TASK_ACTIVITY) {

                                    // The list position is used directly as the index in the task
                                    // screen's list spinner.
                                    int iPos = app.getRealListPosition(stl.lID);
                                    TaskActivity actTask = (TaskActivity)actActual;
                                    actTask.spinnerList.setSelection(iPos);
                                    app.toast(R.string.list_added);

                                } else if (iMode == MODE_ADD_LIST_IN_LISTS_ACTIVITY) {

                                    app.bShowAnim = false;

                                    ListsActivity actLists = (ListsActivity)actActual;
                                    actLists.listviewLists.setAdapter(actLists.listadapterLists);
                                    app.refreshLists();
                                    actLists.listadapterLists.notifyDataSetChanged();
                                    app.toast(R.string.list_added);

                                    int iPos = app.getRealListPosition(lNewTaskListID);
                                    // Scrolls only when the position is greater than zero, so the
                                    // first row and a list that was not found are left alone.
                                    if (iPos > 0) actLists.scrollToPos(iPos);

                                    Handler hdlr = new Handler();
                                    hdlr.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            app.bShowAnim = true;
                                        }
                                    }, 500);

                                } else if (iMode==MODE_ADD_LIST_IN_MAIN_ACTIVITY) {

                                    MainActivity actMain = (MainActivity)actActual;

                                    // The new list becomes the current list before the refresh, so
                                    // the toolbar spinner and blank slate show it.
                                    app.lCurrentTaskListID = lNewTaskListID;
                                    app.refreshLists();
                                    actMain.refreshNaviSpinnerAndBlankSlate();
                                    actMain.listadapterMain.notifyDataSetChanged();
                                    app.toast(R.string.list_added);
                                    // The navigation position of the now-current list selects it
                                    // in the toolbar spinner.
                                    actMain.spinnerToolbar.setSelection(app.getNaviListPosition(app.lCurrentTaskListID));
                                }
                            }

                        } else app.advise(R.string.enter_list_name);

                    } //onClick
                }); //setOnClickListener
            } //onShow
        }); //setOnShowListener

        //Performs click on OK button when "Enter" is pressed in KB

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //Ok button click
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                return true;
            }
        });

        // The keyboard mode is set on the dialog's window after show(), so the keyboard opens with
        // the dialog.
        dlg.show();
        //Easy way to show keyboard
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Loads the list from the database before building the dialog and prefills its name. Save
     * writes to the database only when isTaskListChanged reports a change, and the toast says
     * whether anything was saved. Only the lists-activity mode refreshes the host screen. If the
     * list was not found, a non-empty Save does nothing and the dialog stays open.
     */
    public void getEditTaskList(final int iMode, long lTaskListID)
    {
        LinearLayout linlay = new LinearLayout(actActual);
        final AppCompatEditText input = new AppCompatEditText(actActual);

        SplendoDB db = new SplendoDB(app);
        db.open();
        // The list is read synchronously on the calling thread.
        final SplendoTaskList stlActual = db.getTaskList(lTaskListID, false);
        db.close();

        input.setId(0);
        input.setHint(R.string.enter_list_name);
        linlay.addView(input);

        // A missing list or an empty name leaves the field blank with only the hint showing.
        if ((stlActual != null) && stlActual.strName.length() > 0) input.setText(stlActual.strName);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        linlay.setPadding(app.getPx(12), app.getPx(24), app.getPx(12), app.getPx(24));

        final AlertDialog dlg = new AlertDialog.Builder(actActual)
                .setTitle(R.string.edit_list)
                .setView(linlay)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    // Empty for the same reason as in getNewTaskList: the real handler, set in
                    // onShow, decides whether to dismiss.
                    public void onClick(DialogInterface d, int which) { }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String strListName = input.getText().toString();

                        if (strListName.length() > 0) {
                            if (stlActual != null) {

                                //Save list in DB
                                stlActual.strName = strListName;
                                boolean bChanged = app.isTaskListChanged(stlActual);
                                if (bChanged) {
                                    SplendoDB db = new SplendoDB(app);
                                    db.open();
                                    db.updateTaskList(stlActual);
                                    db.close();
                                }

                                dlg.dismiss();

                                if (iMode == MODE_EDIT_LIST_IN_LISTS_ACTIVITY) {

                                    app.bShowAnim = false;

                                    ListsActivity actLists = (ListsActivity) actActual;
                                    actLists.listviewLists.setAdapter(actLists.listadapterLists);
                                    app.refreshLists();
                                    actLists.listadapterLists.notifyDataSetChanged();
                                    // The toast tells whether the name differed from the stored
                                    // one.
                                    app.toast(bChanged ? R.string.list_saved : R.string.list_not_modified);
                                    int iPos = app.getRealListPosition(stlActual.lID);
                                    if (iPos > 0) actLists.scrollToPos(iPos);

                                    Handler hdlr = new Handler();
                                    hdlr.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            app.bShowAnim = true;
                                        }
                                    }, 500);
                                }
                            }

                        } else app.advise(R.string.enter_list_name);

                    } //onClick
                }); //setOnClickListener
            } //onShow
        }); //setOnShowListener

        //Performs click on OK button when "Enter" is pressed in KB

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Enter or Done clicks Save, so the same empty-name and missing-list checks apply.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //Ok button click
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                return true;
            }
        });

        dlg.show();
        // Once the dialog is shown, the cursor moves to the end of the prefilled name so typing
        // continues after it.
        if ((stlActual != null) && stlActual.strName.length() > 0)
            input.setSelection(input.getText().toString().length());
        //Easy way to show keyboard
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
