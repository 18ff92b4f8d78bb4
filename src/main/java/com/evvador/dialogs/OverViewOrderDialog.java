/*
 * Shows an order in a WebView. It loads a bundled HTML page and, once the page has finished
 * loading, fetches the order by id and passes its JSON to the page's displayJson function. The
 * dialog calls show itself after the fetch, so it appears only once there is data to display. The
 * neutral button prints the fetched order and is visible only when an order printer is configured;
 * the negative button dismisses. WebAppInterface is exposed to the page as "Android", so the page
 * can raise toasts.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.GetOrderTask;
import com.evvador.datas.Order;
import com.evvador.printing.DevicePrinter;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

public class OverViewOrderDialog extends MyDialog {

    public static final String TAG = "OverViewOrderDialog";

    protected Activity activity;

    // view
    private final WebView webViewOrder;
    /**
     * Null until the GetOrderTask callback sets it; the print button uses whatever it holds when
     * tapped.
     */
    private Order order;

    public OverViewOrderDialog(Activity activity, long id_order) {
        super(
                activity,
                View.inflate(activity, R.layout.dialog_overview, null)
        );

        this.activity = activity;

        setPositiveVisibility(View.GONE);

        // print
        setNeutralButton(R.string.print, null);
        setNeutralListener(view -> MyApplication.getInstance().getPrintService().order(order));

        // If the printer lookup throws, the error is logged and the neutral button keeps its
        // default visibility.
        try {
            setNeutralVisibility(MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Order) ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        // back
        setNegativeVisibility(View.VISIBLE);
        setNegativeListener(view -> dismiss());

        // init views
        webViewOrder = (WebView) getView().findViewById(R.id.webViewOrder);
        // configuration first
        webViewOrder.getSettings().setJavaScriptEnabled(true);
        webViewOrder.setWebChromeClient(new WebChromeClient());
        webViewOrder.setWebViewClient(new WebViewClient());

        // show
        webViewOrder.addJavascriptInterface(new WebAppInterface(activity), "Android");

        // Replaces the plain client set just above; only this one's callbacks run.
        webViewOrder.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Debug.d(TAG, "onPageStarted url = " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Debug.d(TAG, "onPageFinished url = " + url);

                // The order is fetched only after the page finishes loading, so displayJson is
                // defined by the time it is called.
                new GetOrderTask(activity, id_order) {

                    @Override
                    public void onPostRequest(Order o) {
                        OverViewOrderDialog.this.order = o;
                        // The order's JSON text is inserted directly as the function argument in a
                        // javascript: URL.
                        String userArray = "javascript:displayJson(" + OverViewOrderDialog.this.order.toString() + ")";
                        Debug.d("GetOrderTask", "loadUrl method " + userArray);

                        webViewOrder.loadUrl(userArray);

                        OverViewOrderDialog.this.show();

                    }
                }.execute();

            }
        });

        // Loading the page starts the chain: page loads, order is fetched, data is shown, dialog
        // opens.
        webViewOrder.loadUrl("file:///android_asset/my-order/commande.html");

    }

    private static class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            // Uses the application context, so the toast does not depend on the activity that
            // created the dialog.
            Toast.makeText(mContext.getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
        }
    }

}
