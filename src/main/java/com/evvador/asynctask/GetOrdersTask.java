/*
 * Searches orders on the remote API by date, hour, level, sale method and an optional reference.
 * Each returned order is stored in the local webshop order table, and the list goes to the
 * abstract onSuccess. execute builds the request parameters and runs them through
 * ApiFulleAppsAsyncTask together with the progress dialog; that task's onSuccess calls
 * onPostExecute, which parses the response. The shorter constructor delegates to the longer one
 * with scanMode and forceScan both false.
 */
package com.evvador.asynctask;

import android.content.Context;

import com.evvador.datas.Order;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.http.api.ApiFulleAppsRequest;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetOrdersTask {

    public static final String TAG = "GetOrdersTask";

    private final WeakReference<Context> ctx;

    private final ProgressDialog progressDialog;

    private final String fromDate;

    private final String toDate;

    private final String fromHour;

    private final String toHour;

    private final String levels;

    private final String saleMethods;

    private final String reference;

    private final boolean scanMode;

    private final boolean forceScan;

    protected GetOrdersTask(Context context, String fromDate, String toDate, String fromHour, String toHour, String levels, String saleMethods, String reference) {
        this(context, fromDate, toDate, fromHour, toHour, levels, saleMethods, reference, false, false);
    }

    protected GetOrdersTask(Context ctx, String fromDate, String toDate, String fromHour, String toHour, String levels, String saleMethods, String reference, boolean scanMode, boolean forceScan) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.fromHour = fromHour;
        this.toHour = toHour;
        this.levels = levels;
        this.saleMethods = saleMethods;
        this.reference = reference;
        this.scanMode = scanMode;
        this.forceScan = forceScan;
        this.ctx = new WeakReference<Context>(ctx);
        this.progressDialog = new ProgressDialog(ctx, null);
    }

    public void execute() {
        JSONObject nvps = new JSONObject();
        try {
            nvps.put("from_date", fromDate);
            nvps.put("to_date", toDate);
            nvps.put("from_hour", fromHour);
            nvps.put("to_hour", toHour);
            nvps.put("ids_order_level", levels);
            nvps.put("ids_sale_method", saleMethods);
            // The scan flags are sent only when true, as 1; a false flag leaves the key out rather
            // than sending 0.
            if(this.scanMode) {
                nvps.put("scan_mode", 1);
            }
            if(this.forceScan) {
                nvps.put("force_scan", 1);
            }
            // A null reference leaves the search key out of the request.
            if(reference != null) {
                nvps.put("search", reference);
            }
        }
        catch (JSONException e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        (new ApiFulleAppsAsyncTask(this.ctx.get()) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                GetOrdersTask.this.onPostExecute(jsonObject);
            }

            @Override
            public void onError() {

            }
        }).executeRoutine(new ApiFulleAppsRequest("GET", "/orders", nvps), this.progressDialog);
    }

    private void onPostExecute(JSONObject json) {
        String search = "";
        try {
            // The search term is read back from request.search in the response and defaults to ""
            // when absent, so onSuccess reports what the server echoed rather than the local
            // reference.
            search = json.getJSONObject("request").getString("search");
        }
        catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        try {
            ArrayList<Order> result = new ArrayList<>();

            JSONArray jsonArrayOrders = json.getJSONArray("list");
            Order order;
            for(int i = 0; i < jsonArrayOrders.length(); i++) {

                // Each entry is parsed twice: one Order is inserted locally, and a separate Order
                // built from the same JSON goes into the result list.
                order = new Order(jsonArrayOrders.getJSONObject(i).toString());
                MyApplication.getInstance().getDatabase().webshopOrderHelper.insert(order);

                result.add(new Order(jsonArrayOrders.getJSONObject(i).toString()));
            }

            this.onSuccess(result, search);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public abstract void onSuccess(ArrayList<Order> result, String search);
}
