package com.evvador.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Presentation;
import android.view.Display;
import android.webkit.WebView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.tools.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import posbackend.BackendStandIn;

/** With a customer screen plugged in, the order taken at the till shows on it (the HTML presentation). */
@RunWith(RobolectricTestRunner.class)
public class DisplayScreenManagerTest {

    private BackendStandIn backend;

    @After
    public void stop() {
        backend.stop();
    }


    @Test
    public void orderShowsOnTheCustomerScreen() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        TillSeed.pointOfSale();
        Application app = RuntimeEnvironment.getApplication();
        TillSeed.openTill();
        ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);

        TillSeed.order("Boissons", "Café");

        Presentation screen = (Presentation) ShadowDialog.getLatestDialog();
        String html = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Café") && html.contains(Tools.roundDecimals(app, 1.8f) + "€"));
    }
}
