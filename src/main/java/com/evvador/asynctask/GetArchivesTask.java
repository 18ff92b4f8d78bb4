/*
 * Loads archive rows from the local database and delivers them to the subclass. The constructor
 * prepares a titled progress dialog, and execute shows it and hands doInBackground and
 * onPostExecute to Observable.fromCallable. onPostExecute dismisses the dialog before calling the
 * abstract onSuccess with the collected list.
 */
package com.evvador.asynctask;

import android.content.Context;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.database.ArchiveHelper;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import kotlin.Unit;

public abstract class GetArchivesTask {

    public static final String TAG = "ArchiveTask";

    private final ProgressDialog progressDialog;

    /**
     * doInBackground appends to this list rather than replacing it, and onSuccess receives this
     * same list object.
     */
    private ArrayList<ArchiveHelper.ArchiveCursor> archives = new ArrayList<>();

    public GetArchivesTask(Context ctx) {
        this.progressDialog = new ProgressDialog(ctx, null);
        this.progressDialog.setTitle(ctx.getString(R.string.is_handling));
    }

    public void execute() {
        this.progressDialog.show();

        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            return null;
        });
    }

    protected int doInBackground() {
        archives.addAll(MyApplication.getInstance().getDatabase().archiveHelper.getCursor(true));
        // The returned 1 is a fixed value; onPostExecute ignores it and reads archives instead.
        return 1;
    }

    protected Unit onPostExecute(int n) {
        if(this.progressDialog != null)
            this.progressDialog.dismiss();

        this.onSuccess(archives);
        return null;
    }

    public abstract void onSuccess(ArrayList<ArchiveHelper.ArchiveCursor> archives);
}
