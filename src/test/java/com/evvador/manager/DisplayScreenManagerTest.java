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

    private static View row(RecyclerView list, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        TillSeed.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        View row = found.get(0);
        while (row.getParent() != list)
            row = (View) row.getParent();
        return row;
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
        row(order.findViewById(R.id.listview_order_rubric), "Boissons").performClick();
        row(order.findViewById(R.id.recycler_view), "Café").performClick();

        Presentation screen = (Presentation) ShadowDialog.getLatestDialog();
        String html = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Café") && html.contains(Tools.roundDecimals(app, 1.8f) + "€"));
    }
}
