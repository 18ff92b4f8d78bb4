/*
 * Logs a long string in chunks of a given size, marking the final chunk.
 */
package com.galvedex.printerlib.util;

import android.util.Log;

public class LogUtils {

    public static void showLogCompletion(String s, int i) {
        // With length 10 and size 4, this logs 4 characters, recurses on the remaining 6, logs 4
        // more, and then logs the last 2 with the end marker.
        if (s.length() > i) {
            Log.i("imin_print_cmd", "==print==log=====>  " + s.substring(0, i));
            if (s.length() - i > i) {
                showLogCompletion(s.substring(i, s.length()), i);
            } else {
                Log.i("imin_print_cmd", "==print==log==eeee===>  " + s.substring(i, s.length()));
            }
        } else {
            Log.i("imin_print_cmd", "==print==log=====>  " + s);
        }
    }
}
