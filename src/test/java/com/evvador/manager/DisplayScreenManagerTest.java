package com.evvador.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Presentation;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.datas.Service;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.ArrayList;

import posbackend.BackendStandIn;

/** Job 26: with a customer screen plugged in, the order taken at the till shows on it (the HTML presentation). */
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
        MyApplication.getInstance().getDatabase().serviceHelper.insert(new Service(-99L, Tools.secondsToString(System.currentTimeMillis(), "yyyy-MM-dd"), 1, Tools.now(), null, true, 0F, -99F, false, 0));
        MyApplication.getInstance().loadOrderables();
        MyApplication.getInstance().getUserLogManager().setLoggedOperator(app, MyApplication.getInstance().getDatabase().logHelper.get(1));
        ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);

        TakeNoteActivity order = Robolectric.buildActivity(TakeNoteActivity.class,
                new Intent(app, TakeNoteActivity.class).putExtra("SALE_METHOD", 1L).putExtra("CLIENT", -99L)).setup().get();
        TillSeed.row(order.findViewById(R.id.listview_order_rubric), "Boissons").performClick();
        TillSeed.row(order.findViewById(R.id.recycler_view), "Café").performClick();

        Presentation screen = (Presentation) ShadowDialog.getLatestDialog();
        String html = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Café") && html.contains(Tools.roundDecimals(app, 1.8f) + "€"));
    }
}
