/*
 * Base activity that adds speech input and Google Tasks sync handling on top of the billing
 * activity. Voice input starts in startVoiceRecognition. Its outcome returns through
 * onActivityResult under request code 1, where each phrase is passed through the app's speech text
 * fixer and then handed to onVoiceResults for subclasses. Sync starts in startSync, which opens
 * the account picker (request code 4) when no account is chosen or the app has flagged an account
 * change. The picked account is stored in settings before syncing begins. Request code 2 carries
 * the answer from the Play Services error dialog shown by showPlayServicesErrorDialog.
 */
package com.cyvania.splendo;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

import app.ads.BillingActivity;
import galvinex.GalviNexTask;

public class GalviNexActivity extends BillingActivity {

    /**
     * Set in onCreate from getApplication, and every other method reads app state through it, so
     * onCreate must have run before any of them is called.
     */
    public SplendoApp app;
    final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = new GsonFactory();
    /**
     * Must be set before startSync or chooseAccount is called, because both dereference it
     * directly.
     */
    GoogleAccountCredential credential;
    public Tasks tasksService;


    @Override
    public void onAdsModeChanged() { }

    /**
     * The picker's answer comes back to onActivityResult with request code 4, where the chosen
     * account name is read from the result extras.
     */
    protected void chooseAccount() {
        startActivityForResult(credential.newChooseAccountIntent(), 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SplendoApp)getApplication();
    }

    /**
     * Returns an empty string on every path, so recognized text never comes back from this call.
     * It arrives later through onActivityResult and onVoiceResults. The method stops with a toast
     * when the app reports no connection or when no installed activity handles the speech intent.
     */
    String startVoiceRecognition(int maxResults) {
        if(!app.isOnline()) {
            app.showShortToastRes(R.string.turn_on_internet_to_use_voice);
            return "";
        }

        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

        // Checking the resolver first avoids starting an intent that no activity can handle, which
        // would otherwise throw ActivityNotFoundException.
        if (activities.size() == 0) {
            app.showShortToastRes(R.string.device_not_support_voice_recognition);
            return "";
        }


        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        // maxResults caps how many alternative transcriptions are returned in EXTRA_RESULTS.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);

        startActivityForResult(intent, 1);
        return "";
    }

    /**
     * Returns false only when Play Services reports a user-resolvable error, and the fix dialog is
     * shown in that case. Success and errors the user cannot resolve both return true.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int resultCode = gApi.isGooglePlayServicesAvailable(this);
        if(gApi.isUserResolvableError(resultCode)) {
            showPlayServicesErrorDialog(resultCode);
            return false;
        }
        return true;
    }

    public void showPlayServicesErrorDialog(final int errorCode) {
        // Posted to the UI thread so this method can also be called from a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog's outcome returns to onActivityResult with this code. There, success
                // retries startSync and any other result runs checkPlayServices again.
                int REQUEST_GOOGLE_PLAY_SERVICES = 2;
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(
                        GalviNexActivity.this,
                        errorCode,
                        REQUEST_GOOGLE_PLAY_SERVICES
                );

                dialog.show();
            }
        });

    }

    /**
     * Hook for subclasses that receives the recognized phrases after speech text fixing. It does
     * nothing here.
     */
    public void onVoiceResults(ArrayList<String> matches) { }

    public void startSync() {
        try {
            // A missing account and the account-change flag both force a full resync. The flag is
            // cleared, the last sync time is reset to 0 in memory and in storage, and the user is
            // sent to pick an account.
            if(credential.getSelectedAccountName() == null || app.googleAccountChanged) {
                app.googleAccountChanged = false;
                app.settings.googleLastSyncMillis = 0;
                app.settings.putInt("GoogleLastSyncMillis", 0);
                chooseAccount();
            }
            else if(!app.syncInProgress) {
                if(app.canSyncNow())
                    app.syncWithGoogle();
                else
                    GalviNexTask.startSync(this);
            }
        }
        catch (Exception ex) {
            // Any exception is only printed, so a failed start shows the user no error.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1) {
            ArrayList<String> matches = null;

            if(resultCode == RESULT_OK) {
                // An OK result with an empty list is turned into a no-match result, so the user
                // sees the try-again toast instead of an empty callback.
                matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if(matches.isEmpty())
                    resultCode = RecognizerIntent.RESULT_NO_MATCH;
            }

            // Audio, network, server and client errors each show a toast, and server and client
            // errors share one message. Any other code, such as a cancelled recognizer, ends
            // without a message.
            if(resultCode == RESULT_OK) {
                // Each phrase is fixed in order, the original list is then cleared, and only the
                // fixed copies reach onVoiceResults.
                ArrayList<String> fixedMatches = new ArrayList<>();
                for (int i = 0; i < matches.size(); i++) {
                    String fixed = app.speechTextFixer.fixText(matches.get(i));
                    fixedMatches.add(fixed);
                }
                matches.clear();
                onVoiceResults(fixedMatches);
                return;
            }
            else if(resultCode == RecognizerIntent.RESULT_AUDIO_ERROR)
                app.showShortToastRes(R.string.audio_error);
            else if(resultCode == RecognizerIntent.RESULT_NETWORK_ERROR)
                app.showShortToastRes(R.string.network_error);
            else if(resultCode == RecognizerIntent.RESULT_SERVER_ERROR)
                app.showShortToastRes(R.string.voice_recognizer_error);
            else if(resultCode == RecognizerIntent.RESULT_CLIENT_ERROR)
                app.showShortToastRes(R.string.voice_recognizer_error);
            else if(resultCode == RecognizerIntent.RESULT_NO_MATCH) {
                app.showShortToastRes(R.string.didnt_understand_try_again);
                return;
            }
        }
        else if (requestCode == 2) {
            // Request 2 is the Play Services error dialog. On success sync is retried; otherwise
            // the check runs again and may show the dialog once more.
            if (resultCode == RESULT_OK)
                startSync();
            else
                checkPlayServices();
        }
        else if (requestCode == 3) {
            // On an OK result for request 3, sync starts the same way as in startSync. Any other
            // result reopens the account picker.
            if (resultCode == RESULT_OK) {
                if(app.canSyncNow())
                    app.syncWithGoogle();
                else
                    GalviNexTask.startSync(this);
            }
            else
                chooseAccount();
        }
        else if(requestCode == 4 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // Request 4 proceeds only when the picker returned OK with extras, and a null account
            // name is ignored.
            String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
            if(accountName != null) {
                // The name is set on the credential and also kept in settings, both in memory and
                // persisted.
                credential.setSelectedAccountName(accountName);
                app.settings.googleAccountName = accountName;
                app.settings.putString("GoogleAccountName", accountName);

                // A mode of 0 or below is raised to 1 once an account is chosen. A positive mode
                // is left unchanged.
                if(app.settings.galviNexMode <= 0) {
                    app.settings.galviNexMode = 1;
                    app.settings.putInt("GalviNexMode", 1);
                }

                if(app.canSyncNow())
                    app.syncWithGoogle();
                else
                    GalviNexTask.startSync(this);
            }
        }
    }

}
