/*
 * Copies the file at dbPath under the name fileReturn, and can then upload the source file. On
 * Android 10 and later it goes into the shared Downloads collection through MediaStore; on earlier
 * versions it goes into the app's external files directory. execute shows the optional progress
 * dialog and hands doInBackground and onPostExecute to Observable.fromCallable. onPostExecute
 * dismisses the dialog and shows a success or error toast depending on the Boolean from
 * doInBackground.
 */
package com.evvador.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import kotlin.Unit;

public class CopyDatabaseTask {

    public static final String TAG = "CopyDatabaseTask";

    public static final String DB_COPY_MAIN = "DATABASE_V1";
    public static final String DB_COPY_TRACING = "DATABASE_TR";

    /**
     * Passed as mimeType, these only set the MIME_TYPE column of the MediaStore entry, so they
     * have no effect on the pre-Android-10 path.
     */
    public static final String MIME_TYPE_SQLITE3 = "application/vnd.sqlite3";
    public static final String MIME_TYPE_TEXT = "text/plain";


    private final Context ctx;
    private final ProgressDialog progressDialog;
    private final String dbPath;
    private final String fileReturn;
    private final String mimeType;
    /**
     * When true, the source file is uploaded after a successful copy.
     */
    private final boolean synchronize;

    public CopyDatabaseTask(Context ctx, ProgressDialog progressDialog, String dbPath, String fileReturn, String mimeType, boolean synchronize) {
        Debug.d(TAG, "CopyDatabaseTask() is called");
        this.ctx = ctx;
        this.progressDialog = progressDialog;
        this.dbPath = dbPath;
        this.fileReturn = fileReturn;
        this.mimeType = mimeType;
        this.synchronize = synchronize;
    }

    public void execute(){
        Debug.d(TAG, "onPreExecute() is called");

        // progressDialog may be null, in which case the copy runs without a dialog; onPostExecute
        // checks the same way.
        if(progressDialog != null) {
            progressDialog.setTitle(ctx.getString(R.string.is_handling));
            progressDialog.show();
        }

        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            return null;
        });
    }


    protected Boolean doInBackground() {

        Debug.d(TAG, "doInBackground() is called");

        try {
            File dbFile = new File(dbPath);

            // A missing dbPath throws FileNotFoundException here, so doInBackground returns false
            // and the error toast is shown.
            FileInputStream fis = new FileInputStream(dbFile);

            // RELATIVE_PATH and MediaStore.Downloads exist only from Android 10, which is why
            // older versions write a file directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Debug.d(TAG, ">= Android 10");

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileReturn);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                Uri uri = ctx.getApplicationContext().getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

                OutputStream fos = ctx.getApplicationContext().getContentResolver().openOutputStream(uri);
                Debug.d(TAG, "uri = " + uri.getPath());

                // The stream is copied in 1024-byte chunks until read returns -1.
                byte[] buf = new byte[1024];
                int len;

                while ((len = fis.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fis.close();
                fos.flush();
                fos.close();

            } else {
                Debug.d(TAG, "< Android 10");
                // This local variable shadows the field and takes its name from it.
                File fileReturn = new File(ctx.getExternalFilesDir(null), this.fileReturn);
                FileChannel src = fis.getChannel();
                FileChannel dst = new FileOutputStream(fileReturn).getChannel();

                try {
                    src.transferTo(0, src.size(), dst);
                } finally {
                    if (src != null) {
                        src.close();
                    }
                    if (dst != null) {
                        dst.close();
                    }
                }
            }

            // The upload sends the original dbFile rather than the copy, and its reply is only
            // logged; true is returned either way.
            if(synchronize) {
                MyHttpConnection myHttpConnection = new MyHttpConnection(ctx);
                String json = myHttpConnection.apiFulleAppsUpload(ctx, "https://api.pos-cloud.example/upload_file", "text/plain", dbFile, "MY_DATABASE");
                Debug.d(TAG, "json  : " + json);
            }
            return true;
        } catch (FileNotFoundException e) {
            Debug.e(TAG, "FileNotFoundException " + e.getMessage());
        } catch (IOException e) {
            Debug.e(TAG, "IOException " + e.getMessage());
        }
        // Only file and I/O exceptions lead to false; other exceptions go to the error handler
        // passed in execute, which only logs.
        return false;
    }

    protected Unit onPostExecute(Boolean ok) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if(ok)
            Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.copy_ok), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.copy_err), Toast.LENGTH_SHORT).show();
        return null;
    }
}
