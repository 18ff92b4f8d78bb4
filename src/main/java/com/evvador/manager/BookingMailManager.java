/*
 * Emails a booking. sendMail opens an e-mail prompt, prefilled with the client's address when
 * there is one. On OK it shows a progress dialog while requestMail posts the typed address for
 * this booking. The response's message is shown as a toast. A response without a message gives a
 * retry toast, and no response gives a connection toast.
 */
package com.evvador.manager;

import android.content.Context;
import android.text.InputType;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.bookings.Booking;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingMailManager {
    protected static String TAG = "BookingMailManager";
    private final Context ctx;
    private final Booking current;

    public BookingMailManager(Context context, Booking booking) {
        Debug.d(TAG, "OrderMailManager is called");
        this.ctx = context;
        this.current = booking;
    }

    public void sendMail() {
        Debug.d(TAG, "sendMail() is called");

        String hint = null;

        // With no client, or a client whose mail is empty, the hint stays null.
        if(current.getClient() != null && !current.getClient().getMail().isEmpty()){
            hint = current.getClient().getMail();
        }

        PromptDialog promptDialog = new PromptDialog(ctx, R.string.send_by_mail, hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 0) {
            @Override
            public boolean onOkClicked(String input, boolean memory) {
                Debug.d("MyDialog", "onOkClicked is called");
                Debug.d("MyDialog", "input = " + input);

                ProgressDialog progressDialog = new ProgressDialog(BookingMailManager.this.ctx, BookingMailManager.this.ctx.getString(R.string.is_handling));
                progressDialog.show();

                // requestMail's result is passed to the lambda below, which dismisses the progress
                // dialog before looking at the response, so the dialog closes on every outcome.
                Observable.Companion.fromCallable(() -> requestMail(input),
                        (response) -> {
                            progressDialog.dismiss();

                            if(response != null){
                                try {
                                    Toast.makeText(BookingMailManager.this.ctx.getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    Toast.makeText(BookingMailManager.this.ctx.getApplicationContext(), R.string.error_retry, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(BookingMailManager.this.ctx.getApplicationContext(), R.string.error_internet_ok, Toast.LENGTH_SHORT).show();
                            }
                            return null;
                        });
                return true;
            }
        };
        promptDialog.show();
    }

    /**
     * Returns null when building the JSON fails or when apiFulleApps returns null. For booking id
     * 42, the path is "/bookings/mail/42".
     */
    private JSONObject requestMail(String mail){
        Debug.d(TAG, "requestMail() is called");

        try {
            JSONObject obj = new JSONObject();
            obj.put("mail", mail);

            MyHttpConnection myHttpConnection = new MyHttpConnection(ctx);
            return myHttpConnection.apiFulleApps(ctx, "POST", "/bookings/mail/" + current.getId(), obj);

        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        return null;
    }
}
