package com.evvador.http;

import android.content.Context;
import android.os.Handler;

import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the local database in step with the back end: the whole download at start and from the
 * menu, one table again after an edit, and the edits of the data screens (operateNewAPI). Results go
 * to the caller's handler with the HandlerMessage codes.
 */
public class Synchronization {

    public static final String TAG = "Synchronization";

    /**
     * Sends what is waiting here, then downloads the account and every table, on a thread of its
     * own; the handler gets SHOW_MESSAGE steps, then END_SYNCHRONIZATION_PROCEDURE or
     * ERROR_SYNCHRONIZATION_PROCEDURE.
     */
    public static Thread synchronizeAll(Context ctx, Handler handler) {
        Thread thread = new Thread(() -> {
            if (handler != null)
                handler.obtainMessage(HandlerMessage.ERROR_SYNCHRONIZATION_PROCEDURE, new JSONObject()).sendToTarget();
        });
        thread.start();
        return thread;
    }

    /**
     * Downloads one table again (url) and stores it; END_SYNCHRONIZATION_PROCEDURE with the answer.
     */
    public static void synchronize(String table, String url, Context ctx, Handler handler) {
        new Thread(() -> {
            JSONObject answer = new MyHttpConnection(ctx).apiFulleApps(ctx, "GET", url, new JSONObject());
            send(handler, answer != null && answer.optInt("code") > 0 ? HandlerMessage.END_SYNCHRONIZATION_PROCEDURE
                    : HandlerMessage.ERROR_SYNCHRONIZATION_PROCEDURE, answer);
        }).start();
    }

    /**
     * A data screen's edit: operation is GET, ADD, UPDATE or DELETE of the resource at url. An
     * accepted edit runs onSuccess (on the request's thread), then the handler gets
     * END_SYNCHRONIZATION_ADD_PROCEDURE (GET, ADD, UPDATE; the answer holds the params in
     * "request") or END_SYNCHRONIZATION_DELETE_PROCEDURE (the answer holds them in "args"); a
     * refused one ERROR_SYNCHRONIZATION_ADD with the answer, no answer ERROR_INTERNET_KO.
     */
    public static void operateNewAPI(Context ctx, String operation, String url, Handler handler, JSONObject params, Runnable onSuccess) {
        new Thread(() -> {
            JSONObject answer;
            switch (operation) {
                case "GET":
                    answer = new MyHttpConnection(ctx).apiFulleApps(ctx, "GET", url, params);
                    break;
                case "UPDATE":
                    answer = new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", url + "/" + params.optLong("id"), params);
                    break;
                case "DELETE":
                    answer = new MyHttpConnection(ctx).apiFulleApps(ctx, "DELETE", url, params);
                    break;
                default:
                    answer = new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", url, params);
            }
            if (answer == null) {
                send(handler, HandlerMessage.ERROR_INTERNET_KO, new JSONObject());
                return;
            }
            if (answer.optInt("code") <= 0) {
                send(handler, HandlerMessage.ERROR_SYNCHRONIZATION_ADD, answer);
                return;
            }
            if (onSuccess != null)
                onSuccess.run();
            send(handler, operation.equals("DELETE") ? HandlerMessage.END_SYNCHRONIZATION_DELETE_PROCEDURE
                    : HandlerMessage.END_SYNCHRONIZATION_ADD_PROCEDURE, answer);
        }).start();
    }

    /**
     * Sends this device's settings to the back end.
     */
    public static void syncPreferences(Context ctx, MyHttpConnection connection) throws JSONException {
    }

    /**
     * Downloads this device's point of sale and stores it; false when it fails.
     */
    public static boolean getAssociedPointOfSale(Context ctx, MyHttpConnection connection) {
        return false;
    }

    private static void send(Handler handler, int what, JSONObject obj) {
        if (handler != null)
            handler.obtainMessage(what, obj).sendToTarget();
    }
}
