package com.evvador.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.tools.SSOLinkGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import posbackend.BackendStandIn;

/** The back-office link (HomeActivity.launchBackOffice): a one-time token, then the back office's pages signed in with it. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeLinkTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = TillSeed.login();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theBackOfficeOpensSignedInWithAOneTimeToken() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the anonymous callback can hand the intent out. A captured local
        // must be effectively final.
        Intent[] web = new Intent[1];
        new SSOLinkGenerator(activity) {
            @Override
            public void onSuccess(String url) {
                web[0] = new Intent(activity, WebViewActivity.class).putExtra("URL", url);
            }
        }.getCustomToken();
        // getCustomToken answers asynchronously. Wait until onSuccess has set the intent.
        TillSeed.await(() -> web[0] != null);
        WebView page = Robolectric.buildActivity(WebViewActivity.class, web[0]).setup().get().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(backend.getUrl() + "/login/#!/?custom_token="));
    }
}
