package com.evvador.http;

import android.content.Context;

/**
 * Sends the stock moves of the products made here (productions) that the back end doesn't hold yet.
 */
public class _StockProductionSync {

    public static boolean send(Context ctx) {
        return false;
    }
}
