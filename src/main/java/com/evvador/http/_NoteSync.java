package com.evvador.http;

import android.content.Context;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;

/**
 * Sends the notes' documents (open notes and their lines, removed notes) that the stock and the
 * shared notes of the other devices rest on.
 */
public class _NoteSync {

    /**
     * Any exception, including a JSON one, reads as a failure.
     */
    public static synchronized boolean send(Context ctx, MyHttpConnection connection) {
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        if (db == null)
            return false;
        try {
            JSONObject documents = db.stockHistoryHelper.get();
            // Shares the kitchen display post, so "" means nothing sent and null means refused.
            String ids = _KitchenDisplaySync.post(ctx, connection, "/notes", documents);
            if (ids == null)
                return false;
            if (!ids.isEmpty())
                db.stockHistoryHelper.setSynchronized(ids);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
