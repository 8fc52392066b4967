/*
 * Base activity that starts speech recognition and drives the Google Tasks sync setup, with all
 * results arriving in onActivityResult keyed by the REQUEST_ constants. getStringByVoice launches
 * the recognizer. Its matches come back to onActivityResult, where each gets a capitalized first
 * letter before going to the receiveVoiceTxt hook. For sync, a Play Services check leads to
 * haveGooglePlayServices, which either opens the account picker or runs GoogleTasksSynchronizer.
 * The picker result stores the account in gaCred and the settings and then syncs. gaCred must be
 * set before any of these account steps, since they dereference it without a null check.
 */
package com.cyvania.splendo;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;
import com.cyvania.kernel.SaActivity;
import com.cyvania.splendo.sync.GoogleTasksSynchronizer;

import java.util.ArrayList;
import java.util.List;

public class SplendoActivity extends SaActivity {

    /**
     * Each code tells onActivityResult which launched activity is returning, so every code must
     * stay distinct.
     */
    public static final int REQUEST_VOICE_RECOGNIZER = 1;
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 2;
    public static final int REQUEST_GOOGLE_AUTHORIZATION = 3;
    public static final int REQUEST_GOOGLE_ACCOUNT_PICKER = 4;

    /**
     * Holds the selected Google account name; the picker result writes it and
     * haveGooglePlayServices reads it to decide whether to ask for an account.
     */
    GoogleAccountCredential gaCred;
    public Tasks gtasksService;
    final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = new GsonFactory();

