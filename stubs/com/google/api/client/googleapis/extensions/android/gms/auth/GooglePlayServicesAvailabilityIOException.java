// Stand-in (stubs/): replaces outside code that cannot be had here; see the class comment and README.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

/** Stand-in for google-api-client-android's exception: Play Services missing or out of date. */
public class GooglePlayServicesAvailabilityIOException extends IOException {

    final int iConnectionStatusCode;

    public GooglePlayServicesAvailabilityIOException(int code) {
        iConnectionStatusCode = code;
    }

    public int getConnectionStatusCode() {
        return iConnectionStatusCode;
    }
}
