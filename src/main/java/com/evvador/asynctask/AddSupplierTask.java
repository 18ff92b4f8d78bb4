/*
 * Asks the server, through apiFulleApps POST "/clients", to create a client flagged as a supplier
 * for the given society. The request and its handling are passed to Observable.fromCallable:
 * doInBackground builds and sends the request, and onPostExecute reads the reply. A subclass gets
 * the new id through onSuccess only when the reply's "code" is positive. Errors inside
 * doInBackground return null, so nothing follows; a throwable sent to the error handler shows
 * error_synchronize.
 */
package com.evvador.asynctask;

import android.app.Activity;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.clients.Client;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import kotlin.Unit;

import org.json.JSONObject;

public abstract class AddSupplierTask {

    public static final String TAG = "AddSupplierTask";
    public static final int TIMEOUT = 5;

    private Activity ctx;
    private String society;

    public AddSupplierTask(Activity ctx, String society) {
        Debug.d(TAG, "AddSupplierTask is called");
        this.ctx = ctx;
        this.society = society;
    }

    public void execute(){
        Debug.d(TAG, "execute() is called");

        // The error lambda returns null to satisfy its Kotlin Unit return type, just as
        // onPostExecute does.
        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
            return null;
        });
    }

    protected JSONObject doInBackground() {

        Debug.d(TAG, "doInBackground() send is called");

        MyHttpConnection myHttpConnection = new MyHttpConnection(ctx, TIMEOUT);
        try {
            JSONObject params = new JSONObject();
            // The body marks the record as an entity-category client with supplier set to 1,
            // attached to society.
            params.put("category", Client.CATEGORY_ENTITY);
            params.put("supplier", 1);
            params.put("society", society);

            JSONObject jsonClients = myHttpConnection.apiFulleApps(ctx, "POST", "/clients", params);
            Debug.d(TAG, "getSuppliers " + jsonClients.toString());
            return jsonClients;
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return null;
    }


    protected Unit onPostExecute(JSONObject jsonResult) {
        Debug.d(TAG, "onPostExecute() is called");

        if (jsonResult != null) {
            try {

                // A code of zero or less gives no feedback to the user; a missing "code" or "id"
                // key throws and is only logged.
                if (jsonResult.getInt("code") > 0 ) {
                    onSuccess(jsonResult.getLong("id"));
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Receives the "id" field of the server reply.
     */
    public abstract void onSuccess(long result);

}
