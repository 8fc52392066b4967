/*
 * Feeds a home-screen collection widget from app.widgetTasks, reading the list directly on each
 * call. The lifecycle hooks are empty, so rows reflect whatever the list holds when the host asks
 * for them. Above a size threshold the list is capped at 50 task rows plus one row showing how
 * many tasks are left. Each row carries a fill-in intent, holding either the task id or a
 * more-clicked flag.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.cyvania.splendo.R;
import com.cyvania.splendo.SplendoApp;

import app.model.LocalTask;

public class TaskWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    SplendoApp app;

    public TaskWidgetFactory(Context applicationContext, Intent intent) {
        // Only the application context is kept, cast to SplendoApp to reach the shared task list.
        app = (SplendoApp) applicationContext.getApplicationContext();
    }

    // with 55 or more tasks the widget shows 50 of them plus a "more" row
    boolean shouldShowMoreItem(int size) {
        return size - 5 >= 50;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
    }
    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        int size = app.widgetTasks.size();
        // With 60 tasks this returns 51: positions 0 to 49 are tasks and position 50 is the more
        // row. With 54 tasks, all 54 are shown.
        return shouldShowMoreItem(size) ? 51 : size;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(app.getPackageName(),
                R.layout.widget_list_item);

        int numItems = app.widgetTasks.size();
        boolean showMoreItem = shouldShowMoreItem(numItems);

        LocalTask t;
        t = null;
        try {
            // An out-of-range position or a null entry returns the bare layout with nothing bound.
            t = app.widgetTasks.get(position);
        }
        catch (Exception e) {
            return row;
        }
        if (t == null) {
            return row;
        }

        // With 60 tasks, position 50 shows the status string with "#1" replaced by "+10".
        if(showMoreItem && position >= 50) {
            row.setTextViewText(R.id.wlMoreItem, app.getResString(R.string.status_bar_x_tasks).
                    replaceFirst("#1", "+" + (numItems - 50)));
            row.setViewPadding(R.id.wlTaskRow, app.dpToPx(0),
                    app.dpToPx(4), app.dpToPx(0), app.dpToPx(4));
            row.setViewVisibility(R.id.wlTaskName, View.GONE);
            row.setViewVisibility(R.id.wlInfo, View.GONE);
            row.setViewVisibility(R.id.wlMoreItem, View.VISIBLE);

            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("WIDGET_LIST_ITEM_MORE_CLICKED", true);
            row.setOnClickFillInIntent(R.id.wlTaskRow, fillInIntent);
        }
        else {
            row.setTextViewText(R.id.wlTaskName, t.title);
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("EDIT_TASK_ID", t.id);
            row.setOnClickFillInIntent(R.id.wlTaskRow, fillInIntent);

            if(t.hasDue()) {
                row.setTextViewText(R.id.wlInfo, t.formatDue(app));
                // Due info is coloured Overdue only when the task is overdue and not completed;
                // otherwise it is BlueLight.
                row.setTextColor(R.id.wlInfo, (t.isOverdue() && !t.completed) ? app.getColorCompat(R.color.Overdue) : app.getColorCompat(R.color.BlueLight));
                row.setViewVisibility(R.id.wlInfo, View.VISIBLE);
            }
            else {
                row.setViewVisibility(R.id.wlInfo, View.GONE);
            }

            // Task rows get 10/8 dp padding against 0/4 dp for the more row. Each branch sets the
            // padding and the visibility of the three views itself.
            row.setViewPadding(R.id.wlTaskRow, app.dpToPx(10), app.dpToPx(8),
                    app.dpToPx(10), app.dpToPx(8));
            row.setViewVisibility(R.id.wlTaskName, View.VISIBLE);
            row.setViewVisibility(R.id.wlMoreItem, View.GONE);
        }
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // One layout type serves both the task rows and the more row.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        LocalTask t;
        try {
            t = app.widgetTasks.get(position);
            if (t == null)
                return 0;
        }
        catch (Exception e) {
            return 0;
        }

        // Stable ids are the task ids. The more row reports the id of the task at position 50,
        // which is not shown as its own row.
        return t.id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
