package com.evvador.http;

import android.content.Context;
import android.os.Handler;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.utility.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the product categories (options and variations) in place of those held here; the
 * handler gets END_SYNCHRONIZATION_PROCEDURE or ERROR_SYNCHRONIZATION_PROCEDURE.
 */
public class _ProductCategorySync {

    public static boolean get(Context ctx, MyHttpConnection connection, Handler handler) {
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        JSONObject answer = Synchronization.download(ctx, connection, "/product_categories");
        // The handler gets its message even on failure, with a null answer when the download
        // failed.
        boolean ok = db != null && answer != null;
        if (ok) {
            try {
                JSONArray list = answer.getJSONArray("list");
                // Removal runs only after "list" was read, so a missing list keeps the held
                // categories. An element that fails mid-loop leaves the table partly filled.
                db.productCategoryHelper.remove();
                for (int i = 0; i < list.length(); i++)
                    db.productCategoryHelper.insertCategory(list.getJSONObject(i));
            } catch (JSONException e) {
                ok = false;
            }
        }
        Synchronization.send(handler, ok ? HandlerMessage.END_SYNCHRONIZATION_PROCEDURE : HandlerMessage.ERROR_SYNCHRONIZATION_PROCEDURE, answer);
        return ok;
    }
}
