package com.cyvania.splendo;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toolbar;

import com.google.android.gms.ads.InterstitialAd;
import com.cyvania.splendo.types.SplendoTask;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Task screen: adds or edits app.stInvasive (name, list, due date and time, repeat).
 */
public class TaskActivity extends SplendoActivity {

    EditText edtTaskName;
    public Spinner spinnerList;
    TaskSpinnerListAdapter adapterSpinList;
    public Spinner spinnerRepeat;
    public TaskSpinnerRepeatAdapter adapterSpinRepeat;
    TextView tvDueDate, tvDueTime;
    View ivClearDate, ivClearTime;
    public InterstitialAd avInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        setActionBar((Toolbar) findViewById(R.id.toolbar));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        avInterstitial = new InterstitialAd(this);
        avInterstitial.loadAd();

        SplendoTask st = null;
        long lTaskID = getIntent().getLongExtra("EDIT_TASK_ID", 0);
        if (lTaskID > 0) {
            SplendoDB db = new SplendoDB(app);
            db.open();
            st = db.getTask(lTaskID);
            db.close();
        }
        if (st == null) {
            String strInitName = getIntent().getStringExtra("INIT_TASK_NAME");
            st = new SplendoTask(strInitName == null ? "" : strInitName, Math.max(app.lCurrentTaskListID, 0));
        }
        app.stInvasive = st;
        app.bBatchMode = false;
        setTitle(st.lID > 0 ? R.string.edit_task : R.string.new_task);

