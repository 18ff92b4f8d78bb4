package com.evvador.http;

import android.content.Context;
import android.os.Handler;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;

/**
 * Downloads the products' pictures; the products without one get their placeholder.
 */
public class _ProductGallerySync {

    public static boolean get(Context ctx, Handler handler) {
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        // Always opens a new connection.
        JSONObject answer = Synchronization.download(ctx, null, "/product_galleries");
        // An accepted answer without "list" is a failure.
        boolean ok = db != null && answer != null && answer.has("list");
        if (ok) {
            db.productGalleryHelper.insert(ctx, answer.optJSONArray("list"));
            // Runs after the insert, so only products still without a picture get the placeholder.
            db.productGalleryHelper.getDefault(ctx, false);
        }
        Synchronization.send(handler, ok ? HandlerMessage.END_SYNCHRONIZATION_PROCEDURE : HandlerMessage.ERROR_SYNCHRONIZATION_PROCEDURE, answer);
        return ok;
    }
}
