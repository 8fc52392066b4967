package com.cyvania.splendo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home-screen widget: the undone tasks from WidgetService; a tap on a row opens the main screen
 * with the row's extras, which hands a task on to the task screen.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context ctx, AppWidgetManager awm, int[] ids) {
        ((SplendoApp) ctx.getApplicationContext()).refreshLists();
        for (int id : ids) {
            RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.widget);
            rv.setRemoteAdapter(R.id.wlList, new Intent(ctx, WidgetService.class));
            PendingIntent pi = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setPendingIntentTemplate(R.id.wlList, pi);
            rv.setOnClickPendingIntent(R.id.wlTitle, pi);
            awm.updateAppWidget(id, rv);
        }
    }

    static void notifyChanged(Context ctx) {
        AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
        if (awm != null)
            awm.notifyAppWidgetViewDataChanged(awm.getAppWidgetIds(new ComponentName(ctx, WidgetProvider.class)), R.id.wlList);
    }
}
