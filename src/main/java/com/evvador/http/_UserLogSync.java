package com.evvador.http;

import android.content.Context;
import android.os.Handler;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.utility.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the permissions, the operators' profiles and the operators.
 */
public class _UserLogSync {

    public static boolean getProfiles(Context ctx, MyHttpConnection connection, Handler handler) {
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        // Each download runs only if the previous one returned something, so one failure skips the
        // rest and leaves users null.
        JSONObject permissions = Synchronization.download(ctx, connection, "/permissions");
        JSONObject profiles = permissions == null ? null : Synchronization.download(ctx, connection, "/profiles");
        JSONObject users = profiles == null ? null : Synchronization.download(ctx, connection, "/users");
        boolean ok = db != null && users != null;
        if (ok) {
            try {
                // Inserts run only after all three answers arrived. A missing "list" in any of
                // them turns the result into an error.
                db.permissionHelper.insert(permissions.getJSONArray("list"));
                db.profileHelper.insert(profiles.getJSONArray("list"));
                db.logHelper.insert(users.getJSONArray("list"));
            } catch (JSONException e) {
                ok = false;
            }
        }
        // The handler also receives the users answer, which is null when a download failed.
        Synchronization.send(handler, ok ? HandlerMessage.END_SYNCHRONIZATION_PROCEDURE : HandlerMessage.ERROR_SYNCHRONIZATION_PROCEDURE, users);
        return ok;
    }
}
