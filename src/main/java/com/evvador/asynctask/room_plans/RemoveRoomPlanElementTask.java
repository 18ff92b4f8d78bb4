/*
 * Deletes one room element on the server by its id and reports the result. execute shows a
 * progress dialog and hands doInBackground, onPostExecute and an error handler to
 * Observable.fromCallable. onPostExecute dismisses the dialog and calls onSuccess only for a
 * positive code.
 */
package com.evvador.asynctask.room_plans;

import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemoveRoomPlanElementTask {
    public static final String TAG = "AddRoomPlanTask";

    /**
     * Element id used as the last path segment of the DELETE request.
     */
    private final long id;
    private ProgressDialog progressDialog;
    private final Context ctx;

    public RemoveRoomPlanElementTask(Context ctx, long id) {
        Debug.d(TAG, "AddRoomPlanTask is called");
        this.id = id;
        this.ctx = ctx;
    }

    public void execute() {
        Debug.d(TAG, "execute() is called");
        progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
        progressDialog.show();
        Observable.Companion.fromCallable(
                this::doInBackground,
                this::onPostExecute,
                e -> {
                    // After dismissing the dialog and showing the synchronize-error toast, the
                    // handler returns null as the Kotlin Unit value.
                    Debug.e(TAG, "Throwable "+e.getMessage());
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
                    return null;
                }
        );
    }

    protected JSONObject doInBackground() {
        Debug.d(TAG, "doInBackground() send is called");
        try {
            MyHttpConnection connection = new MyHttpConnection(this.ctx);

            // Sends an empty JSON body; any exception is logged and gives null, which
            // onPostExecute handles by dismissing the dialog with no toast.
            return connection.apiFulleApps(ctx, "DELETE", "/room_elements/" + id, new JSONObject());
        } catch (Exception e) {
            Debug.e(TAG, "Exception "+e.getMessage());
            return null;
        }
    }

    protected Unit onPostExecute(JSONObject r) {
        Debug.d(TAG, "onPostExecute() is called");
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        if (r != null) {
            Debug.d(TAG, r.toString());
            try {
                // A code of 0 or below shows the retry toast; a missing code key or a
                // JSONException from onSuccess is printed and dropped.
                if (r.getInt("code") > 0) { // SUCCESS
                    onSuccess(r);
                } else { // no success
                    Toast.makeText(ctx, ctx.getString(R.string.error_retry), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public abstract void onSuccess(JSONObject r) throws JSONException;
}
