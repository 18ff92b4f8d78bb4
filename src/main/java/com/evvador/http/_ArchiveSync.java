package com.evvador.http;

import android.content.Context;

/**
 * Uploads the NF525 archives that the back end doesn't hold yet.
 */
public class _ArchiveSync {

    public static boolean send(Context ctx, MyHttpConnection connection) {
        return false;
    }
}
