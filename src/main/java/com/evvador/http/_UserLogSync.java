package com.evvador.http;

import android.content.Context;
import android.os.Handler;

/**
 * Downloads the operators and their profiles (permissions).
 */
public class _UserLogSync {

    public static boolean getProfiles(Context ctx, MyHttpConnection connection, Handler handler) {
        return false;
    }
}
