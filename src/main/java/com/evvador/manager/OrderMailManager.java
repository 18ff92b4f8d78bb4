/*
 * Emails an order: sendMail opens a prompt prefilled with the client's address, and on OK shows a
 * progress dialog and posts the order id and typed address to the API. Both the success and error
 * callbacks go through handlePostOrderMail, which closes the progress dialog and shows a toast
 * with the mapped server message. The progress dialog is kept in a field because the callbacks run
 * after sendMail has returned.
 */
package com.evvador.manager;

import android.content.Context;
import android.text.InputType;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.datas.Order;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderMailManager {
    protected static String TAG = "OrderMailManager";
    private ProgressDialog progressDialog;

    private final Context ctx;
    private final Order current;

    public OrderMailManager(Context ctx, Order current) {
        Debug.d(TAG, "OrderMailManager is called");
        this.ctx = ctx;
        this.current = current;
    }

    public void sendMail() {
        Debug.d(TAG, "sendMail() is called");
        // The prompt starts empty-handed (null) when the order has no client or the client's
        // address is empty.
        String mailClient = this.current.getClient() != null && !this.current.getClient().getMail().isEmpty() ?
                this.current.getClient().getMail() : null;

        PromptDialog dialog = new PromptDialog(ctx, R.string.send_by_mail, mailClient, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 0) {

            @Override
            public boolean onOkClicked(String mail, boolean force) {
                Debug.d("MyDialog", "onOkClicked is called");
                Debug.d("MyDialog", "mail = " + mail);
                // Stored in the field so handlePostOrderMail can dismiss it when the request
                // finishes.
                progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
                progressDialog.show();

                try {
                    // Both a success and an error dismiss the progress dialog through
                    // handlePostOrderMail.
                    ApiFulleAppsAsyncTask t = new ApiFulleAppsAsyncTask(getContext()) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            handlePostOrderMail(response);
                        }

                        @Override
                        public void onError() {
                            handlePostOrderMail(null);
                        }
                    };
                    ApiFulleApps api = new ApiFulleApps(ctx);
                    t.executeRoutine(api.postOrderMail(current.getId(), mail),
                            null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        };
        dialog.show();
    }

    /**
     * A null response marks a failed request and shows the connection error; a response without a
     * message string shows the retry error.
     */
    private void handlePostOrderMail(JSONObject response) {

        if (progressDialog != null) progressDialog.dismiss();
        /* HANDLE RESPONSE */
        if (response != null) {
            try {
                String message = getMessageAPI(response.getString("message"));
                Toast.makeText(ctx.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(ctx.getApplicationContext(), R.string.error_retry, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ctx.getApplicationContext(), R.string.error_internet_ok, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Known server codes become localized text, e.g. CODE_ERR_NOT_VALID shows invalid_email; any
     * other message is shown exactly as received.
     */
    private String getMessageAPI(String messageInitial) {
        switch (messageInitial) {
            case "CODE_OK":
                return ctx.getString(R.string.operation_success);
            case "CODE_ERR_INSERT":
                return ctx.getString(R.string.error_retry);
            case "CODE_ERR_NOT_VALID":
                return ctx.getString(R.string.invalid_email);
            default:
                return messageInitial;
        }
    }
}
