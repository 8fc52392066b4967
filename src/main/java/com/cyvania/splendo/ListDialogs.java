/*
 * Builds and shows the app's dialogs for the activity it was created with: numbered confirmation
 * actions, forms to add or rename a task list, date and time pickers, a custom repeat picker, a
 * check of recognized speech and a sort order choice. The methods share state on SplendoApp
 * (settings, currentListId, editedTask, taskChanged, refreshMode, saveOnClose) and read and change
 * it directly. Database work opens a ListDatabase, makes one call and closes it again. After that,
 * the caller's adapters are refreshed. The stored activity is cast to MainActivity, ListsActivity
 * or TaskActivity according to the action or mode code, so each code must come from the matching
 * activity or a ClassCastException follows.
 */
package com.cyvania.splendo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatEditText;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.ads.BaseActivity;
import app.model.LocalTask;
import app.model.LocalTaskList;

public class ListDialogs
{
    /**
     * Shared application object whose settings, list collection and edited task the dialogs read
     * and change.
     */
    SplendoApp app;
    /**
     * Host activity for every dialog; branches downcast it to the concrete activity that their
     * code belongs to.
     */
    BaseActivity activity;

    public ListDialogs(SplendoApp _app, BaseActivity _activity)
    {
        app = _app;
        activity = _activity;
    }

