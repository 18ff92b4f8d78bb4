package com.evvador.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvador.R;
import com.evvador.utility.Debug;

/**
 * Web page inside the app (back office through its single sign-on link, subscription and pricing,
 * help desk): the "URL" extra is loaded in a WebView whose links stay in it; back goes through its
 * history first.
 */
public class WebViewActivity extends MyAppCompatActivity {

    private static final String TAG = "WebViewActivity";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.app_name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // Scripts and DOM storage are on for the pages opened here. The plain WebViewClient keeps
        // followed links inside this WebView rather than handing them to a browser.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("URL");
        Debug.d(TAG, "url = " + url);
        // If there is no URL, the screen closes instead of showing a blank page.
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first. The screen closes only when there is no
        // earlier page.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
