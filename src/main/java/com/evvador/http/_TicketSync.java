package com.evvador.http;

import android.content.Context;
import android.os.Handler;

/**
 * Sends the tickets that the back end doesn't hold yet.
 */
public class _TicketSync {

    public static boolean send(Context ctx, MyHttpConnection connection, Handler handler) {
        return false;
    }
}