    /**
     * Shows a two-button confirmation in which only the positive button acts, chosen by action;
     * the negative button just cancels. Title and message must be non-null, and an empty string
     * leaves that part out. Codes without a branch only close the dialog. For code 109, msg is
     * both the shown message and the text put into the note field.
     */
    public void showActionDialog(final int action, final long id, String title, String msg, String btnNegative, String btnPositive)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title.length() > 0)
            builder.setTitle(title);
        if (msg.length() > 0)
            builder.setMessage(msg);
        builder.setNegativeButton(btnNegative, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(btnPositive, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Holds the cast TaskActivity for the branches that need one; the other
                        // branches leave it null.
                        Activity act = null;
                        ListDatabase db = null;
                        if (action == 100)
                        {
                            ((MainActivity) activity).switchView(2);
                        }
                        else if (action == 101) // delete list
                        {
                            // The database is open only for the delete, then closed before the UI
                            // is updated.
                            db = new ListDatabase(app);
                            db.open();
                            db.deleteTaskList(id);
                            db.close();

                            // A deleted startup list is reset to -1 and saved, so the next start
                            // does not open a missing list. A deleted current list is cleared too.
                            if (app.settings.startupListId == id)
                            {
                                app.settings.startupListId = -1L;
                                app.settings.savePreferences();
                            }
                            if (app.currentListId == id)
                                app.currentListId = -1L;

                            // The adapter is reattached, the app's lists are reloaded and only
                            // then is the adapter notified, so the redrawn rows no longer include
                            // the deleted list.
                            ListsActivity lista = (ListsActivity) activity;
                            lista.listView.setAdapter(lista.listsAdapter);

                            app.reloadLists();

                            lista.listsAdapter.notifyDataSetChanged();

                            app.showToast(R.string.task_list_deleted);
                        }
                        else if (action == 102)
                        {
                            ((MainActivity) activity).deleteTask((int) id);
                        }
                        else if (action == 103)
                        {
                            // Code 103 sets refreshMode to 2 and returns to MainActivity.
                            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity and removes
                            // the activities above it, and this TaskActivity then finishes itself.
                            act = (TaskActivity) activity;
                            app.refreshMode = 2;
                            Intent intent = new Intent(act, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            act.startActivity(intent);
                            act.finish();
                        }
                        else if (action == 104)
                        {
                            ((MainActivity) activity).restoreTask();
                        }
                        else if (action == 105)
                        {
                            // Code 105 opens a new TaskActivity and passes the configured initial
                            // task name as the INIT_TASK_NAME extra.
                            Intent intent = new Intent(activity, TaskActivity.class);
                            intent.putExtra("INIT_TASK_NAME", app.settings.initTaskName);
                            activity.startActivity(intent);
                        }
                        else if (action == 106 || action == 107)
                        {
                            // Codes 106 and 107 act the same way: they set saveOnClose and then
                            // navigate up from TaskActivity to its parent.
                            act = (TaskActivity) activity;
                            app.saveOnClose = true;
                            androidx.core.app.NavUtils.navigateUpFromSameTask((TaskActivity) act);
                        }
                        else if (action == 108)
                        {
                            ((MainActivity) activity).confirmPendingAction();
                        }
                        else if (action == 109)
                        {
                            act = (TaskActivity) activity;
                            TaskActivity taskActivity = (TaskActivity) act;
                            // Code 109 clears the note field and appends msg, so the note ends up
                            // holding exactly the dialog's message.
                            taskActivity.edtNote.setText("");
                            taskActivity.edtNote.append(msg);
                        }
                        // Runs after every branch, including unknown codes, so the dialog always
                        // closes once the positive button is pressed.
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Form with one field to create a list. mode chooses how the caller is refreshed: 10 selects
     * the list in TaskActivity, 11 redraws and scrolls ListsActivity, and 12 makes it current in
     * MainActivity. Any other mode only inserts the list and reloads.
     */
    public void showNewListDialog(final int mode)
    {
        LinearLayout lView = new LinearLayout(activity);
        final AppCompatEditText edtName = new AppCompatEditText(activity);
        edtName.setId(0);
        edtName.setHint(R.string.enter_list_name);
        lView.addView(edtName);
        edtName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        edtName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Padding is given in dp and converted to pixels: 12 dp at the sides and 24 dp above and
        // below the field.
        lView.setPadding(app.dpToPx(12), app.dpToPx(24), app.dpToPx(12), app.dpToPx(24));

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.new_list)
                .setView(lView)
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener()
                {
                    // This empty handler only makes the positive button exist. The real listener
                    // is installed in onShow, which replaces the default auto-dismiss so that a
                    // rejected name keeps the dialog open.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(final DialogInterface d)
            {
                // getButton only returns the button once the dialog has been shown, which is why
                // the listener is installed here.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String name = edtName.getText().toString();
                        // An empty name shows a hint toast and keeps the dialog open. A name of
                        // only spaces passes this check.
                        if (name.length() > 0)
                        {
                            ListDatabase db = new ListDatabase(app);
                            db.open();
                            LocalTaskList list = new LocalTaskList(name);
                            // Only a positive id counts as a successful insert. On any other
                            // result the dialog stays open with no message.
                            long newId = db.insertTaskList(list);
                            db.close();
                            if (newId > 0)
                            {
                                app.reloadLists();

                                // The new id and title are copied onto the local object so that
                                // the index lookup below can find it.
                                list.id = newId;
                                list.title = name;
                                dialog.dismiss();
                                if (mode == 10) // from TaskActivity
                                {
                                    // The list's index in the app's reloaded collection is used as
                                    // the spinner position in TaskActivity.
                                    int pos = app.getListIndex(list.id);
                                    ((TaskActivity)activity).spnList.setSelection(pos);
                                    app.showToast(R.string.list_added);
                                }
                                else if (mode == 11) // from ListsActivity
                                {
                                    ListsActivity listsActivity = (ListsActivity) activity;
                                    // Rebinding, reloading and then notifying makes the list
                                    // screen show the new entry.
                                    listsActivity.listView.setAdapter(listsActivity.listsAdapter);

                                    app.reloadLists();

                                    listsActivity.listsAdapter.notifyDataSetChanged();

                                    app.showToast(R.string.list_added);

                                    // The scroll is skipped when the index is 0 or negative, so a
                                    // list at the first position is left where it is.
                                    int pos = app.getListIndex(newId);
                                    if (pos > 0)
                                        listsActivity.scrollToList(pos);
                                }
                                else if (mode == 12) // from MainActivity
                                {
                                    final MainActivity mainActivity = (MainActivity) activity;
                                    // The new list becomes current before the reload, so the
                                    // spinner refresh and the getMainListIndex lookup both find
                                    // it.
                                    app.currentListId = newId;

                                    app.reloadLists();

                                    mainActivity.refreshListSpinner();
                                    mainActivity.listSpinnerAdapter.notifyDataSetChanged();

                                    app.showToast(R.string.list_added);

                                    int pos = app.getMainListIndex(app.currentListId);
                                    mainActivity.listSpinner.setSelection(pos);
                                }
                            }
                        }
                        else
                        {
                            app.showToast(R.string.enter_list_name);
                        }
                    }
                });
            }
        });

        // Any editor action on the field, such as the keyboard's done key, runs the same
        // positive-button handler, and returning true consumes the event.
        edtName.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent)
            {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                return true;
            }
        });

        dialog.show();
        // Forces the soft keyboard to be visible, so the name can be typed as soon as the dialog
        // opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Rename form for an existing list, loaded by id before the dialog is built. Only mode 20
     * refreshes ListsActivity; any other mode saves the list and closes without a refresh.
     */
    public void showEditListDialog(final int mode, long listId)
    {
        LinearLayout lView = new LinearLayout(activity);
        final AppCompatEditText edtName = new AppCompatEditText(activity);
        ListDatabase db = new ListDatabase(app);
        db.open();
        // If no list is found this is null: the field starts empty and Save later does nothing.
        final LocalTaskList list  = db.getTaskListById(listId, false);
        db.close();

        edtName.setId(0);
        edtName.setHint(R.string.enter_list_name);
        lView.addView(edtName);
        // The field is only prefilled when the list exists and its title is not empty.
        if (list != null)
            if (list.title.length() > 0)
                edtName.setText(list.title);
        edtName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        edtName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        lView.setPadding(app.dpToPx(12), app.dpToPx(24), app.dpToPx(12), app.dpToPx(24));

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.edit_list)
                .setView(lView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(final DialogInterface d)
            {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String name = edtName.getText().toString();
                        if (name.length() > 0)
                        {
                            // With no loaded list, Save returns and the dialog stays open.
                            if (list == null)
                                return;

                            list.title = name;
                            // The new title is set first and isListChanged is asked afterwards.
                            // The database is written only when it reports a change, and the toast
                            // tells which case happened.
                            boolean modified = app.isListChanged(list);
                            if (modified)
                            {
                                ListDatabase db = new ListDatabase(app);
                                db.open();
                                db.updateTaskList(list);
                                db.close();
                            }
                            dialog.dismiss();

                            if (mode == 20) // from ListsActivity
                            {
                                ListsActivity listsActivity = (ListsActivity) activity;
                                listsActivity.listView.setAdapter(listsActivity.listsAdapter);

                                app.reloadLists();

                                listsActivity.listsAdapter.notifyDataSetChanged();

                                app.showToast(modified ? R.string.list_saved : R.string.list_not_modified);

                                int pos = app.getListIndex(list.id);
                                // As when adding a list, no scroll happens for index 0 or below.
                                if (pos > 0)
                                    listsActivity.scrollToList(pos);
                            }
                        }
                        else
                        {
                            app.showToast(R.string.enter_list_name);
                        }
                    }
                });
            }
        });

        edtName.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent)
            {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                return true;
            }
        });

        dialog.show();
        // After the dialog is shown, the cursor moves to the end of the prefilled title; for
        // example, a title of "Work" puts it at offset 4.
        if (list != null)
            if (list.title.length() > 0)
                edtName.setSelection(edtName.getText().toString().length());
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Opens a TimePickerDialog at a suggested time, and listener receives the choice.
     * app.editedTask must be non-null. If the edited task already has a time, the hour and minute
     * of fromDate are used. Otherwise the default is 12:00, or the next whole hour when fromDate
     * is today.
     */
    public void showTimePicker(final int mode, long fromDate, TimePickerDialog.OnTimeSetListener listener)
    {
        // Default suggestion of noon; the minute stays 0 unless the task already has a time set.
        int _hour = 12;
        int _minute = 0;

        if (app.editedTask.timeSet)
        {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeInMillis(fromDate);
            _hour = cal.get(Calendar.HOUR_OF_DAY);
            _minute = cal.get(Calendar.MINUTE);
        }
        else
        {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeInMillis(fromDate);

            if (app.dates.isSameDay(fromDate, System.currentTimeMillis()))  // if today, then suggest next hour
            {
                cal.setTimeInMillis(System.currentTimeMillis());
                int minute = cal.get(Calendar.MINUTE);
                // Adds one hour, or two after minute 45, and caps the result at 23. Examples:
                // 14:30 gives 15:00, 14:50 gives 16:00, and 22:50 gives 24, which is capped to
                // 23:00.
                int hour = cal.get(Calendar.HOUR_OF_DAY) + ( minute > 45 ? 2 : 1);
                if (hour > 23)
                    hour = 23;
                _hour = hour;
            }
        }

        // The 12 or 24 hour display follows the user's setting.
        TimePickerDialog tpd = new TimePickerDialog(activity, listener, _hour, _minute, app.settings.is24HourFormat);
        // Below API 21 the picker gets its title set explicitly.
        if (Build.VERSION.SDK_INT < 21)
            tpd.setTitle(app.getResString(R.string.choose_time));

        tpd.show();
    }

    /**
     * Opens a DatePickerDialog at fromDate, or at the current time when fromDate is 0 or negative.
     * If an exception is thrown while building or showing it, the stack trace is printed and no
     * dialog appears. The range and style steps each have their own catch, so a failure in either
     * still shows the picker.
     */
    public void showDatePicker(final int mode, long fromDate, DatePickerDialog.OnDateSetListener listener)
    {
        try
        {
            GregorianCalendar cal = new GregorianCalendar();

            if (fromDate <= 0)
                fromDate = System.currentTimeMillis();
            cal.setTimeInMillis(fromDate);

            // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, and DATE is
            // the day of the month.
            DatePickerDialog dpd = new DatePickerDialog(activity, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

            try
            {
                // Limits the selectable range from January 1 of the previous year to January 1 ten years ahead
                cal = new GregorianCalendar();
                // The range is measured from the shown date, not from today. For a fromDate in
                // year Y, the earliest date is January 1 of Y−1 at 00:00:00 and the latest is
                // January 1 of Y+10.
                cal.setTimeInMillis(fromDate);
                cal.add(Calendar.YEAR, -1);
                cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
                dpd.getDatePicker().setMinDate(cal.getTimeInMillis());

                cal.setTimeInMillis(fromDate);
                cal.add(Calendar.YEAR, 10);
                cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
                dpd.getDatePicker().setMaxDate(cal.getTimeInMillis());
            }
            catch (Exception ee) { ; }

            try
            {
                // From API 21 the first day of the week is set on DatePicker itself; on older
                // versions it is set on its CalendarView.
                if (android.os.Build.VERSION.SDK_INT >= 21)
                    dpd.getDatePicker().setFirstDayOfWeek(app.settings.firstDayOfWeek);
                else
                    dpd.getDatePicker().getCalendarView().setFirstDayOfWeek(app.settings.firstDayOfWeek);

                // Shows the calendar grid without week numbers and hides the spinners.
                dpd.getDatePicker().setCalendarViewShown(true);
                dpd.getDatePicker().getCalendarView().setShowWeekNumber(false);
                dpd.getDatePicker().setSpinnersShown(false);
            }
            catch (Exception ee) { ; }

            dpd.show();
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Custom repeat dialog, for TaskActivity only. It offers a multiplier from 2 to 1000 and a
     * period from 1 to 4, shown as days, weeks, months and years. Set stores repeatType 6 with
     * both values and marks the task as changed. Cancel or the back key puts the repeat spinner
     * back to the task's current repeatType.
     */
    public void showRepeatDialog()
    {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.other_repeat_dialog, null);
        final TaskActivity act = (TaskActivity) activity;

        final NumberPicker mpMultiplier = (NumberPicker) dialogView.findViewById(R.id.npRepeatMultiplier);
        mpMultiplier.setMinValue(2);
        mpMultiplier.setMaxValue(1000);
        mpMultiplier.setWrapSelectorWheel(false);
        int mult = app.editedTask.repeatMultiplier;
        // A multiplier of 0 or less falls back to 3, and a period of 0 or less falls back to 2,
        // which the labels below show as weeks.
        if (mult <= 0)
            mult = 3;
        mpMultiplier.setValue(mult);

        final NumberPicker npPeriod = (NumberPicker) dialogView.findViewById(R.id.npRepeatPeriod);
        npPeriod.setMinValue(1);
        npPeriod.setMaxValue(4);
        npPeriod.setWrapSelectorWheel(false);
        int per = app.editedTask.repeatPeriod;
        if (per <= 0)
            per = 2;
        npPeriod.setValue(per);

        // The displayed values map from the minimum value upward: 1 shows days, 2 weeks, 3 months
        // and 4 years. The array must hold exactly max − min + 1 = 4 entries.
        String[] periods = new String[]
                {
                        app.getResString(R.string.days).toLowerCase(),
                        app.getResString(R.string.weeks).toLowerCase(),
                        app.getResString(R.string.months).toLowerCase(),
                        app.getResString(R.string.years).toLowerCase()
                };
        npPeriod.setDisplayedValues(periods);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        builder.setTitle(R.string.repeat);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                act.spnRepeat.setSelection(app.editedTask.repeatType);
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.set, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        });

        // show() returns the dialog that is now visible. Its positive button then gets a listener
        // that replaces the default dismiss, so the values are stored before the dialog closes.
        final AlertDialog numberPickerDialog = builder.show();
        numberPickerDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // repeatType and the spinner position are both set to 6 so they stay matched, and
                // taskChanged marks the edited task as modified.
                app.editedTask.repeatType = 6;
                act.spnRepeat.setSelection(6);
                app.editedTask.repeatMultiplier = mpMultiplier.getValue();
                app.editedTask.repeatPeriod = npPeriod.getValue();
                act.repeatAdapter.notifyDataSetChanged();
                app.taskChanged = true;
                numberPickerDialog.dismiss();
            }
        });
        numberPickerDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
            {
                // Only back-key events are consumed. A back-key press restores the spinner like
                // Cancel and closes the dialog; other keys reach the pickers and the system.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return keyCode == KeyEvent.KEYCODE_BACK;
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    act.spnRepeat.setSelection(app.editedTask.repeatType);
                    numberPickerDialog.cancel();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Shows the recognized speech text. Repeat starts voice input again, and OK uses the text:
     * action 50 adds a quick task in MainActivity, and 51 appends to the name field in
     * TaskActivity. Other codes only close the dialog.
     */
    public void showVoiceInputDialog(final int action, final String voiceResultStr)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(voiceResultStr)
               .setNegativeButton(R.string.repeat, new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int id)
                   {
                       if (action == 50) // quick task in MainActivity
                       {
                           ((MainActivity)activity).onClickAddQuickByVoice(null);
                       }
                       else if(action == 51) // task name in TaskActivity
                       {
                           ((TaskActivity)activity).onClickAddByVoice(null);
                       }
                       dialog.dismiss();
                   }
               })
               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int id)
                   {
                        if (action == 50)
                        {
                            MainActivity mainAct = (MainActivity)activity;
                            // The quick task goes into the current list, with its due time
                            // computed from the quick task due date setting.
                            LocalTask task = new LocalTask(voiceResultStr, app.currentListId);
                            task.dueMillis = app.getDueMillis(app.settings.quickTaskDueDate);
                            mainAct.addTask(task, true, false);
                        }
                        else if(action == 51)
                        {
                            TaskActivity taskAct = (TaskActivity) activity;
                            EditText taskText = (EditText) taskAct.findViewById(R.id.edtTaskName);
                            String strTaskText = taskText.getText().toString();
                            boolean textPresent = strTaskText.length() > 0;

                            // These regexes fold runs of two or more spaces, or of newlines in
                            // multiline mode, into one. Example: an existing "Buy milk " plus
                            // "eggs" gives "Buy milk  eggs ", which becomes "Buy milk eggs ".
                            String separator = "[ ]{2,}";
                            String replacement = " ";
                            String addText;
                            if (app.multiline) // multiline
                            {
                                separator = "[\n]{2,}";
                                replacement = "\n";
                                addText = voiceResultStr + "\n";
                                if (textPresent)
                                    addText = strTaskText + "\n" + addText;
                            }
                            else
                            {
                                addText = voiceResultStr + " ";
                                if (textPresent)
                                    addText = strTaskText + " " + addText;
                            }

                            addText = addText.replaceAll(separator, replacement);
                            taskText.setText(addText);
                            // The cursor is placed after the appended text and the trailing
                            // separator.
                            taskText.setSelection(addText.length());
                        }
                        dialog.dismiss();
                   }
               })
        ;

        builder.create().show();
    }

    /**
     * Sort order choice for SettingsActivity; the activity parameter is used here instead of the
     * field. The radio button matching settings.sortOrder is checked, with unknown values shown as
     * alphabetical. Clicking any option saves it at once and closes the dialog, so only a cancel
     * button is needed.
     */
    public void showSortOrderDialog(final SettingsActivity activity)
    {
        try
        {
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_sort_order, null);

            final RadioButton rbAlphabetically = (AppCompatRadioButton) dialogView.findViewById(R.id.rbAlphabetically);
            final RadioButton rbOldTasksFirst = (AppCompatRadioButton) dialogView.findViewById(R.id.rbOldTasksFirst);
            final RadioButton rbNewTasksFirst = (AppCompatRadioButton) dialogView.findViewById(R.id.rbNewTasksFirst);

            // The codes are 0 for alphabetical, 1 for oldest tasks first and 2 for newest tasks
            // first.
            switch (activity.app.settings.sortOrder)
            {
                case 0:
                    rbAlphabetically.setChecked(true);
                    break;
                case 1:
                    rbOldTasksFirst.setChecked(true);
                    break;
                case 2:
                    rbNewTasksFirst.setChecked(true);
                    break;
                default:
                    rbAlphabetically.setChecked(true);
                    break;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogView);
            builder.setTitle(R.string.sort_order);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();
                }
            });

            // The listeners are attached after show() so that each one can dismiss the dialog once
            // its code has been saved.
            final AlertDialog dialog = builder.show();
            rbAlphabetically.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    activity.app.settings.sortOrder = 0;
                    saveSortOrder(activity);
                    dialog.dismiss();
                }
            });
            rbOldTasksFirst.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    activity.app.settings.sortOrder = 1;
                    saveSortOrder(activity);
                    dialog.dismiss();
                }
            });
            rbNewTasksFirst.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    activity.app.settings.sortOrder = 2;
                    saveSortOrder(activity);
                    dialog.dismiss();
                }
            });
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Saves sortOrder under the key "SortOrder", then refreshes the settings screen and reloads
     * tasks and lists so the new order takes effect.
     */
    void saveSortOrder(SettingsActivity activity)
    {
        activity.app.settings.saveInt("SortOrder", activity.app.settings.sortOrder);
        activity.settingsUi.refresh();
        activity.app.reloadTasks(true);
        activity.app.reloadLists();
    }
}