        edtTaskName = (EditText) findViewById(R.id.edtTaskName);
        edtTaskName.setText(st.strName);
        edtTaskName.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                app.bTaskDataChanged = true;
            }

            public void afterTextChanged(Editable s) {
            }
        });

        spinnerList = (Spinner) findViewById(R.id.spinnerList);
        adapterSpinList = new TaskSpinnerListAdapter(this, android.R.layout.simple_spinner_item, app.listTaskListsReal);
        spinnerList.setAdapter(adapterSpinList);
        spinnerList.setSelection(app.getRealListPosition(st.lTaskListID));
        spinnerList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                long lListID = app.listTaskListsReal.get(position).lID;
                if (lListID != app.stInvasive.lTaskListID) {
                    app.stInvasive.lTaskListID = lListID;
                    app.bTaskDataChanged = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerRepeat = (Spinner) findViewById(R.id.spinnerRepeat);
        adapterSpinRepeat = new TaskSpinnerRepeatAdapter(this, android.R.layout.simple_spinner_item, SplendoTask.tabRepeatMode);
        spinnerRepeat.setAdapter(adapterSpinRepeat);
        spinnerRepeat.setSelection(st.iRepeatMode);
        spinnerRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "Other" is set by its own dialog
                if (position != SplendoTask.REPEAT_MODE_OTHER && position != app.stInvasive.iRepeatMode) {
                    app.stInvasive.iRepeatMode = position;
                    app.bTaskDataChanged = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        tvDueDate = (TextView) findViewById(R.id.tvDueDate);
        tvDueTime = (TextView) findViewById(R.id.tvDueTime);
        ivClearDate = findViewById(R.id.ivClearDate);
        ivClearTime = findViewById(R.id.ivClearTime);
        showDue();
        app.bTaskDataChanged = false;
    }

    void showDue() {
        SplendoTask st = app.stInvasive;
        tvDueDate.setText(st.hasDue() ? st.getDueD(app) : getString(R.string.no_date));
        tvDueTime.setText(st.bHasDueHour ? app._dt.getT(st.lDue, app.setts.bIs24HourTimeFormat) : getString(R.string.no_time));
        ivClearDate.setVisibility(st.hasDue() ? View.VISIBLE : View.GONE);
        ivClearTime.setVisibility(st.bHasDueHour ? View.VISIBLE : View.GONE);
    }

    /** The due moment of a date without a time is the end of that day. */
    void setDue(GregorianCalendar gc, boolean has_hour) {
        if (!has_hour) {
            gc.set(GregorianCalendar.HOUR_OF_DAY, 23);
            gc.set(GregorianCalendar.MINUTE, 59);
            gc.set(GregorianCalendar.SECOND, 59);
        } else
            gc.set(GregorianCalendar.SECOND, 0);
        gc.set(GregorianCalendar.MILLISECOND, 0);
        app.stInvasive.lDue = gc.getTimeInMillis();
        app.stInvasive.bHasDueHour = has_hour;
        app.bTaskDataChanged = true;
        showDue();
    }

    GregorianCalendar getDueCalendar() {
        GregorianCalendar gc = new GregorianCalendar();
        if (app.stInvasive.hasDue())
            gc.setTimeInMillis(app.stInvasive.lDue);
        return gc;
    }

    public void onClickDueDate(View v) {
        new SplendoDialog(app, this).getDate(SplendoDialog.MODE_CHOOSE_DATE_IN_TASK_ACTIVITY, app.stInvasive.lDue, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                GregorianCalendar gc = getDueCalendar();
                gc.set(year, month, day);
                setDue(gc, app.stInvasive.bHasDueHour);
            }
        });
    }

    public void onClickDueTime(View v) {
        long lDateToSet = app.stInvasive.hasDue() ? app.stInvasive.lDue : System.currentTimeMillis();
        new SplendoDialog(app, this).getTime(SplendoDialog.MODE_CHOOSE_TIME_IN_TASK_ACTIVITY, lDateToSet, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                GregorianCalendar gc = getDueCalendar();
                gc.set(GregorianCalendar.HOUR_OF_DAY, hour);
                gc.set(GregorianCalendar.MINUTE, minute);
                setDue(gc, true);
            }
        });
    }

    public void onClickClearDate(View v) {
        app.stInvasive.lDue = 0;
        app.stInvasive.bHasDueHour = false;
        app.bTaskDataChanged = true;
        showDue();
    }

    public void onClickClearTime(View v) {
        setDue(getDueCalendar(), false);
    }

    public void onClickAddList(View v) {
        new SplendoDialog(app, this).getNewTaskList(SplendoDialog.MODE_ADD_LIST_IN_TASK_ACTIVITY);
    }

    public void onClickAddByVoice(View v) {
        getStringByVoice(5);
    }

    @Override
    public void receiveVoiceTxt(ArrayList<String> txt) {
        new SplendoDialog(app, this).getRecognizerSentence(SplendoDialog.MODE_CHOOSE_RECONIZED_VOICE_IN_TASK_ACTIVITY, txt.get(0));
    }

    /** Inserts or updates; in batch mode each non-empty line is a task of its own. */
    void save() {
        String strName = edtTaskName.getText().toString().trim();
        if (strName.length() == 0) {
            app.advise(R.string.enter_task_name);
            return;
        }
        SplendoTask st = app.stInvasive;
        SplendoDB db = new SplendoDB(app);
        db.open();
        if (st.lID > 0) {
            st.strName = strName;
            db.updateTask(st, false);
        } else if (app.bBatchMode) {
            for (String strLine : strName.split("\n"))
                if (strLine.trim().length() > 0) {
                    st.strName = strLine.trim();
                    db.insertTask(st, false);
                }
        } else {
            st.strName = strName;
            st.lID = db.insertTask(st, false);
        }
        db.close();

        if (app.possibleAutoSync() && !app.bBatchMode) {
            app.iSyncMode = st.strGoogleID.length() > 0 ? 3 : 2;
            app.stSync = st;
        }
        app.bTaskDataChanged = false;
        app.toast(R.string.task_saved);
        if (!app.showInterstitial(avInterstitial))
            NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task, menu);
        menu.findItem(R.id.miDelete).setVisible(app.stInvasive.lID > 0);
        menu.findItem(R.id.miBatchMode).setVisible(app.stInvasive.lID <= 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SplendoDialog sd = new SplendoDialog(app, this);
        switch (item.getItemId()) {
            case android.R.id.home:
                if (app.bTaskDataChanged)
                    sd.getConfirmation(SplendoDialog.MODE_QUIT_FROM_TASK_ACTIVITY_HOME_UP_BUTTON, 0, getString(R.string.discard_changes_q), "",
                            getString(R.string.cancel), getString(R.string.discard));
                else if (!app.showInterstitial(avInterstitial))
                    NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.miSave:
                save();
                return true;
            case R.id.miDelete:
                sd.getConfirmation(SplendoDialog.MODE_DEL_TASK_IN_TASK_ACTIVITY, app.stInvasive.lID, getString(R.string.are_you_sure),
                        getString(R.string.delete_task_q), getString(R.string.cancel), getString(R.string.delete));
                return true;
            case R.id.miBatchMode:
                app.bBatchMode = !item.isChecked();
                item.setChecked(app.bBatchMode);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (app.bTaskDataChanged)
            new SplendoDialog(app, this).getConfirmation(SplendoDialog.MODE_QUIT_FROM_TASK_ACTIVITY_BACK_BUTTON, 0, getString(R.string.discard_changes_q), "",
                    getString(R.string.cancel), getString(R.string.discard));
        else if (!app.showInterstitial(avInterstitial))
            finish();
    }
}
