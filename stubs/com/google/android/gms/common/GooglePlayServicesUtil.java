// Stand-in (stubs/): replaces outside code that cannot be had here; see the class comment and README.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Play Services: they can't be had here, so they answer available (0).
 */
public class GooglePlayServicesUtil {

    public static final int SUCCESS = 0;

    public static int isGooglePlayServicesAvailable(Context ctx) {
        return SUCCESS;
    }

    public static boolean isUserRecoverableError(int code) {
        return code != SUCCESS;
    }

    public static Dialog getErrorDialog(int code, Activity act, int requestCode) {
        return new AlertDialog.Builder(act).setMessage("Google Play services are not available (" + code + ")").create();
    }
}
