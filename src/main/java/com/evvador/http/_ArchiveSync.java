package com.evvador.http;

import android.content.Context;

import com.evvador.database.ArchiveHelper;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;

import java.io.File;

/**
 * Uploads the NF525 archives (the zips that ArchiveGenerator keeps in the app's files) not yet
 * synchronized.
 */
public class _ArchiveSync {

    /**
     * Synchronized on the class, so two calls never upload archives at the same time.
     */
    public static synchronized boolean send(Context ctx, MyHttpConnection connection) {
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        if (db == null)
            return false;
        if (connection == null)
            connection = new MyHttpConnection(ctx);
        for (ArchiveHelper.ArchiveCursor archive : db.archiveHelper.getCursor(false)) {
            File file = new File(ctx.getFilesDir(), archive.file);
            // A file that is missing counts as a failure and stops the loop. It and the later
            // archives wait for the next call.
            String answer = file.isFile() ? connection.apiFulleAppsUpload(ctx, "/archives", "application/zip", file, archive.file) : null;
            try {
                if (answer == null || new JSONObject(answer).optInt("code") <= 0)
                    return false;
            } catch (Exception e) {
                return false;
            }
            // An archive is marked only once the back end has accepted it.
            db.archiveHelper.setSync(archive.idLine);
        }
        return true;
    }
}
