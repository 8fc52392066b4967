// Stand-in (stubs/): replaces outside code that cannot be had here; see the class comment and README.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads library's full-screen ad: no ad service here, so no ad ever loads.
 */
public class InterstitialAd {

    public InterstitialAd(Context ctx) {
    }

    public void loadAd() {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
