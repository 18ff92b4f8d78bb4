/*
 * Asks the server to delete the room plan with the given id by POSTing an empty body to
 * "/rooms/delete/{id}". execute shows a progress dialog, then passes doInBackground, onPostExecute
 * and an error handler to Observable.fromCallable. The dialog is dismissed on both the result path
 * and the error path. A positive "code" in the reply calls the subclass's onSuccess; otherwise
 * error_retry is shown.
 */
package com.evvador.asynctask;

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

public abstract class DeleteRoomPlanTask {

    public static final String TAG = "DeleteRoomPlanTask";
    public static final int TIMEOUT = 5;

    private final Context ctx;
    private final long id;
    /**
     * Created in execute, so it stays null until execute runs; that is why both callbacks check
     * it.
     */
    private ProgressDialog progressDialog;

    public DeleteRoomPlanTask(Context ctx, long id) {
        Debug.d(TAG, "AddRoomPlanTask is called");
        this.ctx = ctx;
        this.id = id;
    }

    public void execute(){
        Debug.d(TAG, "execute() is called");
        progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.synchronization_in_progress));
        progressDialog.show();

        // On the error path the dialog is dismissed and error_synchronize is shown, so the user
        // never sees both toasts.
        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
            return null;
        });
    }

    protected JSONObject doInBackground() {

        Debug.d(TAG, "doInBackground() send is called");

        MyHttpConnection myHttpConnection = new MyHttpConnection(ctx, TIMEOUT);
        try {
            JSONObject params = new JSONObject();

            // The id travels only in the path; params stays empty.
            JSONObject jsonClients = myHttpConnection.apiFulleApps(ctx, "POST", "/rooms/delete/"+id, params);
            Debug.d(TAG, "rooms " + jsonClients.toString());
            return jsonClients;
        } catch (Exception e) {
            // A null reply makes the toString call above throw; that is caught here and null is
            // returned.
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return null;
    }

    protected Unit onPostExecute(JSONObject jsonResult) {
        Debug.d(TAG, "onPostExecute() is called");

        if(progressDialog != null) {
            progressDialog.dismiss();
        }

        // A null result closes the dialog but shows no message.
        if (jsonResult != null) {
            Debug.d(TAG, jsonResult.toString());
            try {
                if (jsonResult.getInt("code") > 0 ) {
                    onSuccess();
                } else {
                    Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_retry), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Declared to throw JSONException so subclasses can parse JSON; such errors are caught in
     * onPostExecute.
     */
    public abstract void onSuccess() throws JSONException;

}
