/*
 * Feeds a home-screen collection widget with one row per task in the application's listTasksAll,
 * reading that list on every call, while the lifecycle callbacks do nothing. When the list holds
 * 55 or more tasks, only the first 50 get rows and a 51st row sums up the rest and flags a "more"
 * click. getCount, getItemId and getViewAt all index the same shared list, and row ids are the
 * tasks' own lID values.
 */
package com.cyvania.splendo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.cyvania.splendo.types.SplendoTask;

public class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory
{
    SplendoApp app;

    public WidgetListFactory(Context ctx, Intent intent)
    {
        app = (SplendoApp)ctx.getApplicationContext();
    }

    @Override
    public void onCreate()
    {

    }

    @Override
    public void onDataSetChanged()
    {

    }

    @Override
    public void onDestroy()
    {

    }

    /**
     * True once the list holds at least 55 tasks (55 - 5 = 50); 54 tasks show as 54 ordinary rows
     * with no summary row.
     */
    boolean showMoreItem(int iCount)
    {
        return (iCount - 5 >= 50);
    }

    @Override
    public int getCount()
    {
        // Example: 60 tasks give 51 rows, indices 0 to 49 for tasks and 50 for the summary row.
        int iCount = app.listTasksAll.size();
        if(showMoreItem(iCount))
            iCount = 51;
        return iCount;
    }

    @Override
    public long getItemId(int position)
    {
        long lRet = 0;
        SplendoTask stCur;
        // An index past the end of the list, for example after the list shrank, lands in the catch
        // and yields id 0.
        try
        {
            stCur = app.listTasksAll.get(position);
        }
        catch(Exception ex)
        {
            return lRet;
        }

        if(stCur != null)
            lRet = stCur.lID;

        return lRet;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public RemoteViews getViewAt(int position)
    {
        RemoteViews remoteView = new RemoteViews(app.getPackageName(), R.layout.widget_list_item);
        int iCount = app.listTasksAll.size();
        boolean bShowMoreItem = showMoreItem(iCount);
        SplendoTask stCur;
        try
        {
            stCur = app.listTasksAll.get(position);
        }
        catch(Exception ex)
        {
            return remoteView;
        }

        if(stCur != null)
        {
            // Only index 50 reaches this branch, because getCount caps the rows at 51. With 60
            // tasks the first "#1" in status_bar_x_tasks becomes "+10". The task at index 50 is
            // read but not shown.
            if(bShowMoreItem && position >= 50) // Tap more
            {
                remoteView.setTextViewText(R.id.wlMoreItem, app.getResStr(R.string.status_bar_x_tasks)
                        .replaceFirst("#1", "+" + (iCount - 50) ));

                // setViewPadding exists only from API 16, hence the runtime check next to the
                // annotation.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    remoteView.setViewPadding(R.id.wlTaskRow, app.getPx(0), app.getPx(4), app.getPx(0), app.getPx(4));

                // Each branch sets the visibility of the name, info and more views itself, so a
                // row's look never rests on the layout defaults.
                remoteView.setViewVisibility(R.id.wlTaskName, View.GONE);
                remoteView.setViewVisibility(R.id.wlInfo, View.GONE);
                remoteView.setViewVisibility(R.id.wlMoreItem, View.VISIBLE);

                // The platform merges fill-in extras into the collection's pending intent
                // template; the receiver tells the rows apart by WIDGET_LIST_ITEM_MORE_CLICKED
                // versus EDIT_TASK_ID.
                Intent fillInIntent = new Intent();
                fillInIntent.putExtra("WIDGET_LIST_ITEM_MORE_CLICKED", true);
                remoteView.setOnClickFillInIntent(R.id.wlTaskRow, fillInIntent);
            }
            else // Normal item
            {
                remoteView.setTextViewText(R.id.wlTaskName, stCur.strName);
                Intent fillInIntent = new Intent();
                fillInIntent.putExtra("EDIT_TASK_ID", stCur.lID);
                remoteView.setOnClickFillInIntent(R.id.wlTaskRow, fillInIntent);

                if(stCur.hasDue())
                {
                    remoteView.setTextViewText(R.id.wlInfo, stCur.getDue(app));

                    // Red marks an open overdue task; a task that is done or not yet due shows
                    // blue.
                    if(stCur.isOverdue() && !stCur.bDone)
                        remoteView.setTextColor(R.id.wlInfo, app.getResColor(R.color.Red));
                    else
                        remoteView.setTextColor(R.id.wlInfo, app.getResColor(R.color.Blue));

                    remoteView.setViewVisibility(R.id.wlInfo, View.VISIBLE);
                }
                else
                    remoteView.setViewVisibility(R.id.wlInfo, View.GONE);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    remoteView.setViewPadding(R.id.wlTaskRow, app.getPx(10), app.getPx(4), app.getPx(10), app.getPx(4));


                remoteView.setViewVisibility(R.id.wlTaskName, View.VISIBLE);
                remoteView.setViewVisibility(R.id.wlMoreItem, View.GONE);
            }
        }
        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView()
    {
        // Null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids stay stable because getItemId returns each task's lID.
        return true;
    }
}
