package com.evvador.http;

import android.content.Context;

/**
 * Sends the notes that the kitchen screens show.
 */
public class _KitchenDisplaySync {

    public static boolean send(Context ctx, MyHttpConnection connection) {
        return false;
    }
}
