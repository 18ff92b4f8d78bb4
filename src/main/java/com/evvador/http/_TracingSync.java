package com.evvador.http;

import android.content.Context;

/**
 * Sends the NF525 tracing journal lines that the back end doesn't hold yet.
 */
public class _TracingSync {

    public static boolean send(Context ctx) {
        return false;
    }
}
