/*
 * Shows a password prompt on a deactivated device and reactivates the device. On OK, LoginTask
 * logs in with the merchant mail and the typed password, and if login succeeds it posts
 * activated=1 to /devices/0. The integer the task returns selects what onPostExecute shows. The
 * negative button closes the prompt and finishes the activity.
 */
package com.evvador.manager;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.InputType;

import androidx.core.content.ContextCompat;

import com.evvador.R;
import com.evvador.activities.LoginActivity;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockDeviceManager {
    public void execute(Activity ctx){
        PromptDialog promptDialog = new PromptDialog(ctx, R.string.password, "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0) {
            @Override
            public boolean onOkClicked(String input, boolean memory) {
                // On success the task dismisses this dialog itself; on failure it sets an error on
                // the dialog's field.
                new LoginTask(ctx, this, input).execute();
                return false;
            }
        };
        promptDialog.setDescription(ctx.getString(R.string.deactivated_device));

        promptDialog.setNegativeButton(R.string.activate, null);

        promptDialog.setNegativeButton(R.string.quit, null);

        // Leaving the prompt finishes the activity as well as closing the dialog.
        promptDialog.setNegativeListener((view) -> {
            promptDialog.dismiss();
            ctx.finish();
        });

        promptDialog.setTitle(MerchantAccount.Companion.getInstance().getMail());
        promptDialog.getTextView().setTextColor(ContextCompat.getColor(ctx, R.color.dark_red));
        promptDialog.getTextView().setTypeface(Typeface.DEFAULT_BOLD);
        promptDialog.show();
    }

    public static class LoginTask {
        public static final String TAG = "LoginTask";

        /**
         * Held weakly so the task does not keep the activity or dialog alive; onPostExecute
         * returns early when either is gone.
         */
        private final WeakReference<Activity> ctx;
        private final WeakReference<PromptDialog> promptDialog;
        private final String password;

        LoginTask(Activity context, PromptDialog promptDialog, String password) {
            this.ctx = new WeakReference<>(context);
            this.promptDialog = new WeakReference<>(promptDialog);
            this.password = password;
        }

        protected void execute() {
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
        }

        protected Integer doInBackground() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("mail", MerchantAccount.Companion.getInstance().getMail());
                obj.put("password", this.password);

                // distributor_key is added only when Debug.debug is false.
                if (!Debug.debug) {
                    obj.put("distributor_key", ctx.get().getResources().getString(R.string.distributor_key));
                }

                MyHttpConnection myHttpConnectionAuth = new MyHttpConnection(ctx.get());
                // The first request only checks the password; a null response or a negative code
                // becomes -1, which is shown as an incorrect password.
                JSONObject resJO = myHttpConnectionAuth.apiFulleAppsNOSECURE(LoginActivity.LOGIN_USER_KEY, "GET", "/login", obj);

                if (resJO != null) {
                    if (resJO.getInt("code") >= 0) {

                        JSONObject objData = new JSONObject();
                        objData.put("activated", 1);

                        MyHttpConnection myHttpConnection = new MyHttpConnection(ctx.get());
                        // Sent only after login succeeded. A code of -23 is passed back unchanged;
                        // any other negative code or a null response becomes -2.
                        resJO = myHttpConnection.apiFulleApps(ctx.get(), "POST", "/devices/0", objData);

                        if (resJO != null) {
                            if (resJO.getInt("code") == -23) {
                                return -23;

                            } else if (resJO.getInt("code") >= 0) {
                                return 1;

                            } else {
                                return -2;
                            }
                        } else {
                            return -2;
                        }

                    } else {
                        return -1;
                    }
                } else {
                    return -1;
                }
            } catch (JSONException ex) {
                Debug.e(TAG, "JSONException " + ex.getMessage());
            } catch (Exception ex) {
                Debug.e(TAG, "Exception " + ex.getMessage());
            }

            // Reached only after a caught exception, so every failure outside the mapped codes
            // ends as the retry error.
            return -2;
        }


        protected Unit onPostExecute(Integer res) {
            // Nothing is shown if the activity or prompt is gone.
            Activity activity = ctx.get();
            PromptDialog dialog = promptDialog.get();
            if (activity == null || dialog == null) {
                return null;
            }
            // 1 dismisses the prompt and shows a reboot notice whose callback finishes the
            // activity. -1, -2 and -23 put the incorrect password, retry and maximum-devices
            // messages on the prompt's field. Any other value changes nothing.
            if (res == 1) {
                promptDialog.get().dismiss();
                MyAlertDialog alertDialog = new MyAlertDialog(null, ctx.get().getString(R.string.must_reboot), ctx.get(),
                        () -> {
                            ctx.get().finish();
                            return null;
                        });
                alertDialog.show();

            } else if(res == -1){
                promptDialog.get().getEditText().setError(ctx.get().getString(R.string.incorrect_password));
            } else if(res == -2){
                promptDialog.get().getEditText().setError(ctx.get().getString(R.string.error_retry));

            } else if(res == -23){
                promptDialog.get().getEditText().setError(ctx.get().getString(R.string.error_max_devices));

            }

            return null;
        }
    }
}
