/*
 * Shows a chart page from the app assets in a JavaScript-enabled WebView and feeds it data through
 * a bridge object named Android. Once the page finishes loading, its initialize() function runs.
 * The page can then pull the statistic date range, the device prefix, two localized labels and the
 * logged-in user from WebAppInterface.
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

import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements Fragment for represent ventilation in a chart web page.
 */
public class RepartitionFragment extends Fragment {
    public static final String TAG="RepartitionFragment";
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the container argument is not used here.
        View v = View.inflate(getActivity(),R.layout.repartition_view, null);

        WebView mWebView = (WebView)  v.findViewById(R.id.WebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page load in this WebView, so a reload calls
                // initialize() again.
                view.loadUrl("javascript:initialize()");
            }
        });
        // Registered before loadUrl so that the Android object exists when chart.html runs; each
        // @JavascriptInterface method below is reachable from page script under that name.
        mWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        // initialize() is issued from onPageFinished, once chart.html has finished loading.
        mWebView.loadUrl("file:///android_asset/chart.html");
        return v;
    }

    /**
     * Page JavaScript invokes the annotated methods on a WebView background thread rather than the
     * UI thread. Values cross the bridge as strings, so getDevice converts the int prefix before
     * returning it.
     */
    private class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Called from the web page; only checks that the data is valid JSON */
        @JavascriptInterface
        public void showToast(String toast) {
            Debug.d(TAG,"showToast is called / "+toast);
            try {
                new JSONObject(toast);
            } catch (JSONException e) {
                Debug.e(TAG,"Exception",e);
            }
        }
        @JavascriptInterface
        public String getFrom(){
            Debug.d(TAG,"getFrom is called");
            // Each date getter returns the stored preference or, when none is stored, the default
            // computed by Tools (beginningMonth here, today in getTo).
            return LocalPreferenceManager.getInstance(getActivity()).getString(LocalPreferenceConstant.STATISTIC_FROM, Tools.beginningMonth());
        }
        @JavascriptInterface
        public String getTo(){
            Debug.d(TAG,"getTo is called");
            return LocalPreferenceManager.getInstance(getActivity()).getString(LocalPreferenceConstant.STATISTIC_TO, Tools.today());
        }
        @JavascriptInterface
        public String getDevice(){
            Debug.d(TAG,"getDevice is called");
            // A missing prefix defaults to 1, and the int is sent as a decimal string; e.g. 3
            // becomes "3".
            int prefix = LocalPreferenceManager.getInstance(getActivity()).getInteger(LocalPreferenceConstant.prefix, 1);
            return String.valueOf(prefix);
        }
        @JavascriptInterface
        public String getSmLabel(){
            return getActivity().getString(R.string.sale_method_repartition);
        }
        @JavascriptInterface
        public String getRuLabel(){
            return getActivity().getString(R.string.rubric_repartition);
        }
        @JavascriptInterface
        public String getUser(){
            return MyApplication.getInstance().getLogin();
        }
    }

}
