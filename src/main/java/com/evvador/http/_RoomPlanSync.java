package com.evvador.http;

import android.content.Context;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;

/**
 * Sends the room plans (rooms and their tables) edited here; a room new to the back end keeps the
 * id it was given there.
 */
public class _RoomPlanSync {

    private final Context ctx;

    public _RoomPlanSync(Context ctx) {
        this.ctx = ctx;
    }

    /** Sends every room; false when one fails. */
    public boolean execute() {
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        if (db == null)
            return false;
        MyHttpConnection connection = new MyHttpConnection(ctx);
        for (JSONObject room : db.roomHelper.getJSONs()) {
            long cloudId = room.optLong("id");
            // A room with an id from the back end is updated at "/rooms/<id>". One with 0 or no id
            // is created.
            JSONObject answer = connection.apiFulleApps(ctx, "POST", cloudId > 0 ? "/rooms/" + cloudId : "/rooms", room);
            // Stops at the first failure. Rooms sent before it stay sent and keep the ids they
            // got.
            if (answer == null || answer.optInt("code") <= 0)
                return false;
            // Only new rooms take the back end's id, matched by their local "_id". An answer
            // without "id" stores 0.
            if (cloudId <= 0)
                db.roomHelper.updateCloudId(room.optLong("_id"), answer.optLong("id"));
        }
        return true;
    }

    /** Creates a room on the back end; its id there, or 0 on failure. */
    public long create(JSONObject room) {
        JSONObject answer = new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/rooms", room);
        // 0 also results when an accepted answer has no "id".
        return answer == null || answer.optInt("code") <= 0 ? 0 : answer.optLong("id");
    }
}
