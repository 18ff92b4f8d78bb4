/*
 * Shows an order page from the app's bundled HTML in a WebView with JavaScript enabled, and feeds
 * it a URL set through load. A string passed to load before the page first finishes loading is
 * held in method and loaded from onPageFinished. After that, load sends the string straight to the
 * WebView. The page can call showToast through the object registered as "Android".
 */
package com.evvador.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.utility.Debug;

public class OrderOverviewFragment extends Fragment {

    public static final String TAG = "OrderOverviewFragment";

    private WebView webViewOrder;
    private String method;
    /**
     * True until the bundled page finishes its first load, and reset on each view creation. It is
     * cleared before the deferred load, so the onPageFinished that follows that load does not load
     * it again.
     */
    private boolean firstInit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.d(TAG, "onCreateView is called");

        View view = inflater.inflate(R.layout.fragment_order_overview, container, false);

        firstInit = true;
        this.webViewOrder = (WebView) view.findViewById(R.id.webViewOrder);
        this.webViewOrder.getSettings().setJavaScriptEnabled(true);
        this.webViewOrder.setWebChromeClient(new WebChromeClient());
        this.webViewOrder.setWebViewClient(new WebViewClient());

        WebAppInterface myWebAppInterface = new WebAppInterface(getActivity());
        this.webViewOrder.addJavascriptInterface(myWebAppInterface, "Android");

        webViewOrder.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String address) {
                Debug.d(TAG, "onPageFinished is called");
                if (firstInit) {
                    firstInit = false;
                    webViewOrder.loadUrl(method);
                }
            }
        });

        this.webViewOrder.loadUrl("file:///android_asset/my-order/commande.html");

        return view;
    }

    public void load(String method) {
        Debug.d(TAG, "load is called");
        Debug.d(TAG, "method = " + method);
        this.method = method;
        // Before the first finish, or while there is no view yet, the value is only stored and is
        // applied later by onPageFinished.
        if (!firstInit && this.webViewOrder != null) {
            this.webViewOrder.loadUrl(method);
        }
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * This annotation is what makes the method callable from the page's script.
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext.getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
        }
    }
}
