package com.evvador.http;

import android.content.Context;
import android.os.Handler;

/**
 * Downloads the products' pictures.
 */
public class _ProductGallerySync {

    public static boolean get(Context ctx, Handler handler) {
        return false;
    }
}
