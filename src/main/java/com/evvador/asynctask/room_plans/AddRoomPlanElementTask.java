/*
 * Posts a room element's form data to the server for one room and reports the outcome. execute
 * shows a progress dialog, then hands doInBackground, onPostExecute and an error handler to
 * Observable.fromCallable. The request result flows into onPostExecute, which dismisses the dialog
 * and picks onSuccess or a toast from the reply's code.
 */
package com.evvador.asynctask.room_plans;

import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.ConstanceError;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import room.components.FormView;

public abstract class AddRoomPlanElementTask {
    public static final String TAG = "AddRoomPlanTask";

    private final long idRoom;
    private final FormView formView;
    private ProgressDialog progressDialog;
    private final Context ctx;

    public AddRoomPlanElementTask(Context ctx, long idRoom, FormView formView) {
        Debug.d(TAG, "AddRoomPlanTask is called");
        this.idRoom = idRoom;
        this.formView = formView;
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
                    // The error handler dismisses the dialog and shows the synchronize-error
                    // toast; it returns null as the Kotlin Unit result.
                    Debug.e(TAG, "Throwable "+e.getMessage());
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
                    return null;
                }
        );
    }

    /**
     * Any exception, for example from the request or from building the form's JSON, is logged and
     * yields null, which onPostExecute turns into a silent dismiss with no toast.
     */
    protected JSONObject doInBackground() {
        Debug.d(TAG, "doInBackground() send is called");
        try {
            MyHttpConnection connection = new MyHttpConnection(this.ctx);

            return connection.apiFulleApps(ctx, "POST", "/room_elements/" + idRoom, formView.getJSON());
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
                // Codes are checked in order: any positive code is success,
                // CODE_ERR_REFERENCE_USED gets the in-use message, and every other code gets the
                // retry toast. A missing code key, or a JSONException thrown by onSuccess, is
                // printed and swallowed.
                if (r.getInt("code") > 0) { // SUCCESS
                    onSuccess(r);
                } else if (r.getInt("code") == ConstanceError.CODE_ERR_REFERENCE_USED) { // used
                    Toast.makeText(ctx, ctx.getString(R.string.error_used_table), Toast.LENGTH_LONG).show();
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
