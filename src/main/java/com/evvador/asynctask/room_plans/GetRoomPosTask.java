/*
 * Fetches every room from the /rooms API endpoint with no filter and passes the reply to the
 * subclass's onSuccess. execute shows a progress dialog and runs doInBackground on an IO thread
 * through RxJava. Back on the main thread, onPostExecute dismisses the dialog before calling
 * onSuccess. A failed request ends in the throwable handler, which dismisses the dialog and shows
 * a long synchronisation error toast.
 */
package com.evvador.asynctask.room_plans;

import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetRoomPosTask {
    public static final String TAG = "GetRoomPosTask";

    private final Context ctx;
    private ProgressDialog progressDialog;
    /**
     * Timeout value handed to MyHttpConnection for this request.
     */
    public static final int TIMEOUT = 5;

    public GetRoomPosTask(Context ctx) {
        Debug.d(TAG, "AddRoomPlanTask is called");
        this.ctx = ctx;
    }

    public void execute() {
        Debug.d(TAG, "execute() is called");
        // progress Dialog
        this.progressDialog = new ProgressDialog(this.ctx, this.ctx.getString(R.string.synchronization_in_progress));
        this.progressDialog.show();

        // A null from doInBackground is signalled as an error by fromCallable, so it takes the
        // throwable branch rather than onPostExecute.
        Observable.fromCallable(GetRoomPosTask.this::doInBackground)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onPostExecute,
                throwable -> {
                    Debug.e(TAG, "Throwable "+throwable.getMessage());
                    if (this.progressDialog != null) {
                        this.progressDialog.dismiss();
                    }
                    Toast.makeText(this.ctx.getApplicationContext(), ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
                });
    }

    protected JSONObject doInBackground()  {
        Debug.d(TAG, "doInBackground() send is called");
        final MyHttpConnection myHttpConnection = new MyHttpConnection(this.ctx, TIMEOUT);
        try {
            // The empty JSONObject sends no filter parameters; a null reply throws at toString and
            // is caught as a null return.
            final JSONObject json = myHttpConnection.apiFulleApps(this.ctx, "GET", "/rooms", new JSONObject());
            Debug.d(TAG, "rooms "+json.toString());
            return json;
        } catch (Exception e) {
            Debug.e(TAG, "Exception "+e.getMessage());
            return null;
        }
    }

    protected void onPostExecute(JSONObject json) {
        Debug.d(TAG, "onPostExecute() is called");
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (null != json) {
            Debug.d(TAG, json.toString());
            try {
                // A JSONException thrown by the subclass is printed and otherwise ignored, with no
                // toast.
                this.onSuccess(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public abstract void onSuccess(final JSONObject json) throws JSONException;

}
