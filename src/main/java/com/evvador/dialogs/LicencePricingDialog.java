/*
 * Shows the bundled pricing page for this app in a WebView dialog, loaded from assets/pricing/
 * under the lower-case app name with an .html suffix. The positive button is hidden and the
 * negative one closes the dialog.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvador.R;

public class LicencePricingDialog extends MyDialog {

    public static final String TAG = "LicencePricingDialog";

    public LicencePricingDialog(Activity activity) {
        super(activity, new WebView(activity), R.string.back, R.string.back, R.string.back);

        setTitle(R.string.offers);

        WebView webview = ( WebView) getView();

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview.setWebChromeClient(new WebChromeClient());

        // With a WebViewClient set, links clicked in the page load inside this view instead of
        // opening a browser.
        webview.setWebViewClient(new WebViewClient());

        String appName = activity.getResources().getString(R.string.app_name);
        appName = appName.toLowerCase();
        // Must match the asset name that LicenceExpiredDialog and LicenceRestrictedDialog check
        // for before offering this page.
        String path = "file:///android_asset/pricing/"+appName+".html";
        webview.loadUrl(path);

        setPositiveVisibility(View.GONE);

        setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setFullWidth();
    }
}
