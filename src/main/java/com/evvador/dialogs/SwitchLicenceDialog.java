/*
 * Previews and confirms a switch to the basic licence. The constructor builds a WebView dialog and
 * starts the preview task at once, which posts preview=1 to /licences/basic. When the returned
 * code exceeds 1, it loads the returned html and shows the dialog; otherwise only an alert
 * appears. Valid resets printerHelper, posts to the same endpoint without the preview flag, and
 * calls onSwitched when the code is positive. Both tasks share one ProgressDialog, and the neutral
 * button opens LicencePricingDialog.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Boite de dialogue de switch de licence
 */
abstract public class SwitchLicenceDialog extends MyDialog {

    public static final String TAG = "SwitchLicenceDialog";

    private WebView webView;
    private Activity activity;
    private ProgressDialog progressDialog;

    SwitchLicenceDialog(Activity activity) {
        super(activity, new WebView(activity) , R.string.valid, R.string.back, R.string.view_offers);

        this.activity = activity;

        progressDialog = new ProgressDialog(activity, null);

        // The view given to super is the WebView built in the super call, so this cast holds.
        webView = (WebView) getView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient());

        setNeutralVisibility(View.VISIBLE);

        setNeutralListener(view -> new LicencePricingDialog(activity).show());

        setNegativeListener(view -> dismiss());

        // Each click starts a new request, and the dialog is not dismissed here; the onSwitched
        // implementation decides what happens next.
        setPositiveListener(v -> new SwithLicenceTask().execute());

        // The dialog becomes visible only through this preview's success path.
        new PreviewSwithLicenceTask().execute();
    }

    abstract public void onSwitched();

    private class SwithLicenceTask {

        protected void execute() {
            progressDialog.setTitle(activity.getString(R.string.is_handling));
            progressDialog.show();

            // Observable.fromCallable passes doInBackground's result to onPostExecute; returning
            // Unit satisfies the Kotlin callback type.
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
        }

        protected JSONObject doInBackground() {

            try {
                // A failed printer reset is only logged and does not stop the licence request.
                MyApplication.getInstance().getDatabase().printerHelper.reset();
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }

            MyHttpConnection myHttpConnection = new MyHttpConnection(activity);
            return  myHttpConnection.apiFulleApps(activity, "POST", "/licences/basic", new JSONObject());
        }

        protected Unit onPostExecute(JSONObject mJsonObject) {
            progressDialog.dismiss();

            if(mJsonObject != null) {
                Debug.e(TAG, mJsonObject.toString());
                try {
                    // Confirmation succeeds when code is greater than 0. A missing code or message
                    // raises JSONException and shows the retry alert, while a null response shows
                    // the synchronisation error.
                    if (mJsonObject.getInt("code") > 0) {
                        onSwitched();
                    } else AlertView.showAlert(activity.getString(R.string.error), mJsonObject.getString("message"), activity, null);
                } catch (JSONException e) {
                    AlertView.showAlert(activity.getString(R.string.error), activity.getString(R.string.error_retry), activity, null);
                }
            } else {
                AlertView.showAlert(activity.getString(R.string.error), activity.getString(R.string.error_synchronize), activity, null);
            }

            return null;
        }
    }

    private class PreviewSwithLicenceTask {

        protected void execute() {
            progressDialog.setTitle(activity.getString(R.string.is_handling));
            progressDialog.show();

            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
        }

        protected JSONObject doInBackground() {
            MyHttpConnection myHttpConnection = new MyHttpConnection(activity);

            JSONObject postDatas = new JSONObject();

            try {
                // The flag is sent as the string "1". If building the body fails, null is
                // returned, which leads to the synchronisation alert.
                postDatas.put("preview", String.valueOf(1));
                return myHttpConnection.apiFulleApps(activity, "POST", "/licences/basic", postDatas);
            } catch (JSONException e) {
                return null;
            }
        }

        protected Unit onPostExecute(JSONObject mJsonObject) {
            progressDialog.dismiss();

            if(mJsonObject != null) {
                Debug.e(TAG, mJsonObject.toString());
                try {
                    // The preview needs a code above 1, stricter than the confirmation: a code of
                    // 1 passes confirmation but here shows the server message as an error.
                    if (mJsonObject.getInt("code") > 1) {

                        webView.loadData(mJsonObject.getString("html"), "text/html", "UTF-8");
                        show();
                    } else AlertView.showAlert(activity.getString(R.string.error), mJsonObject.getString("message"), activity, null);
                } catch (JSONException e) {
                    AlertView.showAlert(activity.getString(R.string.error), activity.getString(R.string.error_retry), activity, null);
                }
            } else {
                AlertView.showAlert(activity.getString(R.string.error), activity.getString(R.string.error_synchronize), activity, null);
            }

            return null;
        }
    }

}
