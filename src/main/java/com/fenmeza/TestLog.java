package com.fenmeza;

import android.util.Log;

/**
 * Logs the outcome of each device call.
 */
public class TestLog {

    protected void logTrue(String method) {
        // Tagged with the runtime class name, so each subclass logs under its own tag.
        Log.i(getClass().getSimpleName(), method + " succeeded");
    }

    protected void logErr(String method, String error) {
        Log.e(getClass().getSimpleName(), method + " failed: " + error);
    }
}
