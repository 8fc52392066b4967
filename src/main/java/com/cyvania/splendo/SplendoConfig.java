package com.cyvania.splendo;

/**
 * Primitive and String static final constants are inlined into the classes that use them, so those
 * classes must be recompiled after any value here changes.
 */
public class SplendoConfig {

    //Web
    public static final String WWW_CYVANIA = "http://vendor.example/";
    public static final String WWW_CYVANIA_ON_GP = "https://plus.google.com/000000000000000000000";
    public static final String WWW_CYVANIA_ON_FB = "http://www.facebook.com/ExampleVendor";
    public static final String WWW_CYVANIA_ON_TT = "http://twitter.com/ExampleVendor";

    //Widget
    public static final int WIDGET_LIST_TASKS_LIMIT = 50;

    //Ongoing Notification ID
    public static final int ONGOING_NOTF_ID = 88888888;

    //Sync
    public static final long GOOGLE_AUTO_SYNC_INTERVAL_MILLIS = 300000;

    //Dailly Notification Hour
    public static final int NOTF_DAILY_HOUR = 8;                    //24h format

    //Dailly Notification minute
    public static final int NOTF_DAILY_MINUTE = 0;

    //Indidual Notification mins before due date
    public static final int NOTF_INDIVIDUAL_BEFORE_MINS = 0;         //0 --> when time is due date
}
