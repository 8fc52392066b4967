package com.cyvania.splendo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.cyvania.kernel.SaApp;
import com.cyvania.splendo.types.SplendoListItem;
import com.cyvania.splendo.types.SplendoTask;
import com.cyvania.splendo.types.SplendoTaskList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * The application: settings, the lists that refreshLists() reads from SplendoDB for the screens and
 * the widget, and the state the screens hand on to each other.
 */
public class SplendoApp extends SaApp {

    public SplendoSettings setts;

    /** Rows of the main list: period headers and the current list's tasks. */
    public ArrayList<SplendoListItem> listItems = new ArrayList<>();
    /** Toolbar spinner: All, Default, the stored lists by name, Finished, Add list. */
    public ArrayList<SplendoTaskList> listTaskLists = new ArrayList<>();
    /** The lists a task can be in: Default and the stored lists. */
    public ArrayList<SplendoTaskList> listTaskListsReal = new ArrayList<>();
    /** Undone tasks of all lists, for the widget. */
    public ArrayList<SplendoTask> listTasksAll = new ArrayList<>();
    public long lCurrentTaskListID = -1;
    public HashSet<Long> hsSelectedTasks = new HashSet<>();
    public String strSearch = "";

    /** The task on the task screen. */
    public SplendoTask stInvasive = new SplendoTask();
    public boolean bTaskDataChanged = false;
    public boolean bBatchMode = false;
    /** 2 = the main screen deletes stInvasive when it comes back. */
    public int iCurrentOp = 0;

    /** Sync modes: 1 = full, 2 = new task stSync, 3 = edited task stSync. */
    public int iSyncMode = 1;
    public SplendoTask stSync = null;
    public boolean bSyncInProgress = false;
    public boolean bChooseGoogleAccountPending = false;
    public boolean bStateSyncSuccessful = false;
    public int iSyncJobsDoneLocal = 0;
    public int iSyncJobsDoneRemote = 0;

    public boolean bShowAnim = true;
    public boolean bAfterAdLoadAnimsDisabled = false;

    /** The main screen while it is shown, so that a refresh from the background sync reaches it. */
    public MainActivity actMain = null;

    @Override
    public void onCreate() {
        super.onCreate();
        setts = new SplendoSettings(this);
        refreshLists();
        setAlarmForMainServiceAndRun(true);
    }

