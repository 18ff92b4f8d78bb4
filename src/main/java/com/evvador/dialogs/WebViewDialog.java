/*
 * Shows caller-supplied HTML in a JavaScript-enabled WebView inside a dialog, with a positive
 * button that closes it and then calls onValid. A neutral button that opens a pricing dialog
 * appears only when a matching pricing page exists in the app's assets.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvador.R;

import java.io.IOException;

public abstract class WebViewDialog extends MyDialog {
    protected static String TAG = "WebViewDialog";
    private final WebView webView;
    public WebViewDialog(Activity activity, String content){
        super(activity, View.inflate(activity, R.layout.dialog_webview, null), R.string.valid, R.string.back, R.string.view_offers);

        setNegativeVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // Page scripts reach WebAppInterface under the name Android, and only methods marked
        // JavascriptInterface are exposed.
        webView.addJavascriptInterface(new WebAppInterface(activity), "Android");
        webView.setBackgroundColor(Color.TRANSPARENT);
        AssetManager assets = activity.getResources().getAssets();
        // Opening and immediately closing the asset only tests that it exists. The path comes from
        // the lowercased app name, so an app named Shop looks for pricing/shop.html, and a missing
        // file raises IOException, which hides the button.
        try {
            // the offers button is shown only when a pricing page exists for this app
            assets.open("pricing/" + activity.getResources().getString(R.string.app_name).toLowerCase() + ".html").close();
            setNeutralVisibility(View.VISIBLE);

            setNeutralListener(v -> {
                new LicencePricingDialog(activity).show();
            });

        } catch (IOException e) {
            setNeutralVisibility(View.GONE);
        }

        // The dialog is dismissed before onValid runs.
        setPositiveListener(v -> {
            dismiss();
            onValid();
        });

        // The content is loaded as a UTF-8 HTML string with an empty base URL.
        webView.loadDataWithBaseURL("", content, "text/html","UTF-8", "");
    }

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {

        }
    }

    public abstract void onValid();
}
