// Stand-in for the Citizen label printer SDK (csjlabellib, not served by any registry): logs the calls made to the printer API while enabled.
package com.norvazo.csjlabellib.logging;

import android.util.Log;

import java.util.Arrays;

public class Logger2 {
    public boolean enabled;
    private final String tag;

    public Logger2(String tag) {
        this.tag = tag;
    }

    public void logCall(String method, Object... args) {
        Log.i(tag, method + Arrays.toString(args));
    }

    public void logCallWithDetails(String method, String details, Object[] args) {
        Log.i(tag, method + Arrays.toString(args) + "\n" + details);
    }

    public void logResult(String method, Object result) {
        Log.i(tag, method + " -> " + result);
    }

    public void logResult(String name, String value, int result) {
        Log.i(tag, name + " = " + value + " -> " + result);
    }

    public void logResult(String method, int result, String lastError) {
        Log.i(tag, method + " -> " + result + " " + lastError);
    }

    public void logValue(String name, String value) {
        Log.i(tag, name + " = " + value);
    }

    /** Turns the log on when flag is not 0, and writes message. */
    public void logMessage(int numParams, String message, int flag) {
        enabled = flag != 0;
        if (message != null) Log.i(tag, message);
    }
}
