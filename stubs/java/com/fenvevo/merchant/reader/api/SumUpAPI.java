// Stand-in for the SumUp card-reader SDK's entry point (an outside vendor SDK, not served by a registry):
// the merchant session of the SDK, which starts logged out, and the checkout on the reader. The reader is a
// device: the stand-in keeps the last checkout asked for and charges nothing; its result comes back to the
// activity through onActivityResult, as with the SDK.
package com.fenvevo.merchant.reader.api;

import android.app.Activity;

public final class SumUpAPI {
    private static volatile boolean loggedIn;
    private static volatile SumUpPayment lastCheckout;

    private SumUpAPI() {
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void logout() {
        loggedIn = false;
    }

    /** Opens the merchant session with the access token of the login. */
    public static void openLoginActivity(Activity activity, SumUpLogin login, int requestCode) {
        // Here no login screen opens and no result comes back; the SDK opens its own login
        // activity.
        loggedIn = login.getAccessToken() != null && !login.getAccessToken().isEmpty();
    }

    public static void prepareForCheckout() {
    }

    public static void checkout(Activity activity, SumUpPayment payment, int requestCode) {
        lastCheckout = payment;
    }

    public static SumUpPayment getLastCheckout() {
        return lastCheckout;
    }
}