    public SplendoApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SplendoApp) getApplication();
        // The language is applied on every creation from the saved setting, so a changed setting
        // takes effect the next time an activity starts.
        app.setLangEnglishOrDefault(app.setts.iLanguage == SplendoSettings.LANG_ENGLISH);
    }

    public void refreshAfterSync() {
        //To override
    }

    /**
     * Empty hook for subclasses; it receives every recognizer match with a capitalized first
     * letter, in the order the recognizer returned them.
     */
    public void receiveVoiceTxt(ArrayList<String> txt) {
        //To override
    }

    /**
     * proposals caps how many matches the recognizer may return through EXTRA_MAX_RESULTS.
     */
    String getStringByVoice(int proposals) {
        String txt = "";

        // Without a connection only the advice message appears and no recognizer is started.
        if (app.isOnline()) {
            boolean bSupportVoiceRecognizer;
            PackageManager pm = getPackageManager();
            // An empty list means no installed activity handles the speech intent, which leads to
            // the not-supported advice instead.
            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            if (activities.size() > 0)
                bSupportVoiceRecognizer = true;

            else
                bSupportVoiceRecognizer = false;

            if (bSupportVoiceRecognizer) {
                Intent intentVoice = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                //automatic detects the caller application
                intentVoice.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());

                // Display an hint to the user about what he should say.
                intentVoice.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));

                // Given an hint to the recognizer about what the user is going to say
                intentVoice.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);

                // Specify how many results you want to receive. The results will be sorted
                // where the first result is the one with higher confidence.
                intentVoice.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, proposals);

                // Start the Voice recognizer activity for the result.
                startActivityForResult(intentVoice, REQUEST_VOICE_RECOGNIZER);
            } else app.advise(R.string.device_not_support_voice_recognition);
        } else app.advise(R.string.turn_on_internet_to_use_voice);

        // txt is never changed, so this always returns an empty string; recognized text arrives
        // later through onActivityResult and receiveVoiceTxt.
        return txt;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_VOICE_RECOGNIZER: {
                switch (resultCode) {
                    case RESULT_OK: // COMPLETE WITHOUT ERRORS
                        // Get the proposals (possible matches founded).
                        ArrayList<String> matchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                        // An empty match list is treated like RESULT_NO_MATCH and shows the same
                        // try-again toast.
                        if (matchList.isEmpty()) {
                            app.toast(R.string.didnt_understand_try_again);
                        } else {
                            ArrayList<String> listProper = new ArrayList<String>();
                            for (int i = 0; i < matchList.size(); i++) {
                                // Builds a new list so order is kept and each entry passes through
                                // app._tt.getFirstUpper.
                                listProper.add(app._tt.getFirstUpper(matchList.get(i)));
                            }
                            // The original list is cleared only after its entries are copied into
                            // listProper.
                            matchList.clear();
                            receiveVoiceTxt(listProper);
                        }
                        break;

                    // connection error
                    case RecognizerIntent.RESULT_NETWORK_ERROR:
                        app.toast(R.string.network_error);
                        break;

                    case RecognizerIntent.RESULT_AUDIO_ERROR:
                        app.toast(R.string.audio_error);
                        break;

                    case RecognizerIntent.RESULT_SERVER_ERROR:
                        app.toast(R.string.voice_recognizer_error);
                        break;

                    case RecognizerIntent.RESULT_CLIENT_ERROR:
                        app.toast(R.string.voice_recognizer_error);
                        break;

                    case RecognizerIntent.RESULT_NO_MATCH:
                        app.toast(R.string.didnt_understand_try_again);
                    break;

                    default:
                        break;
                }
                break;
            }

            case REQUEST_GOOGLE_PLAY_SERVICES:
                // A declined dialog runs the check again, which shows the dialog again while the
                // error stays user-recoverable.
                if (resultCode == Activity.RESULT_OK) {
                    haveGooglePlayServices();
                } else {
                    checkGooglePlayServicesAvailable();
                }
                break;

            case REQUEST_GOOGLE_AUTHORIZATION: {
                // Granted authorization retries the sync; a refusal sends the user back to the
                // account picker to choose another account.
                if (resultCode == Activity.RESULT_OK) {
                    GoogleTasksSynchronizer.run(this);
                } else {
                    chooseGoogleAccount();
                }
            }
            break;
            case REQUEST_GOOGLE_ACCOUNT_PICKER: {
                // A cancelled picker or a missing extras bundle leaves the account and settings
                // unchanged and starts no sync.
                if (resultCode == Activity.RESULT_OK && data != null
                        && data.getExtras() != null) {
                    String strGoogleAccountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (strGoogleAccountName != null) {
                        gaCred.setSelectedAccountName(strGoogleAccountName);
                        app.setts.strGoogleAccountName = strGoogleAccountName;
                        app.setts.save("GoogleAccountName", strGoogleAccountName);
                        // A mode of zero or below is switched to automatic sync and saved the
                        // first time an account is chosen; any positive mode is kept.
                        if (app.setts.iGalviNexMode <= 0) {
                            app.setts.iGalviNexMode = SplendoSettings.GOOGLE_SYNC_MODE_AUTO;
                            app.setts.save("GalviNexMode", app.setts.iGalviNexMode);
                        }

                        GoogleTasksSynchronizer.run(this);
                    }
                }
            }
            break;
        }
    }

    public void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        // Posting to the UI thread lets callers on other threads request the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog reports back with REQUEST_GOOGLE_PLAY_SERVICES, so onActivityResult
                // either continues to haveGooglePlayServices or checks again.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, SplendoActivity.this, REQUEST_GOOGLE_PLAY_SERVICES);
                dialog.show();
            }
        });
    }

    protected boolean checkGooglePlayServicesAvailable() {
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Only user-recoverable codes show the dialog and return false; any other code returns
        // true, including success.
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        }
        return true;
    }

    protected void haveGooglePlayServices() {
        try {
            // check if there is already an account selected
            if (gaCred.getSelectedAccountName() == null || app.bChooseGoogleAccountPending) {
                // ask user to choose account
                app.bChooseGoogleAccountPending = false;
                app.setts.lGoogleLastSyncMillis = 0;
                app.setts.save("GoogleLastSyncMillis", 0);
                chooseGoogleAccount();
            } else {
                // Already have a SelectedAccountName, start Synchronizer Task
                if (!app.bSyncInProgress)
                    GoogleTasksSynchronizer.run(this);
            }
        } catch (final Exception exc) {
            // Exceptions are only printed; the caller gets no signal that the account or sync step
            // failed.
            exc.printStackTrace();
        }
    }

    protected void chooseGoogleAccount() {
        // The chosen account comes back under REQUEST_GOOGLE_ACCOUNT_PICKER as
        // AccountManager.KEY_ACCOUNT_NAME in the result extras.
        startActivityForResult(gaCred.newChooseAccountIntent(), REQUEST_GOOGLE_ACCOUNT_PICKER);
    }
}
