package com.evvador.http;

import android.content.Context;

/**
 * Sends the shared notes (notes open on several devices) that changed here.
 */
public class _NoteSync {

    public static boolean send(Context ctx, MyHttpConnection connection) {
        return false;
    }
}
