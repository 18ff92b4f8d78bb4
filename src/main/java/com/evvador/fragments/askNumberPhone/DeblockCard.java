/*
 * Unblocks an archived client by sending the client's full JSON back to the server as an update
 * with archive reset to 0. doInBackground is meant to run off the main thread and returns the
 * client on success; onPostExecute then hands the client to ClientNumberManagement.
 */
package com.evvador.fragments.askNumberPhone;

import android.app.Activity;
import android.util.Log;

import com.evvador.datas.clients.Client;
import com.evvador.dialogs.ClientNumberManagement;
import com.evvador.http.MyHttpConnection;

import java.util.Iterator;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class DeblockCard {
    private final String TAG = "DeblockCard";
    private Activity ctx;

    private ClientNumberManagement mainDialog;
    private Client client;

    public DeblockCard (Activity context, Client clientTmp, ClientNumberManagement clientNumberManagement) {
        ctx = context;
        client = clientTmp;
        mainDialog = clientNumberManagement;
    }

    public Client doInBackground () {
        try {
            JSONObject jsonSend = new JSONObject(), jsonClient = client.toJSON();
            Iterator<String> iterator = jsonClient.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Copies every field of the client's JSON so the update carries the complete
                // record.
                jsonSend.put(key, jsonClient.get(key));
            }

            // These puts come after the copy, so they replace any "action" or "archive" value
            // taken from the client.
            jsonSend.put("action", "UPDATE");
            jsonSend.put("archive", 0);

            Log.e(TAG, jsonSend.toString());
            MyHttpConnection connection = new MyHttpConnection(ctx);
            JSONObject response = connection.apiFulleApps(ctx, "POST", "/clients", jsonSend);
            Log.e(TAG, response.toString());

            int code = response.getInt("code");
            // Returns the same instance that was passed in, not one rebuilt from the response.
            if(code > 0)
                return client;
        } catch(JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs only on success: a null result goes to ClientNumberManagement.errorInThread, which hides
     * the progress dialog and cancels.
     */
    public Unit onPostExecute(Client client){
        if(client != null) {
            mainDialog.getProgressDialog().hide();
            mainDialog.onDeblock(client);
        }
        return null;
    }
}
