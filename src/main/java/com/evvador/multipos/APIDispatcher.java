package com.evvador.multipos;

import android.content.Context;

import com.evvador.multipos.api.ThemeManager;
import com.evvador.utility.Debug;

import org.java_websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the requests of the multi-POS server that its own switch does not handle, by the
 * request's "type" (the managers of multipos.api). An unknown type gets an error answer.
 */
public class APIDispatcher {

    private static final String TAG = "APIDispatcher";

    private final Context ctx;

    public APIDispatcher(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Returns the manager's answer. When the type is not handled or the manager returns null, it
     * returns an error with code -5 that echoes the request.
     */
    public JSONObject get(WebSocket conn, JSONObject request) throws JSONException {
        Debug.d(TAG, "get() is called / " + request);
        JSONObject response = null;
        // optString gives "" for a missing type, which matches nothing and leads to the error
        // answer.
        if ("theme".equals(request.optString("type"))) {
            response = new ThemeManager(ctx).execute(request);
        }
        if (response == null) {
            JSONObject error = new JSONObject();
            error.put("code", -5);
            error.put("message", "ERR_UNKNOWN_REQUEST");
            response = new JSONObject();
            response.put("request", request);
            response.put("error", error);
        }
        return response;
    }
}
