package com.evvador.http;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.evvador.R;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sends the tickets that the back end doesn't hold yet (no cloud id); each accepted ticket keeps
 * the id that the back end gave it.
 */
public class _TicketSync {

    public static final String TAG = "_TicketSync";

    /**
     * False when a ticket could not be sent; the others wait for the next call.
     */
    public static synchronized boolean send(Context ctx, MyHttpConnection connection, Handler handler) {
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        if (db == null)
            return false;
        if (connection == null)
            connection = new MyHttpConnection(ctx);
        if (handler != null)
            handler.obtainMessage(HandlerMessage.SHOW_MESSAGE, R.string.synchronize_tickets).sendToTarget();

        ArrayList<Long> ids = new ArrayList<>();
        try (Cursor cursor = db.myDataBase.rawQuery("SELECT _id FROM notes WHERE ID IS NULL OR ID <= 0 ORDER BY _id", null)) {
            while (cursor.moveToNext())
                ids.add(cursor.getLong(0));
        }
        for (long id : ids) {
            JSONObject answer = connection.apiFulleApps(ctx, "POST", "/tickets", db.noteHelper.get(id).toJSON(ctx));
            if (answer == null || answer.optInt("code") <= 0) {
                Debug.e(TAG, "ticket " + id + " not sent");
                return false;
            }
            db.noteHelper.updateCloudId(id, answer.optLong("id"));
        }
        return true;
    }
}
