/*
 * Fetches one order by id from the remote API, stores it in the local webshop order table and
 * passes it to the abstract onPostRequest. execute hands doInBackground and onPostExecute to
 * Observable.fromCallable, with an error handler that only logs.
 */
package com.evvador.asynctask;

import android.content.Context;

import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.Order;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetOrderTask {

    public static final String TAG = "GetOrderTask";

    private final long idOrder;

    private final WeakReference<Context> ctx;

    public GetOrderTask(Context ctx, long idOrder) {
        this.idOrder = idOrder;
        this.ctx = new WeakReference<Context>(ctx);
    }

    public void execute() {
        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            return null;
        });
    }

    private JSONObject doInBackground() {
        MyHttpConnection httpServices = new MyHttpConnection(ctx.get());

        JSONObject params = new JSONObject();
        // The id forms the path: for example, idOrder 7 requests "/orders/7".
        return httpServices.apiFulleApps(ctx.get(), "GET", "/orders/" + this.idOrder, params);
    }

    private Unit onPostExecute(JSONObject json) {
        Debug.d(TAG, "onPostExecute() is called");
        if(json != null){
            try {
                // Only the first entry of "list" is used; an empty list makes getJSONObject(0)
                // throw JSONException, which leads to onPostRequest(null).
                Order order = new Order(json.getJSONArray("list").getJSONObject(0).toString());
                // The order is inserted locally before the subclass sees it.
                MyApplication.getInstance().getDatabase().webshopOrderHelper.insert(order);
                if(Debug.debug) {
                    Debug.text(TAG, json.toString());
                }
                this.onPostRequest(order);
                return null;
            } catch (JSONException e) {
                Debug.d(TAG, "JSONException " + e.getMessage());
            }
        }

        // Reached for a null response or any parse failure.
        this.onPostRequest(null);
        return null;
    }

    public abstract void onPostRequest(Order order);
}
