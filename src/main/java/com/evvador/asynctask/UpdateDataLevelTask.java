/*
 * Sends a new level for one order or booking to the server and reports the outcome to a subclass.
 * The constructor stores the target and creates the progress dialog. execute builds the JSON body,
 * shows the dialog and hands doInBackground and onPostExecute to Observable, which feeds the reply
 * into onPostExecute. Every outcome ends in one onPostRequest call, which carries null and 0 on
 * any failure.
 */
package com.evvador.asynctask;

import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.MyHttpConnectionError;
import com.evvador.utility.Debug;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cette classe permet de modifier le niveau d'une commande ou d'une réservation.
 */
public abstract class UpdateDataLevelTask {
    public static final String TAG = "UpdateOrderLevelTask";
    public static final int TYPE_ORDER = 0;
    public static final int TYPE_BOOKING = 1;

    /**
     * Request body, rebuilt on each execute call and read later by doInBackground.
     */
    private JSONObject nvps;
    private final long id;
    private final long level;
    private final String comment;
    private final Context context;
    private final int reason;
    private final ProgressDialog progressDialog;
    private final String locations;
    private final int type;

    /**
     * Short form with a reason of 0 and an empty locations string, so neither id_reason nor
     * n_location is sent.
     */
    public UpdateDataLevelTask(Context context, long id, long level, String comment, int type) {
        this(context, id, level, comment, type, 0, "");
    }

    /**
     * locations must not be null, because execute calls isEmpty on it.
     */
    public UpdateDataLevelTask(Context context, long id, long level, String comment, int type, int reason, String locations) {
        Debug.d(TAG, "UpdateOrderLevelTask is called");
        this.id = id;
        this.level = level;
        this.type = type;
        this.reason = reason;
        this.context = context;
        this.comment = comment;
        this.locations = locations;
        progressDialog = new ProgressDialog(context, null);
    }

    public void execute() {
        this.nvps = new JSONObject();
        try {
            // TYPE_ORDER gives id_order_level; every other type value, not only TYPE_BOOKING,
            // gives id_booking_level.
            nvps.put(type == TYPE_ORDER ? "id_order_level" : "id_booking_level", level);

            // A reason of 0 or below is left out of the body.
            if (reason > 0)
                nvps.put("id_reason", reason);
            if (!locations.isEmpty())
                nvps.put("n_location", locations);

            nvps.put("comment", comment);
            nvps.put("callback", 1);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        progressDialog.setTitle(context.getString(R.string.is_handling));
        progressDialog.show();
        // The request runs off the UI thread and the result comes back in onPostExecute; on a
        // thrown error a log is written, the progress dialog is closed and onPostRequest is
        // called with null and 0.
        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            progressDialog.dismiss();
            onPostRequest(null, 0);
            return null;
        });
    }

    private JSONObject doInBackground() {
        String url = type == TYPE_ORDER ? "orders" : "bookings";

        MyHttpConnection connection = new MyHttpConnection(context);
        // For example, type TYPE_BOOKING with id 42 posts to /bookings/level/42.
        return connection.apiFulleApps(context, "POST", "/"+ url +"/level/"+ id, nvps);
    }

    private Unit onPostExecute(JSONObject jsonObject) {
        progressDialog.dismiss();
        if (jsonObject != null) {
            try {
                Debug.d(TAG, jsonObject.toString());
                // A positive code counts as success. The toast appears only when exactly one row
                // changed, but the subclass gets the count either way. A missing code or
                // affected_rows key throws and falls into the catch below.
                if (jsonObject.getInt("code") > 0) {
                    if (jsonObject.getInt("affected_rows") == 1)
                        Toast.makeText(context.getApplicationContext(), context.getString(R.string.operation_success), Toast.LENGTH_LONG).show();

                    onPostRequest(jsonObject, jsonObject.getInt("affected_rows"));
                } else {
                    // A code of 0 or less shows the server message, passed through
                    // getErrorDataLevel, in an alert.
                    AlertView.showAlert(null, MyHttpConnectionError.getErrorDataLevel(context, jsonObject.getString("message")), context, null);
                    onPostRequest(null, 0);
                }
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
                onPostRequest(null, 0);
            }
        } else {
            // When the connection returned null, a generic internet error is shown.
            AlertView.showError(R.string.error_internet_ok, context);
            onPostRequest(null, 0);
        }
        return null;
    }

    /**
     * Receives the reply and its affected_rows count on success, or null and 0 on any failure.
     */
    public abstract void onPostRequest(JSONObject jsonObject, int updateCount);
}
