/*
 * Shows a product's name, its base price with the account currency symbol, its description and its
 * stock level. The description always comes from a product request. The stock comes from a remote
 * stocks request when the merchant account has the stock option; otherwise it comes from the local
 * database when local stock is enabled, and otherwise the stock section is hidden. Both requests
 * run without a progress dialog and fill their views when they return. The constructor never calls
 * show().
 */
package com.evvador.dialogs;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Orderable;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.stock.StockDetail;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.StockUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductStateDialog extends MyDialog {

    public static final String TAG = "ProductStateDialog";
    private final Context ctx;
    private final Orderable orderable;
    private final LinearLayout linearLayoutDescription;
    private final TextView textViewDescription;
    private final TextView textViewStock;

    public ProductStateDialog(final Orderable orderable, NoteTicket noteTicket, final Context ctx) {
        super(ctx, View.inflate(ctx, R.layout.dialog_product_state, null), R.string.valid, R.string.back, R.string.back);

        this.ctx = ctx;
        this.orderable = orderable;

        this.setTitle(orderable.getName());
        this.setSubTitle(Tools.roundDecimals(ctx, orderable.getBasePrice()) + MerchantAccount.Companion.getInstance().currency.getSymbol());

        linearLayoutDescription = (LinearLayout) getView().findViewById(R.id.linearLayoutDescription);
        textViewDescription = (TextView) getView().findViewById(R.id.textViewDescription);

        LinearLayout linearLayoutStock = (LinearLayout) getView().findViewById(R.id.linearLayoutStock);
        textViewStock = (TextView) getView().findViewById(R.id.textViewStock);


        // The result goes to handleProduct. A JSONException there is only logged, which leaves the
        // description view as the layout set it.
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    handleProduct(result);
                } catch (JSONException e) {
                    Debug.e("ApiFulleAppsAsyncTask", "JSONException = " + e.getMessage());
                }
            }

            @Override
            public void onError() {

            }
        }.executeRoutine(new ApiFulleApps(ctx).getProduct(orderable.getId(), new JSONObject()), null);

        // The sources are tried in this order: the remote stock option first, then the local stock
        // setting. Only one source ever fills the stock text.
        if(MerchantAccount.Companion.getInstance().hasStockOption()) {
            new ApiFulleAppsAsyncTask(ctx) {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        handleStockProduct(result);
                    } catch (JSONException e) {
                        Debug.e("ApiFulleAppsAsyncTask", "JSONException = " + e.getMessage());
                    }
                }

                @Override
                public void onError() {

                }
            }.executeRoutine(new ApiFulleApps(ctx).getStocks(MyApplication.getPointOfSaleInfos().getId(), orderable.getId(), false, false), null);
        } else if(StockUtility.isEnabledLocal(ctx)) {

            // A null detail means there is no local stock row for this product, so the section is
            // hidden instead of showing a value.
            StockDetail stockDetail = MyApplication.getInstance().getDatabase().stockModelHelper.getStockForProduct(orderable.getId(), noteTicket, true);

            if(stockDetail != null) {
                setStockText(stockDetail.getQuantity());
            } else {
                linearLayoutStock.setVisibility(View.GONE);
            }

        } else {
            linearLayoutStock.setVisibility(View.GONE);
        }

        setPositiveListener(v -> dismiss());
        setNegativeVisibility(View.GONE);
    }

    private JSONObject getProduct() {

        MyHttpConnection httpConnection = new MyHttpConnection(ctx);

        return httpConnection.apiFulleApps(ctx, "GET", "/products/" + orderable.getId(), new JSONObject());
    }

    /**
     * A null result shows the connection-error string, and an empty list shows "-". In both cases
     * the visibility of the description section is left unchanged. An empty description hides the
     * whole section, while any other description is rendered as HTML through Html.fromHtml.
     */
    private void handleProduct(JSONObject result) throws JSONException {

        Debug.d(TAG, "result = " + result);

        if(result == null) {
            textViewDescription.setText(ctx.getString(R.string.error_internet_ok));
            return;
        }

        if(result.getJSONArray("list").length() == 0) {
            textViewDescription.setText("-");
            return;
        }

        String description = result.getJSONArray("list").getJSONObject(0).getString("description");


        if(description.isEmpty()) {
            linearLayoutDescription.setVisibility(View.GONE);
        } else {
            linearLayoutDescription.setVisibility(View.VISIBLE);
            textViewDescription.setText(Html.fromHtml(description));
        }

    }

    /**
     * Follows the same null and empty-list handling as handleProduct, but for the stock text.
     * Otherwise it reads the "stock" string of the first list entry and parses it as a float.
     */
    private void handleStockProduct(JSONObject result) throws JSONException {

        Debug.d(TAG, "result = " + result);

        if(result == null) {
            textViewStock.setText(ctx.getString(R.string.error_internet_ok));
            return;
        }

        if(result.getJSONArray("list").length() == 0) {
            textViewStock.setText("-");
            return;
        }

        setStockText(Float.parseFloat(result.getJSONArray("list").getJSONObject(0).getString("stock")));
    }

    /**
     * Whole values are shown without a decimal part, so 5.0 shows as "5" and 2.5 as "2.5". The
     * colour is dark blue only above zero, so zero and negative stock both show in dark red.
     */
    private void setStockText(float stock) {

        Debug.d(TAG, "setStockText = " + stock);

        if ((int) stock == stock) {
            textViewStock.setText(String.valueOf((int) stock));
        } else {
            textViewStock.setText(String.valueOf(stock));
        }

        try {
            if (stock > 0)
                textViewStock.setTextColor(ctx.getResources().getColor(R.color.dark_blue));
            else
                textViewStock.setTextColor(ctx.getResources().getColor(R.color.dark_red));
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }
}
