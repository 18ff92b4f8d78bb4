package com.evvador.http;

import android.content.Context;
import android.os.Handler;

/**
 * Sends the period totals (days, months, years) that the back end doesn't hold yet.
 */
public class _TotalPeriodSync {

    public static boolean send(Context ctx, MyHttpConnection connection, Handler handler) {
        return false;
    }
}
