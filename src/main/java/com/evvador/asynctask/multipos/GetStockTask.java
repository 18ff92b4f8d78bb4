/*
 * Loads stock levels for a product and hands them to onTaskSuccess as a JSONArray. launch picks
 * one of three sources: the remote API when the merchant account has the stock option, the
 * multipos server over a websocket when this device is a multipos client, and the local stock
 * table otherwise. The websocket and local sources return rows of strings, which convertToJson
 * turns into objects with n_product, stock, minimum_stock and date keys.
 */
package com.evvador.asynctask.multipos;

import android.app.Activity;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetStockTask {

    private static final String TAG = "GetStockTask";

    /**
     * Passed to every source as the only-minimum filter.
     */
    private final boolean onlyMinimum;
    private final boolean showProgress;
    private final long idProduct;
    private ProgressDialog progressDialog;

    /**
     * Shows a progress dialog by default on the API path.
     */
    protected GetStockTask(boolean onlyMinimum, long idProduct) {
        this.onlyMinimum = onlyMinimum;
        this.idProduct = idProduct;
        this.showProgress = true;
    }

    protected GetStockTask(boolean onlyMinimum, long idProduct, boolean showProgress) {
        this.onlyMinimum = onlyMinimum;
        this.idProduct = idProduct;
        this.showProgress = showProgress;
    }

    private JsonObject getStock() {
        JsonObject requestObject = new JsonObject();
        try {
            requestObject.addProperty("action", "get");
            requestObject.addProperty("type", "stock");
            requestObject.addProperty("n_log", MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
            requestObject.addProperty("only_minimum", onlyMinimum);
            requestObject.addProperty("id_product", idProduct);
        } catch (Exception ex) {
            Debug.e(TAG, "Exception " + ex.getMessage());
        }
        return requestObject;
    }

    public void launch(Activity ctx) {
        if (MerchantAccount.Companion.getInstance().hasStockOption()) {
            Debug.d(TAG, "hasStockOption");
            // Without progress, no dialog is created here, and the field, null unless set earlier,
            // is passed to executeRoutine.
            if (showProgress) {
                progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
                progressDialog.show();
            }
            new ApiFulleAppsAsyncTask(ctx) {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // If the reply has no list array, the exception is ignored and neither
                        // onTaskSuccess nor onError runs.
                        JSONArray array = jsonObject.getJSONArray("list");
                        onTaskSuccess(array);
                    } catch (JSONException ignored) {}
                }

                // API errors end here; this task's own onError is not called for them.
                @Override
                public void onError() {
                }
            }.executeRoutine(new ApiFulleApps(ctx).getStocks(MyApplication.getPointOfSaleInfos().getId(), idProduct, true ,onlyMinimum), progressDialog);
        } else if (MultiPosClientService.isMultiposClientActive(ctx)) {
            Debug.d(TAG, "isMultiposClientActive");
            WebSocketTask task = new WebSocketTask(getStock()) {
                @Override
                public void onResponseCallback(JsonObject jsonObject) {
                    ctx.runOnUiThread(() -> {
                        try {
                            // The response list is read as rows of string arrays and then
                            // converted with convertToJson; any failure, including a malformed
                            // row, goes to onError.
                            ArrayList<String[]> informationList = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(jsonObject.getAsJsonObject("response").getAsJsonArray("list").toString(), new TypeToken<ArrayList<String[]>>() {
                            }.getType());
                            onTaskSuccess(convertToJson(informationList));
                        } catch (Exception ex) {
                            Debug.e(TAG, "Exception " + ex.getMessage());
                            onError();
                        }
                    });
                }
            };
            // When the client service is not available, the request is not sent and no callback
            // runs.
            if (MyApplication.getInstance().getMultiposClientservice() != null) {
                MyApplication.getInstance().getMultiposClientservice().sendTask(ctx.getApplicationContext(), task);
            }
        } else {
            Debug.d(TAG, "doInBackgroundStock");
            // A null list from the database gives no callback.
            Observable.Companion.fromCallable(this::doInBackgroundStock, list -> {
                if (list != null)
                    onTaskSuccess(convertToJson(list));
                return null;
            });
        }
    }

    /**
     * Each row needs at least nine entries: index 0 goes to n_product, 1 to stock, 7 to
     * minimum_stock and 8 to date, while id_product and archive are always 0. For example, a row
     * with "4.5" at index 1 and "2" at index 7 yields stock 4.5 and minimum_stock 2.0.
     */
    public static JSONArray convertToJson(ArrayList<String[]> stockList) {
        JSONArray jsonArray = new JSONArray();
        for(int index = 0 ; index  < stockList.size() ; index++) {
            String[] stock = stockList.get(index);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("n_product", stock[0]);
                jsonObject.put("id_product", 0);
                jsonObject.put("date", stock[8]);
                // Float.valueOf throws NumberFormatException on a non-numeric value, which this
                // JSONException catch does not handle.
                jsonObject.put("minimum_stock", Float.valueOf(stock[7]));
                jsonObject.put("stock", Float.valueOf(stock[1]));
                jsonObject.put("archive", 0);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                Debug.e(TAG, e.getMessage());
            }
        }
        return jsonArray;
    }

    private ArrayList<String[]> doInBackgroundStock() {
        // This call uses this task's idProduct.
        return MyApplication.getInstance().getDatabase().stockModelHelper.getCurrent(onlyMinimum, idProduct, false);
    }

    public abstract void onTaskSuccess(JSONArray array);
    public abstract void onError();
}
