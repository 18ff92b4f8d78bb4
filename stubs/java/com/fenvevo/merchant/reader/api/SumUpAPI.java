// Stand-in for the SumUp card-reader SDK's entry point (an outside vendor SDK, not served by a registry):
// the merchant session of the SDK, which starts logged out.
package com.fenvevo.merchant.reader.api;

public final class SumUpAPI {
    private static volatile boolean loggedIn;

    private SumUpAPI() {
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void logout() {
        loggedIn = false;
    }
}
