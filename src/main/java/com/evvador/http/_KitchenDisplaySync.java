package com.evvador.http;

import android.content.Context;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.utility.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the notes' documents that the kitchen screens show.
 */
public class _KitchenDisplaySync {

    /**
     * Locks this class only, separately from _NoteSync, although both post through the same
     * helper.
     */
    public static synchronized boolean send(Context ctx, MyHttpConnection connection) {
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        if (db == null)
            return false;
        try {
            String ids = post(ctx, connection, "/kitchen_displays", db.kitchenDisplayHistoryHelper.get());
            if (ids == null)
                return false;
            // An empty string means there was nothing to send, so nothing is marked.
            if (!ids.isEmpty())
                db.kitchenDisplayHistoryHelper.setSynchronized(ids);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Posts documents ({list: [{id, ...}]}) unless there are none; the ids sent ("1,2,3"), or null
     * when the back end didn't take them.
     */
    static String post(Context ctx, MyHttpConnection connection, String path, JSONObject documents) throws org.json.JSONException {
        JSONArray list = documents.getJSONArray("list");
        // No request is made for an empty list. The empty string "" tells callers nothing was
        // sent, as against null for a refusal.
        if (list.length() == 0)
            return "";
        if (connection == null)
            connection = new MyHttpConnection(ctx);
        JSONObject answer = connection.apiFulleApps(ctx, "POST", path, documents);
        if (answer == null || answer.optInt("code") <= 0)
            return null;
        StringBuilder ids = new StringBuilder();
        // The ids are taken from the documents sent, not from the answer: ids 1, 2, 3 give
        // "1,2,3". Each document needs a numeric "id", or this throws after the post.
        for (int i = 0; i < list.length(); i++)
            ids.append(i == 0 ? "" : ",").append(list.getJSONObject(i).getLong("id"));
        return ids.toString();
    }
}
