/*
 * Asks the user how much of an order to refund, posts that refund to a collection server, then
 * reloads the order and hands it to the subclass through onValid. The positive button parses the
 * typed amount, caps it at the order total and calls execute. execute shows a progress dialog,
 * stores the amount in toRefund and runs getRefund through Observable.fromCallable. getRefund
 * returns the refund reply and the reloaded order as a two-element list. postExecuteRefund accepts
 * the refund only when its code is 0, may charge processing fees on the part not refunded, and
 * otherwise shows a retry error.
 */
package com.evvador.dialogs;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.evvador.R;
import com.evvador.activities.OrdersActivity;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.Order;
import com.evvador.http.MyHttpConnection;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrderRefundDialog extends MyDialog {

    public static final String TAG = "OrderRefundDialog";
    /** Preference naming the collector's server (scheme://host:port) that replaces its fixed host; see R.string.orders_collect_server. */
    public static final String COLLECT_SERVER = "ORDERS_COLLECT_SERVER";

    private final Order item;
    private final EditText comment;

    /**
     * Written by execute before the request starts and read back in postExecuteRefund to work out
     * the unrefunded remainder that the fees are charged on.
     */
    private float toRefund;

    protected OrderRefundDialog(OrdersActivity activity, Order item) {
        super(
                activity,
                View.inflate(activity, R.layout.dialog_counter_payment_refund, null),
                R.string.valid,
                R.string.back,
                R.string.valid,
                Gravity.CENTER
        );

        setTitle(R.string.refund);

        this.item = item;

        // Amount to refund, prefilled with the order total
        comment = getView().findViewById(R.id.comment);
        // The field is filled with the full order total, so confirming without editing refunds
        // everything.
        comment.setText(String.valueOf(this.item.getTotal()));

        // Button managements
        setNegativeListener(view -> dismiss());
        setPositiveListener(v -> {

            try {
                // Text that is not a number throws here; the catch below logs it and dismisses the
                // dialog without calling onCancel.
                float valueToRefund = Float.parseFloat(comment.getText().toString());

                // Zero or a negative amount goes to onCancel. A larger amount is capped at the
                // order total, so a total of 20 with 25 typed refunds 20.
                if(valueToRefund > 0) {
                    execute(Math.min(valueToRefund, item.getTotal()));
                } else {
                    onCancel();
                }

            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
                dismiss();
            }

        });

    }

    public abstract void onValid(Order order);

    public abstract void onCancel();

    /**
     * The shown code calls this only from the positive button, with an amount already checked to
     * be above zero and at most the order total.
     */
    private void execute(float valueToRefund) {

        Debug.d(TAG, "execute() is called");

        Debug.d(TAG, "valueToRefund = " + (valueToRefund));

        final ProgressDialog progressDialog = new ProgressDialog(getContext(), getContext().getString(R.string.is_handling));
        progressDialog.show();

        toRefund = valueToRefund;

        Observable.Companion.fromCallable(
                () -> {

                    return getRefund(valueToRefund);
                },
                bool -> {

                    // The progress dialog is closed in the result callback before the response is
                    // checked, so an error alert is not hidden behind it.
                    progressDialog.dismiss();

                    postExecuteRefund(bool);

                    return null;
                },
                throwable -> {

                    Debug.e(TAG, "Throwable " + throwable.getMessage());

                    return null;
                }
        );

    }

    private void postExecuteRefund(ArrayList<JSONObject> list) {

        Debug.d(TAG, "postExecuteRefund() is called");

        try {

            // Both replies must be present and the refund reply must carry code 0. A list shorter
            // than two comes from getRefund failing before its second request.
            if(
                    list.size() > 1 &&
                    list.get(0) != null &&
                    list.get(1) != null &&
                    list.get(0).has("code") &&
                    list.get(0).getInt("code") == 0
            ) {

                Debug.d(TAG, list.toString());

                if(list.get(0).has("message")) {
                    Toast.makeText(getContext().getApplicationContext(), list.get(0).getString("message"), Toast.LENGTH_LONG).show();
                }

                // The updated order is the first element of the "list" array in the order reply; a
                // missing array throws JSONException and ends in the retry error.
                JSONObject order = list.get(1).getJSONArray("list").getJSONObject(0);
                Order o = new Order(order.toString());

                Debug.d(TAG, o.toString());

                // Processing fees are charged only when a tax grouping id above zero is stored in
                // local preferences.
                long id_tax_groupping_processing_fees = LocalPreferenceManager
                        .getInstance(getContext())
                        .getLong(LocalPreferenceConstant.TAX_GROUPING_PROCESSING_FEES, 0L);

                if(id_tax_groupping_processing_fees > 0) {

                    try {

                        // For an order of 50 with 30 refunded, fees are generated on 20. A full
                        // refund gives 0, and no fees are generated.
                        float valueToFee = item.getTotal() - toRefund;

                        Debug.d(TAG, "valueToFee = " + valueToFee);

                        if(

                                valueToFee > 0 &&
                                        !Order.generateProcessingFees(getContext(), item, valueToFee)
                        ) {

                            // A fee failure only shows an error: the refund has already gone
                            // through, so onValid is still called below.
                            AlertView.showError(R.string.error_retry, getContext());
                        }

                    } catch (Exception e) {
                        Debug.e(TAG, "Exception " + e.getMessage());
                    }
                }

                onValid(o);

                return;
            }

        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }

        AlertView.showError(R.string.error_retry, getContext());
    }

    private ArrayList<JSONObject> getRefund(float valueToRefund) {

        ArrayList<JSONObject> list = new ArrayList<>();

        JSONObject jData = new JSONObject();

        try {
            // The same order id is sent in the refund body and used in the path of the reload
            // request.
            String uid = item.getString("id");

            jData.put("user_key", MyApplication.getInstance().getLogin());
            jData.put("id_order", uid);

            // Rounded to the nearest cent, so float precision cannot turn 12.34 into 1233.
            int cents = Math.round(valueToRefund * 100);

            jData.put("amount", cents);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, jData.toString());

            Debug.d(TAG, "body = " + jData.toString());

            // The preference value is trimmed; when it is blank the fixed address below is used
            // instead.
            String server = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(COLLECT_SERVER, getContext().getString(R.string.orders_collect_server)).trim();
            list.add(new MyHttpConnection(getContext()).launchURLRequestUNSAFE((server.isEmpty() ? "https://collect.orders-api.example" : server) + "/v1/refundOrder", body, "POST"));

            // The second request reloads the order so that onValid receives its state after the
            // refund.
            list.add(new MyHttpConnection(getContext()).apiFulleApps(getContext(), "GET", "/orders/" + uid, new JSONObject()));

        } catch (Exception e) {
            // On failure the list is returned with only the replies gathered so far, which
            // postExecuteRefund rejects when there are fewer than two.
            Debug.e(TAG, "JSONException " + e.getMessage());
        }

        return list;
    }

}