    public void refreshLists() {
        // The background sync ends here off the main thread; the lists change on the main thread alone
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (actMain != null)
                        actMain.refresh();
                    else
                        refreshLists();
                }
            });
            return;
        }
        _dt.bIs24h = setts.bIs24HourTimeFormat;
        SplendoDB db = new SplendoDB(this);
        db.open();
        ArrayList<SplendoTaskList> lists = db.getTaskLists(false, true, false, new String[]{
                getResStr(R.string.list_all), getResStr(R.string.list_default),
                getResStr(R.string.list_finished), getResStr(R.string.add_list)});
        db.close();
        if (lists == null)
            return;

        HashMap<Long, String> names = new HashMap<>();
        listTaskListsReal.clear();
        SplendoTaskList stlCurrent = lists.get(0);
        for (SplendoTaskList stl : lists) {
            stl.iTasksCount = stl.listTasks.size();
            for (SplendoTask st : stl.listTasks)
                if (st.isOverdue() && !st.bDone)
                    stl.iTasksOverdueCount++;
            if (stl.lID >= 0) {
                listTaskListsReal.add(stl);
                names.put(stl.lID, stl.strName);
            }
            if (stl.lID == lCurrentTaskListID)
                stlCurrent = stl;
        }
        for (SplendoTaskList stl : lists)
            for (SplendoTask st : stl.listTasks)
                st.strListName = names.containsKey(st.lTaskListID) ? names.get(st.lTaskListID) : "";

        listTaskLists.clear();
        listTaskLists.addAll(lists);
        listTasksAll = lists.get(0).listTasks;
        lCurrentTaskListID = stlCurrent.lID;

        listItems.clear();
        String strLastPeriod = null;
        for (SplendoTask st : stlCurrent.listTasks) {
            if (isSearchMode() && !st.strName.toLowerCase().contains(strSearch.toLowerCase()))
                continue;
            st.setPeriodString(setts.iFirstDayOfWeek, this);
            if (!st.strPeriod.equals(strLastPeriod)) {
                int iParam = !st.hasDue() ? SplendoListItem.PARAM_DATE_NOT_SET
                        : st.isOverdue() ? SplendoListItem.PARAM_DATE_OVERDUE : SplendoListItem.PARAM_DATE_SET;
                listItems.add(new SplendoListItem(SplendoListItem.TYPE_HEADER, iParam, st.strPeriod));
                strLastPeriod = st.strPeriod;
            }
            listItems.add(new SplendoListItem(SplendoListItem.TYPE_TASK, SplendoListItem.PARAM_UNKNOWN, st));
        }

        MainService.showStatusBar(this);
        WidgetProvider.notifyChanged(this);
    }

    public boolean isSearchMode() {
        return strSearch != null && strSearch.length() > 0;
    }

    public boolean isSelected(long tid) {
        return hsSelectedTasks.contains(tid);
    }

    /** The row of the task in listItems, -1 when it is not shown. */
    public int getPosition(long tid) {
        for (int i = 0; i < listItems.size(); i++) {
            SplendoListItem sli = listItems.get(i);
            if (sli.iType == SplendoListItem.TYPE_TASK && ((SplendoTask) sli.oCtx).lID == tid)
                return i;
        }
        return -1;
    }

    public int getRealListPosition(long lid) {
        for (int i = 0; i < listTaskListsReal.size(); i++)
            if (listTaskListsReal.get(i).lID == lid)
                return i;
        return 0;
    }

    public int getNaviListPosition(long lid) {
        for (int i = 0; i < listTaskLists.size(); i++)
            if (listTaskLists.get(i).lID == lid)
                return i;
        return 0;
    }

    /** True when the list's name differs from the stored one. */
    public boolean isTaskListChanged(SplendoTaskList stl) {
        SplendoDB db = new SplendoDB(this);
        db.open();
        SplendoTaskList stlStored = db.getTaskList(stl.lID, false);
        db.close();
        return stlStored == null || !stlStored.equalsInFact(stl);
    }

    /** Due of a quick task: no date, or the end of today, tomorrow or the day a week on. */
    public long getQuickTaskDueDate(int mode) {
        int[] days = {0, 0, 1, 7};
        if (mode <= SplendoSettings.QUICK_TASK_DUE_DATE_NO_DATE || mode > SplendoSettings.QUICK_TASK_DUE_DATE_NEXT_WEEK)
            return 0;
        GregorianCalendar gc = new GregorianCalendar();
        gc.add(GregorianCalendar.DAY_OF_YEAR, days[mode]);
        gc.set(GregorianCalendar.HOUR_OF_DAY, 23);
        gc.set(GregorianCalendar.MINUTE, 59);
        gc.set(GregorianCalendar.SECOND, 59);
        gc.set(GregorianCalendar.MILLISECOND, 0);
        return gc.getTimeInMillis();
    }

    public void updateLastDBUpdateMillis() {
        setts.lLastDBUpdateMillis = System.currentTimeMillis();
        setts.save(SplendoSettings.LAST_DB_UPDATE, setts.lLastDBUpdateMillis);
    }

    /** Auto sync mode with an account, and online. */
    public boolean possibleAutoSync() {
        return setts.iGalviNexMode == SplendoSettings.GOOGLE_SYNC_MODE_AUTO
                && setts.strGoogleAccountName.length() > 0 && isOnline();
    }

    public void cancelNotf(int id) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /** Removes the status bar summary. */
    public void cancelNotfs() {
        cancelNotf(SplendoConfig.ONGOING_NOTF_ID);
    }

    public void setAlarmForMainServiceAndRun(boolean run) {
        MainService.schedule(this);
        if (run)
            MainService.run(this);
    }

    /** Shows the ad when it has loaded; false tells the caller to leave by itself. */
    public boolean showInterstitial(InterstitialAd ad) {
        if (ad == null || !ad.isLoaded())
            return false;
        bAfterAdLoadAnimsDisabled = true;
        ad.show();
        return true;
    }

    public void setLangEnglishOrDefault(boolean english) {
        Configuration conf = getResources().getConfiguration();
        conf.setLocale(english ? Locale.ENGLISH : Locale.getDefault());
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
    }

    /** Startup list choices: every spinner entry but Add list. */
    public ArrayList<String> getListNames() {
        ArrayList<String> list = new ArrayList<>();
        for (SplendoTaskList stl : listTaskLists)
            if (!stl.isAddList())
                list.add(stl.strName);
        return list;
    }

    public ArrayList<String> getListIds() {
        ArrayList<String> list = new ArrayList<>();
        for (SplendoTaskList stl : listTaskLists)
            if (!stl.isAddList())
                list.add("" + stl.lID);
        return list;
    }

    public String getListName(long lid) {
        return listTaskLists.get(getNaviListPosition(lid)).strName;
    }

    public String getNotfIndividualBeforeLabel() {
        String[] values = getResources().getStringArray(R.array.notf_before_values);
        int i = Arrays.asList(values).indexOf("" + setts.iNotfIndividualBeforeMins);
        return i < 0 ? "" + setts.iNotfIndividualBeforeMins : getResources().getStringArray(R.array.notf_before_entries)[i];
    }

    public void shareApp(Activity act) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getResStr(R.string.splendo_app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getResStr(R.string.share_app_text) + " https://play.google.com/store/apps/details?id=" + getPackageName());
        act.startActivity(Intent.createChooser(intent, getResStr(R.string.invite_friends)));
    }

    public void sendFeedbackEmail(Activity act, String tag) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getResStr(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getResStr(R.string.splendo_app_name) + " (" + tag + ")");
        act.startActivity(Intent.createChooser(intent, getResStr(R.string.send_feedback)));
    }

    public boolean isReadyToAsk() {
        return setts.canShowRateDialogInsider();
    }

    public void openMarketPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SplendoConfig.WWW_CYVANIA));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
