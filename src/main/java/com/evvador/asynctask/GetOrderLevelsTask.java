/*
 * Fetches the levels of one order from the remote API and passes the "list" array of the response
 * to the abstract onPostRequest. execute hands doInBackground and onPostExecute to
 * Observable.fromCallable.
 */
package com.evvador.asynctask;

import android.content.Context;

import com.evvador.asynctask.coroutines.Observable;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetOrderLevelsTask {

    public static final String TAG = "GetOrderLevelsTask";

    private final long idOrder;

    private final WeakReference<Context> ctx;

    public GetOrderLevelsTask(Context ctx, long idOrder) {
        this.idOrder = idOrder;
        this.ctx = new WeakReference<Context>(ctx);
    }

    public void execute() {
        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
    }

    protected JSONObject doInBackground(JSONObject... args) {
        MyHttpConnection httpServices = new MyHttpConnection(ctx.get());

        JSONObject params = new JSONObject();
        // The order id forms the path: for example, idOrder 42 requests "/orders/level/42" with an
        // empty parameter object.
        return httpServices.apiFulleApps(ctx.get(), "GET", "/orders/level/" + this.idOrder, params);
    }

    protected Unit onPostExecute(JSONObject json) {
        Debug.d(TAG, "onPostExecute() is called");
        // onPostRequest is called once per response: with the array on success, or with null when
        // the response is null or has no "list" array.
        if(json != null){
            try {
                this.onPostRequest(json.getJSONArray("list"));
                return null;
            } catch (JSONException e) {
                Debug.d(TAG, "JSONException " + e.getMessage());
            }
        }

        this.onPostRequest(null);
        return null;
    }

    public abstract void onPostRequest(JSONArray jsonArray);
}
