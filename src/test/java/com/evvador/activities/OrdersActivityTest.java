package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evvador.TillSeed;
import com.evvador.service.PrintService;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import posbackend.BackendStandIn;

/** Job 18: the online orders screen lists the back end's orders and keeps each one locally. */
@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {

    private BackendStandIn backend;

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void backEndOrderIsListed() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        MyApplication app = MyApplication.getInstance();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PrintService.class),
                new ComponentName(app, PrintService.class), Robolectric.buildService(PrintService.class).create().get().onBind(null));
        app.getPrintService(); // bound as the home screen binds it
        shadowOf(Looper.getMainLooper()).idle();
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        TillSeed.await(() -> orders.getSupportActionBar().getSubtitle() != null);
        assertEquals("#CMD0001", orders.getSupportActionBar().getSubtitle().toString());
        assertEquals(-1, app.getDatabase().webshopOrderHelper.getPrint(1));
    }
}
