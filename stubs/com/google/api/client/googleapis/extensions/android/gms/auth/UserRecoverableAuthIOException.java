// Stand-in (stubs/): replaces outside code that cannot be had here; see the class comment and README.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

/** Stand-in for google-api-client-android's exception: the user must grant access first. */
public class UserRecoverableAuthIOException extends IOException {

    final Intent intent;

    public UserRecoverableAuthIOException(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
