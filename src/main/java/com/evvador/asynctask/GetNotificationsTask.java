/*
 * Fetches user notifications for one event type from the remote API and passes the raw JSON
 * response, possibly null, to the abstract onPostRequest. execute hands doInBackground and
 * onPostExecute to Observable.fromCallable, with an error handler that only logs.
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

public abstract class GetNotificationsTask {

    /**
     * These are values a caller can pass as idEvent, which the request sends unchanged as
     * id_event.
     */
    public static final int EVENT_WEBSHOP = 1;
    public static final int EVENT_BOOKING = 4;
    public static final String TAG = "GetNotificationsTask";

    private final long idEvent;
    private final WeakReference<Context> ctx;

    public GetNotificationsTask(Context ctx, long idEvent) {
        this.idEvent = idEvent;
        this.ctx = new WeakReference<Context>(ctx);
    }

    public void execute() {
        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            return null;
        });
    }

    private JSONObject doInBackground() {
        // Without point-of-sale information no request is made and onPostRequest receives null.
        if(MyApplication.getPointOfSaleInfos() == null)
            return null;

        MyHttpConnection httpServices = new MyHttpConnection(ctx.get());

        JSONObject params = new JSONObject();
        try {
            // Only the first page, of at most 100 notifications, is requested.
            params.put("limit", 100);
            params.put("page", 1);
            params.put("id_event", this.idEvent);
            params.put("id_point_of_sale", MyApplication.getPointOfSaleInfos().getId());
        }
        catch (JSONException e) {
            // A failure here is only logged; the request is still sent with whatever keys were
            // already added.
            Debug.e(TAG, "JSONException " + e.getMessage());
        }

        JSONObject result = httpServices.apiFulleApps(ctx.get(), "GET", "/user_notifications", params);
        return result;
    }

    private Unit onPostExecute(JSONObject jsonObject) {
        this.onPostRequest(jsonObject);
        return null;
    }

    public abstract void onPostRequest(JSONObject jsonObject);
}
