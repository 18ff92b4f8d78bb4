/*
 * Loads a client's credit entries from the web API into a recycler adapter. onPreExecute builds
 * the request parameters (login, action get, type credits, client id) and empties the adapter's
 * list. doInBackground sends those parameters through MyHttpConnection, and onPostExecute copies
 * the inner list from the reply into the adapter. The adapter is notified on every outcome, so
 * after a failure the list shows as empty, with a toast when the activity is still reachable.
 */
package com.evvador.asynctask;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.adapter.CreditRecyclerAdapter;
import com.evvador.datas.clients.Client;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetClientCreditTask extends AsyncTask<JSONObject, Void, JSONObject>{

    public static final String TAG = "GetClientCreditTask";

    /** Variable qui contient le contexte de l'activité parente. */
    private WeakReference<Activity> activity;

    /**
     * Filled in onPreExecute on the main thread and read in doInBackground, so they exist before
     * the request is sent.
     */
    private ContentValues nvps;

    private CreditRecyclerAdapter adapter;
    private Client client;

    /**
     * Constructeur
     * @param activity Activité à partir de laquelle est appelée cette classe permettant d'y récuperer le contexte.
     */
    public GetClientCreditTask(Activity activity, Client client, CreditRecyclerAdapter adapter){
        Debug.d(TAG, "GetClientCreditTask() is called");
        this.activity = new WeakReference<>(activity);
        this.adapter = adapter;
        this.client = client;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        nvps = new ContentValues();
        nvps.put("LOGIN", MyApplication.getInstance().getLogin());
        nvps.put("action", "get");
        nvps.put("type", "credits");
        nvps.put("client", String.valueOf(client.getId()));

        // Emptying the list first means the final notifyDataSetChanged shows no old credits when
        // this run fails or returns nothing.
        adapter.setList(new JSONArray());
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        MyHttpConnection conn = new MyHttpConnection(activity.get());
        return  conn.launchURLRequest("https://www.pos-service.example/api.php",nvps);
    }

    @Override
    protected void onPostExecute(JSONObject json){
        super.onPostExecute(json);
        if(json != null) {
            try {
                Debug.d(TAG, json.toString());
                // Expected shape is {"list":[{"list":[...]}]}; only the first outer element's
                // inner array is used, and an empty outer array leaves the list cleared in
                // onPreExecute.
                if(json.getJSONArray("list").length() != 0) {
                    adapter.setList(json.getJSONArray("list").getJSONObject(0).getJSONArray("list"));
                }

            } catch (JSONException e) {
                // activity.get() returns null once the activity is collected; no toast then.
                Activity act = activity.get();
                if (act != null) {
                    Toast.makeText(act.getApplicationContext(), act.getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
                }
                Debug.e(TAG, "JSONException : "+e.getMessage());
            }
        }else {
            // A null reply is reported as a connection error rather than a retry.
            Activity act = activity.get();
            if (act != null) {
                Toast.makeText(act.getApplicationContext(), act.getString(R.string.error_internet_ok), Toast.LENGTH_SHORT).show();
            }
        }
        adapter.notifyDataSetChanged();
    }
}
