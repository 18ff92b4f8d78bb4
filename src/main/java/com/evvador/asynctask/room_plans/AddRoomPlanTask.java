/*
 * Fetches a saved room plan from the server by its cloud id and passes the first entry of the
 * reply to the subclass. execute shows a progress dialog and hands doInBackground, onPostExecute
 * and an error handler to Observable.fromCallable. onPostExecute dismisses the dialog and calls
 * onSuccess with whatever object came back.
 */
package com.evvador.asynctask.room_plans;

import android.app.Activity;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import room.components.RoomView;

public abstract class AddRoomPlanTask {
    public static final String TAG = "AddRoomPlanTask";
    /**
     * Passed to MyHttpConnection for this request only; the element tasks build their connection
     * without it.
     */
    public static final int TIMEOUT = 5;

    private final RoomView roomView;
    private ProgressDialog progressDialog;
    private final Activity ctx;

    public AddRoomPlanTask(Activity ctx, RoomView roomView) {
        Debug.d(TAG, "AddRoomPlanTask is called");
        this.ctx = ctx;
        this.roomView = roomView;
    }

    public void execute() {
        Debug.d(TAG, "execute() is called");
        progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
        progressDialog.show();
        Observable.Companion.fromCallable(
                this::doInBackground,
                this::onPostExecute,
                e -> {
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
            // A room without a positive cloud id is never requested and yields null. A reply with
            // no list array, or with an empty one, throws and also yields null.
            if (roomView.getCloudId() > 0) {
                MyHttpConnection connection = new MyHttpConnection(this.ctx, TIMEOUT);
                JSONObject r = connection.apiFulleApps(ctx, "GET", "/rooms/"+roomView.getCloudId(), new JSONObject());
                Debug.d(TAG, "room_plan "+r.toString());
                return r.getJSONArray("list").getJSONObject(0);
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception "+e.getMessage());
        }
        return null;
    }

    protected Unit onPostExecute(JSONObject r) {
        Debug.d(TAG, "onPostExecute() is called");
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        // Unlike the element tasks, no code field is checked here: any non-null object reaches
        // onSuccess, and a null one ends silently after the dismiss.
        if (r != null) {
            Debug.d(TAG, r.toString());
            try {
                onSuccess(r);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public abstract void onSuccess(JSONObject r) throws JSONException;
}
