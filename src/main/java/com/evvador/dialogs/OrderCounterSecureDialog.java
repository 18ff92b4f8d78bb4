/*
 * Asks the user for an amount to capture against an order that carries an earlier charge, showing
 * that charge's total, then sends a capture request. The dialog reads the total in cents from the
 * order JSON, and the positive button parses the typed text as a float and starts CaptureOrderTask
 * when it is above zero. The task shows a progress dialog, hands the request to Observable, and on
 * completion toasts any server message; it runs the callback, which calls onValid, only when the
 * response code is 0.
 */
package com.evvador.dialogs;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.activities.OrdersActivity;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.http.MyHttpConnection;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement onValid, which receives the amount once the server reports code 0.
 */
public abstract class OrderCounterSecureDialog extends MyDialog {
    public static final String TAG = "OrderCounterSecureDialog";
    /**
     * Text field whose content is parsed as the amount to capture.
     */
    private final EditText comment;

    protected OrderCounterSecureDialog(OrdersActivity activity, JSONObject originalOrder) {

        super(activity, View.inflate(activity, R.layout.dialog_counter_payment_secure, null), R.string.valid, R.string.back, R.string.valid, Gravity.CENTER);
        setTitle(R.string.counter_payment_secure);

        comment = getView().findViewById(R.id.comment);
        TextView totalTextView = getView().findViewById(R.id.enter_amount_to_take_des);

        // The charge amount is in cents, so it is divided by 100 before Tools.roundDecimals
        // formats it and the merchant currency symbol is appended; "1250" becomes 12.5 before
        // formatting. A missing charge object or amount only logs and leaves the text unset.
        try {
            totalTextView.setText(String.format(activity.getString(R.string.enter_amount_to_take_des), Tools.roundDecimals(activity, Float.valueOf(originalOrder.getJSONObject("stripe_charge").getString("amount")) / 100f)+ MerchantAccount.Companion.getInstance().currency.getSymbol()));
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException "+e.getMessage());
        }

        setNegativeListener(view -> dismiss());

        // Non-numeric text makes Float.valueOf throw, which is logged and dismisses the dialog;
        // zero or a negative value does nothing and keeps it open. A positive value starts the
        // capture without dismissing the dialog.
        setPositiveListener(view -> {
            try {
                float valueToCapture;
                valueToCapture = Float.valueOf(comment.getText().toString());
                if(valueToCapture > 0f) {
                    new CaptureOrderTask(activity, MyApplication.getInstance().getLogin(), originalOrder, valueToCapture, new Runnable() {
                        @Override
                        public void run() {
                            onValid(valueToCapture);
                        }
                    }).execute();
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception "+e.getMessage());
                dismiss();
            }
        });
    }

    public abstract void onValid(float valueToCapture);

    /**
     * Runs one capture request, holding the activity through a WeakReference so the pending
     * request does not keep it reachable.
     */
    public static class CaptureOrderTask {
        public static final String TAG = "CaptureOrderTask";
        private final WeakReference<OrdersActivity> activity;
        private final JSONObject originalOrder;
        private final Runnable runnable;
        private final String uid;
        private final ProgressDialog progressDialog;
        private final float valueToCapture;

        CaptureOrderTask(OrdersActivity _activity, String _uid, JSONObject originalOrder, float valueToCapture, Runnable runnable) {
            Debug.d(TAG, "CaptureOrderTask is called");
            this.originalOrder = originalOrder;
            this.runnable = runnable;
            this.valueToCapture = valueToCapture;
            activity = new WeakReference<>(_activity);
            uid = _uid;
            progressDialog = new ProgressDialog(_activity, _activity.getString(R.string.is_handling));
        }

        /**
         * The progress dialog is shown here and dismissed only in onPostExecute, which
         * Observable.fromCallable receives as the handler for doInBackground's result.
         */
        protected void execute() {
            progressDialog.show();
            Observable.Companion.fromCallable(() -> doInBackground(), this::onPostExecute);
        }

        /**
         * The varargs parameter is never read. A JSONException while building the body returns
         * null, which onPostExecute treats as no response.
         */
        protected JSONObject doInBackground(Integer... params) {
            JSONObject json = null;
            try {
                // The body holds the user key, the order id and the amount in cents, computed with
                // Math.round so 12.5 becomes 1250 and float error such as 1233.9999 does not lose
                // a cent.
                JSONObject jsonObj1 = new JSONObject();
                jsonObj1.put("user_key", uid);
                jsonObj1.put("id_order", originalOrder.getLong("id"));
                // amount in cents
                jsonObj1.put("amount_to_capture", Math.round(valueToCapture * 100));
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObj1.toString());
                Debug.d(TAG, "body = " + jsonObj1.toString());

                MyHttpConnection jParser = new MyHttpConnection(activity.get());
                json = jParser.launchURLRequestUNSAFE("https://collect.payments.example/v1/captureOrder", body, "POST");
            } catch (JSONException je) {
                Debug.e(TAG, "JSONException " + je.getMessage());
            }
            return json;
        }

        /**
         * The progress dialog is dismissed first in every case. Any "message" is toasted whether
         * or not the capture succeeded, and the callback runs only for code 0; a null result, a
         * missing code or another code skip it. Returns null to satisfy the Unit return type.
         */
        protected Unit onPostExecute(JSONObject result) {
            progressDialog.dismiss();
            if (result != null) {
                try {
                    Debug.d(TAG, result.toString());
                    if(result.has("message")) {
                        Toast.makeText(activity.get().getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
                    }
                    if(result.has("code") && result.getInt("code") == 0) {
                        runnable.run();
                    }
                } catch (JSONException je) {
                    Debug.e(TAG, "JSONException " + je.getMessage());
                }
            }
            return null;
        }
    }
}
