/*
 * Base for sync tasks that talk to Google Tasks through a Tasks client. The activity constructor
 * reuses the activity's client, while the app constructor builds one with an OAuth2 credential for
 * the Tasks scope and the saved account name. When started with execute, onPreExecute marks the
 * sync running and shows the refresh spinner, the final doInBackground(Void...) calls the
 * subclass's no-arg doInBackground and turns any exception into false, and onPostExecute lets the
 * activity clean up.
 */
package com.cyvania.splendo.sync;

import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;
import com.cyvania.splendo.MainActivity;
import com.cyvania.splendo.R;
import com.cyvania.splendo.SplendoActivity;
import com.cyvania.splendo.SplendoApp;

import java.io.IOException;
import java.util.Collections;

abstract class SplendoAsyncTask extends AsyncTask<Void, Void, Boolean> {
    SplendoActivity mAct;
    Tasks clientTasks;
    SplendoApp app;


    SplendoAsyncTask(SplendoActivity activity) {
        mAct = activity;
        app = mAct.app;
        clientTasks = activity.gtasksService;
    }

    /**
     * app is assigned before the client is built, so it is set even when building fails; a failure
     * only prints the error and leaves clientTasks null.
     */
    SplendoAsyncTask(SplendoApp splendoApp) {
        try {
            app = splendoApp;
            HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = new GsonFactory();
            GoogleAccountCredential gaCred = GoogleAccountCredential.usingOAuth2(app, Collections.singleton("https://www.googleapis.com/auth/tasks"));
            gaCred.setSelectedAccountName(app.setts.strGoogleAccountName);
            clientTasks = new Tasks.Builder(httpTransport, jsonFactory, gaCred).setApplicationName(app.getString(R.string.splendo_app_name))
                    .setRootUrl(app.setts.getString("GoogleTasksRootUrl", Tasks.DEFAULT_ROOT_URL)).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        app.bSyncInProgress = true;
        ((MainActivity)mAct).laySwipeToRefresh.setRefreshing(true);
    }

    @Override
    protected final Boolean doInBackground(Void... ignored) {
        try {
            doInBackground();
            return true;
        } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
            try {
                availabilityException.printStackTrace();
                mAct.showGooglePlayServicesAvailabilityErrorDialog(availabilityException.getConnectionStatusCode());
            } catch (Exception e) {
            }
        } catch (UserRecoverableAuthIOException userRecoverableException) {
            try {
                userRecoverableException.printStackTrace();
                mAct.startActivityForResult(userRecoverableException.getIntent(), 3);
            } catch (Exception e) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected final void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        ((MainActivity) mAct).clearAfterSync();
    }

    protected abstract void doInBackground() throws Exception;
}
