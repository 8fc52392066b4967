// Stand-in (stubs/): replaces outside code that cannot be had here; see the class comment and README.
package com.android.billingclient.api;

import android.app.Activity;

/**
 * Stand-in for the store's billing service: no store here, so a purchase never goes through and
 * nothing is ever paid.
 */
public class BillingClient {

    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    public int launchBillingFlow(Activity act, String sku) {
        return BILLING_UNAVAILABLE;
    }

    public boolean isPurchased(String sku) {
        return false;
    }
}
