// Stand-in (stubs/): replaces outside code that cannot be had here; see the class comment and README.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.Collection;

/**
 * Stand-in for google-api-client-android's credential: Google sign-in can't be had here. It keeps
 * the chosen account and lets requests through for it; it fetches no token.
 */
public class GoogleAccountCredential implements HttpRequestInitializer {

    String strAccountName;

    public static GoogleAccountCredential usingOAuth2(Context ctx, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccountName(String name) {
        strAccountName = (name == null || name.length() == 0) ? null : name;
        return this;
    }

    public String getSelectedAccountName() {
        return strAccountName;
    }

    /** The system's account chooser, for Google accounts. */
    public Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        if (strAccountName == null)
            throw new IOException("No account chosen");
    }
}
