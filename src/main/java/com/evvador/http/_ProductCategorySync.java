package com.evvador.http;

import android.content.Context;
import android.os.Handler;

/**
 * Downloads the product categories (options and variations).
 */
public class _ProductCategorySync {

    public static boolean get(Context ctx, MyHttpConnection connection, Handler handler) {
        return false;
    }
}
