/*
 * Loads a client's credits from the backend and fills a recycler adapter with them. execute builds
 * the form parameters, empties the adapter list and starts the request through Observable.
 * onPostExecute then sets the new list if one came back and refreshes the adapter whatever the
 * outcome.
 */
package com.evvador.asynctask.clients;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.adapter.CreditRecyclerAdapter;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.clients.Client;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetClientCreditTask {

    public static final String TAG = "GetClientCreditTask";
    /**
     * Weak reference, because the Activity may be gone when the reply arrives; both toasts check
     * for null first.
     */
    private final WeakReference<Activity> activity;
    private final CreditRecyclerAdapter adapter;
    private ContentValues nvps;
    private final Client client;

    public GetClientCreditTask(Activity activity, Client client, CreditRecyclerAdapter adapter) {
        Debug.d(TAG, "GetClientCreditTask() is called");
        this.activity = new WeakReference<>(activity);
        this.adapter = adapter;
        this.client = client;
    }

    public void execute() {
        this.nvps = new ContentValues();
        nvps.put("LOGIN", MyApplication.getInstance().getLogin());
        nvps.put("action", "get");
        nvps.put("type", "credits");
        nvps.put("client", String.valueOf(client.getId()));

        // Emptied before the request, so credits from an earlier load are not kept if this request
        // fails.
        adapter.setList(new JSONArray());
        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
    }

    protected JSONObject doInBackground() {
        MyHttpConnection cnx = new MyHttpConnection(activity.get());
        return cnx.launchURLRequest("https://backend.example/api.php", nvps);
    }

    protected Unit onPostExecute(JSONObject jsonObjectResponse) {
        Activity act = activity.get();
        if (jsonObjectResponse != null) {
            try {
                Debug.d(TAG, jsonObjectResponse.toString());
                // Credits sit in a nested array: the first element of the outer list holds its own
                // list. An empty outer list leaves the adapter empty.
                if (jsonObjectResponse.getJSONArray("list").length() != 0) {
                    adapter.setList(jsonObjectResponse.getJSONArray("list").getJSONObject(0).getJSONArray("list"));
                }

            } catch (JSONException e) {
                if (act != null) {
                    Toast.makeText(act.getApplicationContext(), act.getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
                }
                Debug.e(TAG, "JSONException : "+ e.getMessage());
            }
        } else {
            if (act != null) {
                Toast.makeText(act.getApplicationContext(), act.getString(R.string.error_internet_ok), Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on success and on failure alike, so the adapter is refreshed after every reply,
        // even when the list stayed empty.
        adapter.notifyDataSetChanged();
        return null;
    }
}
