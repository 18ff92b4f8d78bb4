/*
 * Fetches room plans from the /rooms API endpoint, optionally filtered by a code, and hands the
 * reply to a subclass's onSuccess. execute shows a progress dialog and runs doInBackground on an
 * IO thread through RxJava. onPostExecute then dismisses the dialog and calls onSuccess on the
 * main thread. A failed request ends as a logged error, a dismissed dialog and a long
 * synchronisation error toast.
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

public abstract class GetRoomPlanTask {
    public static final String TAG = "GetRoomPlanTask";

    private final String code;
    private final Context ctx;
    private ProgressDialog progressDialog;
    /**
     * Passed to MyHttpConnection as the timeout for this request.
     */
    public static final int TIMEOUT = 5;

    public GetRoomPlanTask(Context ctx, String code) {
        Debug.d(TAG, "AddRoomPlanTask is called");
        this.ctx = ctx;
        this.code = code;
    }

    /**
     * Without a code, the request is sent with no code parameter.
     */
    public GetRoomPlanTask(Context ctx) {
        Debug.d(TAG, "AddRoomPlanTask is called");
        this.ctx = ctx;
        this.code = null;
    }

    public void execute() {
        Debug.d(TAG, "execute() is called");
        // progress Dialog
        this.progressDialog = new ProgressDialog(this.ctx, this.ctx.getString(R.string.synchronization_in_progress));
        this.progressDialog.show();

        // fromCallable signals an error when doInBackground returns null, so a failed request
        // reaches the throwable handler rather than onPostExecute.
        Observable.fromCallable(GetRoomPlanTask.this::doInBackground)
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
            JSONObject params = new JSONObject();
            if(this.code != null) {
                params.put("code", this.code);
            }

            // A null reply makes json.toString() throw, which the catch below turns into a null
            // return.
            final JSONObject json = myHttpConnection.apiFulleApps(this.ctx, "GET", "/rooms", params);
            Debug.d(TAG, "rooms "+json.toString());
            return json;
        } catch (Exception e) {
            Debug.e(TAG, "Exception "+e.getMessage());
            return null;
        }
    }

    /**
     * A JSONException from onSuccess is only printed, after the dialog has already been dismissed.
     */
    protected void onPostExecute(JSONObject json) {
        Debug.d(TAG, "onPostExecute() is called");
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (null != json) {
            Debug.d(TAG, json.toString());
            try {
                this.onSuccess(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public abstract void onSuccess(final JSONObject json) throws JSONException;

}
