/*
 * Posts, in the background, a notification event for one record at the current point of sale, then
 * hands the reply to a subclass through onPostRequest.
 */
package com.evvador.asynctask;

import android.content.Context;

import com.evvador.asynctask.coroutines.Observable;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateNotificationsTask {
    public static final String TAG = "UpdateNotificationsTask";
    private long idEvent;
    private long id;
    /**
     * Held weakly so the task does not keep the Context alive; get returns null once the Context
     * has been collected.
     */
    private WeakReference<Context> ctx;
    public static final int EVENT_BOOKING = 4;

    public UpdateNotificationsTask(Context context, long idEvent, long id){
        this.idEvent = idEvent;
        this.id = id;
        ctx = new WeakReference<>(context);
    }

    public void execute() {
        // A thrown error is only logged, and onPostRequest is not called in that case.
        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            return null;
        });
    }

    private JSONObject doInBackground() {
        MyHttpConnection connection = new MyHttpConnection(ctx.get());
        JSONObject nvps = new JSONObject();
        try {
            nvps.put("id_data", id);
            nvps.put("id_event", idEvent);
            // The point of sale is read from application-wide state at the moment the request is
            // built.
            nvps.put("id_point_of_sale", MyApplication.getPointOfSaleInfos().getId());
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        return connection.apiFulleApps(ctx.get(), "POST", "/user_notifications", nvps);
    }

    private Unit onPostExecute(JSONObject jsonObject) {
        onPostRequest(jsonObject);
        return null;
    }

    public abstract void onPostRequest(JSONObject jsonObject);
}
