package com.cyvania.splendo;

import android.content.Intent;
import android.widget.RemoteViewsService;

/** Hands the widget's list its WidgetListFactory. */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetListFactory(this, intent);
    }
}
