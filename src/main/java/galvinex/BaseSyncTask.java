/*
 * Runs a Google Tasks sync off the UI thread and reports how it went to the activity. One
 * constructor builds its own Tasks client, using OAuth2 with the TASKS scope and the account name
 * saved in the app settings. The other constructor reuses the activity's client and app.
 * Subclasses supply only syncInBackground. doInBackground wraps it and returns true on success and
 * false on any caught Exception; for Play Services or recoverable auth errors it also asks the
 * activity to show a dialog or start the authorization screen. onPreExecute marks the app as
 * syncing and shows the refresh spinner, and onPostExecute calls the activity's onSyncFinished.
 */
package galvinex;

import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.TasksScopes;
import com.cyvania.splendo.GalviNexActivity;
import com.cyvania.splendo.MainActivity;
import com.cyvania.splendo.R;
import com.cyvania.splendo.SplendoApp;

import java.io.IOException;
import java.util.Collections;

abstract class BaseSyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Set only by the activity-based constructor; the app-based constructor leaves it null.
     */
    GalviNexActivity activity;
    SplendoApp app;
    Tasks tasksService;

    /**
     * Any exception during client setup is printed and swallowed, and tasksService then stays null
     * because it is assigned last.
     */
    BaseSyncTask(SplendoApp app_) {
        try {
            app = app_;
            // Google Tasks API init
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = new GsonFactory();
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(app, Collections.singleton(TasksScopes.TASKS));
            credential.setSelectedAccountName(app.settings.googleAccountName);
            tasksService = new Tasks.Builder(transport, jsonFactory, credential).setApplicationName(app.getString(R.string.splendo_app_name)).build();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds no client of its own; the activity's tasksService is shared as is.
     */
    BaseSyncTask(GalviNexActivity activity_) {
        activity = activity_;
        app = activity_.app;
        tasksService = activity.tasksService;
    }

    // --- OVERRIDDEN METHODS --- //

    protected abstract void syncInBackground() throws IOException;

    /**
     * Final, so subclasses change only the sync body and not the outcome handling.
     */
    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            syncInBackground();
            return true;
        }
        catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
            try {
                availabilityException.printStackTrace();
                // Failures while reporting are ignored and the method still returns false.
                activity.showPlayServicesErrorDialog(availabilityException.getConnectionStatusCode());
            }
            catch(Exception e1) {}
        }
        catch (final UserRecoverableAuthIOException userRecoverableException) {
            try {
                userRecoverableException.printStackTrace();
                // Request code 3: authorization request
                activity.startActivityForResult(userRecoverableException.getIntent(), 3);
            }
            catch(Exception e2) {}
        }
        catch (IOException e3) {
            e3.printStackTrace();
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        // Reached by every exception path, so any error counts as a failed sync.
        return false;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        ((MainActivity)activity).onSyncFinished();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the flag is already set when the
        // background work starts.
        app.syncing = true;
        ((MainActivity) activity).swipeRefreshLayout.setRefreshing(true);
    }
}
