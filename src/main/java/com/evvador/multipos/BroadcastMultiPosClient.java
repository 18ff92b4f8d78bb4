/*
 * Receives multipos broadcasts whose "json" extra holds a request, an optional response and an
 * optional error, and turns each one into a callback on the supplied interface. Every broadcast
 * first calls onMultiposHandling(false). An error object wins over any action; otherwise the
 * request's action and type pick the callback. A register reply is checked against a hard-coded
 * version 16 and against the stored login and point-of-sale id before registration is reported,
 * and an accepted registration is written to the tracing log.
 */
package com.evvador.multipos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvador.R;
import com.evvador.activities.BroadcastMultiPosClientInterface;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;

public class BroadcastMultiPosClient extends BroadcastReceiver {

    public static final String TAG = "BroadcastMultiPosClient";

    /**
     * Negative codes passed to onMultiposClientError. This class itself sends only
     * ERR_FAILED_TO_CONNECT and ERR_NOT_SAME_MULTIPOS_VERSION, while error replies pass on the
     * code from their own payload.
     */
    public static final int ERR_FAILED_TO_CONNECT = -1;
    public static final int ERR_TOO_MANY_CONNECTIONS = -2;
    public static final int ERR_UNKNOW_DEVICE = -3;
    public static final int ERR_INVALID_DATA = -4;
    public static final int ERR_SERVICE_CLOSED = -5;
    public static final int ERR_SERVICE_EXCEEDED = -6;
    public static final int ERR_NOT_SAME_MULTIPOS_VERSION = -7;


    /**
     * The only receiver of every outcome; it is set once in the constructor and used on each
     * broadcast.
     */
    private final BroadcastMultiPosClientInterface broadcastMultiPosInterface;


    public BroadcastMultiPosClient(Activity pActivity, BroadcastMultiPosClientInterface broadcastMultiPosInterface) {
        Debug.d(TAG, "BroadcastMultiPosClient is called");
        this.broadcastMultiPosInterface = broadcastMultiPosInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.d(TAG, "onReceive multiPosClientService is called");
        String json = intent.getStringExtra("json");

        Debug.d(TAG, intent.getStringExtra("json"));

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        JsonElement jsonElement = gson.fromJson(json, JsonElement.class);
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // Read before the error check so every later branch can test action and type; an error
        // reply is handled before this object is used.
        JsonObject jsonObjectRequest = jsonObject.getAsJsonObject("request");

        // Sent for every broadcast, errors included, before any outcome callback.
        broadcastMultiPosInterface.onMultiposHandling(false);

        // An error object skips all action handling and passes the payload's code and message
        // straight through.
        if (jsonObject.has("error")) {
            JsonObject jsonError = jsonObject.getAsJsonObject("error");
            broadcastMultiPosInterface.onMultiposClientError(jsonError.get("code").getAsInt(), jsonError.get("message").getAsString());
        } else if (jsonObjectRequest.get("action").getAsString().equals("register")) {

            // On a besoin de valider les informations
            String login = jsonObject.getAsJsonObject("response").get("login").getAsString();
            // Both values come from the register reply's response object and are reported back
            // unchanged on success.
            long idPOS = jsonObject.getAsJsonObject("response").get("id_point_of_sale").getAsLong();

            Debug.d(TAG, "login  = " + login);
            Debug.d(TAG, "id_point_of_sale  = " + idPOS);

            try {
                // The int is widened to long. If version_code is missing, this line throws and the
                // catch only logs it, so the reply goes on to the login check. Only a value other
                // than 16 stops registration: for example, 15 gives the not-same-version error
                // with 15 and 16 formatted into the message.
                long version = jsonObject.getAsJsonObject("response").get("version_code").getAsInt();
                Debug.d(TAG, "versionCode  = " + version);
                if(version != 16L) {
                    broadcastMultiPosInterface.onMultiposClientError(ERR_NOT_SAME_MULTIPOS_VERSION, String.format(context.getString(R.string.multipos_not_same_version),
                            String.valueOf(version),
                           String.valueOf(16)));
                    return;
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception "+e.getMessage());
            }

            try {
                Debug.d(TAG, "l_login  = " + MyApplication.getInstance().getLogin());
                Debug.d(TAG, "l_id_point_of_sale  = " + MyApplication.getPointOfSaleInfos().getId());

                // Registration is refused unless the stored login is "-99" or both login and
                // point-of-sale id match the reply. For example, the same login with local id 3
                // and reply id 4 is refused with ERR_FAILED_TO_CONNECT.
                if(!MyApplication.getInstance().getLogin().equals("-99") && !(MyApplication.getInstance().getLogin().equals(login) && idPOS == MyApplication.getPointOfSaleInfos().getId())) {
                        broadcastMultiPosInterface.onMultiposClientError(ERR_FAILED_TO_CONNECT, context.getString(R.string.multipos_not_same_pos));
                } else {
                    try {
                        // The tracing entry stores the ENABLE_SHARED_NOTE_IP preference as data_1,
                        // or an empty string when it is unset. A failure here is only logged and
                        // does not block the registered callback.
                        HashMap<String, String> h = new HashMap<>();
                        h.put("data_1", LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_IP, ""));
                        MyApplication.getInstance().getTracing().addCustomOperation(context, CustomEvents.MULTIPOS_CLIENT_START, TracingDatabaseManager.getJsonLine(context, CustomEvents.MULTIPOS_CLIENT_START, h).toString());
                    } catch (Exception e) {
                        Debug.e(TAG, "Exception "+e.getMessage());
                    }

                    broadcastMultiPosInterface.onMultiposClientRegistered(login, idPOS);
                }
            } catch (Exception e) {
                broadcastMultiPosInterface.onMultiposClientRegistered(login, idPOS);
            }

        } else if (jsonObjectRequest.get("action").getAsString().equals("add") && jsonObjectRequest.get("type").getAsString().equals("message")) {
            // Here response is read as a plain string, not as the object that register uses.
            broadcastMultiPosInterface.onMultiposClientMessage(jsonObject.get("response").getAsString());
        }
        else if (jsonObjectRequest.get("action").getAsString().equals("update") && jsonObjectRequest.get("type").getAsString().equals("sync")) {
            Debug.d(TAG, "sync");
            broadcastMultiPosInterface.onMultiposClientSync();
        } else if (jsonObjectRequest.get("action").getAsString().equals("update") && jsonObjectRequest.get("type").getAsString().equals("sync_printers")) {
            Debug.d(TAG, "sync_printers");
            broadcastMultiPosInterface.onMultiposClientPrintersSync();
        } else if (jsonObjectRequest.get("action").getAsString().equals("update") && jsonObjectRequest.get("type").getAsString().equals("sync_settings")) {
            Debug.d(TAG, "sync_settings");
            broadcastMultiPosInterface.onMultiposClientSettingsSync();
        } else if (jsonObjectRequest.get("action").getAsString().equals("update") && jsonObjectRequest.get("type").getAsString().equals("notify_notes")) {
            Debug.d(TAG, "notify_notes");
            broadcastMultiPosInterface.onMultiposClientNotifyNotes();
        }
        else if (jsonObjectRequest.get("action").getAsString().equals("update") && jsonObjectRequest.get("type").getAsString().equals("lock")) {
            Debug.d(TAG, "lock");
            // The note id and lock state come from the request object, not from response. An
            // action and type pair that matches none of these branches gets no callback beyond
            // onMultiposHandling(false).
            broadcastMultiPosInterface.onMultiposClientLockNote(jsonObjectRequest.get("id_note").getAsLong(),  jsonObjectRequest.get("locked").getAsBoolean());
        }
    }
}
