/*
 * Requests order details for a date and hour range from the remote API and passes the JSON result
 * to the abstract onSuccess. execute first builds the nvps parameters, then shows a progress
 * dialog and hands doInBackground and onPostExecute to Observable.fromCallable. doInBackground
 * reads nvps, so it relies on execute having built it first. onPostExecute dismisses the dialog
 * before calling onSuccess.
 */
package com.evvador.asynctask;

import android.content.Context;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetOrderDetailsTask {

    public static final String TAG = "GetOrderDetailsTask";

    private String fromDate;

    private String toDate;

    private String fromHour;

    private String toHour;

    private boolean groupDetail;

    /**
     * Sent unchanged as ids_order_level and ids_sale_method, in whatever format the caller
     * supplies.
     */
    private String levels, saleMethods;

    /**
     * Rebuilt as a new object on each execute call and read by doInBackground.
     */
    private JSONObject nvps;

    private WeakReference<Context> ctx;

    private ProgressDialog progressDialog;

    protected GetOrderDetailsTask(Context ctx, String fromDate, String toDate, String fromHour, String toHour, String levels, String saleMethods, boolean groupProduct) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.fromHour = fromHour;
        this.toHour = toHour;
        this.groupDetail = groupProduct;
        this.levels = levels;
        this.saleMethods = saleMethods;
        this.ctx = new WeakReference<Context>(ctx);
        this.progressDialog = new ProgressDialog(ctx, null);
    }

    public void execute() {
        nvps = new JSONObject();
        try {
            nvps.put("from_date", fromDate);
            nvps.put("to_date", toDate);
            nvps.put("from_hour", fromHour);
            nvps.put("to_hour", toHour);
            nvps.put("ids_order_level", levels);
            nvps.put("ids_sale_method", saleMethods);
            // The boolean is sent as 1 or 0; for example, groupProduct true gives group_detail 1.
            nvps.put("group_detail", (groupDetail ? 1 : 0));
            Debug.e(TAG, "nvps " + nvps.toString());
        }
        catch (JSONException e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        this.progressDialog.setTitle(this.ctx.get().getString(R.string.is_handling));
        this.progressDialog.show();

        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
    }

    protected JSONObject doInBackground() {
        MyHttpConnection httpServices = new MyHttpConnection(ctx.get());
        return httpServices.apiFulleApps(this.ctx.get(), "GET", "/order_details", nvps);
    }

    protected Unit onPostExecute(JSONObject result) {
        this.progressDialog.dismiss();
        // result is forwarded exactly as apiFulleApps returned it, with no null check.
        this.onSuccess(result);
        return null;
    }

    public abstract void onSuccess(JSONObject result);
}
