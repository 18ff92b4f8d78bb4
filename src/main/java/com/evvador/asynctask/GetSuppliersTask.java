/*
 * Loads suppliers from the remote API and converts them to Client objects for the abstract
 * onSuccess. execute hands doInBackground and onPostExecute to Observable.fromCallable.
 * doInBackground requests /clients with supplier set to 1 and returns the "list" array, and
 * onPostExecute builds one Client per entry.
 */
package com.evvador.asynctask;

import android.app.Activity;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.clients.Client;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetSuppliersTask {

    public static final String TAG = "GetSuppliersTask";

    /**
     * Passed to MyHttpConnection as its timeout argument.
     */
    public static final int TIMEOUT = 5;
    /**
     * Used for the connection, the API call and the error toast.
     */
    private Activity ctx;

    public GetSuppliersTask(Activity ctx) {
        Debug.d(TAG, "GetSuppliersTask is called");
        this.ctx = ctx;
    }

    public void execute() {
        Debug.d(TAG, "execute() is called");
        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            // When Observable reports an error, the user gets a synchronization error toast and
            // onSuccess is not called.
            Toast.makeText(this.ctx.getApplicationContext(), this.ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
            return null;
        });
    }


    protected JSONArray doInBackground() {
        Debug.d(TAG, "doInBackground() send is called");
        MyHttpConnection httpServices = new MyHttpConnection(this.ctx, TIMEOUT);
        try {
            JSONObject params = new JSONObject();
            params.put("supplier", 1);

            JSONObject result = httpServices.apiFulleApps(ctx, "GET", "/clients", params);
            Debug.d(TAG, "getSuppliers " + result.toString());
            return result.getJSONArray("list");
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        return null;
    }

    protected Unit onPostExecute(JSONArray suppliers) {
        Debug.d(TAG, "onPostExecute() is called");
        // A null array means no callback at all, so the subclass hears nothing on failure.
        if (suppliers != null) {
            Debug.d(TAG, suppliers.toString());
            ArrayList<Client> clients = new ArrayList<Client>();
            try {
                for (int i = 0; i < suppliers.length(); i++) {
                    // Only id and society are read from each entry; every other Client field gets
                    // an empty string, 0, null or a fixed value such as CATEGORY_ENTITY and true.
                    clients.add(new Client(suppliers.getJSONObject(i).getLong("id"), 0, Client.CATEGORY_ENTITY, true, "", "", suppliers.getJSONObject(i).getString("society"), "", "", "", "", "", "", "", "", null, "", "", "", "", ""));
                }
            } catch (JSONException e) {
                // A bad entry stops the loop, but onSuccess still receives the clients built
                // before it.
                Debug.e(TAG, "JSONException " + e.getMessage());
            }

            this.onSuccess(clients);
        }

        return null;
    }

    public abstract void onSuccess(ArrayList<Client> result);
}
